/*
 * Records 8000 Hz mono PCM into a cut list. Samples gather in a 2560-sample block, which is
 * encoded into sixteen 33-byte GSM frames and inserted as a new cut at the write position,
 * splitting the cut that the position falls inside. Seek first flushes any pending samples and
 * then finds the cut and sample to insert at. Close encodes a part block padded with zeros to
 * whole frames.
 */
package snd;

import java.util.Arrays;
import java.util.List;

import snd.gsm.LGSMEncoder;

public class LDictationAudioSink extends LSoundSink
{
	static final int GSM_BUFFER_SIZE = 16;
	static final int PCM_BUFFER_SIZE = 160 * GSM_BUFFER_SIZE;
	private final List audioCuts;
	private int currentIndex;
	private int currentSample;
	private final short pcmData[];
	private int pcmDataOffset;
	private final byte gsm[];
	private final LGSMEncoder encoder;

	public LDictationAudioSink(List audioCuts_arg, LSoundTime time)
	{
		super(8000, 1);
		audioCuts = audioCuts_arg;
		currentIndex = 0;
		currentSample = 0;
		// Seek runs before the buffers exist; this works because pcmDataOffset is still 0, so its
		// Close returns at once.
		Seek(time.GetSamples(iSampleRate));
		pcmData = new short[PCM_BUFFER_SIZE];
		pcmDataOffset = 0;
		gsm = new byte[33 * GSM_BUFFER_SIZE];
		encoder = new LGSMEncoder();
	}

	public void Write(short samples[], int offset, int length)
	{
		int remain = pcmDataOffset;
		sPosition += length;
		// Example: with 2000 samples pending and 1000 written, 560 fill the block, which is
		// encoded and inserted, and the other 440 start the next block; a block filled exactly is
		// also flushed at once.
		for(; length > 0; remain = 0)
		{
			int bufRemain = PCM_BUFFER_SIZE - remain;
			if(bufRemain > length)
			{
				System.arraycopy(samples, offset, pcmData, remain, length);
				pcmDataOffset = remain + length;
				return;
			}
			System.arraycopy(samples, offset, pcmData, remain, bufRemain);
			offset += bufRemain;
			length -= bufRemain;
			EncodeBufferToAudioCut();
			InsertAudioCut(gsm.length);
			pcmDataOffset = 0;
		}

	}

	private final void EncodeBufferToAudioCut()
	{
		for(int gsmframe = 0; gsmframe < GSM_BUFFER_SIZE; gsmframe++)
			encoder.encode(pcmData, gsmframe * 160, gsm, gsmframe * 33);

	}

	private final void InsertAudioCut(int gsmBytes)
	{
		// A non-zero sample means the position is inside the cut, so the cut is split and its tail
		// placed after it; the new cut then goes between the two, and currentIndex moves past it
		// so the next block follows.
		if(currentSample != 0)
		{
			LDictationAudioCut c = (LDictationAudioCut)audioCuts.get(currentIndex);
			LDictationAudioCut tail = new LDictationAudioCut(c, currentSample);
			audioCuts.add(++currentIndex, tail);
		}
		LDictationAudioCut cut = new LDictationAudioCut(gsm, gsmBytes);
		audioCuts.add(currentIndex, cut);
		currentSample = 0;
		currentIndex++;
	}

	public void Seek(int pos)
	{
		int accu = 0;
		sPosition = pos - pos % 160;
		Close();
		int size = audioCuts.size();
		for(int i = 0; i < size; i++)
		{
			LDictationAudioCut cut = (LDictationAudioCut)audioCuts.get(i);
			int cutlen = cut.GetLengthSamples();
			accu += cutlen;
			if(accu >= sPosition)
			{
				currentIndex = i;
				// The split takes its sample from the start of the shared buffer, not of the cut.
				currentSample = cut.GetStartSample() + cutlen - (accu - sPosition);
				break;
			}
		}

	}

	public List getAudioCuts()
	{
		return audioCuts;
	}

	public void Close()
	{
		if(pcmDataOffset == 0)
			return;
		int gsmframes = pcmDataOffset / 160;
		if(pcmDataOffset % 160 > 0)
		{
			gsmframes++;
			Arrays.fill(pcmData, pcmDataOffset, gsmframes * 160, (short)0);
		}
		for(int i = 0; i < gsmframes; i++)
			encoder.encode(pcmData, i * 160, gsm, i * 33);

		// The last part goes in at the position, like every full block, and is no longer pending.
		InsertAudioCut(gsmframes * 33);
		pcmDataOffset = 0;
	}

	public static int getLengthInSamples(List list)
	{
		int length = 0;
		for(int i = 0; i < list.size(); i++)
		{
			LDictationAudioCut cut = (LDictationAudioCut)list.get(i);
			length += cut.uEndSample - cut.uStartSample;
		}

		return length;
	}
}
