package snd;

// class for streaming audio sources
public abstract class LSoundSource
{
    private int iSampleRate;
    private int nChans;

    protected LSoundSource( int _iSampleRate, int _nChans )
    {
        iSampleRate = _iSampleRate;
        nChans = _nChans;
    }

    // read samples
    public abstract void Read( short[] s, int offset, int count );

    // get the current samples since creation
    public abstract int GetPositionSample();

    // get end sample
    public abstract int GetEndSample();

    // skip samples
    public abstract long Skip( int i );

    // seek to sample
    public void Seek( int sample ) {};

    // true if the object is streaming
    public boolean IsStreaming()
    {
        return false;
    }

    // wait, applicable to streaming sources
    public void WaitForStreamingData( int i )
    {
        try
        {
            Thread.sleep( i );
        }
        catch( Exception ex ) { ; }
    }

    // close, defaults to do nothing
    public void Close()
    {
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

    // get the source's current position
    public LSoundTime GetPosition()
    {
        return new LSoundTime( GetPositionSample(), GetSampleRate() );
    }

    // get the last position the source can return
    public LSoundTime GetEnd()
    {
        return new LSoundTime( GetEndSample(), GetSampleRate() );
    }

    // seek to LSoundTime
    public void Seek( LSoundTime st )
    {
        Seek( st.GetSamples( iSampleRate ) );
    }
}
