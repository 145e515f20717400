package com.galsavel;

/**
 * Implements a watchdog thread to see if Sound and Gladiator2D need to be resumed in case 
 * some interrupt caused them to stop running. It ticks every second and performs resumation 
 * if the previous tick is more than 1.5 seconds ago.      
 */

public class WatchDog implements Runnable
{
    private static long wdLastTick;
    private static volatile boolean appExit;
    private static final long wdThreshold = 1500; // allow 1.5 seconds between wd calls. 
	private static final long wdTick = 1000; // 1 second
	
	private static Thread thread = null;
	
	public static void startThread()
	{
		// Only one watchdog thread runs. thread goes back to null only when run() exits.
		if (thread == null) 
		{
			thread = new Thread(new WatchDog());
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();		
		}
	}
	
	public static void stopThread() { appExit = true; }	

    public void run()
    {
    	long t;
    	wdLastTick = System.currentTimeMillis();
        
        while (!appExit)
        {
        	t = System.currentTimeMillis();        	
        	
        	// The loop sleeps 1000 ms, so a gap of 1500 ms or more means the thread was held up
        	// past a tick. Sound is then resumed, and a running fight is put into arena state 8.
        	if (t - wdLastTick >= wdThreshold)
    		{
    			Gladiator2D.handleSoundResume();
    			if (Gladiator2D.getInstance().getScreen() == Gladiator2D.fightScreen &&
    				Gladiator2D.fightScreen.arena.status != Arena.STATE_PAUSE)
    			{
    				Gladiator2D.fightScreen.arena.setState(Arena.STATE_PAUSE);
    			}
    			
    		}
        	
        	wdLastTick = t;
        	try
        	{
        			Thread.sleep(wdTick);
        	} catch(InterruptedException ie)
    		{
        	}
        }
        
        thread = null;	
    }
}
