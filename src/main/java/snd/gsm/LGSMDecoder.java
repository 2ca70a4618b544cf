package snd.gsm;

import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

// GSM 06.10 full rate decoder: a 33-byte frame to 160 samples, through tritonus' GSMDecoder
public class LGSMDecoder
{
	private final GSMDecoder decoder = new GSMDecoder();
	private final byte pcm[] = new byte[320];

	// an invalid frame decodes to silence
	public int[] decode(byte gsm[])
	{
		int samples[] = new int[160];
		try
		{
			decoder.decode(gsm, 0, pcm, 0, true);
		}
		catch(InvalidGSMFrameException ex)
		{
			return samples;
		}
		for(int i = 0; i < 160; i++)
			samples[i] = (short)((pcm[2 * i] << 8) | (pcm[2 * i + 1] & 255));
		return samples;
	}
}
