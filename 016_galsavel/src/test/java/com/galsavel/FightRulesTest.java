/*
 * Boots one training fight of Mace against the opponent one step to the right in the fighter grid,
 * stops the game loop, and then calls Fighter and Arena methods directly, so each frame, tick and
 * grade happens on the test thread. The arena and both fighters are shared by every test, and each
 * test changes their fields in place. That is why each test first resets what it reads, through
 * nextToEachOther or restartFight. The last test also leaves the shared DataStore time limit set.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of a round, checked on a loaded fight (Mace against Amazon) whose loop is stopped: hits and fame,
 * blocking and its recovery, the special's timing grades, death, and the time limit.
 */
public class FightRulesTest {

    private static Arena arena;
    private static Fighter mace, amazon;

    @BeforeClass
    public static void fight() throws Exception {
        // training(1) ends with the arena in STATE_FIGHT; freeze then stops the loop, so nothing
        // but these tests advances the fight.
        Game.bootToMenu();
        Game.training(1);
        Game.freeze();
        arena = Game.arena();
        mace = arena.getPlayer();
        amazon = arena.getOpponent();
    }

    /**
     * Clears the attacker's move, sets a normal attack at frame 0 and advances a single frame, so
     * the hit lands at once without the stopped loop. It relies on the fighters already standing
     * next to each other.
     */
    private static void attack(Fighter attacker, Fighter defender) {
        attacker.stopAnim();
        attacker.currentAnim = Fighter.ANIM_NORMAL_ATTACK;
        attacker.currentFrame = 0;
        attacker.advanceFrame(); // frame 1 deals the damage
    }

    /**
     * Besides placing the fighters at 4 and 5 with full health, this resets mace.recoveryTime,
     * because a blocked attack leaves mace recovering, and startAnim refuses new moves while he
     * recovers.
     */
    private static void nextToEachOther() {
        arena.setState(Arena.STATE_FIGHT);
        mace.stopAnim();
        amazon.stopAnim();
        mace.setPosition(4);
        amazon.setPosition(5);
        mace.recoveryTime = -1;
        mace.health = 100;
        amazon.health = 100;
    }

    @Test
    public void hitsCostHealthAndWinFameButABlockOnlyStallsTheAttacker() {
        nextToEachOther();
        attack(mace, amazon);
        // The message is the expected arithmetic: 3 + 4/2 = 5, times 10/10 stays 5, minus 2/2
        // gives 4 damage, and 100 - 4 = 96.
        assertEquals("(3 + 4 / 2) * 10 / 10 - 2 / 2", 96, amazon.health);
        // In integer arithmetic, 3 + 6/4 = 4, then 4 * 2 / 3 = 2.
        assertEquals("(3 + 3 * 2 / 4) * 2 / 3", 2, mace.fame);
        assertEquals(Fighter.ANIM_HITTED, amazon.currentAnim);

        nextToEachOther();
        // Setting the field directly makes Amazon block without going through startAnim.
        amazon.currentAnim = Fighter.ANIM_BLOCK;
        attack(mace, amazon);
        assertEquals(100, amazon.health);
        assertTrue(mace.isRecovering());
        // The attack animation is still current after this call, which shows the move was refused.
        mace.startAnim(Fighter.ANIM_CHEER);
        assertEquals("no new move while recovering", Fighter.ANIM_NORMAL_ATTACK, mace.currentAnim);
    }

    @Test
    public void aFighterDiesWhenAHitEmptiesHisHealthEvenWhileRecovering() {
        nextToEachOther();
        amazon.currentAnim = Fighter.ANIM_BLOCK;
        attack(mace, amazon);
        assertTrue(mace.isRecovering());
        mace.stopAnim();
        // Mace is stripped of his attack and left with 3 health, while still recovering from the
        // blocked hit, so Amazon's single normal attack must take him to zero or below.
        mace.health = 3;
        attack(amazon, mace);
        assertTrue(mace.health <= 0);
        assertEquals(Fighter.ANIM_DEATH, mace.currentAnim);
    }

    @Test
    public void theSpecialBarGradesTheStopPosition() {
        // The two arrays are paired by index. They probe both sides of the 3000/3300 and 6000/6600
        // boundaries, plus 11000, which lies past 10000 and grades as failed again.
        int[] percent = {0, 3000, 3300, 6000, 6600, 10000, 11000};
        int[] grade = {Fighter.SPECIAL_FAILED, Fighter.SPECIAL_OK, Fighter.SPECIAL_GOOD, Fighter.SPECIAL_GOOD,
                Fighter.SPECIAL_PERFECT, Fighter.SPECIAL_PERFECT, Fighter.SPECIAL_FAILED};
        for (int i = 0; i < percent.length; i++) {
            nextToEachOther();
            // The bar is reinitialised in each pass so that no earlier result carries over;
            // specPercent is then overwritten to stop the bar at an exact value.
            arena.initSpecialBar();
            arena.specPercent = percent[i];
            arena.stopSpecBar();
            assertEquals("stopped at " + percent[i], grade[i], mace.specialResult);
            assertEquals(grade[i] != Fighter.SPECIAL_FAILED, mace.isSpecialSuccess);
        }
    }

    @Test
    public void theAiCountsTheTicksSinceItLastStoodNextToItsOpponentAgainEachRound() throws Exception {
        FighterAI ai = (FighterAI) Game.field(arena, "ai");
        arena.restartFight();
        nextToEachOther();
        amazon.recoveryTime = Long.MAX_VALUE; // the AI stays put
        // The second argument is the tick count; at tick 100 the fighters still stand at 4 and 5.
        ai.update(0, 100); // next to each other
        // Moving Amazon away leaves the last adjacent tick at 100, so 103 gives 3 and 106 gives 6.
        amazon.setPosition(7);
        ai.update(0, 103);
        assertEquals(Long.valueOf(3), Game.field(ai, "special_wait_time"));
        ai.update(0, 106);
        assertEquals("still counted from tick 100", Long.valueOf(6), Game.field(ai, "special_wait_time"));

        // Counting from the old tick 100 at the new tick 3 would give a negative wait, which the
        // assertion rules out.
        arena.restartFight(); // the next round's ticks start at 0 again
        amazon.recoveryTime = Long.MAX_VALUE;
        ai.update(0, 3);
        assertTrue("counted within the new round", ((Long) Game.field(ai, "special_wait_time")).longValue() >= 0);
    }

    @Test
    public void whenTimeRunsOutTheHealthierFighterTakesTheRound() {
        DataStore.g_timeLimit = DataStore.TIME_60;
        // A round time of 2 ends each round on the second tick, so the first tick stays in FIGHT
        // and the second moves to POST_FIGHT.
        DataStore.round_time[DataStore.TIME_60] = 2;
        // At 40 against 90 the opponent scores, and at 70 against 30 the player scores. At 50
        // against 50 neither does, and the wins stay {1, 1}. Wins add up across passes, because
        // they are reset only before the loop.
        int[][] health = {{40, 90}, {70, 30}, {50, 50}};
        int[][] wins = {{0, 1}, {1, 1}, {1, 1}};
        mace.roundWons = 0;
        amazon.roundWons = 0;
        for (int i = 0; i < health.length; i++) {
            arena.restartFight();
            arena.setState(Arena.STATE_FIGHT);
            amazon.recoveryTime = Long.MAX_VALUE; // the AI stays put
            mace.health = health[i][0];
            amazon.health = health[i][1];
            arena.tick();
            assertEquals(Arena.STATE_FIGHT, arena.status);
            arena.tick();
            assertEquals(Arena.STATE_POST_FIGHT, arena.status);
            assertEquals("player's rounds", wins[i][0], mace.roundWons);
            assertEquals("opponent's rounds", wins[i][1], amazon.roundWons);
        }
        // The rounds ended on time, so no death animation has started.
        assertFalse(mace.currentAnim == Fighter.ANIM_DEATH);
    }
}
