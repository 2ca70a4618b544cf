/*
 * Tests the gen helpers: LQueue order and its empty answers, LThread starting, stopping and
 * restarting, LFile name taking, and LUtil's conversion between GSM bytes and samples and its
 * cutting of GSM data into audio cuts.
 */
package gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import snd.LDictationAudioCut;

public class GenHelpersTest
{
	@Test
	public void queueIsFirstInFirstOutAndAnswersNullWhenEmpty()
	{
		LQueue q = new LQueue();
		q.enqueue("a");
		q.enqueue((byte)7);
		q.enqueue("c");
		assertEquals(3, q.size());
		assertEquals("a", q.front());
		assertEquals("a", q.dequeue());
		assertEquals(Byte.valueOf((byte)7), q.dequeue());
		// Only one element is left, so skipping five empties the queue without an exception.
		q.skip(5);
		assertTrue(q.empty());
		assertNull(q.dequeue());
		assertNull(q.front());
	}

	@Test
	public void threadRunsUntilInterruptedAndIgnoresASecondStart() throws Exception
	{
		AtomicInteger runs = new AtomicInteger();
		LThread t = new LThread() {
			public void ThreadFunction()
			{
				runs.incrementAndGet();
				while(!IsInterrupted())
					Sleep(10);
			}
		};
		t.StartLow();
		// The second start is ignored while the thread runs, as the run count of 1 shows.
		t.StartHigh();
		Thread.sleep(100);
		assertTrue(t.IsActive());
		// IsActive is false right after this call, so InterruptThreadNow returns only once the
		// thread function has ended.
		t.InterruptThreadNow();
		assertFalse(t.IsActive());
		assertEquals(1, runs.get());
		t.StartNormal();
		Thread.sleep(100);
		// This one does not wait for the end, hence the sleep before the check.
		t.InterruptThreadSoon();
		Thread.sleep(100);
		assertFalse(t.IsActive());
		assertEquals(2, runs.get());
	}

	@Test
	public void fileNameIsWhatFollowsTheLastSlash()
	{
		assertEquals("memo.gsm", LFile.GetFileNameFromPath("", "/audio/rooms/memo.gsm"));
		assertEquals("memo.gsm", LFile.GetFileNameFromPath("", "memo.gsm"));
		assertEquals("memo.gsm", LFile.GetFileNameFromPath("", "/memo.gsm"));
	}

	@Test
	public void gsmFileIsCutIntoWholeFrames() throws Exception
	{
		// Both count whole 33-byte frames of 160 samples: 70 bytes hold 2 frames, 320 samples; 400
		// samples fill 2 frames, 66 bytes.
		assertEquals(320, LUtil.Bytes2Samples(70));
		assertEquals(66, LUtil.Samples2Bytes(400));
		File f = File.createTempFile("cuts", ".gsm");
		f.deleteOnExit();
		try(FileOutputStream out = new FileOutputStream(f))
		{
			// 121 frames (3993 bytes) plus 7 bytes: cuts of 50 frames give 1650, 1650 and 21 * 33
			// = 693 bytes, the 7 dropped.
			out.write(new byte[4000]);
		}
		List cuts = new ArrayList();
		LUtil.GSMFile2AudioCutList(f, cuts, 50);
		List<Integer> sizes = new ArrayList<Integer>();
		for(Object cut : cuts)
			sizes.add(((LDictationAudioCut)cut).Buffer.length);
		assertEquals(List.of(1650, 1650, 693), sizes);
		assertEquals(121 * 160, LUtil.GetEndSampleForList(cuts));

		cuts.clear();
		// 50 frames and 32 bytes: the partial frame starts no second cut.
		LUtil.GSMByteArray2AudioCutList(new byte[1650 + 32], cuts, 50);
		assertEquals(1, cuts.size());

		cuts.clear();
		assertThrows(UncheckedIOException.class, () -> LUtil.GSMFile2AudioCutList(new File(f.getPath() + ".none"), cuts, 50));
		assertTrue(cuts.isEmpty());
	}
}
