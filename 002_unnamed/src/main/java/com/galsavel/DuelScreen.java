/*
 * Runs one two-fighter duel screen as a state machine held in matchState. tick() advances one
 * frame of the current state, setState() prepares the data a state needs on entry, and paint()
 * draws the scrolling background, both fighters and the HUD, then an overlay chosen by the same
 * state. startBattle must run before tick, paint or any method that reads players, because it
 * creates the two Fighter objects and the Engine bound to them. Images and sprites are static
 * fields that are assigned outside this file and cleared together by dispose. Match progress,
 * records and resume snapshots are kept in static App fields, which this class reads and writes.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Localizer;
import unnamed.MenuNavigator;
import unnamed.MenuScreen;
import unnamed.MessageBox;
import unnamed.OptionItem;
import unnamed.Overlay;
import unnamed.TextRenderer;
import unnamed.TextScroller;

public final class DuelScreen {
    public static Image topStrip;
    public static Image[] hillTiles;
    /**
     * Index of the closing pause-menu entry. buildMenu sets it to 3 outside mode 4, and to
     * lastItemIndex + 1 in mode 4, then places the final item there.
     */
    public static int menuCount = 4;
    /**
     * Positions of the mode-4 extra menu entries, recomputed by each buildMenu call. restItemIndex
     * is -1 once round reaches 9, so that entry is left out and the last entry moves up from 5 to
     * 4.
     */
    public static int restItemIndex = -1;
    public static int upgradeItemIndex = -1;
    public static int lastItemIndex = -1;
    public static Image[] trackTiles;
    public static Image groundTile;
    public static Image noTimerImage;
    public static Image shadowImage;
    public static Image bottomBar;
    public static Sprite cornerSprite;
    public static Sprite auxSprite;
    public static Sprite markerSprite;
    public static Sprite digitSprite;
    public static Image chargeBarImage;
    public static Image chargeFillImage;
    public static Image chargeCursorImage;
    public static Image dimTile;
    public static Image nameBadge;
    public static Image winIcon;
    public static Image defeatImage;
    public static Image[] bonusIcons;
    public static Image[] medalImages;
    public static Image speakerImage;
    public static Image[] resultImages;
    public static Sprite edgeArrowSprite;
    public static Image padImage;
    public static Sprite holdArrowSprite;
    public static Sprite pressArrowSprite;
    public static Image holdCenterImage;
    public static Image pressCenterImage;
    public static Image rightKeyImage;
    public static Image leftKeyImage;
    public static Image pressKeyImage;
    public static Image holdKeyImage;
    public static Image holdLegendIcon;
    public static Image pressLegendIcon;
    public static Image swipeImage;
    public static Image swipeMarkImage;
    /**
     * Number of wrapped ending lines shown per page. setState(7) sets it to 4, and advancePage and
     * the state-7 painting page by it.
     */
    private static int linesPerPage;
    /**
     * Index into wrappedLines of the first line on the current ending page. advancePage moves it
     * forward by linesPerPage.
     */
    private int firstLine;
    private String[] wrappedLines;
    public String[] visibleLines;
    private String pageTitle;
    /**
     * Ending screen page: 0 while the wrapped text pages show, 1 for the score page, and anything
     * higher for the medal page. advancePage steps it and leaves after the medal page.
     */
    private int pageState;
    /**
     * Set by paint once the last line of the current page is fully typed. advancePage requires it
     * before turning the page and clears it afterwards.
     */
    private boolean lineAtEnd;
    /**
     * Filled in by setState(7): newBest when the score beat the stored world record, bestTier as
     * the medal tier 1 to 3 from the score bands.
     */
    private boolean newBest;
    private int bestTier;
    /**
     * elapsedTicks value when the last scripted step of state 14 ran. A new step runs only once
     * more than 30 ticks have passed since then.
     */
    private long stepStartTime;
    /**
     * Mode-4 message step. -1 is the intro text, then 0 to 3. buildMessage picks its string from
     * this value and scrollMessage moves it on.
     */
    private int menuChoice;
    /**
     * Cursor passed to engine.pickEvent and replaced by its result. A result of -1 ends the
     * scripted sequence of state 14.
     */
    private int pickIndex;
    /**
     * Ticks spent in states 9 to 11. In state 11 a value of 1000 or more with the left fighter in
     * action 0 opens a reminder dialog.
     */
    private int roundTimer;
    public String[] messageLines;
    /**
     * Index of the first of the three message lines drawMessage shows. scrollMessage advances it
     * by 3.
     */
    public int messageScroll;
    /**
     * Ticks since the current message page began. drawMessage reveals one character per two ticks,
     * and scrollMessage resets it.
     */
    public int typewriterPos;
    /**
     * Per-round goal flags for mode 4. Case 11 of tick checks the flag for the current round, and
     * clearPowerUps resets all of them. hasSpike is the only one this class raises.
     */
    public boolean hasShield;
    public boolean hasBoost;
    public boolean hasRope;
    public boolean hasMagnet;
    public boolean hasSpring;
    public boolean hasBomb;
    public boolean hasFlash;
    public boolean hasWings;
    private boolean hasSpike;
    public boolean hasLure;
    public boolean hasNet;
    // Per tutorial layout: pairs of (0 = hold / 1 = press, pad slot)
    private static final int[][] HINT_TYPES = {{1, 1, 1, 3, 1, 2}, {1, 4}, {1, 4}, {0, 4, 0, 5}, {0, 5, 1, 3},
            {0, 5, 1, 2, 1, 1}, {0, 1}, {1, 3, 1, 2}, {1, 0}};
    /**
     * Animation counter for drawDialFace. It is static, so it keeps counting across calls.
     * nextLevel zeroes it, and every framesPerTick calls make one key-animation frame.
     */
    private static long animTicks;
    private static int framesPerTick = 6;
    /**
     * State to return to when menu state 8 is left. setState(8) stores it on entry and restores it
     * on the next setState(8).
     */
    private int savedState;
    /**
     * Index 0 is the left fighter, constructed with the true flag. Index 1 is the right fighter.
     * paint draws index 1 first, so the left fighter overlaps it.
     */
    private Fighter[] players;
    private Engine engine;
    /**
     * Frames counted since the round started. It does not advance in menu state 8, so every
     * timestamp compared against it pauses with the menu.
     */
    public long elapsedTicks;
    /**
     * isCharging means the charge display and meter are active. isReleased means releaseCharge has
     * already graded this charge.
     */
    private boolean isCharging;
    public boolean isReleased;
    /**
     * Charge value. It grows by 1000 per tick while charging. 15000 forces a release, and
     * releaseCharge counts only 1 to 10000 as a successful counter.
     */
    private int chargeMeter;
    /**
     * Random wait in ticks, 0 to 59, after phaseStart before holding may start a charge. armCharge
     * sets both values.
     */
    private int randomDelay;
    private long phaseStart;
    private long releaseTime;
    private int introTimer;
    private int waitTimer;
    public int round;
    /**
     * Horizontal inset for centred panels. The constructor sets 30, so those panels are 240 - 60 =
     * 180 pixels wide.
     */
    private int margin;
    /**
     * Wins that end a match. restartRound sets it to 2 for mode 0 and unlisted modes, and to 1 for
     * mode 1.
     */
    private int winRequirement;
    /**
     * Points shown while a tally runs. State 3 adds fighter gain to it, and state 6 drains it
     * together with App.score.
     */
    public int pendingPoints;
    /**
     * Ticks left in state 5. setState(5) starts it at 300.
     */
    private int countdown;
    /**
     * Bonus size for state 6, chosen by difficulty in setState(6).
     */
    private int bonusPool;
    /**
     * Ticks left in the round, or -1 for no limit. paint divides it by 33 to show seconds.
     */
    private int timeLimit;
    public MenuNavigator menu;
    public boolean showingDialog;
    public MessageBox dialogBox;
    public boolean showingHint;
    public TextScroller hintBox;
    /**
     * Arrow wobble for the menu: shake swings between 0 and 4, and shakeDir gives the direction.
     */
    private int shake;
    private int shakeDir;
    /**
     * Scroll positions in pixels for the ground and hill layers. The screen's left edge sits at
     * offset - 120, and updateDial keeps trackOffset between 120 and the track width minus 120.
     */
    private int trackOffset;
    private int hillOffset;
    /**
     * Current state number. tick and paint both switch on it, and setState is the usual way to
     * change it.
     */
    public int matchState;
    private String[] quoteLines;
    private String quoteAuthor;
    private long fadeStartTime;
    /**
     * A 32x32 ARGB block with only the alpha byte set. paint tiles it over the whole screen in
     * fade state 15.
     */
    private int[] fadePixels;
    private int fadeAlpha;
    /**
     * Top strip scroll in hundredths of a pixel. The 30 subtracted each tick moves the strip 0.3
     * pixels.
     */
    private int stripOffset;

    public DuelScreen() {
        long[][] itemMasks = {{3932160L, 0L}, {8L, 65536L}, {256L, 0L}, {2048L, 0L}, {16777216L, 0L},
                {1073741824L, 0L}, {4096L, 0L}, {0L, 67108864L}, {2L, 0L}};
        // -1 marks that no state has been saved for the menu yet.
        savedState = -1;
        stripOffset = 0;
        players = new Fighter[2];
        margin = 30;
        dialogBox = new MessageBox();
        hintBox = new TextScroller("");
        // 1024 pixels form the 32x32 block that paint repeats across the screen.
        fadePixels = new int[1024];
        for (int i = 0; i < fadePixels.length; i++) {
            fadePixels[i] = 0;
        }
    }

    /** Open a hint strip with the given copy. */
    public final void showHint(TextScroller strip, String title, String text) {
        // The text and title are set before startSlide and resetScroll. The box then animates the
        // new copy from its start, and the flag lets drawMenu paint it.
        strip.setText(text);
        strip.setTitle(title);
        strip.startSlide();
        strip.resetScroll();
        showingHint = true;
    }

    /** One frame of play: fighter animation, then the handler of the current match state. */
    public final void tick() {
        // Menu state 8 freezes both fighters and elapsedTicks. As a result, every timer measured
        // against elapsedTicks pauses while the menu is open.
        if (matchState != 8) {
            players[0].update();
            players[1].update();
            elapsedTicks += 1L;
        }
        // The dialog's arrow animation runs in every state while a dialog is open, not only in the
        // states that paint it.
        if (showingDialog) {
            dialogBox.animateArrows();
        }
        stateSwitch: switch (matchState) {
            case 11:
                {
                    // The increment is undone while a dialog is open, so roundTimer stands still
                    // until the dialog closes and the reminder delay is not used up behind it.
                    roundTimer++;
                    if (showingDialog) {
                        roundTimer--;
                        return;
                    }
                    // A right fighter at 20 health or less interrupts the step with dialog text
                    // 155. This check runs before any goal check.
                    if (players[1].health <= 20) {
                        showingDialog = true;
                        TextRenderer.selectFont(0);
                        dialogBox.setText(Localizer.getString(155), false);
                        return;
                    }
                    // Each round from 1 to 9 has one goal flag, except round 1, which needs three.
                    // A met goal moves to message state 12, and the battle update below is skipped
                    // for that tick.
                    boolean handled = false;
                    switch (round) {
                        case 1:
                            if (hasBoost && hasShield && hasRope) {
                                handled = true;
                            }
                            break;
                        case 2:
                            if (hasMagnet) {
                                handled = true;
                            }
                            break;
                        case 3:
                            if (hasSpring) {
                                handled = true;
                            }
                            break;
                        case 4:
                            if (hasBomb) {
                                handled = true;
                            }
                            break;
                        case 5:
                            if (hasFlash) {
                                handled = true;
                            }
                            break;
                        case 6:
                            if (hasWings) {
                                handled = true;
                            }
                            // Round 6 also steps the right fighter's animation one extra frame
                            // each tick while it is in action 7.
                            if (players[1].action == 7) {
                                players[1].nextFrame();
                            }
                            break;
                        case 7:
                            if (hasSpike) {
                                handled = true;
                            }
                            break;
                        case 8:
                            if (hasLure) {
                                handled = true;
                            }
                            break;
                        case 9:
                            if (hasNet) {
                                handled = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (handled) {
                        setState(12);
                        return;
                    }
                    // Round 7's flag is raised here. When the left fighter enters action 7, the
                    // right one is set to action 5 and hasSpike is set, so the next tick's goal
                    // check moves on.
                    if (round == 7 && players[0].action == 7) {
                        players[1].setAction(5);
                        hasSpike = true;
                    }
                    // After 1000 ticks with the left fighter in action 0, a per-round reminder
                    // opens in state 10. Round 3, for example, uses string 162. The timer restarts
                    // at -66, so another reminder needs 1066 more ticks.
                    if (!showingDialog && roundTimer >= 1000 && players[0].action == 0) {
                        matchState = 10;
                        showingDialog = true;
                        TextRenderer.selectFont(0);
                        dialogBox.setText(Localizer.getString(160 + round - 1), false);
                        roundTimer = -66;
                    }
                }
                // the tutorial state also runs the battle update
            case 0:
                // Because of the short-circuit, a limit of -1 is never decremented. Any other
                // limit counts down once per tick, and at zero the fighter with more health gets
                // the win. Equal health gives no one a win, and the round ends in state 2.
                if (timeLimit != -1 && --timeLimit <= 0) {
                    // Time out: the fighter with more health takes the round
                    if (players[0].health > players[1].health) {
                        players[0].wins++;
                    } else if (players[1].health > players[0].health) {
                        players[1].wins++;
                    }
                    setState(2);
                    return;
                }
                // A charge starts only while the left fighter holds and the random delay from
                // armCharge has passed. For example, with phaseStart 200 and randomDelay 25, tick
                // 226 is the earliest.
                if (players[0].holding && !isCharging && phaseStart + randomDelay < elapsedTicks) {
                    isCharging = true;
                }
                // At 1000 per tick, fifteen ticks of holding reach 15000 and force releaseCharge.
                // That value is above 10000, so it grades as a miss.
                if (isCharging && !isReleased) {
                    chargeMeter += 1000;
                    if (chargeMeter >= 15000) {
                        releaseCharge();
                    }
                }
                // Thirty ticks after the release, the charge display is switched off. This also
                // clears the isCharging that releaseCharge sets again on a miss.
                if (isCharging && isReleased && releaseTime + 30L < elapsedTicks) {
                    isCharging = false;
                }
                // Only plain battle state 0 feeds the engine timers, and only while the left
                // fighter is not holding. The mode-4 step that falls through from state 11 skips
                // them.
                if (matchState == 0) {
                    if (!players[0].holding) {
                        engine.updateTimers(0L, elapsedTicks);
                    }
                }
                // Subtracting one full image width times 100 when the strip has scrolled that far
                // keeps stripOffset within a single tile, so the tiling in paint never runs out.
                stripOffset -= 30;
                if (stripOffset + 100 * topStrip.getWidth() <= 0) {
                    stripOffset += 100 * topStrip.getWidth();
                }
                break;
            case 1:
                // introTimer starts at 100, and at zero play begins in state 0. In mode 4,
                // buildMessage then switches straight to message state 12, opening with the intro
                // text in round 1 because menuChoice is set to -1.
                if (--introTimer <= 0) {
                    matchState = 0;
                    if (App.gameMode == 4) {
                        if (round == 1) {
                            menuChoice = -1;
                        }
                        buildMessage();
                        return;
                    }
                }
                break;
            case 2:
                // This runs once the 100-tick pause set by setState(2) is over. What follows
                // depends on the game mode, and the labelled breaks leave the outer switch without
                // reaching the return below.
                if (--waitTimer <= 0) {
                    switch (App.gameMode) {
                        case 0:
                            // Mode 0: a left fighter in action 16 starts the tally state 3 from
                            // the current score. Two right wins go to the countdown state 5.
                            // Otherwise round is raised and the next round starts.
                            if (players[0].action == 16) {
                                pendingPoints = App.score;
                                matchState = 3;
                                break stateSwitch;
                            }
                            if (players[1].wins == 2) {
                                setState(5);
                                break stateSwitch;
                            }
                            round++;
                            startRound();
                            break stateSwitch;
                        case 1:
                            {
                                // Steps to the next App.sequence entry. At the end it wraps to 0
                                // and raises difficulty 1 to 2. It repeats while the entry equals
                                // App.worldIndex, so currentChoice ends on an entry different from
                                // it.
                                do {
                                    if (++App.sequenceIndex == App.sequence.length) {
                                        if (App.difficulty == 1) {
                                            App.difficulty = 2;
                                        }
                                        App.sequenceIndex = 0;
                                    }
                                    App.currentChoice = App.sequence[App.sequenceIndex];
                                } while (App.worldIndex == App.currentChoice);
                                // A left fighter in action 13 ends the run in state 4. setState(4)
                                // records round - 1 as rounds reached.
                                if (players[0].action == 13) {
                                    setState(4);
                                    break stateSwitch;
                                }
                                round++;
                                // A third of the pending gain heals, capped at half the missing health
                                int bonus;
                                // Example: with 40 health, bank 100 and pendingGain 90, a third is
                                // 30 and the cap (100 - 40) / 2 is 30, so the bank becomes 70.
                                // With pendingGain 30, the bonus is 10 and the bank becomes 50.
                                if ((bonus = players[0].pendingGain / 3) > (App.bank - players[0].health) / 2) {
                                    bonus = (App.bank - players[0].health) / 2;
                                }
                                App.bank = players[0].health + bonus;
                                // The tally starts from the current score. State 3 then adds the
                                // left fighter's pendingGain to it one point per tick.
                                pendingPoints = App.score;
                                matchState = 3;
                                break;
                            }
                        case 2:
                            // Mode 2 keeps playing rounds until either fighter reaches
                            // winRequirement, then leaves through the menu reset.
                            if (players[0].wins < winRequirement && players[1].wins < winRequirement) {
                                startRound();
                                round++;
                                break stateSwitch;
                            }
                            Game.getInstance().showScreen(1, null);
                            exitToMenu();
                            break stateSwitch;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 3:
                // Each tick moves one point of the left fighter's gain into pendingPoints and
                // mirrors it to App.score. For example, score 200 with gain 3 reaches 203 after
                // three ticks, then stays there.
                if (players[0].pendingGain > 0) {
                    if (players[0].pendingGain > 1) {
                        players[0].pendingGain--;
                        pendingPoints++;
                    } else {
                        pendingPoints += players[0].pendingGain;
                        players[0].pendingGain = 0;
                    }
                }
                App.score = pendingPoints;
                return;
            case 5:
                // The 300 ticks show in paint as "09" down to "00", because the text is "0"
                // followed by countdown / 33. At zero the phase resets and the fade state 15
                // begins.
                if (--countdown <= 0) {
                    App.setPhase(0);
                    setState(15);
                    return;
                }
                break;
            case 6:
                // Both values drop by one per tick while both exceed 1. After that, the smaller
                // one is subtracted from the larger in one step. For example, pool 150 and score
                // 40 become 111 and 1 after 39 ticks, then 110 and 0.
                if (pendingPoints <= 0 && App.score <= 0) {
                    break;
                }
                if (pendingPoints > 1 && App.score > 1) {
                    pendingPoints--;
                    App.score--;
                    return;
                }
                if (pendingPoints > App.score) {
                    pendingPoints -= App.score;
                    App.score = 0;
                    return;
                }
                App.score -= pendingPoints;
                pendingPoints = 0;
                return;
            case 7:
                waitTimer++;
                return;
            case 8:
                // The hint box slides even while the menu waits. The arrow wobble advances only
                // when no dialog or hint covers the menu.
                hintBox.updateSlide();
                if (!showingDialog && !showingHint) {
                    // Ping-pong offset for the menu selection arrows
                    if (shakeDir == 0) {
                        shake++;
                        if (shake > 3) {
                            shakeDir = 1;
                            return;
                        }
                        break;
                    }
                    // Counting down from 4, shake turns around below 1, so the arrows swing
                    // between 0 and 4 pixels.
                    shake--;
                    if (shake < 1) {
                        shakeDir = 0;
                        return;
                    }
                }
                break;
            case 9:
                roundTimer++;
                return;
            case 10:
                roundTimer++;
                return;
            case 12:
                typewriterPos++;
                return;
            case 14:
                // Every 30 ticks one scripted step runs. A right fighter in action 9 on a frame
                // whose frames entry is 999 is released; otherwise the engine picks the next event
                // from pickIndex.
                if (stepStartTime + 30L < elapsedTicks) {
                    stepStartTime = elapsedTicks;
                    if (players[1].action == 9 && players[1].frames[9][players[1].frame] == 999) {
                        players[1].release();
                    } else {
                        pickIndex = engine.pickEvent(round, pickIndex);
                    }
                }
                // A pickIndex of -1 means the script is finished, so the message state 12 takes
                // over.
                if (pickIndex == -1) {
                    setState(12);
                    return;
                }
                break;
            case 15:
                // The fade lasts 150 ticks from setState(15). Alpha grows 4 per tick and caps at
                // 255, so the screen is fully covered after 64 ticks, and paint shows the quote
                // once alpha reaches 252.
                if (fadeStartTime + 150L < elapsedTicks) {
                    exitToMenu();
                    return;
                }
                fadeAlpha += 4;
                if (fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                // Every pixel keeps zero RGB, so the block darkens toward black as its alpha
                // rises.
                for (int i = 0; i < fadePixels.length; i++) {
                    fadePixels[i] = fadeAlpha << 24;
                }
                return;
            default:
                break;
        }
    }

    public final Fighter getLeftPlayer() {
        return players[0];
    }

    public final Fighter getRightPlayer() {
        return players[1];
    }

    /** Return the other fighter */
    public final Fighter getOpponent(Fighter p) {
        // Any fighter other than the left one, including one not in this screen, is treated as the
        // right one, and its opponent is the left fighter.
        if (p == players[0]) {
            return players[1];
        }
        return players[0];
    }

    /**
     * Replaces the engine and both fighters, leaving round, wins-related state and matchState
     * unchanged. The engine gets the right fighter first. The camera is snapped rather than eased,
     * and any open dialog or hint is dropped.
     */
    public final void startBattle(int leftKind, int rightKind) {
        engine = null;
        engine = new Engine(App.difficulty, App.sequenceIndex);
        players[0] = new Fighter(this, leftKind, true);
        players[1] = new Fighter(this, rightKind, false);
        engine.bindPlayers(players[1], players[0]);
        updateDial(true);
        showingHint = false;
        showingDialog = false;
    }

    /** Re-arm the scene for the next round of a match. */
    private void startRound() {
        // Only the engine is reset here. Unlike restartRound, the engine's difficulty and sequence
        // position are not reconfigured.
        engine.reset();
        Game.audio.stop();
        // Mode 4 keeps whatever state it is in. Every other mode replays the 100-tick round intro.
        if (App.gameMode != 4) {
            matchState = 1;
        }
        introTimer = 100;
        elapsedTicks = 0L;
        // Each round gets the full tick limit of the selected timer mode, so any time left from
        // the previous round is discarded.
        timeLimit = App.timeLimits[App.timerMode];
        isCharging = false;
        players[0].setFacing(true);
        players[1].setFacing(false);
        // Mode 4's first round puts the right fighter in stance 4, the same rule nextLevel
        // applies.
        if (App.gameMode == 4 && round == 1) {
            players[1].setStance(4);
        }
        // A snap jumps the scroll straight to the fighters' midpoint instead of easing 3 pixels
        // per frame from the old position.
        updateDial(true);
    }

    public final void restartRound() {
        engine.reset();
        // The engine is set up again from the current difficulty and sequence position, which
        // startRound does not do.
        engine.configure(App.difficulty, App.sequenceIndex);
        Game.audio.stop();
        // Mode 4 leaves matchState and timeLimit as they are, so a timer turned off by
        // beginNewGame stays off.
        if (App.gameMode != 4) {
            matchState = 1;
            timeLimit = App.timeLimits[App.timerMode];
        }
        introTimer = 100;
        elapsedTicks = 0L;
        isCharging = false;
        // Mode 0 and unlisted modes play best of three from round 1. Mode 1 needs one win, keeps
        // round, and carries the banked health into the left fighter. Mode 4 leaves winRequirement
        // unchanged.
        switch (App.gameMode) {
            case 0:
                winRequirement = 2;
                round = 1;
                break;
            case 1:
                winRequirement = 1;
                players[0].health = App.bank;
                break;
            case 4:
                if (round == 1) {
                    players[1].setStance(4);
                }
                break;
            default:
                winRequirement = 2;
                round = 1;
                break;
        }
        // Apply the saved snapshot once when resuming a match
        if (App.resumePending && App.gameMode != 2 && App.gameMode != 4) {
            App.resumePending = false;
            // Each saved field of -1 means "nothing saved" and is skipped. The saved time is
            // capped by the current mode's limit; for example, a saved 5000 against a 3000 limit
            // becomes 3000.
            if (App.savedTimeLimit != -1) {
                timeLimit = App.savedTimeLimit;
            }
            if (timeLimit > App.timeLimits[App.timerMode]) {
                timeLimit = App.timeLimits[App.timerMode];
            }
            if (App.savedRound != -1) {
                round = App.savedRound;
            }
            if (App.savedHealthLeft != -1) {
                players[0].health = App.savedHealthLeft;
            }
            if (App.savedHealthRight != -1) {
                players[1].health = App.savedHealthRight;
            }
            // The saved gauge values come from pendingGain in saveProgress and are handed to
            // setAnim with false here.
            if (App.savedGaugeLeft != -1) {
                players[0].setAnim(App.savedGaugeLeft, false);
            }
            if (App.savedGaugeRight != -1) {
                players[1].setAnim(App.savedGaugeRight, false);
            }
            if (App.savedWinsLeft != -1) {
                players[0].wins = App.savedWinsLeft;
            }
            if (App.savedWinsRight != -1) {
                players[1].wins = App.savedWinsRight;
            }
        }
        updateDial(true);
    }

    /** Reset the campaign-progress counters. */
    public final void resetProgress() {
        round = 1;
        App.bank = 100;
        App.difficulty = 0;
        App.score = 0;
        // The starting position in App.sequence is 1 for world 0 and 0 for any other world, and
        // currentChoice follows that entry.
        if (App.worldIndex == 0) {
            App.sequenceIndex = 1;
        } else {
            App.sequenceIndex = 0;
        }
        App.currentChoice = App.sequence[App.sequenceIndex];
    }

    /**
     * Starts a session at round 1 with score 0, taking the first choice from the current world's
     * row of App.startChoices.
     */
    public final void resetSession() {
        round = 1;
        App.score = 0;
        App.sequenceIndex = 0;
        App.currentChoice = App.startChoices[App.worldIndex][0];
    }

    /** Start the tutorial campaign. */
    public final void beginNewGame() {
        App.gameMode = 4;
        clearPowerUps();
        // With menuChoice -1, the intro text is the first message once the intro ends. timeLimit
        // -1 disables the round timer, and restartRound keeps it disabled in mode 4.
        menuChoice = -1;
        pickIndex = 0;
        roundTimer = 0;
        round = 1;
        stepStartTime = 0L;
        typewriterPos = 0;
        timeLimit = -1;
        App.worldIndex = 0;
        App.currentChoice = 4;
        setState(1);
    }

    public final synchronized void advance() {
        // Left fighter in action 16: two left wins finish this opponent and move to the next
        // App.startChoices entry. Otherwise the next round starts and a resume snapshot is saved.
        if (players[0].action == 16) {
            if (players[0].wins == 2) {
                // Running past the end of the world's choice list goes to the ending state 7
                // instead of another opponent.
                if (++App.sequenceIndex >= App.startChoices[App.worldIndex].length) {
                    setState(7);
                    return;
                }
                App.currentChoice = App.startChoices[App.worldIndex][App.sequenceIndex];
                round = 1;
                // The flow is unlocked before moving to screen 3, and settings are saved after the
                // screen change.
                Game.flow.locked = false;
                Game.flow.goTo(3);
                Game.getInstance().showScreen(1, null);
                MenuScreen.saveSettings();
                return;
            }
            round++;
            startRound();
            saveProgress();
            return;
        }
        // Without action 16, two right wins end the match: the phase resets and the flow finishes.
        // Otherwise the next round starts and is saved.
        if (players[1].wins >= 2) {
            App.setPhase(0);
            Game.getInstance().showScreen(1, null);
            Game.flow.finish();
            return;
        }
        round++;
        startRound();
        saveProgress();
    }

    /**
     * Rebuilds the shared duel with fighter kind 0 on both sides, so the next screen finds live
     * fighters, then sends the flow back to screen 0.
     */
    public static void exitToMenu() {
        Game.flow.duel.startBattle(0, 0);
        Game.flow.goTo(0);
        Game.getInstance().showScreen(1, null);
    }

    /**
     * Clears both win counts and replays from round 1. Health and the engine are reset only as far
     * as startRound does.
     */
    public final void restartBattle() {
        round = 1;
        players[0].wins = 0;
        players[1].wins = 0;
        startRound();
    }

    /** Advance the ending text: finish typing, next page, score page, medal page, then leave. */
    public final void advancePage() {
        if (pageState == 0) {
            if (firstLine + linesPerPage < wrappedLines.length) {
                // While the page is still typing, adding 32000 to waitTimer makes paint reveal
                // every character at once (waitTimer / 2 characters). The next press, with
                // lineAtEnd set, turns the page and restarts the typing.
                if (!lineAtEnd) {
                    waitTimer += 32000;
                    return;
                }
                lineAtEnd = false;
                firstLine += linesPerPage;
                waitTimer = 0;
                return;
            }
            // On the last text page, the first press finishes the typing and the next one opens
            // the score page.
            if (!lineAtEnd) {
                waitTimer += 32000;
                return;
            }
            pageState++;
            return;
        }
        // The score page moves to the medal page, and a press there leaves for the menu.
        if (pageState == 1) {
            pageState++;
            return;
        }
        exitToMenu();
    }

    public final void armCharge() {
        players[0].counterArmed = false;
        // A right fighter in action 7 is returned to action 0 before the next charge window opens.
        if (players[1].action == 7) {
            players[1].setAction(0);
        }
        isCharging = false;
        isReleased = false;
        chargeMeter = 0;
        phaseStart = elapsedTicks;
        // Math.abs of a remainder by 60 gives a delay of 0 to 59 ticks before holding can start a
        // charge.
        randomDelay = Math.abs(Game.random.nextInt() % 60);
    }

    /** Grade the charge by how far the meter got when released. */
    public final void releaseCharge() {
        isReleased = true;
        releaseTime = elapsedTicks;
        // Grades for meters up to 10000: 6600 or more gives 2, 3300 or more gives 0, and anything
        // lower gives 1. For example, 5000 gives grade 0. A zero meter or one above 10000 gives -1
        // with no counter, and the display stays on.
        if (chargeMeter != 0 && chargeMeter <= 10000) {
            players[0].counterArmed = true;
            if (chargeMeter >= 6600) {
                players[0].counterGrade = 2;
            } else if (chargeMeter >= 3300) {
                players[0].counterGrade = 0;
            } else {
                players[0].counterGrade = 1;
            }
        } else {
            players[0].counterGrade = -1;
            players[0].counterArmed = false;
            isCharging = true;
        }
        // The left fighter is released whatever the grade, so a miss still ends its hold.
        players[0].release();
    }

    public final void setState(int state) {
        switch (state) {
            // Round end waits 100 ticks in state 2 before tick decides what follows.
            case 2:
                waitTimer = 100;
                break;
            case 4:
                App.setPhase(1);
                // round - 1 is the number of rounds cleared. A deeper run replaces both the record
                // and its score. An equal depth replaces only a lower score. For example, ending
                // in round 6 records 5.
                if (round - 1 > App.bestRounds[App.worldIndex][0]) {
                    App.bestRounds[App.worldIndex][0] = round - 1;
                    App.bestRounds[App.worldIndex][1] = App.score;
                    App.saveRecords();
                    break;
                }
                if (round - 1 == App.bestRounds[App.worldIndex][0] && App.bestRounds[App.worldIndex][1] < App.score) {
                    App.bestRounds[App.worldIndex][1] = App.score;
                    App.saveRecords();
                }
                break;
            case 5:
                countdown = 300;
                break;
            case 6:
                // Difficulties 0 and 1 give a 150-point pool, and 2 gives 200. Other values leave
                // the previous bonusPool.
                switch (App.difficulty) {
                    case 0:
                        bonusPool = 150;
                        break;
                    case 1:
                        bonusPool = 150;
                        break;
                    case 2:
                        bonusPool = 200;
                        break;
                    default:
                        break;
                }
                pendingPoints = bonusPool;
                break;
            case 7:
                pageState = 0;
                try {
                    App.setPhase(0);
                    boolean changed = false;
                    // Each world row holds pairs per difficulty: index difficulty * 2 is the best
                    // score and the next index is the medal tier. For difficulty 1, these are
                    // indices 2 and 3.
                    if (App.score > App.worldRecords[App.worldIndex][App.difficulty << 1]) {
                        App.worldRecords[App.worldIndex][App.difficulty << 1] = App.score;
                        changed = true;
                        newBest = true;
                    } else {
                        newBest = false;
                    }
                    // Index 1, the difficulty-0 tier, is read before the tier update below, so
                    // this branch runs only while that tier is still 0. The counter grows by one
                    // but stays below worlds.length - 3.
                    if (App.worldRecords[App.worldIndex][1] == 0) {
                        int previous = App.unlockedWorlds;
                        if (App.unlockedWorlds < App.worlds.length - 3) {
                            App.unlockedWorlds++;
                        }
                        if (previous == App.unlockedWorlds && App.unlockedWorlds < 7) {
                            App.newWorldUnlocked = true;
                        }
                    }
                    // A first difficulty-1 tier for this world sets unlockedWorlds to 7 when every
                    // other world among the first worlds.length - 3 already has one. When the
                    // count is already 7 and this is world 7, it rises to 8.
                    if (App.difficulty == 1 && App.worldRecords[App.worldIndex][3] == 0) {
                        boolean othersCleared = true;
                        if (App.unlockedWorlds < 7) {
                            for (int w = 0; w < App.worlds.length - 3; w++) {
                                if (w != App.worldIndex) {
                                    othersCleared = othersCleared && App.worldRecords[w][3] != 0;
                                }
                            }
                            if (othersCleared) {
                                App.unlockedWorlds = 7;
                            }
                        } else if (App.unlockedWorlds == 7 && App.worldIndex == 7) {
                            App.unlockedWorlds++;
                        }
                    }
                    // Score bands: below 500 is tier 1, below 750 tier 2, otherwise tier 3. The
                    // stored tier only ever rises, and bestTier shows this run's band. A negative
                    // score leaves bestTier unchanged.
                    if (App.score >= 0) {
                        if (App.score < 500) {
                            if (App.worldRecords[App.worldIndex][(App.difficulty << 1) + 1] < 1) {
                                App.worldRecords[App.worldIndex][(App.difficulty << 1) + 1] = 1;
                                changed = true;
                            }
                            bestTier = 1;
                        } else if (App.score < 750) {
                            if (App.worldRecords[App.worldIndex][(App.difficulty << 1) + 1] < 2) {
                                App.worldRecords[App.worldIndex][(App.difficulty << 1) + 1] = 2;
                                changed = true;
                            }
                            bestTier = 2;
                        } else {
                            if (App.worldRecords[App.worldIndex][(App.difficulty << 1) + 1] < 3) {
                                App.worldRecords[App.worldIndex][(App.difficulty << 1) + 1] = 3;
                                changed = true;
                            }
                            bestTier = 3;
                        }
                    }
                    // Level 1 needs a difficulty-0 tier in every world except the last two. Level
                    // 2 then needs a difficulty-1 tier in every world. Only one level is checked
                    // per call.
                    if (App.completionLevel == 0) {
                        boolean allCleared = true;
                        for (int w = 0; allCleared && w < App.worlds.length - 2; w++) {
                            if (App.worldRecords[w][1] == 0) {
                                allCleared = false;
                            }
                        }
                        if (allCleared) {
                            App.newWorldUnlocked = false;
                            App.completionLevel = 1;
                            changed = true;
                        }
                    } else if (App.completionLevel < 2) {
                        boolean allCleared = true;
                        for (int w = 0; allCleared && w < App.worlds.length; w++) {
                            if (App.worldRecords[w][3] == 0) {
                                allCleared = false;
                            }
                        }
                        if (allCleared) {
                            App.completionLevel = 2;
                            changed = true;
                        }
                    }
                    // Records are written once, and only if a score, tier or completion level
                    // changed.
                    if (changed) {
                        App.saveRecords();
                    }
                    Game.flow.refreshMenu();
                } catch (Exception ex) {}
                // The title is heading 184 in upper case, a blank line, then the text tied to this
                // world index.
                switch (App.worldIndex) {
                    case 0:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(80)).toString();
                        break;
                    case 1:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(77)).toString();
                        break;
                    case 2:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(78)).toString();
                        break;
                    case 3:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(79)).toString();
                        break;
                    case 4:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(81)).toString();
                        break;
                    case 5:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(82)).toString();
                        break;
                    case 6:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(76)).toString();
                        break;
                    case 7:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(74)).toString();
                        break;
                    case 8:
                        pageTitle = new StringBuffer().append(Localizer.getString(184).toUpperCase()).append("\n\n")
                                .append(Localizer.getString(75)).toString();
                        break;
                    default:
                        break;
                }
                TextRenderer.selectFont(0);
                // Wrapping at 216 pixels with font 0 fits the 228-pixel panel paint draws. The
                // typing starts from the first line.
                wrappedLines = TextRenderer.wrapText(pageTitle, 216);
                linesPerPage = 4;
                waitTimer = 0;
                firstLine = 0;
                lineAtEnd = false;
                break;
            case 8:
                // setState(8) toggles: entering saves the current state and syncs the sound item,
                // and a second call while in 8 restores that state.
                if (this.matchState != 8) {
                    savedState = this.matchState;
                    menu.getItem(1).setSelectedIndex(App.soundOption);
                    break;
                }
                this.matchState = savedState;
                return;
            case 15:
                {
                    // Alpha restarts at 0 and the clock starts. One of six quotes, strings 198 to
                    // 203, is wrapped. Quote 3 takes author text 207, quote 5 takes 209, and the
                    // rest take 208.
                    fadeAlpha = 0;
                    for (int i = 0; i < fadePixels.length; i++) {
                        fadePixels[i] = fadeAlpha << 24;
                    }
                    fadeStartTime = elapsedTicks;
                    int quote = Math.abs(Game.random.nextInt() % 6);
                    quoteLines = TextRenderer.wrapText(Localizer.getString(quote + 198), 216);
                    switch (quote) {
                        case 3:
                            quoteAuthor = new StringBuffer().append("-").append(Localizer.getString(207)).append("-")
                                    .toString();
                            this.matchState = state;
                            return;
                        case 5:
                            quoteAuthor = new StringBuffer().append("-").append(Localizer.getString(209)).append("-")
                                    .toString();
                            this.matchState = state;
                            return;
                        default:
                            quoteAuthor = new StringBuffer().append("-").append(Localizer.getString(208)).append("-")
                                    .toString();
                            this.matchState = state;
                            return;
                    }
                }
            default:
                break;
        }
        this.matchState = state;
    }

    private void clearPowerUps() {
        hasShield = false;
        hasBoost = false;
        hasRope = false;
        hasMagnet = false;
        hasSpring = false;
        hasBomb = false;
        hasFlash = false;
        hasWings = false;
        hasSpike = false;
        hasLure = false;
        hasNet = false;
    }

    public final void nextLevel() {
        clearPowerUps();
        players[0].setFacing(true);
        players[1].setFacing(false);
        // restartRound runs before round is raised, so its mode-4 stance check sees the old round.
        // The stance is set again below for the new one.
        restartRound();
        stepStartTime = 0L;
        showingDialog = false;
        menuChoice = 0;
        roundTimer = 0;
        typewriterPos = 0;
        animTicks = 0L;
        // Round 1 gets stance 4 and later rounds stance 5. Because retryLevel lowers round first,
        // retrying round 1 passes 0 here and comes back to 1.
        round++;
        if (round == 1) {
            players[1].setStance(4);
        } else {
            players[1].setStance(5);
        }
        // The menu is rebuilt after round changes, so from round 9 on it has no rest entry.
        buildMenu();
        setState(1);
        // Reaching round 10 means all nine levels are done. The screen has already entered state
        // 1, and it then leaves for the menu.
        if (round == 10) {
            exitToMenu();
            return;
        }
    }

    /**
     * Lowers round by one so the increment in nextLevel replays the same level with its goals
     * cleared.
     */
    public final void retryLevel() {
        round--;
        nextLevel();
    }

    public final void dispose() {
        topStrip = null;
        hillTiles = null;
        if (trackTiles != null) {
            for (int i = 0; i < trackTiles.length; i++) {
                trackTiles[i] = null;
            }
            trackTiles = null;
        }
        // Fighters free their own images and are dropped. startBattle must run again before this
        // screen is ticked or painted.
        if (players[0] != null) {
            players[0].releaseImages();
            players[0] = null;
        }
        if (players[1] != null) {
            players[1].releaseImages();
            players[1] = null;
        }
        cornerSprite = null;
        noTimerImage = null;
        groundTile = null;
        shadowImage = null;
        bottomBar = null;
        nameBadge = null;
        winIcon = null;
        defeatImage = null;
        digitSprite = null;
        bonusIcons = null;
        medalImages = null;
        menu = null;
        speakerImage = null;
        edgeArrowSprite = null;
        padImage = null;
        holdArrowSprite = null;
        pressArrowSprite = null;
        holdCenterImage = null;
        pressCenterImage = null;
        rightKeyImage = null;
        leftKeyImage = null;
        pressKeyImage = null;
        holdKeyImage = null;
        holdLegendIcon = null;
        pressLegendIcon = null;
        swipeImage = null;
        swipeMarkImage = null;
        if (resultImages != null) {
            for (int i = 0; i < resultImages.length; i++) {
                resultImages[i] = null;
            }
            resultImages = null;
        }
        // The collector is requested after every reference is cleared, so the images can be
        // reclaimed together.
        System.gc();
    }

    public final int getScoreGap() {
        // Absolute difference, so it is the same whichever fighter leads.
        return Math.abs(players[0].score - players[1].score);
    }

    /** Three-line bar from x0 to x1 in red (strong), dark (blink) or green. */
    private static void drawTriBar(Graphics g, int x0, int x1, int y, boolean strong, boolean blink) {
        // A five-row bar: rows y and y+4 take the first colour, y+1 and y+3 the second, and y+2
        // the third. Each palette is chosen by strong, then blink, then the default.
        if (strong) {
            g.setColor(12257030);
        } else if (blink) {
            g.setColor(2052613);
        } else {
            g.setColor(4035075);
        }
        g.drawLine(x0, y, x1, y);
        g.drawLine(x0, y + 4, x1, y + 4);
        if (strong) {
            g.setColor(15272202);
        } else if (blink) {
            g.setColor(1660673);
        } else {
            g.setColor(3846661);
        }
        g.drawLine(x0, y + 1, x1, y + 1);
        g.drawLine(x0, y + 3, x1, y + 3);
        if (strong) {
            g.setColor(16748033);
        } else if (blink) {
            g.setColor(2456834);
        } else {
            g.setColor(5308164);
        }
        for (int i = 0; i < 1; i++) {
            g.drawLine(x0, y + 2, x1, y + 2);
        }
    }

    /** Left and right meters growing from the screen edges toward the centre. */
    private static void drawMeters(Graphics g, int leftVal, int rightVal, boolean top) {
        // A value of 0 to 100 spans 82 pixels from x 9; for example, 50 ends at 9 + 41 = 50. Any
        // positive value below 2 would compute to 9 and is pushed to 10, so it still shows.
        int leftX = 9 + Math.max(leftVal * 100 / 100, 0) * 82 / 100;
        if (leftVal > 0 && leftX <= 9) {
            leftX = 10;
        }
        // The top call first lays a full-length dark track under the energy bar and draws the fill
        // in the strong palette. The second call draws the plain fill on top.
        if (top) {
            drawTriBar(g, 9, 91, 12, false, true);
        }
        if (leftX > 9 && leftVal > 0) {
            drawTriBar(g, 9, leftX, 12, top, false);
        }
        // The right side mirrors the left from x 230 toward the centre. A small positive value is
        // forced to 230 so one pixel shows.
        int rightX = 231 - Math.max(rightVal * 100 / 100, 0) * 82 / 100 - 1;
        if (rightVal > 0 && rightX >= 231) {
            rightX = 230;
        }
        if (top) {
            drawTriBar(g, 231, 148, 12, false, true);
        }
        if (rightX < 231 && rightVal > 0) {
            drawTriBar(g, 231, rightX, 12, top, false);
        }
    }

    /** Filled panel with a layered border, optional corner ornaments and a bottom badge. */
    private static void drawBevelPanel(Graphics g, int x, int y, int w, int h, int bgColor, boolean corners,
            boolean badge) {
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        // Four nested one-pixel frames are drawn inside the fill: black, two coloured frames, then
        // black again.
        g.setColor(0);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x + w, y, x + w, y + h);
        g.drawLine(x, y + h, x + w, y + h);
        g.drawLine(x, y, x, y + h);
        g.setColor(3483672);
        g.drawLine(x + 1, y + 1, x + w - 1, y + 1);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
        g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + 1, y + 1, x + 1, y + h - 1);
        g.setColor(10249786);
        g.drawLine(x + 2, y + 2, x + w - 2, y + 2);
        g.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 2);
        g.drawLine(x + 2, y + h - 2, x + w - 2, y + h - 2);
        g.drawLine(x + 2, y + 2, x + 2, y + h - 2);
        g.setColor(0);
        g.drawLine(x + 3, y + 3, x + w - 3, y + 3);
        g.drawLine(x + w - 3, y + 3, x + w - 3, y + h - 3);
        g.drawLine(x + 3, y + h - 3, x + w - 3, y + h - 3);
        g.drawLine(x + 3, y + 3, x + 3, y + h - 3);
        if (corners) {
            // The one corner image is rotated per corner (270 degrees top-left, none top-right, 90
            // bottom-right, 180 bottom-left) and placed one pixel outside the panel.
            cornerSprite.setTransform(6);
            cornerSprite.setPosition(x - 1, y - 1);
            cornerSprite.paint(g);
            cornerSprite.setTransform(0);
            cornerSprite.setPosition(x + w + 2 - cornerSprite.getWidth(), y - 1);
            cornerSprite.paint(g);
            cornerSprite.setTransform(5);
            cornerSprite.setPosition(x + w + 2 - cornerSprite.getWidth(), y + h + 2 - cornerSprite.getHeight());
            cornerSprite.paint(g);
            cornerSprite.setTransform(3);
            cornerSprite.setPosition(x - 1, y + h + 2 - cornerSprite.getHeight());
            cornerSprite.paint(g);
        }
        if (badge) {
            // The badge is centred on the bottom edge and starts 4 pixels above it, so it overlaps
            // the frame.
            g.drawImage(nameBadge, x + w / 2 - nameBadge.getWidth() / 2, y + h - 4, 0);
        }
    }

    /** Move the scroll offsets of the ground and hill layers toward the fighters' midpoint. */
    private void updateDial(boolean snap) {
        int[] centers = new int[2];
        for (int i = 0; i < centers.length; i++) {
            centers[i] = players[i].baseX;
            // In the listed actions, a fighter's centre moves by its frame offset toward its
            // facing. Outside action 14 the shift is capped at 60, so the camera does not chase
            // long lunges.
            if (players[i].action == 2 || players[i].action == 1
                    || players[i].action == 8 && players[i].subState != 5 && players[i].subState != 4
                    || players[i].action == 9 || players[i].action == 14) {
                if (!players[i].facingLeft) {
                    if (players[i].action != 14 && players[i].offsets[players[i].action][players[i].frame] > 60) {
                        centers[i] += 60;
                    } else {
                        centers[i] += players[i].offsets[players[i].action][players[i].frame];
                    }
                } else if (players[i].action != 14 && players[i].offsets[players[i].action][players[i].frame] > 60) {
                    centers[i] -= 60;
                } else {
                    centers[i] -= players[i].offsets[players[i].action][players[i].frame];
                }
            }
        }
        int mid = (centers[0] + centers[1]) / 2;
        int maxOffset = trackTiles[0].getWidth() * trackTiles.length - 120;
        // Midpoints from 90 to 390 map linearly onto 120 to maxOffset. For example, four 120-pixel
        // tiles give maxOffset 360, and a midpoint of 240 gives 150 * 100 / 300 = 50, 50 * 240 /
        // 100 = 120, plus 120 = 240.
        int target = (mid - 90) * 100 / 300 * (maxOffset - 120) / 100 + 120;
        // Without a snap, the scroll eases at most 3 pixels per frame and stops within 3 pixels of
        // the target.
        if (snap) {
            trackOffset = target;
        } else if (trackOffset < target - 3) {
            trackOffset += 3;
        } else if (trackOffset > target + 3) {
            trackOffset -= 3;
        }
        if (trackOffset < 120) {
            trackOffset = 120;
        } else if (trackOffset > maxOffset) {
            trackOffset = maxOffset;
        }
        // Half the track width minus 90 is the largest distance trackOffset can sit from the
        // centre, so the hill shift below tops out near 20 pixels.
        int halfSpan = trackTiles.length * trackTiles[0].getWidth() / 2 - 90;
        // The hill layer moves at a fraction of the ground layer for parallax
        hillOffset = 100 * Math.abs(trackTiles.length * trackTiles[0].getWidth() / 2 - trackOffset) / halfSpan * 20
                / 100;
        if (trackOffset > trackTiles.length * trackTiles[0].getWidth() / 2) {
            // Example: a 480-pixel track, trackOffset 360 and halfSpan 150 give 100 * 120 / 150 =
            // 80, times 20 / 100 = 16. Because the offset is past the centre, this becomes -16,
            // and the hills sit at 344.
            hillOffset = -hillOffset;
        }
        hillOffset += trackOffset;
    }

    /** Draw an integer with the digit sprite. */
    private static void drawNumber(Graphics g, int v, int x, int y) {
        int n = v;
        int digits = 1;
        // Counts the digits first; a value under 10 counts as one digit.
        while (n / 10 != 0) {
            n /= 10;
            digits++;
        }
        int rest = v;
        // Each digit is the remainder divided by a power of ten. For 305: 305 / 100 = 3, then 5 /
        // 10 = 0, then 5 / 1 = 5. The digits are laid left to right at sprite-width steps from x.
        for (int i = 0; i < digits; i++) {
            int div = 1;
            for (int j = 0; j < digits - i - 1; j++) {
                div *= 10;
            }
            digitSprite.setFrame(rest / div);
            digitSprite.setPosition(x + i * digitSprite.getWidth(), y);
            digitSprite.paint(g);
            rest %= div;
        }
    }

    /** Build the pause menu and, in the tutorial, its level submenu. */
    public final void buildMenu() {
        menu = new MenuNavigator();
        // Four entries outside mode 4. In mode 4 there are seven, or six from round 9, when the
        // rest entry is dropped.
        int itemCount = 4;
        if (App.gameMode == 4) {
            itemCount = 7;
            if (round >= 9) {
                itemCount = 6;
            }
        }
        OptionItem[] items = new OptionItem[itemCount];
        items[0] = new OptionItem(Localizer.getString(20), null);
        items[1] = new OptionItem(Localizer.getString(26), new String[]{
                    Localizer.getString(27), Localizer.getString(28)
                });
        // The sound entry opens on the stored option, so the menu matches the current setting.
        items[1].setSelectedIndex(App.soundOption);
        items[2] = new OptionItem(Localizer.getString(22), null);
        if (App.gameMode == 4) {
            upgradeItemIndex = 3;
            if (round < 9) {
                restItemIndex = 4;
                lastItemIndex = 5;
            } else {
                restItemIndex = -1;
                lastItemIndex = 4;
            }
            // The closing entry always follows lastItemIndex in mode 4 and sits at index 3
            // otherwise, filling the last array slot in both cases.
            menuCount = lastItemIndex + 1;
            items[upgradeItemIndex] = new OptionItem(Localizer.getString(119), null);
            if (restItemIndex != -1) {
                items[restItemIndex] = new OptionItem(Localizer.getString(120), null);
            }
            items[lastItemIndex] = new OptionItem(Localizer.getString(121), null);
        } else {
            menuCount = 3;
        }
        items[menuCount] = new OptionItem(Localizer.getString(117), null);
        menu.addItems(0, null, items);
        // Mode 4 adds menu 1 with nine level names, strings 169 to 177, opened from the last
        // mode-4 entry.
        if (App.gameMode == 4) {
            OptionItem[] sub = new OptionItem[9];
            for (int i = 0; i < sub.length; i++) {
                sub[i] = new OptionItem(Localizer.getString(i + 169), null);
            }
            menu.addItems(1, new int[]{
                        lastItemIndex
                    }, sub);
        }
    }

    /** Render the menu overlay with a bouncing selection arrow. */
    private void drawMenu(Graphics g) {
        if (!showingDialog) {
            Overlay.drawBackground(g);
        }
        TextRenderer.selectFont(0);
        if (!menu.isLeaf()) {
            // Rows are 13 pixels apart and centred on y 160. For example, four entries start at
            // 160 - 26 = 134, and the panel begins 12 pixels above and is mirrored below.
            int top = 160 - menu.getCount() * 13 / 2;
            MenuScreen.drawPanel(g, margin, top - 12, 240 - 2 * margin, 320 - 2 * (top - 12) - 4);
            for (int i = 0; i < menu.getCount(); i++) {
                String s = menu.getItem(i).getDisplayText();
                if (i == menu.getIndex()) {
                    // The arrows move apart and back by shake pixels on both sides of the selected
                    // text.
                    Overlay.drawArrow(g, true, -shake + 120 - TextRenderer.textWidth(s) / 2, top + menu.getIndex() * 13);
                    TextRenderer.drawText(s, 120, top + i * 13 - TextRenderer.lineHeight() / 2, 4);
                    Overlay.drawArrow(g, false, shake + 120 + TextRenderer.textWidth(s) / 2, top + menu.getIndex() * 13);
                } else {
                    TextRenderer.drawText(s, 120, top + i * 13 - TextRenderer.lineHeight() / 2, 4);
                }
            }
        }
        // On the sound entry of the root menu, the left soft key shows string 44 instead of 5.
        if (menu.getCurrentId() == 0 && menu.getIndex() == 1) {
            Overlay.drawSoftKeys(g, Localizer.getString(44), "drawArrows()", Localizer.getString(6));
        } else {
            Overlay.drawSoftKeys(g, Localizer.getString(5), "drawArrows()", Localizer.getString(6));
        }
        // An open dialog gets its own dimmed background and soft keys over the menu, and a hint is
        // painted above everything.
        if (showingDialog) {
            Overlay.drawBackground(g);
            dialogBox.paint(g);
            Overlay.drawSoftKeys(g, Localizer.getString(5), "drawArrows()", Localizer.getString(6));
        }
        if (showingHint) {
            if (hintBox != null) {
                hintBox.paint(g);
            }
            Overlay.drawSoftKeys(g, null, "drawArrows()", Localizer.getString(6));
        }
    }

    /** Width of a number drawn by drawNumber. */
    private static int digitWidth(int v) {
        // Uses the same digit count as drawNumber, so the two line up when centring a score.
        int digits = 1;
        while (v / 10 != 0) {
            v /= 10;
            digits++;
        }
        return digits * digitSprite.getWidth();
    }

    /** Wrap the tutorial message for the current step and round. */
    private void buildMessage() {
        TextRenderer.selectFont(0);
        messageScroll = 0;
        matchState = 12;
        // Text wraps in the space right of the speaker image. With margin 30 and a 40-pixel image,
        // for example, that is 240 - 30 - 40 - 6 = 164 pixels.
        int width = 240 - margin - speakerImage.getWidth() - 6;
        if (menuChoice == -1) {
            messageLines = TextRenderer.wrapText(Localizer.getString(125), width);
            return;
        }
        if (menuChoice == 3) {
            messageLines = TextRenderer.wrapText(Localizer.getString(153), width);
            return;
        }
        // Three strings per round. For example, round 2 with menuChoice 1 reads 126 + 1 + 3 = 130.
        // menuChoice -1 and 3 use their own strings.
        messageLines = TextRenderer.wrapText(Localizer.getString(126 + menuChoice + (round - 1) * 3), width);
    }

    /** Advance the tutorial message: next three lines, or the next tutorial step. */
    public final void scrollMessage() {
        typewriterPos = 0;
        // Messages page three lines at a time. Only after the last page does the step change.
        if (messageScroll + 3 < messageLines.length) {
            messageScroll += 3;
            return;
        }
        // Step 2 before round 9, or step 3, ends the message with dialog 157 in state 13.
        if (menuChoice == 2 && round < 9 || menuChoice == 3) {
            matchState = 13;
            dialogBox.setText(Localizer.getString(157), true);
            showingDialog = true;
            return;
        }
        if (menuChoice == -1) {
            menuChoice++;
            buildMessage();
            return;
        }
        // Step 0 moves on to the scripted events of state 14 from the first pick. Step 1 moves on
        // to the goal state 11, each with the next message already wrapped.
        if (menuChoice == 0) {
            menuChoice++;
            buildMessage();
            pickIndex = 0;
            stepStartTime = elapsedTicks;
            matchState = 14;
            return;
        }
        if (menuChoice == 1) {
            menuChoice++;
            buildMessage();
            matchState = 11;
            return;
        }
        if (menuChoice == 2) {
            menuChoice++;
            buildMessage();
        }
    }

    /** Draw the message box with typewriter-revealed text and the speaker image. */
    private void drawMessage(Graphics g) {
        TextRenderer.selectFont(0);
        // The three-line panel ends near y 276, above the bottom bar.
        int top = 276 - TextRenderer.lineHeight() * 3;
        MenuScreen.drawPanel(g, margin, top, 240 - 2 * margin, 12 + TextRenderer.lineHeight() * 3);
        visibleLines = new String[Math.min(3, messageLines.length - messageScroll)];
        for (int i = 0; i < visibleLines.length; i++) {
            visibleLines[i] = messageLines[messageScroll + i];
        }
        // The reveal count runs across lines. For example, typewriterPos 30 shows 15 characters: a
        // 10-character first line in full, 5 of the second, and none of the third.
        int shown = typewriterPos / 2;
        int counted = 0;
        for (int i = 0; i < visibleLines.length; i++) {
            if (shown < visibleLines[i].length() + counted) {
                visibleLines[i] = visibleLines[i].substring(0, shown - counted);
            }
            counted += visibleLines[i].length();
        }
        for (int i = 0; i < visibleLines.length; i++) {
            TextRenderer.drawText(visibleLines[i], speakerImage.getWidth(), top + 6 + i * TextRenderer.lineHeight() - 1);
        }
        // The speaker image sits at the left edge, resting on top of the bottom bar.
        g.drawImage(speakerImage, 0, 300 - speakerImage.getHeight() - bottomBar.getHeight(), 0);
    }

    private int getBarsY() {
        // Just below the portraits, which paint draws at y 30; the tutorial title is drawn here.
        return 30 + players[0].portrait.getHeight() + 12;
    }

    /** Draw the current tutorial level title, wrapped if too wide. */
    private void drawTitle() {
        TextRenderer.selectFont(1);
        // A level title that fits 240 pixels is centred on one line. A wider one is wrapped and
        // centred line by line, starting half a line higher.
        if (TextRenderer.textWidth(Localizer.getString(169 + round - 1)) <= 240) {
            TextRenderer.drawText(Localizer.getString(169 + round - 1),
                    120 - TextRenderer.textWidth(Localizer.getString(169 + round - 1)) / 2, getBarsY());
            return;
        }
        String[] lines = TextRenderer.wrapText(Localizer.getString(169 + round - 1), 240);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawText(lines[i], 120 - TextRenderer.textWidth(lines[i]) / 2,
                    getBarsY() - TextRenderer.lineHeight() / 2 + i * TextRenderer.lineHeight());
        }
    }

    /** Draw the tutorial key pad with the animated keys of the given layout and its legend. */
    private static void drawDialFace(Graphics g, int layoutType) {
        int frame;
        // With framesPerTick 6, the frame rises every 6 calls. Past frame 11, or past 3 for layout
        // 5, the counter drops back by one cycle and frame 0 is shown.
        if ((frame = (int) ((animTicks += 1L) / framesPerTick)) > 11 || layoutType == 5 && frame > 3) {
            if (layoutType != 5) {
                animTicks -= (long) (11 * framesPerTick);
            } else {
                animTicks -= (long) (3 * framesPerTick);
            }
            frame = 0;
        }
        TextRenderer.selectFont(0);
        int labelWidth = Math.max(TextRenderer.textWidth(Localizer.getString(158)),
                TextRenderer.textWidth(Localizer.getString(159)));
        int boxY = 276 - 2 * holdLegendIcon.getHeight();
        int shiftX = 0;
        // The legend sits left of the pad. If the wider label plus padding does not fit in that
        // space, the press label is wrapped and the panel grows.
        if (labelWidth + 6 > 120 - padImage.getWidth() / 2 - 1) {
            int wrapWidth = 120 - padImage.getWidth() / 2 - 1 - 6;
            String[] lines = TextRenderer.wrapText(Localizer.getString(159), wrapWidth + 5);
            int longest = 0;
            for (int k = 0; k < lines.length; k++) {
                if (TextRenderer.textWidth(lines[k]) > longest) {
                    longest = TextRenderer.textWidth(lines[k]);
                }
            }
            // Push the pad right when the legend box would overlap the keys
            if (120 - leftKeyImage.getWidth() - leftKeyImage.getWidth() / 2 < longest + holdCenterImage.getWidth() + 24) {
                shiftX = longest + 10 + holdCenterImage.getWidth() + 18
                        - (120 - leftKeyImage.getWidth() - leftKeyImage.getWidth() / 2);
            }
            // The wrapped panel is one line taller than the plain one, to hold the extra legend
            // line.
            MenuScreen.drawPanel(g, 6, boxY, longest + holdCenterImage.getWidth() + 18,
                    Math.max(holdCenterImage.getHeight() << 1, TextRenderer.lineHeight() << 1) + 18
                            + TextRenderer.lineHeight());
            TextRenderer.drawText(Localizer.getString(158), 18 + holdLegendIcon.getWidth(), boxY + 6);
            for (int k = 0; k < lines.length; k++) {
                // Wrapped lines can start with the space they broke on; it is removed so the lines
                // stay aligned.
                if (lines[k].charAt(0) == ' ') {
                    lines[k] = lines[k].substring(1);
                }
                TextRenderer.drawText(lines[k], 18 + holdLegendIcon.getWidth(),
                        boxY + 12 + holdLegendIcon.getHeight() + k * TextRenderer.lineHeight());
            }
        } else {
            MenuScreen.drawPanel(g, 6, boxY, labelWidth + holdCenterImage.getWidth() + 18,
                    Math.max(holdCenterImage.getHeight() << 1, TextRenderer.lineHeight() << 1) + 18);
            TextRenderer.drawText(Localizer.getString(158), 18 + holdLegendIcon.getWidth(), boxY + 6);
            TextRenderer.drawText(Localizer.getString(159), 18 + holdLegendIcon.getWidth(),
                    boxY + 12 + holdLegendIcon.getHeight());
        }
        g.drawImage(holdLegendIcon, 12, boxY + 6, 0);
        g.drawImage(pressLegendIcon, 12, boxY + 12 + holdLegendIcon.getHeight(), 0);
        // The pad sits above y 294, with both keys below it. Every key and arrow position adds
        // shiftX, so they move with the pad.
        int padY = 294 - padImage.getHeight();
        int padX = 120 - padImage.getWidth() / 2;
        int padMidY = padY + padImage.getHeight() / 2;
        g.drawImage(padImage, shiftX + padX, padY, 0);
        g.drawImage(leftKeyImage, shiftX + 120 - leftKeyImage.getWidth() - leftKeyImage.getWidth() / 2,
                314 - leftKeyImage.getHeight(), 0);
        g.drawImage(rightKeyImage, shiftX + 120 + leftKeyImage.getWidth() / 2, 314 - leftKeyImage.getHeight(), 0);
        // HINT_TYPES entries are read in pairs. Slot 0 is the top arrow, 1 the left, 2 the bottom,
        // 3 the right, 4 the pad centre, and 5 the left key; each is shown held or pressed.
        for (int i = 0; i < HINT_TYPES[layoutType].length; i += 2) {
            switch (HINT_TYPES[layoutType][i + 1]) {
                case 0:
                    if (HINT_TYPES[layoutType][i] == 0) {
                        holdArrowSprite.setTransform(0);
                        holdArrowSprite.setPosition(shiftX + 120 - holdArrowSprite.getWidth() / 2, padY);
                        holdArrowSprite.paint(g);
                        break;
                    }
                    // Press arrows blink on per-layout frame windows, while held ones stay lit. In
                    // layout 0, the top arrow shows on frames 0 and 1, bottom on 3 and 4, left on
                    // 6 and 7, and right on 9 and 10.
                    if (layoutType == 0 && frame < 2 || layoutType != 0) {
                        pressArrowSprite.setTransform(0);
                        pressArrowSprite.setPosition(shiftX + 120 - pressArrowSprite.getWidth() / 2, padY);
                        pressArrowSprite.paint(g);
                    }
                    break;
                case 1:
                    if (HINT_TYPES[layoutType][i] == 0) {
                        holdArrowSprite.setTransform(4);
                        holdArrowSprite.setPosition(shiftX + padX, padMidY - holdArrowSprite.getHeight() / 2);
                        holdArrowSprite.paint(g);
                        break;
                    }
                    pressArrowSprite.setTransform(4);
                    pressArrowSprite.setPosition(shiftX + padX, padMidY - pressArrowSprite.getHeight() / 2);
                    if (layoutType == 0 && frame >= 6 && frame <= 7 || layoutType == 5 && frame == 1
                            || layoutType != 0 && layoutType != 5) {
                        pressArrowSprite.paint(g);
                    }
                    // Layout 5 adds a swipe mark beside the left arrow, and a swipe image in the
                    // lower half of the pad for the bottom slot.
                    if (layoutType == 5) {
                        g.drawImage(swipeMarkImage, shiftX + pressArrowSprite.getX() - swipeMarkImage.getWidth() / 2,
                                padMidY - swipeImage.getHeight() / 2, 0);
                    }
                    break;
                case 2:
                    if (HINT_TYPES[layoutType][i] == 0) {
                        holdArrowSprite.setTransform(1);
                        holdArrowSprite.setPosition(shiftX + 120 - holdArrowSprite.getWidth() / 2,
                                padY + padImage.getHeight() - holdArrowSprite.getHeight());
                        holdArrowSprite.paint(g);
                        break;
                    }
                    pressArrowSprite.setTransform(1);
                    pressArrowSprite.setPosition(shiftX + 120 - pressArrowSprite.getWidth() / 2,
                            padY + padImage.getHeight() - pressArrowSprite.getHeight());
                    if (layoutType == 0 && frame >= 3 && frame <= 4 || layoutType == 5 && frame == 0
                            || layoutType == 7 && frame < 4
                            || layoutType != 0 && layoutType != 5 && layoutType != 7) {
                        pressArrowSprite.paint(g);
                    }
                    if (layoutType == 5) {
                        g.drawImage(swipeImage, shiftX + padX + padImage.getWidth() / 2 - swipeImage.getWidth() / 2,
                                padMidY + padImage.getHeight() / 2 - swipeImage.getHeight() / 2, 0);
                    }
                    break;
                case 3:
                    if (HINT_TYPES[layoutType][i] == 0) {
                        holdArrowSprite.setTransform(5);
                        holdArrowSprite.setPosition(shiftX + padX + padImage.getWidth() - holdArrowSprite.getWidth(),
                                padMidY - holdArrowSprite.getHeight() / 2);
                        holdArrowSprite.paint(g);
                        break;
                    }
                    if (layoutType == 0 && frame >= 9 && frame <= 10 || layoutType == 7 && frame > 6 && frame < 10
                            || layoutType != 0 && layoutType != 7) {
                        pressArrowSprite.setTransform(5);
                        pressArrowSprite.setPosition(shiftX + padX + padImage.getWidth() - pressArrowSprite.getWidth(),
                                padMidY - pressArrowSprite.getHeight() / 2);
                        pressArrowSprite.paint(g);
                    }
                    break;
                case 4:
                    if (HINT_TYPES[layoutType][i] == 0) {
                        g.drawImage(holdCenterImage, shiftX + 120 - pressCenterImage.getWidth() / 2,
                                padMidY - pressCenterImage.getHeight() / 2, 0);
                        break;
                    }
                    // Layout 2 flashes the pressed centre on odd frames 1, 3 and 5. Other layouts
                    // keep it lit.
                    if (layoutType == 2 && (frame == 1 || frame == 3 || frame == 5) || layoutType != 2) {
                        g.drawImage(pressCenterImage, shiftX + 120 - pressCenterImage.getWidth() / 2,
                                padMidY - pressCenterImage.getHeight() / 2, 0);
                    }
                    break;
                case 5:
                    if (HINT_TYPES[layoutType][i] == 0) {
                        g.drawImage(holdKeyImage, shiftX + 120 - leftKeyImage.getWidth() - leftKeyImage.getWidth() / 2,
                                314 - leftKeyImage.getHeight(), 0);
                        break;
                    }
                    g.drawImage(pressKeyImage, shiftX + 120 - leftKeyImage.getWidth() - leftKeyImage.getWidth() / 2,
                            314 - leftKeyImage.getHeight(), 0);
                    break;
                default:
                    break;
            }
        }
    }

    public final void paint(Graphics g) {
        // The scroll eases toward the fighters each frame. Snapping happens only at round and
        // battle starts.
        updateDial(false);
        g.setClip(0, 0, 240, 320);
        // The camera centre uses the same shifted centres as updateDial, so the layers and
        // fighters share one midpoint.
        int[] centers = new int[2];
        for (int i = 0; i < centers.length; i++) {
            centers[i] = players[i].baseX;
            if (players[i].action == 2 || players[i].action == 1
                    || players[i].action == 8 && players[i].subState != 5 && players[i].subState != 4
                    || players[i].action == 9 || players[i].action == 14) {
                if (!players[i].facingLeft) {
                    if (players[i].action != 14 && players[i].offsets[players[i].action][players[i].frame] > 60) {
                        centers[i] += 60;
                    } else {
                        centers[i] += players[i].offsets[players[i].action][players[i].frame];
                    }
                } else if (players[i].action != 14 && players[i].offsets[players[i].action][players[i].frame] > 60) {
                    centers[i] -= 60;
                } else {
                    centers[i] -= players[i].offsets[players[i].action][players[i].frame];
                }
            }
        }
        int cameraX = (centers[0] + centers[1]) / 2;
        // Ground tiles are offset by the camera position modulo the tile width and repeat across
        // the screen and from y 212 down to y 300.
        int tileX = -cameraX % groundTile.getWidth();
        do {
            int tileY = 212;
            do {
                g.drawImage(groundTile, tileX, tileY, 20);
            } while ((tileY += groundTile.getHeight()) < 300);
        } while ((tileX += groundTile.getWidth()) < 240);
        // The top strip starts at its scroll position in whole pixels and repeats until it passes
        // the right edge.
        int stripX = stripOffset / 100;
        do {
            g.drawImage(topStrip, stripX, 0, 20);
        } while ((stripX += topStrip.getWidth()) < 240);
        // The first visible tile and its negative start follow from the scroll. For example,
        // offset 344 with 120-pixel tiles starts tile 1 at x -104, then draws tiles 2 and 3 at 16
        // and 136.
        int hillIndex = (hillOffset - 120) / hillTiles[0].getWidth();
        int hillX = hillTiles[0].getWidth() * hillIndex - (hillOffset - 120);
        do {
            if (hillIndex < hillTiles.length) {
                g.drawImage(hillTiles[hillIndex], hillX, 120, 36);
            }
            hillIndex++;
        } while ((hillX += hillTiles[0].getWidth()) < 240);
        int trackIndex = (trackOffset - 120) / trackTiles[0].getWidth();
        int trackX = trackTiles[0].getWidth() * trackIndex - (trackOffset - 120);
        do {
            if (trackIndex < trackTiles.length) {
                g.drawImage(trackTiles[trackIndex], trackX, 212, 36);
            }
            trackIndex++;
        } while ((trackX += trackTiles[0].getWidth()) < 240);
        int[] screenX = new int[2];
        for (int p = players.length - 1; p >= 0; p--) {
            screenX[p] = players[p].baseX;
            // The shadow pass uses a wider set of actions than the camera. In action 8, subState
            // 4, frames 1 to 6, the shadow moves a fixed 30 pixels forward.
            if (players[p].action == 8 && players[p].subState == 4 && players[p].frame > 0 && players[p].frame < 7) {
                if (!players[p].facingLeft) {
                    screenX[p] += 30;
                } else {
                    screenX[p] -= 30;
                }
            } else if (players[p].action == 2 || players[p].action == 1 || players[p].action == 4
                    || players[p].action == 6 && players[p].subState != 5 || players[p].action == 7
                    || players[p].action == 8 && players[p].subState != 5 || players[p].action == 9
                    || players[p].action == 14 || players[p].action == 13 && players[p].subState == 6) {
                if (!players[p].facingLeft) {
                    screenX[p] += players[p].offsets[players[p].action][players[p].frame];
                } else {
                    screenX[p] -= players[p].offsets[players[p].action][players[p].frame];
                }
            }
            // World x becomes screen x by subtracting the camera centre and adding the 120-pixel
            // screen midpoint.
            screenX[p] -= cameraX;
            screenX[p] += 120;
        }
        // Both shadows are centred at y 246, the fighters' ground line.
        g.drawImage(shadowImage, screenX[1], 246, 3);
        g.drawImage(shadowImage, screenX[0], 246, 3);
        for (int p = players.length - 1; p >= 0; p--) {
            if (!players[p].facingLeft) {
                // Sprite positions use the frame offset for every action, then subtract half the
                // frame width so x is the image's left edge.
                screenX[p] = players[p].baseX + players[p].offsets[players[p].action][players[p].frame]
                        - players[p].frameImages[players[p].action][players[p].frame].getWidth() / 2;
            } else {
                try {
                    screenX[p] = players[p].baseX - players[p].offsets[players[p].action][players[p].frame]
                            - players[p].frameImages[players[p].action][players[p].frame].getWidth() / 2;
                } catch (Exception ex) {
                    System.out.println(players[p].subState);
                }
            }
            screenX[p] -= cameraX;
            screenX[p] += 120;
            // The projectile is drawn from the fighter's centre, plus its offset, at y 180,
            // mirrored by facing. It stops drawing once its offset passes 120 pixels.
            if (players[p].projectileActive) {
                int shotX = screenX[p] + players[p].frameImages[players[p].action][players[p].frame].getWidth() / 2;
                if (players[p].facingLeft) {
                    Fighter.projectileSprite.setTransform(0);
                } else {
                    Fighter.projectileSprite.setTransform(2);
                }
                Fighter.projectileSprite.setPosition(shotX + players[p].projectileOffset, 180);
                Fighter.projectileSprite.paint(g);
                if (Math.abs(players[p].projectileOffset) > 120) {
                    players[p].projectileActive = false;
                }
            }
        }
        players[1].paint(g, screenX[1], 246);
        players[0].paint(g, screenX[0], 246);
        // A fighter in action 9 dims the whole screen. The charge bar is drawn over the dim layer
        // while charging.
        if (players[0].action == 9 || players[1].action == 9) {
            int dimX = 0;
            do {
                int dimY = 0;
                do {
                    g.drawImage(dimTile, dimX, dimY, 20);
                } while ((dimY += dimTile.getHeight()) < 300);
            } while ((dimX += dimTile.getHeight()) < 240);
            if (isCharging) {
                // The meter is shown as a percent from 0 to 150. The fill image starts two thirds
                // along the bar, the 100 percent point matching meter 10000. For example, a
                // 90-pixel bar at 50 percent puts the cursor 30 pixels in.
                int percent = chargeMeter / 100;
                int barWidth = chargeBarImage.getWidth() + 12;
                int barHeight = chargeFillImage.getHeight();
                int barOffsetY = (chargeFillImage.getHeight() - chargeBarImage.getHeight()) / 2;
                int cursorOffsetX = (chargeCursorImage.getWidth() - chargeFillImage.getWidth()) / 2;
                drawBevelPanel(g, 6, 264, barWidth, barHeight, 4653313, true, false);
                g.drawImage(chargeBarImage, 12, barOffsetY + 264, 0);
                g.drawImage(chargeFillImage, 12 + (chargeBarImage.getWidth() << 1) / 3, 264, 0);
                // At 100 percent and above, the cursor moves 2 pixels further, but never past the
                // bar width.
                if (percent >= 100) {
                    g.drawImage(chargeCursorImage, 12 - cursorOffsetX
                            + Math.min(chargeBarImage.getWidth(), (percent * chargeBarImage.getWidth() << 1) / 3 / 100 + 2),
                            264, 0);
                } else {
                    g.drawImage(chargeCursorImage, 12 - cursorOffsetX
                            + Math.min(chargeBarImage.getWidth(), (percent * chargeBarImage.getWidth() << 1) / 3 / 100),
                            264, 0);
                }
                if (isReleased) {
                    // Grade -1 shows string 100. Grades 0, 1 and 2 show strings 102, 101 and 103.
                    String grade = Localizer.getString(100);
                    switch (players[0].counterGrade) {
                        case 0:
                            grade = Localizer.getString(102);
                            break;
                        case 1:
                            grade = Localizer.getString(101);
                            break;
                        case 2:
                            grade = Localizer.getString(103);
                            break;
                        default:
                            break;
                    }
                    TextRenderer.selectFont(1);
                    TextRenderer.drawText(grade, 6, 262 - TextRenderer.lineHeight(), 0);
                }
            }
        }
        Overlay.drawSoftKeys(g, null, null, "Menu");
        int barX = 0;
        do {
            g.drawImage(bottomBar, barX, 300, 36);
        } while ((barX += bottomBar.getWidth()) < 240);
        // The HUD is hidden in the ending, bonus and menu states.
        if (matchState != 7 && matchState != 6 && matchState != 8) {
            drawBevelPanel(g, 2, 6, 236, 21, 4653313, false, false);
            drawBevelPanel(g, 95, 5, 50, 26, 921102, true, true);
            g.drawImage(players[0].portrait, 2, 30, 0);
            g.drawImage(players[1].portrait, 238 - players[1].portrait.getWidth(), 30, 0);
            // Energy draws first with its track and strong colours. Health is drawn at the same
            // row over it in the plain colour.
            drawMeters(g, players[0].energy, players[1].energy, true);
            drawMeters(g, players[0].health, players[1].health, false);
            Fighter left = players[0];
            Fighter right = players[1];
            // Three gauge segments of 33 points each per side
            int leftRemaining = Math.min(left.pendingGain, 100);
            for (int s = 0; s < 3; s++) {
                if (s > 0) {
                    leftRemaining -= 33;
                }
                int segX = 9 + s * 20;
                g.setColor(266017);
                g.drawLine(segX, 19, segX + 18 - 1, 19);
                for (int k = 0; k < 1; k++) {
                    g.setColor(1449798);
                    g.drawLine(segX, k + 20, segX + 18 - 1, k + 20);
                }
                g.setColor(266017);
                g.drawLine(segX, 21, segX + 18 - 1, 21);
                // Each 18-pixel segment shows up to 33 points. For example, a gain of 50 fills the
                // first segment, 17 * 18 / 33 = 9 pixels of the second, and none of the third.
                if (Math.max(Math.min(33, leftRemaining), 0) * 18 / 33 > 0) {
                    g.setColor(left.gaugeBoosted ? 761586 : 807093);
                    g.drawLine(segX, 19, segX + Math.max(Math.min(33, leftRemaining), 0) * 18 / 33 - 1, 19);
                    for (int k = 0; k < 1; k++) {
                        g.setColor(left.gaugeBoosted ? 6285042 : 7318013);
                        g.drawLine(segX, 20, segX + Math.max(Math.min(33, leftRemaining), 0) * 18 / 33 - 1, 20);
                    }
                    g.setColor(left.gaugeBoosted ? 761586 : 807093);
                    g.drawLine(segX, 21, segX + Math.max(Math.min(33, leftRemaining), 0) * 18 / 33 - 1, 21);
                }
            }
            // The right segment slots are blanked in black before the mirrored gauge is drawn
            // leftward from x 231.
            for (int s = 0; s < 3; s++) {
                g.setColor(0);
                g.fillRect(232 - s * 20 - 18, 19, 18, 3);
            }
            int rightRemaining = Math.min(right.pendingGain, 100);
            for (int s = 0; s < 3; s++) {
                if (s > 0) {
                    rightRemaining -= 33;
                }
                int segX = 231 - s * 20;
                g.setColor(266017);
                g.drawLine(segX, 19, segX - 18 + 1, 19);
                for (int k = 0; k < 1; k++) {
                    g.setColor(1449798);
                    g.drawLine(segX, k + 20, segX - 18 + 1, k + 20);
                }
                g.setColor(266017);
                g.drawLine(segX, 21, segX - 18 + 1, 21);
                if (Math.max(Math.min(33, rightRemaining), 0) * 18 / 33 > 0) {
                    g.setColor(right.gaugeBoosted ? 761586 : 807093);
                    g.drawLine(segX, 19, segX - Math.max(Math.min(33, rightRemaining), 0) * 18 / 33 + 1, 19);
                    g.setColor(right.gaugeBoosted ? 6285042 : 7318013);
                    for (int k = 0; k < 1; k++) {
                        g.drawLine(segX, 20, segX - Math.max(Math.min(33, rightRemaining), 0) * 18 / 33 + 1, 20);
                    }
                    g.setColor(right.gaugeBoosted ? 761586 : 807093);
                    g.drawLine(segX, 21, segX - Math.max(Math.min(33, rightRemaining), 0) * 18 / 33 + 1, 21);
                }
            }
            // The timer runs at 33 ticks per second. The max keeps a limit of -1, or a negative
            // remainder, from choosing a negative digit frame.
            int seconds = timeLimit / 33;
            // Only modes 0 to 2 with a timer mode other than 0 show the two digits. Every other
            // case shows the no-timer image.
            if (App.timerMode != 0 && (App.gameMode == 1 || App.gameMode == 0 || App.gameMode == 2)) {
                digitSprite.setFrame(Math.max(0, seconds / 10));
                digitSprite.setPosition(120 - digitSprite.getWidth(), 18 - digitSprite.getHeight() / 2 - 1);
                digitSprite.paint(g);
                digitSprite.setFrame(Math.max(0, seconds % 10));
                digitSprite.setPosition(120, 18 - digitSprite.getHeight() / 2 - 1);
                digitSprite.paint(g);
            } else {
                g.drawImage(noTimerImage, 120 - noTimerImage.getWidth() / 2, 18 - noTimerImage.getHeight() / 2 - 1, 0);
            }
            // Win icons line up under each portrait, left to right for the left fighter and right
            // to left for the right one.
            int iconWidth = winIcon.getWidth();
            for (int w = 0; w < left.wins; w++) {
                g.drawImage(winIcon, 5 + w * (iconWidth + 4), 30 + left.portrait.getHeight() + 2, 0);
            }
            for (int w = 0; w < right.wins; w++) {
                g.drawImage(winIcon, 235 - iconWidth - w * (iconWidth + 4), 30 + right.portrait.getHeight() + 2, 0);
            }
            // A score of 1 on either fighter shows the left edge arrow. A score of 7 shows the
            // right one.
            if (players[0].score == 1 || players[1].score == 1) {
                edgeArrowSprite.setTransform(3);
                edgeArrowSprite.setPosition(5, 160 - edgeArrowSprite.getHeight() / 2);
                edgeArrowSprite.paint(g);
            }
            if (players[0].score == 7 || players[1].score == 7) {
                edgeArrowSprite.setTransform(0);
                edgeArrowSprite.setPosition(235 - edgeArrowSprite.getWidth(), 160 - edgeArrowSprite.getHeight() / 2);
                edgeArrowSprite.paint(g);
            }
        }
        if (matchState != 3 && (players[0].pendingGain != 0 || players[1].pendingGain != 0)) {
            Fighter left = players[0];
            Fighter right = players[1];
            int leftTier = 0;
            int slide = 0;
            // The bonus icon needs a gain of 34 or more, and the second icon needs 67. The left
            // icon slides in over the first 12 percent and out after 87; for example, a 20-pixel
            // icon at 6 percent sits at -40 + 20 = -20.
            if (left.isBonusVisible() && left.pendingGain >= 34) {
                if (left.pendingGain >= 67) {
                    leftTier = 1;
                }
                if (left.getBonusPercent() < 12) {
                    slide = -2 * bonusIcons[leftTier].getWidth()
                            + 2 * bonusIcons[leftTier].getWidth() * left.getBonusPercent() / 12;
                } else if (left.getBonusPercent() > 87) {
                    slide = -2 * bonusIcons[leftTier].getWidth()
                            + 2 * bonusIcons[leftTier].getWidth() * (100 - left.getBonusPercent()) / 12;
                }
                g.drawImage(bonusIcons[leftTier], slide + 5,
                        30 + players[0].portrait.getHeight() + 4 + winIcon.getHeight(), 0);
            }
            int rightTier = 0;
            slide = 0;
            int rightX = 235 - bonusIcons[0].getWidth();
            if (right.isBonusVisible() && right.pendingGain >= 34) {
                if (right.pendingGain >= 67) {
                    rightTier = 1;
                }
                // The right icon uses 25 and 75 percent windows. Its slide is subtracted, so it
                // moves in from the right edge.
                if (right.getBonusPercent() < 25) {
                    slide = -2 * bonusIcons[rightTier].getWidth()
                            + 2 * bonusIcons[rightTier].getWidth() * right.getBonusPercent() / 25;
                } else if (right.getBonusPercent() > 75) {
                    slide = -2 * bonusIcons[rightTier].getWidth()
                            + 2 * bonusIcons[rightTier].getWidth() * (100 - right.getBonusPercent()) / 25;
                }
                g.drawImage(bonusIcons[rightTier], rightX - slide,
                        30 + players[0].portrait.getHeight() + 4 + winIcon.getHeight(), 0);
            }
        }
        TextRenderer.selectFont(1);
        switch (matchState) {
            // State 11 shows the key pad for the current layout, then falls into 13 for the title,
            // then into 0 for any open dialog.
            case 11:
                if (!players[0].holding && !players[0].holding) {
                    drawDialFace(g, round - 1);
                }
            case 13:
                drawTitle();
            case 0:
                if (showingDialog) {
                    Overlay.drawBackground(g);
                    if (dialogBox != null) {
                        dialogBox.paint(g);
                        return;
                    }
                }
                break;
            case 1:
                // While introTimer is above 66, the round banner shows: string 112 in mode 1, 178
                // in mode 4, 116 otherwise, then the round number. From 50 down, outside mode 4,
                // string 113 shows.
                if (introTimer > 66) {
                    drawBevelPanel(g, margin, 160 - TextRenderer.lineHeight() / 2 - 6, 240 - 2 * margin,
                            TextRenderer.lineHeight() + 12, 4653313, true, true);
                    if (App.gameMode == 1) {
                        TextRenderer.drawText(new StringBuffer().append(Localizer.getString(112)).append(" ").append(round)
                                .toString(), 120 - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(112))
                                .append(" ").append(round).toString()) / 2, 160 - TextRenderer.lineHeight() / 2);
                        return;
                    }
                    if (App.gameMode == 4) {
                        TextRenderer.drawText(new StringBuffer().append(Localizer.getString(178)).append(" ").append(round)
                                .toString(), 120 - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(178))
                                .append(" ").append(round).toString()) / 2, 160 - TextRenderer.lineHeight() / 2);
                        return;
                    }
                    TextRenderer.drawText(new StringBuffer().append(Localizer.getString(116)).append(" ").append(round)
                            .toString(), 120 - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(116))
                            .append(" ").append(round).toString()) / 2, 160 - TextRenderer.lineHeight() / 2);
                    return;
                }
                if (introTimer <= 50 && App.gameMode != 4) {
                    drawBevelPanel(g, margin, 160 - TextRenderer.lineHeight() / 2 - 6, 240 - 2 * margin,
                            TextRenderer.lineHeight() + 12, 4653313, true, true);
                    TextRenderer.drawText(Localizer.getString(113),
                            120 - TextRenderer.textWidth(Localizer.getString(113)) / 2, 160 - TextRenderer.lineHeight() / 2);
                    return;
                }
                break;
            case 2:
                {
                    String s;
                    // The first matching case wins: equal health gives 114, a left match win 110,
                    // a right match win the defeat image with 111, and an unfinished match 115.
                    // When either fighter is in action 13, the text is empty.
                    if (players[0].health == players[1].health) {
                        drawBevelPanel(g, margin, 160 - TextRenderer.lineHeight() / 2 - 6, 240 - 2 * margin,
                                TextRenderer.lineHeight() + 12, 4653313, true, true);
                        s = Localizer.getString(114);
                    } else if (players[0].wins >= winRequirement) {
                        drawBevelPanel(g, margin, 160 - TextRenderer.lineHeight() / 2 - 6, 240 - 2 * margin,
                                TextRenderer.lineHeight() + 12, 4653313, true, true);
                        s = Localizer.getString(110);
                    } else if (players[1].wins >= winRequirement) {
                        g.drawImage(defeatImage, 120 - defeatImage.getWidth() / 2, 160 - defeatImage.getHeight() / 2 - 1,
                                0);
                        s = Localizer.getString(111);
                    } else if (players[0].action != 13 && players[1].action != 13) {
                        drawBevelPanel(g, margin, 160 - TextRenderer.lineHeight() / 2 - 6, 240 - 2 * margin,
                                TextRenderer.lineHeight() + 12, 4653313, true, true);
                        s = Localizer.getString(115);
                    } else {
                        s = "";
                    }
                    TextRenderer.drawText(s, 120 - TextRenderer.textWidth(s) / 2, 160 - TextRenderer.lineHeight() / 2);
                    return;
                }
            case 3:
                TextRenderer.selectFont(0);
                drawBevelPanel(g, margin, 160 - TextRenderer.lineHeight() / 2 - 6, 240 - 2 * margin,
                        TextRenderer.lineHeight() + 12, 4653313, true, true);
                TextRenderer.drawText(new StringBuffer().append(Localizer.getString(104)).append(": ").toString(),
                        120 - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(104)).append(": ")
                                .toString()) / 2, 160 - TextRenderer.lineHeight() / 2 - 1);
                drawNumber(g, pendingPoints,
                        120 + TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(104)).append(": ")
                                .toString()) / 2, 160 - TextRenderer.lineHeight() / 2 - 1 + 2);
                Overlay.drawSoftKeys(g, Localizer.getString(5), null, null);
                return;
            // The run-over panel shows string 106 and then rounds reached as round - 1, which
            // matches the value setState(4) records.
            case 4:
                drawBevelPanel(g, margin, 160 - 2 * TextRenderer.lineHeight() / 2 - 6, 240 - 2 * margin,
                        2 * TextRenderer.lineHeight() + 12, 4653313, true, true);
                TextRenderer.drawText(Localizer.getString(106), 120 - TextRenderer.textWidth(Localizer.getString(106)) / 2,
                        160 - TextRenderer.lineHeight());
                TextRenderer.selectFont(0);
                TextRenderer.drawText(new StringBuffer().append(Localizer.getString(108)).append(": ").append(round - 1)
                        .toString(), 120 - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(108))
                        .append(": ").append(round - 1).toString()) / 2, 160);
                Overlay.drawSoftKeys(g, Localizer.getString(5), null, null);
                break;
            case 5:
                drawBevelPanel(g, margin, 160 - 2 * TextRenderer.lineHeight() / 2 - 6, 240 - 2 * margin,
                        2 * TextRenderer.lineHeight() + 12, 4653313, true, true);
                TextRenderer.drawText(Localizer.getString(109), 120 - TextRenderer.textWidth(Localizer.getString(109)) / 2,
                        160 - TextRenderer.lineHeight());
                // The countdown shows seconds with a leading "0", for example "09" for the first
                // ticks of 300.
                TextRenderer.drawText(new StringBuffer().append("0").append(countdown / 33).toString(),
                        120 - TextRenderer.textWidth(new StringBuffer().append("0").append(countdown / 33).toString()) / 2,
                        160);
                Overlay.drawSoftKeys(g, Localizer.getString(39), null, Localizer.getString(40));
                return;
            case 6:
                TextRenderer.selectFont(0);
                drawBevelPanel(g, margin, 6, 240 - 2 * margin, 2 * TextRenderer.lineHeight() + 12, 4653313, true, true);
                TextRenderer.drawText(new StringBuffer().append(Localizer.getString(104)).append(": ").toString(),
                        120 - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(104)).append(": ")
                                .toString()) / 2, 11);
                drawNumber(g, App.score,
                        120 + TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(104)).append(": ")
                                .toString()) / 2, 14);
                TextRenderer.drawText(new StringBuffer().append(Localizer.getString(105)).append(": ").toString(),
                        120 - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(105)).append(": ")
                                .toString()) / 2, 12 + TextRenderer.lineHeight() - 1);
                drawNumber(g, pendingPoints,
                        120 + TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(105)).append(": ")
                                .toString()) / 2, 12 + TextRenderer.lineHeight() + 2);
                // A score of zero or less shows the defeat picture. A pool drained to zero shows
                // string 107. Otherwise the tally is still running. Each case takes its own result
                // image at the bottom.
                if (App.score <= 0) {
                    g.drawImage(defeatImage, 120 - defeatImage.getWidth() / 2, 160 - defeatImage.getHeight() / 2 - 1 - 80,
                            0);
                    TextRenderer.selectFont(1);
                    TextRenderer.drawText(Localizer.getString(106),
                            120 - TextRenderer.textWidth(Localizer.getString(106)) / 2,
                            160 - TextRenderer.lineHeight() / 2 - 80);
                    g.drawImage(resultImages[1], 0, 270, 36);
                } else if (pendingPoints == 0) {
                    TextRenderer.selectFont(1);
                    drawBevelPanel(g, margin, 160 - TextRenderer.lineHeight() / 2 - 6 - 80, 240 - 2 * margin,
                            TextRenderer.lineHeight() + 12, 4653313, true, true);
                    TextRenderer.drawText(Localizer.getString(107),
                            120 - TextRenderer.textWidth(Localizer.getString(107)) / 2,
                            160 - TextRenderer.lineHeight() / 2 - 80);
                    g.drawImage(resultImages[0], 0, 270, 36);
                } else {
                    g.drawImage(resultImages[2], 0, 270, 36);
                }
                Overlay.drawSoftKeys(g, Localizer.getString(5), null, null);
                return;
            case 7:
                {
                    TextRenderer.selectFont(0);
                    visibleLines = new String[wrappedLines.length];
                    for (int line = 0; line < wrappedLines.length; line++) {
                        visibleLines[line] = wrappedLines[line];
                    }
                    // waitTimer grows by one per tick, so one character appears per two ticks,
                    // counted from the current page's first line onward.
                    int shown = waitTimer / 2;
                    int counted = 0;
                    for (int line = firstLine; line < visibleLines.length; line++) {
                        if (shown < visibleLines[line].length() + counted) {
                            visibleLines[line] = visibleLines[line].substring(0, shown - counted);
                        }
                        counted += visibleLines[line].length();
                    }
                    if (pageState == 0) {
                        drawBevelPanel(g, 6, 6, 228, TextRenderer.lineHeight() * (linesPerPage + 1) + 6, 3081228, true,
                                true);
                        for (int line = firstLine; line < visibleLines.length && line < firstLine + linesPerPage; line++) {
                            // Centre a short last page vertically
                            int centerPercent = 0;
                            // A short last page is pushed down by half the missing lines. For
                            // example, two lines on a four-line page move one line height lower.
                            if (firstLine + linesPerPage > visibleLines.length) {
                                centerPercent = 100 * (firstLine + linesPerPage - visibleLines.length) / 2;
                            }
                            TextRenderer.drawText(visibleLines[line], 120 - TextRenderer.textWidth(wrappedLines[line]) / 2,
                                    12 + TextRenderer.lineHeight() * (line - firstLine)
                                            + TextRenderer.lineHeight() * centerPercent / 100);
                            // lineAtEnd is set once the page's last line matches its full wrapped
                            // text, which lets advancePage turn the page.
                            if (!lineAtEnd && (line == visibleLines.length - 1 || line == firstLine + linesPerPage - 1)
                                    && visibleLines[line].equals(wrappedLines[line])) {
                                lineAtEnd = true;
                            }
                        }
                    } else if (pageState == 1) {
                        drawBevelPanel(g, 6, 6, 228, TextRenderer.lineHeight() * (linesPerPage + 1) + 6, 3081228, true,
                                true);
                        TextRenderer.drawText(new StringBuffer().append(Localizer.getString(185)).append(": ").toString(),
                                120
                                - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(185)).append(": ")
                                        .toString()) / 2
                                - digitWidth(App.score) / 2, 12 + TextRenderer.lineHeight());
                        drawNumber(g, App.score,
                                120
                                + TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(185)).append(": ")
                                        .toString()) / 2
                                + digitWidth(App.score) / 2 - digitWidth(App.score), 14 + TextRenderer.lineHeight());
                        // The new-record text blinks, visible for 500 milliseconds out of each
                        // second.
                        if (newBest && System.currentTimeMillis() / 500L % 2L == 0L) {
                            TextRenderer.drawText(Localizer.getString(186).toUpperCase(),
                                    120 - TextRenderer.textWidth(Localizer.getString(186).toUpperCase()) / 2,
                                    12 + 5 * TextRenderer.lineHeight() / 2);
                        }
                    } else {
                        drawBevelPanel(g, 6, 6, 228, TextRenderer.lineHeight() * (linesPerPage + 1) + 6, 3081228, true,
                                true);
                        String s = Localizer.getString(92);
                        if (bestTier == 2) {
                            s = Localizer.getString(93);
                        } else if (bestTier == 3) {
                            s = Localizer.getString(94);
                        }
                        String tierText = s.toUpperCase();
                        int halfWidth = Math.max(TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(187))
                                .append(": ").toString()) / 2, TextRenderer.textWidth(tierText) / 2);
                        // The heading and the tier name are aligned on the wider of the two, and
                        // the narrower is shifted by half the width difference. The medal image
                        // goes to their right.
                        if (TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(187)).append(": ")
                                .toString()) < TextRenderer.textWidth(tierText)) {
                            int diff = TextRenderer.textWidth(tierText)
                                    - TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(187))
                                            .append(": ").toString());
                            TextRenderer.drawText(new StringBuffer().append(Localizer.getString(187)).append(": ")
                                    .toString(), 120 - halfWidth - medalImages[0].getWidth() / 2 - 3 + diff / 2,
                                    12 + TextRenderer.lineHeight());
                            TextRenderer.drawText(tierText, 120 - halfWidth - medalImages[0].getWidth() / 2,
                                    12 + 2 * TextRenderer.lineHeight() + 2);
                        } else {
                            int diff = TextRenderer.textWidth(new StringBuffer().append(Localizer.getString(187))
                                    .append(": ").toString()) - TextRenderer.textWidth(tierText);
                            TextRenderer.drawText(new StringBuffer().append(Localizer.getString(187)).append(": ")
                                    .toString(), 120 - halfWidth - medalImages[0].getWidth() / 2 - 3,
                                    12 + TextRenderer.lineHeight());
                            TextRenderer.drawText(tierText, 120 - halfWidth - medalImages[0].getWidth() / 2 + diff / 2,
                                    12 + 2 * TextRenderer.lineHeight() + 2);
                        }
                        // The medal index is bestTier - 1, so tiers 1 to 3 pick images 0 to 2.
                        g.drawImage(medalImages[bestTier - 1],
                                halfWidth + 120 + medalImages[0].getWidth() / 2 + 6 - medalImages[0].getWidth(),
                                12 + TextRenderer.lineHeight(), 0);
                    }
                    // The truncated copy is only needed while drawing, so it is dropped once the
                    // page is painted.
                    visibleLines = null;
                    Overlay.drawSoftKeys(g, Localizer.getString(5), null, null);
                    return;
                }
            case 8:
                drawMenu(g);
                return;
            case 9:
            case 10:
                if (showingDialog) {
                    Overlay.drawBackground(g);
                    TextRenderer.selectFont(0);
                    if (dialogBox != null) {
                        dialogBox.paint(g);
                    }
                }
                Overlay.drawSoftKeys(g, Localizer.getString(5), null, null);
                return;
            case 12:
                drawMessage(g);
                drawTitle();
                Overlay.drawSoftKeys(g, Localizer.getString(5), null, Localizer.getString(118));
                return;
            case 14:
                drawTitle();
                return;
            case 15:
                {
                    TextRenderer.selectFont(0);
                    // Cover the screen with the translucent fade block
                    for (int col = 0; col < 8; col++) {
                        for (int row = 0; row < 11; row++) {
                            // Eight columns by eleven rows of 32-pixel blocks cover 256 by 352
                            // pixels, more than the 240 by 320 screen.
                            g.drawRGB(fadePixels, 0, 32, col << 5, row << 5, 32, 32, true);
                        }
                    }
                    if (fadeAlpha >= 250) {
                        // A one-line quote is centred with its author below. Longer quotes are
                        // left-aligned at x 24, with the author indented one space.
                        if (quoteLines.length == 1) {
                            TextRenderer.drawLines(quoteLines, 120,
                                    160 - TextRenderer.lineHeight() / 2 * quoteLines.length, 4);
                            TextRenderer.drawText(quoteAuthor,
                                    120 - TextRenderer.textWidth(quoteLines[0]) / 2 + TextRenderer.textWidth(" "),
                                    160 + TextRenderer.lineHeight() / 2 * (quoteLines.length + 1));
                            return;
                        }
                        TextRenderer.drawLines(quoteLines, 24, 160 - TextRenderer.lineHeight() / 2 * quoteLines.length);
                        TextRenderer.drawText(new StringBuffer().append(" ").append(quoteAuthor).toString(), 24,
                                160 + TextRenderer.lineHeight() / 2 * (quoteLines.length + 1));
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /** Snapshot the match so it can be resumed later. */
    public final void saveProgress() {
        // Stores every resume field, then writes the save for the current mode. restartRound later
        // restores the fields it checks when App.resumePending is set, except in modes 2 and 4.
        App.savedTimeLimit = timeLimit;
        App.savedRound = round;
        App.savedHealthLeft = players[0].health;
        App.savedHealthRight = players[1].health;
        App.savedGaugeLeft = players[0].pendingGain;
        App.savedGaugeRight = players[1].pendingGain;
        App.savedWinsLeft = players[0].wins;
        App.savedWinsRight = players[1].wins;
        App.savedMode = App.gameMode;
        App.savedSequenceIndex = App.sequenceIndex;
        App.savedWorldIndex = App.worldIndex;
        App.savedChoice = App.currentChoice;
        App.savedScore = App.score;
        App.savedDifficulty = App.difficulty;
        App.saveGame(App.gameMode);
    }
}
