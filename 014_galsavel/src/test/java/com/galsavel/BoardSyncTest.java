/*
 * Plays three turns from a saved two-player board and checks that the screen's board and the
 * Worker's board agree after each one. Each turn waits for the player's turn, presses DOWN to move
 * the cursor, and waits until the cursor settles on the slot. It then fires and waits for the
 * other player's turn, so slides, drops and removals have finished before anything is compared. It
 * then asks the Worker for its board and compares it with the same expected rows.
 */
package com.galsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galsavel.testkit.Emulator;

import org.junit.Test;

/**
 * The screen slides, drops and removes pieces itself; after pushes from the right, from the top
 * into a full column and from the top into a run, its board must still be the Worker's.
 */
public class BoardSyncTest {

    private static void turn(GameScreen game, int player, int downs, int slot, int[][] expected) throws Exception {
        Game.waitTurn(game, player);
        for (int i = 0; i < downs; i++) {
            Emulator.key(Kit.DOWN);
        }
        Game.waitCursor(game, slot);
        Emulator.key(Kit.FIRE);
        Game.waitTurn(game, 1 - player);
        assertArrayEquals(expected, Game.board(game));
        // Request 7 is the one whose reply this test reads back from worker.data as a 5 by 5 byte
        // board.
        game.worker.request(7);
        byte[][] b = (byte[][]) game.worker.data;
        int[][] rows = new int[5][5];
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                // The Worker's board is indexed [x][y] with y counted from the bottom, as
                // Kit.savedGame writes it, so row 4 - y flips it to rows from the top; b[4][0],
                // the bottom of the right column, lands in rows[4][4].
                rows[4 - y][x] = b[x][y];
            }
        }
        assertArrayEquals("the Worker's board", expected, rows);
    }

    @Test
    public void screenBoardFollowsTheWorker() throws Exception {
        Kit.options(false);
        Kit.savedGame(0, -1, 1, -1, 0, 0, 0, 0, 0, new int[][] {
                { 0, 0, 0, 0, 5 },
                { 0, 0, 0, 0, 6 },
                { 0, 0, 0, 0, 5 },
                { 0, 2, 0, 3, 6 },
                { 1, 2, 4, 3, 7 } }, new int[] { 3, 6, 2, 1 });
        Kit.start();
        Kit.pick(2, 0);
        GameScreen game = Game.screen();
        turn(game, 0, 2, 13, new int[][] {
                { 0, 0, 0, 0, 5 },
                { 0, 0, 0, 0, 6 },
                { 0, 0, 0, 0, 5 },
                { 0, 2, 3, 6, 3 },
                { 1, 2, 4, 3, 7 } });
        turn(game, 1, 4, 9, new int[][] {
                { 0, 0, 0, 0, 6 },
                { 0, 0, 0, 0, 5 },
                { 0, 0, 0, 0, 6 },
                { 0, 2, 3, 6, 5 },
                { 1, 2, 4, 3, 3 } });
        // The third drop into column 1 makes three 2s in a column; they are removed, which empties
        // that column and gives player 0 the 40 points checked below.
        turn(game, 0, 3, 6, new int[][] {
                { 0, 0, 0, 0, 6 },
                { 0, 0, 0, 0, 5 },
                { 0, 0, 0, 0, 6 },
                { 0, 0, 3, 6, 5 },
                { 1, 0, 4, 3, 3 } });
        assertEquals("the column of three 2s", 40, game.scores[0]);
        assertEquals(0, game.scores[1]);
    }
}
