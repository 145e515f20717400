package com.galsavel;

import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.galsavel.testkit.Emulator;

/** Job: exit, after a confirmation. */
public class ExitTest {

    @Test
    public void exitAsksNoKeepsYesCloses() throws Exception {
        Play.toMainMenu(0);
        final App app = Play.app();
        Play.choose(6);
        Play.waitState(App.S_EXIT_APP_Q, 1000);
        Play.choose(0);
        Play.waitState(App.S_MAIN_MENU, 1000);
        assertSame(app, MIDletBridge.getCurrentMIDlet());
        Play.choose(6);
        Play.waitState(App.S_EXIT_APP_Q, 1000);
        Emulator.key(Play.DOWN);
        // the key goes in through the emulator's own queue; once the MIDlet is gone there is no
        // display left to settle on
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyPressed(Play.SOFT_R);
        Play.waitUntil("MIDlet destroyed", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(MIDletBridge.getCurrentMIDlet() != app);
            }
        }, 2000);
    }
}
