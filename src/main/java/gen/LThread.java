/*
 * Runs a subclass's ThreadFunction on its own thread and tracks two volatile flags. The active
 * flag stays true while a started thread has not finished, and the interrupted flag is a stop
 * request that ThreadFunction must poll through IsInterrupted. Starting is skipped while active,
 * and InterruptThreadNow raises the request and waits up to five seconds for the thread to end.
 */
package gen;

public abstract class LThread implements Runnable
{
    private volatile boolean bIsInterrupted = false;
    private volatile boolean bIsActive = false;
    
    private Thread thread = null;
    
    public synchronized void StartNormal()
    {
    	// Returning here while a thread runs keeps one thread per object, and the synchronized
    	// method makes this check and the flag update one step.
    	if( bIsActive ) {
    		return;
    	}
        bIsInterrupted = false;
        bIsActive = true;
        thread = new Thread(this);
        try
        {
        	thread.start();
        }
        catch (IllegalThreadStateException e)
        {
            System.out.println("Cannot start thread");
        	// reset status
            bIsActive = false;
            thread = null;         
        }
    }
    
    /**
     * Only valid after a start, since thread is null before the first start and after
     * InterruptThreadNow.
     */
    public void SetPriority(int priority)
    {
        thread.setPriority(priority);
    }
    
    public void Yield()
    {
    	try
    	{
    		Thread.yield();
    	}
        catch (Exception e)
        {
        	// ignore exceptions
        }

    }
    
    public void Sleep(int milli)
    {
    	try
    	{
    		Thread.sleep(milli);
    	}
        catch (Exception e)
        {
        	// ignore exceptions
        }
    }
    
    public void Start(int priority)
    {
    	StartNormal();
        try
        {
        	thread.setPriority(priority);
        }
        catch (IllegalArgumentException e)
        {
        	// ignore
        }
        catch (SecurityException e)
        {
        	// ignore
        }
    }
    
    public void StartHigh()
    {
    	Start(Thread.MAX_PRIORITY);
    }
    public void StartLow()
    {
    	Start(Thread.MIN_PRIORITY);  	
    }
    
    public void InterruptThreadNow()
    {    	
        bIsInterrupted = true;
        if( thread != null )
        {
        	// wait for thread to terminate for maximum 5 seconds
			try {
				thread.join(5000); 
			} catch (InterruptedException e) {
			}
        }
        bIsActive = false;   
        thread = null;
    }
    
    public void InterruptThreadSoon()
    {
        bIsInterrupted = true;
    }
    
    public abstract void ThreadFunction();
    
    public boolean IsInterrupted()
    {
        return bIsInterrupted;
    }
    public boolean IsActive()
    {
        return bIsActive;
    }

    public void run()
    {
        ThreadFunction();
        // Cleared after ThreadFunction returns, so IsActive turns false by itself once the work
        // ends.
        bIsActive = false; 
    }
}
