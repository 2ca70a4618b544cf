package gen;

/**
 * A long task run under an LProcessInterface (for example gui.LProcessDialog.Run), which it asks
 * for stops and tells of progress. The result is 0 on success.
 */
public interface LProcess
{
    public int Process(LProcessInterface lpi);
}
