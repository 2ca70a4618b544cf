package snd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes samples as raw 16 bit big-endian values with no header.
 */
public class LRawFileSink extends LSoundSink {
	private DataOutputStream dos;

// =============================================================================================================

	public LRawFileSink(String strFile, int iSampleRate, int iChannels) {
		super(iSampleRate, iChannels);
		
		try {
			// TODO isnt there a more smooth method?
			File out = new File(strFile);
			// If opening fails, the caller gets an UncheckedIOException.
			dos = new DataOutputStream(new FileOutputStream(out));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

// =============================================================================================================

	public void Write(short[] ssBuffer, int ssIn, int ssOut) {
		// Writes from ssIn up to but not including ssOut. A sample whose write fails is dropped
		// and the rest are still written.
		for (int i = ssIn; i < ssOut; i++) {
			short data = ssBuffer[i];
			try {
				dos.writeShort(data);
			} catch (IOException e) {
				// failed samples are skipped
			}
		}
	}

// =============================================================================================================

	public void Close() {
		try {
			dos.close();
		} catch (IOException e) {
		}
	}

// =============================================================================================================

	public void Seek(int snPosition) {
		// NOTE temporary, remove if possible
	}
	
	public int GetPositionSample() {
		// NOTE temporary, remove if possible
		return 0;
	}

	public void Seek(LSoundTime lsdNewTime) {
		// TODO what to do with the new time?
	}
	
}//class end
