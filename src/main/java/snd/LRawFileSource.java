package snd;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/*
	simple source that reads raw 16 bit mono samples (8 kHz)
*/
public class LRawFileSource extends LSoundSource {
	private DataInputStream dis;
	private final long oFileSize;
	private final int endSample;
	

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
		}
	}

// =============================================================================================================

	public void Read(short[] ssBuffer, int ssIn, int ssOut) {
		// TODO buffer management etc (sample pos etc)
		
		try {

			// Reads the whole file into ssBuffer from index 0 whatever ssIn and ssOut are, so the
			// buffer must hold endSample values. The stream is closed afterwards.
			for (int i = 0; i < oFileSize/2; i++) {
				short data = dis.readShort();
				ssBuffer[i] = data;

			}
		} catch (EOFException e) {
			// end of data
		} catch (IOException e) {
		} finally {
			try { dis.close(); } catch (IOException e) { /*eat*/ } 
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
	
	public int GetEndSample() {
		return endSample;
	}

// =============================================================================================================
	
	public long Skip(int snSamples) {
		long skipped;
		try {
			// Returns what the stream skipped, or 0 on any exception.
			skipped = dis.skip(snSamples);
		} catch (Exception ex) {
			skipped = 0;
		}

		return skipped;
	}
}
