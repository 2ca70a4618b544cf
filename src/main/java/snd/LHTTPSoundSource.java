/*
 * Streams GSM audio over a plain HTTP/1.0 GET on a raw socket and decodes the body into 8000 Hz
 * mono samples. The response header is dropped, and each 33-byte frame of the body decodes to 160
 * samples held in DecodedFrame. DecodedFrameOffset counts how many of those samples have been
 * used. Read fetches a new frame only when that count reaches 160, so a frame can span several
 * calls. A read error or end of stream turns bStreaming false and yields silence. GetEndSample
 * estimates buffered samples from the bytes available, and WaitForStreamingData polls it for up to
 * a timeout.
 */
package snd;

import gen.LJavaVersion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import snd.gsm.LGSMDecoder;

public class LHTTPSoundSource extends LSoundSource
{

	public static final int PCM_FRAME_SIZE = 160;
	public static final int GSM_FRAME_SIZE = 33;



	private byte gsmData[];
	private short DecodedFrame[];
	private int DecodedFrameOffset;


	private InputStream is;
	private LGSMDecoder decoder;

	private boolean bStreaming;
	private String sDownloadURL;

	private Socket socket;
	private OutputStream os;
	private DataOutputStream dos;


	public LHTTPSoundSource(String sDownloadURL)
	{
		super(8000, 1);
		String sURL = sDownloadURL.trim();
		if(sURL.indexOf("http://") > -1)
			sURL = sURL.substring("http://".length());


		int iEndPort = sURL.indexOf(":");
		int iEndHost = sURL.indexOf("/");

		// Host and path are cut at the first "/"; without one the path is "/".
		String host = sURL.substring(0, iEndHost != -1 ? iEndHost : sURL.length());

		// For "srv:8080/a" the port is 8080, taken from between the ":" and the "/"; with no ":"
		// the port is 80.
		int port = iEndPort == -1 ? 80 : Integer.parseInt(sURL.substring(iEndPort + 1, iEndHost != -1 ? iEndHost : sURL.length()));

		String path = iEndHost == -1 ? "/" : sURL.substring(iEndHost);

		// ip drops the port for the socket, while host keeps it for the Host header.
		String ip = iEndPort == -1 ? host : sURL.substring(0, iEndPort);

		







		this.sDownloadURL = sDownloadURL;
		bStreaming = true;
		try
		{
			socket = new Socket(ip, port);
			socket.setTcpNoDelay(true);
			String OSName = System.getProperty("os.name");
			// 16 is the IP type-of-service low-delay bit, set on Java 1.4 or later and not on Mac
			// systems.
			if(LJavaVersion.isVersionAtLeast("1.4.0") && !OSName.startsWith("Mac"))
				socket.setTrafficClass(16);
			
			os = socket.getOutputStream();
			byte request[] = ("GET " + path + " HTTP/1.0\r\n").getBytes();
			os.write(request);

			request = ("Host: " + host + "\r\n").getBytes();
			os.write(request);

			request = "\r\n".getBytes();
			os.write(request);
			// Half-closes the socket so the request ends while the response can still be read.
			socket.shutdownOutput();

			is = socket.getInputStream();

			// read the response header up to the blank line that ends it, and drop it; the audio
			// starts right after
			int last = 0;
			while(last != 0x0d0a0d0a)
			{
				int b = is.read();
				if(b == -1)
					throw new IOException("no response header");
				// last keeps the four most recent bytes, so the loop stops right after CR LF CR
				// LF.
				last = (last << 8) | b;
			}
		}
		catch(UnknownHostException e) { return; }
		catch(IOException e) { return; }
		catch(SecurityException e) { return; }


		// The buffers are made only after a successful connection; the early returns above leave
		// them and the stream null.
		gsmData = new byte[GSM_FRAME_SIZE];
		DecodedFrame = new short[PCM_FRAME_SIZE];
		DecodedFrameOffset = PCM_FRAME_SIZE;
		decoder = new LGSMDecoder();
	}

	public void Read(short[] dest, int iDestIndex, int iNumSamples)
	{
		bStreaming = true;
		int iThisRun;
		for(; iNumSamples > 0; iNumSamples -= iThisRun)
		{
			// An offset of 160 means the frame is used up, which is also the starting state.
			if(DecodedFrameOffset >= PCM_FRAME_SIZE)
			{
				try
				{
					// queried so that a closed stream ends the streaming state
					is.available();

					// a whole frame, however the socket delivers it; the end of the stream throws
					new DataInputStream(is).readFully(gsmData);

					int DecodedInt[] = decoder.decode(gsmData);
					for(int i = 0; i < PCM_FRAME_SIZE; i++)
						DecodedFrame[i] = (short)DecodedInt[i];
				}
				catch(Exception e)
				{
					// The failed frame is served as silence; after Close, the null stream makes
					// is.available() throw and end up here as well.
					bStreaming = false;
					for(int i = 0; i < PCM_FRAME_SIZE; i++)
						DecodedFrame[i] = 0;
				}
				DecodedFrameOffset = 0;
			}


			// At DecodedFrameOffset 120 with 100 samples asked, this run copies 40, and the next
			// run decodes a new frame for the other 60.
			iThisRun = PCM_FRAME_SIZE - DecodedFrameOffset;
			if(iThisRun > iNumSamples)
				iThisRun = iNumSamples;
			System.arraycopy(DecodedFrame, DecodedFrameOffset, dest, iDestIndex, iThisRun);

			DecodedFrameOffset += iThisRun;
			iDestIndex += iThisRun;
		}
	}

	public int GetPositionSample()
	{
		return 0;
	}

	public int GetEndSample()
	{
		try
		{
			// With DecodedFrameOffset 100 and 70 bytes available, this gives 60 + 2 * 160 = 380
			// samples.
			return ((PCM_FRAME_SIZE - DecodedFrameOffset) + (is.available() / GSM_FRAME_SIZE) * PCM_FRAME_SIZE);
		}
		catch(Exception e)
		{
			bStreaming = false;
			return 0;
		}
	}

	public boolean IsStreaming()
	{
		return bStreaming;
	}

	public void WaitForStreamingData(int iTimeOutInMilis)
	{
		// Sleeps 20 ms at a time, shortening the last sleep, until samples are buffered, streaming
		// has stopped or the timeout is used up.
		while(iTimeOutInMilis > 0 && GetEndSample() <= 0 && bStreaming)
		{
			int iSleep = 20;
			if(iSleep > iTimeOutInMilis)
				iSleep = iTimeOutInMilis;
			try
			{
				Thread.sleep(iSleep);
			}
			catch(Exception exception) { }
			iTimeOutInMilis -= iSleep;
		}

	}

	public void Close()
	{
		try
		{
			// Setting is to null afterwards makes later Reads fall into the catch and return
			// silence.
			is.close();
			socket.close();
		}
		catch(IOException exception) { }
		is = null;
	}

	public long Skip(int iNumSamples)
	{
		long skipped;
		try
		{
			// Converts samples to whole 33-byte frames; 400 samples skip 2 frames, or 66 bytes.
			// The value returned is in bytes.
			skipped = is.skip(iNumSamples / PCM_FRAME_SIZE * GSM_FRAME_SIZE);
		}
		catch(Exception e)
		{
			skipped = 0L;
		}
		return skipped;
	}

}
