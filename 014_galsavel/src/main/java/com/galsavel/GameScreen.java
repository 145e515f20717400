/*
 * Runs one match of a card-pushing board game on an lcdui canvas. load fetches the art and starts
 * a Worker that owns the board rules, and initLevel builds the board, the ring of entry slots, the
 * preview sticks and the spectator balls from the Worker's data. A thread in run calls update
 * every 100 ms and flushes the screen, and paint draws from the same fields. update is a state
 * machine: intro rise (10), turn start (8), aiming along the slot ring (1), pushing a card in (3),
 * gravity steps (4, 5), scoring the Worker's groups (6, 7), preview slide (2) and the end scene
 * (9). Key input goes through onKeyPressed into inputQueue and is consumed one code per tick, and
 * CPU turns and timeouts feed the same queue. saveState and loadState persist settings, scores,
 * turn and cursor together with the Worker's own data.
 */
package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.GameView;
import com.galsavel.utils.ResourceLoader;
import com.galsavel.utils.Savable;
import com.galsavel.utils.TextBlock;
import com.galsavel.utils.TextWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the target of its own update thread (run), as the Savable passed to ResourceLoader for
 * the "game" group, and reads per-mode tables such as grid size, slot count and queue length from
 * LevelConfig, always indexed by mode.
 */
public final class GameScreen extends BaseScreen implements Runnable, LevelConfig, Lifecycle, Savable {

    // ========== Drawable assets ==========
    Image bottomUp;
    Image bottomDown;
    Image pillarFrontLeft;
    Image pillarFrontRight;
    Image pillarBackLeft;
    Image pillarBackRight;
    Image background;
    Image scoreBanner;
    Image stickRed;
    Image stickBlue;
    Image arrowRed;
    Image arrowBlue;
    Image selector;
    Image gameArrow;
    /**
     * cardMatrix holds the card frames for every mode; cardFont is created only in mode 2 and adds
     * a glyph layer drawn over the matrix frame, so paint touches it only on its mode-2 paths.
     */
    TextBlock cardMatrix;
    TextBlock cardFont;
    /**
     * Five-frame smoke strip used for every Particle; paint picks the frame from each particle's
     * life and frame values.
     */
    TextBlock smokeEffect;

    // ========== Animation / layout state ==========
    public int[] playerOrder;
    /**
     * Board rectangle in screen pixels; boardBottom rests on the bottomDown strip and boardTop is
     * one grid height above it, so the board is bottom-aligned.
     */
    public int boardTop;
    public int boardBottom;
    public int boardLeft;
    public int boardRight;
    /**
     * Rest pixel position of each cell, indexed [column][row] with row 0 the top row; drawX/drawY
     * are copies displaced during slides and reset to these after each committed step.
     */
    public int[][] cellX;
    public int[][] cellY;
    /**
     * Two frames of slide offset, about 0 and half a cell, used both for the card entering from a
     * slot and for cells shifting one place.
     */
    public int[] slideOffsetX;
    public int[] slideOffsetY;
    public int[][] drawX;
    public int[][] drawY;
    /**
     * Top-left of the card being aimed or pushed; the value -1000 hides it, and paint checks for
     * that before drawing.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Rest position of each entry slot, indexed by cursorIndex; pathDx/pathDy hold three frames of
     * hop toward the next slot, so one step takes three ticks.
     */
    public int[] pathX;
    public int[] pathY;
    public int[][] pathDx;
    public int[][] pathDy;
    /**
     * Rest and drawn positions of the preview sticks: the first queueLength entries form the left
     * group and the rest mirror them on the right; stickStepX/Y hold five frames of slide from
     * each entry toward the next index.
     */
    public int[] stickX;
    public int[] stickY;
    public int[] stickDrawX;
    public int[] stickDrawY;
    public int[][] stickStepX;
    public int[][] stickStepY;
    /**
     * Vertical shift per intro frame, largest at frame 0 and 0 at the last frame, so the board
     * rises into place during state 10.
     */
    public int[] bounceOffsets;
    /**
     * Jitter applied to most of the scene while any particle has life above 5; recomputed every
     * tick.
     */
    public int shakeX;
    public int shakeY;
    public int swayTick;     // cursor sway frame counter 0..6
    public int pulseFrame;   // turn arrow pulse offset 0..2

    // ========== Game worker & spectator sprites ==========
    Worker worker = null;
    /**
     * Spectator sprites for each side, kept in ascending depth() order so drawing in list order
     * paints back to front.
     */
    Vector rightBalls = null;
    Vector leftBalls = null;
    /**
     * Number of balls moved from the right side to the left (negative for the reverse); each full
     * 60 points of lead by player 0 over player 1 moves one ball.
     */
    int ballDiff = 0;

    // ========== Game logic state ==========
    public int currentPlayer;
    /**
     * cpuPlayer and humanPlayer are -1 when no CPU plays; comparisons with currentPlayer then
     * never match, so every turn takes key input.
     */
    public int cpuPlayer;
    public int humanPlayer;
    /**
     * Game variant 0, 1 or 2 chosen in the mode switches; mode 1 aims only along the top row and
     * mode 2 stores two-part card values.
     */
    public int mode;
    public boolean timerEnabled;
    /**
     * Turn time in milliseconds, reduced by 100 each tick while the timer is on and a human is to
     * move.
     */
    public int timeLeft;

    /**
     * Card value per cell, -1 when empty; any value of 0 or less from the worker is stored as -1.
     */
    public int[][] cellValues;
    /**
     * Per-cell mark: 1 moves down, 2 moves left, 3 moves right, 5 belongs to the group being
     * scored, 0 none; marks are cleared when a step is committed.
     */
    public int[][] cellFlags;
    /**
     * Slot on the ring of entry points: the left column from the bottom up, then the top row from
     * left to right, then the right column, whose last slot is the bottom one.
     */
    public int cursorIndex;
    /**
     * Direction of the running hop: 4 steps to the next slot index, 1 to the previous, 0 idle.
     */
    public int moveDir;
    /**
     * Card dropped this turn, taken from byte 0 of the worker's queue data.
     */
    public int nextValue;
    /**
     * Phase of the state machine in update; paint draws nothing while it is 0 or less.
     */
    public int state;
    /**
     * Tick counter within the current state; state 3 starts it at -1 to spend one tick marking
     * cells.
     */
    public int stateTick;
    /**
     * Hop frame 0..2 while the cursor moves; 3 or more completes the hop, and a drop forces it to
     * 3.
     */
    public int subState;
    /**
     * Upcoming cards shown on the left preview sticks, -1 where the worker reports none.
     */
    public int[] queuedValues;
    /**
     * Score per player, sized from scoreSlots; entries 0 and 1 are the ones read for banners, lead
     * and save data.
     */
    public int[] scores;

    /**
     * Shared generator for spectator placement, smoke, shake and spectator action rolls.
     */
    public static Random random = new Random();

    /**
     * Command codes waiting for update, filled by onKeyPressed, by the CPU path and by the
     * timeout; in state 1 one code is consumed per tick.
     */
    public Vector inputQueue;
    /**
     * Live smoke particles; while the list is non-empty paint also applies the shake offset.
     */
    public Vector particles;
    /**
     * Texts shown until their timer runs out; update counts the timers down and removes spent
     * ones.
     */
    public Vector floatingTexts;

    // ========== Background loop ==========
    private long lastFrameTime;
    private App owner;
    private Thread thread;   // update loop thread
    /**
     * Group being scored in states 6 and 7; lastScore is its base points and multiplier is factor
     * times unit.
     */
    ComboGroup currentGroup;
    int lastScore;
    int multiplier;
    /**
     * Countdowns in ticks until the next random spectator action; each is reset to a random span
     * when it fires.
     */
    private int dropTimer = 6;
    private int spawnTimer = 4;
    /**
     * Set by halt or by the 8192 command; volatile because run reads it on its own thread.
     */
    public volatile boolean stopRequested;
    /**
     * Lines built from the first Throwable caught in run; once set, paint shows only them.
     */
    public volatile String[] errorLines;

    /**
     * True once the CPU's move for this turn has been queued, so state 1 does not queue it again;
     * cleared when a turn starts.
     */
    public boolean pendingMove;

    /**
     * Strings key of the end-of-game message, -1 for none.
     */
    private int endMessage = -1;
    /**
     * End-scene step: -1 during play, 1 while spectators leave, 2 once the final sprites are
     * placed.
     */
    private int endPhase;
    /**
     * Sound index for run to play after the current batch, -1 for none; a later assignment in the
     * same batch replaces an earlier one.
     */
    private int pendingSound = -1;

    /**
     * Keeps the owner so control can be handed back once; the stop flag and error text start
     * clear.
     */
    public GameScreen(App owner, GameView view) {
        super(view);
        this.owner = owner;
        this.stopRequested = false;
        this.errorLines = null;
    }

    /**
     * Progress steps load is expected to report; load itself calls cb.tick nineteen times and
     * passes cb on to Ball.load.
     */
    @Override
    public final int getLoadSteps() {
        return 34;
    }

    /**
     * Loads assets and restarts the worker. The callback is optional and each step ticks it only
     * when it is non-null; an earlier worker is sent request(-1) before the new one starts.
     */
    @Override
    public final void load(Callback cb) {
        // Size score table for selected mode.
        scores = new int[LevelConfig.scoreSlots[mode]];
        if (worker != null) {
            worker.request(-1);
        }

        // Restart background worker; on restore, load the saved game instead of requesting a new game.
        worker = new Worker();
        worker.start();
        if (cb != null) {
            cb.tick();
        }
        // loadState writes into scores and the worker, so both are created above before the saved
        // "game" group is requested on a restore; a new game instead sends request 2 with the
        // configured mode and CPU level.
        if (!Config.settings.restoring) {
            worker.request(2, Config.settings.mode, Config.settings.cpuLevel);
        } else {
            ResourceLoader.preloadGroup("game", this, 1);
        }
        if (cb != null) {
            cb.tick();
        }

        // The mode is copied from settings here, and the atlas, pillar and selector choices below
        // all follow it.
        mode = Config.settings.mode;
        timerEnabled = Config.settings.timerEnabled;
        background = ResourceLoader.loadImage("background");
        if (cb != null) {
            cb.tick();
        }

        // Pick card atlas / font layout per mode.
        switch (mode) {
            // Mode 1 cards lie along the matrix's first index; paint passes value - 1 as that
            // index.
            case 1:
                cardMatrix = TextBlock.create("card_matrix_c4", LevelConfig.cardRows[mode], 1);
                break;
            // Mode 2 uses five matrix frames, frame 4 being the one paint draws for Worker.JOKER,
            // plus a glyph strip in cardFont drawn on top.
            case 2:
                cardMatrix = TextBlock.create("card_matrix_poker", 5, 1);
                cardFont = TextBlock.create("CardFont", LevelConfig.cardRows[mode], 1);
                break;
            // Mode 0 lays cards along the second index, so paint passes value - 1 there.
            default:
                cardMatrix = TextBlock.create("card_matrix", 1, LevelConfig.cardRows[mode]);
                break;
        }
        if (cb != null) {
            cb.tick();
        }
        bottomDown = ResourceLoader.loadImage("bottomD");
        if (cb != null) {
            cb.tick();
        }
        bottomUp = ResourceLoader.loadImage("bottomU");
        if (cb != null) {
            cb.tick();
        }
        // Mode 1 has its own pillar and selector art; the other modes share the plain names.
        if (mode == 1) {
            pillarBackLeft = ResourceLoader.loadImage("pillarBL_c4");
            if (cb != null) {
                cb.tick();
            }
            pillarBackRight = ResourceLoader.loadImage("pillarBR_c4");
            if (cb != null) {
                cb.tick();
            }
            pillarFrontLeft = ResourceLoader.loadImage("pillarFL_c4");
            if (cb != null) {
                cb.tick();
            }
            pillarFrontRight = ResourceLoader.loadImage("pillarFR_c4");
        } else {
            pillarBackLeft = ResourceLoader.loadImage("pillarBL");
            if (cb != null) {
                cb.tick();
            }
            pillarBackRight = ResourceLoader.loadImage("pillarBR");
            if (cb != null) {
                cb.tick();
            }
            pillarFrontLeft = ResourceLoader.loadImage("pillarFL");
            if (cb != null) {
                cb.tick();
            }
            pillarFrontRight = ResourceLoader.loadImage("pillarFR");
        }
        if (cb != null) {
            cb.tick();
        }
        scoreBanner = ResourceLoader.loadImage("scoreBnr");
        if (cb != null) {
            cb.tick();
        }
        smokeEffect = TextBlock.create("smoke", 5, 1);
        if (cb != null) {
            cb.tick();
        }
        stickBlue = ResourceLoader.loadImage("stick_B");
        if (cb != null) {
            cb.tick();
        }
        stickRed = ResourceLoader.loadImage("stick_R");
        if (cb != null) {
            cb.tick();
        }
        arrowRed = ResourceLoader.loadImage("arrow_R");
        if (cb != null) {
            cb.tick();
        }
        arrowBlue = ResourceLoader.loadImage("arrow_B");
        if (cb != null) {
            cb.tick();
        }
        if (mode == 1) {
            selector = ResourceLoader.loadImage("selector_c4");
        } else {
            selector = ResourceLoader.loadImage("selector");
        }
        if (cb != null) {
            cb.tick();
        }
        gameArrow = ResourceLoader.loadImage("gameArr");
        if (cb != null) {
            cb.tick();
        }
        // Spectator sprites get half the screen width and the same callback, so their progress
        // ticks join load's.
        Ball.load(ScreenSize.width >> 1, cb);
        if (cb != null) {
            cb.tick();
        }
    }

    /**
     * Stops the worker, unloads the ball atlas and drops the screen images.
     */
    public final void unload() {
        // Sends the same stop request as load and clears the reference, so the next load starts a
        // fresh worker.
        if (worker != null) {
            worker.request(-1);
            worker = null;
        }
        Ball.unload();
        bottomUp = null;
        bottomDown = null;
        pillarFrontLeft = null;
        pillarFrontRight = null;
        pillarBackLeft = null;
        pillarBackRight = null;
        background = null;
        scoreBanner = null;
        stickRed = null;
        stickBlue = null;
        arrowRed = null;
        arrowBlue = null;
        selector = null;
        gameArrow = null;
        cardFont = null;
        smokeEffect = null;
    }

    // GameScreen always loads its resources afresh.
    public final boolean isLoaded() {
        return false;
    }

    /**
     * Prepares a match from the worker's state: resolves players, resets per-match state, reads
     * the queue and board, and precomputes every pixel table paint and update index. load must run
     * first, since this calls worker.request and reads image sizes.
     */
    public final void initLevel() {
        playerOrder = LevelConfig.turnOrders[mode];
        // playerCount 0 means one human against the CPU, whose seat is the human team's successor
        // in playerOrder.
        if (Config.settings.playerCount == 0) {
            humanPlayer = Config.settings.humanTeam;
            cpuPlayer = playerOrder[Config.settings.humanTeam];
        } else {
            humanPlayer = -1;
            cpuPlayer = -1;
        }
        // On a restore the scores, current player and cursor already came from loadState and are
        // kept.
        if (!Config.settings.restoring) {
            currentPlayer = 0;
            for (int i = 0; i < this.scores.length; i++) {
                this.scores[i] = 0;
            }
            // Mode 1 aims only along the top row, whose first slot index is gridHeight.
            if (this.mode == 1) {
                this.cursorIndex = LevelConfig.gridHeight[this.mode];
            } else {
                this.cursorIndex = 0;
            }
        }
        // Queues, effects, sway, shake and timers always start empty, restored game or not.
        this.pendingMove = false;
        this.inputQueue = new Vector();
        this.particles = new Vector();
        this.floatingTexts = new Vector();
        this.swayTick = 0;
        this.shakeY = 0;
        this.shakeX = 0;
        this.subState = 0;
        this.stateTick = 0;
        this.timeLeft = 0;

        // next-drop queue from worker.data
        this.queuedValues = new int[LevelConfig.queueLength[this.mode]];
        // request(8) leaves a byte array: index 0 is the next card, and indices queueLength down
        // to 1 fill queuedValues from 0 upward; bytes of 0 or less mean no card.
        this.worker.request(8);
        for (int i = 0; i < this.queuedValues.length; i++) {
            byte qv = ((byte[]) this.worker.data)[LevelConfig.queueLength[this.mode] - i];
            this.queuedValues[i] = qv > 0 ? qv : -1;
        }
        byte bv = ((byte[]) this.worker.data)[0];
        this.nextValue = bv > 0 ? bv : -1;
        this.endPhase = -1;

        // Place spectator balls on each side; the score difference shifts how many stand on each.
        int ballW = Ball.images[0][0].getWidth();
        // Spectators spread over 40% of the width left after two ball widths: width 240 and ball
        // width 20 give spread 80, left x 10..89 and right x 151..230; spawnBand keeps y within
        // the bottom 2% of the screen.
        int spreadLeft = (ScreenSize.width - ballW * 2) * 40 / 100;
        int spawnBand = ScreenSize.height * 2 / 100;
        ballDiff = (this.scores[0] - this.scores[1]) / 60;
        Ball[] lSpr = new Ball[5 + ballDiff];
        Ball[] rSpr = new Ball[5 - ballDiff];
        for (int i = 0; i < 5 + ballDiff; i++) {
            int x;
            int retries = 0;
            // x is drawn again until it is at least 4 px from every earlier ball on this side,
            // giving up after 50 retries and keeping the last draw.
            while (true) {
                boolean clash = false;
                x = Math.abs(random.nextInt()) % spreadLeft + ballW / 2;
                for (int j = 0; j < i; j++) {
                    if (Math.abs(x - lSpr[j].getX()) < 4) {
                        clash = true;
                        break;
                    }
                }
                if (!clash || retries++ >= 50) {
                    break;
                }
            }
            // Left balls use player index 0 and right balls 1; y is the screen height minus
            // 0..spawnBand-1.
            lSpr[i] = new Ball((byte) 0, x, ScreenSize.height - Math.abs(random.nextInt()) % spawnBand);
        }
        for (int i = 0; i < 5 - ballDiff; i++) {
            int x;
            int retries = 0;
            while (true) {
                boolean clash = false;
                // The right side mirrors the left, measuring x inward from the right edge by the
                // same spread.
                x = ScreenSize.width - ballW / 2 - Math.abs(random.nextInt()) % spreadLeft;
                for (int j = 0; j < i; j++) {
                    if (Math.abs(x - rSpr[j].getX()) < 4) {
                        clash = true;
                        break;
                    }
                }
                if (!clash || retries++ >= 50) {
                    break;
                }
            }
            rSpr[i] = new Ball((byte) 1, x, ScreenSize.height - Math.abs(random.nextInt()) % spawnBand);
        }
        // Both arrays are sorted by depth before filling the vectors so paint starts in
        // back-to-front order.
        sortSprites(0, lSpr.length - 1, lSpr);
        sortSprites(0, rSpr.length - 1, rSpr);
        leftBalls = new Vector();
        rightBalls = new Vector();
        for (int i = 0; i < lSpr.length; i++) {
            leftBalls.addElement(lSpr[i]);
        }
        for (int i = 0; i < rSpr.length; i++) {
            rightBalls.addElement(rSpr[i]);
        }
        // Bottom-aligned board: height 320, gridHeight 6, cell height 30 and a 40 px bottomDown
        // give boardTop 100 and boardBottom 280.
        this.boardTop = (ScreenSize.height - LevelConfig.gridHeight[this.mode]
                * this.cardMatrix.cellHeight()) - this.bottomDown.getHeight();
        this.boardBottom = ScreenSize.height - this.bottomDown.getHeight();
        // Centered horizontally: width 240 with gridWidth 7 and 24 px cells leaves 72 px, so
        // boardLeft is 36 and boardRight 204.
        this.boardLeft = (ScreenSize.width - this.cardMatrix.cellWidth() * LevelConfig.gridWidth[this.mode]) / 2;
        this.boardRight = ScreenSize.width
                - (ScreenSize.width - this.cardMatrix.cellWidth() * LevelConfig.gridWidth[this.mode]) / 2;
        // Entry animFrames-1-i gets i/animFrames of the board height, so offsets fall to 0 at the
        // last frame: animFrames 10 and a 180 px board give 162 at entry 0 and 0 at entry 9.
        this.bounceOffsets = new int[LevelConfig.animFrames];
        for (int i = 0; i < LevelConfig.animFrames; i++) {
            this.bounceOffsets[Math.abs(i - LevelConfig.animFrames + 1)] =
                    (i * 100 / LevelConfig.animFrames) * (this.boardBottom - this.boardTop) / 100;
        }
        // All grid tables are [gridWidth][gridHeight], column first.
        this.cellY = new int[LevelConfig.gridWidth[this.mode]][LevelConfig.gridHeight[this.mode]];
        this.drawY = new int[LevelConfig.gridWidth[this.mode]][LevelConfig.gridHeight[this.mode]];
        this.cellX = new int[LevelConfig.gridWidth[this.mode]][LevelConfig.gridHeight[this.mode]];
        this.drawX = new int[LevelConfig.gridWidth[this.mode]][LevelConfig.gridHeight[this.mode]];
        this.cellValues = new int[LevelConfig.gridWidth[this.mode]][LevelConfig.gridHeight[this.mode]];
        this.cellFlags = new int[LevelConfig.gridWidth[this.mode]][LevelConfig.gridHeight[this.mode]];

        // Seed board from worker result.
        this.worker.request(7);
        for (int i = 0; i < LevelConfig.gridWidth[this.mode]; i++) {
            for (int j = 0; j < LevelConfig.gridHeight[this.mode]; j++) {
                this.cellY[i][j] = boardTop + j * this.cardMatrix.cellHeight();
                this.drawY[i][j] = this.cellY[i][j];
                this.cellX[i][j] = boardLeft + i * this.cardMatrix.cellWidth();
                this.drawX[i][j] = this.cellX[i][j];
                byte cv = ((byte[][]) this.worker.data)[i][LevelConfig.gridHeight[this.mode] - 1 - j];
                this.cellValues[i][j] = cv > 0 ? cv : -1;
                this.cellFlags[i][j] = 0;
            }
        }
        // Slide frame i is (i*50 - 1) percent of a cell: a 20 px cell gives 0 for frame 0 (-20/100
        // truncates to 0) and 9 for frame 1.
        this.slideOffsetX = new int[2];
        this.slideOffsetY = new int[2];
        for (int i = 0; i < this.slideOffsetX.length; i++) {
            this.slideOffsetX[i] =
                    ((i * 100 / 2 - 1) * this.cardMatrix.cellWidth()) / 100;
            this.slideOffsetY[i] =
                    ((i * 100 / 2 - 1) * this.cardMatrix.cellHeight()) / 100;
        }

        // Slot hint positions: left column, right column, then top row.
        this.pathX = new int[LevelConfig.slotCount[this.mode]];
        this.pathY = new int[LevelConfig.slotCount[this.mode]];
        for (int i = 0; i < LevelConfig.gridHeight[this.mode]; i++) {
            // Left slots sit one pillar width plus half a cell left of the board and lean right by
            // up to half a cell as they rise; the divisor gridHeight-1 needs at least two rows.
            this.pathX[i] = this.boardLeft - this.pillarFrontLeft.getWidth() - this.cardMatrix.cellWidth() / 2 +
                    ((i * 100 / (LevelConfig.gridHeight[this.mode] - 1)) * this.cardMatrix.cellWidth() / 2) / 100;
            this.pathY[i] = this.boardBottom - (i + 1) * this.cardMatrix.cellHeight();
            // The right column mirrors the left: index length-1-i is at the same height as left
            // slot i.
            this.pathX[this.pathX.length - i - 1] = this.boardRight + this.pillarFrontLeft.getWidth() -
                    this.cardMatrix.cellWidth() / 2 -
                    ((i * 100 / (LevelConfig.gridHeight[this.mode] - 1)) * this.cardMatrix.cellWidth() / 2) / 100;
            this.pathY[this.pathY.length - i - 1] = this.boardBottom - (i + 1) * this.cardMatrix.cellHeight();
        }
        // Top-row slots sit one cell above row 0, over each column.
        for (int i = 0; i < LevelConfig.gridWidth[this.mode]; i++) {
            this.pathX[i + LevelConfig.gridHeight[this.mode]] = this.cellX[i][0];
            this.pathY[i + LevelConfig.gridHeight[this.mode]] = this.cellY[0][0] - this.cardMatrix.cellHeight();
        }

        // 3 frames of hop between consecutive slots.
        pathDx = new int[LevelConfig.slotCount[this.mode]][3];
        pathDy = new int[LevelConfig.slotCount[this.mode]][3];
        // Hop frame j is (j*33 - 1) percent of the gap to the next slot, the last slot wrapping to
        // slot 0: a 30 px gap gives 0, 9 and 19.
        for (int i = 0; i < this.pathDx.length; i++) {
            for (int j = 0; j < 3; j++) {
                this.pathDx[i][j] =
                        ((j * 100 / 3 - 1) * (this.pathX[i + 1 == this.pathX.length ? 0 : i + 1] - this.pathX[i])) /
                                100;
                this.pathDy[i][j] =
                        ((j * 100 / 3 - 1) * (this.pathY[i + 1 == this.pathY.length ? 0 : i + 1] - this.pathY[i])) /
                                100;
            }
        }

        // C4: hops that wrap between the two ends of the top row.
        if (this.mode == 1) {
            // The last top slot's hop is recomputed to lead back to the first top slot instead of
            // down the right column.
            for (int i = 0; i < 3; i++) {
                this.pathDx[LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1][
                        i] = ((i * 100 / 3 - 1) *
                        (this.pathX[LevelConfig.gridHeight[this.mode]] -
                                this.pathX[LevelConfig.gridHeight[this.mode] +
                                        LevelConfig.gridWidth[this.mode] - 1])) / 100;
                this.pathDy[LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] -
                        1][i] = ((i * 100 / 3 - 1) *
                        (this.pathY[LevelConfig.gridHeight[this.mode]] -
                                this.pathY[LevelConfig.gridHeight[this.mode] +
                                        LevelConfig.gridWidth[this.mode] - 1])) / 100;
                // Slot gridHeight-1 is moved onto the first top slot with its hop shifted so that
                // its position plus hop equals the last top slot's position plus hop; a backward
                // step off the first top slot, which plays this hop in reverse, ends at the last
                // top slot.
                this.pathDx[LevelConfig.gridHeight[this.mode] - 1][i] =
                        this.pathDx[LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1][i] +
                                (this.pathX[LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1] -
                                        this.pathX[LevelConfig.gridHeight[this.mode]]);
                this.pathDy[LevelConfig.gridHeight[this.mode] - 1][i] =
                        this.pathDy[LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1][i] +
                                (this.pathY[LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1] -
                                        this.pathY[LevelConfig.gridHeight[this.mode]]);
            }
            this.pathX[LevelConfig.gridHeight[this.mode] - 1] =
                    this.pathX[LevelConfig.gridHeight[this.mode]];
            this.pathY[LevelConfig.gridHeight[this.mode] - 1] =
                    this.pathY[LevelConfig.gridHeight[this.mode]];
        }
        // Play starts idle at slot 0; the first aiming tick moves the cursor to cursorIndex.
        this.moveDir = 0;
        this.cursorX = this.pathX[0];
        this.cursorY = this.pathY[0];

        // Two player sticks + preview blocks (5-frame slide-in per step).
        this.stickX = new int[LevelConfig.queueLength[this.mode] * 2];
        this.stickY = new int[LevelConfig.queueLength[this.mode] * 2];
        this.stickDrawX = new int[LevelConfig.queueLength[this.mode] * 2];
        this.stickDrawY = new int[LevelConfig.queueLength[this.mode] * 2];
        // Filled from the highest left index down, because entry 0 is placed half a cell left of
        // entry 1, which must be set already; entries 1..queueLength-1 step left by one card plus
        // one stick width each.
        for (int i = this.stickX.length / 2 - 1; i >= 0; i--) {
            this.stickX[i] = i == 0 ? this.stickX[i + 1] - this.cardMatrix.cellWidth() / 2 :
                    ScreenSize.width / 2 + this.stickBlue.getWidth() / 2 -
                            (LevelConfig.queueLength[this.mode] - i) *
                                    (this.cardMatrix.cellWidth() + this.stickBlue.getWidth());
            // Right entries mirror the left about the screen center, allowing for the card width.
            this.stickX[this.stickX.length - 1 - i] =
                    ScreenSize.width - this.stickX[i] - this.cardMatrix.cellWidth();
            // Entry 0 starts one card height above the screen; entry i adds (i+1)/queueLength of a
            // card height, so queueLength 3 and 30 px cards give y -30, -11 and 0.
            this.stickY[i] = -this.cardMatrix.cellHeight() + (i == 0 ? 0 :
                    ((i + 1) * 100 / LevelConfig.queueLength[this.mode] * this.cardMatrix.cellHeight()) / 100);
            this.stickY[this.stickY.length - 1 - i] = this.stickY[i];
            this.stickDrawX[i] = this.stickX[i];
            this.stickDrawY[i] = this.stickY[i];
            this.stickDrawX[this.stickX.length - 1 - i] = this.stickX[this.stickX.length - 1 - i];
            this.stickDrawY[this.stickY.length - 1 - i] = this.stickY[this.stickY.length - 1 - i];
        }
        this.stickStepX = new int[LevelConfig.queueLength[this.mode] * 2][5];
        this.stickStepY = new int[LevelConfig.queueLength[this.mode] * 2][5];
        // Each stick slides toward the next index over five frames at about 0, 19, 39, 59 and 79
        // percent; the last index has no successor and keeps zero steps.
        for (int i = 0; i < this.stickX.length - 1; i++) {
            for (int j = 0; j < 5; j++) {
                this.stickStepX[i][j] =
                        ((j * 100 / 5 - 1) * (this.stickX[i + 1] - this.stickX[i])) / 100;
                this.stickStepY[i][j] =
                        ((j * 100 / 5 - 1) * (this.stickY[i + 1] - this.stickY[i])) / 100;
            }
        }
        // State 0 begins the intro; state 8 skips it and starts the saved player's turn.
        if (!Config.settings.restoring) {
            // Fresh game.
            this.state = 0;
        } else {
            // Save-restored game.
            this.state = 8;
        }
        this.pendingSound = -1;
    }

    /**
     * Draws the scene back to front from the fields update maintains; it changes no game state.
     */
    public final void paint(Graphics g) {
        // Error text after a crash in the update loop.
        if (this.errorLines != null) {
            // After run has caught a Throwable, the error lines replace the whole scene.
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            g.setColor(0xff00);
            g.setFont(Font.getDefaultFont());
            for (int i = 0; i < this.errorLines.length; i++) {
                g.drawString(this.errorLines[i], 0, 0 + i *
                        Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // State 0 is the moment before update has started the intro, so nothing is drawn.
        if (this.state <= 0) {
            return;
        }
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Each banner is centered on a screen edge so half of it shows; the scores sit a sixth of
        // the banner width in from each edge.
        g.drawImage(scoreBanner, 0 - scoreBanner.getWidth() / 2,
                boardTop / 2 + 0, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(scoreBanner, ScreenSize.width - scoreBanner.getWidth() / 2,
                boardTop / 2 + 0, Graphics.BOTTOM | Graphics.LEFT);
        Layout.fonts[0].drawString(g, String.valueOf(this.scores[0]), scoreBanner.getWidth() / 6,
                boardTop / 2 - scoreBanner.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        Layout.fonts[0]
                .drawString(g, String.valueOf(this.scores[1]), ScreenSize.width - scoreBanner.getWidth() / 6,
                        boardTop / 2 - scoreBanner.getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
        // The shake shift covers the board, cursor, bottom strips and spectators and is undone
        // before the preview sticks.
        if (!this.particles.isEmpty()) {
            g.translate(this.shakeX, this.shakeY);
        }
        // During the intro the board layers are shifted down by the current bounce offset.
        if (this.state == 10) {
            g.translate(0, bounceOffsets[this.stateTick]);
        }
        g.drawImage(this.pillarBackLeft, this.boardLeft, this.boardBottom + 0,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.pillarBackRight, this.boardRight + 0, this.boardBottom + 0,
                Graphics.BOTTOM | Graphics.RIGHT);
        // Cells are clipped to the board rectangle so cards sliding across an edge are cut off.
        g.setClip(this.boardLeft, this.boardTop, this.boardRight - this.boardLeft,
                this.boardBottom - this.boardTop);
        for (int i = 0; i < LevelConfig.gridWidth[this.mode]; i++) {
            for (int j = 0; j < LevelConfig.gridHeight[this.mode]; j++) {
                // During the intro, cells whose shifted top would fall below boardBottom are
                // skipped.
                if (this.state != 10 ||
                        this.drawY[i][j] + bounceOffsets[this.stateTick] <= this.boardBottom) {
                    if (this.cellValues[i][j] != -1) {
                        // Frame choice depends on mode: mode 0 passes value - 1 as the second
                        // index, mode 1 as the first, and mode 2 combines a matrix frame with a
                        // font glyph.
                        switch (this.mode) {
                            case 0:
                                this.cardMatrix.draw(g, this.drawX[i][j], this.drawY[i][j], 0,
                                        this.cellValues[i][j] - 1);
                                break;
                            case 1:
                                this.cardMatrix.draw(g, this.drawX[i][j], this.drawY[i][j],
                                        this.cellValues[i][j] - 1, 0);
                                break;
                            case 2:
                                // A mode-2 value packs two indices: value >> 4 picks the matrix
                                // frame and (value - 1) & 15 the glyph, so 35 gives frame 2 and
                                // glyph 2; Worker.JOKER draws frame 4 alone.
                                if (this.cellValues[i][j] == Worker.JOKER) {
                                    this.cardMatrix.draw(g, this.drawX[i][j], this.drawY[i][j], 4, 0);
                                } else {
                                    this.cardMatrix
                                            .draw(g, this.drawX[i][j], this.drawY[i][j],
                                                    this.cellValues[i][j] >> 4, 0);
                                    this.cardFont.draw(g, this.drawX[i][j], this.drawY[i][j],
                                            (this.cellValues[i][j] - 1) & 15, 0);
                                }
                                break;
                        }
                        // While a group is scored its cells carry flag 5 and get the selector
                        // outline.
                        if (this.state == 7 && this.cellFlags[i][j] == 5) {
                            g.drawImage(this.selector, this.drawX[i][j], this.drawY[i][j],
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // The cursor card is drawn outside the board clip so it stays visible while outside the
        // board.
        if (this.cursorX != -1000) {
            switch (this.mode) {
                case 0:
                    this.cardMatrix.draw(g, this.cursorX, this.cursorY, 0, this.nextValue - 1);
                    break;
                case 1:
                    this.cardMatrix.draw(g, this.cursorX, this.cursorY, this.nextValue - 1, 0);
                    break;
                case 2:
                    if (this.nextValue == Worker.JOKER) {
                        this.cardMatrix.draw(g, this.cursorX, this.cursorY, 4, 0);
                    } else {
                        this.cardMatrix.draw(g, this.cursorX, this.cursorY, this.nextValue >> 4, 0);
                        this.cardFont.draw(g, this.cursorX, this.cursorY, (this.nextValue - 1) & 15, 0);
                    }
                    break;
            }
        }
        // Front pillars are drawn after the cursor so a card entering from the side passes behind
        // them.
        g.drawImage(this.pillarFrontLeft, this.boardLeft + 0, this.boardBottom + 0,
                Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(this.pillarFrontRight, this.boardRight, this.boardBottom + 0,
                Graphics.BOTTOM | Graphics.LEFT);
        // The intro shift is undone before the bottom strips, which never move.
        if (this.state == 10) {
            g.translate(0, -bounceOffsets[this.stateTick]);
        }
        g.drawImage(this.bottomUp, ScreenSize.width / 2, this.boardBottom + 0,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(this.bottomDown, ScreenSize.width / 2, ScreenSize.height + 0,
                Graphics.BOTTOM | Graphics.HCENTER);
        // While aiming, an arrow shows the mover: player 1 gets the red arrow right-aligned at
        // center, others the blue one left-aligned, each nudged outward by pulseFrame pixels.
        if (this.state == 1) {
            g.drawImage(this.currentPlayer == 1 ? arrowRed : arrowBlue,
                    ScreenSize.width / 2 +
                            (this.currentPlayer == 1 ?
                                    0 - this.pulseFrame + 0 :
                                    0 + this.pulseFrame), this.boardBottom + this.bottomUp.getHeight() / 2,
                    (this.currentPlayer == 1) ? Graphics.TOP | Graphics.RIGHT :
                            Graphics.TOP | Graphics.LEFT);
            // Whole seconds are shown only when a human moves, so timeLeft 7300 shows 7.
            if (this.timerEnabled && this.currentPlayer != this.cpuPlayer) {
                Layout.fonts[0].drawString(g, " " + String.valueOf(this.timeLeft / 1000) + " ",
                        ScreenSize.width / 2 + (this.currentPlayer == 0 ? 0 : 0), this.boardBottom,
                        (this.currentPlayer == 0) ? Graphics.TOP | Graphics.RIGHT :
                                Graphics.TOP | Graphics.LEFT);
            }
        }
        // Right then left spectators are drawn in their depth order.
        for (int i = 0; i < this.rightBalls.size(); i++) {
            ((Ball) this.rightBalls.elementAt(i)).draw(g);
        }
        for (int i = 0; i < this.leftBalls.size(); i++) {
            ((Ball) this.leftBalls.elementAt(i)).draw(g);
        }
        // In the final scene the bottom strip and the last right-side ball are drawn again so that
        // ball stays in front.
        if (this.state == 9 && endPhase == 2) {
            g.drawImage(this.bottomUp, ScreenSize.width / 2, this.boardBottom + 0,
                    Graphics.BOTTOM | Graphics.HCENTER);
            ((Ball) this.rightBalls.elementAt(this.rightBalls.size() - 1)).draw(g);
        }
        if (!this.particles.isEmpty()) {
            g.translate(-this.shakeX, -this.shakeY);
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // Stick colours alternate by index and current player, so they swap each turn.
        for (int i = 0; i < this.stickDrawX.length; i++) {
            // Left entries: the stick is right-aligned at x and lifted so its bottom edge matches
            // the card's bottom edge.
            if (i < this.queuedValues.length) {
                g.drawImage((i + this.currentPlayer) % 2 == 0 ? stickRed : stickBlue,
                        this.stickDrawX[i] + 0,
                        this.stickDrawY[i] - (stickRed.getHeight() - cardMatrix.cellHeight()),
                        Graphics.TOP | Graphics.RIGHT);
            }
            // The first right entry also gets a stick lifted by only half that difference, besides
            // the right-side stick drawn next.
            if (i == this.queuedValues.length) {
                g.drawImage((i + this.currentPlayer) % 2 == 0 ? stickRed : stickBlue,
                        this.stickDrawX[i] + 0, this.stickDrawY[i] -
                                (stickRed.getHeight() - cardMatrix.cellHeight()) / 2,
                        Graphics.TOP | Graphics.RIGHT);
            }
            // Right entries put the stick just past the card's right edge and use the opposite
            // colour rule.
            if (i >= this.queuedValues.length) {
                g.drawImage((i + this.currentPlayer) % 2 == 1 ? stickRed : stickBlue,
                        this.stickDrawX[i] + this.cardMatrix.cellWidth(), this.stickDrawY[i] -
                                (stickRed.getHeight() - cardMatrix.cellHeight()),
                        Graphics.TOP | Graphics.LEFT);
            }
            // Only the left entries carry the queued cards.
            if (i <= this.queuedValues.length - 1) {
                switch (this.mode) {
                    case 0:
                        this.cardMatrix
                                .draw(g, this.stickDrawX[i], this.stickDrawY[i], 0,
                                        this.queuedValues[i] - 1);
                        break;
                    case 1:
                        this.cardMatrix
                                .draw(g, this.stickDrawX[i], this.stickDrawY[i],
                                        this.queuedValues[i] - 1, 0);
                        break;
                    case 2:
                        if (this.queuedValues[i] == Worker.JOKER) {
                            this.cardMatrix.draw(g, this.stickDrawX[i], this.stickDrawY[i], 4, 0);
                        } else {
                            this.cardMatrix
                                    .draw(g, this.stickDrawX[i], this.stickDrawY[i],
                                            this.queuedValues[i] >> 4, 0);
                            this.cardFont.draw(g, this.stickDrawX[i], this.stickDrawY[i],
                                    (this.queuedValues[i] - 1) & 15, 0);
                        }
                        break;
                }
            }
        }
        g.drawImage(this.gameArrow, ScreenSize.width + 0, ScreenSize.height + 0,
                Graphics.BOTTOM | Graphics.RIGHT);
        // Each particle's smoke frame is offset by its own frame value so neighbours do not
        // animate in step.
        if (!this.particles.isEmpty()) {
            for (int i = 0; i < this.particles.size(); i++) {
                this.smokeEffect.draw(g, ((Particle) this.particles.elementAt(i)).x,
                        ((Particle) this.particles.elementAt(i)).y,
                        (((Particle) this.particles.elementAt(i)).life +
                                ((Particle) this.particles.elementAt(i)).frame) % 4, 0,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // Each line is drawn one font height below the previous, with Layout.sineTable and a phase
        // taken from the text's timer.
        if (!this.floatingTexts.isEmpty()) {
            for (int i = 0; i < this.floatingTexts.size(); i++) {
                for (int j = 0; j < ((FloatingText) this.floatingTexts.elementAt(i)).lines.length; j++) {
                    Layout.fonts[1]
                            .draw(g, ((FloatingText) this.floatingTexts.elementAt(i)).lines[j],
                                    ((FloatingText) this.floatingTexts.elementAt(i)).x,
                                    ((FloatingText) this.floatingTexts.elementAt(i)).y + j *
                                            Layout.fonts[1].height(), Graphics.HCENTER | Graphics.VCENTER,
                                    Layout.sineTable,
                                    ((FloatingText) this.floatingTexts.elementAt(i)).timer %
                                            Layout.sineTable.length,
                                    2);
                }
            }
        }
    }

    /**
     * One 100 ms tick: handles the exit command, counts the timer down, runs one step of the
     * current state, then advances shared effects. The state is latched in stateStartLocal, so a
     * change made now acts next tick. Labelled breaks pick either the per-tick effects only
     * (frame) or a new turn first (startTurn); states 3, 4 and 5 fall out of the switch into the
     * shared slide and gravity code.
     */
    public final void update() {
        int stateStartLocal = this.state;
        // 8192 at the head of the queue ends the screen: sounds stop, the owner is told once and
        // then forgotten, and run sees stopRequested.
        if (!this.inputQueue.isEmpty() &&
                this.inputQueue.firstElement().equals(new Integer(8192))) {
            Sound.stopAll();
            if (owner != null) {
                owner.onCommand(2, null, this);
                owner = null;
            }
            stopRequested = true;
            clearInputQueue();
            return;
        }
        // Only a human's turn spends time, and the value stops at 0.
        if (this.timerEnabled && this.currentPlayer != this.cpuPlayer) {
            this.timeLeft = Math.max(this.timeLeft - 100, 0);
        }
        // "frame" leads to the per-frame effects below; "startTurn" begins the next player's turn.
        frame:
        {
            startTurn:
            {
                switch (stateStartLocal) {
                    // Start of a new game: cursor hidden, intro begins, and six smoke particles
                    // appear at the pillar bases.
                    case 0:
                        clearInputQueue();
                        this.stateTick = 0;
                        this.cursorX = -1000;
                        this.state = 10;
                        this.particles
                                .addElement(new Particle(this, boardLeft, boardBottom, LevelConfig.animFrames,
                                        Math.abs(random.nextInt() % 5)));
                        this.particles
                                .addElement(new Particle(this, boardLeft - pillarFrontLeft.getWidth() / 2,
                                        boardBottom, LevelConfig.animFrames, Math.abs(random.nextInt() % 5)));
                        this.particles
                                .addElement(new Particle(this, boardLeft - pillarFrontLeft.getWidth(),
                                        boardBottom, LevelConfig.animFrames, Math.abs(random.nextInt() % 5)));
                        this.particles
                                .addElement(new Particle(this, boardRight, boardBottom, LevelConfig.animFrames,
                                        Math.abs(random.nextInt() % 5)));
                        this.particles.addElement(
                                new Particle(this, boardRight + pillarFrontRight.getWidth() / 2,
                                        boardBottom, LevelConfig.animFrames, Math.abs(random.nextInt() % 5)));
                        this.particles
                                .addElement(new Particle(this, boardRight + pillarFrontRight.getWidth(),
                                        boardBottom, LevelConfig.animFrames, Math.abs(random.nextInt() % 5)));
                        break frame;
                    // Aiming. Each tick consumes at most one queued code and moves the cursor one
                    // hop frame.
                    case 1:
                        this.stateTick = 0;

                        // Time is up: force a move.
                        if (this.timeLeft <= 100 && this.timerEnabled) {
                            clearInputQueue();
                            if (mode == 1 && moveDir == 0 &&
                                    cellValues[cursorIndex - LevelConfig.gridHeight[mode]][0] != -1) {
                                inputQueue.addElement(new Integer(262144));
                            } else {
                                inputQueue.addElement(new Integer(16384));
                            }
                        }

                        // CPU's turn: queue moves toward the slot the worker picked, then drop.
                        if (this.currentPlayer == this.cpuPlayer && !this.worker.busy && !this.pendingMove) {
                            int dist = this.worker.target;
                            if (this.mode == 1) {
                                dist = dist + LevelConfig.gridHeight[this.mode];
                            }
                            clearInputQueue();
                            // One step code per slot of distance: cursor 2 and target 5 queue
                            // three 32768 codes and then the drop.
                            for (int i = 0; i < Math.abs(this.cursorIndex - dist); i++) {
                                inputQueue.addElement(new Integer(this.cursorIndex - dist > 0 ?
                                        65536 : 32768));
                            }
                            inputQueue.addElement(new Integer(16384));
                            this.pendingMove = true;
                        }

                        // Cursor movement.
                        if (!this.inputQueue.isEmpty()) {
                            // Codes 32768, 262144, 4 and 64 hop forward (moveDir 4); 65536,
                            // 131072, 256 and 16 hop backward (moveDir 1); 16384 and 32 drop; any
                            // other code is discarded.
                            if (!this.inputQueue.firstElement().equals(new Integer(32768)) &&
                                    !this.inputQueue.firstElement().equals(new Integer(262144)) &&
                                    !this.inputQueue.firstElement().equals(new Integer(4)) &&
                                    !this.inputQueue.firstElement().equals(new Integer(64))) {
                                if (!this.inputQueue.firstElement().equals(new Integer(65536)) &&
                                        !this.inputQueue.firstElement().equals(new Integer(131072)) &&
                                        !this.inputQueue.firstElement().equals(new Integer(256)) &&
                                        !this.inputQueue.firstElement().equals(new Integer(16))) {
                                    // A drop forces the running hop to finish this tick (subState
                                    // 3), and stateTick -1 makes state 3 begin with its marking
                                    // tick.
                                    if (this.inputQueue.firstElement().equals(new Integer(16384)) ||
                                            this.inputQueue.firstElement().equals(new Integer(32))) {
                                        this.state = 3;
                                        this.subState = 3;
                                        this.stateTick = -1;
                                    }
                                } else {
                                    // A new step while a hop is running first commits that hop's
                                    // one-slot move, wrapping at either end.
                                    if (this.moveDir == 4) {
                                        this.cursorIndex =
                                                this.cursorIndex >= LevelConfig.slotCount[this.mode] - 1 ? 0 :
                                                        this.cursorIndex + 1;
                                    }
                                    if (this.moveDir == 1) {
                                        this.cursorIndex = this.cursorIndex <= 0 ?
                                                LevelConfig.slotCount[this.mode] - 1 : this.cursorIndex - 1;
                                    }
                                    this.moveDir = 1;
                                }
                            } else {
                                if (this.moveDir == 4) {
                                    this.cursorIndex = this.cursorIndex >= LevelConfig.slotCount[this.mode] - 1 ? 0 :
                                            this.cursorIndex + 1;
                                }
                                if (this.moveDir == 1) {
                                    this.cursorIndex =
                                            this.cursorIndex <= 0 ? LevelConfig.slotCount[this.mode] - 1 :
                                                    this.cursorIndex - 1;
                                }
                                this.moveDir = 4;
                            }
                            // Only the head is removed, so later codes wait for the next tick.
                            this.inputQueue.removeElement(this.inputQueue.firstElement());
                        }
                        // Mode 1 keeps the cursor on the top row: an index below gridHeight wraps
                        // to the last top slot, one past it wraps to gridHeight.
                        if (this.mode == 1) {
                            this.cursorIndex = this.cursorIndex < LevelConfig.gridHeight[this.mode] ?
                                    LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1 :
                                    this.cursorIndex;
                            this.cursorIndex =
                                    this.cursorIndex > LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1 ?
                                            LevelConfig.gridHeight[this.mode] : this.cursorIndex;
                        }
                        // Hop complete: commit the one-slot move, go idle, and if a drop is
                        // pending send it to the worker.
                        if (this.subState >= 3) {
                            if (this.moveDir == 4) {
                                this.cursorIndex = this.cursorIndex >= LevelConfig.slotCount[this.mode] - 1 ? 0 :
                                        this.cursorIndex + 1;
                            }
                            if (this.moveDir == 1) {
                                this.cursorIndex = this.cursorIndex <= 0 ? LevelConfig.slotCount[this.mode] - 1 :
                                        this.cursorIndex - 1;
                            }
                            if (this.mode == 1) {
                                this.cursorIndex = this.cursorIndex < LevelConfig.gridHeight[this.mode] ?
                                        LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1 :
                                        this.cursorIndex;
                                this.cursorIndex =
                                        this.cursorIndex > LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] - 1 ?
                                                LevelConfig.gridHeight[this.mode] : this.cursorIndex;
                            }
                            this.moveDir = 0;
                            this.subState = 0;
                            // The column sent is the top-row slot minus gridHeight in mode 1;
                            // other modes send cursorIndex itself.
                            if (this.state == 3) {
                                int i = this.mode == 1 ? this.cursorIndex - LevelConfig.gridHeight[this.mode] :
                                        this.cursorIndex;
                                // In mode 1 a column whose top cell is filled refuses the drop and
                                // returns to aiming.
                                if (this.mode == 1 && this.cellValues[i][0] != -1) {
                                    this.state = 1;
                                } else {
                                    // request(3, i) hands the move to the worker; state 6 later
                                    // reads worker.data as the list of groups to score.
                                    this.worker.request(3, i);
                                }
                            }
                        }
                        // A backward hop is drawn as the previous slot's forward hop in reverse,
                        // so the index is stepped back for the lookup and restored after it.
                        if (this.moveDir == 1) {
                            this.cursorIndex =
                                    this.cursorIndex <= 0 ? LevelConfig.slotCount[this.mode] - 1 : this.cursorIndex - 1;
                        }
                        // Hop frame: 0 when idle, subState forward, 2 - subState backward; forward
                        // subState 1 over a 30 px gap places the cursor 9 px along.
                        this.cursorX = this.pathX[this.cursorIndex] +
                                this.pathDx[this.cursorIndex][this.moveDir == 0 ? 0 : this.moveDir == 4 ?
                                        this.subState : 2 - this.subState];
                        this.cursorY = this.pathY[this.cursorIndex] +
                                this.pathDy[this.cursorIndex][this.moveDir == 0 ? 0 : this.moveDir == 4 ?
                                        this.subState : 2 - this.subState];
                        if (this.moveDir == 1) {
                            this.cursorIndex =
                                    this.cursorIndex >= LevelConfig.slotCount[this.mode] - 1 ? 0 : this.cursorIndex + 1;
                        }
                        // subState rises each tick of a hop, and reaching 3 completes it on the
                        // next tick.
                        if (this.moveDir != 0) {
                            this.subState++;
                        }
                        break frame;
                    // Preview sticks slide one index over five ticks, then the next turn starts in
                    // this same tick.
                    case 2:
                        clearInputQueue();
                        if (this.stateTick >= 5) {
                            for (int i = 0; i < this.stickDrawX.length; i++) {
                                this.stickDrawX[i] = this.stickX[i];
                                this.stickDrawY[i] = this.stickY[i];
                            }
                            this.state = 8;
                            this.stateTick = 0;
                            break startTurn;
                        }
                        for (int i = 0; i < this.stickDrawX.length; i++) {
                            this.stickDrawX[i] = this.stickX[i] + this.stickStepX[i][this.stateTick];
                            this.stickDrawY[i] = this.stickY[i] + this.stickStepY[i][this.stateTick];
                        }
                        this.stateTick++;
                        break frame;
                    // Pushing the card in: tick -1 marks the cells that move, ticks 0 and 1 slide
                    // the cursor card inward, and tick 2 places it on the edge cell, where the
                    // shared code below commits the move in the same tick.
                    case 3:
                        clearInputQueue();
                        if (this.stateTick == -1) {
                            // Left slots push along row gridHeight-1-cursorIndex: the run of
                            // filled cells from column 0 is marked 3 to move right, stopping at
                            // the first gap; side pushes queue sound 12.
                            if (this.cursorIndex >= 0 && this.cursorIndex < LevelConfig.gridHeight[this.mode]) {
                                this.pendingSound = 12;
                                this.cursorX = this.cellX[0][0] - this.cardMatrix.cellWidth();
                                this.cursorY =
                                        this.cellY[0][LevelConfig.gridHeight[this.mode] - 1 - this.cursorIndex];
                                for (int i = 0; i < LevelConfig.gridWidth[this.mode] &&
                                        this.cellValues[i][
                                                LevelConfig.gridHeight[this.mode] - 1 - this.cursorIndex] != -1; i++) {
                                    this.cellFlags[i][
                                            LevelConfig.gridHeight[this.mode] - 1 - this.cursorIndex] = 3;
                                }
                                break;
                            }
                            // Top slots push down their column: filled cells from row 0 are marked
                            // 1 up to the first gap.
                            if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] &&
                                    this.cursorIndex < LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode]) {
                                this.cursorX =
                                        this.cellX[this.cursorIndex - LevelConfig.gridHeight[this.mode]][0];
                                this.cursorY = this.cellY[0][0] - this.cardMatrix.cellHeight();
                                for (int i = 0; i < LevelConfig.gridHeight[this.mode] &&
                                        this.cellValues[this.cursorIndex -
                                                LevelConfig.gridHeight[this.mode]][i] != -1; i++) {
                                    this.cellFlags[this.cursorIndex -
                                            LevelConfig.gridHeight[this.mode]][i] = 1;
                                }
                                break;
                            }
                            // Right slots use row cursorIndex - gridHeight - gridWidth and mark
                            // filled cells from the last column leftward with 2.
                            if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] +
                                    LevelConfig.gridWidth[this.mode] &&
                                    this.cursorIndex < LevelConfig.slotCount[this.mode]) {
                                this.pendingSound = 12;
                                this.cursorX = this.cellX[LevelConfig.gridWidth[this.mode] - 1][0] +
                                        this.cardMatrix.cellWidth();
                                this.cursorY = this.cellY[0][
                                        (this.cursorIndex - LevelConfig.gridHeight[this.mode]) -
                                                LevelConfig.gridWidth[this.mode]];
                                for (int i = LevelConfig.gridWidth[this.mode] - 1; i >= 0 &&
                                        this.cellValues[i][
                                                (this.cursorIndex - LevelConfig.gridHeight[this.mode]) -
                                                        LevelConfig.gridWidth[this.mode]] != -1; i--) {
                                    this.cellFlags[i][
                                            (this.cursorIndex - LevelConfig.gridHeight[this.mode]) -
                                                    LevelConfig.gridWidth[this.mode]] = 2;
                                }
                            }
                            break;
                        }
                        // Ticks 0 and 1: the cursor card moves inward from its entry point by the
                        // slide offset.
                        if (this.stateTick < 2) {
                            if (this.cursorIndex >= 0 && this.cursorIndex < LevelConfig.gridHeight[this.mode]) {
                                this.cursorX = (this.cellX[0][0] - this.cardMatrix.cellWidth()) +
                                        this.slideOffsetX[this.stateTick];
                                this.cursorY =
                                        this.cellY[0][LevelConfig.gridHeight[this.mode] - 1 - this.cursorIndex];
                                break;
                            }
                            if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] &&
                                    this.cursorIndex < LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode]) {
                                this.cursorX =
                                        this.cellX[this.cursorIndex - LevelConfig.gridHeight[this.mode]][0];
                                this.cursorY = (this.cellY[0][0] - this.cardMatrix.cellHeight()) +
                                        this.slideOffsetY[this.stateTick];
                                break;
                            }
                            if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] +
                                    LevelConfig.gridWidth[this.mode] &&
                                    this.cursorIndex < LevelConfig.slotCount[this.mode]) {
                                this.cursorX =
                                        (this.cellX[LevelConfig.gridWidth[this.mode] - 1][0] + this.cardMatrix.cellWidth()) -
                                                this.slideOffsetX[this.stateTick];
                                this.cursorY = this.cellY[0][
                                        (this.cursorIndex - LevelConfig.gridHeight[this.mode]) -
                                                LevelConfig.gridWidth[this.mode]];
                            }
                            break;
                        }
                        // From tick 2 the cursor card rests on the edge cell where it is inserted.
                        if (this.cursorIndex >= 0 && this.cursorIndex < LevelConfig.gridHeight[this.mode]) {
                            this.cursorX = this.cellX[0][0];
                            this.cursorY =
                                    this.cellY[0][LevelConfig.gridHeight[this.mode] - 1 - this.cursorIndex];
                            break;
                        }
                        if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] &&
                                this.cursorIndex < LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode]) {
                            this.cursorX = this.cellX[this.cursorIndex - LevelConfig.gridHeight[this.mode]][0];
                            this.cursorY = this.cellY[0][0];
                            break;
                        }
                        if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] +
                                LevelConfig.gridWidth[this.mode] &&
                                this.cursorIndex < LevelConfig.slotCount[this.mode]) {
                            this.cursorX =
                                    this.cellX[LevelConfig.gridWidth[this.mode] - 1][0];
                            this.cursorY = this.cellY[0][
                                    (this.cursorIndex - LevelConfig.gridHeight[this.mode]) -
                                            LevelConfig.gridWidth[this.mode]];
                        }
                        break;
                    // Falling steps (4) and gravity after scoring (5) do all their work in the
                    // shared code after the switch.
                    case 4:
                    case 5:
                        break;
                    // Scoring: take the next group from the worker's list, flag its cells for the
                    // selector and show its label; with no groups left, the preview sticks slide
                    // and the turn ends.
                    case 6:
                        clearInputQueue();
                        if (!((Vector) this.worker.data).isEmpty()) {
                            this.currentGroup = (ComboGroup) ((Vector) this.worker.data).firstElement();
                            for (int i = 0; i < this.currentGroup.cells.length; i++) {
                                // Group coordinates use the worker's bottom-up rows, hence
                                // gridHeight-1-y.
                                this.cellFlags[this.currentGroup.xAt(i)][
                                        LevelConfig.gridHeight[this.mode] - 1 - this.currentGroup.yAt(i)] = 5;
                            }
                            this.stateTick = 0;
                            this.state = 7;
                            // Modes 0 and 2 score points and mode 1 scores bonus; the label is a
                            // Strings key picked by group size or by hand constant.
                            switch (this.mode) {
                                case 0:
                                    this.lastScore = this.currentGroup.points;
                                    if (this.currentGroup.cells.length == 3) {
                                        this.floatingTexts
                                                .addElement(new FloatingText(this, ScreenSize.width / 2,
                                                        ScreenSize.height / 2, 10, Strings.get(61)));
                                    }
                                    if (this.currentGroup.cells.length == 4) {
                                        this.floatingTexts
                                                .addElement(new FloatingText(this, ScreenSize.width / 2,
                                                        ScreenSize.height / 2, 10, Strings.get(62)));
                                    }
                                    if (this.currentGroup.cells.length == 5) {
                                        this.floatingTexts
                                                .addElement(new FloatingText(this, ScreenSize.width / 2,
                                                        ScreenSize.height / 2, 10, Strings.get(63)));
                                    }
                                    break;
                                case 1:
                                    this.lastScore = this.currentGroup.bonus;
                                    // In mode 1 an empty cell list has its own label, and sizes 1
                                    // to 3 show none.
                                    if (this.currentGroup.cells.length == 0) {
                                        this.floatingTexts
                                                .addElement(new FloatingText(this, ScreenSize.width / 2,
                                                        ScreenSize.height / 2, 10, Strings.get(74)));
                                    } else if (this.currentGroup.cells.length == 4) {
                                        this.floatingTexts
                                                .addElement(new FloatingText(this, ScreenSize.width / 2,
                                                        ScreenSize.height / 2, 10, Strings.get(62)));
                                    } else if (this.currentGroup.cells.length >= 5) {
                                        this.floatingTexts
                                                .addElement(new FloatingText(this, ScreenSize.width / 2,
                                                        ScreenSize.height / 2, 10, Strings.get(63)));
                                    }
                                    break;
                                case 2:
                                    this.lastScore = this.currentGroup.points;
                                    int scoreHandKey;
                                    // Worker hand constants map to label keys; any other points
                                    // value uses key 63.
                                    switch (this.currentGroup.points) {
                                        case Worker.PAIR:
                                            scoreHandKey = 71;
                                            break;
                                        case Worker.TWO_PAIRS:
                                            scoreHandKey = 70;
                                            break;
                                        case Worker.THREE_OF_A_KIND:
                                            scoreHandKey = 61;
                                            break;
                                        case Worker.STRAIGHT:
                                            scoreHandKey = 69;
                                            break;
                                        case Worker.FLUSH:
                                            scoreHandKey = 68;
                                            break;
                                        case Worker.FULL_HOUSE:
                                            scoreHandKey = 67;
                                            break;
                                        case Worker.FOUR_OF_A_KIND:
                                            scoreHandKey = 62;
                                            break;
                                        case Worker.STRAIGHT_FLUSH:
                                            scoreHandKey = 66;
                                            break;
                                        case Worker.ROYAL_FLUSH:
                                            scoreHandKey = 65;
                                            break;
                                        default:
                                            scoreHandKey = 63;
                                            break;
                                    }
                                    this.floatingTexts
                                            .addElement(new FloatingText(this, ScreenSize.width / 2,
                                                    ScreenSize.height / 2, 10, Strings.get(scoreHandKey)));
                                    break;
                            }
                            // multiplier is factor times unit; above 1 it queues sound 10 and is
                            // shown after the score.
                            this.multiplier = this.currentGroup.factor * this.currentGroup.unit;
                            if (this.multiplier > 1) {
                                this.pendingSound = 10;
                            }
                            ((Vector) this.worker.data).removeElementAt(0);
                            break frame;
                        }
                        // No groups remain: go to the stick slide, which leads into the next turn.
                        this.currentGroup = null;
                        this.state = 2;
                        this.stateTick = 0;
                        break frame;
                    // Ticks 0 to 9 show the selector, tick 10 removes the cells, ticks 11 to 15
                    // wait, and at 16 the points are banked.
                    case 7:
                        clearInputQueue();
                        if (this.stateTick >= 10) {
                            if (this.stateTick == 10) {
                                for (int i = 0; i < LevelConfig.gridWidth[this.mode]; i++) {
                                    for (int j = 0; j < LevelConfig.gridHeight[this.mode]; j++) {
                                        // Modes 0 and 2 remove only flagged cells, with smoke at
                                        // the four corners of each; mode 1 clears the whole board
                                        // with smoke on every other cell in both directions.
                                        if (this.mode == 0 || this.mode == 2) {
                                            if (this.cellFlags[i][j] == 5) {
                                                this.particles
                                                        .addElement(new Particle(this, this.cellX[i][j], this.cellY[i][j],
                                                                2, Math.abs(random.nextInt() % 5)));
                                                this.particles
                                                        .addElement(new Particle(this, this.cellX[i][j] +
                                                                this.cardMatrix.cellWidth(), this.cellY[i][j], 2,
                                                                Math.abs(random.nextInt() % 5)));
                                                this.particles
                                                        .addElement(new Particle(this, this.cellX[i][j], this.cellY[i][j] +
                                                                this.cardMatrix.cellHeight(), 2,
                                                                Math.abs(random.nextInt() % 5)));
                                                this.particles
                                                        .addElement(new Particle(this, this.cellX[i][j] +
                                                                this.cardMatrix.cellWidth(),
                                                                this.cellY[i][j] + this.cardMatrix.cellHeight(), 2,
                                                                Math.abs(random.nextInt() % 5)));
                                                this.cellValues[i][j] = -1;
                                                this.cellFlags[i][j] = 0;
                                            }
                                        } else {
                                            this.cellValues[i][j] = -1;
                                            this.cellFlags[i][j] = 0;
                                            if (i % 2 == 0 && j % 2 == 0) {
                                                this.particles.addElement(
                                                        new Particle(this, cellX[i][j], cellY[i][j], 10,
                                                                Math.abs(random.nextInt() % 5)));
                                            }
                                        }
                                    }
                                }

                                // Removal sound 0 also vibrates in run; earlier labels give way to
                                // the points text, such as "40 x2".
                                this.pendingSound = 0;
                                this.floatingTexts.removeAllElements();
                                this.floatingTexts
                                        .addElement(new FloatingText(this, ScreenSize.width / 2, ScreenSize.height /
                                                4, 10, this.lastScore + " " + (
                                                this.multiplier > 1 ? "x" + this.multiplier : "")));
                            }
                            // stateTick climbs to 16 before the points are banked.
                            if (this.stateTick <= 15) {
                                this.stateTick++;
                                break frame;
                            }
                            // State 5 with stateTick at least 2 (the shared increment below lifts
                            // it to 3) sends the next tick straight to the gravity check.
                            this.state = 5;
                            this.stateTick = 2;
                            // Points are lastScore times multiplier, never below 0, credited to
                            // the mover.
                            this.scores[this.currentPlayer] += Math.max(0, this.lastScore * this.multiplier);
                            int diff = this.scores[0] - this.scores[1];
                            // Spectators follow the lead in steps of 60: going from ballDiff 0 to
                            // a 130-point lead (spawnDelta 2) moves two balls from right to left,
                            // and a shrinking lead moves them back.
                            int spawnDelta = diff / 60;
                            int ballW = Ball.images[0][0].getWidth();
                            int spreadTop = (ScreenSize.width - ballW * 2) * 40 / 100;
                            int spawnBand = ScreenSize.height * 2 / 100;
                            if (spawnDelta - this.ballDiff > 0) {
                                for (int i = 0; i < spawnDelta - this.ballDiff; i++) {
                                    // A ball moves only while the giving side still has one, and
                                    // is placed at least 4 px from the receiving side's balls,
                                    // within 50 retries.
                                    if (this.rightBalls.size() > 0) {
                                        Ball b = (Ball) this.rightBalls.firstElement();
                                        this.rightBalls.removeElement(b);
                                        int x, retries = 0;
                                        while (true) {
                                            boolean clash = false;
                                            x = Math.abs(random.nextInt()) % spreadTop + ballW / 2;
                                            for (int k = 0; k < this.leftBalls.size(); k++) {
                                                if (Math.abs(x - ((Ball) this.leftBalls.elementAt(k)).getX()) < 4) {
                                                    clash = true;
                                                    break;
                                                }
                                            }
                                            if (!clash || retries++ >= 50) {
                                                break;
                                            }
                                        }
                                        this.leftBalls.addElement(b);
                                        b.setPosition(x, ScreenSize.height - Math.abs(random.nextInt()) % spawnBand);
                                    }
                                }
                                this.ballDiff = spawnDelta;
                            } else if (spawnDelta - this.ballDiff < 0) {
                                for (int i = 0; i < Math.abs(spawnDelta - this.ballDiff); i++) {
                                    if (this.leftBalls.size() > 0) {
                                        Ball b2 =
                                                (Ball) this.leftBalls.firstElement();
                                        this.leftBalls.removeElement(b2);
                                        int x2, retries = 0;
                                        while (true) {
                                            boolean clash = false;
                                            x2 = ScreenSize.width - ballW / 2 - Math.abs(random.nextInt()) % spreadTop;
                                            for (int k = 0; k < this.rightBalls.size(); k++) {
                                                if (Math.abs(x2 - ((Ball) this.rightBalls.elementAt(k)).getX()) < 4) {
                                                    clash = true;
                                                    break;
                                                }
                                            }
                                            if (!clash || retries++ >= 50) {
                                                break;
                                            }
                                        }
                                        this.rightBalls.addElement(b2);
                                        b2.setPosition(x2, ScreenSize.height - Math.abs(random.nextInt()) % spawnBand);
                                    }
                                }
                                this.ballDiff = spawnDelta;
                            }
                            // A lead of 300 or more ends the game: the save group is cleared, the
                            // board is emptied with smoke, and state 9 begins with spectators
                            // leaving.
                            if (Math.abs(diff) >= 300) {
                                this.state = 9;
                                this.endPhase = 1;
                                ResourceLoader.clearSave("game");
                                for (int i = 0; i < LevelConfig.gridWidth[this.mode]; i++) {
                                    for (int j = 0; j < LevelConfig.gridHeight[this.mode]; j++) {
                                        this.cellValues[i][j] = -1;
                                        this.cellFlags[i][j] = 0;
                                        if (i % 2 == 0 && j % 2 == 0) {
                                            this.particles.addElement(
                                                    new Particle(this, cellX[i][j], cellY[i][j], 10,
                                                            Math.abs(random.nextInt() % 5)));
                                        }
                                    }
                                }
                            }
                        }
                        this.stateTick++;
                        break frame;
                    // State 8 only starts the next turn.
                    case 8:
                        break startTurn;
                    // End scene. Once a message is chosen it is added again whenever the previous
                    // text has run out, each time with sound 2 if the CPU won and sound 3
                    // otherwise.
                    case 9:
                        if (this.endMessage != -1 &&
                                (this.floatingTexts.isEmpty() ||
                                        (((FloatingText) this.floatingTexts.elementAt(0)).timer <= 0 &&
                                                this.floatingTexts.size() <= 1))) {
                            this.floatingTexts.addElement(
                                    new FloatingText(this, ScreenSize.width / 2, ScreenSize.height / 4, 50,
                                            Strings.get(this.endMessage)));
                            if (this.cpuPlayer != -1 && this.scores[this.cpuPlayer] > this.scores[this.humanPlayer]) {
                                this.pendingSound = 2;
                            } else {
                                this.pendingSound = 3;
                            }
                        }
                        switch (this.endPhase) {
                            case 1:
                                // Phase 1 removes one spectator from each side per tick until both
                                // sides are empty.
                                if (this.leftBalls.size() != 0) {
                                    this.leftBalls.removeElementAt(0);
                                }
                                if (this.rightBalls.size() != 0) {
                                    this.rightBalls.removeElementAt(0);
                                }
                                if (this.leftBalls.size() == 0 && this.rightBalls.size() == 0) {
                                    int winner;
                                    int loser;
                                    // On a tie player 1 counts as winner.
                                    if (this.scores[0] > this.scores[1]) {
                                        winner = 0;
                                        loser = 1;
                                    } else {
                                        winner = 1;
                                        loser = 0;
                                    }
                                    // CPU won: one loser ball at bottom center with launch 5.
                                    // Otherwise three winner balls with launch 4 stand at 50%, 35%
                                    // and 65% of the width, the outer two with variants 1 and 2.
                                    if (this.cpuPlayer != -1 &&
                                            this.scores[this.cpuPlayer] > this.scores[this.humanPlayer]) {
                                        Ball victim = new Ball((byte) loser, ScreenSize.width / 2, boardBottom);
                                        victim.launch((byte) 5, true);
                                        this.rightBalls.addElement(victim);
                                        this.endMessage = 59;
                                    } else {
                                        Ball center = new Ball((byte) winner, ScreenSize.width / 2, boardBottom);
                                        center.launch((byte) 4, true);
                                        this.rightBalls.addElement(center);
                                        Ball wallCap = new Ball((byte) winner, 70 * ScreenSize.width / 200, boardBottom - 2);
                                        wallCap.launch((byte) 4, true);
                                        wallCap.setVariant((byte) 1);
                                        this.rightBalls.addElement(wallCap);
                                        Ball caged = new Ball((byte) winner, 130 * ScreenSize.width / 200, boardBottom - 2);
                                        caged.launch((byte) 4, true);
                                        caged.setVariant((byte) 2);
                                        this.rightBalls.addElement(caged);
                                        // Beating the CPU at cpuLevel 2 stores the challenge flag
                                        // and the human's points in settings; without a CPU no
                                        // message is shown.
                                        if (this.cpuPlayer != -1) {
                                            if (Config.settings.cpuLevel == 2) {
                                                Config.settings.challenge = true;
                                                Config.settings.points = this.scores[this.humanPlayer];
                                            }
                                            this.endMessage = 60;
                                        } else {
                                            this.endMessage = -1;
                                        }
                                    }
                                    // A loser ball runs along the screen bottom from just off the
                                    // left edge to just off the right; ballSpan is the width of
                                    // one animation frame.
                                    Ball runner = new Ball((byte) loser, 0, 0);
                                    int ballSpan =
                                            Ball.images[1][loser].getWidth() / Ball.frames[1];
                                    runner.setPath(-ballSpan, ScreenSize.height, ScreenSize.width + ballSpan,
                                            ScreenSize.height);
                                    this.rightBalls.addElement(runner);
                                    this.endPhase = 2;
                                    // Returning here skips this tick's effects and spectator
                                    // updates.
                                    return;
                                }
                                break;
                            // Phase 2 waits for 32 or 16384 and turns it into 8192, which the next
                            // tick handles as exit; other codes are dropped one per tick.
                            case 2:
                                if (!this.inputQueue.isEmpty() &&
                                        (this.inputQueue.firstElement().equals(new Integer(32)) ||
                                                this.inputQueue.firstElement().equals(new Integer(16384)))) {
                                    clearInputQueue();
                                    this.inputQueue.addElement(new Integer(8192));
                                    break;
                                }
                                if (!this.inputQueue.isEmpty()) {
                                    this.inputQueue.removeElement(this.inputQueue.firstElement());
                                }
                                break;
                            default:
                                break;
                        }
                        break frame;
                    // Intro: stateTick walks the bounce table, and 16384 or 32 jumps to the end
                    // and sets the smoke life to 20.
                    case 10:
                        if (!this.inputQueue.isEmpty() &&
                                (this.inputQueue.firstElement().equals(new Integer(16384)) ||
                                        this.inputQueue.firstElement().equals(new Integer(32)))) {
                            this.stateTick = LevelConfig.animFrames;
                            if (!this.particles.isEmpty()) {
                                for (int i = 0; i < this.particles.size(); i++) {
                                    ((Particle) this.particles.elementAt(i)).life = 20;
                                }
                            }
                        }
                        clearInputQueue();
                        // After the last frame, play starts through state 8, which advances from
                        // playerOrder[0]; with a table such as {1, 0} player 0 moves first.
                        if (this.stateTick < LevelConfig.animFrames - 1) {
                            this.stateTick++;
                            break frame;
                        }
                        this.state = 8;
                        this.subState = 0;
                        this.currentPlayer = this.playerOrder[0];
                        break frame;
                    default:
                        break frame;
                }
                // Sliding cells after a drop (states 3, 4 and 5).
                if (this.stateTick >= 2) {
                    // Commit after a slide: states 3 and 4 move each flagged cell one place, while
                    // state 5 only runs the gravity check.
                    if (stateStartLocal == 4 || stateStartLocal == 3) {
                        // Left shifts, scanning left to right: a flag-2 cell copies its right
                        // neighbour (the last column empties), and an empty cell whose right
                        // neighbour is flag 2 takes that value, closing the gap.
                        for (int i = 0; i < LevelConfig.gridWidth[this.mode]; i++) {
                            for (int j = 0; j < LevelConfig.gridHeight[this.mode]; j++) {
                                if (i >= LevelConfig.gridWidth[this.mode] - 1 || this.cellValues[i][j] != -1 ||
                                        this.cellFlags[i + 1][j] != 2) {
                                    if (this.cellFlags[i][j] == 2) {
                                        this.cellValues[i][j] =
                                                i == LevelConfig.gridWidth[this.mode] - 1 ? -1 : this.cellValues[i + 1][j];
                                    }
                                } else {
                                    this.cellValues[i][j] = this.cellValues[i + 1][j];
                                }
                            }
                        }
                        // Down and right shifts from the bottom-right corner: a flag-1 cell copies
                        // the cell above (row 0 empties) and an empty cell under a flag-1 cell
                        // takes it; flag-3 cells, and gaps right of them, copy from the left.
                        // Scanning backwards reads each source before it is overwritten.
                        for (int i = LevelConfig.gridWidth[this.mode] - 1; i >= 0; i--) {
                            for (int j = LevelConfig.gridHeight[this.mode] - 1; j >= 0; j--) {
                                if (j <= 0 || this.cellValues[i][j] != -1 || this.cellFlags[i][j - 1] != 1) {
                                    if (this.cellFlags[i][j] == 1) {
                                        this.cellValues[i][j] = j == 0 ? -1 : this.cellValues[i][j - 1];
                                    } else if (i > 0 && this.cellValues[i][j] == -1 &&
                                            this.cellFlags[i - 1][j] == 3) {
                                        this.cellValues[i][j] = this.cellValues[i - 1][j];
                                    } else if (this.cellFlags[i][j] == 3) {
                                        this.cellValues[i][j] = i == 0 ? -1 : this.cellValues[i - 1][j];
                                    }
                                } else {
                                    this.cellValues[i][j] = this.cellValues[i][j - 1];
                                }
                                // Every cell returns to its rest position and loses its flag.
                                this.drawY[i][j] = this.cellY[i][j];
                                this.drawX[i][j] = this.cellX[i][j];
                                this.cellFlags[i][j] = 0;
                            }
                        }
                        // After a push the dropped card fills the edge cell its slot points at.
                        if (stateStartLocal == 3) {
                            if (this.cursorIndex >= 0 && this.cursorIndex < LevelConfig.gridHeight[this.mode]) {
                                this.cellValues[0][
                                        LevelConfig.gridHeight[this.mode] - 1 - this.cursorIndex] = this.nextValue;
                            } else if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] &&
                                    this.cursorIndex < LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode]) {
                                this.cellValues[this.cursorIndex - LevelConfig.gridHeight[this.mode]][0] =
                                        this.nextValue;
                            } else if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] +
                                    LevelConfig.gridWidth[this.mode] &&
                                    this.cursorIndex < LevelConfig.slotCount[this.mode]) {
                                this.cellValues[LevelConfig.gridWidth[this.mode] - 1][
                                        (this.cursorIndex - LevelConfig.gridHeight[this.mode]) -
                                                LevelConfig.gridWidth[this.mode]] = this.nextValue;
                            }
                        }
                    }
                    // Gravity: in each column, from the second-lowest row up, a cell is marked to
                    // fall if the cell below is falling, or is empty while this one holds a card;
                    // the bottom row never falls.
                    boolean falling = false;
                    for (int i = LevelConfig.gridWidth[this.mode] - 1; i >= 0; i--) {
                        for (int j = LevelConfig.gridHeight[this.mode] - 2; j >= 0; j--) {
                            if (this.cellFlags[i][j + 1] == 1 ||
                                    this.cellValues[i][j + 1] == -1 && this.cellValues[i][j] != -1) {
                                this.cellFlags[i][j] = 1;
                                falling = true;
                            }
                        }
                    }
                    // Falling cells animate in state 4 from stateTick 1, so one half-cell frame
                    // shows before the next commit moves them one row; otherwise scoring starts in
                    // state 6.
                    if (falling) {
                        this.state = 4;
                        this.stateTick = 1;
                    } else {
                        this.state = 6;
                    }
                    this.cursorX = -1000;
                    break frame;
                }
                // The first tick of a push only marks cells.
                if (this.stateTick == -1) {
                    this.stateTick++;
                    break frame;
                }
                // Slide frame: flagged cells are drawn displaced by the current slide offset.
                for (int i = 0; i < LevelConfig.gridWidth[this.mode]; i++) {
                    for (int j = 0; j < LevelConfig.gridHeight[this.mode]; j++) {
                        switch (this.cellFlags[i][j]) {
                            case 1:
                                this.drawY[i][j] = this.cellY[i][j] + this.slideOffsetY[this.stateTick];
                                // On the first push frame, cells reaching the bottom row, the left
                                // edge or the right edge throw smoke at that edge; only the
                                // downward push queues sound 11.
                                if (this.stateTick == 1 && stateStartLocal == 3 &&
                                        j == LevelConfig.gridHeight[this.mode] - 1) {
                                    this.pendingSound = 11;
                                    this.particles.addElement(
                                            new Particle(this, cellX[i][j], boardBottom, 2,
                                                    Math.abs(random.nextInt() % 5)));
                                    this.particles.addElement(
                                            new Particle(this, cellX[i][j] + this.cardMatrix.cellWidth() / 2,
                                                    boardBottom, 2, Math.abs(random.nextInt() % 5)));
                                    this.particles.addElement(
                                            new Particle(this, cellX[i][j] + this.cardMatrix.cellWidth(), boardBottom, 2,
                                                    Math.abs(random.nextInt() % 5)));
                                }
                                break;
                            case 2:
                                this.drawX[i][j] = this.cellX[i][j] - this.slideOffsetX[this.stateTick];
                                if (this.stateTick == 1 && stateStartLocal == 3 && i == 0) {
                                    this.particles.addElement(
                                            new Particle(this, boardLeft, cellY[i][j], 2,
                                                    Math.abs(random.nextInt() % 5)));
                                    this.particles.addElement(new Particle(this, boardLeft,
                                            cellY[i][j] + this.cardMatrix.cellHeight() / 2, 2,
                                            Math.abs(random.nextInt() % 5)));
                                    this.particles.addElement(new Particle(this, boardLeft,
                                            cellY[i][j] + this.cardMatrix.cellHeight(), 2,
                                            Math.abs(random.nextInt() % 5)));
                                }
                                break;
                            case 3:
                                this.drawX[i][j] = this.cellX[i][j] + this.slideOffsetX[this.stateTick];
                                if (this.stateTick == 1 && stateStartLocal == 3 &&
                                        i == LevelConfig.gridWidth[this.mode] - 1) {
                                    this.particles.addElement(
                                            new Particle(this, boardRight, cellY[i][j], 2,
                                                    Math.abs(random.nextInt() % 5)));
                                    this.particles.addElement(
                                            new Particle(this, boardRight,
                                                    cellY[i][j] + this.cardMatrix.cellHeight() / 2, 2,
                                                    Math.abs(random.nextInt() % 5)));
                                    this.particles.addElement(
                                            new Particle(this, boardRight, cellY[i][j] + this.cardMatrix.cellHeight(), 2,
                                                    Math.abs(random.nextInt() % 5)));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                this.stateTick++;
                break frame;
            }
            // Start the next turn.
            clearInputQueue();
            // New turn: advance through playerOrder and count the human's moves, except right
            // after a restore, which keeps the saved player once.
            if (!Config.settings.restoring) {
                this.currentPlayer = this.playerOrder[this.currentPlayer];
                if (this.currentPlayer == this.humanPlayer) {
                    Config.settings.moves++;
                }
            } else {
                Config.settings.restoring = false;
            }
            // Ten seconds per turn when timed.
            if (this.timerEnabled) {
                this.timeLeft = 10000;
            }
            // Refresh the next card and the preview queue, read in the same layout as in
            // initLevel.
            this.worker.request(8);
            for (int i = 0; i < this.queuedValues.length; i++) {
                byte qv = ((byte[]) this.worker.data)[LevelConfig.queueLength[this.mode] - i];
                this.queuedValues[i] = qv > 0 ? qv : -1;
            }
            byte bv = ((byte[]) this.worker.data)[0];
            this.nextValue = bv > 0 ? bv : -1;
            this.state = 1;
            this.subState = 0;
            // Passes this screen to ResourceLoader for the "game" group at each turn start, the
            // group cleared when a game ends.
            ResourceLoader.loadGroup("game", this, 1);
            // The CPU's search starts now, and aiming waits until the worker is no longer busy.
            if (this.currentPlayer == this.cpuPlayer) {
                this.worker.request(4);
            }
            this.pendingMove = false;
        }
        // Runs after every state step; only the exit command and the end-scene set-up return
        // before it.
        this.shakeX = 0;
        this.shakeY = 0;
        // pulseFrame cycles 0, 1, 2.
        this.pulseFrame++;
        if (this.pulseFrame > 2) {
            this.pulseFrame = 0;
        }
        // Spent particles are removed; any with life above 5 sets the shake to -2..2 pixels on
        // each axis.
        if (!this.particles.isEmpty()) {
            for (int i = 0; i < this.particles.size(); i++) {
                if (((Particle) this.particles.elementAt(i)).life <= 0) {
                    this.particles.removeElementAt(i);
                } else {
                    if (((Particle) this.particles.elementAt(i)).life > 5) {
                        this.shakeX = random.nextInt() % 3;
                        this.shakeY = random.nextInt() % 3;
                    }
                    ((Particle) this.particles.elementAt(i)).life--;
                }
            }
        }
        if (!this.floatingTexts.isEmpty()) {
            for (int i = 0; i < this.floatingTexts.size(); i++) {
                if (((FloatingText) this.floatingTexts.elementAt(i)).timer <= 0) {
                    this.floatingTexts.removeElementAt(i);
                } else {
                    ((FloatingText) this.floatingTexts.elementAt(i)).timer--;
                }
            }
        }
        // Cursor sway while waiting for a move.
        if (stateStartLocal == 1) {
            // While aiming, the cursor sways outward from the board by |3 - swayTick| * 2 pixels,
            // giving 6, 4, 2, 0, 2, 4, 6 over the seven-tick cycle.
            if (this.swayTick == 6) {
                this.swayTick = 0;
            } else {
                this.swayTick++;
            }
            if (this.cursorIndex >= 0 && this.cursorIndex < LevelConfig.gridHeight[this.mode]) {
                this.cursorX -= Math.abs(3 - this.swayTick) * 2;
            } else if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] &&
                    this.cursorIndex < LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode]) {
                this.cursorY -= Math.abs(3 - this.swayTick) * 2;
            } else if (this.cursorIndex >= LevelConfig.gridHeight[this.mode] + LevelConfig.gridWidth[this.mode] &&
                    this.cursorIndex < LevelConfig.slotCount[this.mode]) {
                this.cursorX += Math.abs(3 - this.swayTick) * 2;
            }
        }
        // Random spectator ball animations.
        if (stateStartLocal != 9) {
            int rightCount = this.rightBalls.size();
            int leftCount = this.leftBalls.size();
            // Every 30 to 79 ticks a small action 6..8 starts on a random ball of a random side,
            // if that ball is idle (getAction() 0).
            if (--this.spawnTimer <= 0) {
                int roll = Math.abs(random.nextInt());
                int roll2 = Math.abs(random.nextInt());
                this.spawnTimer = 30 + roll2 % 50;
                byte action = (byte) (6 + roll % 3);
                if (roll2 % 2 == 0) {
                    if (rightCount > 0 && ((Ball) this.rightBalls.elementAt(roll % rightCount)).getAction() == 0) {
                        ((Ball) this.rightBalls.elementAt(roll % rightCount)).launch(action, false);
                    }
                } else if (leftCount > 0 && ((Ball) this.leftBalls.elementAt(roll % leftCount)).getAction() == 0) {
                    ((Ball) this.leftBalls.elementAt(roll % leftCount)).launch(action, false);
                }
            }
            // Every 50 to 199 ticks an action 9..15 starts on a random ball, idle or not.
            if (--this.dropTimer <= 0) {
                int roll = Math.abs(random.nextInt());
                int roll2 = Math.abs(random.nextInt());
                this.dropTimer = 50 + roll2 % 150;
                byte action = (byte) (9 + roll % 7);
                if (roll2 % 2 == 0) {
                    if (rightCount > 0) {
                        ((Ball) this.rightBalls.elementAt(roll % rightCount)).launch(action, false);
                    }
                } else if (leftCount > 0) {
                    ((Ball) this.leftBalls.elementAt(roll % leftCount)).launch(action, false);
                }
                // While aiming, that action's sound plays unless game sound 11, 10, 0 or 12 is
                // already queued.
                if (this.state == 1 && this.pendingSound != 11 && this.pendingSound != 10 && this.pendingSound != 0
                        && this.pendingSound != 12) {
                    this.pendingSound = Ball.actionSounds[action];
                }
            }
        }
        // Advance balls and keep each side ordered by depth.
        Vector moved = new Vector();
        // Balls reporting needsResort are pulled out and reinserted before the first ball of
        // greater depth, or appended, keeping each list in depth order; inserted is reset after
        // each placement.
        boolean inserted = false;
        for (int i = 0; i < this.rightBalls.size(); i++) {
            Ball b = (Ball) this.rightBalls.elementAt(i);
            b.update();
            if (b.needsResort()) {
                moved.addElement(b);
            }
        }
        for (int i = 0; i < moved.size(); i++) {
            Ball b = (Ball) moved.elementAt(i);
            this.rightBalls.removeElement(b);
            for (int j = 0; j < this.rightBalls.size(); j++) {
                if (b.depth() < ((Ball) this.rightBalls.elementAt(j)).depth()) {
                    this.rightBalls.insertElementAt(b, j);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                this.rightBalls.addElement(b);
            } else {
                inserted = false;
            }
        }
        moved.removeAllElements();
        for (int i = 0; i < this.leftBalls.size(); i++) {
            Ball b = (Ball) this.leftBalls.elementAt(i);
            b.update();
            if (b.needsResort()) {
                moved.addElement(b);
            }
        }
        for (int i = 0; i < moved.size(); i++) {
            Ball b = (Ball) moved.elementAt(i);
            this.leftBalls.removeElement(b);
            for (int j = 0; j < this.leftBalls.size(); j++) {
                if (b.depth() < ((Ball) this.leftBalls.elementAt(j)).depth()) {
                    this.leftBalls.insertElementAt(b, j);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                this.leftBalls.addElement(b);
            } else {
                inserted = false;
            }
        }
        moved.removeAllElements();
    }

    /**
     * Update thread body: replays missed 100 ms ticks, plays one queued sound, flushes the screen
     * and sleeps out the rest of the 100 ms.
     */
    public final void run() {
        this.lastFrameTime = System.currentTimeMillis();
        while (isActive() && !stopRequested) {
            try {
                // Catch-up: max 10 ticks per wake-up.
                for (int ticks = Math.min(10,
                        (int) Math.max(System.currentTimeMillis() - this.lastFrameTime, 0L) /
                                100); ticks > 0 && isActive() && !stopRequested; ticks--) {
                    // Ticks replayed are elapsed / 100, at most 10, so 350 ms since the last batch
                    // gives 3 updates.
                    update();
                }
                if (!isActive() || stopRequested) {
                    return;
                }
                // The clock restarts after the batch, so the sleep below measures sound, flush and
                // gc time against the 100 ms budget.
                this.lastFrameTime = System.currentTimeMillis();
                // Only the sound queued last in the batch plays; sounds 11 and 0 also vibrate for
                // 600 ms.
                if (this.pendingSound > -1) {

                    Sound.stopAll();
                    if (this.pendingSound == 11
                            || this.pendingSound == 0) {
                        Sound.vibrate(600);
                    }
                    Sound.playSound(this.pendingSound);
                    this.pendingSound = -1;
                }
                ScreenSize.flush();
                System.gc();
                // Sleep 100 ms minus the time spent, but at least 10 ms: 30 ms spent gives 70 ms.
                long spent = System.currentTimeMillis() - lastFrameTime;
                int remaining = (int) spent;
                if (remaining < 100) {
                    try {
                        Thread.sleep(Math.max(10, 100 - remaining));
                    } catch (Exception e2) {
                    }
                }
            } catch (Throwable fatal) {
                // Only the first failure is kept; the loop keeps calling update after each 100 ms
                // pause.
                if (this.errorLines == null) {
                    this.errorLines = TextWrapper
                            .wrap(fatal.toString() + " State: " + this.state, ScreenSize.width,
                                    Layout.fonts[1]);
                }
                ScreenSize.flush();
                this.lastFrameTime = System.currentTimeMillis();
                try {
                    Thread.sleep(100);
                } catch (Exception e3) {
                }
            }
        }
    }

    /**
     * Setting the size to 0 drops every pending code at once.
     */
    public final void clearInputQueue() {
        this.inputQueue.setSize(0);
    }

    // The second argument is not used.
    public final void onKeyPressed(int cmd, int extra) {
        // During the CPU's aiming phase key input is ignored, except 8192, which still exits.
        if (state != 1 || currentPlayer != cpuPlayer || cmd == 8192) {
            inputQueue.addElement(new Integer(cmd));
        }
    }

    @Override
    protected final void onShow() {
        super.onShow();
        // A new update thread starts each time the screen is shown; run exits once isActive() is
        // false or a stop is requested.
        thread = new Thread(this);
        thread.start();
    }

    @Override
    protected final void onHide() {
        super.onHide();
    }

    /**
     * Stops sound and makes run leave after its current batch; unlike the 8192 command it does not
     * notify the owner.
     */
    public final void halt() {
        Sound.stopAll();
        stopRequested = true;
    }

    // Hand control back to the app; only the first call has an effect.
    public final void returnToMenu() {
        // Same onCommand(2, null, this) hand-off as the 8192 path in update, which also clears
        // owner, so the app is notified at most once.
        if (owner != null) {
            owner.onCommand(2, null, this);
            owner = null;
        }
    }

    /**
     * Field order must match loadState exactly: settings first, then the two scores, turn and
     * cursor, with the worker's data last.
     */
    public final void saveState(DataOutputStream out) throws IOException {
        out.writeInt(Config.settings.cpuLevel);
        out.writeInt(Config.settings.mode);
        out.writeInt(Config.settings.moves);
        out.writeInt(Config.settings.playerCount);
        out.writeInt(Config.settings.humanTeam);
        out.writeBoolean(Config.settings.timerEnabled);
        out.writeInt(this.scores[0]);
        out.writeInt(this.scores[1]);
        out.writeInt(this.currentPlayer);
        out.writeInt(this.cursorIndex);
        this.worker.save(out);
    }

    /**
     * Writes straight into Config.settings and into scores, which load allocates beforehand;
     * scores must hold at least two entries.
     */
    public final void loadState(DataInputStream in) throws IOException {
        Config.settings.cpuLevel = in.readInt();
        Config.settings.mode = in.readInt();
        Config.settings.moves = in.readInt();
        Config.settings.playerCount = in.readInt();
        Config.settings.humanTeam = in.readInt();
        Config.settings.timerEnabled = in.readBoolean();
        this.scores[0] = in.readInt();
        this.scores[1] = in.readInt();
        this.currentPlayer = in.readInt();
        this.cursorIndex = in.readInt();
        this.worker.restore(in);
    }

    // QuickSort by depth() — back-to-front painter ordering for sprites.
    private void sortSprites(int lo, int hi, Ball[] arr) {
        int i = lo;
        int j = hi;
        // Hoare-style partition around the mean of the endpoint depths; balls equal to the pivot
        // may land on either side.
        int pivot = (arr[lo].depth() + arr[hi].depth()) / 2;
        while (true) {
            while (arr[i].depth() < pivot) {
                i++;
            }
            while (arr[j].depth() > pivot) {
                j--;
            }
            if (i > j) {
                break;
            }
            Ball tmp = arr[i];
            arr[i] = arr[j];
            arr[j] = tmp;
            i++;
            j--;
            if (i >= j) {
                break;
            }
        }
        // Recurses on each side that still spans more than one element.
        if (lo < j) {
            sortSprites(lo, j, arr);
        }
        if (hi > i) {
            sortSprites(i, hi, arr);
        }
    }
}
