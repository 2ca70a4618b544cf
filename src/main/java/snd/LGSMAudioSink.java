/*
 * Encodes PCM samples written to it into 33-byte GSM frames on an output stream, keeping up to 159
 * samples in src between Write calls until 160 are gathered. Close pads what is left with zeros,
 * writes that last frame and closes the stream. Write errors are dropped.
 */
package snd;

import java.io.IOException;
import java.io.OutputStream;

import snd.gsm.LGSMEncoder;

public class LGSMAudioSink extends LSoundSink
{
	private OutputStream os;
	private final LGSMEncoder encoder;
	private final short src[];
	private int iSourcePosition;
	private final byte result[];

	public LGSMAudioSink(OutputStream os_arg)
	{
		super(8000, 1);
		os = os_arg;
		encoder = new LGSMEncoder();
		src = new short[160];
		iSourcePosition = 0;
		result = new byte[33];
	}

	public void Write(short samples[], int offset, int length)
	{
		int iSource = offset;
		sPosition += length;
		int endpos = offset + length;
		// Example: with 100 samples held and 100 written, 60 complete a frame that is encoded and
		// written, and the other 40 stay held when the loop stops.
		for(;;)
		{
			int iToGo = endpos - iSource;
			int iChunkLen = 160 - iSourcePosition;
			if(iChunkLen > iToGo)
				iChunkLen = iToGo;
			System.arraycopy(samples, iSource, src, iSourcePosition, iChunkLen);
			iSourcePosition += iChunkLen;
			if(iSourcePosition < 160)
				break;
			iSource += iChunkLen;
			encoder.encode(src, result);
			try
			{
				os.write(result, 0, 33);
			}
			catch(IOException _ex) { }
			iSourcePosition = 0;
		}
	}

	public void Close()
	{
		if(iSourcePosition > 0)
		{
			for(int i = iSourcePosition; i < 160; i++)
				src[i] = 0;

			encoder.encode(src, result);
			try
			{
				os.write(result, 0, 33);
			}
			catch(IOException _ex) { }
		}
		iSourcePosition = 0;
		try
		{
			os.close();
		}
		catch(IOException _ex) { }
	}
}
