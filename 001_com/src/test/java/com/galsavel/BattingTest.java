package com.galsavel;

import static com.galsavel.Cricket.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** The player's side bats in a saved match: the shot, then running between the wickets. */
public class BattingTest {

    @Test
    public void shotChoiceThenRunsBetweenTheWickets() throws Exception {
        Emulator.init("./device.xml");
        // selected team 0 (bat first), first innings, 2 overs, easy, teams 0 and 2, player's side 0
        writeRecord("IdCricketContinue", new int[] {0, 0, 2, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0});
        startToMenu();
        final CricketScreen match = continueMatch();
        // the phone bowls; a no ball first shows its message
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (intField(match, "state") == 1) {
                    keys(FIRE);
                }
                return intField(match, "state") == 2;
            }
        }, 10000);

        keys(UP);                             // the straight shot
        AnimatedSprite batter = (AnimatedSprite) field(match, "batterSprite");
        assertEquals(2, batter.offset);
        assertEquals(14, batter.getFrameCount());
        assertEquals(1166, batter.duration);
        keys(LEFT);                           // one shot per ball
        assertEquals(2, batter.offset);
        assertEquals(14, batter.getFrameCount());

        contact(match);
        waitState(match, 20, 5000);
        stopBall(match);
        Runner[] fielders = (Runner[]) field(match, "fielders");
        for (int i = 0; i < fielders.length; i++) {
            fielders[i].position[0] = 0;      // the field far away in a corner: seconds of running time
            fielders[i].position[1] = 0;
        }
        final Runner[] batters = (Runner[]) field(match, "batters");
        int near = GameConfig.panelOrigin[1];
        int far = GameConfig.panelOrigin[1] + GameConfig.panelSize[1];
        assertEquals(near, batters[0].position[1]);
        assertEquals(far, batters[1].position[1]);

        keys(FIRE);                           // run
        assertTrue(((Boolean) field(match, "swingPressed")).booleanValue());
        waitRuns(match, 1);
        assertEquals("the batters swapped ends", far, batters[0].position[1]);
        assertEquals(near, batters[1].position[1]);
        keys(FIRE);                           // and back for a second run
        waitRuns(match, 2);
        assertEquals(near, batters[0].position[1]);
        assertEquals(far, batters[1].position[1]);
    }

    private static void waitRuns(final CricketScreen match, final int runs) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return intField(match, "runs") == runs && Boolean.FALSE.equals(field(match, "swingPressed"));
            }
        }, 10000);
    }
}
