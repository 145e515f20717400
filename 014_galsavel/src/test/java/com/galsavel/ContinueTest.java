/*
 * Plays one turn of a new game and reads the player to move from the "game" record. It leaves
 * through the right soft key and picks Continue, then checks that the mode and the board came
 * back. Last, it picks a new game twice: answering no keeps the record, and answering yes deletes
 * it.
 */
package com.galsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galsavel.testkit.Emulator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * Jobs: the game saves at each turn; Continue in the menu brings it back; a new game asks before it
 * replaces the save.
 */
public class ContinueTest {

    @Test
    public void savedEachTurnContinuedAndReplacedOnlyAfterTheQuestion() throws Exception {
        Kit.options(false);
        Kit.start();
        Kit.pick(1, 0);
        Kit.pick(3, 1);
        Kit.pick(4, 1);
        GameScreen game = Game.screen();
        Game.waitTurn(game, 0);
        Emulator.key(Kit.FIRE);
        Game.waitTurn(game, 1);
        int[][] board = Game.board(game);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Emulator.records("game")[0]));
        // Seven ints and one boolean come before the player field, in the order Kit.savedGame
        // writes: cpu, mode, moves, players, team, the boolean, score0 and score1.
        saved.skipBytes(7 * 4 + 1);
        assertEquals("player to move", 1, saved.readInt());

        Emulator.key(Kit.SOFT_RIGHT);
        Kit.pick(2, 0);
        game = Game.screen();
        Game.waitTurn(game, 1);
        assertEquals("four in a row", 1, game.mode);
        assertArrayEquals("the board is back", board, Game.board(game));

        Emulator.key(Kit.SOFT_RIGHT);
        Kit.pick(2, 1);
        // No keeps the save and leaves the app on screen 2, so the same item is picked again to
        // get the question a second time.
        Kit.answer(false);
        assertNotNull("save kept", Emulator.records("game"));
        assertEquals(2, Kit.state());
        Kit.pick(2, 1);
        assertEquals("START A NEW GAME? THE SAVED GAME WILL BE LOST.", "" + Strings.get(79));
        Kit.answer(true);
        Kit.ready(3);
        assertNull("save deleted", Emulator.records("game"));
    }
}
