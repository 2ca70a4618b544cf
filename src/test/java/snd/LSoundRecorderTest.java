/*
 * Records the sound card's microphone into a raw file and into a GSM stream, then checks the data,
 * the level reports and the muted mode. The raw file is read back with LRawFileSource and also
 * played through LSoundPlayer, so recorder and player must agree on its format.
 */
package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UncheckedIOException;

import org.junit.Test;

// needs the sound-card stand-in, whose microphone plays a 440 Hz tone
public class LSoundRecorderTest
{
	@Test
	public void recordsTheMicrophoneIntoARawFileThatReadsBack() throws Exception
	{
		File f = File.createTempFile("mic", ".raw");
		f.deleteOnExit();
		TestSound notify = new TestSound();
		LSoundRecorder recorder = new LSoundRecorder();
		recorder.SetNotify(notify);
		// The raw file holds 8000 Hz mono samples.
		assertTrue(recorder.Start(new LRawFileSink(f.getPath(), 8000, 1)));
		assertTrue(recorder.IsRecording());
		Thread.sleep(1500);
		recorder.Stop();
		assertTrue(recorder.IsStopped());
		assertTrue(notify.events.toString(), notify.events.contains("record"));
		assertTrue("level " + notify.loudestDB, notify.loudestDB > -12);

		LRawFileSource source = new LRawFileSource(f.getPath());
		int n = source.GetEndSample();
		// About 1.5 s was recorded; the bounds 4000..16000 allow 0.5 to 2 s.
		assertTrue("recorded " + n, n >= 4000 && n <= 16000);
		short[] samples = new short[n];
		source.Read(samples, 0, n);
		assertTrue(TestSound.Amplitude(samples, 0, n, 440) > 4000);

		// played in blocks to its end
		TestSound played = new TestSound();
		LSoundPlayer player = new LSoundPlayer();
		player.SetNotify(played);
		player.Start(new LRawFileSource(f.getPath()));
		assertTrue(played.WaitForStop(5000));

		// A path under a directory that does not exist cannot be opened, and both constructors
		// report that as UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> new LRawFileSink(f.getPath() + ".none/mic.raw", 8000, 1));
		assertThrows(UncheckedIOException.class, () -> new LRawFileSource(f.getPath() + ".none"));
	}

	@Test
	public void mutedRecorderSendsOnlyKeepAliveSilence() throws Exception
	{
		ByteArrayOutputStream gsm = new ByteArrayOutputStream();
		TestSound notify = new TestSound();
		LSoundRecorder recorder = new LSoundRecorder(true);
		recorder.SetNotify(notify);
		// Mute is set before Start, so no microphone audio should go out from the first block on.
		recorder.Mute();
		assertTrue(recorder.Start(new LGSMAudioSink(gsm)));
		Thread.sleep(2500);
		assertTrue(recorder.IsMuted());
		// At 5 frames per 100 ms block and one block a second, 2.5 s gives about 10 to 15 frames.
		int muted = gsm.size();
		// one 100 ms block of silence a second
		assertTrue("muted " + muted, muted >= 5 * 33 && muted <= 15 * 33);
		// No level above -127 is reported while muted.
		assertEquals(-127, notify.loudestDB);
		short[] s = TestSound.Decode(gsm.toByteArray());
		assertTrue(LSoundBase.GetBufferPeak(s, 0, s.length) < 100);

		recorder.Unmute();
		assertFalse(recorder.IsMuted());
		Thread.sleep(1000);
		recorder.Stop();
		// A second unmuted is 50 frames at full rate, and at least 20 are required.
		assertTrue(gsm.size() - muted >= 20 * 33);
		assertTrue(notify.loudestDB > -12);
	}
}
