/*
 * Sends 8000 Hz mono audio as GSM in the body of an HTTP/1.0 POST over a raw socket. The
 * constructor writes only the request line, the Host header and a blank line, and leaves the
 * output open for the body. Write gathers samples into a 160-sample frame, encodes each full frame
 * to 33 bytes and flushes it at once. Close pads any partial frame with zeros, sends it and closes
 * the socket, which ends the body because no length is declared.
 */
package snd;

import gen.LJavaVersion;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import snd.gsm.LGSMEncoder;

public class LHTTPSoundSink extends LSoundSink
{
	private LGSMEncoder encoder;


	private OutputStream os;
	private Socket socket;
	private short src[];
	private int iSourcePosition;
	private byte result[];


	public LHTTPSoundSink(String sURL)
	{
		super(8000, 1);
		sURL = sURL.trim();
		if(sURL.indexOf("http://") > -1)
			sURL = sURL.substring("http://".length());
		int iEndPort = sURL.indexOf(":");
		int iEndHost = sURL.indexOf("/");
		// A URL without a "/" is accepted here, with the path "/".
		String host = sURL.substring(0, iEndHost != -1 ? iEndHost : sURL.length());
		// For "srv:8080/up" the port is 8080, the socket goes to "srv" and the path is "/up"; with
		// no ":" the port is 80.
		int port = iEndPort == -1 ? 80 : Integer.parseInt(sURL.substring(iEndPort + 1, iEndHost != -1 ? iEndHost : sURL.length()));
		String path = iEndHost == -1 ? "/" : sURL.substring(iEndHost);
		String ip = iEndPort == -1 ? host : sURL.substring(0, iEndPort);




		try
		{
			socket = new Socket(ip, port);
			socket.setTcpNoDelay(true);
			String OSName = System.getProperty("os.name");
			if(LJavaVersion.isVersionAtLeast("1.4.0") && !OSName.startsWith("Mac"))
				socket.setTrafficClass(16);
			
			os = socket.getOutputStream();
			byte request[] = ("POST " + path + " HTTP/1.0\r\n").getBytes();
			os.write(request);




			request = ("Host: " + host + "\r\n").getBytes();
			os.write(request);

			request = "\r\n".getBytes();
			os.write(request);
			
		}
		catch(UnknownHostException e) { return; }
		catch(IOException e) { return; }
		catch(SecurityException e) { return; }


		// These buffers exist only after the connection succeeded.
		encoder = new LGSMEncoder();
		src = new short[160];
		iSourcePosition = 0;
		result = new byte[33];
	}

	public void Write(short data[], int iOffset, int iNumSamples)
	{
		// Counts every sample passed in, including samples still waiting in the partial frame.
		this.sPosition += iNumSamples;

		int iEnd = iOffset + iNumSamples;
		
		do 
		{
			int todo = iEnd - iOffset;
			// Samples fill a 160-sample buffer until all are used; a partial frame stays there
			// for the next call. Each full buffer is encoded to 33 GSM bytes and flushed at once.
			int space = 160 - iSourcePosition;
			if(space > todo) space = todo;

			System.arraycopy(data, iOffset, src, iSourcePosition, space);

			iSourcePosition += space;
			iOffset += space;
			if(iSourcePosition >= 160)
			{
				// Fills result with the 33-byte GSM frame for the 160 buffered samples.
				encoder.encode(src, result);

				try
				{
					os.write(result, 0, 33);
					os.flush();
				}
				catch(IOException exception) { }

				// Write errors are ignored, and the frame is dropped.
				iSourcePosition = 0;
			}
		} 
		while(iOffset < iEnd);
	}

	public void Close()
	{
		if(iSourcePosition > 0)
		{

			// With 100 samples buffered, 60 zeros fill the frame before its final encode.
			for(int i = iSourcePosition; i < 160; i++)
				src[i] = 0;

			encoder.encode(src, result);

			try
			{
				os.write(result, 0, 33);
			}
			catch(IOException exception) { }
		}

		iSourcePosition = 0;
		
		try
		{
			os.close();
			socket.close();
		}
		catch(IOException exception) { }
	}

	public boolean IsStreaming()
	{
		// Always reports streaming, whatever state the connection is in.
		return true;
	}
}
