/*
 * Opens Options after sound was answered No, toggles each option by key, then changes the
 * language. It checks the rebuilt menu and the bytes saved to GD_Settings, and finally reads the
 * option labels back. Each key sequence counts from the cursor left by the one before.
 */
package com.galsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.MainMenu;
import com.galsavel.utils.SimpleMenu;

/** Options: sound, vibration, time limit, and the language, whose change reloads the texts and saves the settings. */
public class OptionsTest {

    @Test
    public void optionsToggleAndTheLanguageChangeSavesTheSettings() throws Exception {
        Game.bootToMenu(); // sound was answered with No
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        MainMenu mainMenu = Gladiator2D.mainMenu;
        assertEquals(MainMenu.MENU_OPTIONS, mainMenu.menu.getCurrentMenu());

        // FIRE on the first item switches sound from the off state chosen at boot to on.
        Game.key(Game.FIRE);
        assertEquals("sound on", 1, DataStore.opt_soundVolume);
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        assertFalse("vibration off", DataStore.opt_vibration);
        // RIGHT steps the time limit: from 90s it wraps to off, and the next RIGHT gives 60s.
        Game.keys(new int[] {Game.DOWN, Game.RIGHT});
        assertEquals("90s wraps to off", DataStore.TIME_OFF, DataStore.g_timeLimit);
        Game.key(Game.RIGHT);
        assertEquals(DataStore.TIME_60, DataStore.g_timeLimit);

        // The old menu is kept to prove the language change builds a new one.
        SimpleMenu before = mainMenu.menu;
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        assertEquals(MainMenu.MENU_LANGUAGE, mainMenu.menu.getCurrentMenu());
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.FIRE}); // Francais
        Game.untilMenu();
        assertEquals(2, Gladiator2D.TEXT.getLanguage());
        assertEquals(Gladiator2D.TEXT.getText(com.galsavel.utils.GameText.MENU_PLAY), "Play");
        assertFalse("menu rebuilt from the reloaded texts", before == mainMenu.menu);
        assertEquals(MainMenu.MENU_LANGUAGE, mainMenu.menu.getCurrentMenu());
        // The rebuilt language menu keeps the cursor on the item just chosen, item 2.
        assertEquals(2, mainMenu.menu.getCurrentItem());
        // The bytes are sound 1, vibration 0, the time-limit byte set to TIME_60 above, and then
        // language 2 as a four-byte int: 0, 0, 0, 2.
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0, 0, 2}, Emulator.records("GD_Settings")[0]);

        Game.key(Game.SOFT_RIGHT);
        assertEquals(MainMenu.MENU_OPTIONS, mainMenu.menu.getCurrentMenu());
        // The labels are built from the current option values when the menu is rebuilt.
        assertEquals("Sound On", mainMenu.menu.getItemAt(0).getText());
        assertEquals("Vibration Off", mainMenu.menu.getItemAt(1).getText());
        assertEquals("Time limit: 60s", mainMenu.menu.getItemAt(2).getText());
    }
}
