/*
 * Plays GSM files, in-memory samples and a seek on the sound card through LSoundPlayer and
 * LPannedSoundPlayer. Each playback waits on TestSound's stop notification, and one test checks
 * the speaker's output for the 440 Hz tone. LGSMAudioSource's position after reads and seeks is
 * also checked on its own.
 */
package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

// needs the sound-card stand-in (stubs/soundcard.sh)
public class LSoundPlayerTest
{
	/**
	 * The temporary file holds nSamples of 440 Hz tone as GSM frames and is deleted when the JVM
	 * exits.
	 */
	static File ToneFile(int nSamples) throws IOException
	{
		File f = File.createTempFile("tone", ".gsm");
		f.deleteOnExit();
		TestSound.ToneFile(f, nSamples);
		return f;
	}

	@Test
	public void gsmFilePlaysOnTheSoundCardToItsEndAndStops() throws Exception
	{
		// 3040 samples is 19 frames, 0.38 s.
		File f = ToneFile(3040);
		TestSound notify = new TestSound();
		TestSound.Speaker speaker = new TestSound.Speaker();
		Thread.sleep(300);
		LSoundPlayer player = new LSoundPlayer();
		player.SetNotify(notify);
		player.Start(new LGSMAudioSource(f.getPath()));
		assertTrue(notify.WaitForStop(5000));
		short[] heard = speaker.Stop();
		assertEquals("[play, stop]", notify.events.toString());
		assertTrue(player.IsStopped());
		assertTrue("level " + notify.loudestDB, notify.loudestDB > -12);
		double loudest = 0;
		// Each 1600-value window of interleaved speaker output is 0.1 s, and step 2 reads only the
		// left channel.
		for(int i = 0; i + 1600 <= heard.length; i += 400)
			loudest = Math.max(loudest, TestSound.Amplitude(heard, i, i + 1600, 2, 440));
		assertTrue("440 Hz on the speaker " + loudest, loudest > 4000);
	}

	@Test
	public void seekMovesTheFileSourceAndThePlayer() throws Exception
	{
		File f = ToneFile(32000);
		LGSMAudioSource source = new LGSMAudioSource(f.getPath());
		short[] samples = new short[16000];
		source.Read(samples, 0, 100);
		assertEquals(100, source.GetPositionSample());
		// Seeking sets the position directly, so reading 15500 from 500 ends at 16000.
		source.Seek(500);
		assertEquals(500, source.GetPositionSample());
		source.Read(samples, 0, 15500);
		assertEquals(16000, source.GetPositionSample());
		assertTrue(TestSound.Amplitude(samples, 14000, 15500, 440) > 5000);

		TestSound notify = new TestSound();
		LSoundPlayer player = new LSoundPlayer();
		player.SetNotify(notify);
		player.Start(new LGSMAudioSource(f.getPath()));
		long start = System.currentTimeMillis();
		player.Seek(30400);
		// The player reports the seek target at once, before any of it has played.
		assertEquals(30400, player.GetPositionSample(), 0);
		// 0.2 s of 4 s left to play (and the line to drain)
		assertTrue(notify.WaitForStop(5000));
		// Playing the whole 4 s file would take over 3 s, so this shows the seek skipped ahead.
		assertTrue(System.currentTimeMillis() - start < 3000);
	}

	@Test
	public void stereoIsTimedByItsFrames() throws Exception
	{
		// a second of stereo, 16000 samples: all of it is reported played
		TestSound notify = new TestSound();
		LSoundPlayer player = new LSoundPlayer();
		player.SetNotify(notify);
		// 16000 values in 2 channels is 8000 frames, one second; the position is counted in
		// interleaved samples, out of 16000.
		player.Start(new TestSound.Samples(TestSound.Tone(16000, 440, 8000), 2));
		assertTrue(notify.WaitForStop(5000));
		assertTrue("played " + player.GetPositionSample(), player.GetPositionSample() > 12000);
	}

	@Test
	public void pannedPlayerPlaysALastBlockShorterThanAFrameAndStops() throws Exception
	{
		// 800 samples, then 100
		TestSound notify = new TestSound();
		LPannedSoundPlayer player = new LPannedSoundPlayer();
		player.SetNotify(notify);
		player.Start(new TestSound.Samples(TestSound.Tone(900, 440, 8000), 1));
		// The stop must still arrive although the last block is shorter than the others.
		assertTrue(notify.WaitForStop(5000));
	}
}
