package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import snd.AudioServerStub;
import snd.TestSound;

// needs the sound-card stand-in (stubs/soundcard.sh), whose microphone plays a 440 Hz tone
public class MainEngineTest
{
	@Test
	public void talksAndListensThroughTheServerChannel() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("code"))
		{
			File channel = new File(server.dir, "room.gsm");
			TestSound play = new TestSound(), mic = new TestSound();
			// Downloads from room?pan=0 and uploads to room, whose data lands in room.gsm.
			MainEngine engine = new MainEngine(play, mic, server.Url("room?pan=0"), server.Url("room"), true);
			engine.Start();
			long end = System.currentTimeMillis() + 15000;
			// Waits up to 15 s for 50 frames (1650 bytes) and a played peak above -12 dB.
			while((channel.length() < 50 * 33 || play.loudestDB < -12) && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertTrue("uploaded " + channel.length(), channel.length() >= 50 * 33);
			assertTrue("mic level " + mic.loudestDB, mic.loudestDB > -12);
			assertTrue("play level " + play.loudestDB, play.loudestDB > -12);

			engine.Mute();
			assertTrue(engine.IsMuted());
			engine.Unmute();
			assertFalse(engine.IsMuted());

			int micStopsBefore = mic.stops;
			engine.Stop();
			// Stop stops the microphone once more and the player exactly once.
			assertEquals(micStopsBefore + 1, mic.stops);
			assertEquals(1, play.stops);
			long uploaded = channel.length();
			Thread.sleep(500);
			// The file does not grow after Stop.
			assertEquals(uploaded, channel.length());
		}
	}
}
