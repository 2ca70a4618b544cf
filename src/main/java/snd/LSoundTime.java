/*
 * Holds a time as a whole number of milliseconds and converts it to and from sample counts,
 * seconds and an hh:mm:ss string. Sample conversions split the value into whole seconds and a
 * remainder so intermediate products stay small, and these conversions truncate toward zero.
 * Instances are mutable, and the shared Zero, Max and Min objects are the ones their accessors
 * return, so a setter or Add called on them changes them for every user.
 */
package snd;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/** stores a time in milliseconds (32-bit signed) */
public class LSoundTime implements Comparable
{
  // constants
  public final static LSoundTime Zero = new LSoundTime(0);
  /**
   * 216000000 ms is 60 hours.
   */
  public final static LSoundTime Max = new LSoundTime(216000000);
  public final static LSoundTime Min = new LSoundTime(-216000000);

  public static final LSoundTime Zero()
  {
    return Zero;
  }

  public static final LSoundTime Max()
  {
    return Max;
  }

  public static final LSoundTime Min()
  {
    return Min;
  }

  private int st;

  public LSoundTime( int ms )
  {
    st = ms;
  }

  public LSoundTime( double sec )
  {
    SetSeconds( sec );
  }

  public LSoundTime( int samples, int sampleRate )
  {
    SetSamples( samples, sampleRate );
  }

  public int compareTo( Object o )
  {
    LSoundTime lst = (LSoundTime)o;

    if( isLessThan( lst ) )
    {
      return -1;
    }
    else if( isGreaterThan(lst) )
    {
      return 1;
    }
    // else equal
    return 0;
  }

  public boolean equals( Object o )
  {
    // A non-LSoundTime argument returns false here instead of reaching the cast in compareTo.
    if( o instanceof LSoundTime && compareTo(o) == 0 )
    {
      return true;
    }
    return false;
  }

  // equal times hash alike
  public int hashCode()
  {
    return st;
  }

  public void SetSamples( int samples, int sampleRate )
  {
    if( sampleRate > 0 )
    { // hack, this prevents multiplying the large sample values by 1000
      // Example: 100000 samples at 44100 Hz gives 2*1000 plus 11800*1000/44100 = 267, so 2267 ms;
      // a sampleRate of zero or less leaves st unchanged.
      st = ((samples / sampleRate) * 1000) + ((samples % sampleRate) * 1000 / sampleRate);
    }
  }

  public void Set( int ms )
  {
    st = ms;
  }

  public void Set( LSoundTime lst )
  {
    st = lst.st;
  }

  public int GetInt()
  {
    return st;
  }

  public LSoundTime Add( LSoundTime lst )
  {
    st += lst.st;
    // Mutates this object and returns it, so calls can be chained.
    return this;
  }

  public boolean isGreaterThan( int ms )
  {
    if( st > ms )
    {
      return true;
    }
    return false;
  }

  public boolean isGreaterThan( LSoundTime lst )
  {
    if( st > lst.st )
    {
      return true;
    }
    return false;
  }

  public boolean isLessThan( int ms )
  {
    if( st < ms )
    {
      return true;
    }
    return false;
  }

  public boolean isLessThan( LSoundTime lst )
  {
    if( st < lst.st )
    {
      return true;
    }
    return false;
  }

  public int GetSamples( int sampleRate )
  {
    // Example: 2267 ms at 44100 Hz gives 88200 plus 267*44100/1000 = 11774, so 99974 samples;
    // because of truncation, a round trip from samples can come back short.
    return ((st / 1000) * sampleRate) + ((st % 1000) * sampleRate / 1000);
  }

  void SetSeconds( double s )
  {
    st = (int)(s * 1000); // fractional milliseconds are truncated
  }

  void SetSeconds( int s )
  {
    st = s * 1000;
  }

  public double GetSeconds()
  {
    return ((double)st) / 1000;
  }

  public int GetSecondsInt()
  {
    return st / 1000;
  }

  public void SetMilliSeconds( double ms )
  {
    st = (int)ms;
  }

  public void SetMilliSeconds( int ms )
  {
    st = ms;
  }

  public double GetMilliSeconds()
  {
    return st;
  }

  int GetMilliSecondsInt()
  {
    return st;
  }

  public String GetText2()
  { // formats the time as hh:mm:ss
    double fRunTime = GetSeconds();
    int iHrs = (int)(fRunTime / 3600);
    int iMins = (int)((fRunTime / 60) % 60);
    int iSecs = (int)((fRunTime / 1) % 60);

    NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
    ((DecimalFormat)nf).applyPattern("#,#00");
    return nf.format(iHrs)+":"+nf.format(iMins)+":"+nf.format(iSecs);
  }

  public String toString()
  {
    return Integer.toString(st);
  }
}
