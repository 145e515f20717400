package com.galsavel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Arcade: losing a fight asks whether to continue, which costs 150 fame on Easy, then the fight starts over. */
public class ArcadeContinueTest {

    @Test
    public void continuingALostFightCostsFameAndRestartsIt() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, no tutorial
        Game.keys(new int[] {Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE}); // Arcade, Easy, Mace, fight
        Game.untilFight();
        Game.untilStatus(Arena.STATE_FIGHT);
        DataStore.g_total_fame = 200; // fame won in earlier fights
        int opponent = DataStore.opponentChar;

        Game.koPlayer();
        Game.untilStatus(Arena.STATE_PRE_FIGHT);
        assertEquals(2, Game.arena().round);
        Game.koPlayer();
        Game.untilStatus(Arena.STATE_CONTINUE_QUESTION);

        Game.key(Game.FIRE); // yes
        Game.untilStatus(Arena.STATE_CONTINUE_DECISION);
        Game.until("fame paid", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.arena().displayed_fame == 0);
            }
        });
        assertEquals(50, DataStore.g_total_fame);

        Game.key(Game.FIRE);
        Game.untilStatus(Arena.STATE_PRE_FIGHT);
        Arena arena = Game.arena();
        assertEquals(1, arena.round);
        assertEquals(0, arena.getPlayer().roundWons);
        assertEquals(0, arena.getOpponent().roundWons);
        assertEquals(opponent, DataStore.opponentChar);
        assertEquals(0, DataStore.g_current_fight);
    }
}
