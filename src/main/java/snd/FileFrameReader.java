package snd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class FileFrameReader
	implements FrameReader
{
	private InputStream is = null;

	public FileFrameReader(File file)
	{
		try
		{
			is = new FileInputStream(file);
		}
		catch(FileNotFoundException filenotfoundexception) { }
	}

	public boolean ReadFrame(byte[] dest)
	{
		int frameSize = 0;
		try
		{
			frameSize = is.read(dest);
		}
		catch(IOException ioexception) { }
		// Any short read, including end of stream (-1), ends reading. The stream is closed and
		// false is returned.
		if(frameSize < 33)
		{
			try
			{
				is.close();
			}
			catch(IOException ioexception1) { }
			return false;
		} else
		{
			return true;
		}
	}

	public void Seek(int i)
	{
	}

	public int GetPositionSample()
	{
		return 0;
	}
}
