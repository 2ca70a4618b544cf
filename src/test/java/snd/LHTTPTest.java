package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

// the library against the audio server stand-in; needs the sound-card stand-in
public class LHTTPTest
{
	@Test
	public void streamsGsmFromTheServerAndPlaysIt() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("code"))
		{
			TestSound.ToneFile(new File(server.dir, "news.gsm"), 24000);
			TestSound notify = new TestSound();
			LSoundPlayer player = new LSoundPlayer();
			player.SetNotify(notify);
			player.Start(new LHTTPSoundSource(server.Url("news?stream")));
			Thread.sleep(1500);
			player.Stop();
			assertEquals("[play, stop]", notify.events.toString());
			assertTrue("levels " + notify.levels, notify.levels > 10);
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
			player.Start(new LHTTPPannedSoundSource(server.Url("news?pan=-127")));
			Thread.sleep(2000);
			player.Stop();
			short[] heard = speaker.Stop();
			double left = 0, right = 0;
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
			LVRSSoundSink refused = new LVRSSoundSink(url, "wrong");
			assertTrue(refused.AccessCodeFailure());
			refused.Write(new short[1600], 0, 1600);
			refused.Close();

			LVRSSoundSink sink = new LVRSSoundSink(url, "letmein");
			assertFalse(sink.AccessCodeFailure());
			LSoundRecorder recorder = new LSoundRecorder();
			assertTrue(recorder.Start(sink));
			long end = System.currentTimeMillis() + 5000;
			while(sink.GetPositionSample() < 6000 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			recorder.Stop();
			while(!server.log.toString().contains("VRS recording saved") && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(server.log.toString(), server.log.contains("VRS connection: status 3"));
			assertFalse(new File(server.dir, "vrs-1.gsm").exists());
			byte[] gsm = Files.readAllBytes(new File(server.dir, "vrs-0.gsm").toPath());
			assertTrue("frames " + gsm.length / 33, gsm.length >= 25 * 33 && gsm.length % 33 == 0);
			short[] samples = TestSound.Decode(gsm);
			assertTrue(TestSound.Amplitude(samples, 800, samples.length, 440) > 4000);
		}
	}
}
