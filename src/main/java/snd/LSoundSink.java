package snd;

// a LSoundSink is a virtual base class that provides a sound sink interface.  streaming
// sinks are implemented based on these (for example: disc file, voip transmit/receive)
public abstract class LSoundSink
{
    protected int iSampleRate = 0;
    protected int nChans = 0;
    protected int sPosition = 0;

    // ctor
    public LSoundSink( int _iSampleRate, int _nChans )
    {
        iSampleRate = _iSampleRate;
        nChans = _nChans;
    }

    // get the samples written since creation
    public int GetPositionSample()
    {
        return sPosition;
    }

    // get sample rate
    public int GetSampleRate()
    {
        return iSampleRate;
    }

    // get channel count
    public int GetChannels()
    {
        return nChans;
    }

    // seek to LSoundTime
    public void Seek( LSoundTime st )
    {
        Seek( st.GetSamples(iSampleRate) );
    }

    // seek to sample
    public void Seek( int s ) {};

    // true if the object is streaming
    public boolean IsStreaming()
    {
        return false;
    }

    // write to the sound sink
    public abstract void Write( short[] data, int offset, int count );

    // force close of the sound sink
    public abstract void Close();
}
