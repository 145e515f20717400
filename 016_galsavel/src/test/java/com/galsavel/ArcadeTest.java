package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.MainMenu;

/**
 * Arcade: new game, difficulty, fighter select with its info box, the versus ladder, a won fight, leaving
 * the ladder with a save, starting new over it, the last fight (reached by walking the ladder with the
 * GLADIUS code), the ending, and the unlock it brings.
 */
public class ArcadeTest {

    @Test
    public void winningTheLadderShowsTheEndingAndUnlocksAFighter() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.UP, Game.UP, Game.FIRE}); // About
        Game.keys(new int[] {'4', '5', '2', '3', '4', '8', '7'}); // GLADIUS: walk the ladder on the versus screen
        assertTrue(DataStore.cheat_fight);
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.FIRE}); // Play: the tutorial is offered first
        Game.keys(new int[] {Game.DOWN, Game.FIRE}); // No
        MainMenu menu = Gladiator2D.mainMenu;
        assertEquals(MainMenu.MENU_PLAY, menu.menu.getCurrentMenu());

        Game.key(Game.FIRE); // Arcade: no saved game, so straight to the difficulty
        assertNull(Emulator.records("GD_Resume0"));
        assertEquals(MainMenu.MENU_DIFFICULTY, menu.menu.getCurrentMenu());
        Game.key(Game.DOWN); // Normal is locked and skipped
        assertEquals(0, menu.menu.getCurrentItem());
        Game.key(Game.FIRE);
        assertEquals(MainMenu.STATE_CHAR_SELECT, menu.state);

        Game.keys(new int[] {Game.RIGHT, Game.RIGHT}); // Juba is still locked: the cursor stays on Amazon
        Game.key(Game.SOFT_LEFT);
        assertEquals(Boolean.TRUE, Game.field(menu, "isTextBoxShowing"));
        assertTrue(String.valueOf(Game.field(Game.field(menu, "textBox"), "text")).endsWith(Gladiator2D.TEXT.getText(65)));
        Game.key(Game.SOFT_RIGHT);
        Game.keys(new int[] {Game.LEFT, Game.FIRE}); // Mace
        assertEquals(MainMenu.STATE_VERSUS, menu.state);
        assertEquals(0, DataStore.playerChar);
        assertEquals(DataStore.arcade_opponents[0][0], DataStore.opponentChar);

        Game.key(Game.FIRE);
        winFight();
        Game.untilMenu();
        assertEquals(MainMenu.STATE_VERSUS, menu.state);
        assertEquals(1, DataStore.g_current_fight);
        assertEquals(DataStore.arcade_opponents[0][1], DataStore.opponentChar);

        Game.keys(new int[] {Game.SOFT_RIGHT, Game.UP, Game.FIRE}); // back to the menu? yes, saving the ladder
        assertEquals(MainMenu.STATE_MENU, menu.state);
        assertEquals("fight 2 saved", 1, Game.intAt(Emulator.records("GD_Resume0")[0], 3));
        assertEquals("back on the Arcade item", MainMenu.MENU_PLAY, menu.menu.getCurrentMenu());
        Game.key(Game.FIRE); // Arcade: resume or start new
        assertEquals(MainMenu.MENU_RESUME, menu.menu.getCurrentMenu());
        Game.keys(new int[] {Game.DOWN, Game.FIRE, Game.UP, Game.FIRE}); // Start new game, confirm: yes
        assertNull(Emulator.records("GD_Resume0"));
        assertEquals(MainMenu.MENU_DIFFICULTY, menu.menu.getCurrentMenu());
        Game.keys(new int[] {Game.FIRE, Game.FIRE}); // Easy, Mace
        assertEquals(0, DataStore.g_current_fight);

        Game.keys(new int[] {Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT}); // cheat: on to the last fight
        assertEquals(4, DataStore.g_current_fight);
        Game.key(Game.FIRE);
        winFight();
        Game.untilStatus(Arena.STATE_ARCADE_OUTRO_SEQUENCE);
        assertEquals(2, DataStore.unlocked_character);
        assertEquals("bronze reputation for Easy", 1, DataStore.arcade_records[0][1]);
        assertEquals("saved in GD_Records", 1, Game.intAt(Emulator.records("GD_Records")[0], 1));

        Game.fireUntilLeaves(Arena.STATE_ARCADE_OUTRO_SEQUENCE); // text pages, fame, reputation
        Game.untilMenu();
        assertEquals(MainMenu.STATE_MENU, menu.state);
        assertEquals("the unlock notice", Boolean.TRUE, Game.field(menu, "showMsg"));
        Game.key(Game.FIRE);
        assertFalse(((Boolean) Game.field(menu, "showMsg")).booleanValue());
    }

    /** Two knocked-out rounds, then the fame count; FIRE goes on to the versus ladder or the ending. */
    private static void winFight() throws Exception {
        Game.untilFight();
        Game.koOpponent();
        Game.untilStatus(Arena.STATE_ADD_FAME);
        Game.fireUntilLeaves(Arena.STATE_ADD_FAME);
        Game.koOpponent();
        Game.untilStatus(Arena.STATE_ADD_FAME);
        Game.fireUntilLeaves(Arena.STATE_ADD_FAME);
    }
}
