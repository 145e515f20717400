/*
 * Watchdog thread that wakes about every 166 ms and, unless paused, calls hideNotify then
 * showNotify on the canvas given to start when more than a second has passed since the previous
 * wake-up.
 */
package com.galsavel;

public final class ScreenRefresher implements Runnable {

    private long lastTick;
    private static GameCanvas canvas = null;
    private static boolean paused;

    ScreenRefresher() {
        paused = false;
    }

    public static final void start(GameCanvas p_gc) {
        canvas = p_gc;
        (new Thread(new ScreenRefresher())).start();
    }

    public static final void pause() {
        paused = true;
    }

    public static final void resume() {
        paused = false;
    }

    public final void run() {
        lastTick = System.currentTimeMillis();
        while (true) {
            long time = System.currentTimeMillis();
            // lastTick is refreshed on every pass, so the gap exceeds 1000 ms only when this
            // thread was held up that long.
            if (!paused && time - lastTick > 1000L) {
                canvas.hideNotify();
                canvas.showNotify();
            }
            lastTick = time;
            Thread.yield();
            try {
                Thread.sleep(166L);
            } catch (Exception e) {}
        }
    }
}
