package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.MainMenu;

/** Quit asks first; confirmed, it saves settings and records and ends the MIDlet. */
public class QuitTest {

    @Test
    public void quitAsksThenSavesAndEndsTheMidlet() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE, Game.SOFT_RIGHT}); // vibration off
        assertEquals("not saved yet", 1, Emulator.records("GD_Settings")[0][1]);

        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE}); // Quit
        assertEquals(MainMenu.ITEM_QUIT, Gladiator2D.mainMenu.menu.getCurrentItem());
        assertEquals(Boolean.TRUE, Game.field(Gladiator2D.mainMenu, "showMsg"));
        Game.key(Game.FIRE); // No is preselected
        assertNotNull(org.microemu.MIDletBridge.getMIDletContext(Emulator.midlet()));

        Game.keys(new int[] {Game.FIRE, Game.UP}); // Quit, Yes
        // the last press ends the MIDlet, so it is sent without waiting on the MIDlet's display
        org.microemu.MIDletBridge.getMIDletAccess(Emulator.midlet()).getDisplayAccess().keyPressed(Game.FIRE);
        Game.until("the MIDlet destroyed", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(org.microemu.MIDletBridge.getMIDletContext(Emulator.midlet()) == null);
            }
        });
        assertEquals("vibration saved as off", 0, Emulator.records("GD_Settings")[0][1]);
        assertNotNull(Emulator.records("GD_Records"));
    }
}
