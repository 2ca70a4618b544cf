/*
 * Holds a level as a whole number of decibels, with -127 meaning off, and converts it from linear
 * amplitude, power and short samples, and to a linear factor or text. Zero or negative linear
 * input gives -127. The arithmetic ops return new objects without clamping, while opinc and opdec
 * change this object and stop at 127 and -127.
 */
package snd;

public class LDB
{
	static final long LS_GAINZERO = 0x1000000L;
	int db;

	public LDB()
	{
	}

	public LDB(int i)
	{
		SetDB(i);
	}

	public int GetDB()
	{
		return db;
	}

	void SetDB(int i)
	{
		db = i;
	}

	String GetText()
	{
		String s;
		if(db <= -127)
		{
			s = "--dB";
		} else
		{
			s = db + "dB";
		}
		return s;
	}

	void SetLin(int i)
	{
		if(i == 0)
		{
			db = -127;
		} else
		{
			// Rounds half away from zero: twice LS_GAINZERO gives 6.02 + 0.5, cut to 6, and half
			// of it gives -6.52, cut to -6.
			SetDB((int)((20D * Math.log((double)i / LS_GAINZERO)) / Math.log(10D) + (i >= LS_GAINZERO ? 0.5D : -0.5D)));
		}
	}

	double GetLinFloat()
	{
		return Math.pow(10D, db / 20D);
	}

	void SetLinFloat(double d)
	{
		if(d <= 0.0D)
		{
			db = -127;
		} else
		{
			SetDB((int)((20D * (Math.log(d) / Math.log(10D))) + (d >= 1.0D ? 0.5D : -0.5D)));
		}
	}

	void SetLinShort(short level)
	{
		SetLin(level << 11);
	}

	/**
	 * Takes a power ratio, so it uses 10 rather than 20 times the log.
	 */
	void SetSqr(int i)
	{
		if(i == 0)
		{
			db = -127;
		} else
		{
			SetDB((int)(10D * Math.log((double)i / LS_GAINZERO) / Math.log(10D) + (i >= LS_GAINZERO ? 0.5D : -0.5D)));
		}
	}

	LDB opadd(LDB ldb)
	{
		return new LDB(db + ldb.db);
	}

	LDB opsub(LDB ldb)
	{
		return new LDB(db - ldb.db);
	}

	LDB opneg()
	{
		return new LDB(-db);
	}

	LDB opdec()
	{
		if(db > -127)
			db--;
		return this;
	}

	LDB opinc()
	{
		if(db < 127)
			db++;
		return this;
	}

	boolean opeq(LDB ldb)
	{
		return db == ldb.db;
	}

	boolean opnoteq(LDB ldb)
	{
		return db != ldb.db;
	}

	boolean opless(LDB ldb)
	{
		return db < ldb.db;
	}

	boolean opgreater(LDB ldb)
	{
		return db > ldb.db;
	}

	boolean oplesseq(LDB ldb)
	{
		return db <= ldb.db;
	}

	boolean opgreatereq(LDB ldb)
	{
		return db >= ldb.db;
	}

	static LDB Zero()
	{
		return new LDB(0);
	}

	static LDB Min()
	{
		return new LDB(-127);
	}

	static LDB Max()
	{
		return new LDB(127);
	}

	static LDB Off()
	{
		return new LDB(-127);
	}
}
