package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsavel.testkit.Emulator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Jobs: a 300-point lead wins; beating the hard CPU with a qualifying score asks for a name,
 * typed by multi-tap, and stores it in the hi-scores.
 */
public class WinTest {

    @Test
    public void leadOf300WinsThenNameEntryStoresTheScore() throws Exception {
        Kit.options(false);
        // Against the hard CPU, you are blue and move, 200 to 0 up, after 4 moves.
        Kit.savedGame(0, 2, 0, 0, 4, 200, 0, 0, 0, new int[][] {
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0 },
                { 4, 5, 5, 3, 1 },
                { 2, 2, 5, 6, 1 } }, new int[] { 2, 3, 4, 5 });
        Kit.start();
        Kit.pick(2, 0);
        final GameScreen game = Game.screen();
        Game.waitTurn(game, 0);
        Emulator.key(Kit.FIRE);
        Kit.until("game won", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(game.state == 9 && Kit.getInt(game, "endPhase") == 2);
            }
        });
        assertEquals("YOU WIN!", Strings.get(Kit.getInt(game, "endMessage")));
        assertEquals("save deleted at the end", null, Emulator.records("game"));
        assertTrue(Config.settings.challenge);
        assertEquals(320, Config.settings.points);

        Emulator.key(Kit.FIRE);
        Kit.waitState(17);
        Emulator.key('2');
        Emulator.key('3');
        Emulator.key('3');
        Emulator.key(Kit.FIRE);
        Kit.waitState(1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.records("hiscore")[0]));
        assertEquals("AE", in.readUTF());
        assertEquals(320, in.readInt());
        assertEquals(4, in.readInt());
    }
}
