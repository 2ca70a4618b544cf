/*
 * Converts between GSM byte counts and sample counts, and splits GSM data into LDictationAudioCut
 * objects appended to a caller's list. The data comes either from an array or from a whole file,
 * and the file path reads everything and then hands the bytes to the array path.
 */
package gen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import snd.LDictationAudioCut;

public class LUtil
{
	public LUtil()
    {
    }

    public static final int Bytes2Samples(int bytes) 
    {
    	// Each 33-byte frame holds 160 samples and a partial frame is dropped, so 100 bytes give 3
    	// frames and 480 samples.
    	return bytes / 33 * 160;
    }

    public static final int Samples2Bytes(int samples) 
    {
    	return samples / 160 * 33;
    }

    public static int GetEndSampleForList(List list) 
    {
		int value = 0;
		for( int index = 0; index < list.size(); index++ )
			value += ((LDictationAudioCut)list.get(index)).GetLengthSamples();
		return value;
	}
    
    // defaultCutSize is the number of 33 byte GSM frames per cut
    public static final void GSMByteArray2AudioCutList(byte[] data, List list, int defaultCutSize)
    {
        int cutBytes = defaultCutSize * 33;
        // With 1000 bytes and a cut size of 10 frames, cutBytes is 330, giving 3 full cuts of 990
        // bytes and a 10-byte remainder.
        int fullCuts = data.length / cutBytes;
		int remainder = 0;
       	byte cut[] = null;
		for(int index = 0; index < fullCuts; index++)
        {
            cut = new byte[cutBytes];
            System.arraycopy(data, index * cutBytes, cut, 0, cutBytes);
			list.add(new LDictationAudioCut(cut, cutBytes));
        }

        remainder = data.length % cutBytes;
        if(remainder != 0)
        {
			int tailFrames = remainder / 33;
			// A remainder shorter than one frame, like those 10 bytes, is discarded rather than
			// stored as a cut.
			if( tailFrames < 1 )
				return;
			int tailBytes = tailFrames * 33;
            cut = new byte[tailBytes];
            System.arraycopy(data, fullCuts * cutBytes, cut, 0, tailBytes);
			list.add(new LDictationAudioCut(cut, tailBytes));
        }
    }

    /**
     * Reads the whole file into memory and splits it into cuts of nSize frames. A file that cannot
     * be opened or read throws UncheckedIOException and adds no cuts.
     */
    public static final void GSMFile2AudioCutList(File file, List list, int nSize)
    {
    	InputStream fi = null;
		try {
			fi = new FileInputStream(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
        byte data[] = new byte[(int)file.length()];
        try {
			fi.read(data);
		} catch (IOException e) {
			try { fi.close(); } catch (IOException e2) { }
			throw new UncheckedIOException(e);
		}
        try {
			fi.close();
		} catch (IOException e) {
		}
        GSMByteArray2AudioCutList(data, list, nSize);
    }
}
