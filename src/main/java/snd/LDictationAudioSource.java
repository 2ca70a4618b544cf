/*
 * Plays a cut list as 8000 Hz mono PCM by decoding one 33-byte GSM frame at a time into a
 * 160-sample buffer and handing its samples out across Read calls. It walks the cuts in list
 * order, passes over empty ones and fills the rest of a request with silence once the list runs
 * out. Seek finds the cut and byte offset for a position. The decoder is static, so every instance
 * shares one.
 */
package snd;

import java.util.Arrays;
import java.util.List;

import snd.gsm.LGSMDecoder;

public class LDictationAudioSource extends LSoundSource
{
	private final List lAudioCuts;
	LDictationAudioCut dac;
	private int iCurrentIndex;
	private int iCurrentOffset;
	private int iCurrentEnd;
	private int sPosition;
	private int sEnd;
	private short DecodedFrame[];
	private int sDecodedOffset;
	private static LGSMDecoder decoder = new LGSMDecoder();
	private final byte gsmFrame[] = new byte[33];

	public LDictationAudioSource(List lAudioCuts_arg, int sEndSample)
	{
		super(8000, 1);
		lAudioCuts = lAudioCuts_arg;
		iCurrentIndex = 0;
		iCurrentOffset = 0;
		iCurrentEnd = 0;
		if(iCurrentIndex < lAudioCuts.size())
		{
			dac = (LDictationAudioCut)lAudioCuts.get(iCurrentIndex);
			iCurrentOffset = (dac.GetStartSample() / 160) * 33;
			iCurrentEnd = (dac.GetEndSample() / 160) * 33;
		}
		sPosition = 0;
		sEnd = sEndSample;
		DecodedFrame = new short[160];
		// 160 marks the decoded frame as used up, so the first Read decodes a new frame.
		sDecodedOffset = 160;
	}

	public void Read(short samples[], int offset, int length)
	{
		// The position moves by the whole request even when part of it is filled with silence.
		sPosition += length;
		while(length > 0) 
		{
			if(sDecodedOffset < 160)
			{
				int n = 160 - sDecodedOffset;
				if(n > length)
				{
					n = length;
				}
				System.arraycopy(DecodedFrame, sDecodedOffset, samples, offset, n);
				sDecodedOffset += n;
				offset += n;
				length -= n;
				if(length <= 0)
					return;
			}
			while(iCurrentOffset >= iCurrentEnd) 
			{
				iCurrentIndex++;
				if(iCurrentIndex >= lAudioCuts.size())
				{
					Arrays.fill(samples, offset, offset + length, (short)0);
					return;
				}
				dac = (LDictationAudioCut)lAudioCuts.get(iCurrentIndex);
				iCurrentOffset = (dac.GetStartSample() / 160) * 33;
				iCurrentEnd = (dac.GetEndSample() / 160) * 33;
			}
			// Decode the next frame of the current cut.
			System.arraycopy(dac.Buffer, iCurrentOffset, gsmFrame, 0, 33);
			int decoded[] = decoder.decode(gsmFrame);
			for(int i = 0; i < 160; i++)
				DecodedFrame[i] = (short)decoded[i];
			sDecodedOffset = 0;
			iCurrentOffset += 33;
		}
	}

	public void Seek(int pos)
	{
		iCurrentIndex = iCurrentOffset = iCurrentEnd = 0;
		// The position is rounded down to a whole frame, which the next Read decodes first.
		sPosition = pos - pos % 160;
		sDecodedOffset = 160;
		for(iCurrentIndex = 0; iCurrentIndex < lAudioCuts.size(); iCurrentIndex++)
		{
			dac = (LDictationAudioCut)lAudioCuts.get(iCurrentIndex);
			// Example: with cuts of 2560 samples each, pos 3000 passes the first and leaves 440,
			// giving byte 66, the third frame, in a second cut that starts at 0.
			if(pos <= dac.GetLengthSamples())
			{
				iCurrentOffset = (dac.GetStartSample() + pos) / 160 * 33;
				iCurrentEnd = (dac.GetEndSample() / 160) * 33;
				break;
			}
			pos -= dac.GetLengthSamples();
		}

	}

	public long Skip(int n)
	{
		return 0L;
	}

	public int GetPositionSample()
	{
		return sPosition;
	}

	public int GetEndSample()
	{
		return sEnd;
	}
}
