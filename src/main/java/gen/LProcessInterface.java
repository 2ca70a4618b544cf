package gen;

/**
 * What a running LProcess reports to and asks of its host.
 */
public interface LProcessInterface
{
    // true once the process is to stop
    public boolean IsToStop();

    // progress as a fraction, 0.0 to 1.0
    public void SetProgress(double rate);

    // status text of line nLevel
    public void SetStatus(int nLevel, String status);

    // waits ms milliseconds; false when stopped meanwhile
    public boolean Wait(int ms);
}
