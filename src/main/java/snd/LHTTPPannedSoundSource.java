/*
 * Streams GSM audio with a per-frame pan value over a plain HTTP/1.0 GET on a raw socket, dropping
 * the response header before reading the body. The body is read as 34-byte records: 33 GSM bytes
 * that decode to 160 samples, plus one pan byte queued in panBytes. Read pulls a record whenever
 * the decoded frame is used up, and GetPanByte takes pan bytes from the queue in the order frames
 * were read. On a read error or end of stream, bStreaming turns false and silence is returned.
 * GetEndSample estimates buffered samples from the bytes available, and WaitForStreamingData polls
 * it.
 */
package snd;

import gen.LJavaVersion;
import gen.LQueue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

import snd.gsm.LGSMDecoder;

public class LHTTPPannedSoundSource extends LPannedSoundSource
{
	public static final int PCM_FRAME_SIZE = 160;
	public static final int GSM_FRAME_SIZE = 33;
	public static final int GSM_PAN_FRAME_SIZE = 34;


	private byte gsmPanData[];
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


	private LQueue panBytes;


	public LHTTPPannedSoundSource(String sDownloadURL)
	{
		super(8000, 1);
		String sURL = sDownloadURL.trim();
		// Host and path are cut at the first "/"; without one the path is "/".
		if(sURL.indexOf("http://") > -1)
			sURL = sURL.substring("http://".length());
		int iEndPort = sURL.indexOf(":");
		int iEndHost = sURL.indexOf("/");
		String host = sURL.substring(0, iEndHost != -1 ? iEndHost : sURL.length());
		// For "srv:8080/a" this gives host "srv:8080", port 8080, path "/a" and ip "srv"; without
		// a ":" the port is 80.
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
			// 16 is the IP type-of-service low-delay bit; it is set only on Java 1.4 or later and
			// not on Mac systems.
			if(LJavaVersion.isVersionAtLeast("1.4.0") && !OSName.startsWith("Mac"))
				socket.setTrafficClass(16);
			
			os = socket.getOutputStream();
			byte request[] = ("GET " + path + " HTTP/1.0\r\n").getBytes();
			os.write(request);

			request = ("Host: " + host + "\r\n").getBytes();
			os.write(request);

			request = "\r\n".getBytes();
			os.write(request);
			// Half-closes the socket to end the request while the response can still be read.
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
				// last keeps the four most recent bytes, so the loop stops exactly after CR LF CR
				// LF.
				last = (last << 8) | b;
			}
		}
		catch(UnknownHostException e) { return; }
		catch(IOException e) { return; }
		catch(SecurityException e) { return; }


		// Buffers are created only after a successful connection; the early returns above leave
		// them and the stream null.
		gsmPanData = new byte[GSM_PAN_FRAME_SIZE];
		gsmData = new byte[GSM_FRAME_SIZE];
		DecodedFrame = new short[PCM_FRAME_SIZE];
		DecodedFrameOffset = PCM_FRAME_SIZE;
		decoder = new LGSMDecoder();

		panBytes = new LQueue();
	}

	public void Read(short[] dest, int offset, int count)
	{
		bStreaming = true;

		// A request for 400 samples with an empty buffer decodes three records, and 80 samples of
		// the third stay for the next call.
		while(count > 0)
		{
			if(DecodedFrameOffset >= PCM_FRAME_SIZE)
			{
				try
				{
					// queried so that a closed stream ends the streaming state
					is.available();

					// a whole frame, however the socket delivers it; the end of the stream throws
					new DataInputStream(is).readFully(gsmPanData);


					System.arraycopy(gsmPanData, 0, gsmData, 0, GSM_FRAME_SIZE);

					// The 34th byte of each record is its pan value, queued once per decoded
					// frame.
					panBytes.enqueue(new Byte(gsmPanData[GSM_FRAME_SIZE]));

					int DecodedInt[] = decoder.decode(gsmData);
					for(int i = 0; i < PCM_FRAME_SIZE; i++)
						DecodedFrame[i] = (short)DecodedInt[i];
				}
				catch(Exception e)
				{
					// The failed frame is served as silence; after Close, the null stream makes
					// is.available() throw and lands here too.
					bStreaming = false;
					Arrays.fill(DecodedFrame, (short)0);
				}
				DecodedFrameOffset = 0;
			}
			
			int todo = PCM_FRAME_SIZE - DecodedFrameOffset;
			if(todo > count)
				todo = count;
			

			System.arraycopy(DecodedFrame, DecodedFrameOffset, dest, offset, todo);

			DecodedFrameOffset += todo;
			offset += todo;
			count -= todo;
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
			return ((PCM_FRAME_SIZE - DecodedFrameOffset) + (is.available() / GSM_PAN_FRAME_SIZE) * PCM_FRAME_SIZE);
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
		// Polls every 20 ms, with a shorter final sleep, until data arrives, streaming stops or
		// the timeout runs out.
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
			// Converts samples to whole 34-byte records, so 400 samples skip 68 bytes; it returns
			// bytes, and the pan queue is not advanced.
			skipped = is.skip(iNumSamples / PCM_FRAME_SIZE * GSM_PAN_FRAME_SIZE);
		}
		catch(Exception e)
		{
			skipped = 0L;
		}
		return skipped;
	}

	/**
	 * Leaves every stream, buffer and queue field null.
	 */
	protected LHTTPPannedSoundSource(int iSourceSampleRate, int iSourceNumChannels)
	{
		super(iSourceSampleRate, iSourceNumChannels);
	}

	public byte GetPanByte()
	{
		byte b = 0;
		
		Byte byt = (Byte)panBytes.dequeue();
	
		// An empty queue yields a null here, and the pan value is then 0.
		if(byt != null) b = byt.byteValue();
	
		return b;
	}

	public void PutPanByte(byte b)
	{
		panBytes.enqueue(new Byte(b));
	}

	public void SkipPanBytes(int numSamples)
	{
		panBytes.skip(numSamples);
	}


}
