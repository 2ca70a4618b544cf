/*
 * Keeps a dictation as an ordered list of cuts that each mark a range of GSM frames in a byte
 * buffer, and gives its length, a source to play it and a sink to record into it. The nested
 * processes move it over HTTP: the save process POSTs each cut's frame bytes in chunks of up to
 * 528 bytes, and the load process reads a URL into new 528-byte cuts. Both return 0 on success, 1
 * on error and 2 when the process interface asks them to stop.
 */
package snd;

import gen.LProcess;
import gen.LProcessInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LDictation
{
	public static class ProcessSaveToURL
		implements LProcess
	{
		private LDictation dictFrom;
		private String urlTo;

		public int Process(LProcessInterface lpi)
		{
			// Used only for its length, which caps each write at 528 bytes.
			byte audioFrame[] = new byte[528];
			URL url = null;
			try
			{
				url = new URL(urlTo);
			}
			catch(MalformedURLException _ex)
			{
				return 1;
			}
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection)url.openConnection();
			}
			catch(IOException _ex)
			{
				return 1;
			}
			try
			{
				connection.setRequestMethod("POST");
			}
			catch(ProtocolException _ex)
			{
				return 1;
			}
			try
			{
				connection.setRequestProperty("Content-length", Integer.toString(1024));
				connection.setRequestProperty("Content-type", "audio/gsm");
				connection.setDoOutput(true);
				connection.setUseCaches(false);
			}
			catch(IllegalStateException _ex)
			{
				return 1;
			}
			OutputStream os = null;
			try
			{
				os = connection.getOutputStream();
			}
			catch(UnknownServiceException _ex)
			{
				return 1;
			}
			catch(IOException _ex)
			{
				return 1;
			}
			// Cuts go out in list order with only the frames between each cut's start and end, so
			// the body is the dictation as it plays.
			int iCutCount = dictFrom.GetAudioCuts().size();
			for(int iCutIdx = 0; iCutIdx < iCutCount; iCutIdx++)
			{
				LDictationAudioCut cut = (LDictationAudioCut)dictFrom.GetAudioCuts().get(iCutIdx);
				// byte offsets of the cut's GSM frames (33 bytes per 160 samples)
				int end = cut.uEndSample / 160 * 33;
				int pos = cut.uStartSample / 160 * 33;
				for(;;)
				{
					// Checked before every chunk; a stop closes the body stream and returns 2
					// without reading a response.
					if(lpi.IsToStop())
					{
						try
						{
							os.close();
						}
						catch(IOException _ex)
						{
							return 1;
						}
						return 2;
					}
					// Example: a cut from sample 0 to 3200 spans 20 frames, 660 bytes, sent as 528
					// and then 132 bytes.
					int len = end - pos;
					if(len <= 0)
						break;
					if(len > audioFrame.length)
						len = audioFrame.length;
					try
					{
						os.write(cut.Buffer, pos, len);
						pos += len;
					}
					catch(IOException _ex)
					{
						connection.disconnect();
						return 1;
					}
				}
			}

			try
			{
				os.close();
			}
			catch(IOException _ex)
			{
				return 1;
			}
			try
			{
				// Only status 200 counts as success, and the connection is dropped on this and
				// every later exit.
				if(connection.getResponseCode() != 200)
				{
					connection.disconnect();
					return 1;
				}
			}
			catch(IOException _ex)
			{
				connection.disconnect();
				return 1;
			}
			connection.disconnect();
			return 0;
		}

		public ProcessSaveToURL(String urlTo_arg, LDictation dict_from)
		{
			dictFrom = dict_from;
			urlTo = urlTo_arg;
		}
	}

	public static class ProcessLoadFromURL
		implements LProcess
	{
		private String urlFrom;
		private LDictation dictTo;

		public int Process(LProcessInterface lpi)
		{
			URL url = null;
			try
			{	
				url = new URL(urlFrom);
			}
			catch(MalformedURLException _ex)
			{
				return 1;
			}
			InputStream stream = null;
			try
			{
				stream = url.openStream();
			}
			catch(IOException _ex)
			{
				return 1;
			}
			if(stream == null)
				return 1;
			byte audioFrame[] = new byte[528];
			int filled = 0;
			int room = 528;
			double progress = 0;
			lpi.SetStatus(0, "Downloading File: " + url);
			lpi.SetStatus(1, "Please wait...");
			lpi.SetProgress(0.0D);
			do
			{
				if(lpi.IsToStop())
				{
					System.out.println("Download Canceled !");
					try
					{
						stream.close();
					}
					catch(IOException _ex)
					{
						return 1;
					}
					return 2;
				}
				int read = -1;
				try
				{
					// read may return fewer bytes than asked. filled counts the bytes already in
					// the block and room the room left in it.
					read = stream.read(audioFrame, filled, room);
				}
				catch(IOException _ex)
				{
					try { stream.close(); } catch(IOException e) { }
					return 1;
				}
				// At end of stream a part-filled block is padded with zeros to 528 bytes, so that
				// last cut counts sixteen frames, 2560 samples; an empty block adds no cut.
				if(read < 0)
				{
					if(filled > 0)
					{
						Arrays.fill(audioFrame, filled, audioFrame.length, (byte)0);
						LDictationAudioCut cut = new LDictationAudioCut(audioFrame, audioFrame.length);
						dictTo.GetAudioCuts().add(cut);
					}
					try
					{
						stream.close();
					}
					catch(IOException e)
					{
						return 1;
					}
					return 0;
				}
				filled += read;
				room = 528 - filled;
				if(filled >= 528)
				{
					// Progress rises by 0.001 per block, with no total to scale against.
					progress += 0.001;
					lpi.SetProgress(progress);
					// The cut copies the bytes, so audioFrame can be refilled from offset 0.
					LDictationAudioCut cut = new LDictationAudioCut(audioFrame, 528);
					dictTo.GetAudioCuts().add(cut);
					filled = 0;
					room = 528;
				}
			} while(true);
		}

		public ProcessLoadFromURL(String urlFrom_arg, LDictation dict_to)
		{
			urlFrom = urlFrom_arg;
			dictTo = dict_to;
		}
	}


	public static final int LDICTATION_RECORDMODE_END = 0;
	public static final int LDICTATION_RECORDMODE_OVERWRITE = 1;
	public static final int LDICTATION_RECORDMODE_INSERT = 2;
	/**
	 * The sink from OpenSink inserts and splits cuts in this same list object.
	 */
	private List lAudioCuts;

	public LDictation()
	{
		lAudioCuts = new LinkedList();
	}

	public List GetAudioCuts()
	{
		return lAudioCuts;
	}

	public void SetAudioCuts(List audioCuts)
	{
		lAudioCuts = audioCuts;
	}

	public final int GetDurationSamples()
	{
		int uDuration = 0;
		int iCutCount = lAudioCuts.size();
		for(int iCutIdx = 0; iCutIdx < iCutCount; iCutIdx++)
		{
			LDictationAudioCut cut = (LDictationAudioCut)lAudioCuts.get(iCutIdx);
			// Adds each cut's own range, so cuts that share a buffer after a split are not counted
			// twice.
			uDuration += cut.uEndSample - cut.uStartSample;
		}

		return uDuration;
	}

	public LSoundTime GetDuration()
	{
		return new LSoundTime(GetDurationSamples(), 8000);
	}

	public LSoundSource OpenSource()
	{
		return new LGSMAudioSource(lAudioCuts);
	}

	public LSoundSink OpenSink(LSoundTime time, int recordMode)
	{
		// recordMode is not passed on; the sink inserts new audio at time.
		return new LDictationAudioSink(lAudioCuts, time);
	}

	public void Clear()
	{
		lAudioCuts.clear();
	}


}
