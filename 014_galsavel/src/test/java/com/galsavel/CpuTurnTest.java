package com.galsavel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job: the CPU's turns. The medium CPU moves the piece to the one slot that scores and pushes it. */
public class CpuTurnTest {

    @Test
    public void cpuTakesTheScoringSlotThenItIsYourTurn() throws Exception {
        Kit.options(false);
        // Against the medium CPU; you took the red team, so the CPU is blue (player 0) and moves now.
        Kit.savedGame(0, 1, 0, 1, 0, 0, 0, 0, 7, new int[][] {
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 4, 5, 5, 3, 1 },
                { 2, 2, 5, 6, 1 } }, new int[] { 2, 3, 4, 5 });
        Kit.start();
        Kit.pick(2, 0);
        GameScreen game = Game.screen();
        assertEquals("the CPU", 0, game.cpuPlayer);
        Game.waitTurn(game, 1);
        assertEquals("the CPU's push at the bottom left scored", 120, game.scores[0]);
        assertEquals(0, game.cursorIndex);
        assertEquals(0, game.scores[1]);
    }
}
