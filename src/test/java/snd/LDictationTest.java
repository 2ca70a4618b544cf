package snd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import gen.LUtil;
import gui.LProcessDialog;

public class LDictationTest
{
	/**
	 * Writes n samples of tone in 1000-sample blocks through a sink at the dictation's end, then
	 * closes it.
	 */
	static LDictation ToneDictation(int nSamples)
	{
		LDictation dict = new LDictation();
		LSoundSink sink = dict.OpenSink(dict.GetDuration(), LDictation.LDICTATION_RECORDMODE_END);
		short[] tone = TestSound.Tone(nSamples, 440, 8000);
		for(int i = 0; i < nSamples; i += 1000)
			sink.Write(tone, i, Math.min(1000, nSamples - i));
		sink.Close();
		return dict;
	}

	static List<Integer> CutLengths(LDictation dict)
	{
		List<Integer> lengths = new ArrayList<Integer>();
		for(Object cut : dict.GetAudioCuts())
			lengths.add(((LDictationAudioCut)cut).GetLengthSamples());
		return lengths;
	}

	@Test
	public void recordsIntoCutsAndPlaysThemBack() throws Exception
	{
		LDictation dict = ToneDictation(8000);
		// 8000 samples are 50 frames of 160; cuts hold 16 frames, 2560 samples, so three full cuts
		// and 2 frames, 320 samples; 8000 samples last 1000 ms.
		assertEquals(Arrays.asList(2560, 2560, 2560, 320), CutLengths(dict));
		assertEquals(1000, dict.GetDuration().GetInt());

		short[] back = new short[8000];
		dict.OpenSource().Read(back, 0, 8000);
		assertTrue(TestSound.Amplitude(back, 800, 8000, 440) > 5000);

		LDictationAudioSource source = new LDictationAudioSource(dict.GetAudioCuts(), dict.GetDurationSamples());
		short[] back2 = new short[8800];
		// Two reads, 100 and 8700 samples, run 800 past the end: the position counts them all and
		// those samples are silent.
		source.Read(back2, 0, 100);
		source.Read(back2, 100, 8700);
		assertEquals(8800, source.GetPositionSample());
		assertTrue(TestSound.Amplitude(back2, 800, 8000, 440) > 5000);
		assertEquals(0, LSoundBase.GetBufferPeak(back2, 8000, 800));

		// needs the sound-card stand-in
		TestSound notify = new TestSound();
		LSoundPlayer player = new LSoundPlayer();
		player.SetNotify(notify);
		player.Start(new LDictationAudioSource(dict.GetAudioCuts(), dict.GetDurationSamples()));
		assertTrue(notify.WaitForStop(5000));
		assertTrue(notify.loudestDB > -12);
	}

	@Test
	public void insertGoesInAtItsTimeAndOnlyOnce() throws Exception
	{
		LDictation dict = new LDictation();
		// 50 frames in cuts of 10 frames: five cuts of 1600 samples.
		GSMCuts(TestSound.Tone(8000, 440, 8000), dict.GetAudioCuts(), 10);

		// 500 ms is sample 4000, inside the third cut, which splits into 800 and 800; 3000 samples
		// round up to 19 frames, 3040 samples, kept as 2560 and 480, for 11040 in all. Insert has
		// closed the sink already, so this second Close must add nothing.
		Insert(dict, 500, 3000).Close();
		assertEquals(Arrays.asList(1600, 1600, 800, 2560, 480, 800, 1600, 1600), CutLengths(dict));

		short[] all = new short[11040];
		dict.OpenSource().Read(all, 0, 11040);
		assertTrue(TestSound.Amplitude(all, 800, 4000, 440) > 5000);
		// The inserted silence spans 4000 to 7040; the windows keep clear of its edges.
		assertTrue(TestSound.Amplitude(all, 4320, 6880, 440) < 500);
		assertTrue(TestSound.Amplitude(all, 7360, 11040, 440) > 5000);
	}

	@Test
	public void secondInsertInsideAnEarlierInsertsTailGoesInAtItsTime() throws Exception
	{
		LDictation dict = new LDictation();
		GSMCuts(TestSound.Tone(8000, 440, 8000), dict.GetAudioCuts(), 16);
		// Sample 4000 lies 1440 into the second cut (2560 to 5120), which splits around 1600
		// samples of silence.
		Insert(dict, 500, 1600);
		// 760 ms is sample 6080, now 480 into that cut's tail (5600 to 6720), so the tail splits
		// at 1440 + 480 = 1920 around the 800 new samples.
		Insert(dict, 760, 800);
		String bounds = "";
		for(Object cut : dict.GetAudioCuts())
			bounds += ((LDictationAudioCut)cut).GetStartSample() + ".." + ((LDictationAudioCut)cut).GetEndSample() + " ";
		assertEquals("0..2560 0..1440 0..1600 1440..1920 0..800 1920..2560 0..2560 0..320 ", bounds);
	}

	@Test
	public void dictationSourceSeekReadsFromTheFrameOfThePosition() throws Exception
	{
		// One second of silence then one second of tone, 100 frames in cuts of 16.
		short[] pcm = new short[16000];
		System.arraycopy(TestSound.Tone(8000, 440, 8000), 0, pcm, 8000, 8000);
		List cuts = new ArrayList();
		GSMCuts(pcm, cuts, 16);
		LDictationAudioSource source = new LDictationAudioSource(cuts, 16000);
		// 7040 starts frame 44; reading 1600 samples covers frames 44 to 53, of which those from
		// 50 on, from sample 8000, hold tone.
		source.Seek(7040);
		short[] s = new short[1600];
		source.Read(s, 0, 1600);
		String frames = "";
		for(int i = 0; i < 1600; i += 160)
			frames += TestSound.Amplitude(s, i, i + 160, 440) > 1000 ? "#" : ".";
		assertEquals("......####", frames);
		assertEquals(8640, source.GetPositionSample());
		// Seeking to the end leaves only silence to read.
		source.Seek(16000);
		source.Read(s, 0, 160);
		assertEquals(0, LSoundBase.GetBufferPeak(s, 0, 160));
	}

	// n silent samples inserted at ms
	static LSoundSink Insert(LDictation dict, int ms, int n)
	{
		LSoundSink sink = dict.OpenSink(new LSoundTime(ms), LDictation.LDICTATION_RECORDMODE_INSERT);
		sink.Write(new short[n], 0, n);
		sink.Close();
		return sink;
	}

	// pcm written as GSM frames and split into cuts of size frames
	static void GSMCuts(short[] pcm, List cuts, int size)
	{
		ByteArrayOutputStream gsm = new ByteArrayOutputStream();
		LGSMAudioSink gsmSink = new LGSMAudioSink(gsm);
		gsmSink.Write(pcm, 0, pcm.length);
		gsmSink.Close();
		LUtil.GSMByteArray2AudioCutList(gsm.toByteArray(), cuts, size);
	}

	// needs a display
	@Test
	public void savesToAndLoadsFromAUrlUnderTheProcessDialog() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("code"))
		{
			JFrame parent = new JFrame();
			LDictation dict = ToneDictation(8000);
			assertTrue(Run(new LProcessDialog(parent), new LDictation.ProcessSaveToURL(server.Url("memo"), dict)));
			byte[] saved = Files.readAllBytes(new File(server.dir, "memo.gsm").toPath());
			// 8000 samples are 50 frames of 33 bytes.
			assertEquals(50 * 33, saved.length);

			LDictation loaded = new LDictation();
			assertTrue(Run(new LProcessDialog(parent), new LDictation.ProcessLoadFromURL(server.Url("memo"), loaded)));
			// blocks of 16 frames, the last one padded with zeros
			assertEquals(Arrays.asList(2560, 2560, 2560, 2560), CutLengths(loaded));
			// Cut 1 holds the bytes from 16 * 33 = 528 to 1056.
			assertArrayEquals(Arrays.copyOfRange(saved, 528, 1056), ((LDictationAudioCut)loaded.GetAudioCuts().get(1)).Buffer);
			assertEquals(0, ((LDictationAudioCut)loaded.GetAudioCuts().get(3)).Buffer[100]);

			// A missing URL gives 1, called without Run.
			assertEquals(1, new LDictation.ProcessLoadFromURL(server.Url("missing"), loaded).Process(new LProcessDialog(parent)));

			LProcessDialog closed = new LProcessDialog(parent);
			JDialog window = Window(closed);
			// Closing the window before the process starts makes it return 2 and add no cuts.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			LDictation none = new LDictation();
			assertEquals(2, new LDictation.ProcessLoadFromURL(server.Url("memo"), none).Process(closed));
			assertEquals(0, none.GetAudioCuts().size());

			LProcessDialog escaped = new LProcessDialog(parent);
			JButton cancel = (JButton)Find(Window(escaped).getContentPane(), JButton.class);
			// a key goes to the focus owner, which a window on Xvfb need not get: the key listener is called
			for(KeyListener l : cancel.getKeyListeners())
				l.keyPressed(new KeyEvent(cancel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
			assertEquals(2, new LDictation.ProcessSaveToURL(server.Url("memo"), dict).Process(escaped));
			// After Escape the dialog stays stopped: Run with a fresh save returns false.
			assertFalse(Run(escaped, new LDictation.ProcessSaveToURL(server.Url("memo"), dict)));
		}
	}

	static boolean Run(LProcessDialog dialog, gen.LProcess process) throws Exception
	{
		boolean[] result = new boolean[1];
		SwingUtilities.invokeAndWait(() -> result[0] = dialog.Run(process, "Dictation"));
		return result[0];
	}

	static JDialog Window(LProcessDialog dialog) throws Exception
	{
		Field f = LProcessDialog.class.getDeclaredField("dialog");
		f.setAccessible(true);
		return (JDialog)f.get(dialog);
	}

	static Component Find(Container c, Class<?> type)
	{
		for(Component child : c.getComponents())
			if(type.isInstance(child))
				return child;
		return null;
	}
}
