package snd;

// sound source that delivers a pan byte per PCM frame alongside the mono samples
public abstract class LPannedSoundSource extends LSoundSource {
	/**
	 * One pan byte per PCM frame, read in step with the samples.
	 */
	public abstract byte GetPanByte();

	public abstract void PutPanByte(byte bPan);

	public abstract void SkipPanBytes(int iAmount);

	protected LPannedSoundSource(int iSampleRate, int iChannels) {
		super(iSampleRate, iChannels);
	}
}
