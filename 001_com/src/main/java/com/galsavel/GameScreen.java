/*
 * Runs the setup sequence before a match as a state machine driven by setState, with handleKey and
 * update moving between states and render drawing the current one. State 0 edits level and
 * difficulty, state 1 picks two of nine labels, and state 2 picks a coin side. State 3 plays the
 * toss, state 4 shows the result for three seconds, and then the winner chooses between two icons
 * (5) or the loser is given a random one (6). State 7 copies every choice into the app's score
 * board and leaves to screen 3. Coin, label and icon sprites are held in static GameController
 * fields and built only when first needed.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {
    /**
     * Current state, or -1 while setState is running, so the switches in render, update and
     * handleKey do nothing in between.
     */
    private int state;
    private String topText = " ";
    private String bottomText = " ";
    /**
     * Frame index that the coin animation in state 2 runs towards.
     */
    private int target;
    private int frame;
    private long startTime;
    private long lastTime;
    private long resultTime;
    private int duration;
    /**
     * Index under selection: label 0 to 8 in state 1, side 0 or 1 in states 2, 5 and 6.
     */
    private int cursor;
    /**
     * Label index confirmed first in state 1, or -1 when unset; it becomes the current team's name
     * in state 7.
     */
    private int firstChoice = -1;
    private int secondChoice = -1;
    private int choice = 0;
    private boolean won = false;
    private int animTarget = 0;
    private int pickedIndex = 0;
    /**
     * Both values start from, and in state 7 are written back to, app.savedChoices[4] and [3].
     */
    private int difficulty = 0;
    private int level = 0;
    /**
     * One wrapped line list per option, replaced as a whole under lock so render never sees a
     * half-built array.
     */
    private Vector[] optionLines;
    private String[] labels;
    private boolean showHint = true;
    Font font;
    Object lock = new Object();

    public GameScreen(GameController gameController) {
        super(gameController);
        // Either icon missing reloads both; the images stay shared between instances.
        if (GameController.choiceIconA == null || GameController.choiceIconB == null) {
            GameController.choiceIconA = Sprite.loadImage("bt");
            GameController.choiceIconB = Sprite.loadImage("bl");
        }
        this.startTime = 0;
        this.cursor = 0;
        this.font = Font.getFont(0, 0, 0);
        // Nine labels, which is why the state 1 cursor wraps between 0 and 8.
        this.labels = new String[]{Language.strings[68], Language.strings[69], Language.strings[70], Language.strings[71], Language.strings[72], Language.strings[73], Language.strings[74], Language.strings[75], Language.strings[76]};
        this.difficulty = this.app.savedChoices[4];
        this.level = this.app.savedChoices[3];
        rebuildOptions();
        setState(0);
    }

    public final void setState(int newState) {
        // The cursor and state are reset before the switch; a case may then set the cursor again.
        this.cursor = 0;
        this.state = -1;
        switch (newState) {
            case 0:
                this.app.softKeys.setLabels(Language.strings[29], Language.strings[27]);
                break;
            case 1:
                this.topText = " ";
                this.bottomText = " ";
                System.currentTimeMillis();
                if (GameController.fallSprite == null) {
                    GameController.fallSprite = new Sprite();
                    // Nine frames, one per label index.
                    GameController.fallSprite.setFrames(Sprite.loadImage("fall"), 9);
                }
                this.cursor = 0;
                // A set secondChoice means the player came back from the coin step, so both picks
                // are kept and the cursor returns to the second one. With only a first pick, both
                // picks are cleared and the cursor returns to that label.
                if (this.secondChoice >= 0) {
                    this.cursor = this.firstChoice;
                    this.cursor = this.secondChoice;
                } else if (this.firstChoice >= 0) {
                    this.cursor = this.firstChoice;
                    this.firstChoice = -1;
                    this.secondChoice = -1;
                }
                this.app.softKeys.setLabels(Language.strings[29], Language.strings[27]);
                break;
            case 2:
                this.frame = 0;
                this.target = 0;
                this.cursor = 0;
                initCoins();
                this.topText = Language.strings[49];
                this.bottomText = Language.strings[51];
                this.app.softKeys.setLabels(Language.strings[29], Language.strings[27]);
                break;
            case 3:
                // Wins when the random value equals the chosen side.
                this.won = MathUtil.randomRange(0, 2) == this.choice;
                this.startTime = System.currentTimeMillis();
                this.lastTime = this.startTime;
                if (this.won) {
                    // A win ends on the chosen side's frame; a loss ends on the other side, since
                    // |0 - 1| = 1 and |1 - 1| = 0, giving frame 6 or 0.
                    this.animTarget = this.choice * 6;
                    // With the 1200 ms set in initCoins, a win spins for 3600 ms and a loss for
                    // 3000 ms.
                    this.duration = GameController.coinSprite.duration * 3;
                } else {
                    this.animTarget = Math.abs(this.choice - 1) * 6;
                    this.duration = (GameController.coinSprite.duration * 2) + (GameController.coinSprite.duration / 2);
                }
                this.app.softKeys.setLabels(null, null);
                break;
            case 4:
                // update compares against this to hold the result for 3000 ms.
                this.resultTime = System.currentTimeMillis();
                if (this.won) {
                    this.topText = Language.strings[46];
                } else {
                    this.topText = Language.strings[47];
                }
                this.app.softKeys.setLabels(null, null);
                break;
            case 5:
                this.showHint = true;
                this.topText = Language.strings[85];
                this.app.softKeys.setLabels(Language.strings[29], Language.strings[27]);
                break;
            case 6:
                this.showHint = false;
                this.topText = Language.strings[53];
                // The loser's side is random; state 6 gives no key to change it.
                this.cursor = MathUtil.randomRange(0, 2);
                this.pickedIndex = this.cursor;
                this.app.softKeys.setLabels(Language.strings[29], Language.strings[27]);
                break;
            case 7:
                this.app.softKeys.setLabels(null, null);
                this.app.initBoard();
                this.app.scoreBoard.setActive(this.pickedIndex);
                this.app.scoreBoard.period = 0;
                // The team that was made active is slot 0, otherwise slot 1, and the first label
                // goes to that slot, the second to the other.
                this.app.scoreBoard.currentTeam = this.app.scoreBoard.isActive() ? 0 : 1;
                this.app.scoreBoard.otherTeam = this.app.scoreBoard.isActive() ? 1 : 0;
                this.app.scoreBoard.nameIndices[this.app.scoreBoard.currentTeam] = this.firstChoice;
                this.app.scoreBoard.nameIndices[this.app.scoreBoard.otherTeam] = this.secondChoice;
                this.app.scoreBoard.digitSize = MathUtil.levelIds[this.level];
                this.app.scoreBoard.setGap(this.difficulty);
                this.app.savedChoices[4] = this.difficulty;
                this.app.savedChoices[3] = this.level;
                exitTo(3);
                break;
        }
        new StringBuffer("stateSeted:").append(newState).toString();
        this.state = newState;
    }

    public final void rebuildOptions() {
        synchronized (this.lock) {
            this.optionLines = new Vector[2];
            for (int i = 0; i < this.optionLines.length; i++) {
                String str = "";
                switch (i + 3) {
                    case 3:
                        str = Language.strings[23] + " " + MathUtil.levelIds[this.level];
                        break;
                    case 4:
                        str = Language.strings[24] + " ";
                        switch (this.difficulty) {
                            case 0:
                                str = str + Language.strings[16];
                                break;
                            case 1:
                                str = str + Language.strings[17];
                                break;
                            case 2:
                                str = str + Language.strings[18];
                                break;
                        }
                }
                this.optionLines[i] = wrapText(str, this.font, 166);
            }
        }
    }

    public final void render(Graphics graphics) {
        drawBackground(graphics, false);
        // Draws the last loading frame, so a static image is shown.
        drawLoadingAnimation(graphics, this.app.loadingBase, null, this.app.loadingFrames[this.app.loadingFrames.length - 1], 0L);
        graphics.setFont(this.font);
        switch (this.state) {
            case 0: {
                int y = 65 + (this.font.getHeight() + 4);
                graphics.setFont(getTitleFont());
                drawShadowedText(graphics, Language.strings[6], false, 88, y, 17, 16039238, 0);
                int lineY = y + (getTitleFont().getHeight() + 4);
                // Holds the same lock as rebuildOptions while walking the lists.
                synchronized (this.lock) {
                    graphics.setFont(this.font);
                    for (int i = 0; i < this.optionLines.length; i++) {
                        for (int i2 = 0; i2 < this.optionLines[i].size(); i2++) {
                            // All wrapped lines of the selected option are highlighted.
                            drawText(graphics, (String) this.optionLines[i].elementAt(i2), this.selectedIndex == i, 88, lineY, 17);
                            lineY += this.font.getHeight() + 4;
                        }
                    }
                }
                break;
            }
            case 1:
                // Any exception here only stops the rest of this frame's state 1 drawing.
                try {
                    drawText(graphics, Language.strings[44], false, 30, 65, 20);
                    // Until the first pick is made, the top row follows the cursor; after it, the
                    // top row shows the first pick and the second row follows the cursor.
                    int i3 = this.firstChoice == -1 ? this.cursor : this.firstChoice;
                    GameController.fallSprite.paintFrameXY(graphics, 30, 100 - (GameController.fallSprite.getMaxHeight() / 2), this.firstChoice == -1 ? this.cursor : this.firstChoice);
                    drawText(graphics, this.labels[i3], false, 30 + GameController.fallSprite.getMaxWidth() + 20, 100 - (graphics.getFont().getHeight() / 2), 20);
                    if (this.firstChoice != -1) {
                        drawText(graphics, Language.strings[45], false, 30, 125, 20);
                        GameController.fallSprite.paintFrameXY(graphics, 30, 160 - (GameController.fallSprite.getMaxHeight() / 2), this.cursor);
                        drawText(graphics, this.labels[this.cursor], false, 30 + GameController.fallSprite.getMaxWidth() + 20, 160 - (graphics.getFont().getHeight() / 2), 20);
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
            case 2:
                if (GameController.coinSprite != null) {
                    GameController.coinSprite.paintFrame(graphics, this.frame);
                }
                break;
            case 3:
                graphics.setFont(Font.getFont(0, 0, 0));
                this.showHint = false;
                // Once the toss time has passed, the fixed result frame is shown.
                if (this.duration < System.currentTimeMillis() - this.startTime) {
                    GameController.coinSprite.paintFrame(graphics, this.animTarget);
                } else {
                    this.bottomText = Language.strings[50];
                    // When a whole cycle has passed since lastTime, lastTime moves forward by one
                    // duration. Example: duration 1200 and 1250 ms elapsed gives a new elapsed
                    // time of 50 ms, so paintAtTime starts the cycle again.
                    if (GameController.coinSprite.duration <= System.currentTimeMillis() - this.lastTime) {
                        this.lastTime = System.currentTimeMillis() - ((System.currentTimeMillis() - this.lastTime) - GameController.coinSprite.duration);
                    }
                    GameController.coinSprite.paintAtTime(graphics, this.lastTime);
                }
                break;
            case 4:
                GameController.coinSprite.paintFrame(graphics, this.animTarget);
                break;
            case 5:
            case 6:
                if (this.cursor == 0) {
                    this.bottomText = Language.strings[54];
                } else {
                    this.bottomText = Language.strings[55];
                }
                if (this.cursor == 0) {
                    graphics.drawImage(GameController.choiceIconA, 88, 114, 3);
                } else {
                    graphics.drawImage(GameController.choiceIconB, 88, 114, 3);
                }
                break;
        }
        graphics.setFont(Font.getFont(0, 0, 0));
        drawText(graphics, this.topText, false, 88, 75, 17);
        drawText(graphics, this.bottomText, false, 88, 165, 17);
        if (this.showHint) {
            graphics.drawImage(this.app.hintImage, 88, 198, 3);
        }
    }

    public final void handleKey(int i) {
        // changed is set by exitTo, so keys are ignored once the screen is leaving.
        if (this.changed) {
            return;
        }
        switch (this.state) {
            case 0:
                switch (i) {
                    case 101:
                        switch (this.selectedIndex + 3) {
                            case 3:
                                // Level and difficulty each wrap within 0 to 2 in both directions.
                                this.level--;
                                if (this.level < 0) {
                                    this.level = 2;
                                    break;
                                }
                                break;
                            case 4:
                                this.difficulty--;
                                if (this.difficulty < 0) {
                                    this.difficulty = 2;
                                    break;
                                }
                                break;
                        }
                        rebuildOptions();
                        return;
                    case 102:
                        switch (this.selectedIndex + 3) {
                            case 3:
                                this.level++;
                                if (this.level > 2) {
                                    this.level = 0;
                                    break;
                                }
                                break;
                            case 4:
                                this.difficulty++;
                                if (this.difficulty > 2) {
                                    this.difficulty = 0;
                                    break;
                                }
                                break;
                        }
                        rebuildOptions();
                        return;
                    case 103:
                    case 104:
                        // Toggles between the two option lines, 0 and 1.
                        this.selectedIndex = Math.abs(this.selectedIndex - 1);
                        return;
                    case 105:
                    case 107:
                        setState(1);
                        return;
                    case 106:
                        exitTo(2);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (i) {
                    case 101:
                        // Moves the cursor left while skipping the first pick. Example: first pick
                        // 3, cursor 4 goes to 3, then to 2. From 0 it wraps to 8, or to 7 when 8
                        // is the first pick.
                        if (this.firstChoice == this.cursor - 1) {
                            this.cursor--;
                        }
                        if (this.cursor <= 0) {
                            this.cursor = 8;
                        } else {
                            this.cursor--;
                        }
                        if (this.firstChoice == this.cursor) {
                            this.cursor--;
                        }
                        return;
                    case 102:
                        // Moves the cursor right with the same skip. Example: first pick 0, cursor
                        // 8 wraps to 0, then moves on to 1.
                        if (this.firstChoice == this.cursor + 1) {
                            this.cursor++;
                        }
                        if (this.cursor >= 8) {
                            this.cursor = 0;
                        } else {
                            this.cursor++;
                        }
                        if (this.firstChoice == this.cursor) {
                            this.cursor++;
                        }
                        return;
                    case 105:
                    case 107:
                        // The first confirm stores the pick and moves the cursor to 0, or to 1 if
                        // 0 was picked, so the cursor does not rest on it. The second confirm
                        // stores the cursor as the second pick.
                        if (this.firstChoice == -1) {
                            this.firstChoice = this.cursor;
                            if (this.firstChoice == 0) {
                                this.cursor = 1;
                                return;
                            } else {
                                this.cursor = 0;
                                return;
                            }
                        }
                        this.secondChoice = this.cursor;
                        setState(2);
                        return;
                    case 106:
                        if (this.firstChoice == -1) {
                            setState(0);
                            return;
                        }
                        // Back undoes only the first pick and puts the cursor on it.
                        this.cursor = this.firstChoice;
                        this.firstChoice = -1;
                        this.secondChoice = -1;
                        return;
                    default:
                        return;
                }
            case 2:
                switch (i) {
                    case 101:
                    case 102:
                        if (this.cursor == 0) {
                            this.cursor = 1;
                            // Side 1 aims the animation at the frame halfway through the sequence,
                            // side 0 at frame 0.
                            this.target = GameController.coinSprite.getFrameCount() / 2;
                            this.bottomText = Language.strings[52];
                        } else {
                            this.cursor = 0;
                            this.target = 0;
                            this.bottomText = Language.strings[51];
                        }
                        this.startTime = System.currentTimeMillis();
                        return;
                    case 105:
                    case 107:
                        this.choice = this.cursor;
                        setState(3);
                        return;
                    case 106:
                        // Returns to the label step with both picks kept; see setState case 1.
                        setState(1);
                        return;
                    default:
                        return;
                }
            case 6:
                switch (i) {
                    case 105:
                    case 107:
                        setState(7);
                        return;
                    case 106:
                        exitTo(2);
                        return;
                    default:
                        return;
                }
            case 5:
                switch (i) {
                    case 101:
                    case 102:
                        if (this.cursor == 0) {
                            this.cursor = 1;
                        } else {
                            this.cursor = 0;
                        }
                        // The toggle is copied into pickedIndex, which state 7 hands to the score
                        // board.
                        this.pickedIndex = this.cursor;
                        return;
                    case 105:
                    case 107:
                        setState(7);
                        return;
                    case 106:
                        exitTo(2);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void update() {
        switch (this.state) {
            case 2:
                // Advances one frame per call until frame equals target, wrapping past the last
                // frame to 0, so switching sides always animates forward.
                if (this.target != this.frame) {
                    this.frame++;
                    if (this.frame >= GameController.coinSprite.getFrameCount()) {
                        this.frame = 0;
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (this.duration < System.currentTimeMillis() - this.startTime) {
                    setState(4);
                    return;
                }
                return;
            case 4:
                // The result stays on screen for 3000 ms before the winner or loser step.
                if (System.currentTimeMillis() - this.resultTime > 3000) {
                    if (this.won) {
                        setState(5);
                        return;
                    } else {
                        setState(6);
                        return;
                    }
                }
                return;
        }
    }

    public final void onEnter() {
    }

    private void initCoins() {
        // The sprite is created once, but its timing, position and anchor are set again each time
        // state 2 is entered.
        if (GameController.coinSprite == null) {
            GameController.coinSprite = new Sprite();
            GameController.coinSprite.setImageRects(Sprite.loadImage("coin"), MathUtil.spriteRects);
        }
        GameController.coinSprite.duration = 1200;
        GameController.coinSprite.setPosition(88, 131);
        GameController.coinSprite.anchor = 3;
    }

    private void exitTo(int i) {
        // Marks the screen as leaving before switching, which blocks further key handling.
        this.changed = true;
        this.app.softKeys.setLabels(null, null);
        System.gc();
        this.app.switchTo(i);
    }
}
