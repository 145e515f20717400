/*
 * Walks Help's text items and then About, reading each text box's string from the menu's private
 * fields, types the unlock code and checks both DataStore and the GD_Records store, and finally
 * starts the tutorial from Help. Every key sequence counts from the cursor position the previous
 * step left.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.MainMenu;

/** Help (instructions, controls, tutorial) and About, which shows the MIDlet-Version and takes the unlock code. */
public class HelpAboutTest {

    @Test
    public void helpShowsItsTextsAndAboutShowsTheVersion() throws Exception {
        Game.bootToMenu();
        MainMenu menu = Gladiator2D.mainMenu;
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.FIRE});
        assertEquals(MainMenu.MENU_HELP, menu.menu.getCurrentMenu());
        Game.key(Game.FIRE);
        assertEquals(Gladiator2D.TEXT.getText(46), box(menu));
        Game.key(Game.SOFT_RIGHT);
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        assertEquals(Gladiator2D.TEXT.getText(45), box(menu));
        // The first SOFT_RIGHT closes the text box and the second leaves Help, and the cursor
        // comes back on the Help item.
        Game.keys(new int[] {Game.SOFT_RIGHT, Game.SOFT_RIGHT});
        assertEquals(MainMenu.MENU_MAIN, menu.menu.getCurrentMenu());
        assertEquals("back on Help", MainMenu.ITEM_HELP, menu.menu.getCurrentItem());

        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        assertEquals("v" + System.getProperty("jad.MIDlet-Version") + "\n\n" + Gladiator2D.TEXT.getText(32) + "\n", box(menu));
        Game.keys(new int[] {'2', '4', '2', '6', '7', '4', '6', '6'}); // CHAMPION
        assertEquals(8, DataStore.unlocked_character);
        assertEquals(2, DataStore.unlocked_difficulty);
        byte[] records = Emulator.records("GD_Records")[0];
        // The record starts with 9*6 + 9*2 = 72 ints, so ints 72 and 73 hold the unlocked fighter
        // and difficulty.
        assertEquals(8, Game.intAt(records, 9 * 6 + 9 * 2));
        assertEquals(2, Game.intAt(records, 9 * 6 + 9 * 2 + 1));
        assertEquals("unlock notice", Boolean.TRUE, Game.field(menu, "showMsg"));
        Game.key(Game.FIRE);

        // The unlock rebuilds the menu with the cursor on item 0, so the next keys count from
        // Play.
        assertEquals("the rebuilt menu starts on Play", 0, menu.menu.getCurrentItem());
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE}); // Help, Tutorial
        Game.untilFight();
        assertEquals(DataStore.MODE_TUTORIAL, DataStore.g_game_mode);
        assertTrue(Game.arena().round == 1);
    }

    /**
     * The showing flag is asserted first, so reading a closed box fails here instead of returning
     * an old text.
     */
    private static String box(MainMenu menu) throws Exception {
        assertEquals(Boolean.TRUE, Game.field(menu, "isTextBoxShowing"));
        return (String) Game.field(Game.field(menu, "textBox"), "text");
    }
}
