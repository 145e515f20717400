/*
 * Runs one bat-and-ball match screen on a 176x208 canvas. It loads shared sprites into App
 * statics, then moves through integer states: aiming and the bowler's run-up (4), delivery and
 * swing (2), outcome messages (1 and 10), a scrolling field view with fielders, keepers and
 * runners (20), and the result (3). update() advances the current state once per tick and paint()
 * draws it. keyPressed() acts only after init() has set ready and while inputLocked is clear.
 * Outcomes are written into ScoreBoard arrays indexed by sb.period. When sb.isActive() is true the
 * keys swing the bat and the bowling runs itself; otherwise the player aims and releases while the
 * batsman swings at a computed time.
 */
package com.galsavel;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene implements Screen
{
    /**
     * Owning App; supplies scoreBoard, commandBar, settings, refresh() and setScreen(), and is
     * used throughout.
     */
    private App app;
    /**
     * Current state code. The values handled here are 1, 2, 3, 4, 5, 10 and 20, and it is written
     * only at the end of changeState.
     */
    private int state;
    /**
     * Banner text drawn by drawMessage. reset() sets it to the empty literal and showMsg() to the
     * outcome text; isRunSafe() tests against the empty literal to tell whether an outcome is
     * already showing.
     */
    private String msg1 = "";
    /**
     * Millisecond time origin. ball.update() measures elapsed time from it, and the run-up
     * position in drawBowler is computed from it. It is restarted at each bounce, hit, throw and
     * message, so trajectories always restart from the current basePos.
     */
    private long phaseStart;
    /**
     * Start time handed to the bowler's paintAtTime; set when the run-up begins (phase 0) and when
     * the release animation begins (phase 3).
     */
    private long t;
    /**
     * Set by computeAiSwingTime. When the computer bats, a swing can make contact only while this
     * is true.
     */
    private boolean aiHits;
    /**
     * Aim point of the delivery: basePos[0] and basePos[2] are moved during phase -1 and read by
     * computeDelivery, findPosition and computeAiSwingTime.
     */
    private Car target;
    /**
     * Sub-step of state 4: -1 aiming, 0 starts the run-up, 1 run-up, 3 starts the release
     * animation, 4 waits for the release frame. setPhase(-2) and setPhase(2) mark an extra ball.
     */
    private int phase = -1;
    /**
     * Bowler height (y minus 6) at which the automatic release fires when the player bats.
     * 162..178 is the legal window tested in keyPressed and phase 1.
     */
    private int aiRelease = 0;
    /**
     * Swing progress in state 2: 0 no swing yet, 1 swing animation running, 2 contact found this
     * tick, 3 ball hit and flying away.
     */
    private int swingState = 0;
    /**
     * Ball position captured at swing time or at contact. Element 0 is the x used by
     * computeBallSpeed and by the shot angle and elevation in update.
     */
    private int[] aFSPrev = {0, 0, 0};
    private long hitTime = 0L;
    private boolean wicketHit = false;
    private long wicketTime = 0L;
    /**
     * Slide-in counter for the message banner. 0 means not started, update() jumps it to 2 and
     * counts it to 9, and paint only draws the banner scene once it exceeds 1.
     */
    private int fs = 0;
    /**
     * Horizontal pixel position of the catcher image. update() moves it toward the ball inside
     * 64..112 and reset() puts it back to 83.
     */
    private int catcherX = 83;
    /**
     * Four x/y pixel offsets, x in 0..139 and y in 0..159, at which drawField stamps
     * fieldDetailImage relative to the field origin.
     */
    private int aF[][] = new int[4][2];
    private Car ball;
    /**
     * Selected cell of the 3x2 aim grid: column is gridIdx % 3 and row is gridIdx / 3, so 0..2 is
     * the top row and 3..5 the bottom row.
     */
    private int gridIdx = 1;
    /**
     * Grows by 20 on each drawGrid call and drives the pulsing red of the selected cell.
     */
    private int gridTimer;
    /**
     * Per-tick aim wobble added to the target in phase -1; see the jitter step in update().
     */
    private int jitterX;
    private int jitterZ;
    /**
     * Ticks since the last fresh jitter pick. Starting above 10 forces a new pick on the first
     * aiming tick.
     */
    private int jitterCount = 1000;
    /**
     * True while the two runners are moving between the ends; cleared when a run completes.
     */
    private boolean running = false;
    /**
     * Runs completed in the current field play. It is added to the score when the keeper takes the
     * ball, and its parity picks which runner moves up.
     */
    private int runs = 0;
    /**
     * Index of the fielder with the smallest bestTime (distance to the ball) seen so far. Only
     * this fielder chases from beyond 25000 units.
     */
    private int nearestFielder = 0;
    /**
     * Time of the last pickup by a fielder or the last completed run. It delays isRunSafe by 290
     * ms and times the automatic throw.
     */
    private long catchTime;
    /**
     * Clock origin for animFrame, which cycles 0..9 every 300 ms in updateField.
     */
    private long animStart = 0L;
    private int animFrame = 0;
    /**
     * Created fresh by changeState(20) for every field play; null until the first hit reaches the
     * field view.
     */
    private Runner[] fielders;
    private Runner[] keepers;
    private Runner[] runners;
    /**
     * Zone (0..2) the swing must match, equal to findPosition()[0] - 1. It also picks the hint
     * arrow.
     */
    private int expectedZone;
    /**
     * Set last in init(); paint, update and keyPressed do nothing before it.
     */
    private boolean ready = false;
    private long hintStart = 0L;
    /**
     * True while the current ball is an extra. It suppresses the delivery count in showMsg and
     * adds one penalty run when the ball ends. extraType keeps which phase (-2 or 2) caused it.
     */
    private boolean extraBall = false;
    private int extraType = 0;
    /**
     * Absolute clock time at which the computer batsman starts its swing, from computeAiSwingTime.
     */
    private long aiSwingTime = 0L;
    /**
     * Whether the zone one below (left) or one above (right) expectedZone still counts for
     * contact, because the aim point lies within 200 units of that zone boundary.
     */
    private boolean leftTolerance = false;
    private boolean rightTolerance = false;
    private Font font;
    private ScoreBoard sb;
    /**
     * Full-repaint request for state 4; paint clears it after drawing the whole scene, and later
     * frames redraw only around the bowler.
     */
    private boolean needs;
    /**
     * Blocks keyPressed. Set when a message or state change starts and cleared by the next paint,
     * so a key can't act on a frame the player has not seen.
     */
    private boolean inputLocked = false;
    /**
     * Release quality, nominally 0..100 with 100 at the best end of the window, randomised by a
     * tier spread. It drives delivery speed, the computer's hit chance and the stumps roll.
     */
    private int shotQuality = 0;
    /**
     * Distance of the last throw to a keeper; a shorter throw raises the keeper's chance to gather
     * in checkReturn.
     */
    private int throwDistance = 0;
    public boolean paused = false;
    /**
     * Makes the next checkEnd() end the innings regardless of counts; checkEnd clears it.
     */
    boolean forceEnd = false;
    /**
     * Clock of the previous field-view tick; frameDelta is the gap in ms and scales fielder and
     * runner steps.
     */
    private long lastFrameTime = 0L;
    private int frameDelta = 0;
    /**
     * Rolled once per delivery in phase 4. If true, a ball passing the batsman near the middle of
     * the panel counts as hitting the stumps.
     */
    private boolean willHitStumps = false;
    /**
     * Exit is two-step: requestExit sets exitRequested, the next paint sets exitDrawn, and only
     * then does update() switch screens, so the cleared command bar is shown first.
     */
    private boolean exitRequested = false;
    private boolean exitDrawn = false;

    /**
     * Locks input until the first paint, caches the scoreboard and seeds a clock-based Random for
     * the field decorations. Math.abs of nextInt() % 140 yields 0..139, because the remainder
     * keeps the sign of the random int.
     */
    public GameScene(App app1)
    {
        inputLocked = true;
        app = app1;
        this.sb = this.app.scoreBoard;
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < this.aF.length; i++) {
            this.aF[i][0] = Math.abs(random.nextInt() % 140);
            this.aF[i][1] = Math.abs(random.nextInt() % 160);
        }
        font = Font.getFont(0, 0, 0);
    }

    /**
     * Loads team sprites and scene images into App statics, then starts the first ball. Each image
     * is loaded only when its static is still null, so re-entering the screen reuses them. The
     * yield and 20 ms sleep between loads give other threads time to run. An exception ends its
     * block silently, leaving the rest of that block's images unloaded. reset() already calls
     * changeState(4); init then restarts phaseStart and calls changeState(4) again before setting
     * ready.
     */
    public final void init()
    {
        // On the first entry every slot is built. Each loadLevel call ends by selecting its own
        // slot, so after the loop the last slot is active; later entries just select slot 1.
        if (!App.batsLoaded)
        {
            for (int i = 0; i < App.batsmanSprites.length; i++)
                loadLevel(i);

        } else
        {
            selectSlot(1);
        }

        try
        {
            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}

            if (App.backgroundImage == null)
            {
                App.backgroundImage = Sprite.loadImage("pg");
            }
            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}

            if (App.wicketSprite == null)
            {
                App.wicketSprite = new Sprite();
                App.wicketSprite.setImageRects(Sprite.loadImage("wicket"), MathUtil.digitRects);
            }
            // The duration is reapplied on every init. The position puts the sprite's horizontal
            // centre at x 88 and its bottom at y 70.
            App.wicketSprite.duration = 600;
            App.wicketSprite.setPosition(88 - App.wicketSprite.getMaxWidth() / 2, 70 - App.wicketSprite.getMaxHeight());

            if (App.wicketImage == null)
            {
                App.wicketImage = Sprite.loadImage("wicket2");
            }
            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}

            if (App.bottomBarImage == null)
            {
                App.bottomBarImage = Sprite.loadImage("lista");
            }
            if (App.meterImage == null)
            {
                App.meterImage = Sprite.loadImage("metr");
            }
            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}

            if (App.batsImage == null)
            {
                App.batsImage = Sprite.loadImage("gamebats");
            }
            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}
        } catch (Exception e)
        {
        }
        try
        {
            if (App.fieldImage == null)
            {
                App.fieldImage = Sprite.loadImage("field");
            }
            if (App.fieldDetailImage == null)
            {
                App.fieldDetailImage = Sprite.loadImage("fieldmess");
            }
            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}

            if (App.pitchImage == null)
            {
                App.pitchImage = Sprite.loadImage("pitch");
            }
            if (App.pitchMapImage == null)
            {
                App.pitchMapImage = Sprite.loadImage("pitchs");
            }
            if (App.logoImage == null)
            {
                App.logoImage = Sprite.loadImage("logop");
            }
            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}
        } catch (Exception e)
        {
        }

        reset();
        phaseStart = System.currentTimeMillis();
        changeState(4);
        ready = true;
    }

    /**
     * Points the active batsman, bowler and catcher statics at one prebuilt slot; the slot must
     * have been filled by loadLevel.
     */
    private void selectSlot(int index) {
        App.batsman = App.batsmanSprites[index];
        App.bowler = App.bowlerSprites[index];
        App.catcherImage = App.catcherImages[index];
    }

    /**
     * Builds the batsman, bowler and catcher graphics for slot i with palettes swapped between the
     * two entries of MathUtil.colorNames. Slot 0 gives the batsman entry 0 and the bowler and
     * catcher entry 1; slot 1 the reverse. Palettes come from /Res/<name>.plt (54 bytes),
     * <name>b.plt (60) and <name>cat.plt (96). The batsman part has its own catch, so the bowler
     * still loads if it fails. A bowler failure skips the sprite setup at the end, but the slot is
     * always selected.
     */
    public final void loadLevel(int i)
    {
        // Set before loading, so init() won't try again even if a load below throws.
        App.batsLoaded = true;
        System.gc();

        if (Engine.shouldYield())
        {
            Thread.yield();
        }
        try {
            Thread.sleep(20L);
        } catch (Exception e) {}

        try
        {
            String s = null;
            String s1 = null;
            try
            {
                if (i == 0)
                {
                    s = MathUtil.colorNames[0];
                    s1 = MathUtil.colorNames[1];
                } else
                {
                    s = MathUtil.colorNames[1];
                    s1 = MathUtil.colorNames[0];
                }
                App.batsmanSprites[i] = new Sprite();
                if (s != null)
                {
                    // recolor the batsman with the team palette
                    InputStream is = getClass().getResourceAsStream((new StringBuffer()).append("/Res/").append(s).append(".plt").toString());
                    byte b[] = new byte[54];
                    is.read(b, 0, 54);
                    is.close();
                    Image image = Utils.paletteLoader.loadImage("butterfull", 0, b);
                    App.batsmanSprites[i].setImageRects(image, MathUtil.enemyRects);
                } else
                {
                    App.batsmanSprites[i].setImageRects(Sprite.loadImage("butterfull"), MathUtil.enemyRects);
                }
            }
            catch (Exception ie)
            {
            }

            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}

            App.bowlerSprites[i] = new Sprite();
            if (s1 != null)
            {
                InputStream is1 = getClass().getResourceAsStream((new StringBuffer()).append("/Res/").append(s1).append("b.plt").toString());
                byte ba[] = new byte[60];
                is1.read(ba, 0, 60);
                is1.close();
                Image image1 = Utils.paletteLoader.loadImage("baller", 0, ba);
                App.bowlerSprites[i].setImageRects(image1, MathUtil.effectRects);
                is1 = getClass().getResourceAsStream((new StringBuffer()).append("/Res/").append(s1).append("cat.plt").toString());
                byte byte0[] = new byte[96];
                is1.read(byte0, 0, 96);
                is1.close();
                App.catcherImages[i] = Utils.paletteLoader.loadImage("catcher", 0, byte0);
            } else
            {
                App.bowlerSprites[i].setImageRects(Sprite.loadImage("baller"), MathUtil.effectRects);
                if (App.catcherImages[i] == null)
                {
                    App.catcherImages[i] = Sprite.loadImage("catcher");
                }
            }

            if (Engine.shouldYield())
            {
                Thread.yield();
            }
            try {
                Thread.sleep(20L);
            } catch (Exception e) {}

            // The batsman's bottom edge sits at y 78. The bowler starts disabled at (21, 212) with
            // a looping 400 ms animation, and anchor 36 is BOTTOM|LEFT, so getPosition() is its
            // foot point.
            App.batsmanSprites[i].duration = 1166;
            App.batsmanSprites[i].setPosition(88, 78 - App.batsmanSprites[i].getMaxHeight());
            App.bowlerSprites[i].duration = 400;
            App.bowlerSprites[i].loop = true;
            App.bowlerSprites[i].enabled = false;
            App.bowlerSprites[i].setPosition(21, 212);
            App.bowlerSprites[i].anchor = 36;
        }
        catch (Exception ie)
        {
        }
        App.batsman = App.batsmanSprites[i];
        App.bowler = App.bowlerSprites[i];
        App.catcherImage = App.catcherImages[i];

        System.gc();
    }

    /**
     * Extra-ball marking happens only for -2 (released too early, above 178) and 2 (too late,
     * below 162). The message is shown after extraBall is set, so showMsg does not count it as a
     * delivery, and state changes to 1.
     */
    private void setPhase(int i)
    {
        phase = i;
        if (phase == -2 || phase == 2)
        {
            extraType = phase;
            extraBall = true;
            showMsg(Language.strings[65], false);
        }
    }

    /**
     * Key handling per state; key codes are compared as raw ints. Keys 106 and 108 request exit in
     * every state except the result, and the switch below still handles the same key after that.
     */
    public final void keyPressed(int i)
    {
        if (!ready || inputLocked)
        {
            return;
        }
        if ((i == 106 || i == 108) && state != 3)
        {
            quit();
        }
        switch (state)
        {
        case 1: // '\001'
            switch (i)
            {
            // After an extra ball the repeat skips aiming and run-up. It goes straight to phase 3
            // from the bowler's current position, which phase 4 then overrides with height 162.
            // Otherwise reset() prepares a normal ball. fs returns to 0 so the next banner slides
            // in again.
            case 105:
            case 107:
                if (extraBall)
                {
                    setPhase(3);
                    changeState(4);
                    msg1 = "";
                } else
                {
                    reset();
                }
                fs = 0;
                break;
            default:
                break;
            }
            return;

        case 2: // '\002'
            // Only the batting player swings, and only once per ball. Key 101 picks zone 1, 102
            // zone 3 and 103 zone 2.
            if (sb.isActive() && swingState == 0)
            {
                switch (i)
                {
                case 101:
                    hitBall(1);
                    swingState = 1;
                    break;

                case 102:
                    hitBall(3);
                    swingState = 1;
                    break;

                case 103:
                    hitBall(2);
                    swingState = 1;
                    break;
                default:
                    break;
                }
                return;
            }
            break;

        case 3: // '\003'
            switch (i)
            {
            case 105:
                // Period 0 moves to period 1, swaps to sprite slot 0 and starts a new ball for the
                // other side. Period 1 moves to 2 and leaves the screen.
                if (app.scoreBoard.period == 1)
                {
                    app.scoreBoard.period = 2;
                    changeState(5);
                    app.scoreBoard.requestGc();
                    requestExit(2);
                    break;
                }
                if (app.scoreBoard.period == 0)
                {
                    app.scoreBoard.period = 1;
                    Engine.setLoading(true);
                    changeState(5);
                    app.scoreBoard.requestGc();
                    selectSlot(0);
                    reset();
                    Engine.setLoading(false);
                }
                break;
            default:
                break;
            }
            return;

        case 4: // '\004'
            // When the player bats, aiming and release are automatic, so keys are ignored here.
            if (sb.isActive())
            {
                return;
            }
            switch (phase)
            {
            case -1:
                switch (i)
                {
                case 53:
                case 107:
                    setPhase(0);
                    break;

                case 101:
                    // Left and right stay inside the current row: column 0 (index % 3 == 0) can't
                    // go left and column 2 can't go right. Up and down switch rows, e.g. index 4
                    // (column 1, bottom row) goes up to 1.
                    if (gridIdx % 3 != 0)
                    {
                        gridIdx--;
                    }
                    break;

                case 102:
                    if ((gridIdx + 1) % 3 != 0)
                    {
                        gridIdx++;
                    }
                    break;

                case 103:
                    if (gridIdx / 3 == 1)
                    {
                        gridIdx -= 3;
                    }
                    break;

                case 104:
                    if (gridIdx / 3 == 0)
                    {
                        gridIdx += 3;
                    }
                    break;
                default:
                    break;
                }
                break;

            case 1: // '\001'
                switch (i)
                {
                case 53:
                case 107:
                {
                    // Release is judged on the bowler's y minus 6. Above 178 is early and below
                    // 162 is late (both extra balls); 162..178 inclusive is a fair release.
                    int apz[] = App.bowler.getPosition();
                    apz[1] -= 6;
                    if (apz[1] > 178)
                    {
                        setPhase(-2);
                        break;
                    }
                    if (apz[1] < 162)
                    {
                        setPhase(2);
                        break;
                    }
                    setPhase(3);
                    break;
                }
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return;

        case 10: // '\n'
            switch (i)
            {
            case 105:
            case 107:
                fs = 0;
                reset();
                break;
            default:
                break;
            }
            return;

        case 20: // '\024'
            switch (i)
            {
            case 107:
                // With the player batting, the key starts a run. With the player fielding, it
                // throws to a keeper when a fielder holds the ball (mode 0 or above).
                if (sb.isActive())
                {
                    running = true;
                    return;
                }
                if (ball.mode > -1)
                {
                    throwToFielder();
                }
                return;
            default:
                return;
            }
        default:
            break;
        }
    }

    public final void keyReleased(int i)
    {
    }

    /**
     * Draws the bowler with a shadow ellipse; hidden until the run-up enables it.
     */
    private void drawBowler(Graphics g)
    {
        if (!App.bowler.enabled)
        {
            return;
        }
        if (state == 4 && phase == 1)
        {
            // The run-up position is a pure function of time since phaseStart: x = 21 + ms/150, y
            // = 218 - ms/25. After 1000 ms the bowler stands at (27, 178), so the judged height
            // 172 is inside the window. The fair window is roughly 850..1274 ms, and at 1500 ms
            // the height reaches 152. The position is frozen once phase leaves 1.
            int i = (int)(System.currentTimeMillis() - phaseStart);
            App.bowler.setPosition(21 + i / 150, 212 - i / 25 + 6);
        }
        int ai[] = App.bowler.getPosition();
        g.setColor(8816262);
        if (phase == 4)
        {
            g.fillArc(ai[0] + 14, ai[1] - 8, 30, 8, 0, 360);
        } else
        {
            g.fillArc(ai[0], ai[1] - 8, 30, 8, 0, 360);
        }
        // On a message screen the bowler is frozen on whatever frame it showed last.
        if (state == 1)
        {
            App.bowler.paintFrame(g, App.bowler.getCurrentFrame());
            return;
        }
        App.bowler.paintAtTime(g, t);
    }

    /**
     * Draws the banner image and centred text; both slide horizontally by 156 * decayAt(fs) /
     * 10000 pixels as fs advances.
     */
    private void drawMessage(Graphics g)
    {
        g.drawImage(App.batsImage, 20 + 156 * MathUtil.decayAt(fs) / 10000, 104, 6);
        g.setColor(16777215);
        TextRenderer.drawText(g, msg1, false, 88 + 156 * MathUtil.decayAt(fs) / 10000, 104 - g.getFont().getHeight() / 2, 17, 16777215, 0);
    }

    /**
     * Pulsing arrow showing which swing zone fits the delivery, drawn only while the player bats
     * and settings[2] is 1. Over each 1400 ms, l runs 0..13. The offset equals l up to 7 and is 7
     * - l / 2 after that, e.g. l 8 gives 3 and l 13 gives 1.
     */
    private void drawHint(Graphics g)
    {
        if (sb.isActive() && app.settings[2] == 1)
        {
            int i = 0;
            int k = 0;
            g.setColor(16776960);
            int l;
            int j = l = (int)((System.currentTimeMillis() - hintStart) % 1400L * 14L) / 1400;
            if (l > 7)
            {
                j = 7 - l % 14 / 2;
            }
            switch (expectedZone)
            {
            case 0: // '\0'
                // Zones 0 and 2 move the arrow horizontally with frames 0 and 1; zone 1 moves it
                // vertically with frame 2.
                App.arrowSprite.paintFrameXY(g, 156 + j, 163, 0);
                break;

            case 1: // '\001'
                App.arrowSprite.paintFrameXY(g, 156, 163 + j, 2);
                return;

            case 2: // '\002'
                App.arrowSprite.paintFrameXY(g, 156 + j, 163, 1);
                return;
            default:
                break;
            }
        }
    }

    /**
     * Inset map of the two ends, placed in a corner away from the ball's direction. Angles in
     * (0,90] use bottom-left, (90,180] bottom-right, (180,270] top-right, and any other angle
     * keeps top-left.
     */
    public final void drawPitchMap(Graphics g)
    {
        int i = 3;
        int j = 3;
        int k = App.pitchMapImage.getWidth();
        int l = App.pitchMapImage.getHeight();
        if (ball.angle > 0 && ball.angle <= 90)
        {
            i = 3;
            j = 187 - l - 3;
        } else
        if (ball.angle > 90 && ball.angle <= 180)
        {
            i = 176 - k - 3;
            j = 187 - l - 3;
        } else
        if (ball.angle > 180 && ball.angle <= 270)
        {
            i = 176 - k - 3;
            j = 3;
        }
        g.setColor(16777215);
        g.drawRect(i - 1, j - 1, k + 1, l + 1);
        g.drawImage(App.pitchMapImage, i, j, 20);
        // Runner 0 is drawn at the map's right edge and runner 1 at the left. Each runner's y is
        // scaled from the pitch length into the map height minus 4: at panelOrigin[1] it is 2
        // below the top, at the far end 2 above the bottom.
        runners[0].drawRunner(g, false, i + k - 6, j - -2 + (runners[0].position[1] - MathUtil.panelOrigin[1]) * (l - 4) / MathUtil.panelSize[1], animFrame);
        runners[1].drawRunner(g, false, i, j - -2 + (runners[1].position[1] - MathUtil.panelOrigin[1]) * (l - 4) / MathUtil.panelSize[1], animFrame);
    }

    /**
     * Sets the command bar labels for the new state, runs that state's entry work and stores the
     * state last.
     */
    public final void changeState(int i)
    {
        new StringBuffer().append("changeState:").append(i).toString();
        switch (i)
        {
        case 1: // '\001'
            app.commandBar.setCommands(Language.strings[29], Language.strings[28]);
            break;

        case 2: // '\002'
            app.commandBar.setCommands(null, Language.strings[28]);
            hintStart = System.currentTimeMillis();
            break;

        case 3: // '\003'
            app.commandBar.setCommands(Language.strings[29], null);
            break;

        case 4: // '\004'
            // checkEnd() may already have switched to state 3. The early return keeps that from
            // being overwritten by 4.
            if (checkEnd())
                return;
            needs = true;
            app.commandBar.setCommands(null, Language.strings[28]);
            break;

        case 5: // '\005'
            app.commandBar.setCommands(null, null);
            break;

        case 10: // '\n'
            app.commandBar.setCommands(Language.strings[29], Language.strings[28]);
            break;

        // Entry into the field view. Fielders and runners swap coloured and plain images by
        // period, and missing images are loaded here. Runner 0 starts at panelOrigin and runner 1
        // at the far corner. Nine fielders and two keepers are created; initFielders then
        // overwrites the fielders' start positions from spawnTables[0].
        case 20: // '\024'
        {
            long l = System.currentTimeMillis();
            runs = 0;
            if (sb.period == 0)
            {
                App.fielderImage = App.coloredPlayerImage;
                App.runnerImage = App.plainPlayerImage;
            } else
            {
                App.fielderImage = App.plainPlayerImage;
                App.runnerImage = App.coloredPlayerImage;
            }
            if (App.coloredPlayerImage == null)
                App.fielderImage = App.coloredPlayerImage = Sprite.loadImage((new StringBuffer()).append("pl").append(MathUtil.colorNames[0]).toString());
            if (App.plainPlayerImage == null)
                App.runnerImage = App.plainPlayerImage = Sprite.loadImage("pl");
            runners = new Runner[2];
            runners[0] = new Runner(MathUtil.panelOrigin[0], MathUtil.panelOrigin[1], 100, MathUtil.timerTable[sb.getGap()], 0, 1, App.runnerImage);
            runners[1] = new Runner(MathUtil.panelOrigin[0] + MathUtil.panelSize[0], MathUtil.panelOrigin[1] + MathUtil.panelSize[1], 100, MathUtil.timerTable[sb.getGap()], 0, 1, App.runnerImage);
            runners[0].animSet = 4;
            runners[1].animSet = 0;
            runs = 0;
            nearestFielder = 0;
            fielders = new Runner[9];
            fielders[0] = new Runner(75000, 50000, MathUtil.strengthTable[sb.getGap()], 35, 1, 0, App.fielderImage);
            fielders[1] = new Runner(65000, 70000, MathUtil.strengthTable[sb.getGap()], 28, 1, 0, App.fielderImage);
            fielders[2] = new Runner(76000, 90000, MathUtil.strengthTable[sb.getGap()], 31, 1, 0, App.fielderImage);
            fielders[3] = new Runner(45000, 20000, MathUtil.strengthTable[sb.getGap()], 25, 1, 0, App.fielderImage);
            fielders[4] = new Runner(25000, 54000, MathUtil.strengthTable[sb.getGap()], 40, 1, 0, App.fielderImage);
            fielders[5] = new Runner(20000, 72000, MathUtil.strengthTable[sb.getGap()], 30, 1, 0, App.fielderImage);
            fielders[6] = new Runner(49000, 30000, MathUtil.strengthTable[sb.getGap()], 29, 1, 0, App.fielderImage);
            fielders[7] = new Runner(35000, 100000, MathUtil.strengthTable[sb.getGap()], 34, 1, 0, App.fielderImage);
            fielders[8] = new Runner(51000, 98000, MathUtil.strengthTable[sb.getGap()], 25, 1, 0, App.fielderImage);
            keepers = new Runner[2];
            keepers[0] = new Runner(46000, 65000, MathUtil.strengthTable[sb.getGap()], 30, 1, 1, App.fielderImage);
            keepers[1] = new Runner(45000, 87000, MathUtil.strengthTable[sb.getGap()], 30, 1, 1, App.fielderImage);
            initFielders();
            // exclude the setup time from the running phase clock
            phaseStart += System.currentTimeMillis() - l;
            lastFrameTime = System.currentTimeMillis();
            animStart = System.currentTimeMillis();
            app.commandBar.setCommands(null, Language.strings[28]);
            break;
        }
        default:
            break;
        }
        state = i;
    }

    /**
     * Draws the current state on the 176x208 play area, then the bottom bar under it at y 208.
     * Phases 0 and 3 of state 4 are not listed because update() leaves them within the same tick.
     */
    public final void paint(Graphics g)
    {
        if (!ready)
        {
            return;
        }
        g.setFont(font);
        g.setClip(0, 0, 176, 208);
        switch (state)
        {
        case 1: // '\001'
            if (fs > 1)
            {
                drawBackground(g, true, true, true);
                drawBowler(g);
                drawMessage(g);
            }
            inputLocked = false;
            break;

        case 2: // '\002'
            drawBackground(g, true, true, true);
            ball.drawSprite(g, ball.currentPos[0] - MathUtil.panelOrigin[1], ball.currentPos[1], ball.currentPos[2] - MathUtil.panelOrigin[0]);
            g.setClip(0, 0, 176, 208);
            drawBowler(g);
            drawHint(g);
            sb.drawHeader(g);
            break;

        case 3: // '\003'
            g.drawImage(App.backgroundImage, 0, 0, 20);
            sb.drawResult(g);
            inputLocked = false;
            break;

        case 4: // '\004'
            switch (phase)
            {
            case -2:
            case 1: // '\001'
            case 2: // '\002'
            case 4: // '\004'
                // After a full repaint only the bowler's frame area is redrawn. The clip reaches 2
                // pixels above the frame top and below its foot, which covers the shadow. Scenery
                // is repainted without the catcher and batsman layer.
                if (needs)
                {
                    drawBackground(g, true, true, true);
                    sb.drawHeader(g);
                    needs = false;
                } else
                {
                    // repaint only the area around the bowler
                    int ai[] = App.bowler.getPosition();
                    int i = App.bowler.getFrameHeight(App.bowler.getCurrentFrame());
                    int j = App.bowler.getFrameWidth(App.bowler.getCurrentFrame());
                    g.setClip(ai[0] - 2, (ai[1] - 2) - i, j + 4, i + 4 + 8);
                    drawBackground(g, true, false, true);
                }
                g.setClip(0, 0, 176, 208);
                drawBowler(g);
                drawHud(g, false);
                break;

            case -1:
                // The aiming screen draws the scene and HUD labels once, then only the grid each
                // frame.
                if (needs)
                {
                    drawBackground(g, true, true, true);
                    drawHud(g, true);
                    sb.drawHeader(g);
                    needs = false;
                }
                drawGrid(g);
                break;
            default:
                break;
            }
            break;

        case 10: // '\n'
        case 20: // '\024'
        {
            // Camera keeps the ball at screen (88, 104) with 2 pixels per 1000 world units. Runner
            // position[0] pairs with ball z (currentPos[2]) and position[1] with ball x
            // (currentPos[0]), which is flipped upward. Example: ball z 50000 gives startX -12, so
            // a fielder at position[0] 50000 draws at x 88.
            int startX = -ball.currentPos[2] * 2 / 1000 + 88;
            int startY = ball.currentPos[0] * 2 / 1000 - MathUtil.screenSize[1] * 2 / 1000 + 104;
            drawField(g, startX, startY);

            for (int j = 0; j < fielders.length; j++)
            {
                int i1 = startX + fielders[j].position[0] * 2 / 1000;
                int k1 = startY + MathUtil.screenSize[1] * 2 / 1000 - fielders[j].position[1] * 2 / 1000;
                fielders[j].drawRunner(g, true, i1, k1, animFrame);
            }

            for (int k = 0; k < keepers.length; k++)
            {
                int j1 = startX + keepers[k].position[0] * 2 / 1000;
                int l1 = startY + MathUtil.screenSize[1] * 2 / 1000 - keepers[k].position[1] * 2 / 1000;
                keepers[k].drawRunner(g, true, j1, l1, animFrame);
            }

            for (int l = 0; l < runners.length; l++)
            {
                int k2 = startX + runners[l].position[0] * 2 / 1000;
                int i3 = startY + MathUtil.screenSize[1] * 2 / 1000 - runners[l].position[1] * 2 / 1000;
                runners[l].drawRunner(g, true, k2, i3, animFrame);
            }

            ball.drawMarker(g);
            drawPitchMap(g);
            if (state == 10)
            {
                drawMessage(g);
            }
            inputLocked = false;
            break;
        }
        default:
            break;
        }
        if (state != 5)
        {
            g.drawImage(App.bottomBarImage, 0, 208, 36);
        }
        // Marks that one frame was painted after an exit request; update() leaves the screen only
        // after this.
        if (exitRequested)
        {
            exitDrawn = true;
        }
        inputLocked = false;
    }

    /**
     * Release meter beside the pitch, filled to 2 * (218 - bowler y), capped at 120, and growing
     * upward from y 153. Judged height 178 fills to y 85 and 162 fills to y 53, so the two red
     * bars at 84 and 52 mark the fair window. flag adds the two labels.
     */
    private void drawHud(Graphics g, boolean flag)
    {
        int i = 0;
        int j = 0;
        int k = 212 - App.bowler.getPosition()[1] + 6;
        int l = k * 120 / 60;
        if (l > 120)
        {
            l = 120;
        }
        g.setColor(0);
        g.fillRect(4, 33, App.meterImage.getWidth() * 2, 120);
        g.setColor(16777215);
        g.drawLine(3, 33, 3, 153);
        g.drawLine(4 + App.meterImage.getWidth() * 2, 33, 4 + App.meterImage.getWidth() * 2, 153);
        g.drawLine(3, 32, App.meterImage.getWidth() * 2 + 4, 32);
        g.drawLine(4, 153, App.meterImage.getWidth() * 2 + 4, 153);
        if (flag)
        {
            g.setFont(Font.getFont(0, 0, 8));
            TextRenderer.drawText(g, Language.strings[26], false, 16, 53 - g.getFont().getHeight() / 2, 20, 16777215, 0);
            TextRenderer.drawText(g, Language.strings[25], false, 16, 85 - g.getFont().getHeight() / 2, 20, 16777215, 0);
            g.setFont(font);
        }
        if (phase != -1)
        {
            g.setClip(4, 153 - l, App.meterImage.getWidth() * 2, l);
            g.drawImage(App.meterImage, 4, 153, 36);
            g.drawImage(App.meterImage, 4 + App.meterImage.getWidth(), 153, 36);
            g.setClip(0, 0, 176, 208);
        }
        g.setColor(255, 0, 0);
        g.fillRect(4, 84, App.meterImage.getWidth() * 2, 2);
        g.fillRect(4, 52, App.meterImage.getWidth() * 2, 2);
    }

    /**
     * Perspective 3x2 aim grid built from 4 columns by 3 rows of vertices. Vertex row j sits at y
     * 80 + 8j and is inset by 3 per step from the bottom. Row 0 has x 55, 77, 99, 121, and row 2
     * has x 49, 75, 101, 127. The selected cell uses vertex rows gridIdx / 3 and gridIdx / 3 + 1.
     */
    private void drawGrid(Graphics g)
    {
        int ai[][][] = new int[2][4][3];
        int i = 0;
        for (int j = 2; j >= 0; j--)
        {
            for (int k = 0; k < 4; k++)
            {
                ai[0][k][j] = 49 + i + k * ((78 - 2 * i) / 3);
                ai[1][k][j] = 80 + j * 8;
            }

            i += 3;
        }

        g.setColor(16776960);
        for (int l = 0; l < 4; l++)
        {
            for (int k1 = 0; k1 < 2; k1++)
            {
                g.drawLine(ai[0][l][k1], ai[1][l][k1], ai[0][l][k1 + 1], ai[1][l][k1 + 1]);
            }

        }

        for (int i1 = 0; i1 < 3; i1++)
        {
            for (int l1 = 0; l1 < 3; l1++)
            {
                g.drawLine(ai[0][l1][i1], ai[1][l1][i1], ai[0][l1 + 1][i1], ai[1][l1 + 1][i1]);
            }

        }

        // pulsing red highlight of the selected cell
        if ((gridTimer / 256) % 2 == 0)
        {
            g.setColor(Math.abs(gridTimer % 256), 0, 0);
        } else
        {
            g.setColor(255 - Math.abs(gridTimer % 256), 0, 0);
        }
        gridTimer += 20;
        g.drawLine(ai[0][gridIdx % 3][gridIdx / 3], ai[1][gridIdx % 3][gridIdx / 3], ai[0][gridIdx % 3 + 1][gridIdx / 3], ai[1][gridIdx % 3 + 1][gridIdx / 3]);
        g.drawLine(ai[0][gridIdx % 3][gridIdx / 3 + 1], ai[1][gridIdx % 3][gridIdx / 3 + 1], ai[0][gridIdx % 3 + 1][gridIdx / 3 + 1], ai[1][gridIdx % 3 + 1][gridIdx / 3 + 1]);
        g.drawLine(ai[0][gridIdx % 3][gridIdx / 3], ai[1][gridIdx % 3][gridIdx / 3], ai[0][gridIdx % 3][gridIdx / 3 + 1], ai[1][gridIdx % 3][gridIdx / 3 + 1]);
        g.drawLine(ai[0][gridIdx % 3 + 1][gridIdx / 3], ai[1][gridIdx % 3 + 1][gridIdx / 3], ai[0][gridIdx % 3 + 1][gridIdx / 3 + 1], ai[1][gridIdx % 3 + 1][gridIdx / 3 + 1]);
    }

    /**
     * Prepares a fresh ball: clears outcome flags, hides the bowler, puts the batsman back to no
     * swing, makes new ball and target objects, and re-enters state 4. That may redirect to the
     * result screen. Any Throwable is caught and the method just returns.
     */
    private void reset()
    {
        try
        {
            wicketHit = false;
            msg1 = "";
            running = false;
            runs = 0;
            App.bowler.enabled = false;
            App.bowler.setPosition(21, 218);
            swingState = 0;
            extraBall = false;
            phase = -1;
            hitTime = 0L;
            App.batsman.reset();
            App.batsman.offset = 0;
            ball = null;
            target = null;
            ball = new Car(MathUtil.panelOrigin[1], 2000, MathUtil.panelOrigin[0] + 1200, 130, 2, 83);
            target = new Car(MathUtil.titlePos[1] - 1000, 5000, MathUtil.titlePos[0], 0, 0, 0);
            aFSPrev[0] = 0;
            aFSPrev[1] = 0;
            aFSPrev[2] = 0;
            catcherX = 83;
            phaseStart = System.currentTimeMillis();
            t = 0L;
            changeState(4);
            return;
        }
        catch (Throwable ie)
        {
            (new StringBuffer()).append("Exception in resetsetings ").append(ie.toString()).toString();
            return;
        }
    }

    /**
     * Three independent layers: flag is the background image, flag1 the catcher with its shadow
     * plus the wicket and batsman sprites, and flag2 the near wicket image at the bottom centre.
     */
    private void drawBackground(Graphics g, boolean flag, boolean flag1, boolean flag2)
    {
        if (flag)
        {
            g.drawImage(App.backgroundImage, 0, 0, 20);
        }
        if (flag1)
        {
            g.setColor(8816262);
            g.fillArc(catcherX - 15, (25 + App.catcherImage.getHeight()) - 5 - 4, 30, 10, 0, 360);
            g.drawImage(App.catcherImage, catcherX, 25, 17);
            // The wicket animates only on the message that follows a stumps hit. wicketTime is set
            // 20 ms ahead when that happens.
            if (state == 1 && wicketHit)
            {
                App.wicketSprite.paintAtTime(g, wicketTime);
            } else
            {
                App.wicketSprite.paintFrame(g, 0);
            }
            g.setColor(8816262);
            g.fillArc(88 + App.batsman.getMaxWidth() / 2 - 13, 70, 26, 8, 0, 360);
            // Once a swing started, the batsman is painted against hitTime; before that against
            // the current clock.
            App.batsman.paintAtTime(g, hitTime == 0L ? System.currentTimeMillis() : hitTime);
        }
        if (flag2)
        {
            g.drawImage(App.wicketImage, 88, 178, 33);
        }
    }

    /**
     * Turns the aim point into flight parameters. angle starts as the sine of the heading in the
     * x/z plane, scaled by 10000. eax starts as the sine of the climb from release height over the
     * x distance. Both become whole degrees through sinTable, and angle is mirrored to 180 - angle
     * when the target lies at smaller z. Then eax is wrapped into 0..359 with a speed-dependent
     * offset k.
     */
    private void computeDelivery()
    {
        int i = MathUtil.isqrt((long)((target.basePos[0] - ball.basePos[0]) * (target.basePos[0] - ball.basePos[0]) + (target.basePos[2] - ball.basePos[2]) * (target.basePos[2] - ball.basePos[2])));
        ball.angle = (10000 * (target.basePos[0] - ball.basePos[0])) / i;
        i = MathUtil.isqrt((long)((target.basePos[0] - ball.basePos[0]) * (target.basePos[0] - ball.basePos[0]) + ball.basePos[1] * ball.basePos[1]));
        ball.eax = (10000 * ball.basePos[1]) / i;
        // convert the sine values into degrees
        for (int j = 1; j < MathUtil.sinTable.length; j++)
        {
            if (ball.angle > MathUtil.sinTable[j - 1] && ball.angle < MathUtil.sinTable[j])
            {
                ball.angle = j;
            }
            if (ball.eax > MathUtil.sinTable[j - 1] && ball.eax < MathUtil.sinTable[j])
            {
                ball.eax = j;
            }
            if (ball.angle == MathUtil.sinTable[j])
            {
                ball.angle = j;
            }
            if (ball.eax == MathUtil.sinTable[j])
            {
                ball.eax = j;
            }
        }

        if (target.basePos[2] < ball.basePos[2])
        {
            ball.angle = 180 - ball.angle;
        }
        // k is 7 by default. For speed 120 and up it is 4 + (100 - 200 * (speed - 120) / 30) /
        // 100, giving 5 at 120 and 4 at 135. 90..100 gives 9. 70..90 is checked last, so speed 90
        // gets 6 and speed 80 gets 8.
        int k = 7;
        if (ball.speed >= 120)
        {
            k = 4 + (100 - ((200 * (ball.speed - 120)) / 30)) / 100;
        }
        if (ball.speed >= 90 && ball.speed <= 100)
        {
            k = 9;
        }
        if (ball.speed >= 70 && ball.speed <= 90)
        {
            k = 9 + (100 - ((400 * (ball.speed - 70)) / 20)) / 100;
        }
        // Example: eax 20 with k 7 gives 347. eax 5 with k 7 would reach 362, so it becomes 2
        // instead.
        if ((360 - ball.eax) + k >= 360)
        {
            ball.eax = -ball.eax + k;
        } else
        {
            ball.eax = (360 - ball.eax) + k;
        }
        phaseStart = System.currentTimeMillis();
        if (app.settings[1] == 1)
        {
            SoundPlayer.play(1);
        }
    }

    /**
     * Starts a swing in zone i (1..3). A batting player can't restart a swing already under way.
     * The animation is chosen per zone: 1 uses playerRects over 1000 ms, 2 enemyRects over 1166 ms
     * and 3 itemRects over 1250 ms. The ball is evaluated at hitTime, so the computer's path must
     * set hitTime before calling.
     */
    private void hitBall(int i)
    {
        if (App.batsman.offset != 0 && sb.isActive())
        {
            return;
        }
        if (sb.isActive())
        {
            hitTime = System.currentTimeMillis();
        }
        App.batsman.offset = i;
        if (i == 1)
        {
            App.batsman.setRects(MathUtil.playerRects);
            App.batsman.duration = 1000;
        }
        if (i == 2)
        {
            App.batsman.setRects(MathUtil.enemyRects);
            App.batsman.duration = 1166;
        }
        if (i == 3)
        {
            App.batsman.setRects(MathUtil.itemRects);
            App.batsman.duration = 1250;
        }
        ball.update((int)(hitTime - phaseStart));
        if (!sb.isActive())
        {
            aFSPrev[0] = ball.currentPos[0];
        }
        // A ball evaluated below ground is lifted by randomRange(100, 300); a ball at or above
        // ground keeps its height.
        ball.currentPos[1] = ball.currentPos[1] >= 0 ? ball.currentPos[1] : ball.currentPos[1] + MathUtil.randomRange(100, 300);
        if (sb.isActive())
        {
            aFSPrev[1] = ball.currentPos[1];
            aFSPrev[2] = ball.currentPos[2];
        }
    }

    /**
     * Ends the delivery when the ball has stopped, or has passed the far end of the pitch with no
     * contact (swingState 0 or 1). A normal ball shows the miss text. An extra ball adds one run
     * and one penalty to the current period, and the message is shown while extraBall is still
     * true, so it is not counted as a delivery.
     */
    private boolean checkMissed()
    {
        boolean flag = false;
        if (ball.speed == 0)
        {
            flag = true;
        }
        if (ball.currentPos[0] > MathUtil.panelOrigin[1] + MathUtil.panelSize[1] && (swingState == 1 || swingState == 0))
        {
            flag = true;
        }
        if (flag)
        {
            if (!extraBall)
            {
                showMsg(Language.strings[66], false);
            } else
            {
                showMsg((new StringBuffer()).append("1 ").append(Language.strings[67]).toString(), false);
                sb.penalties[sb.period]++;
                sb.scores[sb.period]++;
                extraBall = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Advances the delivery in state 2. At ground contact the trajectory restarts from the contact
     * point. Elevation grows by 20 if the ball was not hit and loses a third if it was. Speed
     * loses a third each bounce and stops below 5, e.g. 90, 60, 40, 27. fooled records that the
     * ball has touched the ground.
     */
    private void moveBall()
    {
        // bounce off the ground
        if (ball.currentPos[1] < 0)
        {
            ball.eax = ball.computeAngle((int)(System.currentTimeMillis() - phaseStart));
            if (swingState != 2 && swingState != 3)
            {
                ball.eax = ball.eax + 20;
            } else
            {
                ball.eax = ball.eax - ball.eax / 3;
            }
            ball.speed -= ball.speed / 3;
            if (ball.speed < 5)
            {
                ball.speed = 0;
            }
            ball.fooled = true;
            phaseStart = System.currentTimeMillis();
            ball.basePos[0] = ball.currentPos[0];
            ball.basePos[1] = 0;
            ball.basePos[2] = ball.currentPos[2];
        }
        ball.update((int)(System.currentTimeMillis() - phaseStart));
    }

    /**
     * Plans the computer batsman's swing and returns the absolute clock time to start it. The
     * travel time is distance * 10 / speed. Subtracting the time until the zone's hit frame,
     * hitFrames * duration / frameCount, lines that frame up with the ball's arrival. A percentage
     * roll of fontGlyphs + speedTable * shotQuality / 100 decides a real attempt.
     */
    private long computeAiSwingTime()
    {
        int distance = distance(
                        new int[] {
                          target.basePos[2], MathUtil.titlePos[1] - 1500
                        }, ball.basePos);
        aFSPrev[0] = 0;
        int ai[] = findPosition();
        App.batsman.offset = ai[0];
        expectedZone = App.batsman.offset - 1;
        leftTolerance = ai[1] == 1;
        rightTolerance = ai[2] == 1;
        long l = (distance * 10) / ball.getSpeed();
        long l1 = (MathUtil.hitFrames[App.batsman.offset - 1] * App.batsman.duration) / App.batsman.getFrameCount();
        long l2 = (System.currentTimeMillis() + l) - l1;

        (new StringBuffer()).append("chanceBatsAI:").append(MathUtil.fontGlyphs[sb.getGap()] + MathUtil.speedTable[sb.getGap()] * (100 - shotQuality) / 100).toString();
        long l3;
        // On success the swing time gets ±accelTable of random error. Depending on randomRange
        // results, the zone may also shift one step left or right when the tolerance allows. On
        // failure aiHits is false and the swing starts 350 ms early or 300 ms late.
        if (MathUtil.rollPercent(MathUtil.fontGlyphs[sb.getGap()] + (MathUtil.speedTable[sb.getGap()] * shotQuality) / 100))
        {
            l3 = l2 + MathUtil.randomRange(-MathUtil.accelTable[sb.getGap()], MathUtil.accelTable[sb.getGap()]);
            if (MathUtil.randomRange(0, 2) == 0)
            {
                if (MathUtil.randomRange(0, 5) == 0 && leftTolerance)
                {
                    App.batsman.offset--;
                }
            } else
            if (MathUtil.randomRange(0, 5) == 0 && rightTolerance)
            {
                App.batsman.offset++;
            }
            aiHits = true;
        } else
        {
            aiHits = false;
            if (MathUtil.randomRange(0, 2) == 0)
            {
                l3 = l2 - 350L;
            } else
            {
                l3 = l2 + 300L;
            }
        }
        return l3;
    }

    /**
     * Works out the swing zone for the aim point. Boundary b(n) = panelOrigin[0] + 600 + n *
     * (panelSize[0] - 1020) / 3, and the zone is the smallest n in 1..3 with target z < b(n).
     * Elements 1 and 2 flag that z lies within 200 of the lower boundary (zones above 1) or of the
     * upper one (zones below 3). A z at or beyond b(3) keeps the default {1, 0, 0}.
     */
    private int[] findPosition()
    {
        int ai[] = {
            1, 0, 0
        };
        for (int i = 3; i > 0; i--)
        {
            if (target.basePos[2] < MathUtil.panelOrigin[0] + 600 + (i * (MathUtil.panelSize[0] - 1020)) / 3)
            {
                ai[1] = 0;
                ai[2] = 0;
                ai[0] = i;
                if (i > 1 && target.basePos[2] - 200 < MathUtil.panelOrigin[0] + 600 + ((i - 1) * (MathUtil.panelSize[0] - 1020)) / 3)
                {
                    ai[1] = 1;
                }
                if (i < 3 && target.basePos[2] + 200 >= MathUtil.panelOrigin[0] + 600 + (i * (MathUtil.panelSize[0] - 1020)) / 3)
                {
                    ai[2] = 1;
                }
            }
        }

        (new StringBuffer()).append("leftTol:").append(ai[1]).toString();
        (new StringBuffer()).append("rightTol:").append(ai[2]).toString();
        return ai;
    }

    /**
     * Ends the innings when the period's count of counted deliveries reaches sb.getWidth(), when
     * ten outs are recorded, when forced, or when period 1's score passes period 0's. It shows the
     * result screen and locks input; it returns false otherwise.
     */
    private boolean checkEnd()
    {
        if (!(sb.codes[sb.period] >= sb.getWidth() || sb.wins[sb.period] >= 10 || forceEnd || sb.scores[1] > sb.scores[0]))
        {
            return false;
        }

        forceEnd = false;
        inputLocked = true;
        changeState(3);
        return true;
    }

    /**
     * Tiles the grass from the field origin offset by the screen centre, stamps the four
     * decorations, centres the pitch image, and draws the boundary as an ellipse with bounding box
     * screenSize * 2 / 1000 at the field origin.
     */
    private void drawField(Graphics g, int i, int j)
    {
        for (int k = i - 88; k < 176 + App.fieldImage.getWidth(); k += App.fieldImage.getWidth())
        {
            for (int l = j - 104; l < 208 + App.fieldImage.getHeight(); l += App.fieldImage.getHeight())
            {
                g.drawImage(App.fieldImage, k, l, 20);
            }

        }

        for (int i1 = 0; i1 < aF.length; i1++)
        {
            g.drawImage(App.fieldDetailImage, i + aF[i1][0], j + aF[i1][1], 20);
        }

        g.drawImage(App.pitchImage, i + MathUtil.screenSize[0] * 2 / 2000 + 0, j + MathUtil.screenSize[1] * 2 / 2000 - 1, 3);
        g.drawImage(App.logoImage, i + MathUtil.screenSize[0] * 2 / 4000, j + MathUtil.screenSize[1] * 2 / 2000, 3);
        g.setColor(16777215);
        g.drawArc(i, j, MathUtil.screenSize[0] * 2 / 1000, MathUtil.screenSize[1] * 2 / 1000, 0, 360);
    }

    /**
     * Puts each fielder at its start point from layout 0 of spawnTables, resetting app.fieldLayout
     * to 0 first. There must be at least as many table rows as fielders.
     */
    public final void initFielders()
    {
        app.fieldLayout = 0;
        for (int i = 0; i < fielders.length; i++)
        {
            fielders[i].position[0] = MathUtil.spawnTables[app.fieldLayout][i][0];
            fielders[i].position[1] = MathUtil.spawnTables[app.fieldLayout][i][1];
        }

    }

    /**
     * Field-view counterpart of moveBall: it always damps elevation by a third at a bounce,
     * because the ball was hit. It does nothing once speed is 0.
     */
    private void rollBall()
    {
        if (ball.speed == 0)
        {
            return;
        }
        if (ball.currentPos[1] < 0)
        {
            ball.eax = ball.computeAngle((int)(System.currentTimeMillis() - phaseStart));
            ball.eax = ball.eax - ball.eax / 3;
            ball.speed = ball.speed - ball.speed / 3;
            if (ball.speed < 5)
            {
                ball.speed = 0;
            }
            ball.fooled = true;
            phaseStart = System.currentTimeMillis();
            ball.basePos[0] = ball.currentPos[0];
            ball.basePos[1] = 0;
            ball.basePos[2] = ball.currentPos[2];
        }
        ball.update((int)(System.currentTimeMillis() - phaseStart));
    }

    /**
     * A fielder holding the ball (mode 0 or above) throws to the keeper on the ball's half, split
     * at half of screenSize[1]. The chosen keeper is marked with stamina -1 so checkReturn can
     * find it. The heading is the nearest sinTable degree, placed in its quadrant by the signs of
     * dX and dZ. Elevation is 45 * dist / 120000, capped at 45, so a 60000-unit throw gets 22.
     * Speed is the thrower's throwPower, and mode becomes -1.
     */
    private void throwToFielder()
    {
        if (ball.mode != -2)
        {
            int ai[] = {0, 0};
            if (ball.currentPos[0] < MathUtil.screenSize[1] / 2)
            {
                ai[0] = keepers[0].position[0];
                ai[1] = keepers[0].position[1];
                keepers[0].stamina = -1;
                keepers[0].animSet = 0;
            } else
            {
                ai[0] = keepers[1].position[0];
                ai[1] = keepers[1].position[1];
                keepers[1].animSet = 4;
                keepers[1].stamina = -1;
            }
            int dX = ball.currentPos[2] - ai[0];
            int dZ = ball.currentPos[0] - ai[1];
            int dist = distance(ai, ball.currentPos);

            int i = (Math.abs(dX) * 10000) / dist;
            int j;
            for (j = 0; j < MathUtil.sinTable.length && MathUtil.sinTable[j] < i; j++) {}
            if (j > 0 && j < 91 && (MathUtil.sinTable[j] - i) > (i - MathUtil.sinTable[j - 1]))
            {
                j--;
            }
            int k;
            if (dX < 0) {
                if (dZ < 0) {
                    k = 90 - j;
                } else {
                    k = 270 + j;
                }
            } else {
                if (dZ < 0) {
                    k = 90 + j;
                } else {
                    k = 270 - j;
                }
            }
            ball.angle = k;
            ball.eax = (45 * dist) / 120000;
            if (ball.eax > 45) {
                ball.eax = 45;
            }
            throwDistance = dist;
            ball.speed = fielders[ball.mode].throwPower;
            ball.mode = -1;
            phaseStart = System.currentTimeMillis();
            if (app.settings[1] == 1)
            {
                SoundPlayer.play(1);
            }
            return;
        }
    }

    /**
     * Ground distance between a 2-element field point (z, x) and a 3-element ball position (x,
     * height, z). Element 0 of the first pairs with element 2 of the second, and element 1 with
     * element 0; height is ignored. The squares are taken in long because field coordinates reach
     * around 100000. Example: (0, 0) against (4000, h, 3000) gives 5000.
     */
    private int distance(int ai[], int ai1[])
    {
        long al2[] = {
            0L, 0L
        };
        long al3[] = {
            0L, 0L, 0L
        };
        al2[0] = ai[0];
        al2[1] = ai[1];
        al3[0] = ai1[0];
        al3[2] = ai1[2];
        long l;
        return (int)(l = MathUtil.isqrt((al2[0] - al3[2]) * (al2[0] - al3[2]) + (al2[1] - al3[0]) * (al2[1] - al3[0])));
    }

    /**
     * Boundary test. With positions in thousands of units, the ball is out once the sum of its
     * distances to points hudLeft and hudOffset exceeds hudLeft[1] + hudOffset[1], an ellipse
     * test. It scores 4 if the ball has bounced and 6 otherwise, plus one for an extra ball, then
     * stops the ball and shows the field-view message.
     */
    private void checkBoundary()
    {
        if (ball.speed == 0)
        {
            return;
        }
        int i = MathUtil.isqrt((long)((ball.currentPos[0] / 1000 - MathUtil.hudLeft[1]) * (ball.currentPos[0] / 1000 - MathUtil.hudLeft[1]) + (ball.currentPos[2] / 1000 - MathUtil.hudLeft[0]) * (ball.currentPos[2] / 1000 - MathUtil.hudLeft[0])))
        +
        MathUtil.isqrt((long)((ball.currentPos[0] / 1000 - MathUtil.hudOffset[1]) * (ball.currentPos[0] / 1000 - MathUtil.hudOffset[1]) + (ball.currentPos[2] / 1000 - MathUtil.hudOffset[0]) * (ball.currentPos[2] / 1000 - MathUtil.hudOffset[0])));

        if (i > MathUtil.hudLeft[1] + MathUtil.hudOffset[1])
        {
            ball.speed = 0;
            sb.scores[sb.period] += ball.fooled ? 4 : 6;
            if (extraBall)
            {
                sb.penalties[sb.period]++;
                sb.scores[sb.period]++;
            }
            showMsg(ball.fooled ? Language.strings[61] : Language.strings[60], true);
            extraBall = false;
        }
    }

    /**
     * While a throw is in flight (mode -1), the ball reaches the marked keeper once it passes
     * within 1000 units of them along its heading's quadrant. Reaching sets mode -2. The keeper
     * gathers it with chance dropTable + (screenSize[0] - throwDistance) * rangeBonusTable /
     * screenSize[0] percent, so shorter throws are gathered more often. A missed gather leaves the
     * ball loose (mode -2) for fielders to chase.
     */
    private void checkReturn()
    {
        if (ball.mode == -1)
        {
            int i = findFreeFielder();
            if ((ball.angle > 315 || ball.angle <= 45) && keepers[i].position[0] - 1000 < ball.currentPos[2])
            {
                ball.mode = -2;
            }
            if (ball.angle > 45 && ball.angle <= 135 && keepers[i].position[1] - 1000 < ball.currentPos[0])
            {
                ball.mode = -2;
            }
            if (ball.angle > 135 && ball.angle <= 225 && keepers[i].position[0] + 1000 > ball.currentPos[2])
            {
                ball.mode = -2;
            }
            if (ball.angle > 225 && ball.angle <= 315 && keepers[i].position[1] + 1000 > ball.currentPos[0])
            {
                ball.mode = -2;
            }
            if (ball.mode == -2)
            {
                keepers[i].stamina = 0;
            }
            if (ball.mode == -2 && MathUtil.rollPercent(MathUtil.dropTable[sb.getGap()] + (MathUtil.screenSize[0] - throwDistance) * MathUtil.rangeBonusTable[sb.getGap()] / MathUtil.screenSize[0]))
            {
                ball.speed = 0;
                ball.currentPos[0] = keepers[i].position[1];
                ball.currentPos[2] = keepers[i].position[0];
                // A gather while the runners are still between the ends is a run out: the out is
                // counted and the runs already completed still score.
                if (running)
                {
                    sb.wins[sb.period]++;
                    sb.scores[sb.period] += runs;
                    if (extraBall)
                    {
                        sb.scores[sb.period]++;
                        sb.penalties[sb.period]++;
                    }
                    showMsg(Language.strings[62], true);
                    extraBall = false;
                    return;
                }
                sb.scores[sb.period] += runs;
                if (extraBall)
                {
                    sb.scores[sb.period]++;
                    sb.penalties[sb.period]++;
                    if (runs < 1)
                    {
                        showMsg((new StringBuffer()).append("1 ").append(Language.strings[67]).toString(), true);
                    } else
                    {
                        showMsg((new StringBuffer()).append(runs).append(" ").append(Language.strings[59]).toString(), true);
                    }
                    extraBall = false;
                    return;
                }
                showMsg((new StringBuffer()).append(runs).append(" ").append(Language.strings[59]).toString(), true);
            }
        }
    }

    /**
     * Returns the first keeper marked with stamina -1 by throwToFielder, or keepers.length when
     * none is marked.
     */
    private int findFreeFielder()
    {
        int i;
        for (i = 0; i < keepers.length && keepers[i].stamina != -1; i++) { }
        return i;
    }

    /**
     * Moves fielder i toward the loose ball (mode -2) by frameDelta * speed / 10 units this tick;
     * 50 ms at speed 30 is 150 units. The fielder closest so far always chases, and others only
     * within 25000. The ball's position is saved and restored around the look-ahead, so moving
     * fielders never alters the real ball.
     */
    private void moveFielder(int i)
    {
        if (ball.mode != -2)
        {
            return;
        }
        int j = ball.currentPos[1];
        int k = distance(fielders[i].position, ball.currentPos);
        int i1 = fielders[i].position[1];
        int k1 = fielders[i].position[0];
        fielders[i].bestTime = k;
        if (fielders[nearestFielder].bestTime > k)
        {
            nearestFielder = i;
        }
        if (k > 25000 && i != nearestFielder)
        {
            return;
        }
        int ai[] = {
            0, 0, 0
        };
        ai[0] = ball.currentPos[0];
        ai[1] = ball.currentPos[1];
        ai[2] = ball.currentPos[2];
        int l = 0;
        int i2 = (frameDelta * fielders[i].getSpeed()) / 10;
        // fielder reaches the ball
        if (i2 + 2000 >= k && ball.currentPos[1] < 3000)
        {
            fielders[i].position[1] = ball.currentPos[0];
            fielders[i].position[0] = ball.currentPos[2];
            ball.speed = 0;
            ball.currentPos[1] = 1000;
            ball.basePos[0] = ball.currentPos[0];
            ball.basePos[1] = ball.currentPos[1];
            ball.basePos[2] = ball.currentPos[2];
            ball.mode = i;
            catchTime = System.currentTimeMillis();
            if (MathUtil.rollPercent(MathUtil.fumbleTable[sb.getGap()]))
            {
                ball.fooled = true;
            }
            if (!ball.fooled && !extraBall)
            {
                app.scoreBoard.wins[app.scoreBoard.period]++;
                showMsg(Language.strings[64], true);
            }
            return;
        }
        // aim at where the high ball will come down
        if (ball.currentPos[1] - 3000 > 0)
        {
            ball.update((int)((System.currentTimeMillis() + 900) - phaseStart));
            k = distance(fielders[i].position, ball.currentPos);
        }
        ball.currentPos[1] = j;
        int l1 = ball.currentPos[2] - fielders[i].position[0];
        int i3 = ball.currentPos[0] - fielders[i].position[1];
        // The step is split along z (j3) and x (k3) in proportion to the offset. animSet picks one
        // of eight directions: a straight direction when the minor axis is under half the major,
        // otherwise a diagonal chosen by the two signs.
        int j3 = (l1 * i2) / k;
        int k3 = (i3 * i2) / k;
        boolean flag = false;
        int l3 = -2;
        if (Math.abs(j3) < Math.abs(k3))
        {
            if (Math.abs((100 * j3) / k3) < 50)
            {
                if (k3 > 0)
                {
                    l3 = 0;
                } else
                {
                    l3 = 4;
                }
            } else
            {
                flag = true;
            }
        } else
        if (Math.abs((100 * k3) / j3) < 50)
        {
            if (j3 > 0)
            {
                l3 = 2;
            } else
            {
                l3 = 6;
            }
        } else
        {
            flag = true;
        }
        if (flag)
        {
            if (j3 < 0 && k3 < 0)
            {
                l3 = 5;
            }
            if (j3 > 0 && k3 > 0)
            {
                l3 = 3;
            }
            if (j3 > 0 && k3 < 0)
            {
                l3 = 1;
            }
            if (j3 < 0 && k3 > 0)
            {
                l3 = 7;
            }
        }
        fielders[i].animSet = l3;
        // stamina is set to 0 or 1 from the sign of the ratio between the two step parts and which
        // axis is larger, plus 4 when the ratio exceeds 50 percent.
        int k2;
        if (Math.abs(j3) < Math.abs(k3))
        {
            k2 = (100 * j3) / k3;
        } else
        {
            k2 = (100 * k3) / j3;
        }
        if (k2 > 0)
        {
            if (k2 < 50 && Math.abs(k3) > Math.abs(j3))
            {
                fielders[i].stamina = 1;
            } else
            {
                fielders[i].stamina = 0;
            }
        } else
        if (Math.abs(k2) < 50 && Math.abs(j3) > Math.abs(k3))
        {
            fielders[i].stamina = 0;
        } else
        {
            fielders[i].stamina = 1;
        }
        if (Math.abs(k2) > 50)
        {
            fielders[i].stamina += 4;
        }
        fielders[i].position[0] += j3;
        fielders[i].position[1] += k3;
        int j1 = i1 - fielders[i].position[1];
        int l2 = k1 - fielders[i].position[0];
        // A fielder that moved at most one unit on both axes is shown standing.
        if (Math.abs(l2) <= 1 && Math.abs(j1) <= 1)
        {
            fielders[i].running = false;
        } else
        {
            fielders[i].running = true;
        }
        ball.currentPos[0] = ai[0];
        ball.currentPos[1] = ai[1];
        ball.currentPos[2] = ai[2];
    }

    /**
     * Decides whether the computer's runners should start a run. It is yes while the nearest
     * fielder is over 15000 away and no outcome is showing, and no within 290 ms of a pickup or
     * completed run. A slow, low ball (speed under 60, elevation under 15) says no and a fast,
     * high one says yes. Otherwise the ball must be at least 25000 from the keeper on its half, or
     * 50000 when a fielder holds it.
     */
    public final boolean isRunSafe()
    {
        if (fielders[nearestFielder].bestTime > 15000 && msg1 == "")
        {
            return true;
        }
        if (System.currentTimeMillis() - catchTime < 290L)
        {
            return false;
        }
        int i = 1;
        if (ball.mode > -1)
        {
            i = 2;
        }
        if (ball.speed < 60 && ball.eax < 15)
        {
            return false;
        }
        if (ball.speed >= 60 && ball.eax >= 15)
        {
            return true;
        }
        int j;
        if (ball.currentPos[0] < MathUtil.screenSize[1] / 2)
        {
            j = distance(keepers[0].position, ball.currentPos);
        } else
        {
            j = distance(keepers[1].position, ball.currentPos);
        }
        if (j >= 25000 * i)
        {
            return true;
        }
        return false;
    }

    /**
     * Shows an outcome banner, either over the pitch (state 1) or over the field view (state 10
     * when flag is true). It counts a delivery for the period unless extraBall is set at the
     * moment of the call, which is why callers clear extraBall only afterwards. It locks input
     * until the next paint and restarts phaseStart.
     */
    private void showMsg(String s, boolean flag)
    {
        if (!extraBall)
        {
            sb.codes[sb.period]++;
        }
        msg1 = s;
        inputLocked = true;
        if (flag)
        {
            changeState(10);
        } else
        {
            changeState(1);
        }
        app.refresh();
        phaseStart = System.currentTimeMillis();
    }

    /**
     * Speed of a hit ball from contact timing. i is 100 when contact happens at titlePos[1] and 0
     * when 3000 units earlier, e.g. 1500 earlier gives 50. It is blended with release quality,
     * boosted for elevations within 35..55, then mapped into the range l..i1. That range comes
     * from the batting-side tables when the player bats and the other pair otherwise.
     */
    private int computeBallSpeed()
    {
        int i = 100 * (3000 - (MathUtil.titlePos[1] - aFSPrev[0])) / 3000;
        int j = (i * (100 - MathUtil.penaltyTable[sb.getGap()] - MathUtil.spreadTable[sb.getGap()])) / 100 + ((100 - shotQuality) * MathUtil.spreadTable[sb.getGap()]) / 100;
        int k = 0;
        if (ball.eax >= 35 && ball.eax <= 55)
        {
            k = (MathUtil.cooldownTable[sb.getGap()] * Math.abs(45 - ball.eax)) / 10;
        }
        int l;
        int i1;
        if (sb.isActive())
        {
            l = MathUtil.reloadTimes[sb.getGap()];
            i1 = MathUtil.shotRates[sb.getGap()];
        } else
        {
            l = MathUtil.hitRanges[sb.getGap()];
            i1 = MathUtil.missRanges[sb.getGap()];
        }
        int j1 = l + ((i1 - l) * (j + MathUtil.penaltyTable[sb.getGap()] + k)) / 100;
        (new StringBuffer()).append("BALL_SPEED:").append(j1).toString();
        return j1;
    }

    /**
     * Per-tick logic for the current state. When an exit is pending and has been painted once, it
     * clears the command bar and moves to screen 2.
     */
    public final void update()
    {
        if (!ready)
        {
            return;
        }
        if (exitRequested && exitDrawn)
        {
            changeState(5);
            System.gc();
            app.setScreen(2);
            return;
        }
        switch (state)
        {
        case 10: // '\n'
            // The field-view message stops all figures, then shares the banner slide-in with state
            // 1. While fs counts 2..9 the tick ends early.
            stopRunners();

        case 1: // '\001'
            // slide the message in
            if (fs == 0)
            {
                fs = 2;
            }
            if (fs < 9)
            {
                fs++;
                return;
            }
            break;

        case 2: // '\002'
            // the catcher follows the ball
            if (ball.screenPos[0] > catcherX && ball.angle < 90)
            {
                catcherX += Math.min(2, ball.screenPos[0] - catcherX);
                if (catcherX > 112)
                {
                    catcherX = 112;
                }
            } else
            if (ball.screenPos[0] < catcherX && ball.angle >= 90 && ball.angle < 180)
            {
                catcherX -= Math.min(2, catcherX - ball.screenPos[0]);
                if (catcherX < 64)
                {
                    catcherX = 64;
                }
            }
            swing:
            {
                switch (swingState)
                {
                case 0: // '\0'
                    // The computer swings when its planned time arrives, using hitTime =
                    // aiSwingTime so the ball is evaluated at the planned moment. The break leaves
                    // only the switch, so contact is checked in this same tick.
                    if (System.currentTimeMillis() >= aiSwingTime && !sb.isActive())
                    {
                        hitTime = aiSwingTime;
                        hitBall(App.batsman.offset);
                        swingState = 1;
                        break;
                    }
                    break swing;

                case 1: // '\001'
                    break;

                case 2: // '\002'
                {
                    ball.fooled = false;
                    // Shot direction from contact timing: p = 100 * (titlePos[1] - contact x) /
                    // 3000, 0 at titlePos[1] and 100 at 3000 before. Elevation is 10 + 0.7p.
                    // Heading is 120, 180 or 240 by zone plus 1.8p, wrapped above 360. Example:
                    // zone 2 with contact 1500 before gives p 50, heading 270 and elevation 45.
                    // Headings up to 180 lose a third of their speed.
                    ball.eax = 10 + ((100 * (MathUtil.titlePos[1] - aFSPrev[0])) / 3000 * 70) / 100;
                    ball.speed = computeBallSpeed();
                    int j = 0;
                    switch (App.batsman.offset)
                    {
                    case 1: // '\001'
                        j = 120;
                        break;

                    case 2: // '\002'
                        j = 180;
                        break;

                    case 3: // '\003'
                        j = 240;
                        break;
                    default:
                        break;
                    }
                    ball.angle = j + ((100 * (MathUtil.titlePos[1] - aFSPrev[0])) / 3000 * 180) / 100;
                    if (ball.angle > 360)
                    {
                        ball.angle = ball.angle - 360;
                    }
                    if (ball.angle <= 180)
                    {
                        ball.speed = ball.speed - ball.speed / 3;
                    }
                    phaseStart = System.currentTimeMillis();
                    ball.basePos[0] = ball.currentPos[0];
                    ball.basePos[1] = ball.currentPos[1];
                    ball.basePos[2] = ball.currentPos[2];
                    if (app.settings[1] == 1)
                    {
                        SoundPlayer.play(0);
                    }
                    swingState = 3;
                    break swing;
                }

                case 3: // '\003'
                    // The hit ball stays in the pitch view while within ±10000 in x and ±3000 in z
                    // of titlePos. After that the field view takes over and the batsman's zone is
                    // set to -1.
                    if (ball.currentPos[0] >= MathUtil.titlePos[1] - 10000 && ball.currentPos[0] <= MathUtil.titlePos[1] + 10000 && ball.currentPos[2] >= MathUtil.titlePos[0] - 3000 && ball.currentPos[2] <= MathUtil.titlePos[0] + 3000)
                    {
                        break swing;
                    }
                    App.batsman.offset = -1;
                    changeState(20);
                    return;

                default:
                    break swing;
                }
                // check whether the swing meets the ball
                boolean flag = false;
                boolean flag1 = false;
                boolean flag2 = false;
                // Contact needs three things: the swing zone matches expectedZone + 1 or a
                // tolerated neighbour, the batsman's frame is at or after the zone's hit frame and
                // before hit frame + 2, and the ball's x is within 3000 units before titlePos[1].
                // The computer batsman also needs aiHits.
                if ((expectedZone + 1 == App.batsman.offset || expectedZone == App.batsman.offset && leftTolerance || expectedZone + 2 == App.batsman.offset && rightTolerance) && (!sb.isActive() && aiHits || sb.isActive()))
                {
                    if (App.batsman.getCurrentFrame() >= MathUtil.hitFrames[App.batsman.offset - 1] - 1 && App.batsman.getCurrentFrame() < MathUtil.hitFrames[App.batsman.offset - 1] + 2)
                    {
                        flag1 = true;
                    }
                    if (ball.currentPos[0] < MathUtil.titlePos[1] && ball.currentPos[0] > MathUtil.titlePos[1] - 3000)
                    {
                        flag = true;
                    }
                    if (flag1 && flag)
                    {
                        if (sb.isActive())
                        {
                            if (App.batsman.getCurrentFrame() >= MathUtil.hitFrames[App.batsman.offset - 1])
                            {
                                flag2 = true;
                            }
                        } else
                        if (App.batsman.getCurrentFrame() >= MathUtil.hitFrames[App.batsman.offset - 1])
                        {
                            flag2 = true;
                        }
                    }
                    if (flag2)
                    {
                        (new StringBuffer()).append("frame:").append(App.batsman.getCurrentFrame()).toString();
                        (new StringBuffer()).append("onPosition:").append(ball.currentPos[0]).toString();
                        aFSPrev[0] = ball.currentPos[0];
                        aFSPrev[1] = ball.currentPos[1];
                        aFSPrev[2] = ball.currentPos[2];
                        swingState = 2;
                    }
                }
            }
            // A delivery still in play moves on. A ball marked to hit the stumps counts once it
            // passes titlePos[1] within ±375 of the panel's centre line; unless it is an extra,
            // that counts an out.
            if (!checkMissed())
            {
                moveBall();
                if (willHitStumps && ball.currentPos[0] > MathUtil.titlePos[1] && ball.currentPos[2] > MathUtil.panelOrigin[0] + MathUtil.panelSize[0] / 2 - 375 && ball.currentPos[2] < MathUtil.panelOrigin[0] + MathUtil.panelSize[0] / 2 + 375)
                {
                    if (!extraBall)
                    {
                        sb.wins[sb.period]++;
                        showMsg(Language.strings[63], false);
                    }
                    wicketHit = true;
                    wicketTime = System.currentTimeMillis() + 20L;
                    return;
                }
            }
            break;

        case 4: // '\004'
            switch (phase)
            {
            case -1:
            {
                // Aiming tick. When the player bowls, the target is rebuilt from gridIdx each
                // tick. Top row (0..2) is at aimBounds[3] and bottom row one span lower. Columns
                // are centred at aimBounds[0] + k / 2 + column * k, where k is a third of the
                // width.
                int i = MathUtil.aimBounds[1] - MathUtil.aimBounds[0];
                int j = MathUtil.aimBounds[3] - MathUtil.aimBounds[2];
                if (!sb.isActive())
                {
                    int k = i / 3;
                    target.basePos[0] = MathUtil.aimBounds[3] - gridIdx / 3 * j;
                    target.basePos[2] = MathUtil.aimBounds[0] + k / 2 + gridIdx % 3 * k;
                }
                // make the aim point wobble
                if (jitterCount > 10)
                {
                    jitterX = MathUtil.randomRange(-50, 50);
                    if (jitterX < 0)
                    {
                        jitterX -= 200;
                    } else
                    {
                        jitterX += 200;
                    }
                    jitterZ = MathUtil.randomRange(-50, 50);
                    if (jitterZ < 0)
                    {
                        jitterZ -= 200;
                    } else
                    {
                        jitterZ += 200;
                    }
                    jitterCount = 0;
                } else
                {
                    jitterX = (jitterX + 20) * -1;
                    jitterZ = (jitterZ + 20) * -1;
                    jitterCount++;
                }
                target.basePos[0] += jitterX;
                target.basePos[2] += jitterZ;
                if (target.basePos[0] < MathUtil.aimBounds[2])
                {
                    target.basePos[0] = MathUtil.aimBounds[2];
                }
                if (target.basePos[0] > MathUtil.aimBounds[3])
                {
                    target.basePos[0] = MathUtil.aimBounds[3];
                }
                if (target.basePos[2] < MathUtil.aimBounds[0])
                {
                    target.basePos[2] = MathUtil.aimBounds[0];
                }
                if (target.basePos[2] > MathUtil.aimBounds[1])
                {
                    target.basePos[2] = MathUtil.aimBounds[1];
                }
                // When the player bats, the highlighted cell is derived from the moving target:
                // column from the same boundaries as findPosition, and bottom row when target x is
                // even. The run-up starts by itself after 2000 ms unless an extra ball is pending.
                if (sb.isActive())
                {
                    for (int k = 3; k > 0; k--)
                    {
                        if (target.basePos[2] < MathUtil.panelOrigin[0] + 600 + k * (MathUtil.panelSize[0] - 1020) / 3)
                        {
                            gridIdx = k - 1;
                        }
                    }
                    if (target.basePos[0] % 2 == 0)
                    {
                        gridIdx = gridIdx % 3 + 3;
                    }
                }
                if (sb.isActive() && System.currentTimeMillis() - phaseStart > 2000L && !extraBall)
                {
                    phase = 0;
                }
                break;
            }

            // Starts the run-up and falls through into phase 1 in the same tick.
            case 0: // '\0'
            {
                App.bowler.reset();
                App.bowler.setRects(MathUtil.effectRects);
                App.bowler.duration = 400;
                App.bowler.loop = true;
                App.bowler.enabled = true;
                phaseStart = t = System.currentTimeMillis();
                needs = true;
                // point where the computer bowler releases the ball
                boolean onTarget = MathUtil.rollPercent(MathUtil.accuracyTable[sb.getGap()]);
                if (onTarget)
                {
                    aiRelease = 162 + (MathUtil.randomRange(1, 101) + MathUtil.randomRange(MathUtil.accuracyMin[sb.getGap()], MathUtil.accuracyMax[sb.getGap()])) / 2 * 16 / 100;
                } else
                if (MathUtil.randomRange(0, 2) == 0)
                {
                    aiRelease = MathUtil.randomRange(162 - MathUtil.missSpread[sb.getGap()], 161);
                } else
                {
                    aiRelease = MathUtil.randomRange(179, 178 + MathUtil.missSpread[sb.getGap()]);
                }
                phase = 1;
            }

            case 1: // '\001'
                // Overrunning to judged height 152 or less always ends as a late release (extra
                // ball). The automatic release fires once the bowler reaches aiRelease.
                if (152 >= App.bowler.getPosition()[1] - 6)
                {
                    setPhase(2);
                }
                if (sb.isActive() && aiRelease >= App.bowler.getPosition()[1] - 6)
                {
                    if (App.bowler.getPosition()[1] - 6 > 178)
                    {
                        setPhase(-2);
                    } else
                    if (App.bowler.getPosition()[1] - 6 < 162)
                    {
                        setPhase(2);
                    } else
                    {
                        setPhase(3);
                    }
                }
                break;

            // Starts the non-looping release animation and falls through into phase 4.
            case 3: // '\003'
                App.bowler.reset();
                App.bowler.setRects(MathUtil.bossRects);
                App.bowler.duration = 600;
                App.bowler.loop = false;
                phaseStart = System.currentTimeMillis();
                t = phaseStart;
                needs = true;
                phase = 4;

            case 4: // '\004'
                // At frame 6 the ball is released. Quality is (178 - height) * 100 / 16, so height
                // 170 gives 50 and an extra ball's forced height 162 gives 100. It is clamped so
                // ±tierCounts / 2 stays within 0..100, then randomised across that tier; with tier
                // 20, 95 becomes 90 and then 80..100. Speed interpolates recoilTable..scoreTable
                // by quality.
                if (App.bowler.getCurrentFrame() >= 6)
                {
                    int i1 = App.bowler.getPosition()[1] - 6;
                    if (extraBall)
                    {
                        if (extraType == -2)
                        {
                            i1 = 162;
                        } else
                        {
                            i1 = 162;
                        }
                    }
                    shotQuality = (178 - i1) * 100 / (178 - 162);
                    if (shotQuality + MathUtil.tierCounts[sb.getGap()] / 2 > 100)
                    {
                        shotQuality = 100 - MathUtil.tierCounts[sb.getGap()] / 2;
                    } else
                    if (shotQuality - MathUtil.tierCounts[sb.getGap()] / 2 < 0)
                    {
                        shotQuality = MathUtil.tierCounts[sb.getGap()] / 2;
                    }
                    shotQuality = (shotQuality - MathUtil.tierCounts[sb.getGap()] / 2) + MathUtil.randomRange(0, MathUtil.tierCounts[sb.getGap()]);
                    ball.speed = MathUtil.recoilTable[sb.getGap()] + ((shotQuality * (MathUtil.scoreTable[sb.getGap()] - MathUtil.recoilTable[sb.getGap()])) / 100);
                    App.batsman.offset = 0;
                    App.batsman.reset();
                    computeDelivery();
                    if (sb.isActive())
                    {
                        int ai[] = findPosition();
                        int i2 = ai[0];
                        leftTolerance = ai[1] == 1;
                        rightTolerance = ai[2] == 1;
                        expectedZone = i2 - 1;
                    } else
                    {
                        aiSwingTime = computeAiSwingTime();
                    }
                    // After the delivery is planned, the stumps roll is made once with chance
                    // comboTable + shotQuality * rewardTable / 100 percent.
                    willHitStumps = MathUtil.rollPercent(MathUtil.comboTable[sb.getGap()] + ((shotQuality * MathUtil.rewardTable[sb.getGap()]) / 100));
                    phaseStart = System.currentTimeMillis();
                    changeState(2);
                }
                break;
            default:
                break;
            }
            return;

        case 20: // '\024'
            // frameDelta is the real ms since the last field tick; changeState(20) seeds
            // lastFrameTime so the first step is small.
            frameDelta = (int)(System.currentTimeMillis() - lastFrameTime);
            lastFrameTime = System.currentTimeMillis();
            updateField();
            break;
        default:
            break;
        }
    }

    /**
     * Marks every fielder, runner and keeper as standing, so the field-view message shows them
     * still.
     */
    public final void stopRunners()
    {
        for (int i = 0; i < fielders.length; i++)
        {
            fielders[i].running = false;
        }

        for (int j = 0; j < runners.length; j++)
        {
            runners[j].running = false;
        }

        for (int k = 0; k < keepers.length; k++)
        {
            keepers[k].running = false;
        }

    }

    /**
     * One field-view tick. The ball moves first, then the boundary and keeper checks may end the
     * play. Fielders then chase; those that just started running get a new animation start time.
     * Runners move next, and finally the next run or throw is decided.
     */
    private void updateField()
    {
        rollBall();
        checkBoundary();
        checkReturn();
        animFrame = (int)((System.currentTimeMillis() - animStart) % 300L * 10L) / 300;
        int i = 0;
        for (int j = 0; j < fielders.length; j++)
        {
            boolean flag = fielders[j].running;
            fielders[j].running = false;
            moveFielder(j);
            if (!flag && fielders[j].running)
            {
                fielders[j].startTime = System.currentTimeMillis();
            }
        }

        for (int k = 0; k < runners.length; k++)
        {
            // While running, the runner with index runs % 2 moves toward the far end and the other
            // toward the start, at frameDelta * speed / 10 units. With runs 0, runner 0 heads out;
            // after one run the roles swap. Reaching either end clamps the runner and completes a
            // run.
            if (running)
            {
                if (runs % 2 == k)
                {
                    runners[k].position[1] += (frameDelta * runners[k].getSpeed() * 100) / 1000;
                    runners[k].animSet = 4;
                } else
                {
                    runners[k].position[1] -= (frameDelta * runners[k].getSpeed() * 100) / 1000;
                    runners[k].animSet = 0;
                }
                if (!runners[k].running)
                {
                    runners[k].startTime = System.currentTimeMillis();
                }
                runners[k].running = true;
                if (runners[k].position[1] < MathUtil.panelOrigin[1])
                {
                    i = 1;
                    runners[k].position[1] = MathUtil.panelOrigin[1];
                } else
                if (runners[k].position[1] > MathUtil.panelOrigin[1] + MathUtil.panelSize[1])
                {
                    i = 1;
                    runners[k].position[1] = MathUtil.panelOrigin[1] + MathUtil.panelSize[1];
                }
            } else
            {
                runners[k].running = false;
            }
        }

        // a run is completed when a runner reaches the crease
        if (i != 0)
        {
            running = false;
            runs++;
            catchTime = System.currentTimeMillis();
        }
        // The computer's batsmen decide to start each run with isRunSafe, except while a throw is
        // in flight. When the player bats, a fielder holding the ball throws after a random delay
        // between timeLimits[0] and timeLimits[1] ms from the pickup.
        if (!running && ball.mode != -1 && !sb.isActive())
        {
            running = isRunSafe();
        }
        if (ball.mode > -1 && sb.isActive())
        {
            int l = (int)(System.currentTimeMillis() - catchTime);
            if (l > MathUtil.randomRange(MathUtil.timeLimits[0], MathUtil.timeLimits[1]))
            {
                throwToFielder();
            }
        }
    }

    /**
     * On return to this screen, input stays locked until the next paint and the end-of-innings
     * check runs again.
     */
    public final void resume()
    {
        inputLocked = true;
        checkEnd();
    }

    /**
     * Starts the two-step exit: clears the command bar unless Engine.keepCommands is set, in which
     * case that flag is consumed instead. Then it forces a full repaint and locks input.
     */
    public final void requestExit(int i)
    {
        if (!Engine.keepCommands)
        {
            app.commandBar.setCommands(null, null);
        } else
        {
            Engine.keepCommands = false;
        }
        exitRequested = true;
        needs = true;
        inputLocked = true;
    }

    public final void quit()
    {
        requestExit(2);
    }
}
