/*
 * Picks Exit, item 5 of the main menu, twice. After no, the menu must take keys again and the same
 * MIDlet must still be current. After yes, it waits until the bridge's current MIDlet is no longer
 * the captured app.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job: exit asks first; no keeps the menu, yes ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitOnlyAfterYes() throws Exception {
        Kit.options(false);
        Kit.start();
        final App app = Kit.app();
        Kit.pick(1, 5);
        Kit.answer(false);
        Kit.ready(1);
        assertSame(app, MIDletBridge.getCurrentMIDlet());
        Kit.pick(1, 5);
        assertEquals("EXIT THE GAME?", Strings.get(57));
        Kit.answer(true);
        // The check is by identity, so any other MIDlet, or none, ends the wait.
        Kit.until("MIDlet destroyed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(MIDletBridge.getCurrentMIDlet() != app);
            }
        });
    }
}
