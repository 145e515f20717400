/*
 * Walks the new-game screens in order: game type (3), opponent (4), CPU strength (5) and team (6).
 * It picks poker against the hard CPU and takes the red team. It then checks the mode, the CPU
 * level, the players, the save written after the CPU's turn, and a plausible card count.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galsavel.testkit.Emulator;

import org.junit.Test;

/** Job: a new game is set up by game type, opponent, CPU strength and team, then the game starts. */
public class NewGameTest {

    @Test
    public void pokerAgainstHardCpuAsRedTeam() throws Exception {
        Kit.options(false);
        Kit.start();
        Kit.pick(1, 0);
        Kit.ready(3);
        ChoiceMenu types = (ChoiceMenu) Kit.get(Kit.screen(), "tb");
        Emulator.key(Kit.UP);
        // There are three types, so UP from index 0 wraps to 2 and DOWN brings it back to 0.
        assertEquals("up from the first type wraps to the last", 2, types.getSelected());
        Emulator.key(Kit.DOWN);
        assertEquals(0, types.getSelected());
        Kit.pick(3, 2);
        Kit.pick(4, 0);
        Kit.pick(5, 2);
        Kit.waitState(6);
        // RIGHT on the team screen moves iSel from 0 to 1, and 1 is the red team the game later
        // reports as humanPlayer.
        Emulator.key(Kit.RIGHT);
        assertEquals("red team shown", 1, Kit.getInt(Kit.screen(), "iSel"));
        Emulator.key(Kit.FIRE);
        GameScreen game = Game.screen();

        assertEquals("poker", 2, game.mode);
        assertEquals("hard CPU", 2, Config.settings.cpuLevel);
        assertEquals("you play red", 1, game.humanPlayer);
        assertEquals("the CPU plays blue and moves first", 0, game.cpuPlayer);
        Game.waitTurn(game, 1);
        assertNotNull("the turn was saved", Emulator.records("game"));
        int cards = 0;
        int[][] board = Game.board(game);
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                cards += board[y][x] > 0 ? 1 : 0;
            }
        }
        // The test allows any count from 1 to 11, since the CPU may have cleared cards by making a
        // hand.
        assertTrue("two rows dealt plus the CPU's card, fewer if it made a hand", cards > 0 && cards <= 11);
    }
}
