package snd.gsm;

import org.tritonus.lowlevel.gsm.Encoder;

// GSM 06.10 full rate encoder: 160 16-bit samples to a 33-byte frame, through tritonus' Encoder
public class LGSMEncoder
{
	private final Encoder encoder = new Encoder();
	private final short frame[] = new short[160];
	private final byte gsm[] = new byte[33];

	public void encode(short pcm[], byte result[])
	{
		encoder.encode(pcm, result);
	}

	// encodes the 160 samples from pcmOffset into the 33 bytes from gsmOffset
	public void encode(short pcm[], int pcmOffset, byte result[], int gsmOffset)
	{
		System.arraycopy(pcm, pcmOffset, frame, 0, 160);
		encoder.encode(frame, gsm);
		System.arraycopy(gsm, 0, result, gsmOffset, 33);
	}
}
