/*
 * Starts one Survival fight as Mace, waits for the fight state and stops the game loop, so each
 * test can set DataStore statics and arena fields by hand and step the arena itself with setState
 * and tick. All tests share that one arena and the static DataStore, so each test sets again the
 * values it reads.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** Survival rules on a loaded fight whose loop is stopped: the health carried on, the next opponent, the record. */
public class SurvivalRulesTest {

    private static Arena arena;

    @BeforeClass
    public static void fight() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE, Game.FIRE}); // Survival, Mace
        Game.untilFight();
        Game.untilStatus(Arena.STATE_FIGHT);
        Game.freeze();
        arena = Game.arena();
    }

    @Test
    public void aWonFightHealsByAThirdOfTheFameAtMostHalfOfWhatIsMissing() {
        // Health 60 with fame 90 gains 90 / 3 = 30, capped at half the missing 40, giving 80. Fame
        // 30 gains 10, under the cap of 20, giving 70. Health 100 misses nothing and stays at 100.
        int[][] cases = {{60, 90, 80}, {60, 30, 70}, {100, 60, 100}}; // health, fame, next health
        for (int i = 0; i < cases.length; i++) {
            // Reset on every pass, because the post-fight step overwrites survival_hp and moves
            // g_current_fight on.
            DataStore.survival_hp = 100;
            DataStore.g_current_fight = 1;
            arena.getPlayer().stopAnim();
            arena.getPlayer().health = cases[i][0];
            arena.getPlayer().fame = cases[i][1];
            arena.setState(Arena.STATE_POST_FIGHT);
            // With the loop stopped, only these ticks move the arena out of the post-fight state.
            while (arena.status == Arena.STATE_POST_FIGHT) {
                arena.tick();
            }
            assertEquals(Arena.STATE_ADD_FAME, arena.status);
            assertEquals(cases[i][2], DataStore.survival_hp);
        }
    }

    @Test
    public void afterTheLastOpponentTheListStartsAgainOnHarderDifficultySkippingThePlayer() {
        // The last index, so the next step wraps to the start of the list.
        DataStore.g_current_fight = DataStore.survival_opponents.length - 1;
        DataStore.difficulty = DataStore.DIFFICULTY_NORMAL;
        arena.getPlayer().stopAnim();
        arena.setState(Arena.STATE_POST_FIGHT);
        while (arena.status == Arena.STATE_POST_FIGHT) {
            arena.tick();
        }
        assertEquals(DataStore.DIFFICULTY_HARD, DataStore.difficulty);
        // The wrap lands on entry 0, which is the player's own fighter, so it is skipped to 1.
        assertEquals("opponent 0 is the player's Mace", 1, DataStore.g_current_fight);
        assertEquals(1, DataStore.opponentChar);
    }

    @Test
    public void theRecordKeepsMostWinsThenMostFame() throws Exception {
        DataStore.survival_records[0][0] = 3;
        DataStore.survival_records[0][1] = 100;
        // Wins are round minus one, starting from a record of 3 and 100. Round 4 with fame 150
        // ties on 3 wins and beats the fame, giving 3 and 150. Fame 50 loses the tie. Round 3
        // gives only 2 wins. Round 6 gives 5 wins, which wins despite fame 20.
        int[][] cases = {{4, 150, 3, 150}, {4, 50, 3, 150}, {3, 900, 3, 150}, {6, 20, 5, 20}}; // round, fame, record
        for (int i = 0; i < cases.length; i++) {
            arena.round = cases[i][0];
            DataStore.g_total_fame = cases[i][1];
            arena.setState(Arena.STATE_SURVIVAL_OVER);
            assertEquals("wins, case " + i, cases[i][2], DataStore.survival_records[0][0]);
            assertEquals("fame, case " + i, cases[i][3], DataStore.survival_records[0][1]);
        }
        // Entering the over state alone saves the records store; the survival record sits at 9 * 6
        // and the next position.
        byte[] saved = Emulator.records("GD_Records")[0];
        assertEquals(5, Game.intAt(saved, 9 * 6));
        assertEquals(20, Game.intAt(saved, 9 * 6 + 1));
    }
}
