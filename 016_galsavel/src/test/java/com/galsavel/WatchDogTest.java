package com.galsavel;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The watchdog runs from the start: when its one-second tick comes late, a running fight is paused. */
public class WatchDogTest {

    @Test
    public void aLateWatchdogTickPausesTheFight() throws Exception {
        Game.bootToMenu();
        Game.training(1);
        final java.lang.reflect.Field lastTick = WatchDog.class.getDeclaredField("wdLastTick");
        lastTick.setAccessible(true);
        Game.until("the fight paused", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                lastTick.setLong(null, System.currentTimeMillis() - 5000); // as if the phone had stalled
                Thread.sleep(200);
                return Boolean.valueOf(Game.arena().status == Arena.STATE_PAUSE);
            }
        });
    }
}
