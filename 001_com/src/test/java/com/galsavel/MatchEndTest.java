package com.galsavel;

import static com.galsavel.Cricket.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.galsavel.testkit.Emulator;

/** The end of an innings, the end of the match and its place in the hall of fame. */
public class MatchEndTest {

    @Test
    public void inningsSummariesThenTheWinnerEntersTheHallOfFame() throws Exception {
        Emulator.init("./device.xml");
        // the phone's side (team 3) batted first: 20 runs for 4 wickets in all 12 balls of 2 overs;
        // the player's side (team 5) bats second
        writeRecord("IdCricketContinue", new int[] {1, 0, 2, 0, 3, 5, 20, 0, 4, 0, 12, 0, 2, 0, 0, 0, 1});
        startToMenu();
        final CricketScreen match = continueMatch();
        assertEquals("no balls left: the summary", 3, intField(match, "state"));
        assertEquals(text(48), headline());
        assertArrayEquals(new String[] {text(29), null}, softKeys());

        keys(SOFT_LEFT);                      // the second innings
        assertEquals(1, app().scoreboard.innings);
        assertEquals(4, intField(match, "state"));

        // the chase passes 20 runs; a pause and resume of the phone looks at the innings again
        app().scoreboard.runs[1] = 21;
        MIDlet midlet = Emulator.midlet();
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitState(match, 3, 5000);
        assertEquals(text(56), headline());

        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.FALSE.equals(field(match, "dirty"));
            }
        }, 5000);
        keys(SOFT_LEFT);                      // the match is over
        waitScreen(HallOfFameScreen.class, 10000);
        assertEquals(-1, app().scoreboard.innings);
        byte[][] hof = Emulator.records("IdCricketHof");
        assertEquals(3, hof.length);
        assertEquals("winner, loser, runs, runs against, wickets, wickets against",
                "[5, 3, 21, 20, 0, 4]", java.util.Arrays.toString(ints(hof[0])));
        assertEquals("the old best moves down", 15, ints(hof[1])[2]);

        keys(SOFT_RIGHT);
        waitScreen(MainMenu.class, 5000);
        assertEquals("no match to continue", 5, ((String[]) field(screen(), "items")).length);
    }

    private static String headline() throws Exception {
        Method m = Scoreboard.class.getDeclaredMethod("newsHeadline");
        m.setAccessible(true);
        return (String) m.invoke(app().scoreboard);
    }
}
