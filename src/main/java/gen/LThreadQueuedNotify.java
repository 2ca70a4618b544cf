package gen;

import java.awt.EventQueue;

/**
 * Hands notifications from worker threads on to the AWT event dispatch thread: each
 * PostQueueNotify runs EvNotify there later, in the order posted.
 */
public abstract class LThreadQueuedNotify implements Runnable
{
    public abstract void EvNotify();

    public void PostQueueNotify()
    {
        EventQueue.invokeLater(this);
    }

    public void run()
    {
        EvNotify();
    }
}
