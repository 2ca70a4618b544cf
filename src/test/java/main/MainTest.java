/*
 * Runs the applet through init and start with the stub server's URLs as parameters, then checks
 * the control panel's layout and icons, that Disconnect shows the main page in _top while
 * uploading goes on, that Mute toggles, and that stop ends the upload.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import gui.LDBDisplay;
import gui.TestHost;
import snd.AudioServerStub;

// the applet in a host made here (the applet container's part); needs a display and the
// sound-card stand-in
public class MainTest
{
	/**
	 * A thread-safe list, as the host adds to it from the event dispatch thread while the test
	 * thread reads it.
	 */
	final List<String> shown = new CopyOnWriteArrayList<String>();

	@Test
	public void controlPanelDisconnectMuteAndLeaving() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("code"))
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("AUDIO_DOWNLOAD_URL", server.Url("room?pan=0"));
			params.put("AUDIO_UPLOAD_URL", server.Url("room"));
			params.put("FILE_MAIN_URL", server.Url("index.html"));
			Main applet = new Main();
			applet.setStub(TestHost.Host(params, new URL(server.Url("")), shown));
			// Sized before init, so the panel lays out in 300 x 115, which the bounds below
			// assume.
			applet.setSize(300, 115);
			applet.init();
			applet.start();
			// An empty task run and waited for lets the events queued by init and start finish
			// before the checks.
			SwingUtilities.invokeAndWait(() -> { });

			JLabel title = (JLabel)applet.GetControlItem(0);
			assertEquals("User control panel", title.getText());
			assertEquals(new Rectangle(0, 0, 300, 20), title.getBounds());
			assertTrue(applet.GetControlItem(2) instanceof LDBDisplay);
			assertEquals(new Rectangle(20, 35, 280, 14), applet.GetControlItem(3).getBounds());
			// the icons are read from /gfx on the class path (100 x 100 stands for no image)
			assertNotEquals(new Dimension(100, 100), applet.GetControlItem(4).getPreferredSize());
			assertNotEquals(new Dimension(100, 100), applet.GetControlItem(5).getPreferredSize());
			// The icon takes x 0 to 20 in the meter's row, left of the meter at 20 to 300.
			assertEquals(new Rectangle(0, 35, 20, 14), applet.GetControlItem(5).getBounds());
			JPanel buttons = (JPanel)applet.GetControlItem(1);
			assertEquals(new Rectangle(0, 86, 300, 25), buttons.getBounds());
			AbstractButton disconnect = (AbstractButton)buttons.getComponent(0);
			AbstractButton mute = (AbstractButton)buttons.getComponent(1);
			assertEquals("Disconnect", disconnect.getText());
			assertEquals("Mute", mute.getText());

			Click(disconnect);
			assertEquals("[" + server.Url("index.html") + " _top]", shown.toString());

			File channel = new File(server.dir, "room.gsm");
			long end = System.currentTimeMillis() + 10000;
			// The upload goes on after Disconnect: waits up to 10 s for ten 33-byte frames.
			while(channel.length() < 10 * 33 && System.currentTimeMillis() < end)
				Thread.sleep(100);
			Click(mute);
			assertTrue(mute.isSelected());
			Click(mute);
			assertFalse(mute.isSelected());

			applet.stop();
			long uploaded = channel.length();
			assertTrue(uploaded >= 10 * 33);
			Thread.sleep(500);
			// stop ends the upload: the file keeps its size half a second later.
			assertEquals(uploaded, channel.length());
			applet.destroy();
		}
	}

	/**
	 * The click is dispatched on the event dispatch thread and waited for, so its effects are done
	 * when Click returns.
	 */
	void Click(Component c) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
				new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
	}
}
