/*
 * Runs the pre-match setup as a small state machine. State 0 edits match length and difficulty, 1
 * picks two of nine entries, 2 picks a coin side, 3 animates the toss, 4 shows its result, 5 or 6
 * settle the toss decision, and 7 hands everything to Main.game and leaves. setState does each
 * state's entry work, keyPressed moves between states, update advances the timed states, and paint
 * draws the current state plus the shared top and bottom texts. selected, firstSlot and secondSlot
 * carry the picks from one state to the next.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen {

    private Sprite mainSprite;
    private String topText;
    private String bottomText;
    /**
     * Current state 0 to 7, or -1 while setState is running a state's entry work.
     */
    private int state;
    /**
     * Coin frame drawn in state 2; update steps it one frame per tick toward halfFrame.
     */
    private int frameIndex;
    /**
     * Frame the coin comes to rest on in state 2: 0 for side 0, half the sprite's frame count for
     * side 1.
     */
    private int halfFrame;
    /**
     * Start of the toss animation in state 3, also reset when the side changes in state 2.
     */
    private long startTime;
    /**
     * Animation clock passed to the coin sprite during the toss; it moves in whole frameDuration
     * steps.
     */
    private long lastTime;
    /**
     * Moment state 4 began; update leaves state 4 once 3000 ms have passed since it.
     */
    private long pressTime;
    private int duration;
    /**
     * Time value passed to both slot sprites when they are drawn in state 1.
     */
    private long timeBase;
    /**
     * Highlighted option: a slot 0 to 8 in state 1, or 0 and 1 in states 2, 5 and 6.
     */
    private int selected;
    /**
     * -1 until the first pick is confirmed in state 1; navigation then skips this slot.
     */
    private int firstSlot;
    /**
     * -1 until the second pick is confirmed; setState(1) uses it to restore both rows when coming
     * back from state 2.
     */
    private int secondSlot;
    /**
     * Coin side confirmed in state 2; compared with a random value to decide won.
     */
    private int choice;
    private boolean won;
    private int targetFrame;
    /**
     * The 0 or 1 chosen in state 5 or 6, handed to setTossDecision in state 7.
     */
    private int soundSetting;
    /**
     * Difficulty 0 to 2, read from and written back to Main.settings[4]; levelSetting is the 0 to
     * 2 index into Tables.matchLengths, stored in Main.settings[3].
     */
    private int modeSetting;
    private int levelSetting;
    /**
     * Wrapped rows for each menu entry of state 0: [0] match length, [1] difficulty.
     */
    private Vector[] lines;
    private String[] labels;
    private boolean showHint;
    /**
     * [0] shows the first pick's slot, [1] the second's; created anew each time state 1 is
     * entered.
     */
    private Sprite[] sprites;
    private Image imageOff;
    private Image imageOn;
    Font font;

    public MenuScreen(App app) {
        super(app);
        this.topText = " ";
        this.bottomText = " ";
        this.frameIndex = 0;
        this.halfFrame = 0;
        this.timeBase = 0L;
        this.firstSlot = -1;
        this.secondSlot = -1;
        this.choice = 0;
        this.won = false;
        this.targetFrame = 0;
        this.soundSetting = 0;
        this.modeSetting = 0;
        this.levelSetting = 0;
        this.showHint = true;
        imageOff = Sprite.loadImage("bt");
        imageOn = Sprite.loadImage("bl");
        this.startTime = 0L;
        this.selected = 0;
        this.font = Font.getFont(0, 0, 0);
        // One label per slot 0 to 8, shown next to the slot sprites in state 1.
        this.labels = (new String[]{
            Strings.text[68], Strings.text[69], Strings.text[70], Strings.text[71], Strings.text[72], Strings.text[73],
           Strings.text[74], Strings.text[75], Strings.text[76]
        });
        // Settings are read before buildMenuText so the first menu shows the stored values.
        this.modeSetting = Main.settings[4];
        this.levelSetting = Main.settings[3];
        this.buildMenuText();
        this.setState(0);
    }

    public final void setState(int state) {
        // Every state starts with selected at 0; cases that need another value overwrite it.
        this.selected = 0;
        // The new state is stored only after the entry work below; case 7 leaves the screen before
        // that.
        this.state = -1;
        switch (state) {
            case 0:
                Main.softKeys.setLabels(Strings.text[29], Strings.text[27]);
                break;

            case 1:
                this.mainSprite = null;
                this.topText = " ";
                this.bottomText = " ";
                this.timeBase = System.currentTimeMillis();
                this.sprites = new Sprite[2];
                this.selected = 0;
                // Coming back from state 2 with both picks made: sprite 0 is rebuilt for firstSlot
                // (initSprite reads selected), then selected moves to secondSlot so the second row
                // resumes there.
                if (this.secondSlot >= 0) {
                    this.selected = this.firstSlot;
                    this.initSprite(0);
                    this.selected = this.secondSlot;
                } else if (this.firstSlot >= 0) {
                    this.selected = this.firstSlot;
                    this.firstSlot = -1;
                    this.secondSlot = -1;
                }
                // Builds sprite 1 when firstSlot is set, otherwise sprite 0.
                this.initSelectedSprite();
                Main.softKeys.setLabels(Strings.text[29], Strings.text[27]);
                break;

            case 2:
                this.sprites = null;
                this.frameIndex = 0;
                this.halfFrame = 0;
                this.selected = 0;
                this.initCoinSprite();
                this.topText = Strings.text[49];
                this.bottomText = Strings.text[51];
                Main.softKeys.setLabels(Strings.text[29], Strings.text[27]);
                break;

            case 3:
                // The toss is won when Tables.random(0, 2) equals the chosen side.
                this.won = Tables.random(0, 2) == this.choice;
                this.startTime = System.currentTimeMillis();
                this.lastTime = this.startTime;
                if (this.won) {
                    // targetFrame is the first frame of one half of Tables.coinFrames: the chosen
                    // half on a win, the other half on a loss. With 8 frames, side 0 gives 0 and
                    // side 1 gives 4.
                    this.targetFrame = Tables.coinFrames.length / 2 * this.choice;
                    // A win runs for 3 frame durations and a loss for 2.5, e.g. 3600 ms against
                    // 3000 ms with the 1200 ms that initCoinSprite sets.
                    this.duration = 3 * this.mainSprite.frameDuration;
                } else {
                    this.targetFrame = Tables.coinFrames.length / 2 * Math.abs(this.choice - 1);
                    this.duration = 2 * this.mainSprite.frameDuration + this.mainSprite.frameDuration / 2;
                }
                Main.softKeys.setLabels(null, null);
                break;

            case 4:
                this.pressTime = System.currentTimeMillis();
                if (this.won) {
                    this.topText = Strings.text[46];
                } else {
                    this.topText = Strings.text[47];
                }
                Main.softKeys.setLabels(null, null);
                break;

            case 5:
                this.showHint = true;
                this.topText = Strings.text[85];
                Main.softKeys.setLabels(Strings.text[29], Strings.text[27]);
                break;

            case 6:
                this.showHint = false;
                this.topText = Strings.text[53];
                // The decision is made at random here; selected only drives the picture and text
                // in paint, since keyPressed gives state 6 no arrow handling.
                this.selected = Tables.random(0, 2);
                this.soundSetting = this.selected;
                Main.softKeys.setLabels(Strings.text[29], Strings.text[27]);
                break;

            case 7:
                Main.softKeys.setLabels(null, null);
                Main.prepareGame();
                Main.game.setTossDecision(this.soundSetting);
                Main.game.phase = 0;
                // The user's pick goes into whichever of slots 0 and 1 userFirst() names, and the
                // other pick into the remaining slot.
                Main.game.userSlot = Main.game.userFirst() ? 0 : 1;
                Main.game.cpuSlot = Main.game.userFirst() ? 1 : 0;
                Main.game.teams[Main.game.userSlot] = this.firstSlot;
                Main.game.teams[Main.game.cpuSlot] = this.secondSlot;
                Main.game.matchLength = Tables.matchLengths[this.levelSetting];
                Main.game.setDifficulty(this.modeSetting);
                // The menu values are stored so the next MenuScreen starts from them.
                Main.settings[4] = this.modeSetting;
                Main.settings[3] = this.levelSetting;
                this.exitTo(3);
                break;

            default:
                break;
        }
new StringBuffer().append("stateSeted:").append(state).toString();
        this.state = state;
    }

    /**
     * Rebuilds both menu rows from levelSetting and modeSetting, so it must run after each change
     * for paint to show it. i+3 maps row 0 to the match length text (levelSetting 1 shows
     * Tables.matchLengths[1]) and row 1 to the difficulty name. Each row is wrapped to 118 pixels
     * in font, so one entry may take several drawn lines.
     */
    public final void buildMenuText() {
        String s;
        lines = new Vector[2];
        for (int i = 0; i < 2; i++) {
            s = "";
            switch (i+3) {
                case 3:
                    s = new StringBuffer().append(Strings.text[23]).append(" ").append(Tables.matchLengths[levelSetting]).toString();
                    break;
                case 4:
                    s = new StringBuffer().append(Strings.text[24]).append(" ").toString();
                    switch (modeSetting) {
                        case 0:
                            s = new StringBuffer().append(s).append(Strings.text[16]).toString();
                            break;

                        case 1:
                            s = new StringBuffer().append(s).append(Strings.text[17]).toString();
                            break;

                        case 2:
                            s = new StringBuffer().append(s).append(Strings.text[18]).toString();
                            break;

                        default:
                            // Nothing to do.
                    }
                    break;
                default:
                    break;
            }
            lines[i] = BaseScreen.wrapText(s, font, 118);
        }
    }

    /**
     * Draws the background, the current state's content, then topText at y 56, bottomText at y 123
     * and the key hint when showHint is set. Some cases also rewrite those texts, so they follow
     * selected as it changes.
     */
    public final void paint(Graphics g) {
        int h,d,lienansHeight;
        drawBackground(g, false);
        g.setFont(font);
        switch (this.state) {
            case 0:
                d = 0;
                lienansHeight = 0;
                int curY = 36;
                h = font.getHeight()+2;
                curY = curY-2+h;// linedown
                g.setFont(getTitleFont());
                // The title uses the title font; the regular font is restored afterwards for the
                // menu rows.
                drawTextColored(g, Strings.text[6], false, 64, curY, 17,
                        0xf4bd46, lienansHeight);
            
                curY += getTitleFont().getHeight()+2;// linedown
                h = font.getHeight()+2;
                g.setFont(font);
                // Every wrapped row of an entry is highlighted when that entry's index equals
                // cursor.
                for (int i = 0; i < lines.length; i++) {
                    for (int j = 0; j < lines[i].size(); j++) {
                        drawText(g, ((String)lines[i].elementAt(j)), cursor == i, 64, curY, 17);
                        curY += h;// linedown
                    }
                }
                break;

            case 1:
                try {
                    drawText(g, Strings.text[44], false, 30, 46, 20);
                    // The first row shows the live selection until the first pick is made, then
                    // firstSlot; the second row always shows selected.
                    int slot = 0;
                    if (this.firstSlot == -1) {
                        slot = this.selected;
                    } else {
                        slot = this.firstSlot;
                    }
                    if (this.sprites[0] != null) {
                        this.sprites[0].draw(g, this.timeBase);
                        int[] position = this.sprites[0].getPosition();
                        // The label sits 20 pixels right of the sprite, vertically centred on its
                        // position.
                        drawText(g, this.labels[slot], 
                            false, position[0] + this.sprites[0].getWidth() + 20,
                            position[1] - g.getFont().getHeight() / 2, 20);
                    }
                    if (this.firstSlot != -1 && this.sprites[1] != null) {
                        drawText(g, Strings.text[45], false, 30, 96, 20);
                        this.sprites[1].draw(g, this.timeBase);
                        int[] position = this.sprites[1].getPosition();
                        drawText(g, this.labels[this.selected], 
                            false, position[0] + this.sprites[1].getWidth() + 20,
                            position[1] - g.getFont().getHeight() / 2, 20);
                    }
                } catch (Exception e) {
                }
                break;

            case 2:
                if (this.mainSprite != null) {
                    this.mainSprite.draw(g, this.frameIndex);
                }
                break;

            case 3:
                g.setFont(Font.getFont(0, 0, 0));
                this.showHint = false;
                // While the toss lasts, lastTime moves forward by one frameDuration whenever at
                // least that long has passed since it (the expression comes to about lastTime +
                // frameDuration), and the sprite is drawn from it. Afterwards the sprite rests on
                // targetFrame.
                if (this.duration >= System.currentTimeMillis() - this.startTime) {
                    this.bottomText = Strings.text[50];
                    if (this.mainSprite.frameDuration <= System.currentTimeMillis() - this.lastTime) {
                        this.lastTime = System.currentTimeMillis() - (System.currentTimeMillis() - this.lastTime - this.mainSprite.frameDuration);
                    }
                    this.mainSprite.draw(g, this.lastTime);
                } else {
                    this.mainSprite.draw(g, this.targetFrame);
                }
                break;

            case 4:
                this.mainSprite.draw(g, this.targetFrame);
                break;

            case 5:
            case 6:
                // In states 5 and 6 both the bottom text and the image follow selected.
                if (this.selected == 0) {
                    this.bottomText = Strings.text[54];
                } else {
                    this.bottomText = Strings.text[55];
                }
                if (this.selected == 0) {
                    g.drawImage(this.imageOff, 64, 90, 3);
                } else {
                    g.drawImage(this.imageOn, 64, 90, 3);
                }
                break;
            default:
                break;
        }
        g.setFont(Font.getFont(0, 0, 0));
        drawText(g, this.topText, false, 64, 56, 17);
        drawText(g, this.bottomText, false, 64, 123, 17);
        if (this.showHint) {
            g.drawImage(Main.keyHintImage, 64, 153, 3);
        }
    }

    /**
     * Keys are ignored once exitTo has set closing. States 0 to 2 handle their own keys and
     * return. States 5 and 6 go on to the shared switch at the end, where 106 leaves for screen 2
     * and 105 or 107 start the match. States 3, 4 and -1 ignore keys.
     */
    public final void keyPressed(int jKey) {
        if (this.closing) {
            return;
        }
        switch (this.state) {
            case 0:
                switch (jKey) {
                    case 101:
                        // cursor+3 matches buildMenuText's numbering: row 0 is the match length,
                        // row 1 the difficulty. Both values wrap within 0 to 2.
                        switch (cursor+3) {
                            case 3:
                                this.levelSetting--;
                                if (this.levelSetting < 0) {
                                    this.levelSetting = 2;
                                }
                            break;
                            case 4:
                                this.modeSetting--;
                                if (this.modeSetting < 0) {
                                    this.modeSetting = 2;
                                }
                            break;
                            default:
                                   break;
                    
                        }
                        buildMenuText();
                        break;

                    case 102:
                        switch (cursor+3) {
                            case 3:
                                this.levelSetting++;
                                if (this.levelSetting > 2) {
                                    this.levelSetting = 0;
                                }
                                break;

                            case 4:
                                this.modeSetting++;
                                if (this.modeSetting > 2) {
                                    this.modeSetting = 0;
                                }
                                break;
                           default:
                                break;
                        }
                        buildMenuText();
                        break;

                    default:
                        switch (jKey) {
                            case 103:
                            case 104:
                                // cursor toggles between 0 and 1, so either key moves to the other
                                // row.
                                cursor = Math.abs(cursor - 1);
                                break;

                            case 106:
                                this.exitTo(2);
                                break;

                            case 105:
                            case 107:
                                this.setState(1);
                                break;

                            default:
                                break;
                        }
                        break;
                }

                return;

            case 1:
                switch (jKey) {
                    case 106:
                        // Back: before the first pick this returns to the menu; after it, the
                        // first pick is undone and its slot becomes the highlighted entry again.
                        if (this.firstSlot == -1) {
                            this.setState(0);
                        } else {
                            this.selected = this.firstSlot;
                            this.firstSlot = -1;
                            this.secondSlot = -1;
                            this.initSelectedSprite();
                        }
                        break;

                    case 105:
                    case 107:
                        if (this.firstSlot == -1) {
                            // After the first pick, selected moves to 0, or to 1 when slot 0 was
                            // taken, so the second pick never starts on the first.
                            this.firstSlot = this.selected;
                            if (this.firstSlot == 0) {
                                this.selected = 1;
                            } else {
                                this.selected = 0;
                            }
                            this.initSelectedSprite();
                        } else {
                            this.secondSlot = this.selected;
                            this.setState(2);
                        }
                        break;

                    case 101:
                        // Moves back over slots 0 to 8, wrapping from 0 to 8 and skipping
                        // firstSlot. With firstSlot 3 and selected 4, the first check gives 3 and
                        // the decrement gives 2. With firstSlot 8 and selected 0, the wrap gives 8
                        // and the last check gives 7.
                        if (this.firstSlot == this.selected - 1) {
                            this.selected--;
                        }
                        if (this.selected <= 0) {
                            this.selected = 8;
                        } else {
                            this.selected--;
                        }
                        if (this.firstSlot == this.selected) {
                            this.selected--;
                        }
                        this.initSelectedSprite();
                        break;

                    case 102:
                        // Mirror of the previous case, moving forward with a wrap from 8 to 0;
                        // e.g. firstSlot 0 and selected 8 wrap to 0, then step on to 1.
                        if (this.firstSlot == this.selected + 1) {
                            this.selected++;
                        }
                        if (this.selected >= 8) {
                            this.selected = 0;
                        } else {
                            this.selected++;
                        }
                        if (this.firstSlot == this.selected) {
                            this.selected++;
                        }
                        this.initSelectedSprite();
                        break;

                    default:
                        break;
                }
                return;

            case 2:
                switch (jKey) {
                    case 106:
                        this.setState(1);
                        break;

                    case 105:
                    case 107:
                        this.choice = this.selected;
                        this.setState(3);
                        break;

                    case 101:
                    case 102:
                        // Switching side sets halfFrame to the start of that side's frames, and
                        // update then turns frameIndex forward to it. The bottom text names the
                        // side now chosen.
                        if (this.selected == 0) {
                            this.selected = 1;
                            this.halfFrame = this.mainSprite.getFrameCount() / 2;
                            this.bottomText = Strings.text[52];
                        } else {
                            this.selected = 0;
                            this.halfFrame = 0;
                            this.bottomText = Strings.text[51];
                        }
                        this.startTime = System.currentTimeMillis();
                        break;

                    default:
                        break;
                }
                return;

            case 5:
                switch (jKey) {
                    case 101:
                    case 102:
                        if (this.selected == 0) {
                            this.selected = 1;
                        } else {
                            this.selected = 0;
                        }
                        this.soundSetting = this.selected;
                        break;

                    default:
                        break;
                }
                // break instead of return, so the shared key handling after this switch also
                // applies.
                break;

            // State 6 has no keys of its own but still uses the shared ones below.
            case 6:
                break;

            default:
                return;
        }
        switch (jKey) {
            case 106:
                this.exitTo(2);
                break;

            case 105:
            case 107:
                this.setState(7);
                break;

            default:
                break;
        }
    }

    public final void update() {
        switch (this.state) {
            case 2:
                // The coin turns one frame per tick until frameIndex reaches halfFrame, wrapping
                // at the frame count.
                if (this.halfFrame != this.frameIndex) {
                    this.frameIndex++;
                    if (this.frameIndex >= this.mainSprite.getFrameCount()) {
                        this.frameIndex = 0;
                    }
                }
                break;

            case 3:
                // The toss ends on the first tick after duration has passed since startTime, the
                // same test paint uses to switch to targetFrame.
                if (this.duration < System.currentTimeMillis() - this.startTime) {
                    this.setState(4);
                    return;
                }
                break;

            case 4:
                // After 3000 ms of result text, a win leads to state 5 (the user decides) and a
                // loss to state 6 (random decision).
                if (System.currentTimeMillis() - this.pressTime > 3000L) {
                    if (this.won) {
                        this.setState(5);
                    } else {
                         this.setState(6);
                    }
                    return;
                }
                break;

            default:
                break;
        }
    }

    public final void onHide() {
    }

    /**
     * Builds the sprite for the row being picked: row 1 once firstSlot is set, otherwise row 0.
     */
    private void initSelectedSprite() {
        int index=0;
        if (this.firstSlot != -1) {
            index = 1;
        } else {
            index = 0;
        }
        this.initSprite(index);
    }

    /**
     * Builds a looping sprite from the 9 by 1 "fall" grid whose seven frames all use index
     * selected, so selected must already be on the wanted slot. Row 0 sits at y 81 and row 1 at y
     * 131.
     */
    private void initSprite(int index) {
        this.sprites[index] = new Sprite();
        this.sprites[index].setImageGrid(Sprite.loadImage("fall"), 9, 1, new int[]{
         this.selected, this.selected, this.selected, this.selected, this.selected, this.selected, this.selected});
        this.sprites[index].frameDuration = 1000;
        this.sprites[index].looping = true;
        this.sprites[index].setPosition(30, 81 + index * 50);
        this.sprites[index].anchor = 6;
    }

    /**
     * Coin sprite over Tables.coinFrames at 1200 ms per frame, placed at (64, 96); its
     * frameDuration sets the toss length in state 3.
     */
    private void initCoinSprite() {
        this.mainSprite = new Sprite();
        this.mainSprite.setImageSequence(Sprite.loadImage("coin"), Tables.coinFrames);
        this.mainSprite.frameDuration = 1200;
        this.mainSprite.setPosition(64, 96);
        this.mainSprite.anchor = 3;
    }

    /**
     * Leaves this screen: closing makes keyPressed ignore further input, the sprite and image
     * references and the soft key labels are dropped, garbage collection is requested, and screen
     * i is shown.
     */
    private void exitTo(int i) {
        this.closing = true;
        this.mainSprite = null;
        this.imageOn = null;
        this.imageOff = null;
        this.sprites = null;
        Main.softKeys.setLabels(null, null);
        System.gc();
        Main.showScreen(i);
    }
}
