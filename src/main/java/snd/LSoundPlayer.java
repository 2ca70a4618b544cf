/*
 * Streams a sound source to a Java Sound SourceDataLine in the source's own rate and channel count
 * as 16-bit big-endian PCM. It reports what the line has actually played through a listener. A
 * worker loop reads blocks, writes them to the line, and stores each block's end time, source
 * position and peak in a 64-slot ring. As the line's clock passes a slot, the loop copies it into
 * shared fields and posts a notify. EvNotify then sends time and level events or finishes a stop.
 * Start, Seek and Stop share the line and the worker: each closes or opens the line around
 * interrupting or starting the worker.
 */
package snd;

import gen.LJavaVersion;
import gen.LThread;
import gen.LThreadQueuedNotify;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class LSoundPlayer extends LThread implements LSoundPlayerNotify {
	/**
	 * Size of the frame that the skip-lag test counts in.
	 */
	public static final int PCM_FRAME_SIZE = 160;
	
	/**
	 * Caps the samples read per block and sets the line buffer size.
	 */
	public static final int LS_MAXAUDBUF = 8192; // TORAISE

// =============================================================================================================

	private SourceDataLine line;

// =============================================================================================================

	private LSoundSource lssSource;
	/**
	 * This player itself by default, so the empty spntf methods get events until SetNotify is
	 * called.
	 */
	private LSoundPlayerNotify spNotify;
	private LSoundPlayerEventHandler speh;

// =============================================================================================================

	private LDBMC dbmc;

	/**
	 * Last position the line has played, not the source's read position.
	 */
	private int sPosition;

	private int iSampleRate;

// =============================================================================================================

	private boolean bIsPlaying;

	/**
	 * Raised at the end of data or by Stop; EvNotify then reports and stops. Start and Seek lower
	 * it.
	 */
	private boolean bNotifyStop;

	private boolean bNotifyTimeLevel;

	/**
	 * Tells ThreadFunction whether StartHigh already gave it priority.
	 */
	private boolean bHighPriority;

	/**
	 * Drops the backlog of a streaming source that has fallen behind.
	 */
	private boolean bSkipLag;

// =============================================================================================================

	public class LSoundPlayerBackBuffer {
		/**
		 * Cumulative milliseconds written by the end of this block; Long.MAX_VALUE means the slot
		 * is empty.
		 */
		public long iBufferTime;

		public int sPosition;

		public LDBMC dbmc;
	}

// =============================================================================================================

	private static final int BBSIZE = 64;

	/**
	 * Ring written at bbputi and read at bbgeti.
	 */
	private LSoundPlayerBackBuffer[] BBArray;

// =============================================================================================================

	private int maxRealtimeLagAllowed = 300;

// =============================================================================================================

	public LSoundPlayer() {
		this(false);
	}

// =============================================================================================================

	public LSoundPlayer(boolean bSkipLag) {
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
		this.spNotify = this;
	}

// =============================================================================================================

	public void Start(LSoundSource lssSource) {
		// An old run is stopped, its source closed, before the new one starts.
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

		// A streaming source starts reported at its end sample. Seek returns early here since
		// bIsPlaying is still false.
		if (this.lssSource.IsStreaming()) {
			sPosition = this.lssSource.GetEndSample();
			Seek(sPosition);
		} else {
			sPosition = this.lssSource.GetPositionSample();
		}

		iSampleRate = this.lssSource.GetSampleRate();

		// Unlike the panned player, the line takes the source's channel count.
		AudioFormat format = new AudioFormat(this.lssSource.GetSampleRate(), 16, this.lssSource.GetChannels(), true,
				true);
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format, LS_MAXAUDBUF);

		// On failure Start returns with bIsPlaying still false.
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
		StartHigh();
		bIsPlaying = true;

		spNotify.spntfPlay(0);
	}

// =============================================================================================================

	public void Stop() {
		// Does nothing when idle, so repeated Stop calls and EvNotify's Stop return at once.
		if (!bIsPlaying) {
			return;
		}

		// Closing the line between the interrupts lets a blocked write in the worker return.
		InterruptThreadSoon();

		if (line != null) {
			line.close();
		}

		InterruptThreadNow();

		lssSource.Close();

		// A notify already queued then takes EvNotify's stop path harmlessly.
		bNotifyStop = true;
		bNotifyTimeLevel = false;
		bIsPlaying = false;

		spNotify.spntfStop(0);
	}

// =============================================================================================================

	public void Seek(int snPosition) {
		// Cleared before the playing check so the restarted worker yields and raises its priority
		// itself.
		bHighPriority = false;

		if (!bIsPlaying) {
			return;
		}

		if (line != null) {
			line.close();
		}

		InterruptThreadNow();

		lssSource.Seek(snPosition);

		// Taken from the source after the seek, not from snPosition.
		sPosition = lssSource.GetPositionSample();

		AudioFormat format = new AudioFormat(lssSource.GetSampleRate(), 16, lssSource.GetChannels(), true, true);
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format, LS_MAXAUDBUF);

		// With no line, playback is stopped and spntfStop sent.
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

		// At 8000 Hz a non-streaming source reads 8000 / (1000 / 100) = 800 samples per block, and
		// a streaming one reads 160. LS_MAXAUDBUF caps the result.
		int sReadSize = (lssSource.GetSampleRate() / (1000 / iReadBlockMS));
		if (sReadSize > LS_MAXAUDBUF) {
			sReadSize = LS_MAXAUDBUF;
		}

		// A 20 ms sleep follows every second block.
		int c = 1; // toggles sleep // TODO should depend on buffer ?

		short[] sbuf = new short[sReadSize];
		byte[] buf = new byte[sbuf.length * 2];

		long lRemainder = 0; // remainder of the sample to ms conversion
		long lWrittenMS = 0;
		int bbputi = 0;
		int bbgeti = 0;

		for (int i = 0; i < BBSIZE; i++) {
			BBArray[i].iBufferTime = Long.MAX_VALUE;
			BBArray[i].sPosition = 0;
		}

		while (!IsInterrupted()) {
			// TODO find timing bug!

			int iRelevantSamples = 0;
			// TODO check if endsample <= pos ever occurs...
			int iRemainSamples = lssSource.GetEndSample() - lssSource.GetPositionSample();

			// A streaming source waits for data. Any other source waits until the line has played
			// everything.
			if (iRemainSamples <= 0) {
				if (lssSource.IsStreaming()) {
					lssSource.WaitForStreamingData(5000);
				} else {
					// On old Java or a Mac the line going inactive means done. Elsewhere a fully
					// available buffer means done. The worker then posts the stop and returns
					// without flush.
					if ((bJavaBad || bIsMac) && !line.isActive()) {
						bNotifyStop = true;
						speh.PostQueueNotify();
						return;
					} else if (!bJavaBad && !bIsMac && line.getBufferSize() == line.available()) {
						bNotifyStop = true;
						speh.PostQueueNotify();
						return;
					} else {
						Sleep(50);
					}
				}
			} else {
				if (bSkipLag) {
					if (lssSource.IsStreaming()) {
						// 2400 remaining samples are 15 frames, and 1500 >= 5 * 300, so all but
						// the last 160 samples are skipped.
						if (100 * (iRemainSamples / PCM_FRAME_SIZE) >= 5 * maxRealtimeLagAllowed) { // TODO simplify
							lssSource.Skip(iRemainSamples - (PCM_FRAME_SIZE));
							iRemainSamples = (PCM_FRAME_SIZE);
						}
					}
				}

				// capped at sReadSize
				if (iRemainSamples > sReadSize) {
					iRelevantSamples = sReadSize;
				} else {
					iRelevantSamples = iRemainSamples;
				}

				// Only iRelevantSamples are read, converted and written, two bytes each.
				lssSource.Read(sbuf, 0, iRelevantSamples);

				LSoundBase.ShortArray2ByteArray(sbuf, buf, iRelevantSamples);

				line.write(buf, 0, iRelevantSamples * 2);

				if (c == 0) {
					Sleep(20);
				}
				c = c == 0 ? 1 : 0;

				// Whole milliseconds go to lWrittenMS and the remainder stays in lRemainder. At
				// 8000 Hz, 800 mono samples give 800000 / 8000 = 100 ms with nothing carried; the
				// samples of all channels of a frame count once.
				lRemainder += iRelevantSamples * 1000 / lssSource.GetChannels();
				lWrittenMS += lRemainder / GetSampleRate();
				lRemainder = lRemainder % GetSampleRate();

				// Records the block's end time, the source position after the read, and the peak
				// of the block.
				BBArray[bbputi].iBufferTime = lWrittenMS;
				BBArray[bbputi].sPosition = lssSource.GetPositionSample();

				BBArray[bbputi].dbmc.opindex(0).SetLinShort(LSoundBase.GetBufferPeak(sbuf, 0, iRelevantSamples));

				if (bbputi + 1 >= BBSIZE) {
					bbputi = 0;
				} else {
					bbputi++;
				}
			}

			boolean bNotify = false;

			// Every slot the line's playback clock has reached is consumed and freed; the empty
			// marker stops the loop.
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

			// A single notify covers all slots drained this round.
			if (bNotify) {
				bNotifyTimeLevel = true;
				speh.PostQueueNotify();
			}
		}

		// Discards queued audio after an interrupt.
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
		if (lssSource != null) {
			return lssSource.GetEndSample();
		}
		// No source yet.
		return 0;
	}

// =============================================================================================================

	public int GetSampleRate() {
		return iSampleRate;
	}

// =============================================================================================================

	public void EvNotify() {
		if (bNotifyStop) {
			spNotify.spntfTime(new LSoundTime(sPosition, iSampleRate), 0);
			// The listener may have restarted playback in spntfTime, which clears the flag; only a
			// stop that still stands is carried out.
			if (bNotifyStop) {
				Stop();
			}
			return;
		}
		if (bNotifyTimeLevel) {
			// Lowered before the callbacks, so a notify posted in between reports again.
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
		private final LSoundPlayer sp;

		public LSoundPlayerEventHandler(LSoundPlayer sp) {
			this.sp = sp;
		}

		/**
		 * Forwards a posted notify to the player's EvNotify.
		 */
		public void EvNotify() {
			sp.EvNotify();
		}
	}
}
