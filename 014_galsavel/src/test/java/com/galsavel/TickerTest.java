package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.Tickable;
import com.galsavel.utils.Ticker;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The menus' clock: once or repeating, cancel, and pause time left out of the elapsed time. */
public class TickerTest {

    static final class Log implements Tickable {
        final Vector calls = new Vector();

        public void onAction(int elapsed) {
            calls.addElement(new Integer(elapsed));
        }

        int count() {
            return calls.size();
        }

        Callable<Boolean> atLeast(final int n) {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.valueOf(count() >= n);
                }
            };
        }
    }

    @Test
    public void onceRepeatCancelPause() throws Exception {
        Log once = new Log();
        Log repeat = new Log();
        Ticker.schedule(once, 30, false);
        Ticker.schedule(repeat, 20, true);
        assertTrue(Emulator.waitFor(repeat.atLeast(5), 5000));
        assertEquals(1, once.count());

        Ticker.pause();
        Thread.sleep(50);
        int paused = repeat.count();
        Thread.sleep(1000);
        assertEquals("no calls while paused", paused, repeat.count());
        Ticker.resume();
        assertTrue(Emulator.waitFor(repeat.atLeast(paused + 1), 5000));
        assertTrue("the pause is not counted", ((Integer) repeat.calls.elementAt(paused)).intValue() < 1000);

        Ticker.cancel(repeat);
        Thread.sleep(50);
        int cancelled = repeat.count();
        Thread.sleep(200);
        assertEquals(cancelled, repeat.count());
    }
}
