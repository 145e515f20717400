/*
 * Runs a cricket match screen as a state machine held in state: 4 sets up a delivery (aim grid,
 * run-up meter, release), 2 bowls the ball at the batter and judges the swing timing, 20 shows the
 * top-down field where fielders chase and throw while the two runners run, 1 and 10 show a sliding
 * message over the pitch or the field, 3 shows the scores, and 5 draws nothing while switching
 * innings or leaving. update() advances the current state from wall-clock time, paint() draws it
 * and onKey() feeds input; all three return until loadResources() has set ready. Most motion is
 * timed from stateStartTime, which is restamped at each phase change, bounce and throw so
 * Trajectory.updatePosition gets the milliseconds since that point. When
 * gameData.isCurrentInnings() is true the keys drive the bat and the runs, otherwise the bowler's
 * aim and release and the fielders' throw. Runs, wickets, extras and balls bowled are written into
 * the shared gameData score board.
 */
package com.galsavel;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CricketGameScreen
implements Screen {
    /**
     * Loaded on entering state 20 from the "pl" image named after the bowling side's colour and
     * shared by the nine fielders and the two wicket fielders.
     */
    private Image batterTeamImage;
    /**
     * Loaded from the batting side's colour; drawn by the two runners in bowlerFielders.
     */
    private Image bowlerTeamImage;
    /**
     * Wicket animation centred on x 88 with its bottom at y 70; drawn at time 0 except in state 1
     * while catchPending, when it runs from catchTime.
     */
    private ImageUtil titleSprite;
    private Image wicketImage;
    private Image listImage;
    private Image imgMetr;
    private Image imgfield;
    private Image imgfieldmess;
    private Image imgpitch;
    private Image imgBats;
    private Image imgpitchs;
    private Image imgpageGame;
    private Image logoImage;
    /**
     * Keeper image, recoloured from the bowling side's palette; drawn centred on catcherX at y 25
     * with an ellipse shadow.
     */
    private Image catcherImage;
    /**
     * The bowler sprite. Besides its run-up and release frames, its y coordinate minus 6 is the
     * run-up meter value that the release is judged on.
     */
    private ImageUtil ballSprite;
    private App app;
    private int state;
    private String message = "";
    /**
     * Time base for the current phase: the ball trajectory, the run-up position, the aim step's
     * two-second wait and the message slide all measure from it.
     */
    private long stateStartTime;
    /**
     * Start time handed to the bowler sprite's draw outside the message state; set together with
     * stateStartTime when the run-up and the release begin.
     */
    private long ballTime;
    /**
     * True when the computer batter's planned swing may connect; the hit check in update accepts a
     * computer swing only while this is set.
     */
    private boolean shotInFlight;
    /**
     * Only its startPos is used, as the delivery target: startPos[0] is the along-pitch y and
     * startPos[2] the across x, matching the ball's coordinate order.
     */
    private Trajectory aimPoint;
    /**
     * -1 aim grid, 0 start run-up, 1 run-up, 2 or -2 release outside the band (late or early), 3
     * start release animation, 4 release animation until the ball leaves.
     */
    private int subState = -1;
    /**
     * Meter value at which the computer releases, rolled in subState 0.
     */
    private int throwTargetY = 0;
    private ImageUtil batSprite;
    /**
     * Progress of the ball at the bat: 0 waiting, 1 swing started, 2 just hit, 3 flying after the
     * hit; read by checkMiss and updateBallFlight.
     */
    private int ballPhase = 0;
    /**
     * Ball position {y, height, x} at contact; its y sets the launch angle, heading and speed of
     * the hit.
     */
    private int[] savedPosition = new int[]{0, 0, 0};
    private long fireTime = 0;
    /**
     * Set when a bonusShot delivery takes the wicket, so the wicket animation plays from catchTime
     * while state 1 shows.
     */
    private boolean catchPending = false;
    private long catchTime = 0;
    /**
     * Step of the message bar slide: 0 right after a state change, then 2..9 advanced by update.
     */
    private int introFrame = 0;
    /**
     * Keeper's screen x, reset to 83 for each delivery and moved within 64..112 while the ball is
     * bowled.
     */
    private int catcherX = 83;
    /**
     * Screen offsets of the four grass decals drawn by drawField, relative to the field origin.
     */
    private int[][] randomOffsets = new int[4][2];
    private Trajectory ball;
    /**
     * Target cell 0..5 on the aim grid: column = cell % 3, row = cell / 3.
     */
    private int selectedCell = 1;
    /**
     * Pulse counter for the selected cell's red outline; grows by 20 each paint of the grid.
     */
    private int animPhase;
    /**
     * Current jitter step applied to aimPoint each tick; moveCounter counts the ticks since the
     * last random roll and starts high so the first tick rolls.
     */
    private int randomMoveX;
    private int randomMoveY;
    private int moveCounter = 1000;
    /**
     * True while the runners are on a run; cleared when one reaches a pitch end.
     */
    private boolean tapPending = false;
    /**
     * Runs completed during the current field phase; its parity also says which end each runner is
     * at.
     */
    private int hits = 0;
    /**
     * Index of the fielder nearest the loose ball, updated by moveFielder as distances are
     * measured.
     */
    private int closestIndex = 0;
    /**
     * Time the last run finished or a fielder gathered the ball; gates the next run decision and
     * the automatic throw.
     */
    private long lastThrowTime;
    private long startTime = 0;
    /**
     * 0..9 phase shared by all field sprites' draw calls, cycling every 300 ms from startTime.
     */
    private int blinkPhase = 0;
    private Sprite[] batterFielders;
    private Sprite[] wicketFielders;
    private Sprite[] bowlerFielders;
    /**
     * 0, 1 or 2: the shot zone (stance minus 1) expected for this delivery, used by the hit check
     * and the target marker.
     */
    private int expectedFrame;
    /**
     * Set at the end of loadResources; until then update, paint and onKey return at once.
     */
    private boolean ready = false;
    /**
     * Start of the target marker's bob cycle, stamped when state 2 begins.
     */
    private long lastChangeTime = 0;
    /**
     * Set by setSubState(-2 or 2) when a release falls outside the 162..178 meter band; while set,
     * showMessage does not count the ball and the outcome adds one extra run. Cleared when that
     * outcome is scored and by resetGame.
     */
    private boolean humanPlaying = false;
    /**
     * Sign of the band miss: -2 released too early, 2 too late.
     */
    private int shotType = 0;
    /**
     * Time the computer batter starts its swing, planned by computeNextShotTime.
     */
    private long nextBallTime = 0;
    /**
     * Whether the shot zone one to the left (leftTolerance) or right also counts as correct,
     * because the aim lies within 200 units of that edge.
     */
    private boolean leftTolerance = false;
    private boolean rightTolerance = false;
    private Font font;
    private ScoreBoard gameData;
    /**
     * Forces the next paint in state 4 to redraw the whole scene instead of only the area around
     * the bowler.
     */
    private boolean needsFullRedraw;
    /**
     * Set when a new state needs painting; onKey ignores keys until paint clears it.
     */
    private boolean dirty = false;
    /**
     * Release quality 0..100 from the run-up meter, jittered by skillSpread; it scales the
     * delivery speed, the computer batter's hit chance, the bonusShot chance and the hit speed.
     */
    private int batterSkill = 0;
    /**
     * Distance of the last throw to the wicket; shorter throws raise the run-out chance.
     */
    private int lastPower = 0;
    public boolean paused = false;
    /**
     * Makes the next checkInningsEnd end the innings regardless of score; cleared there.
     */
    boolean retryPending = false;
    /**
     * frameDelta is the milliseconds between field ticks, measured from lastFrameTime, and scales
     * every fielder and runner step.
     */
    private long lastFrameTime = 0;
    private int frameDelta = 0;
    /**
     * Rolled at release; a delivery with it set takes the wicket when it passes the strike line
     * near the pitch centre.
     */
    private boolean bonusShot = false;
    /**
     * Exit hand-off: endGame sets exitRequested, the next paint sets exitReady, and update then
     * frees the images and leaves.
     */
    private boolean exitRequested = false;
    private boolean exitReady = false;

    /**
     * Needs app.scoreBoard to be in place; no images load here, so loadResources() must run before
     * the screen does anything. dirty starts true so keys wait for the first paint.
     */
    public CricketGameScreen(App app) {
        this.dirty = true;
        this.app = app;
        this.gameData = this.app.scoreBoard;
        Random random = new Random(System.currentTimeMillis());
        // Decal offsets are x 0..139 and y 0..159 from the field origin and stay fixed for the
        // screen's life; the remainder of nextInt() can be negative, hence Math.abs.
        for (int j = 0; j < this.randomOffsets.length; ++j) {
            this.randomOffsets[j][0] = Math.abs(random.nextInt() % 140);
            this.randomOffsets[j][1] = Math.abs(random.nextInt() % 160);
        }
        // Default system font; drawPowerMeter switches to a smaller one for its labels and
        // restores this one.
        this.font = Font.getFont((int)0, (int)0, (int)0);
    }

    /**
     * Loads every image, pausing 20 ms between groups and yielding while GameCanvas reports
     * loading. Each outer try swallows its exceptions, so a failure leaves that image and the rest
     * of its block null while the second block still runs. resetGame and setState(4) then prepare
     * the first delivery, and only after that does ready unlock update, paint and onKey.
     */
    public final void loadResources() {
        this.loadTeamImages();
        try {
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
            this.imgpageGame = Image.createImage((String)"/Res/pg.png");
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
            this.titleSprite = new ImageUtil();
            this.titleSprite.setImage(ImageUtil.loadImage((String)"wicket"), GameUtil.wicketFrames);
            this.titleSprite.duration = 600;
            // Centres the sprite horizontally on x 88, the middle of the 176-pixel screen, with
            // its bottom edge at y 70.
            this.titleSprite.setPosition(88 - this.titleSprite.getWidth() / 2, 70 - this.titleSprite.getHeight());
            this.wicketImage = Image.createImage((String)"/Res/wicket2.png");
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
            this.listImage = Image.createImage((String)"/Res/lista.png");
            this.imgMetr = Image.createImage((String)"/Res/metr.png");
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
            this.imgBats = Image.createImage((String)"/Res/gamebats.png");
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
        }
        catch (Exception ignored) {
        }
        try {
            this.imgfield = Image.createImage((String)"/Res/field.png");
            this.imgfieldmess = Image.createImage((String)"/Res/fieldmess.png");
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
            this.imgpitch = Image.createImage((String)"/Res/pitch.png");
            this.imgpitchs = Image.createImage((String)"/Res/pitchs.png");
            this.logoImage = ImageUtil.loadImage((String)"logop");
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
        }
        catch (Exception ignored) {
        }
        // resetGame also restamps the time base and calls setState(4); doing both again here
        // repeats the innings-end check just before play is unlocked.
        this.resetGame();
        this.stateStartTime = System.currentTimeMillis();
        this.setState(4);
        this.ready = true;
    }

    /**
     * Rebuilds the batter, bowler and keeper graphics in the colours of the sides now batting and
     * bowling: in innings 0 team 0 bats, otherwise team 1. Runs at load and again when the second
     * innings starts; the old sprites are dropped and System.gc() runs first so both sets are not
     * held at once. Any exception leaves the sprites built so far.
     */
    private void loadTeamImages() {
        System.gc();
        this.batSprite = null;
        this.ballSprite = null;
        this.catcherImage = null;
        if (GameCanvas.isLoading()) {
            Thread.yield();
        }
        try {
            Thread.sleep((long)20);
        }
        catch (Exception ignored) {
        }
        try {
            new StringBuffer().append("innerInitTeams-2:").append(this.gameData).toString();
            String batColor;
            String ballColor;
            if (this.gameData.innings == 0) {
                batColor = GameUtil.teamColors[this.gameData.teamIds[0]];
                ballColor = GameUtil.teamColors[this.gameData.teamIds[1]];
            } else {
                batColor = GameUtil.teamColors[this.gameData.teamIds[1]];
                ballColor = GameUtil.teamColors[this.gameData.teamIds[0]];
            }
            new StringBuffer().append("nameColor:").append(batColor).append("nameColorBaler").toString();
            this.batSprite = new ImageUtil();
            // A side with a colour name gets the batter recoloured from a 54-byte palette read
            // from /Res/<colour>.plt; without one the stock image is used.
            if (batColor != null) {
                InputStream is = this.getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(batColor).append(".plt").toString());
                byte[] palette = new byte[54];
                is.read(palette, 0, 54);
                is.close();
                Image img = Utils.imageLoader.createImage("butterfull", 0, palette);
                this.batSprite.setImage(img, GameUtil.straightShotFrames);
            } else {
                this.batSprite.setImage(ImageUtil.loadImage((String)"butterfull"), GameUtil.straightShotFrames);
            }
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
            this.ballSprite = new ImageUtil();
            // The bowling side's colour picks two palettes, 60 bytes for the bowler from a file
            // ending b.plt and 96 bytes for the keeper from one ending cat.plt.
            if (ballColor != null) {
                InputStream is = this.getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(ballColor).append("b.plt").toString());
                byte[] palette = new byte[60];
                is.read(palette, 0, 60);
                is.close();
                Image img = Utils.imageLoader.createImage("baller", 0, palette);
                this.ballSprite.setImage(img, GameUtil.bowlerRunFrames);
                InputStream is2 = this.getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(ballColor).append("cat.plt").toString());
                byte[] palette2 = new byte[96];
                is2.read(palette2, 0, 96);
                is2.close();
                this.catcherImage = Utils.imageLoader.createImage("catcher", 0, palette2);
            } else {
                this.ballSprite.setImage(ImageUtil.loadImage((String)"baller"), GameUtil.bowlerRunFrames);
                this.catcherImage = Image.createImage((String)"/Res/catcher.png");
            }
            if (GameCanvas.isLoading()) {
                Thread.yield();
            }
            try {
                Thread.sleep((long)20);
            }
            catch (Exception ignored) {}
            // The bowler starts hidden and loops its run frames every 400 ms once subState 0 makes
            // it visible; 1166 ms matches the straight-shot duration set by startShot.
            this.batSprite.duration = 1166;
            this.batSprite.setPosition(88, 78 - this.batSprite.getHeight());
            this.ballSprite.duration = 400;
            this.ballSprite.looping = true;
            this.ballSprite.visible = false;
            this.ballSprite.setPosition(21, 212);
            this.ballSprite.frameOffset = 36;
        }
        catch (Exception ignored) {
        }
        System.gc();
    }

    /**
     * Only -2 and 2 have side effects: they record the miss direction in shotType, set
     * humanPlaying so the outcome is scored as an extra and not counted as a ball, and show
     * message 65 in state 1. Any other value just becomes the sub-state.
     */
    private void setSubState(int newSubState) {
        this.subState = newSubState;
        if (this.subState == -2 || this.subState == 2) {
            this.shotType = this.subState;
            this.humanPlaying = true;
            this.showMessage(GameText.strings[65], false);
        }
    }

    /**
     * Keys are ignored until loading finishes and until paint has cleared dirty, so a key cannot
     * act on a state that has not been drawn. Codes 106 and 108 leave the game from any state but
     * the score page; the rest are routed by state and, in state 4, by subState.
     */
    public final void onKey(int keyState) {
        if (!this.ready || this.dirty) {
            return;
        }
        if ((keyState == 106 || keyState == 108) && this.state != 3) {
            this.onExit();
        }
        switch (this.state) {
            case 1: {
                switch (keyState) {
                    case 105: 
                    case 107: {
                        // After the band-miss message the delivery carries on into its release
                        // animation (subState 3 of state 4) instead of starting a new ball; any
                        // other message starts the next delivery.
                        if (this.humanPlaying) {
                            this.setSubState(3);
                            this.setState(4);
                            this.message = "";
                        } else {
                            this.resetGame();
                        }
                        // Restarts the slide for the next message bar.
                        this.introFrame = 0;
                        break;
                    }
                }
                return;
            }
            case 3: {
                switch (keyState) {
                    case 105: {
                        // Second innings done: innings becomes 2, the score board's images are
                        // released and endGame starts the exit.
                        if (this.app.scoreBoard.innings == 1) {
                            this.app.scoreBoard.innings = 2;
                            this.setState(5);
                            this.app.scoreBoard.releaseImages();
                            this.endGame();
                            break;
                        }
                        // After the first innings, innings becomes 1 and the sprites are rebuilt
                        // in the swapped colours; the loading flag makes loadTeamImages yield
                        // while it works.
                        if (this.app.scoreBoard.innings != 0) break;
                        this.app.scoreBoard.innings = 1;
                        GameCanvas.setLoading(true);
                        this.setState(5);
                        this.app.scoreBoard.releaseImages();
                        this.loadTeamImages();
                        this.resetGame();
                        GameCanvas.setLoading(false);
                        break;
                    }
                }
                return;
            }
            case 4: {
                // While isCurrentInnings() is true the computer bowls, so the aim and release keys
                // do nothing.
                if (this.gameData.isCurrentInnings()) {
                    return;
                }
                switch (this.subState) {
                    case 1: {
                        switch (keyState) {
                            case 53: 
                            case 107: {
                                // The meter value is the bowler's y minus 6, falling during the
                                // run-up. Above 178 (before about 850 ms) is an early release, -2;
                                // below 162 (after about 1250 ms) is late, 2; inside the band the
                                // release animation starts.
                                int[] pos = this.ballSprite.getPosition();
                                pos[1] -= 6;
                                if (pos[1] > 178) {
                                    this.setSubState(-2);
                                    break;
                                }
                                if (pos[1] < 162) {
                                    this.setSubState(2);
                                    break;
                                }
                                this.setSubState(3);
                                break;
                            }
                        }
                        break;
                    }
                    case -1: {
                        switch (keyState) {
                            case 103: {
                                // 103 moves from row 1 to row 0, 104 from row 0 to row 1, and 101
                                // and 102 move within the row, stopping at its ends.
                                if (this.selectedCell / 3 != 1) break;
                                this.selectedCell -= 3;
                                break;
                            }
                            case 104: {
                                if (this.selectedCell / 3 != 0) break;
                                this.selectedCell += 3;
                                break;
                            }
                            case 101: {
                                if (this.selectedCell % 3 == 0) break;
                                --this.selectedCell;
                                break;
                            }
                            // Confirms the cell; update starts the run-up on its next tick.
                            case 53: 
                            case 107: {
                                this.setSubState(0);
                                break;
                            }
                            case 102: {
                                if ((this.selectedCell + 1) % 3 == 0) break;
                                ++this.selectedCell;
                                break;
                            }
                        }
                        break;
                    }
                }
                return;
            }
            case 10: {
                switch (keyState) {
                    case 105: 
                    case 107: {
                        this.introFrame = 0;
                        this.resetGame();
                        break;
                    }
                }
                return;
            }
            case 20: {
                switch (keyState) {
                    case 107: {
                        // Batting: the press starts a run, completed by the runners in update.
                        if (this.gameData.isCurrentInnings()) {
                            this.tapPending = true;
                            break;
                        }
                        // Fielding: the throw happens only while a fielder holds the ball, which
                        // flightState shows as that fielder's index (0 or more).
                        if (this.ball.flightState <= -1) break;
                        this.throwToFielder();
                        break;
                    }
                }
                return;
            }
            case 2: {
                // Batting only: 101, 103 and 102 start the left, straight and right swings;
                // startShot ignores a second swing by the human batter.
                if (!(this.gameData.isCurrentInnings())) break;
                switch (keyState) {
                    case 102: {
                        this.startShot(3);
                        this.ballPhase = 1;
                        break;
                    }
                    case 103: {
                        this.startShot(2);
                        this.ballPhase = 1;
                        break;
                    }
                    case 101: {
                        this.startShot(1);
                        this.ballPhase = 1;
                        break;
                    }
                }
                return;
            }
        }
    }

    public final void hide() {
    }

    /**
     * Draws the bowler over an ellipse shadow. During the run-up (state 4, subState 1) it also
     * moves the sprite: y = 218 - elapsed/25 and x gains one pixel per 150 ms, so the meter value
     * y - 6 falls from 212 by 40 per second, reaching 178 at 850 ms, 162 at 1250 ms and 152 at
     * 1500 ms. update reads this position, so the run-up advances only as frames are painted.
     */
    private void drawBallShadow(Graphics graphics) {
        if (!this.ballSprite.visible) {
            return;
        }
        if (this.state == 4 && this.subState == 1) {
            int elapsedTime = (int)(System.currentTimeMillis() - this.stateStartTime);
            int frame = elapsedTime / 150;
            this.ballSprite.setPosition(21 + frame, 212 - elapsedTime / 25 + 6);
        }
        int[] shadowPos = this.ballSprite.getPosition();
        graphics.setColor(8816262);
        // The release animation is drawn 14 pixels further right, so its shadow is shifted to
        // match.
        if (this.subState == 4) {
            graphics.fillArc(shadowPos[0] + 14, shadowPos[1] - 8, 30, 8, 0, 360);
        } else {
            graphics.fillArc(shadowPos[0], shadowPos[1] - 8, 30, 8, 0, 360);
        }
        if (this.state == 1) {
            this.ballSprite.draw(graphics, this.ballSprite.getFrame());
        } else {
            this.ballSprite.draw(graphics, this.ballTime);
        }
    }

    private void drawMessageBar(Graphics graphics) {
        // The bar and its text move right by 156 * slideCurve(introFrame) / 10000 pixels; the bar
        // is anchored left and vertically centred on y 104, the text centred on x 88 above that
        // line by half the font height.
        graphics.drawImage(this.imgBats, 20 + 156 * GameUtil.slideCurve(this.introFrame) / 10000, 104, 6);
        graphics.setColor(0xFFFFFF);
        BaseScreen.drawHighlightText(graphics, this.message, false, 88 + 156 * GameUtil.slideCurve(this.introFrame) / 10000, 104 - graphics.getFont().getHeight() / 2, 17, 0xFFFFFF, 0);
    }

    private void drawTargetMarker(Graphics graphics) {
        // Shown only while batting with options[2] set: a yellow triangle for the expected shot,
        // expectedFrame 0 pointing left, 1 up and 2 right, shifted by offset.
        if (this.gameData.isCurrentInnings() && this.app.options[2] == 1) {
            graphics.setColor(0xFFFF00);
            // offset follows a 1400 ms cycle: t = elapsed % 1400 * 14 / 1400 runs 0..13; values up
            // to 7 are used as is, larger ones become 7 - t / 2, so t 8 gives 3 and t 13 gives 1.
            int offset = (int)((System.currentTimeMillis() - this.lastChangeTime) % 1400 * 14 / 1400);
            if (offset > 7) {
                offset = 7 - offset % 14 / 2;
            }
            switch (this.expectedFrame) {
                case 0: {
                    graphics.fillTriangle(172 - offset, 159, 156 - offset, 168, 172 - offset, 177);
                    break;
                }
                case 1: {
                    graphics.fillTriangle(156, 177 + offset, 172, 177 + offset, 164, 159 + offset);
                    break;
                }
                case 2: {
                    graphics.fillTriangle(156 + offset, 159, 172 + offset, 168, 156 + offset, 177);
                }
            }
        }
    }

    /**
     * Inset of the pitch with the two runners, placed by the ball's heading (strength): over 0 up
     * to 90 bottom-left, up to 180 bottom-right, up to 270 top-right, and any other value keeps
     * the top-left default.
     */
    private void drawMiniPitch(Graphics graphics) {
        int miniX = 3;
        int miniY = 3;
        int miniW = this.imgpitchs.getWidth();
        int miniH = this.imgpitchs.getHeight();
        if (this.ball.strength > 0 && this.ball.strength <= 90) {
            miniX = 3;
            miniY = 187 - miniH - 3;
        } else if (this.ball.strength > 90 && this.ball.strength <= 180) {
            miniX = 176 - miniW - 3;
            miniY = 187 - miniH - 3;
        } else if (this.ball.strength > 180 && this.ball.strength <= 270) {
            miniX = 176 - miniW - 3;
            miniY = 3;
        }
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(miniX - 1, miniY - 1, miniW + 1, miniH + 1);
        graphics.drawImage(this.imgpitchs, miniX, miniY, 20);
        // A runner's y is mapped from pitch units onto the inset height less 4 and moved down 2,
        // so the two pitch ends sit 2 pixels inside the frame; runner 0 is drawn at the inset's
        // right edge and runner 1 at its left.
        this.bowlerFielders[0].draw(graphics, false, miniX + miniW - 6, miniY - -2 + (this.bowlerFielders[0].position[1] - GameUtil.pitchOrigin[1]) * (miniH - 4) / GameUtil.pitchSize[1], this.blinkPhase);
        this.bowlerFielders[1].draw(graphics, false, miniX, miniY - -2 + (this.bowlerFielders[1].position[1] - GameUtil.pitchOrigin[1]) * (miniH - 4) / GameUtil.pitchSize[1], this.blinkPhase);
    }

    /**
     * Applies the command-bar labels and per-state setup, then stores newState. For state 4 it
     * first runs checkInningsEnd, and if that already switched to state 3 it returns early so the
     * score page is not overwritten by 4.
     */
    private void setState(int newState) {
        new StringBuffer().append("changeState:").append(newState).toString();
        switch (newState) {
            case 1: {
                this.app.commandBar.setMessages(GameText.strings[29], GameText.strings[28]);
                break;
            }
            case 2: {
                this.app.commandBar.setMessages(null, GameText.strings[28]);
                this.lastChangeTime = System.currentTimeMillis();
                break;
            }
            // The score page frees the pitch sprites and loads the score board's images; true is
            // passed only during innings 0.
            case 3: {
                this.releaseResources();
                if (this.gameData.innings != 0) {
                    this.gameData.loadImages(false);
                } else {
                    this.gameData.loadImages(true);
                }
                this.app.commandBar.setMessages(GameText.strings[29], null);
                break;
            }
            case 4: {
                if (this.checkInningsEnd()) {
                    return;
                }
                this.needsFullRedraw = true;
                this.app.commandBar.setMessages(null, GameText.strings[28]);
                break;
            }
            case 5: {
                this.app.commandBar.setMessages(null, null);
                break;
            }
            case 10: {
                this.app.commandBar.setMessages(GameText.strings[29], GameText.strings[28]);
                break;
            }
            // The field view builds its sprites afresh each time a hit ball leaves the batter's
            // area: two runners at opposite pitch ends, nine fielders and two wicket fielders,
            // with speeds from tables indexed by gameData.getMark(). hits and closestIndex restart
            // at 0.
            case 20: {
                String batColor;
                String ballColor;
                long eventTime = System.currentTimeMillis();
                this.hits = 0;
                this.wicketFielders = null;
                this.bowlerFielders = null;
                this.batterFielders = null;
                this.batterTeamImage = null;
                this.bowlerTeamImage = null;
                if (this.gameData.innings == 0) {
                    batColor = GameUtil.teamColors[this.gameData.teamIds[0]];
                    ballColor = GameUtil.teamColors[this.gameData.teamIds[1]];
                } else {
                    batColor = GameUtil.teamColors[this.gameData.teamIds[1]];
                    ballColor = GameUtil.teamColors[this.gameData.teamIds[0]];
                }
                // A side without a colour name uses the plain "pl" image.
                if (batColor == null) {
                    batColor = "";
                }
                if (ballColor == null) {
                    ballColor = "";
                }
                this.batterTeamImage = ImageUtil.loadImage(new StringBuffer().append("pl").append(ballColor).toString());
                this.bowlerTeamImage = ImageUtil.loadImage(new StringBuffer().append("pl").append(batColor).toString());
                this.bowlerFielders = new Sprite[]{new Sprite(GameUtil.pitchOrigin[0], GameUtil.pitchOrigin[1], 100, GameUtil.runnerSpeed[this.gameData.getMark()], 1, this.bowlerTeamImage), new Sprite(GameUtil.pitchOrigin[0] + GameUtil.pitchSize[0], GameUtil.pitchOrigin[1] + GameUtil.pitchSize[1], 100, GameUtil.runnerSpeed[this.gameData.getMark()], 1, this.bowlerTeamImage)};
                // The runners start facing opposite ways, runner 0 at the pitch origin with
                // direction 4 and runner 1 at the far corner with direction 0.
                this.bowlerFielders[0].direction = 4;
                this.bowlerFielders[1].direction = 0;
                this.hits = 0;
                this.closestIndex = 0;
                this.batterFielders = new Sprite[]{new Sprite(75000, 50000, GameUtil.fielderSpeed[this.gameData.getMark()], 35, 0, this.batterTeamImage), new Sprite(65000, 70000, GameUtil.fielderSpeed[this.gameData.getMark()], 28, 0, this.batterTeamImage), new Sprite(76000, 90000, GameUtil.fielderSpeed[this.gameData.getMark()], 31, 0, this.batterTeamImage), new Sprite(45000, 20000, GameUtil.fielderSpeed[this.gameData.getMark()], 25, 0, this.batterTeamImage), new Sprite(25000, 54000, GameUtil.fielderSpeed[this.gameData.getMark()], 40, 0, this.batterTeamImage), new Sprite(20000, 72000, GameUtil.fielderSpeed[this.gameData.getMark()], 30, 0, this.batterTeamImage), new Sprite(49000, 30000, GameUtil.fielderSpeed[this.gameData.getMark()], 29, 0, this.batterTeamImage), new Sprite(35000, 100000, GameUtil.fielderSpeed[this.gameData.getMark()], 34, 0, this.batterTeamImage), new Sprite(51000, 98000, GameUtil.fielderSpeed[this.gameData.getMark()], 25, 0, this.batterTeamImage)};
                this.wicketFielders = new Sprite[]{new Sprite(46000, 65000, GameUtil.fielderSpeed[this.gameData.getMark()], 30, 1, this.batterTeamImage), new Sprite(45000, 87000, GameUtil.fielderSpeed[this.gameData.getMark()], 30, 1, this.batterTeamImage)};
                // Replaces the nine fielders' starting coordinates with layout 0 from
                // GameUtil.fieldPositions.
                this.assignFielderPositions();
                // Moves the trajectory's time base forward by the time spent building sprites, so
                // the ball does not jump ahead by that much on the next tick.
                this.stateStartTime += System.currentTimeMillis() - eventTime;
                this.lastFrameTime = System.currentTimeMillis();
                this.startTime = System.currentTimeMillis();
                this.app.commandBar.setMessages(null, GameText.strings[28]);
            }
        }
        this.state = newState;
    }

    /**
     * The clip is reset to the full 176 by 208 screen first because partial redraws leave a
     * narrower one. dirty is cleared at the end, re-enabling onKey, and exitReady is set once an
     * exit is requested so update tears down only after a painted frame.
     */
    public final void paint(Graphics graphics) {
        if (!this.ready) {
            return;
        }
        graphics.setFont(this.font);
        graphics.setClip(0, 0, 176, 208);
        switch (this.state) {
            case 1: {
                // introFrame is 0 right after a state change; nothing is drawn until update has
                // started the slide at 2.
                if (this.introFrame > 1) {
                    this.drawScene(graphics, true, true, true);
                    this.drawBallShadow(graphics);
                    this.drawMessageBar(graphics);
                }
                this.dirty = false;
                break;
            }
            case 2: {
                this.drawScene(graphics, true, true, true);
                // The ball marker gets pitch-relative coordinates: along-pitch y minus
                // pitchOrigin[1], height, and across x minus pitchOrigin[0].
                this.ball.drawMarker(graphics, this.ball.currentPos[0] - GameUtil.pitchOrigin[1], this.ball.currentPos[1], this.ball.currentPos[2] - GameUtil.pitchOrigin[0]);
                graphics.setClip(0, 0, 176, 208);
                this.drawBallShadow(graphics);
                this.drawTargetMarker(graphics);
                this.gameData.drawHeader(graphics);
                break;
            }
            case 3: {
                graphics.drawImage(this.imgpageGame, 0, 0, 20);
                this.gameData.drawScores(graphics);
                this.dirty = false;
                break;
            }
            case 4: {
                switch (this.subState) {
                    case 4: 
                    case 2: 
                    case 1: 
                    case -2: {
                        // After one full redraw only the area around the moving bowler is
                        // repainted, 2 pixels of margin on each side plus 8 below for the shadow,
                        // using the background and wicket layers but not the batter or keeper.
                        if (this.needsFullRedraw) {
                            this.drawScene(graphics, true, true, true);
                            this.gameData.drawHeader(graphics);
                            this.needsFullRedraw = false;
                        } else {
                            int[] pos = this.ballSprite.getPosition();
                            int ballH = this.ballSprite.getFrameHeight(this.ballSprite.getFrame());
                            int ballW = this.ballSprite.getFrameWidth(this.ballSprite.getFrame());
                            graphics.setClip(pos[0] - 2, pos[1] - 2 - ballH, ballW + 4, ballH + 4 + 8);
                            this.drawScene(graphics, true, false, true);
                        }
                        graphics.setClip(0, 0, 176, 208);
                        this.drawBallShadow(graphics);
                        this.drawPowerMeter(graphics, false);
                        break;
                    }
                    case -1: {
                        // The scene behind the aim grid is painted once; the grid itself is
                        // redrawn each frame to animate the selected cell.
                        if (this.needsFullRedraw) {
                            this.drawScene(graphics, true, true, true);
                            this.drawPowerMeter(graphics, true);
                            this.gameData.drawHeader(graphics);
                            this.needsFullRedraw = false;
                        }
                        this.drawTacticsGrid(graphics);
                        break;
                    }
                }
                break;
            }
            case 10: 
            case 20: {
                // Field camera: field units scale by 2/1000, y points up, and the ball is kept at
                // the screen centre (88, 104). With the ball at x 50000, originX = -100 + 88 =
                // -12, so a fielder at x 60000 is drawn at 108, 20 pixels right of the ball.
                int originX = - this.ball.currentPos[2] * 2 / 1000 + 88;
                int originY = this.ball.currentPos[0] * 2 / 1000 - GameUtil.fieldSize[1] * 2 / 1000 + 104;
                this.drawField(graphics, originX, originY);
                for (int j = 0; j < this.batterFielders.length; ++j) {
                    int posX = originX + this.batterFielders[j].position[0] * 2 / 1000;
                    int posY = originY + GameUtil.fieldSize[1] * 2 / 1000 - this.batterFielders[j].position[1] * 2 / 1000;
                    this.batterFielders[j].draw(graphics, true, posX, posY, this.blinkPhase);
                }
                for (int k = 0; k < this.wicketFielders.length; ++k) {
                    int posX = originX + this.wicketFielders[k].position[0] * 2 / 1000;
                    int posY = originY + GameUtil.fieldSize[1] * 2 / 1000 - this.wicketFielders[k].position[1] * 2 / 1000;
                    this.wicketFielders[k].draw(graphics, true, posX, posY, this.blinkPhase);
                }
                for (int j = 0; j < this.bowlerFielders.length; ++j) {
                    int posX = originX + this.bowlerFielders[j].position[0] * 2 / 1000;
                    int posY = originY + GameUtil.fieldSize[1] * 2 / 1000 - this.bowlerFielders[j].position[1] * 2 / 1000;
                    this.bowlerFielders[j].draw(graphics, true, posX, posY, this.blinkPhase);
                }
                this.ball.drawShadow(graphics);
                this.drawMiniPitch(graphics);
                if (this.state == 10) {
                    this.drawMessageBar(graphics);
                }
                this.dirty = false;
            }
        }
        // The command-bar strip is drawn along the bottom edge in every state except 5.
        if (this.state != 5) {
            graphics.drawImage(this.listImage, 0, 208, 36);
        }
        if (this.exitRequested) {
            this.exitReady = true;
        }
        this.dirty = false;
    }

    /**
     * The bar is twice the distance run: rawIndicator = 218 - y, i.e. 212 minus the meter value,
     * doubled and capped at 120, filling up from y 153. The red lines at y 84 and 52 mark the
     * band: a value of 178 gives 34 and a bar top of 85, 162 gives 50 and a top of 53, and 152
     * fills the bar.
     */
    private void drawPowerMeter(Graphics graphics, boolean showLabels) {
        int rawIndicator = 212 - this.ballSprite.getPosition()[1] + 6;
        int barHeight = rawIndicator * 120 / 60;
        if (barHeight > 120) {
            barHeight = 120;
        }
        graphics.setColor(0);
        graphics.fillRect(4, 33, this.imgMetr.getWidth() * 2, 120);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(3, 33, 3, 153);
        graphics.drawLine(4 + this.imgMetr.getWidth() * 2, 33, 4 + this.imgMetr.getWidth() * 2, 153);
        graphics.drawLine(3, 32, this.imgMetr.getWidth() * 2 + 4, 32);
        graphics.drawLine(4, 153, this.imgMetr.getWidth() * 2 + 4, 153);
        if (showLabels) {
            // Labels use the small font (size constant 8) beside the two red lines, then the
            // screen font is restored.
            graphics.setFont(Font.getFont((int)0, (int)0, (int)8));
            BaseScreen.drawHighlightText(graphics, GameText.strings[26], false, 16, 53 - graphics.getFont().getHeight() / 2, 20, 0xFFFFFF, 0);
            BaseScreen.drawHighlightText(graphics, GameText.strings[25], false, 16, 85 - graphics.getFont().getHeight() / 2, 20, 0xFFFFFF, 0);
            graphics.setFont(this.font);
        }
        // On the aim step the meter is shown empty.
        if (this.subState != -1) {
            graphics.setClip(4, 153 - barHeight, this.imgMetr.getWidth() * 2, barHeight);
            graphics.drawImage(this.imgMetr, 4, 153, 36);
            graphics.drawImage(this.imgMetr, 4 + this.imgMetr.getWidth(), 153, 36);
            graphics.setClip(0, 0, 176, 208);
        }
        graphics.setColor(0xFF0000);
        graphics.fillRect(4, 84, this.imgMetr.getWidth() * 2, 2);
        graphics.fillRect(4, 52, this.imgMetr.getWidth() * 2, 2);
    }

    /**
     * Draws the six target cells as a trapezoid of 4 by 3 vertices whose rows narrow toward the
     * top: vertex row r sits at y 80 + 8r and is inset 3 more per row above the bottom one. The
     * top row's inset 6 gives a column step of (78 - 12) / 3 = 22 and x 55, 77, 99, 121; the
     * bottom row gives 49, 75, 101, 127.
     */
    private void drawTacticsGrid(Graphics graphics) {
        int step;
        int[][][] gridCoords = new int[2][4][3];
        int offset = 0;
        for (int row = 2; row >= 0; --row) {
            for (int col = 0; col < 4; ++col) {
                gridCoords[0][col][row] = 49 + offset + col * ((78 - 2 * offset) / 3);
                gridCoords[1][col][row] = 80 + row * 8;
            }
            offset += 3;
        }
        graphics.setColor(0xFFFF00);
        for (int col = 0; col < 4; ++col) {
            for (int row = 0; row < 2; ++row) {
                graphics.drawLine(gridCoords[0][col][row], gridCoords[1][col][row], gridCoords[0][col][row + 1], gridCoords[1][col][row + 1]);
            }
        }
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                graphics.drawLine(gridCoords[0][col][row], gridCoords[1][col][row], gridCoords[0][col + 1][row], gridCoords[1][col + 1][row]);
            }
        }
        // step climbs 0..255 and falls back, changing direction every 256 of animPhase, so the
        // selected outline pulses between black and red.
        step = this.animPhase / 256 % 2 == 0 ? Math.abs(this.animPhase % 256) : 255 - Math.abs(this.animPhase % 256);
        this.animPhase += 20;
        graphics.setColor(step, 0, 0);
        // Cell n is bounded by vertex columns n % 3 and n % 3 + 1 and vertex rows n / 3 and n / 3
        // + 1.
        graphics.drawLine(gridCoords[0][this.selectedCell % 3][this.selectedCell / 3], gridCoords[1][this.selectedCell % 3][this.selectedCell / 3], gridCoords[0][this.selectedCell % 3 + 1][this.selectedCell / 3], gridCoords[1][this.selectedCell % 3 + 1][this.selectedCell / 3]);
        graphics.drawLine(gridCoords[0][this.selectedCell % 3][this.selectedCell / 3 + 1], gridCoords[1][this.selectedCell % 3][this.selectedCell / 3 + 1], gridCoords[0][this.selectedCell % 3 + 1][this.selectedCell / 3 + 1], gridCoords[1][this.selectedCell % 3 + 1][this.selectedCell / 3 + 1]);
        graphics.drawLine(gridCoords[0][this.selectedCell % 3][this.selectedCell / 3], gridCoords[1][this.selectedCell % 3][this.selectedCell / 3], gridCoords[0][this.selectedCell % 3][this.selectedCell / 3 + 1], gridCoords[1][this.selectedCell % 3][this.selectedCell / 3 + 1]);
        graphics.drawLine(gridCoords[0][this.selectedCell % 3 + 1][this.selectedCell / 3], gridCoords[1][this.selectedCell % 3 + 1][this.selectedCell / 3], gridCoords[0][this.selectedCell % 3 + 1][this.selectedCell / 3 + 1], gridCoords[1][this.selectedCell % 3 + 1][this.selectedCell / 3 + 1]);
    }

    /**
     * Prepares the next delivery: clears outcome flags, runs and the miss flag, hides the bowler
     * at its start (meter value 212), makes new ball and aim trajectories, returns the keeper to x
     * 83 and goes to the aim step through setState(4), which opens the score page instead when the
     * innings is over.
     */
    private void resetGame() {
        this.catchPending = false;
        this.message = "";
        this.tapPending = false;
        this.hits = 0;
        this.ballSprite.visible = false;
        this.ballSprite.setPosition(21, 218);
        this.ballPhase = 0;
        this.humanPlaying = false;
        this.subState = -1;
        this.fireTime = 0;
        this.batSprite.reset();
        this.batSprite.stance = 0;
        this.ball = null;
        this.aimPoint = null;
        this.ball = new Trajectory(GameUtil.pitchOrigin[1], 2000, GameUtil.pitchOrigin[0] + 1200, 130, 2, 83);
        this.aimPoint = new Trajectory(GameUtil.strikePoint[1] - 1000, 5000, GameUtil.strikePoint[0], 0, 0, 0);
        this.savedPosition[0] = 0;
        this.savedPosition[1] = 0;
        this.savedPosition[2] = 0;
        this.catcherX = 83;
        this.stateStartTime = System.currentTimeMillis();
        this.ballTime = 0;
        this.setState(4);
    }

    /**
     * Each flag draws one layer so the state-4 paint can repaint just the background and wicket
     * under the moving bowler. The batter is drawn at fireTime once a swing has been started and
     * at the current time before that.
     */
    private void drawScene(Graphics graphics, boolean drawBackground, boolean drawMainSprite, boolean drawWicket) {
        if (drawBackground) {
            graphics.drawImage(this.imgpageGame, 0, 0, 20);
        }
        if (drawMainSprite) {
            graphics.setColor(8816262);
            graphics.fillArc(this.catcherX - 15, 25 + this.catcherImage.getHeight() - 5 - 4, 30, 10, 0, 360);
            graphics.drawImage(this.catcherImage, this.catcherX, 25, 17);
            if (this.state == 1 && this.catchPending) {
                this.titleSprite.draw(graphics, this.catchTime);
            } else {
                this.titleSprite.draw(graphics, 0);
            }
            graphics.setColor(8816262);
            graphics.fillArc(88 + this.batSprite.getWidth() / 2 - 13, 70, 26, 8, 0, 360);
            long time = this.fireTime == 0 ? System.currentTimeMillis() : this.fireTime;
            this.batSprite.draw(graphics, time);
        }
        if (drawWicket) {
            graphics.drawImage(this.wicketImage, 88, 178, 33);
        }
    }

    private void aimBall() {
        // Turns the ground vector from the ball's start to aimPoint into a heading (strength) and
        // the drop from the release height into a downward angle, both converted through sinTable
        // into indices; the heading becomes 180 minus itself when the target has the smaller x.
        int mag = GameUtil.sqrt((long)((this.aimPoint.startPos[0] - this.ball.startPos[0]) * (this.aimPoint.startPos[0] - this.ball.startPos[0]) + (this.aimPoint.startPos[2] - this.ball.startPos[2]) * (this.aimPoint.startPos[2] - this.ball.startPos[2])));
        this.ball.strength = 10000 * (this.aimPoint.startPos[0] - this.ball.startPos[0]) / mag;
        mag = GameUtil.sqrt((long)((this.aimPoint.startPos[0] - this.ball.startPos[0]) * (this.aimPoint.startPos[0] - this.ball.startPos[0]) + this.ball.startPos[1] * this.ball.startPos[1]));
        this.ball.angle = 10000 * this.ball.startPos[1] / mag;
        // turn the sine ratios back into degrees via the lookup table
        for (int j = 1; j < GameUtil.sinTable.length; ++j) {
            // A ratio strictly between two entries takes the upper index; an exact match takes
            // that entry's index.
            if (this.ball.strength > GameUtil.sinTable[j - 1] && this.ball.strength < GameUtil.sinTable[j]) {
                this.ball.strength = j;
            }
            if (this.ball.angle > GameUtil.sinTable[j - 1] && this.ball.angle < GameUtil.sinTable[j]) {
                this.ball.angle = j;
            }
            if (this.ball.strength == GameUtil.sinTable[j]) {
                this.ball.strength = j;
            }
            if (this.ball.angle != GameUtil.sinTable[j]) continue;
            this.ball.angle = j;
        }
        if (this.aimPoint.startPos[2] < this.ball.startPos[2]) {
            this.ball.strength = 180 - this.ball.strength;
        }
        // Elevation is 7 by default; from speed 120 it is 4 + (100 - 200*(speed-120)/30)/100, e.g.
        // 5 at 120, 4 at 135, 3 at 150; 9 from 90 to 100; from 70 to 90 it is 9 + (100 -
        // 400*(speed-70)/20)/100, e.g. 10 at 70, 8 at 80, and 6 at 90 because this test runs after
        // the 90..100 one.
        int elevation = 7;
        if (this.ball.speed >= 120) {
            elevation = 4 + (100 - 200 * (this.ball.speed - 120) / 30) / 100;
        }
        if (this.ball.speed >= 90 && this.ball.speed <= 100) {
            elevation = 9;
        }
        if (this.ball.speed >= 70 && this.ball.speed <= 90) {
            elevation = 9 + (100 - 400 * (this.ball.speed - 70) / 20) / 100;
        }
        // The angle is stored as 360 - angle + elevation; when elevation is at least the angle
        // that would reach 360, so elevation - angle is kept instead, e.g. angle 5 and elevation 7
        // give 2.
        if (360 - this.ball.angle + elevation >= 360) {
            this.ball.angle = -this.ball.angle + elevation;
        } else {
            this.ball.angle = 360 - this.ball.angle + elevation;
        }
        // The delivery's flight time starts here.
        this.stateStartTime = System.currentTimeMillis();
        if (this.app.options[1] == 1) {
            SoundPlayer.play(1);
        }
    }

    /**
     * Starts swing 1, 2 or 3 (left, straight or right frames over 1000, 1166 or 1250 ms). The
     * human batter cannot start a second swing and gets fireTime stamped now; for the computer,
     * update sets fireTime to nextBallTime before calling. The ball is then evaluated at fireTime
     * and part of that position saved: y for the computer, height and x for the human.
     */
    private void startShot(int stance) {
        if (this.batSprite.stance != 0) {
            if (this.gameData.isCurrentInnings()) {
                return;
            }
        }
        if (this.gameData.isCurrentInnings()) {
            this.fireTime = System.currentTimeMillis();
        }
        this.batSprite.stance = stance;
        if (stance == 1) {
            this.batSprite.setSequence(GameUtil.leftShotFrames);
            this.batSprite.duration = 1000;
        }
        if (stance == 2) {
            this.batSprite.setSequence(GameUtil.straightShotFrames);
            this.batSprite.duration = 1166;
        }
        if (stance == 3) {
            this.batSprite.setSequence(GameUtil.rightShotFrames);
            this.batSprite.duration = 1250;
        }
        this.ball.updatePosition((int)(this.fireTime - this.stateStartTime));
        if (!this.gameData.isCurrentInnings()) {
            this.savedPosition[0] = this.ball.currentPos[0];
        }
        // A ball already below ground at swing time is raised by GameUtil.random(100, 300).
        this.ball.currentPos[1] = this.ball.currentPos[1] < 0 ? this.ball.currentPos[1] + GameUtil.random(100, 300) : this.ball.currentPos[1];
        if (this.gameData.isCurrentInnings()) {
            this.savedPosition[1] = this.ball.currentPos[1];
            this.savedPosition[2] = this.ball.currentPos[2];
        }
    }

    /**
     * Ends an unhit delivery when the ball has stopped or has passed the far end of the pitch
     * while ballPhase is 0 or 1. Normally message 66 shows and a ball is counted; after a band
     * miss one extra and one run are added and the ball is not counted, because humanPlaying is
     * cleared only after showMessage has run.
     */
    private boolean checkMiss() {
        boolean bowledOut = false;
        if (this.ball.speed == 0) {
            bowledOut = true;
        }
        if (this.ball.currentPos[0] > GameUtil.pitchOrigin[1] + GameUtil.pitchSize[1] && (this.ballPhase == 1 || this.ballPhase == 0)) {
            bowledOut = true;
        }
        if (bowledOut) {
            if (!this.humanPlaying) {
                this.showMessage(GameText.strings[66], false);
            } else {
                this.showMessage(new StringBuffer().append("1 ").append(GameText.strings[67]).toString(), false);
                this.gameData.extras[this.gameData.innings]++;
                this.gameData.runs[this.gameData.innings]++;
                this.humanPlaying = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Advances the ball from delivery until the field view. When height drops below 0 it bounces:
     * a hit ball (phase 2 or 3) keeps two thirds of its angle and an unhit one gains 20; speed
     * keeps two thirds and drops to 0 under 5, e.g. 90, 60, 40, 27, 18, 12, 8, 6, then 0. The
     * trajectory then restarts from the ground point with a new time base.
     */
    private void updateBallFlight() {
        if (this.ball.currentPos[1] < 0) {
            this.ball.angle = this.ball.computeAngle((int)(System.currentTimeMillis() - this.stateStartTime));
            if (this.ballPhase == 2 || this.ballPhase == 3) {
                this.ball.angle = this.ball.angle - this.ball.angle / 3;
            } else {
                this.ball.angle = this.ball.angle + 20;
            }
            this.ball.speed = this.ball.speed - this.ball.speed / 3;
            if (this.ball.speed < 5) {
                this.ball.speed = 0;
            }
            this.ball.landed = true;
            this.stateStartTime = System.currentTimeMillis();
            this.ball.startPos[0] = this.ball.currentPos[0];
            this.ball.startPos[1] = 0;
            this.ball.startPos[2] = this.ball.currentPos[2];
        }
        this.ball.updatePosition((int)(System.currentTimeMillis() - this.stateStartTime));
    }

    /**
     * Plans the computer batter's swing and returns when to start it. The stance comes from the
     * aim zone; the start is set so the hit frame meets the ball. The hit chance is aiHitChance
     * plus aiHitSkillBonus scaled by batterSkill: success jitters the time within aiTimingSpread
     * and sets shotInFlight; failure leaves shotInFlight false, so the hit check never connects,
     * and shifts the swing 350 ms early or 300 ms late.
     */
    private long computeNextShotTime() {
        long result;
        int dist = CricketGameScreen.distance(new int[]{this.aimPoint.startPos[2], GameUtil.strikePoint[1] - 1500}, this.ball.startPos);
        this.savedPosition[0] = 0;
        int[] fielderData = this.computeFielderZone();
        this.batSprite.stance = fielderData[0];
        this.expectedFrame = this.batSprite.stance - 1;
        this.leftTolerance = fielderData[1] == 1;
        this.rightTolerance = fielderData[2] == 1;
        // start the swing so that its hit frame arrives together with the ball
        long travelTime = dist * 10 / this.ball.getSpeed();
        // Example: dist 20000 at getSpeed() 100 gives 2000 ms of travel; a hit frame of 5 among 10
        // frames over 1166 ms gives 583 ms, so the swing starts 1417 ms from now.
        long swingTime = GameUtil.hitFrames[this.batSprite.stance - 1] * this.batSprite.duration / this.batSprite.getFrameCount();
        long targetTime = System.currentTimeMillis() + travelTime - swingTime;
        new StringBuffer().append("chanceBatsAI:").append(GameUtil.aiHitChance[this.gameData.getMark()] + GameUtil.aiHitSkillBonus[this.gameData.getMark()] * this.batterSkill / 100).toString();
        if (GameUtil.chance(GameUtil.aiHitChance[this.gameData.getMark()] + GameUtil.aiHitSkillBonus[this.gameData.getMark()] * this.batterSkill / 100)) {
            result = targetTime + (long)GameUtil.random(- GameUtil.aiTimingSpread[this.gameData.getMark()], GameUtil.aiTimingSpread[this.gameData.getMark()]);
            // A successful swing may move to the neighbouring stance when the tolerance flag
            // allows it, which the hit check still accepts.
            if (GameUtil.random(0, 2) == 0) {
                if (GameUtil.random(0, 5) == 0 && this.leftTolerance) {
                    --this.batSprite.stance;
                }
            } else if (GameUtil.random(0, 5) == 0 && this.rightTolerance) {
                ++this.batSprite.stance;
            }
            this.shotInFlight = true;
        } else {
            this.shotInFlight = false;
            if (GameUtil.random(0, 2) == 0) {
                result = targetTime - 350L;
            } else {
                result = targetTime + 300L;
            }
        }
        return result;
    }

    /**
     * Returns {zone 1..3, left tolerance, right tolerance} for aimPoint's x. Zone edges are
     * pitchOrigin[0] + 600 + z * (pitchSize[0] - 1020) / 3; scanning 3 down to 1, the last zone
     * whose edge lies above x wins, and x past every edge keeps {1, 0, 0}. With pitchOrigin[0] 0
     * and pitchSize[0] 4020 the edges are 1600, 2600, 3600; x 2500 gives zone 2, left 0 (2300 is
     * not below 1600), right 1 (2700 reaches 2600).
     */
    private int[] computeFielderZone() {
        int[] fielderData = new int[]{1, 0, 0};
        for (int z = 3; z > 0; --z) {
            if (this.aimPoint.startPos[2] < GameUtil.pitchOrigin[0] + 600 + z * (GameUtil.pitchSize[0] - 1020) / 3) {
                fielderData[1] = 0;
                fielderData[2] = 0;
                fielderData[0] = z;
                if (z > 1) {
                    if (this.aimPoint.startPos[2] - 200 < GameUtil.pitchOrigin[0] + 600 + (z - 1) * (GameUtil.pitchSize[0] - 1020) / 3) {
                        fielderData[1] = 1;
                    }
                }
                if (z >= 3) continue;
                if (this.aimPoint.startPos[2] + 200 >= GameUtil.pitchOrigin[0] + 600 + z * (GameUtil.pitchSize[0] - 1020) / 3) {
                    fielderData[2] = 1;
                }
            }
        }
        new StringBuffer().append("leftTol:").append(fielderData[1]).toString();
        new StringBuffer().append("rightTol:").append(fielderData[2]).toString();
        return fielderData;
    }

    /**
     * The innings ends when its balls are all bowled, 10 wickets have fallen, retryPending is set,
     * or the second side's runs exceed the first side's; retryPending is then cleared, dirty set
     * and the score page opened.
     */
    private boolean checkInningsEnd() {
        if (this.gameData.ballsBowled[this.gameData.innings] >= this.gameData.getTotalBalls() || this.gameData.wickets[this.gameData.innings] >= 10 || this.retryPending || this.gameData.runs[1] > this.gameData.runs[0]) {
            this.retryPending = false;
            this.dirty = true;
            this.setState(3);
            return true;
        }
        return false;
    }

    /**
     * Tiles the grass image from 88 and 104 pixels left and above the field origin across the
     * screen, adds the four decals, centres the pitch at the field's middle and the logo a quarter
     * of the way across, and outlines the whole field as an ellipse at scale 2/1000.
     */
    private void drawField(Graphics graphics, int originX, int originY) {
        int posX = originX - 88;
        while (posX < 176 + this.imgfield.getWidth()) {
            int posY = originY - 104;
            while (posY < 208 + this.imgfield.getHeight()) {
                graphics.drawImage(this.imgfield, posX, posY, 20);
                posY += this.imgfield.getHeight();
            }
            posX += this.imgfield.getWidth();
        }
        for (int j = 0; j < this.randomOffsets.length; ++j) {
            graphics.drawImage(this.imgfieldmess, originX + this.randomOffsets[j][0], originY + this.randomOffsets[j][1], 20);
        }
        graphics.drawImage(this.imgpitch, 0 + originX + GameUtil.fieldSize[0] * 2 / 2000, originY + GameUtil.fieldSize[1] * 2 / 2000 - 1, 3);
        graphics.drawImage(this.logoImage, originX + GameUtil.fieldSize[0] * 2 / 4000, originY + GameUtil.fieldSize[1] * 2 / 2000, 3);
        graphics.setColor(0xFFFFFF);
        graphics.drawArc(originX, originY, GameUtil.fieldSize[0] * 2 / 1000, GameUtil.fieldSize[1] * 2 / 1000, 0, 360);
    }

    private void assignFielderPositions() {
        // Forces layout 0 into app.fieldLayout and copies that layout's coordinates to the nine
        // fielders.
        this.app.fieldLayout = 0;
        for (int j = 0; j < this.batterFielders.length; ++j) {
            this.batterFielders[j].position[0] = GameUtil.fieldPositions[this.app.fieldLayout][j][0];
            this.batterFielders[j].position[1] = GameUtil.fieldPositions[this.app.fieldLayout][j][1];
        }
    }

    /**
     * Field-view flight: the same bounce as updateBallFlight except that the angle keeps two
     * thirds on each bounce. A ball with speed 0, held by a fielder or stopped by a run-out or
     * boundary, is not advanced.
     */
    private void updateBall() {
        if (this.ball.speed == 0) {
            return;
        }
        if (this.ball.currentPos[1] < 0) {
            this.ball.angle = this.ball.computeAngle((int)(System.currentTimeMillis() - this.stateStartTime));
            this.ball.angle = this.ball.angle - this.ball.angle / 3;
            this.ball.speed = this.ball.speed - this.ball.speed / 3;
            if (this.ball.speed < 5) {
                this.ball.speed = 0;
            }
            this.ball.landed = true;
            this.stateStartTime = System.currentTimeMillis();
            this.ball.startPos[0] = this.ball.currentPos[0];
            this.ball.startPos[1] = 0;
            this.ball.startPos[2] = this.ball.currentPos[2];
        }
        this.ball.updatePosition((int)(System.currentTimeMillis() - this.stateStartTime));
    }

    /**
     * Throws from the fielder holding the ball to the wicket fielder on the ball's half of the
     * field (y below half the field height picks fielder 0). That fielder is marked as the target
     * with pose -1 and given a facing direction.
     */
    private void throwToFielder() {
        if (this.ball.flightState == -2) {
            return;
        }
        int[] nearest = new int[]{0, 0};
        if (this.ball.currentPos[0] < GameUtil.fieldSize[1] / 2) {
            nearest[0] = this.wicketFielders[0].position[0];
            nearest[1] = this.wicketFielders[0].position[1];
            this.wicketFielders[0].pose = -1;
            this.wicketFielders[0].direction = 0;
        } else {
            nearest[0] = this.wicketFielders[1].position[0];
            nearest[1] = this.wicketFielders[1].position[1];
            this.wicketFielders[1].direction = 4;
            this.wicketFielders[1].pose = -1;
        }
        int xDiff = this.ball.currentPos[2] - nearest[0];
        int yDiff = this.ball.currentPos[0] - nearest[1];
        int distance = CricketGameScreen.distance(nearest, this.ball.currentPos);
        // |dx| * 10000 / distance is matched to the nearest sinTable index: the loop finds the
        // first entry not below the ratio, then steps back one when the lower entry is closer.
        int ratio = Math.abs(xDiff) * 10000 / distance;
        int closestInd = 0;
        for (closestInd = 0; closestInd < GameUtil.sinTable.length && GameUtil.sinTable[closestInd] < ratio; ++closestInd) {
        }
        if (closestInd > 0 && closestInd < 91 && GameUtil.sinTable[closestInd] - ratio > ratio - GameUtil.sinTable[closestInd - 1]) {
            --closestInd;
        }
        int mark = 0;
        // dx and dy are ball minus target; dx < 0 and dy < 0 gives 90 - i, dx < 0 and dy >= 0
        // gives 270 + i, dx >= 0 and dy < 0 gives 90 + i, otherwise 270 - i.
        mark = xDiff < 0 ? (yDiff < 0 ? 90 - closestInd : 270 + closestInd) : (yDiff < 0 ? 90 + closestInd : 270 - closestInd);
        this.ball.strength = mark;
        // The throw's launch angle grows with distance, 45 * distance / 120000 capped at 45, so
        // 60000 gives 22; the distance is kept in lastPower for the run-out chance.
        this.ball.angle = 45 * distance / 120000;
        if (this.ball.angle > 45) {
            this.ball.angle = 45;
        }
        this.lastPower = distance;
        // flightState still holds the thrower's index, which picks its throwSpeed; -1 then marks
        // the ball as thrown to the wicket.
        this.ball.speed = this.batterFielders[this.ball.flightState].throwSpeed;
        this.ball.flightState = -1;
        this.stateStartTime = System.currentTimeMillis();
        if (this.app.options[1] == 1) {
            SoundPlayer.play(1);
        }
    }

    // ground distance between a fielder position {x, y} and a ball position {y, height, x}
    private static int distance(int[] fielderPos, int[] ballPos) {
        // Works in long because squared differences of field coordinates in the tens of thousands,
        // e.g. 100000 squared, exceed the int range.
        long[] from = new long[]{0L, 0L};
        long[] to = new long[]{0L, 0L, 0L};
        from[0] = fielderPos[0];
        from[1] = fielderPos[1];
        to[0] = ballPos[0];
        to[2] = ballPos[2];
        return (int)GameUtil.sqrt((from[0] - to[2]) * (from[0] - to[2]) + (from[1] - to[0]) * (from[1] - to[0]));
    }

    /**
     * Scores a boundary. Once the moving ball is outside the ellipse set by the two focus points,
     * compared in thousandths of a field unit, it stops and adds 4 runs if it had bounced or 6 if
     * not, plus one extra after a band miss; the message then opens state 10.
     */
    private void checkCatch() {
        if (this.ball.speed == 0) {
            return;
        }
        // the ball has left the elliptic boundary
        if (GameUtil.sqrt((long)((this.ball.currentPos[0] / 1000 - GameUtil.boundaryFocusNear[1]) * (this.ball.currentPos[0] / 1000 - GameUtil.boundaryFocusNear[1]) + (this.ball.currentPos[2] / 1000 - GameUtil.boundaryFocusNear[0]) * (this.ball.currentPos[2] / 1000 - GameUtil.boundaryFocusNear[0]))) + GameUtil.sqrt((long)((this.ball.currentPos[0] / 1000 - GameUtil.boundaryFocusFar[1]) * (this.ball.currentPos[0] / 1000 - GameUtil.boundaryFocusFar[1]) + (this.ball.currentPos[2] / 1000 - GameUtil.boundaryFocusFar[0]) * (this.ball.currentPos[2] / 1000 - GameUtil.boundaryFocusFar[0]))) > GameUtil.boundaryFocusNear[1] + GameUtil.boundaryFocusFar[1]) {
            this.ball.speed = 0;
            CricketGameScreen cricketGameScreen = this;
            cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] + (this.ball.landed ? 4 : 6);
            if (this.humanPlaying) {
                cricketGameScreen = this;
                cricketGameScreen.gameData.extras[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.extras[cricketGameScreen.gameData.innings] + 1;
                cricketGameScreen = this;
                cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] + 1;
            }
            this.showMessage(this.ball.landed ? GameText.strings[61] : GameText.strings[60], true);
            this.humanPlaying = false;
        }
    }

    /**
     * While the throw is in flight (-1), checks whether the ball has reached the target wicket
     * fielder: the heading's quarter (315..45, 45..135, 135..225, 225..315) picks one axis, and
     * passing within 1000 units of the fielder on it ends the flight with -2. A run-out is then
     * rolled; if that fails the ball stays loose at -2 and the fielders chase it again.
     */
    private void checkRunOut() {
        if (this.ball.flightState != -1) {
            return;
        }
        int closestFielder = this.nextFreeWicket();
        if ((this.ball.strength > 315 || this.ball.strength <= 45) && this.wicketFielders[closestFielder].position[0] - 1000 < this.ball.currentPos[2]) {
            this.ball.flightState = -2;
        }
        if (this.ball.strength > 45 && this.ball.strength <= 135 && this.wicketFielders[closestFielder].position[1] - 1000 < this.ball.currentPos[0]) {
            this.ball.flightState = -2;
        }
        if (this.ball.strength > 135 && this.ball.strength <= 225 && this.wicketFielders[closestFielder].position[0] + 1000 > this.ball.currentPos[2]) {
            this.ball.flightState = -2;
        }
        if (this.ball.strength > 225 && this.ball.strength <= 315 && this.wicketFielders[closestFielder].position[1] + 1000 > this.ball.currentPos[0]) {
            this.ball.flightState = -2;
        }
        if (this.ball.flightState == -2) {
            this.wicketFielders[closestFielder].pose = 0;
        }
        // Run-out chance is runOutChance plus runOutDistanceBonus scaled by (fieldSize[0] -
        // lastPower) / fieldSize[0], so a throw of half the field width adds half the bonus. On
        // success the ball stops at the wicket fielder.
        if (this.ball.flightState == -2 && GameUtil.chance(GameUtil.runOutChance[this.gameData.getMark()] + (GameUtil.fieldSize[0] - this.lastPower) * GameUtil.runOutDistanceBonus[this.gameData.getMark()] / GameUtil.fieldSize[0])) {
            this.ball.speed = 0;
            this.ball.currentPos[0] = this.wicketFielders[closestFielder].position[1];
            this.ball.currentPos[2] = this.wicketFielders[closestFielder].position[0];
            // tapPending means the runners were mid-run, so a wicket falls along with the
            // completed runs in hits; otherwise only those runs are added.
            if (this.tapPending) {
                CricketGameScreen cricketGameScreen = this;
                cricketGameScreen.gameData.wickets[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.wickets[cricketGameScreen.gameData.innings] + 1;
                cricketGameScreen = this;
                cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] + this.hits;
                if (this.humanPlaying) {
                    cricketGameScreen = this;
                    cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] + 1;
                    cricketGameScreen = this;
                    cricketGameScreen.gameData.extras[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.extras[cricketGameScreen.gameData.innings] + 1;
                }
                this.showMessage(GameText.strings[62], true);
                this.humanPlaying = false;
            } else {
                CricketGameScreen cricketGameScreen = this;
                cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] + this.hits;
                if (this.humanPlaying) {
                    cricketGameScreen = this;
                    cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.runs[cricketGameScreen.gameData.innings] + 1;
                    cricketGameScreen = this;
                    cricketGameScreen.gameData.extras[cricketGameScreen.gameData.innings] = cricketGameScreen.gameData.extras[cricketGameScreen.gameData.innings] + 1;
                    // After a band miss the message reports the extra alone when no run was
                    // completed, otherwise the run count with message 59.
                    if (this.hits < 1) {
                        this.showMessage(new StringBuffer().append("1 ").append(GameText.strings[67]).toString(), true);
                    } else {
                        this.showMessage(new StringBuffer().append("").append(this.hits).append(" ").append(GameText.strings[59]).toString(), true);
                    }
                    this.humanPlaying = false;
                } else {
                    this.showMessage(new StringBuffer().append("").append(this.hits).append(" ").append(GameText.strings[59]).toString(), true);
                }
            }
        }
    }

    /**
     * Index of the first wicket fielder marked pose -1 by throwToFielder, or wicketFielders.length
     * when none is.
     */
    private int nextFreeWicket() {
        int j = 0;
        while (j < this.wicketFielders.length && this.wicketFielders[j].pose != -1) {
            ++j;
        }
        return j;
    }

    /**
     * Moves one fielder toward a loose ball (flightState -2) for this frame and lets it gather the
     * ball. Its distance is recorded and closestIndex updated; fielders further than 25000 stay
     * put unless they are the nearest. reach is this frame's move, frameDelta * getSpeed() / 10,
     * e.g. 50 ms at speed 40 gives 200.
     */
    private void moveFielder(int fielderIndex) {
        if (this.ball.flightState != -2) {
            return;
        }
        int ballHeight = this.ball.currentPos[1];
        int dist = CricketGameScreen.distance(this.batterFielders[fielderIndex].position, this.ball.currentPos);
        int lastY = this.batterFielders[fielderIndex].position[1];
        int lastX = this.batterFielders[fielderIndex].position[0];
        this.batterFielders[fielderIndex].ballDistance = dist;
        if (this.batterFielders[this.closestIndex].ballDistance > dist) {
            this.closestIndex = fielderIndex;
        }
        if (dist > 25000 && fielderIndex != this.closestIndex) {
            return;
        }
        int[] savedB = new int[]{0, 0, 0};
        savedB[0] = this.ball.currentPos[0];
        savedB[1] = this.ball.currentPos[1];
        savedB[2] = this.ball.currentPos[2];
        int reach = this.frameDelta * this.batterFielders[fielderIndex].getSpeed() / 10;
        // Within reach plus 2000 and under 3000 high, the fielder takes the ball: it stops at
        // height 1000, flightState becomes the fielder's index and lastThrowTime starts the throw
        // delay. An unbounced ball is a catch and a wicket, unless the drop roll marks it landed
        // or the delivery was a band miss.
        if (reach + 2000 >= dist && this.ball.currentPos[1] < 3000) {
            this.batterFielders[fielderIndex].position[1] = this.ball.currentPos[0];
            this.batterFielders[fielderIndex].position[0] = this.ball.currentPos[2];
            this.ball.speed = 0;
            this.ball.currentPos[1] = 1000;
            this.ball.startPos[0] = this.ball.currentPos[0];
            this.ball.startPos[1] = this.ball.currentPos[1];
            this.ball.startPos[2] = this.ball.currentPos[2];
            this.ball.flightState = fielderIndex;
            this.lastThrowTime = System.currentTimeMillis();
            if (GameUtil.chance(GameUtil.fielderDropChance[this.gameData.getMark()])) {
                this.ball.landed = true;
            }
            if (!this.ball.landed && !this.humanPlaying) {
                CricketGameScreen cricketGameScreen = this;
                cricketGameScreen.app.scoreBoard.wickets[cricketGameScreen.app.scoreBoard.innings] = cricketGameScreen.app.scoreBoard.wickets[cricketGameScreen.app.scoreBoard.innings] + 1;
                this.showMessage(GameText.strings[64], true);
            }
            return;
        }
        // a high ball is chased towards where it will be a little later
        if (this.ball.currentPos[1] - 3000 > 0) {
            this.ball.updatePosition((int)(System.currentTimeMillis() + 900 - this.stateStartTime));
            dist = CricketGameScreen.distance(this.batterFielders[fielderIndex].position, this.ball.currentPos);
        }
        // The look-ahead overwrote currentPos; height is put back while the predicted x and y stay
        // for aiming the step, and all three are restored at the end.
        this.ball.currentPos[1] = ballHeight;
        int xDiff = this.ball.currentPos[2] - this.batterFielders[fielderIndex].position[0];
        int yDiff = this.ball.currentPos[0] - this.batterFielders[fielderIndex].position[1];
        // The step is reach divided along the direction to the ball, or to where a high ball will
        // be 900 ms later.
        int newStepX = xDiff * reach / dist;
        int newStepY = yDiff * reach / dist;
        int newStance = -2;
        int dir = 0;
        int magDiff = 0;
        // magDiff is the minor step over the major one as a percentage; its sign and the dominant
        // axis choose pose 0 or 1, and 4 is added when the minor step is over half the major one.
        magDiff = Math.abs(newStepX) < Math.abs(newStepY) ? 100 * newStepX / newStepY : 100 * newStepY / newStepX;
        if (magDiff > 0) {
            if (magDiff < 50 && Math.abs(newStepY) > Math.abs(newStepX)) {
                this.batterFielders[fielderIndex].pose = 1;
            } else {
                this.batterFielders[fielderIndex].pose = 0;
            }
        } else if (Math.abs(magDiff) < 50 && Math.abs(newStepX) > Math.abs(newStepY)) {
            this.batterFielders[fielderIndex].pose = 0;
        } else {
            this.batterFielders[fielderIndex].pose = 1;
        }
        if (Math.abs(magDiff) > 50) {
            this.batterFielders[fielderIndex].pose += 4;
        }
        dir = 0;
        // Direction: mainly +y is 0, -y 4, +x 2, -x 6; diagonals are +x-y 1, +x+y 3, -x-y 5 and
        // -x+y 7.
        if (Math.abs(newStepX) < Math.abs(newStepY)) {
            if (Math.abs(100 * newStepX / newStepY) < 50) {
                newStance = newStepY > 0 ? 0 : 4;
            } else {
                dir = 1;
            }
        } else if (Math.abs(100 * newStepY / newStepX) < 50) {
            newStance = newStepX > 0 ? 2 : 6;
        } else {
            dir = 1;
        }
        if (dir == 1) {
            if (newStepX < 0 && newStepY < 0) {
                newStance = 5;
            }
            if (newStepX > 0 && newStepY > 0) {
                newStance = 3;
            }
            if (newStepX > 0 && newStepY < 0) {
                newStance = 1;
            }
            if (newStepX < 0 && newStepY > 0) {
                newStance = 7;
            }
        }
        this.batterFielders[fielderIndex].direction = newStance;
        this.batterFielders[fielderIndex].position[0] = this.batterFielders[fielderIndex].position[0] + newStepX;
        this.batterFielders[fielderIndex].position[1] = this.batterFielders[fielderIndex].position[1] + newStepY;
        int difY = lastY - this.batterFielders[fielderIndex].position[1];
        int difX = lastX - this.batterFielders[fielderIndex].position[0];
        // A move of at most one unit on both axes counts as standing still.
        if (Math.abs(difX) <= 1 && Math.abs(difY) <= 1) {
            this.batterFielders[fielderIndex].moving = false;
        } else {
            this.batterFielders[fielderIndex].moving = true;
        }
        // Restores the ball so the look-ahead leaves its real position unchanged.
        this.ball.currentPos[0] = savedB[0];
        this.ball.currentPos[1] = savedB[1];
        this.ball.currentPos[2] = savedB[2];
    }

    /**
     * Decides, for the computer batter, whether the runners start another run; update stores the
     * answer in tapPending. Yes when the nearest fielder is over 15000 from the ball and no
     * message is up; no within 290 ms of the last run or gather; no for a slow low ball (speed
     * under 60, angle under 15); yes for a fast high one; otherwise yes only when the ball is at
     * least 25000 from the wicket fielder on its half, 50000 while a fielder holds it.
     */
    private boolean shouldFielderThrow() {
        if (this.batterFielders[this.closestIndex].ballDistance > 15000 && this.message == "") {
            return true;
        }
        if (System.currentTimeMillis() - this.lastThrowTime < 290) {
            return false;
        }
        int fingerWidthAdjust = 1;
        if (this.ball.flightState > -1) {
            fingerWidthAdjust = 2;
        }
        if (this.ball.speed < 60 && this.ball.angle < 15) {
            return false;
        }
        if (this.ball.speed >= 60 && this.ball.angle >= 15) {
            return true;
        }
        int distToWicket = 0;
        if (this.ball.currentPos[0] < GameUtil.fieldSize[1] / 2) {
            distToWicket = CricketGameScreen.distance(this.wicketFielders[0].position, this.ball.currentPos);
        } else {
            distToWicket = CricketGameScreen.distance(this.wicketFielders[1].position, this.ball.currentPos);
        }
        if (distToWicket >= 25000 * fingerWidthAdjust) {
            return true;
        }
        return false;
    }

    /**
     * Ends a ball with a message: counts it in ballsBowled unless it was a band miss, stores the
     * text, blocks keys until the next paint, and switches to state 10 (field view) when matchOver
     * is true or state 1 (pitch view) otherwise. The message slide times from the restamped
     * stateStartTime.
     */
    private void showMessage(String message, boolean matchOver) {
        if (!this.humanPlaying) {
            this.gameData.ballsBowled[this.gameData.innings]++;
        }
        this.message = message;
        this.dirty = true;
        if (matchOver) {
            this.setState(10);
        } else {
            this.setState(1);
        }
        this.app.notifyEvent();
        this.stateStartTime = System.currentTimeMillis();
    }

    /**
     * Speed of a hit ball. Contact nearer the strike point gives more: with contact 600 short,
     * distTraveled 2400 is 80 %. With speedBaseWeight 20 and speedSkillWeight 30 that is 80 * 50 /
     * 100 = 40, skill 50 adds 15, the base adds 20, giving low + 75 % of the range, plus an angle
     * bonus between 35 and 55 degrees that grows away from 45.
     */
    private int computeBallSpeed() {
        int distTraveled = 3000 - (GameUtil.strikePoint[1] - this.savedPosition[0]);
        int percentDist = 100 * distTraveled / 3000;
        int weightedSpeed = percentDist * (100 - GameUtil.speedBaseWeight[this.gameData.getMark()] - GameUtil.speedSkillWeight[this.gameData.getMark()]) / 100;
        int skillFactor = (100 - this.batterSkill) * GameUtil.speedSkillWeight[this.gameData.getMark()] / 100;
        int angleBonus = 0;
        if (this.ball.angle >= 35 && this.ball.angle <= 55) {
            angleBonus = GameUtil.angleSpeedBonus[this.gameData.getMark()] * Math.abs(45 - this.ball.angle) / 10;
        }
        int lowSpeed = 0;
        int highSpeed = 0;
        // The range depends on who is batting: the human range while isCurrentInnings() is true,
        // the computer's otherwise.
        if (this.gameData.isCurrentInnings()) {
            lowSpeed = GameUtil.humanMinSpeed[this.gameData.getMark()];
            highSpeed = GameUtil.humanMaxSpeed[this.gameData.getMark()];
        } else {
            lowSpeed = GameUtil.aiMinSpeed[this.gameData.getMark()];
            highSpeed = GameUtil.aiMaxSpeed[this.gameData.getMark()];
        }
        int finalSpeed = lowSpeed + (highSpeed - lowSpeed) * (weightedSpeed + skillFactor + GameUtil.speedBaseWeight[this.gameData.getMark()] + angleBonus) / 100;
        new StringBuffer().append("BALL_SPEED:").append(finalSpeed).toString();
        return finalSpeed;
    }

    /**
     * Advances one tick of the current state. Must run alternately with paint, since the run-up
     * position and the exit hand-off both depend on paint.
     */
    public final void update() {
        if (!this.ready) {
            return;
        }
        // Exit: endGame has asked and a frame has been painted since; the images are dropped and
        // the app shows screen 2.
        if (this.exitRequested && this.exitReady) {
            this.setState(5);
            this.batterTeamImage = null;
            this.bowlerTeamImage = null;
            this.titleSprite = null;
            this.wicketImage = null;
            this.listImage = null;
            this.imgMetr = null;
            this.imgfield = null;
            this.imgfieldmess = null;
            this.imgpitch = null;
            this.imgBats = null;
            this.imgpitchs = null;
            this.imgpageGame = null;
            this.logoImage = null;
            this.catcherImage = null;
            this.ballSprite = null;
            this.exitRequested = false;
            this.exitReady = false;
            System.gc();
            this.app.showScreen(2);
            return;
        }
        switch (this.state) {
            // The field view stops all runners and fielders, then falls through to share the
            // message slide with state 1.
            case 10: {
                for (int j = 0; j < this.batterFielders.length; ++j) {
                    this.batterFielders[j].moving = false;
                }
                for (int j = 0; j < this.bowlerFielders.length; ++j) {
                    this.bowlerFielders[j].moving = false;
                }
                for (int j = 0; j < this.wicketFielders.length; ++j) {
                    this.wicketFielders[j].moving = false;
                }
            }
            case 1: {
                // The slide starts at 2 and moves one step per tick up to 9; keys then restart
                // play.
                if (this.introFrame == 0) {
                    this.introFrame = 2;
                }
                if (this.introFrame < 9) {
                    ++this.introFrame;
                    return;
                }
                break;
            }
            case 2: {
                // The keeper follows the ball's screen x by at most 2 pixels per tick, rightward
                // only for headings under 90 and leftward only for 90..179, kept within 64..112.
                if (this.ball.screenPos[0] > this.catcherX && this.ball.strength < 90) {
                    this.catcherX += Math.min(2, this.ball.screenPos[0] - this.catcherX);
                    if (this.catcherX > 112) {
                        this.catcherX = 112;
                    }
                } else if (this.ball.screenPos[0] < this.catcherX && this.ball.strength >= 90 && this.ball.strength < 180) {
                    this.catcherX -= Math.min(2, this.catcherX - this.ball.screenPos[0]);
                    if (this.catcherX < 64) {
                        this.catcherX = 64;
                    }
                }
                // ballPhase 0 waits for the computer batter's planned time; 1 (swing under way)
                // goes on to the contact test below; 2 launches a hit ball; 3 flies it until it
                // leaves the area around the strike point, which opens the field view.
                hitCheck: {
                    switch (this.ballPhase) {
                        case 0: {
                            if (System.currentTimeMillis() >= this.nextBallTime && !this.gameData.isCurrentInnings()) {
                                this.fireTime = this.nextBallTime;
                                this.startShot(this.batSprite.stance);
                                this.ballPhase = 1;
                                new StringBuffer().append("ButterFire:").append(System.currentTimeMillis() - this.nextBallTime).toString();
                                break;
                            }
                            break hitCheck;
                        }
                        case 1: {
                            break;
                        }
                        case 2: {
                            this.ball.landed = false;
                            // The launch angle rises with how early the contact came: (strike y -
                            // contact y) as a percentage of 3000, scaled to 70, from 10 at the
                            // strike point up to 80 at 3000 short of it.
                            this.ball.angle = 10 + 100 * (GameUtil.strikePoint[1] - this.savedPosition[0]) / 3000 * 70 / 100;
                            this.ball.speed = this.computeBallSpeed();
                            int angleOffset = 0;
                            switch (this.batSprite.stance) {
                                case 1: {
                                    angleOffset = 120;
                                    break;
                                }
                                case 2: {
                                    angleOffset = 180;
                                    break;
                                }
                                case 3: {
                                    angleOffset = 240;
                                }
                            }
                            // The heading starts at 120, 180 or 240 for the left, straight and
                            // right shots and adds the same percentage scaled to 180; a right shot
                            // at 80 % gives 240 + 144 = 384, wrapped to 24. Headings up to 180
                            // lose a third of their speed.
                            this.ball.strength = angleOffset + 100 * (GameUtil.strikePoint[1] - this.savedPosition[0]) / 3000 * 180 / 100;
                            if (this.ball.strength > 360) {
                                this.ball.strength = this.ball.strength - 360;
                            }
                            if (this.ball.strength <= 180) {
                                this.ball.speed = this.ball.speed - this.ball.speed / 3;
                            }
                            this.stateStartTime = System.currentTimeMillis();
                            this.ball.startPos[0] = this.ball.currentPos[0];
                            this.ball.startPos[1] = this.ball.currentPos[1];
                            this.ball.startPos[2] = this.ball.currentPos[2];
                            this.ballPhase = 3;
                            break hitCheck;
                        }
                        case 3: {
                            // The ball stays in this view while within 10000 along and 3000 across
                            // of the strike point; outside that, the field view takes over.
                            if (this.ball.currentPos[0] >= GameUtil.strikePoint[1] - 10000 && this.ball.currentPos[0] <= GameUtil.strikePoint[1] + 10000 && this.ball.currentPos[2] >= GameUtil.strikePoint[0] - 3000 && this.ball.currentPos[2] <= GameUtil.strikePoint[0] + 3000) break hitCheck;
                            this.batSprite.stance = -1;
                            this.setState(20);
                            return;
                        }
                        default: {
                            break hitCheck;
                        }
                    }
                    int batsOffset = 0;
                    boolean frameOK = false;
                    boolean posOK = false;
                    // Contact needs the swing to match the expected zone (stance = expectedFrame +
                    // 1) or a neighbour the tolerance flags allow, and for the computer a planned
                    // hit. The bat frame must be from hitFrame - 1 to hitFrame + 1 and the ball
                    // within 3000 before the strike point; contact registers once the frame has
                    // reached hitFrame itself.
                    if (this.expectedFrame + 1 == this.batSprite.stance || this.expectedFrame == this.batSprite.stance && this.leftTolerance || this.expectedFrame + 2 == this.batSprite.stance && this.rightTolerance) {
                        if (this.gameData.isCurrentInnings() || this.shotInFlight) {
                            if (this.batSprite.getFrame() >= GameUtil.hitFrames[this.batSprite.stance - 1] - 1 && this.batSprite.getFrame() < GameUtil.hitFrames[this.batSprite.stance - 1] + 2) {
                                frameOK = true;
                            }
                            if (this.ball.currentPos[0] < GameUtil.strikePoint[1] && this.ball.currentPos[0] > GameUtil.strikePoint[1] - 3000) {
                                posOK = true;
                            }
                            if (frameOK && posOK) {
                                if (this.gameData.isCurrentInnings()) {
                                    if (this.batSprite.getFrame() >= GameUtil.hitFrames[this.batSprite.stance - 1]) {
                                        batsOffset = 1;
                                    }
                                } else if (this.batSprite.getFrame() >= GameUtil.hitFrames[this.batSprite.stance - 1]) {
                                    batsOffset = 1;
                                }
                            }
                            if (batsOffset != 0) {
                                if (this.app.options[1] == 1) {
                                    SoundPlayer.play(0);
                                }
                                new StringBuffer().append("frame:").append(this.batSprite.getFrame()).toString();
                                new StringBuffer().append("onPosition:").append(this.ball.currentPos[0]).toString();
                                this.savedPosition[0] = this.ball.currentPos[0];
                                this.savedPosition[1] = this.ball.currentPos[1];
                                this.savedPosition[2] = this.ball.currentPos[2];
                                this.ballPhase = 2;
                            }
                        }
                    }
                }
                // A finished unhit delivery stops here. Otherwise the ball moves on, and a
                // bonusShot delivery passing the strike line within 375 of the pitch centre takes
                // a wicket (unless it was a band miss) and starts the wicket animation 20 ms from
                // now.
                if (this.checkMiss()) break;
                this.updateBallFlight();
                if (!this.bonusShot || this.ball.currentPos[0] <= GameUtil.strikePoint[1] || this.ball.currentPos[2] <= GameUtil.pitchOrigin[0] + GameUtil.pitchSize[0] / 2 - 375 || this.ball.currentPos[2] >= GameUtil.pitchOrigin[0] + GameUtil.pitchSize[0] / 2 + 375) break;
                if (!this.humanPlaying) {
                    this.gameData.wickets[this.gameData.innings]++;
                    this.showMessage(GameText.strings[63], false);
                }
                this.catchPending = true;
                this.catchTime = System.currentTimeMillis() + 20;
                return;
            }
            case 4: {
                switch (this.subState) {
                    case -1: {
                        // For the human bowler the aim is reset every tick to the centre of the
                        // selected cell: row 0 at aimBounds[3], row 1 one aimHeight lower, which
                        // is aimBounds[2].
                        int aimWidth = GameUtil.aimBounds[1] - GameUtil.aimBounds[0];
                        int aimHeight = GameUtil.aimBounds[3] - GameUtil.aimBounds[2];
                        if (!this.gameData.isCurrentInnings()) {
                            int cellWidth = aimWidth / 3;
                            this.aimPoint.startPos[0] = GameUtil.aimBounds[3] - this.selectedCell / 3 * aimHeight;
                            this.aimPoint.startPos[2] = GameUtil.aimBounds[0] + cellWidth / 2 + this.selectedCell % 3 * cellWidth;
                        }
                        // jitter the aim point around the chosen cell
                        if (this.moveCounter > 10) {
                            // Every eleventh tick a new step of at least 200 units is rolled per
                            // axis with a random sign; in between each step is negated after
                            // adding 20, e.g. 230, -250, 230. The human's aim thus shakes around
                            // its cell, while the computer's, never reset, wanders within
                            // aimBounds.
                            this.randomMoveX = GameUtil.random(-50, 50);
                            if (this.randomMoveX < 0) {
                                this.randomMoveX -= 200;
                            } else {
                                this.randomMoveX += 200;
                            }
                            this.randomMoveY = GameUtil.random(-50, 50);
                            if (this.randomMoveY < 0) {
                                this.randomMoveY -= 200;
                            } else {
                                this.randomMoveY += 200;
                            }
                            this.moveCounter = 0;
                        } else {
                            this.randomMoveX = (this.randomMoveX + 20) * -1;
                            this.randomMoveY = (this.randomMoveY + 20) * -1;
                            ++this.moveCounter;
                        }
                        this.aimPoint.startPos[0] += this.randomMoveX;
                        this.aimPoint.startPos[2] += this.randomMoveY;
                        if (this.aimPoint.startPos[0] < GameUtil.aimBounds[2]) {
                            this.aimPoint.startPos[0] = GameUtil.aimBounds[2];
                        }
                        if (this.aimPoint.startPos[0] > GameUtil.aimBounds[3]) {
                            this.aimPoint.startPos[0] = GameUtil.aimBounds[3];
                        }
                        if (this.aimPoint.startPos[2] < GameUtil.aimBounds[0]) {
                            this.aimPoint.startPos[2] = GameUtil.aimBounds[0];
                        }
                        if (this.aimPoint.startPos[2] > GameUtil.aimBounds[1]) {
                            this.aimPoint.startPos[2] = GameUtil.aimBounds[1];
                        }
                        if (this.gameData.isCurrentInnings()) {
                            // While the computer bowls, the highlighted cell follows the aim: its
                            // column from the same zone edges as computeFielderZone, its row from
                            // whether the aim y is even.
                            for (int zone = 3; zone > 0; --zone) {
                                if (this.aimPoint.startPos[2] < GameUtil.pitchOrigin[0] + 600 + zone * (GameUtil.pitchSize[0] - 1020) / 3) {
                                    this.selectedCell = zone - 1;
                                }
                            }
                            if (this.aimPoint.startPos[0] % 2 == 0) {
                                this.selectedCell = this.selectedCell % 3 + 3;
                            }
                        }
                        // The computer starts its run-up after two seconds on the aim step.
                        if (this.gameData.isCurrentInnings() && System.currentTimeMillis() - this.stateStartTime > 2000L && !this.humanPlaying) {
                            this.subState = 0;
                        }
                        break;
                    }
                    // Starts the run-up: the bowler loops its run frames from now and the
                    // computer's release value is rolled. A good ball averages two rolls and
                    // scales to 16, so an average of 50 gives 170, inside 162..178; otherwise the
                    // value lands below 162 or above 178 by up to badBallSpread. Falls through to
                    // subState 1.
                    case 0: {
                        this.ballSprite.reset();
                        this.ballSprite.setSequence(GameUtil.bowlerRunFrames);
                        this.ballSprite.duration = 400;
                        this.ballSprite.looping = true;
                        this.ballSprite.visible = true;
                        ballTime = stateStartTime = System.currentTimeMillis();
                        this.needsFullRedraw = true;
                        boolean toss = GameUtil.chance(GameUtil.goodBallChance[this.gameData.getMark()]);
                        if (toss) {
                            this.throwTargetY = 162 + (GameUtil.random(1, 101) + GameUtil.random(GameUtil.goodBallMin[this.gameData.getMark()], GameUtil.goodBallMax[this.gameData.getMark()])) / 2 * 16 / 100;
                        } else if (GameUtil.random(0, 2) == 0) {
                            this.throwTargetY = GameUtil.random(162 - GameUtil.badBallSpread[this.gameData.getMark()], 161);
                        } else {
                            this.throwTargetY = GameUtil.random(179, 178 + GameUtil.badBallSpread[this.gameData.getMark()]);
                        }
                        this.subState = 1;
                    }
                    case 1: {
                        // A meter value of 152 or less (1500 ms into the run) is a late release.
                        // When the computer bowls it releases once the value reaches throwTargetY
                        // and is judged against the 162..178 band like a key press.
                        if (152 >= this.ballSprite.getPosition()[1] - 6) {
                            this.setSubState(2);
                        }
                        if (!this.gameData.isCurrentInnings() || this.throwTargetY < this.ballSprite.getPosition()[1] - 6) break;
                        if (this.ballSprite.getPosition()[1] - 6 > 178) {
                            this.setSubState(-2);
                            break;
                        }
                        if (this.ballSprite.getPosition()[1] - 6 < 162) {
                            this.setSubState(2);
                            break;
                        }
                        this.setSubState(3);
                        break;
                    }
                    // Release: plays the release frames once over 600 ms from now, then falls
                    // through to subState 4.
                    case 3: {
                        this.ballSprite.reset();
                        this.ballSprite.setSequence(GameUtil.bowlerReleaseFrames);
                        this.ballSprite.duration = 600;
                        this.ballSprite.looping = false;
                        ballTime = stateStartTime = System.currentTimeMillis();
                        this.needsFullRedraw = true;
                        this.subState = 4;
                    }
                    case 4: {
                        // The ball leaves at release frame 6.
                        if (this.ballSprite.getFrame() < 6) break;
                        int releaseY = this.ballSprite.getPosition()[1] - 6;
                        // A band miss is treated as a release at 162, which gives the top quality.
                        if (this.humanPlaying) {
                            if (this.shotType == -2) {
                                releaseY = 162;
                            } else {
                                releaseY = 162;
                            }
                        }
                        // where the release fell inside the 162..178 band, as a percentage
                        this.batterSkill = (178 - releaseY) * 100 / (178 - 162);
                        // The value is kept skillSpread/2 away from 0 and 100 and then moved by a
                        // roll within that spread; spread 20 turns 95 into 90 and then 80..100. A
                        // release at 170 starts as (178 - 170) * 100 / 16 = 50.
                        if (this.batterSkill + GameUtil.skillSpread[this.gameData.getMark()] / 2 > 100) {
                            this.batterSkill = 100 - GameUtil.skillSpread[this.gameData.getMark()] / 2;
                        } else if (this.batterSkill - GameUtil.skillSpread[this.gameData.getMark()] / 2 < 0) {
                            this.batterSkill = GameUtil.skillSpread[this.gameData.getMark()] / 2;
                        }
                        this.batterSkill = this.batterSkill - GameUtil.skillSpread[this.gameData.getMark()] / 2 + GameUtil.random(0, GameUtil.skillSpread[this.gameData.getMark()]);
                        // Delivery speed lies between bowlMinSpeed and bowlMaxSpeed for the mark,
                        // linear in batterSkill.
                        this.ball.speed = GameUtil.bowlMinSpeed[this.gameData.getMark()] + this.batterSkill * (GameUtil.bowlMaxSpeed[this.gameData.getMark()] - GameUtil.bowlMinSpeed[this.gameData.getMark()]) / 100;
                        this.batSprite.stance = 0;
                        this.batSprite.reset();
                        this.aimBall();
                        // A human batter only needs the zone for the target marker and hit check;
                        // the computer batter plans its swing time.
                        if (this.gameData.isCurrentInnings()) {
                            int[] fielderData = this.computeFielderZone();
                            int zone = fielderData[0];
                            this.leftTolerance = fielderData[1] == 1;
                            this.rightTolerance = fielderData[2] == 1;
                            this.expectedFrame = zone - 1;
                        } else {
                            this.nextBallTime = this.computeNextShotTime();
                        }
                        // bonusShot is rolled once per delivery, more likely with a better
                        // release.
                        this.bonusShot = GameUtil.chance(GameUtil.keeperCatchChance[this.gameData.getMark()] + this.batterSkill * GameUtil.keeperCatchBonus[this.gameData.getMark()] / 100);
                        this.stateStartTime = System.currentTimeMillis();
                        this.setState(2);
                        break;
                    }
                }
                return;
            }
            case 20: {
                // Each field tick measures frameDelta, then moves the ball, checks the boundary
                // and the run-out, moves the fielders and runners, and finally decides runs and
                // throws.
                this.frameDelta = (int)(System.currentTimeMillis() - this.lastFrameTime);
                this.lastFrameTime = System.currentTimeMillis();
                this.updateBall();
                this.checkCatch();
                this.checkRunOut();
                // blinkPhase runs 0..9 over each 300 ms.
                this.blinkPhase = (int)((System.currentTimeMillis() - this.startTime) % 300 * 10 / 300);
                boolean doThrow = false;
                for (int j = 0; j < this.batterFielders.length; ++j) {
                    boolean wasMoving = this.batterFielders[j].moving;
                    this.batterFielders[j].moving = false;
                    this.moveFielder(j);
                    // moveStartTime is stamped only when a fielder goes from standing to moving.
                    if (wasMoving || !this.batterFielders[j].moving) continue;
                    this.batterFielders[j].moveStartTime = System.currentTimeMillis();
                }
                for (int j = 0; j < this.bowlerFielders.length; ++j) {
                    // During a run the runner whose index equals hits % 2 heads to +y and the
                    // other to -y, since they swap ends after each run; reaching either pitch end
                    // clamps the runner and completes the run.
                    if (this.tapPending) {
                        if (this.hits % 2 == j) {
                            // Runner step is frameDelta * getSpeed() * 100 / 1000 field units.
                            this.bowlerFielders[j].position[1] = this.bowlerFielders[j].position[1] + this.frameDelta * this.bowlerFielders[j].getSpeed() * 100 / 1000;
                            this.bowlerFielders[j].direction = 4;
                        } else {
                            this.bowlerFielders[j].position[1] = this.bowlerFielders[j].position[1] - this.frameDelta * this.bowlerFielders[j].getSpeed() * 100 / 1000;
                            this.bowlerFielders[j].direction = 0;
                        }
                        if (!this.bowlerFielders[j].moving) {
                            this.bowlerFielders[j].moveStartTime = System.currentTimeMillis();
                        }
                        this.bowlerFielders[j].moving = true;
                        if (this.bowlerFielders[j].position[1] < GameUtil.pitchOrigin[1]) {
                            doThrow = true;
                            this.bowlerFielders[j].position[1] = GameUtil.pitchOrigin[1];
                            continue;
                        }
                        if (this.bowlerFielders[j].position[1] <= GameUtil.pitchOrigin[1] + GameUtil.pitchSize[1]) continue;
                        doThrow = true;
                        this.bowlerFielders[j].position[1] = GameUtil.pitchOrigin[1] + GameUtil.pitchSize[1];
                        continue;
                    }
                    this.bowlerFielders[j].moving = false;
                }
                if (doThrow) {
                    this.tapPending = false;
                    ++this.hits;
                    this.lastThrowTime = System.currentTimeMillis();
                }
                // Computer batting: decides on another run while the ball is not being thrown to
                // the wicket.
                if (!this.tapPending && this.ball.flightState != -1 && !this.gameData.isCurrentInnings()) {
                    this.tapPending = this.shouldFielderThrow();
                }
                // Human batting: a fielder holding the ball throws after a random delay within
                // throwDelayRange, counted from the gather or the last completed run.
                if (this.ball.flightState <= -1 || !this.gameData.isCurrentInnings() || (int)(System.currentTimeMillis() - this.lastThrowTime) <= GameUtil.random(GameUtil.throwDelayRange[0], GameUtil.throwDelayRange[1])) break;
                this.throwToFielder();
            }
        }
    }

    /**
     * Returning to the screen re-checks the innings end, which may go straight to the score page.
     */
    public final void show() {
        this.dirty = true;
        this.checkInningsEnd();
    }

    /**
     * Drops the pitch sprites before the score page; loadTeamImages rebuilds them if play
     * continues.
     */
    private void releaseResources() {
        this.ballSprite = null;
        this.batSprite = null;
        this.catcherImage = null;
        System.gc();
    }

    /**
     * Only raises flags and clears the command bar; update does the teardown once the next paint
     * has set exitReady.
     */
    private void endGame() {
        this.app.commandBar.setMessages(null, null);
        this.exitRequested = true;
        this.needsFullRedraw = true;
        this.dirty = true;
    }

    public final void onExit() {
        this.endGame();
    }

}
