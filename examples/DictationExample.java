// Example of the sound library: records a few seconds from the microphone into a dictation, saves
// it to a URL and loads it back, each under a progress dialog, then plays what was loaded.
//   java -cp target/voice-applet-1.0.jar examples/DictationExample.java URL [SECONDS]
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import gen.LProcess;
import gui.LProcessDialog;
import snd.LDictation;
import snd.LSoundPlayer;
import snd.LSoundRecorder;

public class DictationExample {
	public static void main(String[] args) throws Exception {
		String url = args[0];
		int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 3;

		LDictation dictation = new LDictation();
		LSoundRecorder recorder = new LSoundRecorder();
		recorder.Start(dictation.OpenSink(dictation.GetDuration(), LDictation.LDICTATION_RECORDMODE_END));
		Thread.sleep(seconds * 1000);
		recorder.Stop(); // closes the sink, so the last part goes into the dictation too
		System.out.println("recorded " + dictation.GetDuration().GetSeconds() + " s");

		JFrame frame = new JFrame("Dictation");
		LDictation loaded = new LDictation();
		System.out.println("saved: " + Run(frame, new LDictation.ProcessSaveToURL(url, dictation), "Saving"));
		System.out.println("loaded: " + Run(frame, new LDictation.ProcessLoadFromURL(url, loaded), "Loading")
				+ ", " + loaded.GetDuration().GetSeconds() + " s");

		CountDownLatch stopped = new CountDownLatch(1);
		LSoundPlayer player = new LSoundPlayer() {
			public void spntfStop(int iFilterID) {
				stopped.countDown();
			}
		};
		player.Start(loaded.OpenSource());
		stopped.await();
		System.out.println("played");
		System.exit(0);
	}

	// a process runs under its dialog on the event dispatch thread, as a button's handler would run it
	static boolean Run(JFrame frame, LProcess process, String title) throws Exception {
		boolean[] done = new boolean[1];
		SwingUtilities.invokeAndWait(() -> done[0] = new LProcessDialog(frame).Run(process, title));
		return done[0];
	}
}
