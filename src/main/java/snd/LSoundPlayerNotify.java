package snd;

// notifications of a sound player, run on the event dispatch thread
public interface LSoundPlayerNotify
{
    // playing started
    public void spntfPlay( int iFilterID );

    // playing stopped (on all kind of stop)
    public void spntfStop( int iFilterID );

    // position played
    public void spntfTime( LSoundTime lstTime, int iFilterID );

    // level played
    public void spntfLevel( LDBMC dbmc, int iFilterID );
}
