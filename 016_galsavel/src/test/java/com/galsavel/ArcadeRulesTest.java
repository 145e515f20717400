/*
 * Checks the Arcade rules on a fight loaded through the menus and then frozen, so the tests change
 * it only by setting DataStore fields and forcing Arena states. Forcing the outro state applies a
 * cleared ladder's records and unlocks at once, and forcing the continue decision shows the fame
 * it costs. Each test starts from empty records and the first unlocks, and the saved records and
 * resume slot are read back from the emulator's stores.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** Arcade rules on a loaded fight whose loop is stopped: what a cleared ladder records and unlocks, and the continue cost. */
public class ArcadeRulesTest {

    /**
     * One arena is shared by every test; only the fields reset in noRecords are restored between
     * tests, so values such as g_total_fame carry over unless a test sets them.
     */
    private static Arena arena;

    @BeforeClass
    public static void fight() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, no tutorial
        Game.keys(new int[] {Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE}); // Arcade, Easy, Mace, fight
        Game.untilFight();
        Game.untilStatus(Arena.STATE_FIGHT);
        // Freezing stops the fight's own loop, so the state changes only through setState, tick
        // and the keys sent here.
        Game.freeze();
        arena = Game.arena();
    }

    @Before
    public void noRecords() {
        // The records table is 9 fighters by 6 columns; the tests read column 0 as fame and column
        // 1 as the Easy reputation.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 6; j++) {
                DataStore.arcade_records[i][j] = 0;
            }
        }
        DataStore.unlocked_character = 1;
        DataStore.unlocked_difficulty = 0;
        DataStore.unlock_hint = false;
    }

    /**
     * Entering STATE_ARCADE_OUTRO_SEQUENCE applies the clear for these values right away, since
     * the assertions follow with no ticks in between.
     */
    private static void clear(int fighter, int difficulty, int fame) {
        DataStore.playerChar = fighter;
        DataStore.difficulty = difficulty;
        DataStore.g_total_fame = fame;
        arena.setState(Arena.STATE_ARCADE_OUTRO_SEQUENCE);
    }

    @Test
    public void aFirstClearUnlocksTheNextFighterAndRecordsOnlyRise() throws Exception {
        // 600 fame is recorded as is, with reputation 2, because 500 to 749 is silver.
        clear(1, DataStore.DIFFICULTY_EASY, 600);
        assertEquals(2, DataStore.unlocked_character);
        assertEquals(600, DataStore.arcade_records[1][0]);
        assertEquals("500..749 is silver", 2, DataStore.arcade_records[1][1]);
        // The first GD_Records entry holds fighter 1's fame at offset 6 and its reputation at
        // offset 72, that is 9 * 6 + 9 * 2.
        byte[] saved = Emulator.records("GD_Records")[0];
        assertEquals(600, Game.intAt(saved, 6));
        assertEquals(2, Game.intAt(saved, 9 * 6 + 9 * 2));

        // A lower score neither unlocks again nor replaces the higher record.
        clear(1, DataStore.DIFFICULTY_EASY, 300);
        assertEquals("no second unlock", 2, DataStore.unlocked_character);
        assertEquals(600, DataStore.arcade_records[1][0]);
        assertEquals(2, DataStore.arcade_records[1][1]);

        clear(0, DataStore.DIFFICULTY_EASY, 800);
        assertEquals(3, DataStore.unlocked_character);
        assertEquals("750 and more is gold", 3, DataStore.arcade_records[0][1]);
    }

    @Test
    public void clearingWithEveryFirstSevenFighterUnlocksNormalThenMaximus() {
        // Fighters 0 to 5 already hold an Easy reputation, so clearing with fighter 6 unlocks
        // Normal, not a new fighter, and sets no hint.
        DataStore.unlocked_character = 6;
        for (int i = 0; i < 6; i++) {
            DataStore.arcade_records[i][1] = 1;
        }
        clear(6, DataStore.DIFFICULTY_EASY, 100);
        assertEquals(6, DataStore.unlocked_character);
        assertEquals(1, DataStore.unlocked_difficulty);
        assertFalse(DataStore.unlock_hint);

        for (int i = 0; i < 6; i++) {
            DataStore.arcade_records[i][3] = 1;
        }
        clear(6, DataStore.DIFFICULTY_NORMAL, 100);
        assertEquals("Maximus", 7, DataStore.unlocked_character);
        clear(7, DataStore.DIFFICULTY_NORMAL, 100);
        assertEquals("Commodus", 8, DataStore.unlocked_character);
    }

    @Test
    public void continuingCostsMoreOnHardAndWithoutEnoughFameOrDecliningTheGameIsOverAndItsSaveGone() throws Exception {
        // The cost shown is 150 on Easy and Normal and 200 on Hard.
        int[] cost = {150, 150, 200};
        for (int difficulty = 0; difficulty < cost.length; difficulty++) {
            DataStore.difficulty = difficulty;
            arena.setState(Arena.STATE_CONTINUE_DECISION);
            assertEquals(cost[difficulty], arena.displayed_fame);
        }

        DataStore.difficulty = DataStore.DIFFICULTY_EASY;
        // With only 100 fame against a cost of 150, ticking pays all 100 and leaves 50 shown as
        // still owed.
        DataStore.g_total_fame = 100;
        DataStore.saveLastGame(DataStore.MODE_ARCADE);
        assertNotNull(Emulator.records("GD_Resume0"));
        arena.setState(Arena.STATE_CONTINUE_DECISION);
        for (int i = 0; i < 200; i++) {
            arena.tick();
        }
        assertEquals(0, DataStore.g_total_fame);
        assertEquals(50, arena.displayed_fame);
        // Confirming then ends the game and deletes the saved ladder in GD_Resume0.
        Game.key(Game.FIRE);
        assertEquals(Arena.STATE_ARCADE_GAME_OVER, arena.status);
        assertNull(Emulator.records("GD_Resume0"));

        DataStore.saveLastGame(DataStore.MODE_ARCADE);
        arena.setState(Arena.STATE_CONTINUE_QUESTION);
        Game.key(Game.SOFT_RIGHT); // no: the lost game is not kept to resume
        assertEquals(Arena.STATE_ARCADE_GAME_OVER, arena.status);
        assertNull(Emulator.records("GD_Resume0"));
    }
}
