package snd;

// notifications of a sound recorder, run on the event dispatch thread
public interface LSoundRecorderNotify
{
    // recording started
    public void srntfRecord( int sPosition );

    // recording stopped (on all kind of stop)
    public void srntfStop( int dwContext );

    // position recorded
    public void srntfTime( LSoundTime st, int dwContext );

    // level recorded
    public void srntfLevel( LDBMC db, int dwContext );
}
