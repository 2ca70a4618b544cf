package snd;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/*
	simple source that reads raw 16 bit mono samples (8 kHz)
*/
public class LRawFileSource extends LSoundSource {
	private DataInputStream dis;
	private final long oFileSize;
	private final int endSample;
	private int position = 0;
	

// =============================================================================================================

	public LRawFileSource(String strFile) {
		super(8000, 1);
		File f = new File(strFile);
		oFileSize = f.length();
		// Two bytes per sample, and an odd trailing byte is ignored. For example, 16001 bytes give
		// 8000 samples, one second at 8000 Hz.
		endSample = ((int) oFileSize)/2;
		try {
			dis = new DataInputStream(new FileInputStream(f));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

// =============================================================================================================

	public void Read(short[] ssBuffer, int ssIn, int ssOut) {
		// TODO buffer management etc (sample pos etc)
		
		try {

			// Reads the next ssOut samples into ssBuffer from index ssIn. The stream stays open
			// for the next block until Close.
			for (int i = ssIn; i < ssIn + ssOut; i++) {
				short data = dis.readShort();
				ssBuffer[i] = data;
				position++;
			}
		} catch (EOFException e) {
			// end of data
		} catch (IOException e) {
		}

	}

	public void Close() {
		try { dis.close(); } catch (IOException e) { /*eat*/ } 
	}

// =============================================================================================================

	public void Seek(int snPosition) {
		// NOTE temporary, remove if possible
	}
	
	public int GetPositionSample() {
		// samples read or skipped so far
		return position;
	}
	
	public int GetEndSample() {
		return endSample;
	}

// =============================================================================================================
	
	public long Skip(int snSamples) {
		long skipped;
		try {
			// Returns the samples the stream skipped (two bytes each), or 0 on any exception.
			skipped = dis.skip(2L * snSamples) / 2;
			position += (int) skipped;
		} catch (Exception ex) {
			skipped = 0;
		}

		return skipped;
	}
}
