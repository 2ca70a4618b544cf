package snd;

// reads 33-byte GSM frames in order for LGSMAudioSource
interface FrameReader
{
	// copies the next frame into dest; false when there is none
	public boolean ReadFrame(byte[] dest);

	// moves to the frame holding sample pos
	public void Seek(int pos);

	// samples read so far
	public int GetPositionSample();
}
