/*
 * Walks the new-game screen through its states with key presses. State 0 holds the match options,
 * 1 the team picks, 2 the coin call and 3 the flip; a won toss then leads to 5 and a lost one to
 * 6, and both end on the match screen. Each test forces the toss by setting the private won field
 * once the flip starts, then reads the outcome back from the Scoreboard and the app's settings.
 * Because one MIDlet serves the whole class, each test reaches the screen through newGame, which
 * first leaves any match an earlier test started.
 */
package com.galsavel;

import static com.galsavel.Cricket.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** A new game: match options, two teams, the toss and the choice to bat or bowl. */
public class NewGameTest {

    @BeforeClass
    public static void startGame() throws Exception {
        startToMenu();
    }

    /** From the main menu or a match: New game, answering yes when it would replace the saved match. */
    private static Object newGame() throws Exception {
        // A test that started a match leaves the canvas on it.
        if (screen() instanceof CricketScreen) {
            leaveMatch();
        }
        waitScreen(MainMenu.class, 10000);
        MainMenu menu = (MainMenu) screen();
        // With a saved match, Continue holds entry 0, so New game moves to entry 1.
        int entry = ((Boolean) field(menu, "hasSavedGame")).booleanValue() ? 1 : 0;
        while (intField(menu, "selectedIndex") != entry) {
            keys(DOWN);
        }
        keys(FIRE);
        // A menuState of 2 after the first FIRE is the question asked before a saved match is
        // replaced. The second FIRE confirms it.
        if (intField(menu, "menuState") == 2) {
            keys(FIRE);
        }
        waitScreen(CoinFlipScreen.class, 5000);
        return screen();
    }

    @Test
    public void setupTossAndChoiceStartTheMatch() throws Exception {
        Object toss = newGame();
        assertEquals(0, intField(toss, "state"));
        keys(RIGHT);                          // overs 3 -> 4
        keys(DOWN, LEFT);                     // difficulty Easy -> Hard (wraps)
        // labelLines holds the wrapped lines of each option row. The first line reads the option's
        // text, a space and its value.
        assertEquals(text(23) + " 4", ((java.util.Vector[]) field(toss, "labelLines"))[0].elementAt(0));
        assertEquals(text(24) + " " + text(18), ((java.util.Vector[]) field(toss, "labelLines"))[1].elementAt(0));

        keys(FIRE);                           // teams
        assertEquals(1, intField(toss, "state"));
        // Two RIGHTs move from team 0 to team 2. Once team 2 is picked, selected jumps to 0, the
        // lowest team not yet taken.
        keys(RIGHT, RIGHT, FIRE);             // first team 2
        assertEquals(2, intField(toss, "firstChoice"));
        assertEquals("the cursor skips to the lowest other team", 0, intField(toss, "selected"));
        // LEFT from team 0 wraps round to the last team, 8.
        keys(LEFT, FIRE);                     // second team 8 (wraps)
        assertEquals(8, intField(toss, "secondChoice"));

        assertEquals(2, intField(toss, "state"));   // the call
        AnimatedSprite coin = (AnimatedSprite) field(toss, "coin");
        assertEquals("12 coin frames", 12, coin.getFrameCount());
        keys(RIGHT);                          // tails turns the coin to its other face
        // Tails sets coinSteps to 6, half of the 12 frames, which turns the coin to its other
        // face.
        assertEquals(6, intField(toss, "coinSteps"));
        keys(FIRE);
        assertEquals(3, intField(toss, "state"));
        set(toss, "won", Boolean.TRUE);       // the call came up
        // won is set just after the flip starts, so the outcome does not depend on chance. A won
        // toss leads to state 5, the choice to bat or bowl, titled with text 85.
        waitState(toss, 5, 10000);
        assertEquals(text(85), field(toss, "title"));
        keys(RIGHT);                          // bowl first
        // result 1 means the player's side bowls first.
        assertEquals(1, intField(toss, "result"));
        keys(FIRE);

        waitScreen(CricketScreen.class, 10000);
        Scoreboard match = app().scoreboard;
        // teams lists the side that bats first first. The player's first pick, team 2, bowls, so
        // team 8 opens the batting, and side 1 marks the player's side as the second to bat.
        assertEquals(0, match.innings);
        assertEquals(4, match.oversLimit);
        assertEquals(2, match.getDifficulty());
        assertEquals(1, match.getSelectedTeam());
        assertEquals("the player's side bats second", 1, match.side);
        assertArrayEquals(new int[] {8, 2}, match.teams);
        assertEquals(2, app().settings[3]);
        assertEquals(2, app().settings[4]);
        assertEquals("the player sets the field", -1, intField(screen(), "subState"));
    }

    @Test
    public void aLostTossShowsTheOpponentsRandomChoice() throws Exception {
        Object toss = newGame();
        // Four FIREs keep each default: the options, team 0, then team 1 (the cursor skips to it),
        // then heads.
        keys(FIRE, FIRE, FIRE, FIRE);         // options, team 0, team 1, heads
        assertEquals(3, intField(toss, "state"));
        set(toss, "won", Boolean.FALSE);
        // A lost toss leads to state 6, where the opponent's choice is made at random. The test
        // therefore reads result and checks everything else against it.
        waitState(toss, 6, 10000);
        assertEquals(text(53), field(toss, "title"));
        final int choice = intField(toss, "result");
        assertEquals(choice, intField(toss, "selected"));
        final Object shown = toss;
        waitFor(new Callable<Boolean>() {
            // The subtitle shows text 54 for choice 0 and text 55 for choice 1. It is polled for
            // up to two seconds rather than read at once.
            public Boolean call() throws Exception {
                return (choice == 0 ? text(54) : text(55)).equals(field(shown, "subtitle"));
            }
        }, 2000);
        keys(FIRE);

        waitScreen(CricketScreen.class, 10000);
        assertEquals(choice, app().scoreboard.getSelectedTeam());
        assertEquals(choice, app().scoreboard.side);
        // As after a won toss, the side batting first comes first in teams, so choice 0 gives {0,
        // 1}.
        assertArrayEquals(choice == 0 ? new int[] {0, 1} : new int[] {1, 0}, app().scoreboard.teams);
    }

    @Test
    public void backingOutOfBothPicksStartsTheTeamChoiceAfresh() throws Exception {
        Object toss = newGame();
        keys(FIRE, FIRE, FIRE);               // options, team 0, team 1: the call
        assertEquals(2, intField(toss, "state"));
        keys(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT); // back to the teams, undo the first pick, back to the options
        assertEquals(0, intField(toss, "state"));
        keys(FIRE);                           // the teams again: nothing picked, the cursor on the first team
        assertEquals(1, intField(toss, "state"));
        // Undoing both picks sets firstChoice and secondChoice back to -1 and puts the cursor on
        // team 0.
        assertEquals(-1, intField(toss, "firstChoice"));
        assertEquals(-1, intField(toss, "secondChoice"));
        assertEquals(0, intField(toss, "selected"));
    }

    /**
     * This takes any object because Cricket.waitState accepts only a CricketScreen. Inside this
     * class it hides the statically imported version and waits on the coin-toss screen's state.
     */
    private static void waitState(final Object toss, final int state, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return intField(toss, "state") == state;
            }
        }, millis);
    }
}
