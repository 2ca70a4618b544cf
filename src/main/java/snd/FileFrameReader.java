package snd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

class FileFrameReader
	implements FrameReader
{
	private final File file;
	private InputStream is = null;
	private int pos = 0;

	public FileFrameReader(File file)
	{
		this.file = file;
		try
		{
			is = new FileInputStream(file);
		}
		catch(FileNotFoundException e)
		{
			// the caller is told that the file cannot be read
			throw new UncheckedIOException(e);
		}
	}

	public boolean ReadFrame(byte[] dest)
	{
		int frameSize = 0;
		try
		{
			frameSize = is.read(dest);
		}
		catch(IOException e) { }
		// Any short read, including end of stream (-1), ends reading. The stream is closed and
		// false is returned.
		if(frameSize < 33)
		{
			try
			{
				is.close();
			}
			catch(IOException e) { }
			return false;
		} else
		{
			// Each 33-byte frame holds 160 samples.
			pos += 160;
			return true;
		}
	}

	// Reopens the file at the frame holding sample.
	public void Seek(int sample)
	{
		pos = sample / 160 * 160;
		try
		{
			is.close();
			is = new FileInputStream(file);
			is.skip(pos / 160 * 33L);
		}
		catch(IOException e) { }
	}

	public int GetPositionSample()
	{
		return pos;
	}
}
