/*
 * Boots once, then enters Play with no tutorial. Each test sets unlock fields in DataStore and
 * rebuilds the menus, so the lists reflect those fields, and then opens Training's difficulty
 * menu. Every test pass ends with SOFT_RIGHT back to the menus, because the next key sequence
 * expects that starting point.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.utils.MainMenu;

/** Menu rules that follow the unlocks: which difficulties can be picked, and how the fighter grid is walked. */
public class MenuRulesTest {

    private static MainMenu menu;

    @BeforeClass
    public static void mainMenu() throws Exception {
        Game.bootToMenu();
        menu = Gladiator2D.mainMenu;
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, no tutorial
    }

    /** Rebuilds the menus for the unlocks and opens Training's difficulty menu. */
    private static void trainingDifficulties(int unlockedDifficulty) throws Exception {
        // buildUpMenu must follow this assignment, since the menus read the unlock value when they
        // are built.
        DataStore.unlocked_difficulty = unlockedDifficulty;
        menu.buildUpMenu();
        Game.keys(new int[] {Game.FIRE, Game.UP, Game.FIRE}); // Play, Training
        assertEquals(MainMenu.MENU_DIFFICULTY, menu.menu.getCurrentMenu());
    }

    @Test
    public void normalIsSkippedWhileLockedAndHardIsListedOnceUnlocked() throws Exception {
        // For unlocked 0, 1 and 2, the list holds 2, 2 and 3 items. With nothing unlocked, DOWN
        // leaves the cursor on item 0 and difficulty 0 is picked; from 1 up it moves to item 1,
        // and difficulty 1 is picked.
        int[] items = {2, 2, 3};
        int[] afterDown = {0, 1, 1};
        for (int unlocked = 0; unlocked < items.length; unlocked++) {
            trainingDifficulties(unlocked);
            assertEquals(items[unlocked], menu.menu.getCurrentLength());
            Game.key(Game.DOWN);
            assertEquals(afterDown[unlocked], menu.menu.getCurrentItem());
            Game.key(Game.FIRE);
            assertEquals(afterDown[unlocked], DataStore.difficulty);
            Game.key(Game.SOFT_RIGHT); // back to the menus
        }
    }

    @Test
    public void theFighterGridWrapsAndKeepsTheCursorOffLockedFighters() throws Exception {
        DataStore.unlocked_character = 8;
        trainingDifficulties(0);
        Game.key(Game.FIRE);
        assertEquals(MainMenu.STATE_CHAR_SELECT, menu.state);
        int[] keys = {Game.LEFT, Game.RIGHT, Game.DOWN, Game.DOWN, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.DOWN};
        // Trace: LEFT from 0 wraps to 8, and RIGHT from 8 wraps to 0. DOWN goes to 5, and DOWN
        // again returns to 0. Four RIGHTs walk to 4, and DOWN from 4 lands on 8.
        int[] cursor = {8, 0, 5, 0, 1, 2, 3, 4, 8}; // rows 0..4 and 5..8
        for (int i = 0; i < keys.length; i++) {
            Game.key(keys[i]);
            assertEquals("after key " + i, cursor[i], index());
        }
        Game.key(Game.SOFT_RIGHT);

        DataStore.unlocked_character = 1;
        trainingDifficulties(0);
        Game.key(Game.FIRE);
        int[] lockedKeys = {Game.DOWN, Game.LEFT, Game.RIGHT, Game.RIGHT};
        // Only fighters 0 and 1 are reachable: DOWN and LEFT leave the cursor on 0, one RIGHT
        // reaches 1, and a second RIGHT stays there.
        int[] lockedCursor = {0, 0, 1, 1}; // fighters 2..7 are locked: rows of four, the cursor stays
        for (int i = 0; i < lockedKeys.length; i++) {
            Game.key(lockedKeys[i]);
            assertEquals("locked, after key " + i, lockedCursor[i], index());
        }
        Game.key(Game.SOFT_RIGHT);
    }

    /**
     * char_index is private to the menu, so it is read by reflection and unboxed.
     */
    private static int index() throws Exception {
        return ((Integer) Game.field(menu, "char_index")).intValue();
    }
}
