/*
 * Watches for stalls in a background loop and, when one passes 1.8 s unpaused, cycles the canvas
 * through hideNotify and showNotify.
 */
package com.galsavel;

public final class ScreenRefresher
    implements Runnable
{
    private static MainCanvas canvas = null;
    private static boolean paused = false;
    private long lastTick;

    ScreenRefresher()
    {
        paused = false;
    }

    public static final void start(MainCanvas mainCanvas)
    {
        // Set before the thread starts, since run reads it.
        canvas = mainCanvas;
        (new Thread(new ScreenRefresher())).start();
    }

    public static final void pause()
    {
        paused = true;
    }

    public static final void resume()
    {
        paused = false;
    }

    public final void run()
    {
        lastTick = System.currentTimeMillis();
        do
        {
            long curTime = System.currentTimeMillis();
            // Passes normally run about 300 ms apart, so only a gap like 2000 ms triggers this.
            if(!paused && curTime - lastTick > 1800L)
            {
                canvas.hideNotify();
                canvas.showNotify();
            }
            // Reset on each pass, paused or not, so no gap builds up during a pause.
            lastTick = curTime;
            try
            {
                Thread.yield();
                Thread.sleep(300L);
            }
            catch(Exception ignored) { }
        } while(true);
    }
}
