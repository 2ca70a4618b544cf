package snd;

public class LSoundBase {
	// TORAISE
	// move as-general-as-possible sound functions here
	
	public static final short GetBufferPeak(short[] ssBuffer, int offset, int frames) {
		short sMin = 0;
		short sMax = 0;

		for (int i = offset; i < offset + frames; i++) {
			if (ssBuffer[i] >= sMax) {
				sMax = ssBuffer[i];
			} else if (ssBuffer[i] < sMin) {
				sMin = ssBuffer[i];
			}
		}

		// -32768 has no positive short, so it counts as 32767
		sMin = (short) (sMin == Short.MIN_VALUE ? Short.MAX_VALUE : -sMin);

		// return the greater abs value
		return (sMin > sMax) ? sMin : sMax;
	}

// =============================================================================================================

	public static final void ByteArray2ShortArray(byte[] ybBuffer, short[] ssBuffer, int snSamples) {
		int cb = 0;

		for (int i = 0; i < snSamples; i++) {
			// Big-endian pairs. The low byte is masked with 255 so its sign does not spread: 0x01,
			// 0xFF gives 511.
			ssBuffer[i] = (short) ((ybBuffer[cb] << 8) | (ybBuffer[cb + 1] & 255));
			cb += 2;
		}
	}

// =============================================================================================================

	// TODO don't recalculate if only the peak should be get
	// not that hard as we have allready sbuf2 (maybe rename to interBuffer),
	// just need two setups for it
	public static final void ShortArray2ByteArray(short[] ssBuffer, byte[] ybBuffer, int snSamples) {
		int cb = 0;
		short si;

		for (int i = 0; i < snSamples; i++) {
			si = ssBuffer[i];
			// High byte first, matching the big-endian AudioFormat used by the players.
			ybBuffer[cb++] = (byte) (si >> 8);
			ybBuffer[cb++] = (byte) (si & 255);
		}
	}

	/**
	 * Writes interleaved left, right pairs, so ssStereo needs twice ssMono.length. Positive pan
	 * lowers the left channel and negative pan the right. Pan 127 silences left, pan 64 scales
	 * left by 63 / 128, and pan 0 leaves both unchanged.
	 */
	public static void MonoToStereoWithPanning(short[] ssMono, short[] ssStereo, int bPan) {
		// stereo
		int iLastIndex = 0;
		for (int i = 0; i < ssMono.length; i++) {
			short out = ssMono[i];

			// possible todo, but want to keep control to reverse sounds etc, too:
			// (speaker count spk and pan register pan from -127 to 127 with pan 0 = center)
			// for each spk
			// pan register for dir. sound... [mappos 1] - [mappos 2]
			// per module (thats different with the spk pos)
			// and dir.-map-spk map
			// pan = dir - dirmap
			// bpan = (sin(pan) * 127)
			if (bPan <= 0) {
				ssStereo[iLastIndex++] = out;
			} else {
				ssStereo[iLastIndex++] = (short) (out * (127.0 - (double) bPan) / 128.0);
			}

			if (bPan >= 0) {
				ssStereo[iLastIndex++] = out;
			} else {
				ssStereo[iLastIndex++] = (short) (out * ((double) bPan + 127.0) / 128.0);
			}

		}
	}
}
