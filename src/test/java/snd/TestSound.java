package snd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// test helpers: a tone, how much of a tone a signal holds, and notifications and the speaker
// monitor of the sound-card stand-in, recorded
public class TestSound implements LSoundPlayerNotify, LSoundRecorderNotify
{
	public static short[] Tone(int nSamples, double hz, int amplitude)
	{
		short[] s = new short[nSamples];
		for(int i = 0; i < nSamples; i++)
			s[i] = (short)(amplitude * Math.sin(2 * Math.PI * hz * i / 8000.0));
		return s;
	}

	// a 440 Hz tone as GSM frames
	public static byte[] ToneGsm(int nSamples)
	{
		ByteArrayOutputStream gsm = new ByteArrayOutputStream();
		LGSMAudioSink sink = new LGSMAudioSink(gsm);
		sink.Write(Tone(nSamples, 440, 8000), 0, nSamples);
		sink.Close();
		return gsm.toByteArray();
	}

	// a 440 Hz tone written to f as GSM frames
	public static void ToneFile(File f, int nSamples) throws IOException
	{
		Files.write(f.toPath(), ToneGsm(nSamples));
	}

	// GSM frames decoded to samples
	public static short[] Decode(byte[] gsm)
	{
		List cuts = new ArrayList();
		gen.LUtil.GSMByteArray2AudioCutList(gsm, cuts, 50);
		short[] s = new short[gsm.length / 33 * 160];
		new LGSMAudioSource(cuts).Read(s, 0, s.length);
		return s;
	}

	// amplitude of the hz component of every step-th sample of s[from..to) at 8000 Hz
	public static double Amplitude(short[] s, int from, int to, int step, double hz)
	{
		double re = 0, im = 0;
		for(int i = from; i < to; i += step)
		{
			re += s[i] * Math.cos(2 * Math.PI * hz * (i / step) / 8000.0);
			im += s[i] * Math.sin(2 * Math.PI * hz * (i / step) / 8000.0);
		}
		return 2 * Math.sqrt(re * re + im * im) / ((to - from) / step);
	}

	public static double Amplitude(short[] s, int from, int to, double hz)
	{
		return Amplitude(s, from, to, 1, hz);
	}

	// what happened, as "play", "stop", "record", and the loudest level reported
	public final List<String> events = new ArrayList<String>();
	public volatile int stops;
	public volatile int loudestDB = -127;
	public volatile int levels;

	public synchronized void spntfPlay(int iFilterID) { events.add("play"); }
	public synchronized void spntfStop(int iFilterID) { events.add("stop"); stops++; notifyAll(); }
	public void spntfTime(LSoundTime lstTime, int iFilterID) { }
	public void spntfLevel(LDBMC dbmc, int iFilterID) { Level(dbmc); }
	public synchronized void srntfRecord(int iSampleRate) { events.add("record"); }
	public synchronized void srntfStop(int dwContext) { events.add("stop"); stops++; }
	public void srntfTime(LSoundTime st, int dwContext) { }
	public void srntfLevel(LDBMC db, int dwContext) { Level(db); }

	private void Level(LDBMC db)
	{
		levels++;
		loudestDB = Math.max(loudestDB, db.opindex(0).GetDB());
	}

	public synchronized boolean WaitForStop(int ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while(!events.contains("stop") && System.currentTimeMillis() < end)
			wait(100);
		return events.contains("stop");
	}

	// samples in memory as a source of nChannels at 8000 Hz, with pan 0 for every frame
	public static class Samples extends LPannedSoundSource
	{
		private final short[] s;
		private int pos;

		public Samples(short[] s, int nChannels)
		{
			super(8000, nChannels);
			this.s = s;
		}

		public void Read(short[] dest, int offset, int count)
		{
			for(int i = 0; i < count; i++)
				dest[offset + i] = pos < s.length ? s[pos++] : 0;
		}

		public int GetPositionSample() { return pos; }
		public int GetEndSample() { return s.length; }
		public long Skip(int n) { return 0; }
		public byte GetPanByte() { return 0; }
		public void PutPanByte(byte bPan) { }
		public void SkipPanBytes(int n) { }
	}

	// records the speaker's monitor (stereo, 8000 Hz) until Stop
	public static class Speaker
	{
		private final Process parec;
		private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		private final Thread reader;

		public Speaker() throws IOException
		{
			parec = new ProcessBuilder("parec", "-d", "speaker.monitor", "--raw", "--format=s16be", "--rate=8000",
					"--channels=2", "--latency-msec=20").start();
			InputStream in = parec.getInputStream();
			reader = new Thread(() -> {
				try
				{
					in.transferTo(pcm);
				}
				catch(IOException e) { }
			});
			reader.start();
		}

		// interleaved left, right samples
		public short[] Stop() throws InterruptedException
		{
			parec.destroy();
			reader.join(2000);
			byte[] b = pcm.toByteArray();
			short[] s = new short[b.length / 2];
			LSoundBase.ByteArray2ShortArray(b, s, s.length);
			return s;
		}
	}
}
