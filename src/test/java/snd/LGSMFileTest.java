/*
 * Writes a one-second 440 Hz tone to a GSM file through LGSMAudioSink and reads it back through
 * LGSMAudioSource, checking the file size, the end sample, and that the tone, and no 1000 Hz,
 * comes through the codec.
 */
package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;

import org.junit.Test;

public class LGSMFileTest
{
	@Test
	public void toneWrittenThroughSinkReadsBackThroughSource() throws Exception
	{
		File f = File.createTempFile("tone", ".gsm");
		f.deleteOnExit();
		short[] tone = TestSound.Tone(8000, 440, 8000);
		LGSMAudioSink sink = new LGSMAudioSink(new FileOutputStream(f));
		// odd block sizes so frames straddle Write calls
		for(int i = 0; i < tone.length; i += 333)
			sink.Write(tone, i, Math.min(333, tone.length - i));
		sink.Close();
		// 8000 samples are 50 whole frames of 33 bytes, with nothing left over.
		assertEquals(50 * 33, f.length());

		LGSMAudioSource source = new LGSMAudioSource(f.getPath());
		assertEquals(8000, source.GetEndSample());
		short[] back = new short[8000];
		source.Read(back, 0, 8000);
		double a440 = TestSound.Amplitude(back, 800, 8000, 440);
		assertTrue("440 Hz amplitude " + a440, a440 > 5000 && a440 < 11000);
		assertTrue(TestSound.Amplitude(back, 800, 8000, 1000) < 500);
		// A missing file fails when the source is made.
		assertThrows(UncheckedIOException.class, () -> new LGSMAudioSource(f.getPath() + ".none"));
	}
}
