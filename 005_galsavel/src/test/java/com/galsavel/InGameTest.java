/*
 * Plays single turns of a two-player local game on one phone and checks the keys that act during a
 * turn: walk, power, gun angle, weapon and mole switch, map cursor, sound mode and fire. It also
 * covers the pause menu, an interrupted app, the Lift and Miner weapons and the team's mole icon
 * in the top bar. Each test starts a new game with play() and ends on the main menu, through
 * LocalGameTest.quit or the @After hook.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.galsavel.testkit.Emulator;

/** Jobs: the keys of a game turn, the sound key and the pause menu. */
public class InGameTest {

    @BeforeClass
    public static void mainMenu() throws Exception {
        Play.toMainMenu(0);
    }

    @After
    public void backToMenu() throws Exception {
        // Returns to the main menu after each test, so the next play() starts from there.
        Play.backToMenu();
    }

    /** Local game against a friend, first round running, the first player's turn. */
    static GameSession play() throws Exception {
        // Entry 0 of the main menu opens the local game, entry 1 there picks a friend as opponent,
        // and the right soft key leaves the round screen.
        Play.choose(0);
        Play.waitState(App.S_LOCAL_GAME, 1000);
        Play.choose(1);
        Play.waitState(App.S_NEXT_ROUND, 1000);
        Emulator.key(Play.SOFT_R);
        Play.waitPlaying();
        return Play.game();
    }

    @Test
    public void walkPowerAngleWeaponSwitchCursorSoundAndFire() throws Exception {
        final GameSession game = play();
        final Soldier mole = game.activeWorm;
        // a mole is one 12x15 tile of mole.png
        assertEquals(12, mole.width);
        assertEquals(15, mole.height);

        final int x = mole.x;
        // Holds LEFT for up to 1.5 s and stops as soon as the mole has moved left.
        Emulator.press(Play.LEFT);
        boolean walked = Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(mole.x < x);
            }
        }, 1500);
        Emulator.release(Play.LEFT);
        if (!walked) {
            // a wall on the left: walk the other way
            Play.hold(Play.RIGHT, "walked", new Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.valueOf(mole.x > x);
                }
            });
        }
        Play.hold(Play.UP, "power up", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Holding UP must raise the power above 17.
                return Boolean.valueOf(Play.intField(mole, "power") > 17);
            }
        });
        final int angle = Play.intField(mole, "angle");
        Play.hold('1', "angle turned", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int now = Play.intField(mole, "angle");
                // The angle moves in steps of 5 degrees. Adding 360 keeps the operand positive
                // when the angle rises: for example 270 to 275 gives 355, a multiple of 5.
                return Boolean.valueOf(now != angle && (angle - now + 360) % 5 == 0);
            }
        });

        Emulator.key('*');
        // One '*' press selects weapon 1, which shows in animFrame.
        assertEquals(1, mole.animFrame);

        // '7' hands control to the next mole of team 0, index 1.
        Emulator.key('7');
        assertTrue(game.activeWorm != mole);
        assertEquals(0, game.activeWorm.unitType);
        assertEquals(1, game.currentWorm);

        // Takes the MapView from the state manager so that cursor mode and cursor position can be
        // read directly.
        MapView view = (MapView) Play.app().stateManager.popScreen(true);
        Emulator.key('9');
        assertTrue(view.cursorMode);
        final int cursorX = view.cursorX;
        final MapView v = view;
        Play.hold(Play.RIGHT, "cursor moved", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(v.cursorX > cursorX);
            }
        });
        Emulator.key('5');
        // In cursor mode '5' must not fire.
        assertTrue("no shot in cursor mode", game.shot == null);
        Emulator.key('9');
        assertFalse(view.cursorMode);

        // '#' cycles the sound mode and saves it at once: vibration, then off. The third press
        // moves on from off.
        Emulator.key('#');
        assertEquals(App.SND_VIBRA, Play.app().options.soundMode);
        assertEquals(App.SND_VIBRA, LocalGameTest.options()[0]);
        Emulator.key('#');
        assertEquals(App.SND_OFF, Play.app().options.soundMode);
        Emulator.key('#');

        Emulator.key('5');
        assertNotNull(game.shot);
        assertEquals(1, game.activeWorm.shotCount);
        LocalGameTest.quit();
    }

    @Test
    public void pauseMenuResumeOptionsHelpQuit() throws Exception {
        final GameSession game = play();
        Emulator.key(Play.SOFT_R);
        Play.waitState(App.S_PAUSE_MENU, 1000);
        assertTrue(game.isSuspended());
        // The tick count is sampled while paused and must not change over 300 ms.
        final int ticks = game.tickCount;
        Thread.sleep(300);
        assertEquals("the game stands still", ticks, game.tickCount);

        Play.choose(0);
        Play.waitState(App.S_PLAYING, 1000);
        assertFalse(game.isSuspended());
        Play.waitUntil("the game runs again", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(game.tickCount > ticks);
            }
        }, 2000);

        Emulator.key(Play.SOFT_R);
        Play.waitState(App.S_PAUSE_MENU, 1000);
        Play.choose(1);
        Play.waitState(App.S_OPTIONS, 1000);
        Emulator.key(Play.SOFT_L);
        Play.waitState(App.S_PAUSE_MENU, 1000);
        Play.choose(2);
        Play.waitState(App.S_HELP, 1000);
        Emulator.key(Play.SOFT_L);
        Play.waitState(App.S_PAUSE_MENU, 1000);

        Play.choose(3);
        Play.waitState(App.S_QUIT_GAME_Q, 1000);
        // Answering no returns to the pause menu; the second Quit game is answered yes.
        Play.choose(0);
        Play.waitState(App.S_PAUSE_MENU, 1000);
        Play.choose(3);
        Play.choose(1);
        Play.waitState(App.S_GAME_STATS, 1000);
        StatsScreen result = (StatsScreen) Play.app().stateManager.popScreen(true);
        // two players on one phone: no "You won/lost" line; quitting leaves no winner, so KO.png
        assertEquals(null, result.resultText);
        int[] pixel = new int[1];
        result.resultImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xffa00000, pixel[0]);
        Emulator.key(Play.SOFT_R);
        Play.waitState(App.S_MAIN_MENU, 1000);
    }

    @Test
    public void interruptedGameComesBackOnThePauseMenu() throws Exception {
        final GameSession game = play();
        MIDletAccess access = MIDletBridge.getMIDletAccess(Play.app());
        // pauseApp and startApp are called directly, as on an interruption. The game stays
        // suspended and comes back on the pause menu until Resume is chosen.
        access.pauseApp();
        assertTrue(game.isSuspended());
        access.startApp();
        Emulator.settle();
        Play.waitState(App.S_PAUSE_MENU, 1000);
        assertTrue(game.isSuspended());
        Play.choose(0);
        Play.waitState(App.S_PLAYING, 1000);
        assertFalse(game.isSuspended());
        LocalGameTest.quit();
    }

    @Test
    public void liftRaisesAndMinerSinksTheMoleThatFires() throws Exception {
        final GameSession game = play();
        final Soldier mole = game.activeWorm;
        for (int i = 0; i < 4; i++) {
            Emulator.key('*');
        }
        // Four '*' presses select Lift, which is frame 4; five presses select Miner, frame 5.
        assertEquals(4, mole.animFrame); // Lift
        // Waits for solid ground right under the mole, so that y is read at rest before the shot.
        Play.waitUntil("mole standing", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(game.terrain.isOpaque(mole.x, mole.y + 1));
            }
        }, 3000);
        final int y = mole.y;
        Emulator.key('5');
        Play.waitUntil("lifted", new Callable<Boolean>() {
            public Boolean call() {
                // Lift must raise the mole by at least 4 pixels; Miner below must sink it by at
                // least 6.
                return Boolean.valueOf(mole.y <= y - 4);
            }
        }, 3000);
        LocalGameTest.quit();

        // A new game, so Miner is tried from a fresh first turn.
        final GameSession next = play();
        final Soldier miner = next.activeWorm;
        for (int i = 0; i < 5; i++) {
            Emulator.key('*');
        }
        assertEquals(5, miner.animFrame); // Miner
        Play.waitUntil("mole standing", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(next.terrain.isOpaque(miner.x, miner.y + 1));
            }
        }, 3000);
        final int depth = miner.y;
        Emulator.key('5');
        Play.waitUntil("sunk", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(miner.y >= depth + 6);
            }
        }, 4000);
        LocalGameTest.quit();
    }

    @Test
    public void topBarShowsTheCurrentTeamsMole() throws Exception {
        final GameSession game = play();
        int[] team = GameConfig.teamColors[game.players[game.currentSlot].team];
        // mole.plt's body colour (200, 200, 200) scaled by the team colour
        final int expected = 0xff000000 | (200 * team[0] / 256) << 16 | (200 * team[1] / 256) << 8 | 200 * team[2] / 256;
        Play.waitUntil("mole icon right of the turn timer", new Callable<Boolean>() {
            public Boolean call() {
                int[] screen = Emulator.screen();
                // the icon's tile is 12 px wide and ends 2 px from the right edge
                return Boolean.valueOf(screen[8 * 176 + 163] == expected && screen[8 * 176 + 172] == expected);
            }
        }, 3000);
        LocalGameTest.quit();
    }
}
