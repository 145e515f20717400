/*
 * Opens the Options, Help and About entries of the main menu and checks what they show. The sound
 * setting cycles and is saved to the options record on each change. The five help pages open and
 * close, and the controls page scrolls. About shows the MIDlet version. @After returns to the main
 * menu between tests.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** Jobs: options kept in the "Options" record store, the help pages, about. */
public class MenuScreensTest {

    @BeforeClass
    public static void mainMenu() throws Exception {
        Play.toMainMenu(0);
    }

    @After
    public void backToMenu() throws Exception {
        Play.backToMenu();
    }

    @Test
    public void optionsCycleSoundVibrationBothOffAndAreSaved() throws Exception {
        Play.choose(3);
        Play.waitState(App.S_OPTIONS, 1000);
        MenuList options = Play.menu();
        assertEquals("Sound on", options.items[0]);
        // SOFT_R goes from Sound on to Vibrations on, RIGHT then gives Both off, and LEFT from
        // there gives Sound on. Each step is saved at once, and SoundPlayer.enabled is false while
        // vibrations alone are on.
        Emulator.key(Play.SOFT_R);
        assertEquals("Vibrations on", options.items[0]);
        assertEquals(App.SND_VIBRA, LocalGameTest.options()[0]);
        assertFalse(SoundPlayer.enabled);
        Emulator.key(Play.RIGHT);
        assertEquals("Both off", options.items[0]);
        assertEquals(App.SND_OFF, LocalGameTest.options()[0]);
        Emulator.key(Play.LEFT);
        assertEquals("Sound on", options.items[0]);
        assertEquals(App.SND_ON, LocalGameTest.options()[0]);
        assertTrue(SoundPlayer.enabled);
        Emulator.key(Play.SOFT_L);
        Play.waitState(App.S_MAIN_MENU, 1000);
    }

    @Test
    public void helpPagesScrollAndClose() throws Exception {
        Play.choose(4);
        Play.waitState(App.S_HELP, 1000);
        MenuList help = Play.menu();
        assertEquals(5, help.items.length);
        String[] titles = { "Game target", "Round", "Controls", "Scoring", "Multiplayer" };
        for (int page = 0; page < titles.length; page++) {
            Play.choose(page);
            // The help page states follow S_HELP_GAME in menu order, so page n is S_HELP_GAME + n.
            Play.waitState(App.S_HELP_GAME + page, 1000);
            MenuList text = Play.menu();
            assertEquals(titles[page], text.title);
            assertTrue(text.items.length > 1);
            if (page == 2) {
                // On the controls page, index 2, one DOWN scrolls by one line and UP scrolls back.
                Emulator.key(Play.DOWN);
                assertEquals(1, text.scrollOffset);
                Emulator.key(Play.UP);
                assertEquals(0, text.scrollOffset);
            }
            Emulator.key(Play.SOFT_L);
            Play.waitState(App.S_HELP, 1000);
        }
        Emulator.key(Play.SOFT_L);
        Play.waitState(App.S_MAIN_MENU, 1000);
    }

    @Test
    public void aboutShowsTheMidletVersion() throws Exception {
        Play.choose(5);
        Play.waitState(App.S_ABOUT, 1000);
        MenuList about = Play.menu();
        assertEquals("About", about.title);
        // The version line is the jad.MIDlet-Version system property with a "v" in front.
        assertEquals("v" + System.getProperty("jad.MIDlet-Version"), about.items[1]);
        Emulator.key(Play.SOFT_L);
        Play.waitState(App.S_MAIN_MENU, 1000);
    }
}
