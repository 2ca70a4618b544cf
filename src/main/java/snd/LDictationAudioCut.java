/*
 * Marks a run of 160-sample frames, 33 bytes each, in a byte buffer by start and end sample; the
 * splitting constructor shares the buffer of the cut it splits.
 */
package snd;

public class LDictationAudioCut
{
	int uStartSample;
	int uEndSample;
	public final byte Buffer[];

	public LDictationAudioCut(byte buffer_arg[], int iLength)
	{
		uStartSample = 0;
		uEndSample = iLength / 33 * 160;
		Buffer = new byte[iLength];
		System.arraycopy(buffer_arg, 0, Buffer, 0, iLength);
	}

	LDictationAudioCut(LDictationAudioCut cut, int uPos)
	{
		// Example: splitting at 500 rounds to 480; the old cut ends at 480 and this one runs from
		// 480 to its old end.
		uPos = uPos / 160 * 160;
		Buffer = cut.Buffer;
		uStartSample = uPos;
		uEndSample = cut.uEndSample;
		cut.uEndSample = uPos;
	}

	public int GetStartSample()
	{
		return uStartSample;
	}

	public int GetEndSample()
	{
		return uEndSample;
	}

	public int GetLengthSamples()
	{
		return uEndSample - uStartSample;
	}
}
