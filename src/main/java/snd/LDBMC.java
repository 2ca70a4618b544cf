/*
 * Keeps one LDB per channel in an array sized by the channel count. Copies take each level's value
 * rather than sharing LDB objects. opassign reuses the existing objects when the counts match and
 * builds a new array otherwise.
 */
package snd;

public class LDBMC
{
	private int nChans;
	private LDB DBBuffer[];

	public LDBMC()
	{
		nChans = 0;
	}

	public LDBMC(int i)
	{
		nChans = i;
		DBBuffer = new LDB[nChans];
		for(int j = 0; j < nChans; j++)
			DBBuffer[j] = new LDB();

	}

	public LDBMC(LDB ldb)
	{
		nChans = 1;
		DBBuffer = new LDB[nChans];
		DBBuffer[0] = new LDB(ldb.GetDB());
	}

	public LDBMC(LDBMC ldbmc)
	{
		nChans = ldbmc.GetChannels();
		DBBuffer = new LDB[nChans];
		for(int i = 0; i < nChans; i++)
			DBBuffer[i] = new LDB(ldbmc.DBBuffer[i].GetDB());

	}

	public LDBMC opassign(LDBMC ldbmc)
	{
		int i = ldbmc.GetChannels();
		if(i != nChans)
		{
			nChans = i;
			DBBuffer = new LDB[nChans];
			for(int j = 0; j < nChans; j++)
				DBBuffer[j] = new LDB(ldbmc.DBBuffer[j].GetDB());

		} else
		{
			for(int k = 0; k < nChans; k++)
				DBBuffer[k].SetDB(ldbmc.DBBuffer[k].GetDB());

		}
		return this;
	}

	public LDBMC opassign(LDB ldb)
	{
		if(nChans != 1)
		{
			nChans = 1;
			DBBuffer = new LDB[nChans];
			DBBuffer[0] = new LDB(ldb.GetDB());
		} else
		{
			DBBuffer[0].SetDB(ldb.GetDB());
		}
		return this;
	}

	/**
	 * Past the last channel it returns a new level of 0 dB; in range it returns the held object,
	 * so changes to it change this channel.
	 */
	public LDB opindex(int i)
	{
		LDB ldb;
		if(i >= nChans)
			ldb = new LDB();
		else
			ldb = DBBuffer[i];
		return ldb;
	}

	/**
	 * With two or more channels it takes the louder of the first two, and any further channels are
	 * not looked at.
	 */
	public LDB GetMonoDB()
	{
		LDB ldb;
		if(nChans == 0)
			ldb = LDB.Off();
		else
		if(nChans == 1)
			ldb = DBBuffer[0];
		else
			ldb = DBBuffer[0].opgreater(DBBuffer[1]) ? DBBuffer[0] : DBBuffer[1];
		return ldb;
	}

	/**
	 * Builds a new array only when the count changes; its slots stay null and the old levels are
	 * lost.
	 */
	public void SetChannels(int i)
	{
		if(i != nChans)
		{
			nChans = i;
			DBBuffer = new LDB[nChans];
		}
	}

	public int GetChannels()
	{
		return nChans;
	}
}
