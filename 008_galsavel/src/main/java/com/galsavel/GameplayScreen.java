/*
 * Runs the pre-match setup as a state machine: a settings menu (0), picking two entries from a
 * list of nine (1), calling a coin side (2), the toss animation (3), a timed result pause (4), a
 * follow-up choice made by the player after a win (5) or drawn at random after a loss (6), and the
 * hand-off to a match (7). setState does the one-time work when a state is entered, onKey moves
 * between states on raw key codes, update advances the timed states on each tick, and paint draws
 * the current state. All four share cursor, which holds the focused item in states 1, 2, 5 and 6.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance is left through exitTo, which sets the inherited changed flag so that no later key
 * press is handled.
 */
public final class GameplayScreen extends BaseScreen {
    /**
     * Current step, 0 to 7, or -1 while setState is running, so onKey returns and update does
     * nothing until the new value is assigned.
     */
    private int state;
    private String titleText = " ";
    private String hintText = " ";
    /**
     * Coin animation used in states 2 to 4; it is created on entering state 2 and cleared on going
     * back to state 1 or leaving the screen.
     */
    private Sprite coinDrop;
    /**
     * dropFrame is the frame the coin should rest on for the chosen side, and dropIndex is the
     * frame shown now; update steps dropIndex until the two match.
     */
    private int dropFrame;
    private int dropIndex;
    private long startTime;
    private long lastTick;
    private long resultTime;
    /**
     * Length of the toss in milliseconds, measured from startTime; with a 1200 ms coin it is 3600
     * on a win and 3000 on a loss.
     */
    private int dropDuration;
    private int cursor;
    private Image optionImageFirst;
    private Image optionImageSecond;
    private Sprite fallSprite;
    /**
     * Indexes into optionNames, with -1 meaning not yet picked; secondChoice can only be set once
     * firstChoice is set.
     */
    private int firstChoice = -1;
    private int secondChoice = -1;
    private int chosenSide = 0;
    private boolean won = false;
    /**
     * Coin frame shown once the toss ends: the first frame of the winning or losing half of
     * GameTables.spriteRects.
     */
    private int targetOffset = 0;
    /**
     * Result of state 5 or 6; it becomes the argument of gameState.setCurrent in state 7.
     */
    private int pendingChoice = 0;
    private int modeIndex = 0;
    private int speedIndex = 0;
    /**
     * One Vector of wrapped lines per menu row, rebuilt by buildMenu whenever a setting changes.
     */
    private Vector[] menuItems;
    private String[] optionNames;
    private boolean showHint = true;
    Font textFont;
    /**
     * Frame numbers drawn for the first and second pick; syncCursor copies cursor into one of
     * them, depending on whether a first pick exists.
     */
    private int lastFirstChoice;
    private int lastSecondChoice;

    public GameplayScreen(App app) {
        super(app);
        optionImageFirst = Sprite.loadImage("bt");
        optionImageSecond = Sprite.loadImage("bl");
        startTime = 0L;
        cursor = 0;
        textFont = Font.getFont(0, 0, 0);
        optionNames = new String[]{Strings.text[68], Strings.text[69], Strings.text[70], Strings.text[71],
                Strings.text[72], Strings.text[73], Strings.text[74], Strings.text[75], Strings.text[76]};
        // Settings slots 4 and 3 seed the mode and speed menu values, and state 7 writes the
        // edited values back to the same slots.
        modeIndex = app.settings[4];
        speedIndex = app.settings[3];
        buildMenu();
        setState(0);
    }

    private void setState(int targetState) {
        cursor = 0;
        // Marks the screen as in transition so input and ticks are ignored while the case below
        // runs; the real state is assigned only at the end.
        state = -1;

        switch (targetState) {
            case 0:
                app.screenHost.setSoftKeys(Strings.text[29], Strings.text[27]);
                break;
            case 1:
                coinDrop = null;
                titleText = " ";
                hintText = " ";
                System.currentTimeMillis();
                fallSprite = new Sprite();
                fallSprite.setSheet(Sprite.loadImage("fall"), 9);
                cursor = 0;
                // Coming back with both picks made keeps them; with only a first pick, that pick
                // is undone and the cursor returns to it.
                if (secondChoice >= 0) {
                    cursor = firstChoice;
                    cursor = secondChoice;
                } else if (firstChoice >= 0) {
                    cursor = firstChoice;
                    firstChoice = -1;
                    secondChoice = -1;
                }
                syncCursor();
                app.screenHost.setSoftKeys(Strings.text[29], Strings.text[27]);
                break;
            case 2:
                fallSprite = null;
                dropIndex = 0;
                dropFrame = 0;
                cursor = 0;
                initCoinDrop();
                titleText = Strings.text[49];
                hintText = Strings.text[51];
                app.screenHost.setSoftKeys(Strings.text[29], Strings.text[27]);
                break;
            case 3:
                // The toss is won when the random value equals the side the player called in state
                // 2 (cursor 0 or 1).
                won = (GameTables.randomRange(0, 2) == chosenSide);
                startTime = System.currentTimeMillis();
                lastTick = startTime;
                if (won) {
                    // On a win the coin stops on the first frame of the called side's half; with 8
                    // rects and side 1 that is frame 4, and the toss lasts three coin cycles.
                    targetOffset = (GameTables.spriteRects.length / 2) * chosenSide;
                    dropDuration = 3 * coinDrop.duration;
                } else {
                    // On a loss the opposite half is used (|0 - 1| = 1, |1 - 1| = 0) and the toss
                    // is half a cycle shorter, so the spin stops at a different point.
                    targetOffset = (GameTables.spriteRects.length / 2) * Math.abs(chosenSide - 1);
                    dropDuration = 2 * coinDrop.duration + (coinDrop.duration / 2);
                }
                app.screenHost.setSoftKeys(null, null);
                break;
            case 4:
                resultTime = System.currentTimeMillis();
                if (won) {
                    titleText = Strings.text[46];
                } else {
                    titleText = Strings.text[47];
                }
                app.screenHost.setSoftKeys(null, null);
                break;
            case 5:
                showHint = true;
                titleText = Strings.text[85];
                app.screenHost.setSoftKeys(Strings.text[29], Strings.text[27]);
                break;
            case 6:
                showHint = false;
                titleText = Strings.text[53];
                // After a loss the follow-up choice is random; in state 6 the arrow keys do
                // nothing, so the player can only confirm or leave.
                pendingChoice = cursor = GameTables.randomRange(0, 2);
                app.screenHost.setSoftKeys(Strings.text[29], Strings.text[27]);
                break;
            case 7:
                app.screenHost.setSoftKeys(null, null);
                // Builds the match from the choices: the team index follows isCurrent() after
                // setCurrent, firstChoice goes to that team and secondChoice to the other, and
                // overs and balls come from the speed and mode settings.
                app.resetGameState();
                app.gameState.setCurrent(pendingChoice);
                app.gameState.index = 0;
                app.gameState.team = app.gameState.isCurrent() ? 0 : 1;
                app.gameState.otherTeam = app.gameState.isCurrent() ? 1 : 0;
                app.gameState.order[app.gameState.team] = firstChoice;
                app.gameState.order[app.gameState.otherTeam] = secondChoice;
                app.gameState.overs = GameTables.steps[speedIndex];
                app.gameState.setBalls(modeIndex);
                app.settings[4] = modeIndex;
                app.settings[3] = speedIndex;
                // exitTo sets changed before state 7 is assigned below, so no further key press is
                // handled on this screen.
                exitTo(3);
                break;
            default:
                break;
        }

        new StringBuffer().append("stateSeted:").append(targetState).toString();
        state = targetState;
    }

    /**
     * Builds the labels for the two rows; i + 3 matches the settings slots, so row 0 shows the
     * speed steps (slot 3) and row 1 shows the mode (slot 4), with text 16 to 18 for modes 0 to 2.
     */
    private void buildMenu() {
        menuItems = new Vector[2];

        for (int i = 0; i < 2; i++) {
            String menuText = "";

            switch (i + 3) {
                case 3:
                    menuText = Strings.text[23] + " " + GameTables.steps[speedIndex];
                    break;
                case 4:
                    menuText = Strings.text[24] + " ";
                    switch (modeIndex) {
                        case 0:
                            menuText = menuText + Strings.text[16];
                            break;
                        case 1:
                            menuText = menuText + Strings.text[17];
                            break;
                        case 2:
                            menuText = menuText + Strings.text[18];
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Wraps each label to 342 pixels, so a row can span several lines and paint advances y
            // per line.
            menuItems[i] = BaseScreen.wrapText(menuText, textFont, 342);
        }
    }

    /**
     * Draws the shared background and animation, then the state's content, then titleText and
     * hintText at fixed heights, and the arrows image only while showHint is true.
     */
    @Override
    public final void paint(Graphics g) {
        drawBackground(g, false);
        BaseScreen.drawBounceAnimation(
                g,
                app.ballImage,
                null,
                app.cricketFrames[app.cricketFrames.length - 1],
                0L
        );
        g.setFont(textFont);

        switch (state) {
            case 0:
                int y = 120;
                y += textFont.getHeight() + 8;
                g.setFont(getTitleFont());
                // Text starts one text line plus 8 pixels below y 120, and each wrapped menu line
                // is highlighted when its row index equals selected.
                BaseScreen.drawOutlinedText(g, Strings.text[6], false, 176, y, 17, 16039238, 0);
                y += getTitleFont().getHeight() + 8;
                g.setFont(textFont);
                for (int i = 0; i < menuItems.length; i++) {
                    for (int j = 0; j < menuItems[i].size(); j++) {
                        BaseScreen.drawText(
                                g,
                                (String) menuItems[i].elementAt(j),
                                selected == i,
                                176,
                                y,
                                17
                        );
                        y += textFont.getHeight() + 8;
                    }
                }
                break;
            case 1:
                try {
                    y = 120;
                    BaseScreen.drawText(g, Strings.text[44], false, 30, y, 20);
                    y += 25;

                    // Before a first pick the label follows the cursor; afterwards it stays on the
                    // first pick while the second block shows the cursor's entry.
                    int oldIndex = firstChoice == -1 ? cursor : firstChoice;
                    if (fallSprite != null) {
                        fallSprite.paintFrameAt(g, 30, y, lastFirstChoice);
                        y += fallSprite.getImageHeight() - textFont.getHeight();
                        BaseScreen.drawText(
                                g,
                                optionNames[oldIndex],
                                false,
                                30 + fallSprite.getFrameWidth(cursor) + 20,
                                y,
                                20
                        );
                    }

                    if (firstChoice != -1 && fallSprite != null) {
                        y += 40;
                        oldIndex = cursor;
                        BaseScreen.drawText(g, Strings.text[45], false, 30, y, 20);
                        y += 25;
                        fallSprite.paintFrameAt(g, 30, y, lastSecondChoice);
                        y += fallSprite.getImageHeight() - textFont.getHeight();
                        BaseScreen.drawText(
                                g,
                                optionNames[oldIndex],
                                false,
                                30 + fallSprite.getFrameWidth(cursor) + 20,
                                y,
                                20
                        );
                    }
                } catch (Exception e) {
                    // An exception while drawing this state ends this state's drawing, and the
                    // title and hint are still drawn below.
                    break;
                }
                break;
            case 2:
                if (coinDrop != null) {
                    coinDrop.paintFrame(g, dropIndex);
                }
                break;
            case 3:
                g.setFont(Font.getFont(0, 0, 0));
                showHint = false;
                // Once the toss time has passed the coin is drawn on its final frame; until then
                // it is drawn animated.
                if (dropDuration < System.currentTimeMillis() - startTime) {
                    coinDrop.paintFrame(g, targetOffset);
                } else {
                    hintText = Strings.text[50];
                    // Moves lastTick forward by exactly one coin cycle each time a full cycle has
                    // passed: with lastTick 1000, now 2300 and duration 1200, it becomes 2300 -
                    // (1300 - 1200) = 2200, which is 1000 + 1200.
                    if (coinDrop.duration <= System.currentTimeMillis() - lastTick) {
                        lastTick = System.currentTimeMillis()
                                - (System.currentTimeMillis() - lastTick - coinDrop.duration);
                    }
                    coinDrop.paintAnimated(g, lastTick);
                }
                break;
            case 4:
                coinDrop.paintFrame(g, targetOffset);
                break;
            case 5:
            case 6:
                // States 5 and 6 show one of the two option images and its hint, chosen by cursor
                // 0 or 1.
                if (cursor == 0) {
                    hintText = Strings.text[54];
                } else {
                    hintText = Strings.text[55];
                }

                if (cursor == 0) {
                    g.drawImage(optionImageFirst, 176, 218, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(optionImageSecond, 176, 218, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            default:
                break;
        }

        g.setFont(Font.getFont(0, 0, 0));
        BaseScreen.drawText(g, titleText, false, 176, 130, 17);
        BaseScreen.drawText(g, hintText, false, 176, 280, 17);
        if (showHint) {
            g.drawImage(app.arrowsImage, 176, 395, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Handles keys per state; states 0 to 2 return after their own handling, while states 5 and 6
     * fall through to the shared confirm and back handling at the end.
     */
    @Override
    public final void onKey(int keyCode) {
        // Ignores input once the screen is leaving.
        if (changed) {
            return;
        }

        // raw key codes as delivered by the canvas
        switch (state) {
            case 0:
                switch (keyCode) {
                    case 103:
                    case 104:
                        // Either of the two codes toggles between the two menu rows (0 and 1).
                        selected = Math.abs(selected - 1);
                        break;
                    case 101:
                        // Code 101 steps the focused setting down and 102 steps it up, each
                        // wrapping within 0..2, and the labels are rebuilt to show the new value.
                        switch (selected + 3) {
                            case 3:
                                speedIndex -= 1;
                                if (speedIndex < 0) {
                                    speedIndex = 2;
                                }
                                break;
                            case 4:
                                modeIndex -= 1;
                                if (modeIndex < 0) {
                                    modeIndex = 2;
                                }
                                break;
                            default:
                                break;
                        }
                        buildMenu();
                        break;
                    case 102:
                        switch (selected + 3) {
                            case 3:
                                speedIndex += 1;
                                if (speedIndex > 2) {
                                    speedIndex = 0;
                                }
                                break;
                            case 4:
                                modeIndex += 1;
                                if (modeIndex > 2) {
                                    modeIndex = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        buildMenu();
                        break;
                    case 106:
                        exitTo(2);
                        break;
                    case 105:
                    case 107:
                        setState(1);
                        break;
                }
                return;
            case 1:
                switch (keyCode) {
                    case 101:
                        // Steps back through 0..8 with wrap-around, skipping the first pick; with
                        // firstChoice 3 and cursor 4, cursor goes to 3, then to 2, so 3 is passed
                        // over.
                        if (firstChoice == cursor - 1) {
                            cursor--;
                        }
                        if (cursor <= 0) {
                            cursor = 8;
                        } else {
                            cursor--;
                        }
                        if (firstChoice == cursor) {
                            cursor--;
                        }
                        syncCursor();
                        break;
                    case 102:
                        // Same as above in the other direction; with firstChoice 0 and cursor 8,
                        // cursor wraps to 0 and then skips to 1.
                        if (firstChoice == cursor + 1) {
                            cursor++;
                        }
                        if (cursor >= 8) {
                            cursor = 0;
                        } else {
                            cursor++;
                        }
                        if (firstChoice == cursor) {
                            cursor++;
                        }
                        syncCursor();
                        break;
                    case 105:
                    case 107:
                        // The first confirm stores the first pick and moves the cursor to 0, or to
                        // 1 if 0 was taken; the second confirm stores the second pick and goes on
                        // to the coin.
                        if (firstChoice == -1) {
                            firstChoice = cursor;
                            if (firstChoice == 0) {
                                cursor = 1;
                            } else {
                                cursor = 0;
                            }
                            syncCursor();
                        } else {
                            secondChoice = cursor;
                            setState(2);
                        }
                        break;
                    case 106:
                        // Back leaves the screen's menu when nothing is picked; otherwise it only
                        // undoes the first pick.
                        if (firstChoice == -1) {
                            setState(0);
                        } else {
                            cursor = firstChoice;
                            firstChoice = -1;
                            secondChoice = -1;
                            syncCursor();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (keyCode) {
                    case 102:
                    case 101:
                        // Flips the called side: side 1 targets the middle frame of the coin, side
                        // 0 targets frame 0, and update spins dropIndex forward to it.
                        if (cursor == 0) {
                            cursor = 1;
                            dropFrame = coinDrop.getFrameCount() / 2;
                            hintText = Strings.text[52];
                        } else {
                            cursor = 0;
                            dropFrame = 0;
                            hintText = Strings.text[51];
                        }
                        startTime = System.currentTimeMillis();
                        break;
                    case 105:
                    case 107:
                        // The confirmed side is kept in chosenSide because setState resets cursor
                        // before the toss is decided.
                        chosenSide = cursor;
                        setState(3);
                        break;
                    case 106:
                        setState(1);
                        break;
                }
                return;
            case 5:
                switch (keyCode) {
                    case 101:
                    case 102:
                        if (cursor == 0) {
                            cursor = 1;
                        } else {
                            cursor = 0;
                        }
                        // In state 5 the toggled cursor is the choice itself.
                        pendingChoice = cursor;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                break;
            default:
                return;
        }

        // Shared by states 5 and 6: confirm builds the match and back leaves to screen 2.
        switch (keyCode) {
            case 107:
            case 105:
                setState(7);
                break;
            case 106:
                exitTo(2);
                break;
            default:
                break;
        }
    }

    /**
     * Advances the timed states: the coin spin in 2, the end of the toss in 3, and a 3000 ms pause
     * in 4 before the follow-up state.
     */
    @Override
    public final void update() {
        switch (state) {
            case 2:
                // Moves one frame per tick, wrapping past the last frame, until the shown frame
                // equals the side's target frame.
                if (dropFrame != dropIndex) {
                    dropIndex += 1;
                    if (dropIndex >= coinDrop.getFrameCount()) {
                        dropIndex = 0;
                    }
                }
                break;
            case 3:
                if (dropDuration < System.currentTimeMillis() - startTime) {
                    setState(4);
                }
                break;
            case 4:
                // State 5 follows a win and state 6 a loss.
                if (System.currentTimeMillis() - resultTime > 3000L) {
                    if (won) {
                        setState(5);
                    } else {
                        setState(6);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onEnter() {
    }

    /**
     * Saves the cursor as the frame for the pick now being made: slot 0 before a first pick
     * exists, slot 1 after.
     */
    private void syncCursor() {
        int slot;
        if (firstChoice != -1) {
            slot = 1;
        } else {
            slot = 0;
        }
        storeIndex(slot);
    }

    private void storeIndex(int slot) {
        switch (slot) {
            case 0:
                lastFirstChoice = cursor;
                break;
            case 1:
                lastSecondChoice = cursor;
                break;
            default:
                break;
        }
    }

    /**
     * Each frame of the coin is a rect from GameTables.spriteRects, one cycle lasts 1200 ms, and
     * the coin is centred at (176, 216).
     */
    private void initCoinDrop() {
        coinDrop = new Sprite();
        coinDrop.setImageRects(Sprite.loadImage("coin"), GameTables.spriteRects);
        coinDrop.duration = 1200;
        coinDrop.setPosition(176, 216);
        coinDrop.anchorFlags = (Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Sets changed first so onKey ignores further keys, drops the sprite and image references,
     * clears the soft keys and requests a collection before switching.
     */
    private void exitTo(int screenIndex) {
        changed = true;
        coinDrop = null;
        optionImageSecond = null;
        optionImageFirst = null;
        fallSprite = null;
        app.screenHost.setSoftKeys(null, null);
        System.gc();
        app.switchScreen(screenIndex);
    }
}
