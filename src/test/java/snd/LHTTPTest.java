/*
 * Exercises the HTTP sound sources and sinks and the voice recording sink over local sockets. The
 * first three tests run against an AudioServerStub. They play or record through the sound card and
 * check levels, speaker output and the saved GSM files. The last two use OneRequest, a one-shot
 * server thread that records the request's header lines and body and feeds the audio in delayed
 * 20-byte pieces. Sample counts are at 8000 Hz, with 160 samples in each 33-byte GSM frame.
 */
package snd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

// the library against the audio server stand-in; needs the sound-card stand-in
public class LHTTPTest
{
	@Test
	public void streamsGsmFromTheServerAndPlaysIt() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("code"))
		{
			// 24000 samples is 3 s of tone, 150 GSM frames.
			TestSound.ToneFile(new File(server.dir, "news.gsm"), 24000);
			TestSound notify = new TestSound();
			LSoundPlayer player = new LSoundPlayer();
			player.SetNotify(notify);
			player.Start(new LHTTPSoundSource(server.Url("news?stream")));
			// the sound-card stand-in may hold the first second back until the line's buffer is full
			for(long end = System.currentTimeMillis() + 5000; notify.levels <= 10 && System.currentTimeMillis() < end; )
				Thread.sleep(50);
			player.Stop();
			// Exactly one play and one stop event are expected, the stop coming from the Stop
			// call.
			assertEquals("[play, stop]", notify.events.toString());
			assertTrue("levels " + notify.levels, notify.levels > 10);
			// The tone's amplitude is 8000, so a level above -12 dB shows that the tone, not
			// silence, reached the level callback.
			assertTrue("level " + notify.loudestDB, notify.loudestDB > -12);
		}
	}

	@Test
	public void pannedStreamPlaysOnOneSide() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("code"))
		{
			TestSound.ToneFile(new File(server.dir, "news.gsm"), 24000);
			TestSound.Speaker speaker = new TestSound.Speaker();
			LPannedSoundPlayer player = new LPannedSoundPlayer(true);
			// A pan of -127 is expected to leave the right channel nearly silent.
			player.Start(new LHTTPPannedSoundSource(server.Url("news?pan=-127")));
			// the sound-card stand-in may hold the first second back until the line's buffer is full
			Thread.sleep(3000);
			player.Stop();
			short[] heard = speaker.Stop();
			double left = 0, right = 0;
			// The recording interleaves left and right, so each 3200-value window is 1600 frames,
			// 0.2 s, stepped by 0.05 s. Step 2 from i reads the left channel and from i + 1 the
			// right, and the loudest window of each is kept.
			for(int i = 0; i + 3200 <= heard.length; i += 800)
			{
				left = Math.max(left, TestSound.Amplitude(heard, i, i + 3200, 2, 440));
				right = Math.max(right, TestSound.Amplitude(heard, i + 1, i + 3200, 2, 440));
			}
			assertTrue("left " + left, left > 4000);
			assertTrue("right " + right, right < 200);
		}
	}

	@Test
	public void streamsTheMicrophoneToTheVoiceRecordingServer() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("letmein"))
		{
			String url = "http://127.0.0.1:" + server.vrsPort + "/";
			// A wrong access code is refused at connect, and writing and closing afterwards must
			// still not throw.
			LVRSSoundSink refused = new LVRSSoundSink(url, "wrong");
			assertTrue(refused.AccessCodeFailure());
			refused.Write(new short[1600], 0, 1600);
			refused.Close();

			LVRSSoundSink sink = new LVRSSoundSink(url, "letmein");
			assertFalse(sink.AccessCodeFailure());
			LSoundRecorder recorder = new LSoundRecorder();
			assertTrue(recorder.Start(sink));
			long end = System.currentTimeMillis() + 5000;
			// 6000 samples is 0.75 s of microphone audio sent to the accepted sink.
			while(sink.GetPositionSample() < 6000 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			recorder.Stop();
			while(!server.log.toString().contains("VRS recording saved") && System.currentTimeMillis() < end)
				Thread.sleep(50);
			// The refused connection must appear in the server log with status 3.
			assertTrue(server.log.toString(), server.log.contains("VRS connection: status 3"));
			// Only one recording exists, so the refused connection left no file and the accepted
			// one is vrs-0.
			assertFalse(new File(server.dir, "vrs-1.gsm").exists());
			byte[] gsm = Files.readAllBytes(new File(server.dir, "vrs-0.gsm").toPath());
			// At least 25 frames, 0.5 s, and a whole number of 33-byte frames.
			assertTrue("frames " + gsm.length / 33, gsm.length >= 25 * 33 && gsm.length % 33 == 0);
			short[] samples = TestSound.Decode(gsm);
			assertTrue(TestSound.Amplitude(samples, 800, samples.length, 440) > 4000);

			// host:port alone; the last, partial frame is framed like the others
			LVRSSoundSink partial = new LVRSSoundSink("127.0.0.1:" + server.vrsPort, "letmein");
			// 200 samples is one full 160-sample frame plus 40 left over, which Close must send as
			// a second whole frame: 2 × 33 = 66 bytes.
			partial.Write(TestSound.Tone(200, 440, 8000), 0, 200);
			partial.Close();
			// The deadline is extended by 5 s because the earlier waits may have used up the first
			// one.
			while(!server.log.toString().contains("vrs-1.gsm") && System.currentTimeMillis() < end + 5000)
				Thread.sleep(50);
			assertEquals(2 * 33, new File(server.dir, "vrs-1.gsm").length());
		}
	}

	@Test(timeout = 20000)
	public void sourcesReadTheAudioRightAfterTheHeaderInWholeFrames() throws Exception
	{
		// 1600 samples make 10 frames, 330 bytes; expected is what the local decoder makes of
		// them, for an exact comparison.
		byte[] gsm = TestSound.ToneGsm(1600);
		short[] expected = TestSound.Decode(gsm);

		OneRequest server = new OneRequest(gsm);
		LHTTPSoundSource source = new LHTTPSoundSource(server.Url("/news?stream"));
		short[] read = new short[480];
		// The first 20 audio bytes arrive in the same write as the response header. Matching 3
		// frames exactly shows the source keeps audio that comes with the header and rejoins
		// frames split across 20-byte pieces.
		source.Read(read, 0, 480);
		assertArrayEquals(Arrays.copyOf(expected, 480), read);
		// GetEndSample grows as frames arrive, and 7 frames must be in before skipping.
		while(source.GetEndSample() < 7 * 160)
			Thread.sleep(50);
		// two frames skipped
		source.Skip(320);
		assertEquals(5 * 160, source.GetEndSample());
		// 800 more samples bring the total to 3 + 2 + 5 = 10 frames, all the server sends, and the
		// source still reports streaming.
		source.Read(new short[800], 0, 800);
		assertTrue(source.IsStreaming());
		// Reading past the last frame, after the server has shut its output, ends streaming.
		source.Read(read, 0, 160);
		assertFalse(source.IsStreaming());
		// The Host header must carry the port as well as the address.
		assertTrue(server.header.toString(), server.header.contains("Host: 127.0.0.1:" + server.server.getLocalPort()));

		// each frame followed by its pan byte, from a URL with no path
		byte[] panned = new byte[10 * 34];
		for(int i = 0; i < 10; i++)
		{
			System.arraycopy(gsm, i * 33, panned, i * 34, 33);
			// Pan bytes run from -5 to 4, one per frame, so their order can be checked.
			panned[i * 34 + 33] = (byte)(i - 5);
		}
		server = new OneRequest(panned);
		LHTTPPannedSoundSource pannedSource = new LHTTPPannedSoundSource(server.Url(""));
		read = new short[1600];
		pannedSource.Read(read, 0, 1600);
		// The samples match the unpanned decode, so the pan bytes were taken out of the audio.
		assertArrayEquals(expected, read);
		for(int i = 0; i < 10; i++)
			assertEquals(i - 5, pannedSource.GetPanByte());
		pannedSource.Read(read, 0, 160);
		assertFalse(pannedSource.IsStreaming());
		// With an empty path, the request line asks for "/" and exactly two header lines are sent.
		assertEquals(List.of("GET / HTTP/1.0", "Host: 127.0.0.1:" + server.server.getLocalPort()), server.header);
	}

	@Test
	public void sinkPostsToAUrlWithAPortAndNoPath() throws Exception
	{
		OneRequest server = new OneRequest();
		LHTTPSoundSink sink = new LHTTPSoundSink(server.Url(""));
		sink.Write(TestSound.Tone(200, 440, 8000), 0, 200);
		sink.Close();
		// Waits for the server thread to finish reading the body, which ends when the sink closes
		// its connection.
		server.join(5000);
		assertEquals(List.of("POST / HTTP/1.0", "Host: 127.0.0.1:" + server.server.getLocalPort()), server.header);
		// 200 samples become 2 frames, as in the voice recording case.
		assertEquals(2 * 33, server.body.size());
	}

	// a server for one request on a free local port: keeps the request's header lines and body, and
	// answers with a short header that brings the start of the audio along, then the rest of the
	// audio in 20-byte pieces that split frames, 50 ms apart
	static class OneRequest extends Thread
	{
		/**
		 * Port 0 takes any free port, and a backlog of 1 fits the single connection. Binding in
		 * the field initializer makes the port ready before the thread starts.
		 */
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		/**
		 * Written by the server thread and read by the test thread, hence a concurrent list.
		 */
		final List<String> header = new CopyOnWriteArrayList<String>();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private final byte[] audio;

		OneRequest(byte... audio) throws IOException
		{
			this.audio = audio;
			// The thread starts in the constructor, so a client can connect right after
			// construction, and the bound socket queues it until accept.
			start();
		}

		public void run()
		{
			try(ServerSocket listening = server; Socket s = server.accept())
			{
				InputStream in = s.getInputStream();
				StringBuilder line = new StringBuilder();
				// Reads header lines up to the blank one, splitting on '\n' and dropping '\r'; end
				// of stream also stops it.
				for(int c; (c = in.read()) != -1 && !(c == '\n' && line.length() == 0); )
					if(c == '\n')
					{
						header.add(line.toString());
						line.setLength(0);
					}
					else if(c != '\r')
						line.append((char)c);
				// With no audio, as for the sink, no response is sent at all.
				if(audio.length > 0)
				{
					ByteArrayOutputStream first = new ByteArrayOutputStream();
					first.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
					// The first 20 audio bytes go out in the same write as the header, so a client
					// must keep the bytes it reads past the header.
					first.write(audio, 0, 20);
					s.getOutputStream().write(first.toByteArray());
					for(int i = 20; i < audio.length; i += 20)
					{
						Thread.sleep(50);
						// 20-byte pieces split 33-byte frames across writes, 50 ms apart.
						s.getOutputStream().write(audio, i, Math.min(20, audio.length - i));
					}
				}
				// Shutting the output ends the client's stream; the rest of the request, the
				// POSTed body, is then kept until the client closes.
				s.shutdownOutput();
				in.transferTo(body);
			}
			catch(Exception e) { }
		}

		String Url(String path)
		{
			// The path is appended as is, so "" yields a URL with no path.
			return "http://127.0.0.1:" + server.getLocalPort() + path;
		}
	}
}
