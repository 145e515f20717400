/*
 * Runs the pre-match setup as a state machine. State 0 picks overs and difficulty, 1 picks two of
 * nine teams, 2 picks a coin side, 3 spins the coin, 4 shows the outcome for three seconds, 5 or 6
 * sets the toss choice, and 7 fills the scoreboard and leaves. handleKey moves between states on
 * key codes, onShow advances the timed states 2 to 4 on each call, and paint draws what the
 * current state needs. The field selected is reused per state for the team, the coin side and the
 * toss choice, while the inherited selectedIndex picks the option row in state 0. Every state
 * change goes through setState, which prepares the fields that paint and handleKey read.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoinFlipScreen extends BaseScreen {

    /**
     * Coin sprite, built in state 2 and dropped by setState(1) and exitTo; paint and handleKey
     * read it in states 2 to 4 without a null check except in state 2 of paint.
     */
    private AnimatedSprite coin;
    /**
     * Frame the coin should rest on in state 2: 0 for side 0, half the frame count for side 1;
     * onShow walks coinFrame toward it one frame per call.
     */
    private int coinSteps;
    private int coinFrame;
    /**
     * Current step, 0 to 7, or -1 while setState runs its switch.
     */
    private int state;
    /**
     * startMillis marks the start of the spin in state 3, lastMillis the start of the current spin
     * loop, and waitStartMillis the start of the three-second result pause in state 4.
     */
    private long startMillis;
    private long lastMillis;
    private long waitStartMillis;
    /**
     * Total spin time in milliseconds, longer on a win; see setState case 3.
     */
    private int spinDuration;
    private String title = " ";
    private String subtitle = " ";
    /**
     * Per-state cursor: team index 0 to 8 in state 1, coin side 0 or 1 in state 2, toss choice 0
     * or 1 in states 5 and 6.
     */
    private int selected;
    /**
     * Team indexes picked in state 1; -1 means not picked yet. State 7 stores them as the two
     * scoreboard teams.
     */
    private int firstChoice = -1;
    private int secondChoice = -1;
    /**
     * Coin side confirmed in state 2, compared with the random draw in state 3.
     */
    private int guess = 0;
    private boolean won = false;
    /**
     * Coin frame shown once the spin ends.
     */
    private int spinTarget = 0;
    /**
     * Toss choice handed to the scoreboard as the selected team in state 7.
     */
    private int result = 0;
    private int difficulty = 0;
    /**
     * Index into GameConfig.overs; handleKey keeps it and difficulty within 0 to 2.
     */
    private int oversIndex = 0;
    private Image selectImage;
    private Image altImage;
    /**
     * Two team sprites for state 1: slot 0 for the first pick, slot 1 for the second.
     */
    private AnimatedSprite[] sprites;
    /**
     * Shared start time so both team sprites animate in step.
     */
    private long animStartMillis = 0;
    /**
     * Wrapped lines for the two option rows of state 0, filled by buildLabels.
     */
    private Vector[] labelLines;
    private String[] labels;
    /**
     * Whether paint draws the arrows image; cleared once the coin spins and in state 6.
     */
    private boolean showHint = true;
    Font font;

    public CoinFlipScreen(App app) {
        super(app);
        selectImage = AnimatedSprite.loadImage("bt");
        altImage = AnimatedSprite.loadImage("bl");
        startMillis = 0;
        selected = 0;
        font = Font.getFont(0, 0, Font.SIZE_MEDIUM);
        // Nine team names, indexed by the same 0 to 8 value that picks sprite image f0 to f8 and
        // ends up in the scoreboard teams.
        labels = new String[9];
        labels[0] = Language.texts[68];
        labels[1] = Language.texts[69];
        labels[2] = Language.texts[70];
        labels[3] = Language.texts[71];
        labels[4] = Language.texts[72];
        labels[5] = Language.texts[73];
        labels[6] = Language.texts[74];
        labels[7] = Language.texts[75];
        labels[8] = Language.texts[76];
        // Overs and difficulty start from the saved settings. State 7 writes them back, so the
        // next visit opens with the last choices.
        difficulty = app.settings[4];
        oversIndex = app.settings[3];
        // The option rows must exist before paint runs state 0.
        buildLabels();
        setState(0);
    }

    /**
     * Resets selected to 0 and holds state at -1 while preparing, so the state switches in paint
     * and handleKey skip their cases until the new state is stored at the end. Each case sets the
     * title texts and soft-key message its step needs.
     */
    public final void setState(int newState) {
        this.selected = 0;
        this.state = -1;
        switch (newState) {
            case 0: {
                app.engine.setMessage(Language.texts[29], Language.texts[27]);
                break;
            }
            case 1: {
                this.coin = null;
                this.title = " ";
                this.subtitle = " ";
                this.animStartMillis = System.currentTimeMillis();
                this.sprites = new AnimatedSprite[2];
                this.selected = 0;
                // Coming back from the coin step with both teams picked: rebuild slot 0 from the
                // first pick, then put the cursor on the second pick so refreshSprites rebuilds
                // slot 1 from it. createSprite reads selected, so selected must be set before each
                // call.
                if (this.secondChoice >= 0) {
                    this.selected = this.firstChoice;
                    this.createSprite(0);
                    this.selected = this.secondChoice;
                } else if (this.firstChoice >= 0) {
                    this.selected = this.firstChoice;
                    this.firstChoice = -1;
                    this.secondChoice = -1;
                }
                // Fills slot 1 after the two-pick branch above, otherwise slot 0, since
                // firstChoice is -1 in both other paths.
                this.refreshSprites();
                app.engine.setMessage(Language.texts[29], Language.texts[27]);
                break;
            }
            case 2: {
                this.sprites = null;
                this.coinFrame = 0;
                this.coinSteps = 0;
                this.selected = 0;
                // The coin starts on frame 0, matching selected 0.
                this.createCoin();
                this.title = Language.texts[49];
                this.subtitle = Language.texts[51];
                app.engine.setMessage(Language.texts[29], Language.texts[27]);
                break;
            }
            case 3: {
                // The player wins when GameConfig.randomRange(0, 2) equals the guessed side.
                this.won = GameConfig.randomRange(0, 2) == this.guess;
                this.startMillis = System.currentTimeMillis();
                this.lastMillis = this.startMillis;
                if (this.won) {
                    // A win stops on frame 6 * guess and a loss on 6 * (1 - guess), so guess 1
                    // ends on frame 6 or on frame 0.
                    this.spinTarget = 6 * this.guess;
                    // With the 1200 ms coin cycle set in createCoin this spins 3600 ms on a win
                    // and 3000 ms on a loss.
                    this.spinDuration = 3 * this.coin.duration;
                } else {
                    this.spinTarget = 6 * Math.abs(this.guess - 1);
                    this.spinDuration = 2 * this.coin.duration + this.coin.duration / 2;
                }
                app.engine.setMessage(null, null);
                break;
            }
            case 4: {
                // onShow measures the three-second pause from this moment.
                this.waitStartMillis = System.currentTimeMillis();
                if (this.won) {
                    this.title = Language.texts[46];
                } else {
                    this.title = Language.texts[47];
                }
                app.engine.setMessage(null, null);
                break;
            }
            case 5: {
                this.showHint = true;
                this.title = Language.texts[85];
                app.engine.setMessage(Language.texts[29], Language.texts[27]);
                break;
            }
            case 6: {
                this.showHint = false;
                this.title = Language.texts[53];
                // The toss choice is drawn at random; both result and the shown cursor take it.
                this.result = this.selected = GameConfig.randomRange(0, 2);
                app.engine.setMessage(Language.texts[29], Language.texts[27]);
                break;
            }
            case 7: {
                app.engine.setMessage(null, null);
                app.resetGame();
                app.scoreboard.setSelectedTeam(this.result);
                app.scoreboard.innings = 0;
                // The toss choice decides which side index the first pick takes: 0 when the
                // scoreboard reports the selected team, else 1; the second pick takes the other
                // index.
                app.scoreboard.side = app.scoreboard.isSelectedTeam() ? 0 : 1;
                app.scoreboard.otherSide = app.scoreboard.isSelectedTeam() ? 1 : 0;
                app.scoreboard.teams[app.scoreboard.side] = this.firstChoice;
                app.scoreboard.teams[app.scoreboard.otherSide] = this.secondChoice;
                app.scoreboard.oversLimit = GameConfig.overs[this.oversIndex];
                app.scoreboard.setDifficulty(this.difficulty);
                app.settings[4] = this.difficulty;
                app.settings[3] = this.oversIndex;
                // exitTo releases images and switches screens, so it runs after every scoreboard
                // and settings write.
                this.exitTo(3);
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Builds the two option rows. Row i matches selectedIndex i: 0 is overs from oversIndex and 1
     * is the difficulty. Each row is wrapped to 230 px into a Vector of lines, so it must
     * be rebuilt whenever either index changes.
     */
    public final void buildLabels() {
        this.labelLines = new Vector[2];
        int i = 0;
        while (i < 2) {
            String text = "";
            // The +3 offset gives the same case numbers handleKey uses with selectedIndex + 3.
            switch (i + 3) {
                case 3: {
                    text = new StringBuffer().append(Language.texts[23]).append(" ").append(GameConfig.overs[this.oversIndex]).toString();
                    break;
                }
                case 4: {
                    text = new StringBuffer().append(Language.texts[24]).append(" ").toString();
                    switch (this.difficulty) {
                        case 0: {
                            text = new StringBuffer().append(text).append(Language.texts[16]).toString();
                            break;
                        }
                        case 1: {
                            text = new StringBuffer().append(text).append(Language.texts[17]).toString();
                            break;
                        }
                        case 2: {
                            text = new StringBuffer().append(text).append(Language.texts[18]).toString();
                            break;
                        }
                    }
                    break;
                }
            }
            // One row can wrap into several lines; paint highlights all of them together.
            this.labelLines[i] = BaseScreen.wrapText(text, this.font, 230);
            ++i;
        }
    }

    public final void paint(Graphics g) {
        drawBackground(g, false);
        BaseScreen.drawAnimatedBanner(g, app.ballImage, null, app.cricketImages[app.cricketImages.length - 1], 0L);
        g.setFont(this.font);
        switch (this.state) {
            case 0: {
                // The title starts one line below y 110; each wrapped line then moves down by font
                // height plus 4.
                int y = 110 + (this.font.getHeight() + 4);
                g.setFont(getTitleFont());
                BaseScreen.drawOutlinedText(g, Language.texts[6], false, 120, y, 17, 16039238, 0);
                y += getTitleFont().getHeight() + 4;
                g.setFont(this.font);
                int i = 0;
                while (i < this.labelLines.length) {
                    int j = 0;
                    while (j < this.labelLines[i].size()) {
                        // Every line of row i is highlighted while selectedIndex equals i.
                        BaseScreen.drawOutlinedText(g, (String) this.labelLines[i].elementAt(j), this.selectedIndex == i, 120, y, 17);
                        y += this.font.getHeight() + 4;
                        ++j;
                    }
                    ++i;
                }
                break;
            }
            case 1: {
                try {
                    BaseScreen.drawOutlinedText(g, Language.texts[44], false, 30, 110, 20);
                    // Before the first pick slot 0 shows the team under the cursor; after it, slot
                    // 0 keeps the first pick and slot 1 follows the cursor.
                    int labelIndex = this.firstChoice == -1 ? this.selected : this.firstChoice;
                    if (this.sprites[0] != null) {
                        this.sprites[0].drawByTime(g, this.animStartMillis);
                        // The name sits 20 px right of the widest sprite frame, centred on the
                        // sprite's anchor height.
                        int[] position = this.sprites[0].getPosition();
                        BaseScreen.drawOutlinedText(g, this.labels[labelIndex], false,
                                position[0] + this.sprites[0].getMaxWidth() + 20,
                                position[1] - g.getFont().getHeight() / 2, 20);
                    }
                    if (this.firstChoice != -1 && this.sprites[1] != null) {
                        BaseScreen.drawOutlinedText(g, Language.texts[45], false, 30, 170, 20);
                        this.sprites[1].drawByTime(g, this.animStartMillis);
                        int[] position = this.sprites[1].getPosition();
                        BaseScreen.drawOutlinedText(g, this.labels[this.selected], false,
                                position[0] + this.sprites[1].getMaxWidth() + 20,
                                position[1] - g.getFont().getHeight() / 2, 20);
                    }
                    break;
                }
                catch (Exception ex) {
                    break;
                }
            }
            case 2: {
                // Nothing to draw until createCoin has run.
                if (this.coin == null) break;
                this.coin.drawFrame(g, this.coinFrame);
                break;
            }
            case 3: {
                g.setFont(Font.getFont(0, 0, Font.SIZE_MEDIUM));
                this.showHint = false;
                // While the spin time lasts, the coin animates; once it has passed, paint shows
                // the final frame even before onShow switches to state 4.
                if (this.spinDuration >= System.currentTimeMillis() - this.startMillis) {
                    this.subtitle = Language.texts[50];
                    // keep the spin animation looping while the flip lasts
                    if (this.coin.duration <= System.currentTimeMillis() - this.lastMillis) {
                        // This works out to lastMillis + coin.duration, so the next cycle starts
                        // where the last ended and keeps any overrun: lastMillis 1000, duration
                        // 1200, now 2500 gives 2200, 300 ms into the new cycle.
                        this.lastMillis = System.currentTimeMillis() - (System.currentTimeMillis() - this.lastMillis - this.coin.duration);
                    }
                    this.coin.drawByTime(g, this.lastMillis);
                    break;
                }
                this.coin.drawFrame(g, this.spinTarget);
                break;
            }
            case 4: {
                this.coin.drawFrame(g, this.spinTarget);
                break;
            }
            case 5: 
            case 6: {
                // In state 5 the player flips selected with the arrows; in state 6 it holds the
                // random pick.
                if (this.selected == 0) {
                    this.subtitle = Language.texts[54];
                } else {
                    this.subtitle = Language.texts[55];
                }
                if (this.selected == 0) {
                    g.drawImage(this.selectImage, 120, 170, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                g.drawImage(this.altImage, 120, 170, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            default: {
                break;
            }
        }
        // Title, subtitle and hint are drawn in every state, on top of the state-specific content.
        g.setFont(Font.getFont(0, 0, Font.SIZE_MEDIUM));
        BaseScreen.drawOutlinedText(g, this.title, false, 120, 120, 17);
        BaseScreen.drawOutlinedText(g, this.subtitle, false, 120, 210, 17);
        if (this.showHint) {
            g.drawImage(app.arrowsImage, 120, 306, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void handleKey(int keyEvent) {
        // Once exitTo has set changed, keys are ignored.
        if (this.changed) return;
        switch (this.state) {
            case 0: {
                switch (keyEvent) {
                    // Keys 101 and 102 step the focused option down or up, wrapping within 0 to 2,
                    // then rebuild the rows so the new value shows.
                    case 101: {
                        switch (this.selectedIndex + 3) {
                            case 3: {
                                --this.oversIndex;
                                if (this.oversIndex >= 0) break;
                                this.oversIndex = 2;
                                break;
                            }
                            case 4: {
                                --this.difficulty;
                                if (this.difficulty >= 0) break;
                                this.difficulty = 2;
                                break;
                            }
                        }
                        this.buildLabels();
                        break;
                    }
                    case 102: {
                        switch (this.selectedIndex + 3) {
                            case 3: {
                                ++this.oversIndex;
                                if (this.oversIndex <= 2) break;
                                this.oversIndex = 0;
                                break;
                            }
                            case 4: {
                                ++this.difficulty;
                                if (this.difficulty <= 2) break;
                                this.difficulty = 0;
                                break;
                            }
                        }
                        this.buildLabels();
                        break;
                    }
                    case 103: 
                    case 104: {
                        // Only two rows, so this toggles 0 and 1.
                        this.selectedIndex = Math.abs(this.selectedIndex - 1);
                        break;
                    }
                    case 105: 
                    case 107: {
                        this.setState(1);
                        break;
                    }
                    case 106: {
                        this.exitTo(2);
                        break;
                    }
                }
                return;
            }
            case 1: {
                switch (keyEvent) {
                    case 101: {
                        // step back, skipping the team already chosen
                        if (this.firstChoice == this.selected - 1) {
                            --this.selected;
                        }
                        // Example with firstChoice 3 and selected 4: the check above drops to 3,
                        // this step to 2, and the check below leaves 2. From 0 the cursor wraps to
                        // 8, or to 7 if 8 is the first pick.
                        if (this.selected <= 0) {
                            this.selected = 8;
                        } else {
                            --this.selected;
                        }
                        if (this.firstChoice == this.selected) {
                            --this.selected;
                        }
                        this.refreshSprites();
                        break;
                    }
                    case 102: {
                        // step forward, skipping the team already chosen
                        if (this.firstChoice == this.selected + 1) {
                            ++this.selected;
                        }
                        // Mirror of the back step: with firstChoice 0 and selected 8 the cursor
                        // wraps to 0, then the check below moves it to 1.
                        if (this.selected >= 8) {
                            this.selected = 0;
                        } else {
                            ++this.selected;
                        }
                        if (this.firstChoice == this.selected) {
                            ++this.selected;
                        }
                        this.refreshSprites();
                        break;
                    }
                    case 105: 
                    case 107: {
                        // The first confirm stores the pick and moves the cursor to the lowest
                        // other team; the second completes the pair and starts the coin step.
                        if (this.firstChoice == -1) {
                            this.firstChoice = this.selected;
                            if (this.firstChoice == 0) {
                                this.selected = 1;
                            } else {
                                this.selected = 0;
                            }
                            this.refreshSprites();
                            break;
                        }
                        this.secondChoice = this.selected;
                        this.setState(2);
                        break;
                    }
                    case 106: {
                        // Back with no pick returns to the options; with a first pick it undoes
                        // that pick and leaves the cursor on it.
                        if (this.firstChoice == -1) {
                            this.setState(0);
                            break;
                        }
                        this.selected = this.firstChoice;
                        this.firstChoice = -1;
                        this.secondChoice = -1;
                        this.refreshSprites();
                        break;
                    }
                }
                return;
            }
            case 2: {
                switch (keyEvent) {
                    case 101: 
                    case 102: {
                        if (this.selected == 0) {
                            this.selected = 1;
                            // Side 1 targets the middle frame; onShow turns the coin there frame
                            // by frame.
                            this.coinSteps = this.coin.getFrameCount() / 2;
                            this.subtitle = Language.texts[52];
                        } else {
                            this.selected = 0;
                            this.coinSteps = 0;
                            this.subtitle = Language.texts[51];
                        }
                        this.startMillis = System.currentTimeMillis();
                        break;
                    }
                    case 105: 
                    case 107: {
                        // The confirmed side is what state 3 compares with the draw.
                        this.guess = this.selected;
                        this.setState(3);
                        break;
                    }
                    case 106: {
                        // Both picks are kept, so setState(1) rebuilds both sprites.
                        this.setState(1);
                        break;
                    }
                }
                return;
            }
            case 5: {
                switch (keyEvent) {
                    case 101: 
                    case 102: {
                        if (this.selected == 0) {
                            this.selected = 1;
                        } else {
                            this.selected = 0;
                        }
                        // result follows the shown choice. With no break here, state 5 runs on
                        // into the state 6 keys, where confirm goes to state 7 and back leaves the
                        // screen.
                        this.result = this.selected;
                    }
                }
            }
            case 6: {
                switch (keyEvent) {
                    case 105: 
                    case 107: {
                        this.setState(7);
                        break;
                    }
                    case 106: {
                        this.exitTo(2);
                        break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Advances the timed states once per call: turns the coin one frame toward coinSteps in state
     * 2, ends the spin in state 3 and ends the result pause in state 4.
     */
    public final void onShow() {
        switch (this.state) {
            case 2: {
                if (this.coinSteps == this.coinFrame) break;
                ++this.coinFrame;
                // Past the last frame the coin wraps to 0, so it always turns in the same
                // direction.
                if (this.coinFrame < this.coin.getFrameCount()) break;
                this.coinFrame = 0;
                break;
            }
            case 3: {
                if (this.spinDuration >= System.currentTimeMillis() - this.startMillis) break;
                this.setState(4);
                break;
            }
            case 4: {
                // After 3000 ms a win lets the player choose (state 5); a loss goes to a random
                // pick (state 6).
                if (System.currentTimeMillis() - this.waitStartMillis <= 3000) break;
                if (this.won) {
                    this.setState(5);
                    break;
                }
                this.setState(6);
                break;
            }
        }
    }

    public final void init() {
    }

    private void refreshSprites() {
        int index = this.firstChoice != -1 ? 1 : 0;
        this.createSprite(index);
    }

    /**
     * Builds the sprite for slot index from the team in selected, using image f plus that number,
     * placed at y 145 for slot 0 and 205 for slot 1.
     */
    private void createSprite(int index) {
        this.sprites[index] = new AnimatedSprite();
        this.sprites[index].setImageFrames(AnimatedSprite.loadImage(new StringBuffer().append("f").append(String.valueOf(this.selected)).toString()), GameConfig.buttonFrames);
        this.sprites[index].duration = 1000;
        this.sprites[index].looping = true;
        this.sprites[index].setPosition(30, 145 + index * 60);
        this.sprites[index].anchor = Graphics.VCENTER | Graphics.LEFT;
    }

    /**
     * One cycle through the coin frames takes 1200 ms, which sets the spin times in setState case
     * 3.
     */
    private void createCoin() {
        this.coin = new AnimatedSprite();
        this.coin.setImageFrames(AnimatedSprite.loadImage("coin"), GameConfig.digitFrames);
        this.coin.duration = 1200;
        this.coin.setPosition(120, 176);
        this.coin.anchor = Graphics.VCENTER | Graphics.HCENTER;
    }

    /**
     * Sets changed first so handleKey ignores further keys, then drops image and sprite references
     * and requests garbage collection before switching to screen id.
     */
    private void exitTo(int id) {
        this.changed = true;
        this.coin = null;
        this.altImage = null;
        this.selectImage = null;
        this.sprites = null;
        app.engine.setMessage(null, null);
        System.gc();
        app.changeScreen(id);
    }
}
