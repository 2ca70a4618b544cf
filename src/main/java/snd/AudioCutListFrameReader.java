/*
 * Reads a cut list as a stream of 33-byte GSM frames, moving to the next cut once the current
 * cut's end frame is reached, and counts its position in samples at 160 per frame. Seek finds the
 * cut holding a sample offset by adding up cut lengths. The constructor reads the first cut, so
 * the list must not be empty.
 */
package snd;

import java.util.List;

class AudioCutListFrameReader
	implements FrameReader
{
	private final List audioCuts;
	private int currentIndex;
	private int currentGSMFrame;
	private int pos;

	public AudioCutListFrameReader(List audioCuts)
	{
		this.audioCuts = audioCuts;
		currentIndex = 0;
		currentGSMFrame = ((LDictationAudioCut)this.audioCuts.get(currentIndex)).GetStartSample() / 160;
		pos = 0;
	}

	public int GetPositionSample()
	{
		return pos;
	}

	public boolean ReadFrame(byte[] dest)
	{
		LDictationAudioCut cut = (LDictationAudioCut)audioCuts.get(currentIndex);
		while(currentGSMFrame >= cut.GetEndSample() / 160)
		{
			currentIndex++;
			if(currentIndex >= audioCuts.size())
			{
				// Stays on the last cut, so later calls also return false.
				currentIndex--;
				return false;
			}
			cut = (LDictationAudioCut)audioCuts.get(currentIndex);
			currentGSMFrame = cut.GetStartSample() / 160;
		}
		System.arraycopy(cut.Buffer, currentGSMFrame * 33, dest, 0, 33);
		currentGSMFrame++;
		pos += 160;
		return true;
	}

	public void Seek(int pos)
	{
		int currentPos = 0;
		int size = audioCuts.size();
		for(int i = 0; i < size; i++)
		{
			LDictationAudioCut cut = (LDictationAudioCut)audioCuts.get(i);
			int cutSize = cut.GetLengthSamples();
			currentPos += cutSize;
			if(currentPos >= pos)
			{
				currentIndex = i;
				currentGSMFrame = cut.GetStartSample() / 160 + (cutSize - (currentPos - pos)) / 160;
				this.pos = pos;
				break;
			}
		}

	}
}
