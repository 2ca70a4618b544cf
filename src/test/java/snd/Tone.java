package snd;

// helpers for tests that need a tone: making one and measuring how much of it a signal holds
public class Tone
{
	public static short[] Tone(int nSamples, double hz, int amplitude)
	{
		short[] s = new short[nSamples];
		for(int i = 0; i < nSamples; i++)
			s[i] = (short)(amplitude * Math.sin(2 * Math.PI * hz * i / 8000.0));
		return s;
	}

	// amplitude of the hz component of s[from..to) at 8000 Hz (Goertzel-like correlation)
	public static double Amplitude(short[] s, int from, int to, double hz)
	{
		double re = 0, im = 0;
		for(int i = from; i < to; i++)
		{
			re += s[i] * Math.cos(2 * Math.PI * hz * i / 8000.0);
			im += s[i] * Math.sin(2 * Math.PI * hz * i / 8000.0);
		}
		return 2 * Math.sqrt(re * re + im * im) / (to - from);
	}
}
