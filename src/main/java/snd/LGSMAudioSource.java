/*
 * Decodes GSM audio into 8000 Hz mono samples, pulling 33-byte frames through a FrameReader that
 * reads either a file or a cut list, and expanding each frame to 160 samples. DecodedFrame holds
 * the current decoded frame, and DecodedFrameOffset counts how many of its samples have been
 * handed out, with 160 meaning none are left. Read drains that leftover first, then whole frames,
 * then a partial frame whose remainder waits for the next call. Seek aligns the reader to a frame
 * boundary and preloads that frame.
 */
package snd;

import gen.LUtil;

import java.io.File;
import java.util.List;

import snd.gsm.LGSMDecoder;

public class LGSMAudioSource extends LSoundSource
{
	
	private int endSample;
	private short DecodedFrame[];
	private int DecodedFrameOffset;
	private byte gsmData[];
	private FrameReader frameReader;
	
	private LGSMDecoder decoder;
	
	private int currentPosition;
	

	
	public LGSMAudioSource(String fileName)
	{
		super(8000, 1);
		
		File file = new File(fileName);
		// Turns the byte length into a sample count at 160 samples per 33 bytes, so 3300 bytes
		// give 16000 samples; the long arithmetic keeps the product from overflowing int.
		endSample = (int)(160L * file.length() / 33L);
		
		frameReader = new FileFrameReader(file);
		
		
		gsmData = new byte[33];
		DecodedFrame = new short[160];
		// Starting at 160 marks the buffer as empty, so the first Read decodes a fresh frame.
		DecodedFrameOffset = 160;
		decoder = new LGSMDecoder();
		
	}

	public LGSMAudioSource(List cutList)
	{
		super(8000, 1);
		
		endSample = LUtil.GetEndSampleForList(cutList);
		
		frameReader = new AudioCutListFrameReader(cutList);
		
		
		gsmData = new byte[33];
		DecodedFrame = new short[160];
		DecodedFrameOffset = 160;
		decoder = new LGSMDecoder();
		
	}
	
	
	
	
	
	public void Read(short[] dest, int offset, int count)
	{
	
		if(DecodedFrameOffset < 160) 
		{
			int todo = 160 - DecodedFrameOffset;

			// With 100 samples left and count 30, only 30 are copied and the offset moves from 60
			// to 90.
			if(todo > count) 
			{
				System.arraycopy(DecodedFrame, DecodedFrameOffset, dest, offset, count);
				DecodedFrameOffset += count;
				return;
			}

			System.arraycopy(DecodedFrame, DecodedFrameOffset, dest, offset, todo);
			DecodedFrameOffset = 160;
			count -= todo;
			offset += todo;
			
		}

		int iFullFrames = count / 160;
		for(int i = 0; i < iFullFrames; i ++) 
		{
		
			ReadAnotherFrame();
			System.arraycopy(DecodedFrame, 0, dest, offset, 160);
			offset += 160;
		
		}

		// The samples left over from the frame decoded here stay buffered, and DecodedFrameOffset
		// records where the next Read resumes.
		int mod = count % 160;
		if(mod != 0) 
		{
			ReadAnotherFrame();
			System.arraycopy(DecodedFrame, 0, dest, offset, mod);
			DecodedFrameOffset = mod;
		}
	}

	private void ReadAnotherFrame()
	{
		if(frameReader.ReadFrame(gsmData)) 
		{
			int DecodedInt[] = decoder.decode(gsmData);
			for(int i = 0; i < 160; i++)
				DecodedFrame[i] = (short)DecodedInt[i];
		} 
		else 
		{
			// When the reader has no frame left, the frame becomes silence, so reading past the
			// end returns zeros.
			for(int i = 0; i < 160; i++)
				DecodedFrame[i] = 0;
		}
	}

	

	public void Seek(int offset)
	{
		// Rounds down to a frame start, so offset 350 seeks to 320 and then skips 30 samples
		// inside the preloaded frame.
		currentPosition = offset / 160 * 160;

		frameReader.Seek(currentPosition);

		ReadAnotherFrame();

		DecodedFrameOffset = offset % 160;
	}

	public long Skip(int iNumSamples)
	{
		return 0L;
	}

	public void Close()
	{
	}

	public int GetEndSample()
	{
		return endSample;
	}

	public int GetPositionSample()
	{
		// Subtracts the buffered samples not yet handed out from the reader's position.
		return frameReader.GetPositionSample() - (160 - DecodedFrameOffset);
	}

}
