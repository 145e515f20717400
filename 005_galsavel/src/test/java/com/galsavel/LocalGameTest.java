/*
 * Plays local games from the main menu: against the AI over two rounds won by knocking out its
 * moles, and against a friend through one turn each. It also checks that the Rounds and AI skill
 * settings wrap within their ranges. The static helpers serve InGameTest too: knockOut ends a
 * round by damage, quit leaves a game through the pause menu, and options decodes the saved
 * options record.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** Jobs: a local game against the AI and against a friend on one phone, with its round screens. */
public class LocalGameTest {

    @BeforeClass
    public static void mainMenu() throws Exception {
        Play.toMainMenu(0);
    }

    @After
    public void backToMenu() throws Exception {
        Play.backToMenu();
    }

    @Test
    public void versusAiTwoRoundsThenGameStatsThenMenu() throws Exception {
        Play.choose(0);
        Play.waitState(App.S_LOCAL_GAME, 1000);
        MenuList menu = Play.menu();
        App.Settings options = Play.app().options;
        // Two DOWN presses reach Rounds, item 2; one more reaches AI skill, item 3.
        Emulator.key(Play.DOWN);
        Emulator.key(Play.DOWN);
        // The loops step until the wanted value, whatever the starting value is.
        while (options.rounds != 2) {
            Emulator.key(Play.LEFT);
        }
        assertEquals("Rounds: 2", menu.items[2]);
        Emulator.key(Play.DOWN);
        while (options.wormsPerTeam != 6) {
            Emulator.key(Play.RIGHT);
        }
        assertEquals("AI skill: 6", menu.items[3]);
        // The options record is rewritten as soon as a value changes; fields 3 and 4 hold the
        // rounds and the AI skill.
        assertEquals(2, options()[3]);
        assertEquals(6, options()[4]);

        Emulator.key(Play.DOWN);
        Emulator.key(Play.SOFT_R);
        Play.waitState(App.S_NEXT_ROUND, 1000);
        GameSession game = Play.game();
        assertEquals(GameSession.PT_BOT, game.players[1].kind);
        assertEquals(2, game.maxRounds);
        // The AI skill value reaches the session as roundLength.
        assertEquals(6, game.roundLength);

        for (int round = 1; round <= 2; round++) {
            // Mode 0 of a StatsScreen is the next-round screen; mode 1 is the round stats.
            StatsScreen next = (StatsScreen) Play.app().stateManager.popScreen(true);
            assertEquals("Next round", next.title);
            assertEquals(0, next.mode);
            Emulator.key(Play.SOFT_R);
            Play.waitPlaying();
            assertEquals(round, game.round);
            assertEquals(4, game.worms.length);
            // the AI's two moles take fatal hits from the player
            knockOut(game, 1, 0);
            Play.waitState(App.S_ROUND_STATS, 10000);
            StatsScreen stats = (StatsScreen) Play.app().stateManager.popScreen(true);
            assertEquals("Round stats", stats.title);
            assertEquals(1, stats.mode);
            assertEquals(0, game.roundWinner);
            assertEquals(2, game.players[0].score);
            assertEquals(round, game.players[0].roundsWon);
            Emulator.key(Play.SOFT_R);
            // Only the first round is followed by another next-round screen; the game stats come
            // after the second.
            if (round == 1) {
                Play.waitState(App.S_NEXT_ROUND, 1000);
            }
        }
        Play.waitState(App.S_GAME_STATS, 1000);
        StatsScreen result = (StatsScreen) Play.app().stateManager.popScreen(true);
        assertEquals("Game stats", result.title);
        assertEquals("You WON", result.resultText);
        assertNotNull(result.resultImage);
        assertEquals(4, game.players[0].totalScore);
        Emulator.key(Play.SOFT_R);
        Play.waitState(App.S_MAIN_MENU, 1000);
        // Leaving the game stats clears the session's players.
        assertNull(game.players);
    }

    @Test
    public void versusFriendTakesTurnsOnOnePhone() throws Exception {
        Play.choose(0);
        Play.waitState(App.S_LOCAL_GAME, 1000);
        Play.choose(1);
        Play.waitState(App.S_NEXT_ROUND, 1000);
        final GameSession game = Play.game();
        assertEquals(GameSession.PT_HUMAN, game.players[1].kind);
        Emulator.key(Play.SOFT_R);
        Play.waitPlaying();
        // every mole starts turned towards the middle of the map (facingLeft on the left half)
        for (int i = 0; i < game.worms.length; i++) {
            Soldier m = game.worms[i];
            assertEquals("mole " + i + " at x " + m.x, m.x < game.terrain.width / 2, m.facingLeft);
        }
        int first = game.currentSlot;
        final Soldier mole = game.activeWorm;
        // tilt the gun away from straight up, then fire: the turn goes to the friend
        Play.hold('3', "angle turned", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(Play.intField(mole, "angle") >= 300);
            }
        });
        Emulator.key('5');
        Play.waitUntil("shot fired", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(mole.shotCount == 1);
            }
        }, 2000);
        Play.waitUntil("friend's turn", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the shot to end, with shot set to null, and the turn to leave slot 0;
                // the 15 s allows for the flight.
                return Boolean.valueOf(game.shot == null && game.currentSlot != 0);
            }
        }, 15000);
        assertEquals(0, first);
        final Soldier friend = game.activeWorm;
        assertEquals(1, friend.unitType);
        final int angle = Play.intField(friend, "angle");
        Play.hold('1', "friend's gun turned", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(Play.intField(friend, "angle") != angle);
            }
        });
        quit();
    }

    @Test
    public void roundsWrapWithin1To10AndSkillWithin0To9() throws Exception {
        Play.choose(0);
        Play.waitState(App.S_LOCAL_GAME, 1000);
        MenuList menu = Play.menu();
        App.Settings options = Play.app().options;
        Emulator.key(Play.DOWN);
        Emulator.key(Play.DOWN);
        while (options.rounds != 1) {
            Emulator.key(Play.LEFT);
        }
        // One LEFT from 1 wraps Rounds to 10, and RIGHT brings it back to 1; for AI skill, RIGHT
        // from 9 wraps to 0 and LEFT returns to 9.
        Emulator.key(Play.LEFT);
        assertEquals("Rounds: 10", menu.items[2]);
        Emulator.key(Play.RIGHT);
        assertEquals("Rounds: 1", menu.items[2]);
        Emulator.key(Play.DOWN);
        while (options.wormsPerTeam != 9) {
            Emulator.key(Play.RIGHT);
        }
        Emulator.key(Play.RIGHT);
        assertEquals("AI skill: 0", menu.items[3]);
        Emulator.key(Play.LEFT);
        assertEquals("AI skill: 9", menu.items[3]);
        assertEquals(1, options()[3]);
        assertEquals(9, options()[4]);
        Emulator.key(Play.SOFT_L);
        Play.waitState(App.S_MAIN_MENU, 1000);
    }

    /** Fatal hits on every mole of a team, credited to the attacker. */
    static void knockOut(GameSession game, int team, int attacker) {
        // Holding the session's monitor stops any code that also locks on it from running between
        // the hits on the team's moles.
        synchronized (game) {
            for (int i = 0; i < game.worms.length; i++) {
                if (game.worms[i].unitType == team) {
                    game.worms[i].takeDamage(100, attacker);
                    game.worms[i].health = 1;
                }
            }
        }
    }

    /** Pause menu, Quit game, Yes, then Ok on the game stats: back to the main menu. */
    static void quit() throws Exception {
        // The right soft key opens the pause menu; entry 3 there is Quit game, and entry 1 answers
        // yes.
        Emulator.key(Play.SOFT_R);
        Play.waitState(App.S_PAUSE_MENU, 1000);
        Play.choose(3);
        Play.waitState(App.S_QUIT_GAME_Q, 1000);
        Play.choose(1);
        Play.waitState(App.S_GAME_STATS, 1000);
        Emulator.key(Play.SOFT_R);
        Play.waitState(App.S_MAIN_MENU, 1000);
    }

    static int[] options() throws Exception {
        // The store must hold exactly one 20-byte record, read as five big-endian ints with
        // nothing left over. The first int is the sound mode, the fourth the rounds and the fifth
        // the AI skill.
        byte[][] records = Emulator.records(App.OPTS_NAME);
        assertEquals(1, records.length);
        assertEquals(20, records[0].length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(records[0]));
        int[] values = new int[5];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        assertTrue(in.available() == 0);
        return values;
    }
}
