/*
 * Tests Swing parts by painting them into images, clicking them and finding the dialogs they show:
 * level meter, key pad, wave slider, images from a server or the class path, Main's button images,
 * web pages and confirmation, and the about box. Waits for asynchronous results poll every 50 ms
 * for up to 5 s.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import main.Main;
import snd.AudioServerStub;
import snd.LDB;
import snd.LDBMC;

// needs a display
public class SwingPartsTest
{
	@Test
	public void levelMeterDrawsEachChannelUpToItsLevel()
	{
		LDBDisplay meter = new LDBDisplay();
		meter.SetLevel(new LDBMC(new LDB(0)));
		// 0 dB reaches 36 of the 48 dB shown (x 135), -20 dB 16 of them (x 60)
		assertEquals(Color.green.getRGB(), Paint(meter).getRGB(100, 5));
		// x 140 lies past the 0 dB reach at x 135.
		assertEquals(Color.black.getRGB(), Paint(meter).getRGB(140, 5));
		meter.SetLevel(new LDBMC(new LDB(-20)));
		assertEquals(Color.green.getRGB(), Paint(meter).getRGB(40, 5));
		assertEquals(Color.black.getRGB(), Paint(meter).getRGB(100, 5));
		meter.Clear();
		assertEquals(Color.black.getRGB(), Paint(meter).getRGB(40, 5));
	}

	/**
	 * Sizes the meter to the 180 x 25 image before painting, so the pixels read back are where it
	 * draws.
	 */
	static BufferedImage Paint(LDBDisplay meter)
	{
		meter.setSize(180, 25);
		BufferedImage image = new BufferedImage(180, 25, BufferedImage.TYPE_INT_RGB);
		meter.paint(image.getGraphics());
		return image;
	}

	@Test
	public void keyPadPrintsTheKeyPressed()
	{
		LKeyPad pad = new LKeyPad();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Prints are caught in memory; autoflush writes each line at once, and finally puts
		// System.out back even when a click throws.
		System.setOut(new PrintStream(printed, true));
		// Going by the expected output, components 4, 9 and 11 are the keys 5, * and #, each
		// printed on its own line.
		try
		{
			((JButton)pad.getComponent(4)).doClick();
			((JButton)pad.getComponent(9)).doClick();
			((JButton)pad.getComponent(11)).doClick();
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("5\n*\n#\n", printed.toString());
	}

	@Test
	public void waveFormSliderTellsItsListeners()
	{
		LWaveFormSlider wave = new LWaveFormSlider();
		wave.setMaximum(1000);
		List<Integer> seen = new ArrayList<Integer>();
		javax.swing.event.ChangeListener listener = e -> seen.add(wave.getValue());
		wave.addChangeListener(listener);
		wave.setValue(700);
		// Once removed, the listener misses 800, so it saw only 700.
		wave.removeChangeListener(listener);
		wave.setValue(800);
		assertEquals(800, wave.getValue());
		assertSame(wave.slider, wave.getGUI());
		assertEquals(List.of(700), seen);
	}

	@Test
	public void imagesComeFromTheDocumentBase() throws Exception
	{
		try(AudioServerStub server = new AudioServerStub("code"))
		{
			new File(server.dir, "gfx").mkdir();
			Files.copy(new File("src/main/jnlp/gfx/splash.png").toPath(), new File(server.dir, "gfx/splash.png").toPath());
			// The picture is served at the root for the URL constructor and under gfx for the
			// relative path given to SetButtonImage.
			Files.copy(new File("src/main/jnlp/gfx/splash.png").toPath(), new File(server.dir, "splash.png").toPath());
			// The preferred size is the picture's, 300 x 150; a missing picture gives 100 x 100.
			assertEquals(new Dimension(300, 150), new LImageDisplayer(server.Url("splash.png")).getPreferredSize());
			assertEquals(new Dimension(100, 100), new LImageDisplayer(server.Url("none.png")).getPreferredSize());

			List<String> shown = new ArrayList<String>();
			Main window = new Main();
			// No parameters; the document base is page.html at the server root, so gfx/splash.png
			// resolves to /gfx/splash.png.
			window.setStub(TestHost.Host(new HashMap<String, String>(), new URL(server.Url("page.html")), shown));
			JButton button = new JButton();
			window.SetButtonImage(button, "gfx/splash.png");
			assertEquals(300, ((ImageIcon)button.getIcon()).getIconWidth());
			// An unparsable URL shows nothing, so only the good one is recorded, with target
			// _blank for true.
			window.OpenWebPage("not a url", true);
			window.OpenWebPage(server.Url("help.html"), true);
			assertEquals(List.of(server.Url("help.html") + " _blank"), shown);

			// Posted, not waited for, so this thread can find the dialog while show runs on the
			// event dispatch thread.
			SwingUtilities.invokeLater(() -> LAboutBox.show(window));
			JDialog about = ShownDialog();
			assertEquals(300, about.getContentPane().getComponent(0).getPreferredSize().width);
			about.setVisible(false);
			assertFalse(about.isShowing());
			assertTrue(server.log.toString(), server.log.contains("GET /gfx/splash.png HTTP/1.1"));
		}
	}

	// the dialog showing, once it shows (null after 5 s)
	static JDialog ShownDialog() throws InterruptedException
	{
		// Any showing JDialog matches, and the first one found is returned.
		for(long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50))
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing())
					return (JDialog)w;
		return null;
	}

	@Test
	public void imageResourceIsReadWhole() throws Exception
	{
		// a noisy picture, far larger than one read
		BufferedImage noise = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for(int i = 0; i < 64 * 64; i++)
			noise.setRGB(i % 64, i / 64, random.nextInt());
		// Written into the class-path root, so the resource path /noise-test.png finds it.
		File file = new File(new File(SwingPartsTest.class.getResource("/").toURI()), "noise-test.png");
		ImageIO.write(noise, "png", file);
		assertTrue(file.length() > 4000);
		LImageDisplayer image = new LImageDisplayer(new Main(), "/noise-test.png", LImageDisplayer.RIGHT);
		image.setSize(64, 64);
		// Repaints every 50 ms until the bottom-right pixel matches the picture's or 5 s pass.
		BufferedImage shown = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		// the last row is drawn once the whole picture has loaded
		for(long end = System.currentTimeMillis() + 5000; shown.getRGB(63, 63) != noise.getRGB(63, 63) && System.currentTimeMillis() < end; Thread.sleep(50))
			image.paint(shown.getGraphics());
		assertEquals(new Dimension(64, 64), image.getPreferredSize());
		assertEquals(noise.getRGB(63, 63), shown.getRGB(63, 63));
	}

	@Test
	public void confirmationAsksTheCallersQuestion() throws Exception
	{
		Main window = new Main();
		List<Boolean> answers = new ArrayList<Boolean>();
		// PopupBoxConfirmOK returns only once answered, so it is posted and its answer collected
		// later.
		SwingUtilities.invokeLater(() -> answers.add(window.PopupBoxConfirmOK("Delete the memo?", "Confirm Delete")));
		JDialog confirm = ShownDialog();
		assertEquals("Confirm Delete", confirm.getTitle());
		JOptionPane pane = (JOptionPane)confirm.getContentPane().getComponent(0);
		assertEquals("Delete the memo?", pane.getMessage());
		// Setting the option pane's value ends the dialog as the Yes button would, which answers
		// true.
		pane.setValue("Yes");
		for(long end = System.currentTimeMillis() + 5000; answers.isEmpty() && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		assertEquals(List.of(true), answers);
	}
}
