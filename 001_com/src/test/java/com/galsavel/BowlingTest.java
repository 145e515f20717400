package com.galsavel;

import static com.galsavel.Cricket.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** The player's side bowls and fields in a saved match. */
public class BowlingTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.init("./device.xml");
        // selected team 1 (bowl first), first innings, 2 overs, easy, teams 0 and 2, player's side 1
        writeRecord("IdCricketContinue", new int[] {1, 0, 2, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1});
        startToMenu();
    }

    @Test
    public void fieldPlacingFairReleaseAndThrowToTheKeeper() throws Exception {
        final CricketScreen match = continueMatch();
        assertEquals(4, intField(match, "state"));
        assertEquals(1, intField(match, "fieldPosition"));
        keys(RIGHT, RIGHT, DOWN, DOWN);       // stops at the right and bottom edges of the 3 x 2 grid
        assertEquals(5, intField(match, "fieldPosition"));
        final CoinTrajectory aim = (CoinTrajectory) field(match, "aimBall");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the aim point drifts around the middle of the chosen cell: far column, near row
                return aim.origin[2] > GameConfig.marginBounds[0] + 2 * 666 && aim.origin[0] < GameConfig.marginBounds[3] - 500;
            }
        }, 2000);

        keys(FIRE);                           // the run-up starts
        releaseInsideTheMarks(match);
        int sub = intField(match, "subState");
        assertTrue("fair ball, not " + sub, sub == 3 || sub == 4);
        assertFalse(((Boolean) field(match, "bonusMode")).booleanValue());
        waitState(match, 2, 3000);

        contact(match);
        waitState(match, 20, 5000);           // the field view
        final CoinTrajectory ball = stopBall(match);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ball.state > -1;       // a fielder has the ball
            }
        }, 20000);
        int power = ball.power;
        keys(FIRE);
        // the ball has left the fielder's hands (it may already have reached the keeper)
        assertTrue(ball.state < 0);
        assertTrue("thrown over a distance", intField(match, "lastHitDist") > 0);
        assertEquals("the fielder held it still", 0, power);
    }

    @Test
    public void aBallNotReleasedInTimeIsANoBall() throws Exception {
        final CricketScreen match = continueMatch();
        int balls = app().scoreboard.balls[0];
        keys(FIRE);                           // field as it is; then no release at all
        waitState(match, 1, 5000);
        assertEquals(text(65), field(match, "message"));
        assertTrue(((Boolean) field(match, "bonusMode")).booleanValue());
        assertEquals("a no ball is not counted", balls, app().scoreboard.balls[0]);
        keys(FIRE);                           // the extra delivery follows at once
        assertEquals(4, intField(match, "state"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return intField(match, "state") == 2;
            }
        }, 3000);
        // the extra delivery counts as released at the late end of the marks: a hard ball to face
        int pressure = intField(match, "pressure");
        assertTrue("pressure " + pressure, pressure >= 50);
    }

    @Test
    public void aBowledWicketIsSavedWithTheBall() throws Exception {
        final CricketScreen match = continueMatch();
        final Scoreboard score = app().scoreboard;
        int wickets = score.wickets[0];
        keys(FIRE);                           // field as it is: the ball pitches at the batter, straight
        releaseInsideTheMarks(match);
        assertFalse(((Boolean) field(match, "bonusMode")).booleanValue());
        waitState(match, 2, 3000);
        set(match, "bonusTry", Boolean.TRUE); // the ball is on target
        set(match, "expectHit", Boolean.FALSE); // and the batter misses it
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return text(63).equals(field(match, "message"));
            }
        }, 5000);
        assertEquals(wickets + 1, score.wickets[0]);
        // the match is saved with the ball: the saved record then holds the wicket too
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                byte[][] saved = Emulator.records("IdCricketContinue");
                return saved != null && saved.length > 0 && ints(saved[0])[10] == score.balls[0];
            }
        }, 5000);
        assertEquals(score.wickets[0], ints(Emulator.records("IdCricketContinue")[0])[8]);
    }

    /** Waits for the bowler's run-up to reach the release marks, then releases the ball. */
    private static void releaseInsideTheMarks(final CricketScreen match) throws Exception {
        final AnimatedSprite bowler = (AnimatedSprite) field(match, "ballerSprite");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return intField(match, "subState") == 1 && bowler.getPosition()[1] - 6 <= 242;
            }
        }, 3000);
        keys(FIRE);
    }
}
