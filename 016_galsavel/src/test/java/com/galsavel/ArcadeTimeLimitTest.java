package com.galsavel;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Arcade with a time limit: rounds the player wins on time count, so a knock-out after two of them wins the
 * fight. The loop is stopped and the test ticks the arena itself.
 */
public class ArcadeTimeLimitTest {

    private static Arena arena;

    @Test
    public void aKnockOutAfterTwoRoundsWonOnTimeWinsTheFight() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, no tutorial
        Game.keys(new int[] {Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE}); // Arcade, Easy, Mace, fight
        Game.untilFight();
        Game.untilStatus(Arena.STATE_FIGHT);
        Game.freeze();
        arena = Game.arena();
        DataStore.g_timeLimit = DataStore.TIME_60;
        DataStore.round_time[DataStore.TIME_60] = 2;
        arena.restartFight();

        for (int round = 1; round <= 2; round++) {
            tickUntil(Arena.STATE_FIGHT);
            arena.getOpponent().recoveryTime = Long.MAX_VALUE; // the AI stays put
            arena.getOpponent().health = 50;
            tickUntil(Arena.STATE_POST_FIGHT);
            assertEquals("won on time", round, arena.getPlayer().roundWons);
            tickUntil(Arena.STATE_PRE_FIGHT);
        }
        assertEquals(3, arena.round);
        tickUntil(Arena.STATE_FIGHT);
        arena.getOpponent().health = 0;
        tickUntil(Arena.STATE_ADD_FAME);
        arena.getPlayer().fame = 0;
        Game.key(Game.FIRE);
        assertEquals("on to the second opponent", 1, DataStore.g_current_fight);
        Game.until("the versus ladder", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.screen() == Gladiator2D.mainMenu);
            }
        });
    }

    private static void tickUntil(int status) {
        for (int i = 0; i < 1000 && arena.status != status; i++) {
            arena.tick();
        }
        assertEquals(status, arena.status);
    }
}
