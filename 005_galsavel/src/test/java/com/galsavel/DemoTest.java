/*
 * Starts the demo from the main menu, where both sides are bots, and waits until the active mole
 * has fired at least once. It then checks that the right soft key returns to the main menu within
 * a second and clears the session's players.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** Job: the demo, the AI playing against itself, left with a soft key. */
public class DemoTest {

    @Test
    public void aiPlaysAiUntilASoftKey() throws Exception {
        Play.toMainMenu(0);
        Play.choose(2);
        Play.waitPlaying();
        final GameSession game = Play.game();
        assertTrue(game.demoMode);
        assertEquals(GameSession.PT_BOT, game.players[0].kind);
        assertEquals(GameSession.PT_BOT, game.players[1].kind);
        Play.waitUntil("the AI aims", new Callable<Boolean>() {
            public Boolean call() {
                // The null check keeps the poll running while no mole is active.
                Soldier mole = game.activeWorm;
                return Boolean.valueOf(mole != null && mole.shotCount > 0);
            }
        }, 20000);
        Emulator.key(Play.SOFT_R);
        Play.waitState(App.S_MAIN_MENU, 1000);
        assertNull(game.players);
    }
}
