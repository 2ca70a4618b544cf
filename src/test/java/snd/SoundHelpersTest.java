/*
 * Checks the small sound helpers against fixed numbers: decibel levels and their text, per-channel
 * levels and sound times. It also covers sample-to-byte conversion, buffer peaks and
 * mono-to-stereo panning.
 */
package snd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundHelpersTest
{
	@Test
	public void levelsInDecibels()
	{
		LDB db = new LDB();
		db.SetLin(0x2000000);
		assertEquals(6, db.GetDB());
		db.SetLinShort((short)4096);
		assertEquals(-6, db.GetDB());
		assertEquals("-6dB", db.GetText());
		db.SetSqr(0x4000000);
		// The squared value 0x4000000 is twice the linear 0x2000000 yet reads the same 6 dB, as a
		// squared scale needs a factor of four per 6 dB.
		assertEquals(6, db.GetDB());
		db.SetLin(0);
		// Zero has no decibel value and prints as "--dB".
		assertEquals("--dB", db.GetText());
		db.opdec();
		assertEquals(-127, db.GetDB());
		// -127 and 127 are the limits that stepping down and up is expected to stop at.
		assertEquals(127, new LDB(127).opinc().GetDB());
		assertEquals(0.5, new LDB(-6).GetLinFloat(), 0.01);
	}

	@Test
	public void multiChannelLevels()
	{
		LDBMC two = new LDBMC(2);
		two.opindex(0).SetDB(-20);
		two.opindex(1).SetDB(-3);
		// The mono level is the loudest channel, and with no channels it is -127.
		assertEquals(-3, two.GetMonoDB().GetDB());
		assertEquals(-127, new LDBMC().GetMonoDB().GetDB());

		LDBMC copy = new LDBMC(2);
		LDB first = copy.opindex(0);
		copy.opassign(two);
		// opassign copies values into the existing channel objects rather than replacing them.
		assertSame(first, copy.opindex(0));
		assertEquals(-20, first.GetDB());
		copy.opindex(5).SetDB(9);
		// An index past the channels does not add channels.
		assertEquals(2, copy.GetChannels());
	}

	@Test
	public void soundTimes()
	{
		LSoundTime t = new LSoundTime(12000, 8000);
		assertEquals(1500, t.GetInt());
		// 12000 samples at 8000 Hz is 1500 ms, which is 66150 samples at 44100 Hz.
		assertEquals(44100 + 22050, t.GetSamples(44100));
		// 3661.5 s is 1 h 1 min 1 s, with the half second dropped.
		assertEquals("01:01:01", new LSoundTime(3661.5).GetText2());
		// A double argument is in seconds and an int in milliseconds.
		assertTrue(new LSoundTime(1.0).equals(new LSoundTime(1000)));
		assertEquals(-1, new LSoundTime(999).compareTo(new LSoundTime(1000)));
		assertEquals(2500, new LSoundTime(1000).Add(new LSoundTime(1500)).GetInt());
	}

	@Test
	public void samplesBytesPeaksAndPanning()
	{
		short[] s = { 511, -2, 200, -300 };
		byte[] b = new byte[8];
		LSoundBase.ShortArray2ByteArray(s, b, 4);
		// Samples go out high byte first: 511 is 0x01FF, giving 1 and -1, and -300 is 0xFED4,
		// giving -2 and -44.
		assertArrayEquals(new byte[] { 1, -1, -1, -2, 0, -56, -2, -44 }, b);
		short[] back = new short[4];
		LSoundBase.ByteArray2ShortArray(b, back, 4);
		assertArrayEquals(s, back);
		// The third argument is a count: from index 1 it spans -2, 200 and -300, so the peak is
		// 300.
		assertEquals(300, LSoundBase.GetBufferPeak(s, 1, 3));

		short[] mono = { 1280, -1280 };
		short[] stereo = new short[4];
		LSoundBase.MonoToStereoWithPanning(mono, stereo, 127);
		assertArrayEquals(new short[] { 0, 1280, 0, -1280 }, stereo);
		LSoundBase.MonoToStereoWithPanning(mono, stereo, 64);
		// Values are left, right pairs, and positive pan lowers the left side. At 64 the left
		// drops to 630, just under half of 1280, while the right stays at full level.
		assertArrayEquals(new short[] { 630, 1280, -630, -1280 }, stereo);
		LSoundBase.MonoToStereoWithPanning(mono, stereo, -127);
		assertArrayEquals(new short[] { 1280, 0, -1280, 0 }, stereo);
		LSoundBase.MonoToStereoWithPanning(mono, stereo, 0);
		assertArrayEquals(new short[] { 1280, 1280, -1280, -1280 }, stereo);
	}
}
