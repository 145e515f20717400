package com.galsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galsavel.testkit.Emulator;

import org.junit.Test;

/**
 * Job: the game. The piece moves round the U path, a push slides the row, a run of three scores
 * and the chain it sets off scores double, and the llamas move over to the leader.
 */
public class GamePlayTest {

    @Test
    public void moveRoundThePathPushAndScoreAChain() throws Exception {
        Kit.options(false);
        // Two players, classic mode, the first (blue) player to push a 2.
        Kit.savedGame(0, -1, 1, -1, 0, 0, 0, 0, 0, new int[][] {
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 4, 5, 5, 3, 1 },
                { 2, 2, 5, 6, 1 } }, new int[] { 2, 3, 4, 5 });
        Kit.start();
        Kit.pick(2, 0);
        final GameScreen game = Game.screen();
        Game.waitTurn(game, 0);

        Emulator.key(Kit.UP);
        Emulator.key(Kit.UP);
        Game.waitCursor(game, 2);
        Emulator.key(Kit.DOWN);
        Emulator.key(Kit.DOWN);
        Game.waitCursor(game, 0);
        Emulator.key(Kit.FIRE);
        Game.waitTurn(game, 1);

        assertEquals("40 for the run of 2s, then 40 x 2 for the 5s it drops together", 120, game.scores[0]);
        assertArrayEquals(new int[][] {
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 1 },
                { 4, 0, 0, 3, 6 } }, Game.board(game));
        assertEquals("two llamas (one per 60 points) cross to the leader's side", 7, game.leftBalls.size());
        assertEquals(3, game.rightBalls.size());
    }

    @Test
    public void aLlamaRestsWhereItsWalkEndsEvenWhenSentUnder2PxAway() throws Exception {
        // a llama walks over to the other side, as the screen sends one to the leader
        Ball llama = new Ball((byte) 1, 200, 300);
        llama.setPosition(40, 300);
        for (int i = 0; i < 100 && llama.needsResort(); i++) {
            llama.update();
        }
        assertEquals(40, llama.getX());
        assertEquals("the walk ends with the rest animation", 0, llama.getAction());

        // on its way back it is sent to a spot 1 px from where it stands: it stops there
        llama.setPosition(200, 300);
        llama.update();
        llama.setPosition(llama.getX() + 1, 300);
        llama.update();
        assertEquals(0, llama.getAction());
    }
}
