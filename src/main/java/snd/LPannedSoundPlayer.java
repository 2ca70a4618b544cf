/*
 * Plays a mono sound source through Java Sound as 16-bit big-endian stereo, turning one pan byte
 * per 160-sample frame into left and right gains. Start opens a SourceDataLine and starts the
 * worker. ThreadFunction reads blocks, pans them, writes them, and records in a 64-slot ring when
 * each block was queued. As the line's playback clock passes those times, the worker copies
 * position and level into shared fields and posts a notify. EvNotify, reached through the inner
 * handler, reports them and ends playback at the end. Seek and Stop close the line and interrupt
 * the worker before touching the source.
 */
package snd;

import gen.LJavaVersion;
import gen.LThreadQueuedNotify;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class LPannedSoundPlayer extends LSoundPlayer implements LSoundPlayerNotify {
	/**
	 * Each frame of the source carries one pan byte, and both the skip-lag test and the pan
	 * averaging count in whole frames.
	 */
	public static final int PCM_FRAME_SIZE = 160;
	
	/**
	 * Upper bound on samples read per block, and the buffer size requested for the line.
	 */
	public static final int LS_MAXAUDBUF = 16384;

// =============================================================================================================

	private SourceDataLine line;

// =============================================================================================================

	private LPannedSoundSource lssSource;
	/**
	 * Defaults to this player, so until SetNotify installs another listener, events land in the
	 * empty spntf methods below.
	 */
	private LSoundPlayerNotify spNotify;
	private LSoundPlayerEventHandler speh;

// =============================================================================================================

	private LDBMC dbmc;

	/**
	 * Position the line has confirmed as played, taken from the ring. It is not the source's read
	 * position, which is ahead by the audio still queued.
	 */
	private int sPosition;

	/**
	 * Used for the millisecond accounting and for reported times; Start sets it from the source.
	 */
	private int iSampleRate;

// =============================================================================================================

	private boolean bIsPlaying;

	/**
	 * Set at the end of data or by Stop. EvNotify then reports the final time and stops; Start and
	 * Seek clear it.
	 */
	private boolean bNotifyStop;

	/**
	 * Set by the worker when a new position and level are ready; EvNotify clears it after
	 * reporting them.
	 */
	private boolean bNotifyTimeLevel;

	/**
	 * True when Start launched the worker with StartHigh. Seek clears it so ThreadFunction yields
	 * and raises its own priority.
	 */
	private boolean bHighPriority;

	/**
	 * When true, a streaming source that is far behind has its backlog dropped down to one frame.
	 */
	private boolean bSkipLag;

// =============================================================================================================

	public class LSoundPlayerBackBuffer {
		/**
		 * Milliseconds written to the line up to the end of this block; Long.MAX_VALUE marks a
		 * free slot.
		 */
		public long iBufferTime;

		/**
		 * Source read position right after the block, reported once the line plays past
		 * iBufferTime.
		 */
		public int sPosition;

		public LDBMC dbmc;
	}

// =============================================================================================================

	private static final int BBSIZE = 64;

	/**
	 * Ring filled at bbputi and drained at bbgeti in ThreadFunction.
	 */
	private LSoundPlayerBackBuffer[] BBArray;

// =============================================================================================================

	private int maxRealtimeLagAllowed = 300;

// =============================================================================================================

	public LPannedSoundPlayer() {
		this(false);
	}

// =============================================================================================================

	public LPannedSoundPlayer(boolean bSkipLag) {
		line = null;
		lssSource = null;
		spNotify = this;
		speh = new LSoundPlayerEventHandler(this);
		dbmc = new LDBMC(1);

		sPosition = 0;
		iSampleRate = 44100;

		bIsPlaying = false;
		bNotifyStop = false;
		bNotifyTimeLevel = false;
		bHighPriority = false;

		this.bSkipLag = bSkipLag;

		BBArray = new LSoundPlayerBackBuffer[BBSIZE];
		for (int i = 0; i < BBSIZE; i++) {
			BBArray[i] = new LSoundPlayerBackBuffer();
			BBArray[i].dbmc = new LDBMC(1);
		}
	}

// =============================================================================================================

	public void SetNotify(LSoundPlayerNotify spNotify) {
		this.spNotify = spNotify;
	}

// =============================================================================================================

	public void InvalidateNotify() {
		// Going back to self routes later events to the empty spntf methods.
		this.spNotify = this;
	}

// =============================================================================================================

	public void Start(LPannedSoundSource lssSource) {
		// Restarting while playing first stops the old run, which closes its source and reports
		// spntfStop.
		if (bIsPlaying) {
			Stop();
		}

		if (lssSource == null) {
			return;
		}

		this.lssSource = lssSource;

		if (this.lssSource.GetEnd() == LSoundTime.Zero()) {
			return;
		}

		// For a streaming source the reported position starts at the current end sample. Seek
		// returns at once here because bIsPlaying is still false, and bHighPriority is set again
		// below.
		if (this.lssSource.IsStreaming()) {
			sPosition = this.lssSource.GetEndSample();
			Seek(sPosition);
		} else {
			sPosition = this.lssSource.GetPositionSample();
		}

		iSampleRate = this.lssSource.GetSampleRate();

		// The line is always stereo because the worker expands mono to stereo. Signed big-endian
		// matches ShortArray2ByteArray, which writes the high byte first.
		AudioFormat format = new AudioFormat(this.lssSource.GetSampleRate(), 16, 2, true, true);
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format, LS_MAXAUDBUF);

		try {
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(format);
		} catch (LineUnavailableException e) {
			// no line to play on: nothing starts
			return;
		}
		line.start();

		bNotifyStop = false;
		bNotifyTimeLevel = false;
		bHighPriority = true;
		// Because bHighPriority is true, ThreadFunction skips its own yield and priority raise.
		StartHigh();
		bIsPlaying = true;

		spNotify.spntfPlay(0);
	}

// =============================================================================================================

	public void Stop() {
		// Stopping an idle player does nothing, so EvNotify's Stop after an earlier Stop returns
		// at once.
		if (!bIsPlaying) {
			return;
		}

		// The line is closed between the two interrupt calls so that a line.write blocked in the
		// worker returns.
		InterruptThreadSoon();

		if (line != null) {
			line.close();
		}

		InterruptThreadNow();

		lssSource.Close();

		// A notify still queued from the worker then takes EvNotify's stop path, where Stop
		// returns at once.
		bNotifyStop = true;
		bNotifyTimeLevel = false;
		bIsPlaying = false;

		spNotify.spntfStop(0);
	}

// =============================================================================================================

	public void Seek(int snPosition) {
		// Cleared before the playing check so that the worker restarted below yields and raises
		// its own priority.
		bHighPriority = false;

		if (!bIsPlaying) {
			return;
		}

		// Same order as Stop: the line is closed and the worker interrupted before the source is
		// moved.
		if (line != null) {
			line.close();
		}

		InterruptThreadNow();

		lssSource.Seek(snPosition);

		// Read back from the source rather than taken from snPosition.
		sPosition = lssSource.GetPositionSample();

		AudioFormat format = new AudioFormat(lssSource.GetSampleRate(), 16, 2, true, true);
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format, LS_MAXAUDBUF);

		// If no line is available, Stop ends playback and reports spntfStop.
		try {
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(format);
		} catch (LineUnavailableException e) {
			// no line to go on playing on: playing stops
			Stop();
			return;
		}
		line.start();

		bNotifyStop = false;
		bNotifyTimeLevel = false;
		StartNormal();
	}

// =============================================================================================================

	public void ThreadFunction() {
		// When launched by Seek, the worker yields and raises its own priority.
		if (!bHighPriority) {
			Yield();
			SetPriority(Thread.MAX_PRIORITY);
		}
		if (IsInterrupted()) {
			return;
		}

		// TODO check where original plays too fast....

		// TODO move to LThread.util?
		boolean bJavaBad = LJavaVersion.isVersionLessThan("1.5.0");

		boolean bIsMac = System.getProperty("os.name").startsWith("Mac");

		int iReadBlockMS;
		if (lssSource.IsStreaming()) {
			iReadBlockMS = 20;
		} else {
			iReadBlockMS = 100;
		}

		// For example, at 8000 Hz a streaming source reads 8000 / (1000 / 20) = 160 samples, one
		// frame. A non-streaming source reads 800 samples, and at 44100 Hz it reads 4410.
		int sReadSize = (lssSource.GetSampleRate() / (1000 / iReadBlockMS));
		if (sReadSize > LS_MAXAUDBUF) {
			sReadSize = LS_MAXAUDBUF;
		}

		// The worker sleeps 20 ms after every second block.
		int c = 1; // toggles sleep // TODO should depend on buffer ?

		// mono input, stereo output (two shorts, four bytes per mono sample)
		short[] sbuf = new short[sReadSize];
		byte[] buf = new byte[sbuf.length * 4];
		short[] sbuf2 = new short[sbuf.length * 2];

		long lRemainder = 0; // remainder of the sample to ms conversion
		long lWrittenMS = 0;
		int bbputi = 0;
		int bbgeti = 0;

		// Every slot is marked free before the loop.
		for (int i = 0; i < BBSIZE; i++) {
			BBArray[i].iBufferTime = Long.MAX_VALUE;
			BBArray[i].sPosition = 0;
		}

		while (!IsInterrupted()) {
			// TODO find timing bug!

			int iRelevantSamples = 0;
			// TODO check if endsample <= pos ever occurs...
			int iRemainSamples = lssSource.GetEndSample() - lssSource.GetPositionSample();

			// The source is exhausted. A streaming source waits for data, while any other source
			// waits for the line to drain.
			if (iRemainSamples <= 0) {
				if (lssSource.IsStreaming()) {
					lssSource.WaitForStreamingData(5000);
				} else {
					// On old Java or a Mac the end comes when the line goes inactive. Elsewhere it
					// comes when available() equals the buffer size, meaning nothing is queued.
					// Either way the worker returns without flushing.
					if ((bJavaBad || bIsMac) && !line.isActive()) {
						bNotifyStop = true;
						speh.PostQueueNotify();
						return;
					} else if (!bJavaBad && !bIsMac && line.getBufferSize() == line.available()) {
						bNotifyStop = true;
						speh.PostQueueNotify();
						return;
					} else {
						// Otherwise the drain test runs again after 50 ms.
						Sleep(50);
					}
				}
			} else {
				if (bSkipLag) {
					if (lssSource.IsStreaming()) {
						// The test equals frames * 20 >= maxRealtimeLagAllowed. For example, 2400
						// remaining samples make 15 frames, 1500 >= 1500 holds, and 2240 samples
						// are skipped, leaving 160.
						if (100 * (iRemainSamples / PCM_FRAME_SIZE) >= 5 * maxRealtimeLagAllowed) { // TODO simplify
							lssSource.Skip(iRemainSamples - (PCM_FRAME_SIZE));
							int skp = iRemainSamples / (PCM_FRAME_SIZE);
							// One pan byte is dropped per skipped frame, 14 in the example, so the
							// bytes stay aligned with the kept frame.
							for (int i = 0; i < skp - 1; i++) {
								lssSource.GetPanByte();
							}
							iRemainSamples = (PCM_FRAME_SIZE);
						}
					}
				}

				// at most sReadSize
				if (iRemainSamples > sReadSize) {
					iRelevantSamples = sReadSize;
				} else {
					iRelevantSamples = iRemainSamples;
				}

				lssSource.Read(sbuf, 0, sbuf.length);
				// average pan over the PCM frames of this block
				int iPan = 0;
				int iPanCount = 0;
				// Consumes one pan byte per whole frame in the block; for example, 800 samples
				// take 5 bytes. Their average sets the pan for the whole block; a block shorter
				// than a frame is played centred.
				for (iPanCount = 0; iPanCount < iRelevantSamples / PCM_FRAME_SIZE; iPanCount++) {
					iPan += lssSource.GetPanByte();
				}
				// An average pan of 64 scales the left channel by (127 - 64) / 128, about 0.49,
				// and leaves the right unchanged. Negative values scale the right channel instead.
				LSoundBase.MonoToStereoWithPanning(sbuf, sbuf2, iPanCount > 0 ? iPan / iPanCount : 0);
				LSoundBase.ShortArray2ByteArray(sbuf2, buf, sbuf2.length);
				// The whole buffer is written, four bytes per mono sample.
				line.write(buf, 0, buf.length);

				if (c == 0) {
					Sleep(20);
				}
				c = c == 0 ? 1 : 0;

				// 160 samples at 8000 Hz give 160000 / 8000 = 20 ms with nothing carried. The
				// remainder lets fractions add up. The int product fits because iRelevantSamples
				// is at most 16384.
				lRemainder += iRelevantSamples * 1000;
				lWrittenMS += lRemainder / GetSampleRate();
				lRemainder = lRemainder % GetSampleRate();

				BBArray[bbputi].iBufferTime = lWrittenMS;
				BBArray[bbputi].sPosition = lssSource.GetPositionSample();

				// The slot keeps the largest absolute sample of the block.
				BBArray[bbputi].dbmc.opindex(0).SetLinShort(LSoundBase.GetBufferPeak(sbuf, 0, iRelevantSamples));

				if (bbputi + 1 >= BBSIZE) {
					bbputi = 0;
				} else {
					bbputi++;
				}
			}

			boolean bNotify = false;

			// Drains each slot whose time the line's playback position, in milliseconds, has
			// reached. A free slot holds Long.MAX_VALUE and ends the loop. When several slots pass
			// in one round, only the last one's values remain.
			while ((line.getMicrosecondPosition() / 1000) >= BBArray[bbgeti].iBufferTime) {
				BBArray[bbgeti].iBufferTime = Long.MAX_VALUE;
				sPosition = BBArray[bbgeti].sPosition;
				dbmc.opassign(BBArray[bbgeti].dbmc);

				if (bbgeti + 1 >= BBSIZE) {
					bbgeti = 0;
				} else {
					bbgeti++;
				}

				bNotify = true;
			}

			// One notify is posted per round, however many slots were drained.
			if (bNotify) {
				bNotifyTimeLevel = true;
				speh.PostQueueNotify();
			}
		}

		// After an interrupt, audio still queued is discarded.
		line.flush();
	}

// =============================================================================================================

	public boolean IsPlaying() {
		return bIsPlaying;
	}

// =============================================================================================================

	public boolean IsStopped() {
		return !bIsPlaying;
	}

// =============================================================================================================

	public float GetPositionSample() {
		return sPosition;
	}

// =============================================================================================================

	public int GetEndSample() {
		// 0 before any source has been given.
		if (lssSource != null) {
			return lssSource.GetEndSample();
		}
		return 0;
	}

// =============================================================================================================

	public int GetSampleRate() {
		return iSampleRate;
	}

// =============================================================================================================

	public void EvNotify() {
		// Checked again because the listener's spntfTime may call Start or Seek, which clear
		// bNotifyStop; the new playback is then not stopped.
		if (bNotifyStop) {
			spNotify.spntfTime(new LSoundTime(sPosition, iSampleRate), 0);
			if (bNotifyStop) {
				Stop();
			}
			return;
		}
		// Cleared before reporting, so a notify posted meanwhile reports again.
		if (bNotifyTimeLevel) {
			bNotifyTimeLevel = false;
			spNotify.spntfTime(new LSoundTime(sPosition, iSampleRate), 0);
			spNotify.spntfLevel(dbmc, 0);
			return;
		}
	}

// =============================================================================================================

	public void spntfPlay(int iFilterID) {
		// NOTE should be overridden
	}

// =============================================================================================================

	public void spntfStop(int iFilterID) {
		// NOTE should be overridden
	}

// =============================================================================================================

	public void spntfTime(LSoundTime lstTime, int iFilterID) {
		// NOTE should be overridden
	}

// =============================================================================================================

	public void spntfLevel(LDBMC dbmc, int iFilterID) {
		// NOTE should be overridden
	}

// =============================================================================================================

	class LSoundPlayerEventHandler extends LThreadQueuedNotify {
		/**
		 * Built with this, so EvNotify dispatches to this class's override.
		 */
		private final LSoundPlayer sp;

		public LSoundPlayerEventHandler(LSoundPlayer sp) {
			this.sp = sp;
		}

		public void EvNotify() {
			sp.EvNotify();
		}
	}
}
