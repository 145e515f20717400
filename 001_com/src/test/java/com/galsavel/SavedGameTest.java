/*
 * Seeds the emulator's record stores with saved settings, a three-row hall of fame and an
 * unfinished match, and only then starts the game. Each test checks that one of these was read
 * back: the settings applied at start, the match offered as Continue and saved again on leaving
 * it, and the hall-of-fame table. The assertions compare screen and game state with the arrays
 * below.
 */
package com.galsavel;

import static com.galsavel.Cricket.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** A phone that already holds settings, a hall of fame and a match left unfinished. */
public class SavedGameTest {

    /**
     * settingsAreRestoredAtStart expects language index 2 and sound off, with no menu music, from
     * these values.
     */
    static final int[] SETTINGS = {2, 0, 0, 2, 1};
    /**
     * The continue test expects the scoreboard to resume at 7 runs from 4 balls with a 3-over
     * limit, and these same values back in the store after leaving.
     */
    static final int[] MATCH = {0, 0, 3, 1, 4, 6, 7, 0, 1, 0, 4, 0, 1, 0, 0, 1, 0};
    /**
     * Each row is written as its own record, in order; the hall-of-fame test reads columns 0 to 3
     * of each row as runs, wickets, best runs and best wickets.
     */
    static final int[][] HOF = {{2, 4, 30, 10, 1, 6}, {7, 1, 25, 24, 3, 2}, {0, 8, 18, 5, 0, 9}};

    @BeforeClass
    public static void startGame() throws Exception {
        // The records are written after the emulator is set up and before startToMenu, because the
        // game reads them while starting.
        Emulator.init("./device.xml");
        writeRecord("IdCricketSettings", SETTINGS);
        writeRecord("IdCricketContinue", MATCH);
        for (int i = 0; i < HOF.length; i++) {
            writeRecord("IdCricketHof", HOF[i]);
        }
        startToMenu();
    }

    /**
     * Moves the main-menu highlight down to the entry with the given text and selects it. The text
     * must be one of the items: otherwise indexOf gives -1 and no selectedIndex ever matches it.
     */
    private static void pick(String entry) throws Exception {
        waitScreen(MainMenu.class, 10000);
        int at = Arrays.asList((String[]) field(screen(), "items")).indexOf(entry);
        while (intField(screen(), "selectedIndex") != at) {
            keys(DOWN);
        }
        keys(FIRE);
    }

    @Test
    public void settingsAreRestoredAtStart() throws Exception {
        assertArrayEquals(SETTINGS, app().settings);
        assertEquals(2, Language.langIndex);
        assertEquals(LanguageData.labels[2], GameCanvas.messageText);
        assertEquals("sound off: no menu music", -1, SoundPlayer.currentSound);
    }

    @Test
    public void quitAMatchContinueItAndAskBeforeANewGameReplacesIt() throws Exception {
        assertEquals(text(3), ((String[]) field(screen(), "items"))[0]);
        // The continue record only lasts until start-up has read it.
        assertNull("read once, then deleted", Emulator.records("IdCricketContinue"));

        pick(text(3));                        // Continue
        waitScreen(CricketScreen.class, 10000);
        assertEquals(7, app().scoreboard.runs[0]);
        assertEquals(4, app().scoreboard.balls[0]);
        assertEquals(3, app().scoreboard.oversLimit);
        leaveMatch();
        // Leaving the match saves it again with the values that were seeded.
        assertArrayEquals(MATCH, ints(Emulator.records("IdCricketContinue")[0]));
        assertEquals(text(3), ((String[]) field(screen(), "items"))[0]);

        pick(text(4));                        // New game asks first
        Object menu = screen();
        assertEquals(2, intField(menu, "menuState"));
        assertArrayEquals(new String[] {text(32), text(33)}, softKeys());
        keys(SOFT_RIGHT);                     // no: the saved match stays
        assertEquals(0, intField(menu, "menuState"));
        assertArrayEquals(MATCH, ints(Emulator.records("IdCricketContinue")[0]));
        // The first FIRE opens the question again and the second answers yes.
        keys(FIRE, FIRE);                     // yes
        waitScreen(CoinFlipScreen.class, 5000);
        // A -1 at index 1 marks the stored match as gone.
        assertEquals("no match to continue", -1, ints(Emulator.records("IdCricketContinue")[0])[1]);
        keys(SOFT_RIGHT);
        waitScreen(MainMenu.class, 5000);
        // With no match to continue the Continue entry is dropped, which leaves five items.
        assertEquals(5, ((String[]) field(screen(), "items")).length);
    }

    @Test
    public void hallOfFameShowsTheStoredTable() throws Exception {
        pick(text(5));
        waitScreen(HallOfFameScreen.class, 5000);
        Object hof = screen();
        for (int i = 0; i < 3; i++) {
            assertEquals(HOF[i][0], ((int[]) field(hof, "runs"))[i]);
            assertEquals(HOF[i][1], ((int[]) field(hof, "wickets"))[i]);
            assertEquals(HOF[i][2], ((int[]) field(hof, "bestRuns"))[i]);
            assertEquals(HOF[i][3], ((int[]) field(hof, "bestWickets"))[i]);
        }
        assertEquals("team flags, one column each", 9, ((AnimatedSprite) field(hof, "scoreDigits")).getFrameCount());
        assertArrayEquals(new String[] {null, text(27)}, softKeys());
        keys(SOFT_RIGHT);
        waitScreen(MainMenu.class, 5000);
    }
}
