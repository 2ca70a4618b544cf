package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import snd.AudioServerStub;
import snd.LDBMC;
import snd.LSoundPlayerNotify;
import snd.LSoundRecorderNotify;
import snd.LSoundTime;

// needs the sound-card stand-in (stubs/soundcard.sh), whose microphone plays a 440 Hz tone
public class MainEngineTest implements LSoundPlayerNotify, LSoundRecorderNotify
{
	volatile int loudestPlayDB = -127, loudestMicDB = -127, playStops, micStops;

	@Test
	public void talksAndListensThroughTheServerChannel() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("code"))
		{
			File channel = new File(server.dir, "room.gsm");
			MainEngine engine = new MainEngine(this, this, server.Url("room?pan=0"), server.Url("room"), true);
			engine.Start();
			long end = System.currentTimeMillis() + 15000;
			while((channel.length() < 50 * 33 || loudestPlayDB < -12) && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertTrue("uploaded " + channel.length(), channel.length() >= 50 * 33);
			assertTrue("mic level " + loudestMicDB, loudestMicDB > -12);
			assertTrue("play level " + loudestPlayDB, loudestPlayDB > -12);

			engine.Mute();
			assertTrue(engine.IsMuted());
			engine.Unmute();
			assertFalse(engine.IsMuted());

			int micStopsBefore = micStops;
			engine.Stop();
			assertEquals(micStopsBefore + 1, micStops);
			assertEquals(1, playStops);
			long uploaded = channel.length();
			Thread.sleep(500);
			assertEquals(uploaded, channel.length());
		}
	}

	public void spntfPlay(int iFilterID) { }
	public void spntfStop(int iFilterID) { playStops++; }
	public void spntfTime(LSoundTime lstTime, int iFilterID) { }
	public void spntfLevel(LDBMC dbmc, int iFilterID) { loudestPlayDB = Math.max(loudestPlayDB, dbmc.opindex(0).GetDB()); }
	public void srntfRecord(int iSampleRate) { }
	public void srntfStop(int dwContext) { micStops++; }
	public void srntfTime(LSoundTime st, int dwContext) { }
	public void srntfLevel(LDBMC db, int dwContext) { loudestMicDB = Math.max(loudestMicDB, db.opindex(0).GetDB()); }
}
