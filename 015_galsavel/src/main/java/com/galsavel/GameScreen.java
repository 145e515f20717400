/*
 * Runs a pre-match sequence as a small state machine: state 0 edits two options (coin style and
 * scoring mode), state 1 picks two different teams out of nine, state 2 picks a coin side, states
 * 3 and 4 animate a toss and show its result, and state 5 or 6 settles a yes/no answer given by
 * the toss winner or drawn at random. setState is the one place that enters a state and prepares
 * its fields, handleKey moves between states on keys, onShow advances the timed states, and paint
 * draws what the current state holds. State 7 copies the picks into SettingsMenu.scoreboard and
 * the settings array, then leaves through switchScreen, which releases the images and blocks
 * further keys.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields persist across states: selectedSlot and pendingSlot hold the first and second team index
 * (-1 when unset), while cursor2 is a team index 0 to 8 in state 1 but a 0/1 side or answer in
 * states 2, 5 and 6.
 */
public final class GameScreen extends BaseScreen {
    /**
     * 当前状态
     */
    private int state;
    /**
     * 标题
     */
    private String titleText = " ";
    /**
     * 提示
     */
    private String hintText = " ";
    /**
     * 硬币
     */
    private Sprite coin;
    /**
     * 目标帧
     */
    private int targetIndex;
    /**
     * 当前帧
     */
    private int coinFrame;
    /**
     * 投注开始时的时间
     */
    private long betStart;
    /**
     * 动画开始时的时间
     */
    private long animStart;
    /**
     * 定时器开始时间
     */
    private long timerStart;
    /**
     * 运行时间
     */
    private int duration;
    /**
     * 光标
     */
    private int cursor2;
    /**
     * 是的图片
     */
    private Image yesImage;
    /**
     * 不是的图片
     */
    private Image noImage;
    /**
     * 球队精灵
     */
    private Sprite[] sprites;
    /**
     * 精灵渲染的时间
     */
    private long frameStart = 0L;
    /**
     * 选中团队
     */
    private int selectedSlot = -1;
    /**
     * 待定的小组
     */
    private int pendingSlot = -1;
    /**
     * 下注
     */
    private int choice = 0;
    /**
     * 是否赢了
     */
    private boolean won = false;
    /**
     * 硬币结果的帧
     */
    private int targetX = 0;
    /**
     * 上一次的选择
     */
    private int lastChoice = 0;
    /**
     * 记分
     */
    private int scoreMode = 0;
    /**
     * 样式
     */
    private int coinStyle = 0;
    /**
     * 线条
     */
    private Vector[] lines;
    /**
     * 球队名称
     */
    private String[] teamNames;
    /**
     * 是否展示提示
     */
    private boolean showHint = true;
    /**
     * 字体
     */
    Font font;

    /**
     * The nine team names, texts 68 to 76, match the 0 to 8 range that cursor2 wraps over in state
     * 1. Coin style and scoring mode start from settings[3] and settings[4], and buildLines must
     * run before setState(0) because paint in state 0 reads lines.
     */
    public GameScreen(App app) {
        super(app);

        yesImage = Sprite.loadImage("bt");
        noImage = Sprite.loadImage("bl");
        betStart = 0L;
        cursor2 = 0;
        font = Font.getFont(0, 0, 0);
        teamNames = new String[]{
            Strings.texts[68],
            Strings.texts[69],
            Strings.texts[70],
            Strings.texts[71],
            Strings.texts[72],
            Strings.texts[73],
            Strings.texts[74],
            Strings.texts[75],
            Strings.texts[76]};
        scoreMode = SettingsMenu.settings[4];
        coinStyle = SettingsMenu.settings[3];
        buildLines();
        setState(0);
    }

    public final void setState(int newState) {
        cursor2 = 0;
        // state stays -1 while the new state is prepared, so paint, handleKey and onShow match no
        // case until the final assignment.
        state = -1;

        switch (newState) {
            case 0:
                SettingsMenu.ready.setLines(Strings.texts[29], Strings.texts[27]);
                break;
            case 1:
                coin = null;
                titleText = " ";
                hintText = " ";
                frameStart = System.currentTimeMillis();
                sprites = new Sprite[2];
                cursor2 = 0;
                // Coming back from the coin step, both team sprites are rebuilt: initSprite reads
                // cursor2, so cursor2 is set to the first pick for slot 0 and then to the second
                // pick, which refreshSlots loads into slot 1.
                if (pendingSlot >= 0) {
                    cursor2 = selectedSlot;
                    initSprite(0);
                    cursor2 = pendingSlot;
                } else if (selectedSlot >= 0) {
                    // With only a first pick, that pick is dropped and the cursor starts on it
                    // again.
                    cursor2 = selectedSlot;
                    selectedSlot = -1;
                    pendingSlot = -1;
                }
                // With no pick at all cursor2 is 0, so team 0 is loaded into slot 0.
                refreshSlots();
                SettingsMenu.ready.setLines(Strings.texts[29], Strings.texts[27]);
                break;
            case 2:
                sprites = null;
                coinFrame = 0;
                targetIndex = 0;
                cursor2 = 0;
                initCoin();
                titleText = Strings.texts[49];
                hintText = Strings.texts[51];
                SettingsMenu.ready.setLines(Strings.texts[29], Strings.texts[27]);
                break;
            case 3:
                // The toss is won when GameData.randomInt(0, 2) equals the chosen side.
                won = GameData.randomInt(0, 2) == choice;
                betStart = System.currentTimeMillis();
                animStart = betStart;
                if (won) {
                    // targetX is 6 times the side that came up: a win with choice 1 gives 6, a
                    // loss with choice 1 gives 6 * |1 - 1| = 0.
                    targetX = 6 * choice;
                    // The toss lasts three frame delays on a win and two and a half on a loss;
                    // with the 1200 ms delay from initCoin that is 3600 ms or 3000 ms.
                    duration = 3 * coin.frameDelay;
                } else {
                    targetX = 6 * Math.abs(choice - 1);
                    duration = 2 * coin.frameDelay + coin.frameDelay / 2;
                }

                // No soft-key labels while the toss and result play, since handleKey ignores every
                // key in states 3 and 4.
                SettingsMenu.ready.setLines(null, null);
                break;
            case 4:
                // onShow measures from this moment to hold the result for 3000 ms.
                timerStart = System.currentTimeMillis();
                if (won) {
                    titleText = Strings.texts[46];
                } else {
                    titleText = Strings.texts[47];
                }
                SettingsMenu.ready.setLines(null, null);
                break;
            case 5:
                showHint = true;
                titleText = Strings.texts[85];
                SettingsMenu.ready.setLines(Strings.texts[29], Strings.texts[27]);
                break;
            case 6:
                showHint = false;
                titleText = Strings.texts[53];
                // The answer is drawn at random and recorded in lastChoice; handleKey offers no
                // toggle in this state, so it stays as drawn.
                cursor2 = GameData.randomInt(0, 2);
                lastChoice = cursor2;
                SettingsMenu.ready.setLines(Strings.texts[29], Strings.texts[27]);
                break;
            case 7:
                SettingsMenu.ready.setLines(null, null);
                SettingsMenu.applySettings();
                // The yes/no answer decides the scoreboard sides: when isSelected() reports true
                // the first pick goes to teamIds[0] and the second to teamIds[1], otherwise the
                // reverse.
                SettingsMenu.scoreboard.setSelected(lastChoice);
                SettingsMenu.scoreboard.position = 0;
                SettingsMenu.scoreboard.sideA = SettingsMenu.scoreboard.isSelected() ? 0 : 1;
                SettingsMenu.scoreboard.sideB = SettingsMenu.scoreboard.isSelected() ? 1 : 0;
                SettingsMenu.scoreboard.teamIds[SettingsMenu.scoreboard.sideA] = selectedSlot;
                SettingsMenu.scoreboard.teamIds[SettingsMenu.scoreboard.sideB] = pendingSlot;
                SettingsMenu.scoreboard.scale = GameData.styleNames[coinStyle];
                SettingsMenu.scoreboard.setMode(scoreMode);
                // The edited options are written back so a later GameScreen starts from them.
                SettingsMenu.settings[4] = scoreMode;
                SettingsMenu.settings[3] = coinStyle;
                switchScreen(3);
                break;
        }

        new StringBuffer().append("stateSeted:").append(newState).toString();
        state = newState;
    }

    /**
     * 构建设置项的文本行
     */
    public final void buildLines() {
        // Each of the two options becomes a Vector of rows wrapped to 198 pixels, so paint can
        // draw all rows of one option under a single highlight.
        lines = new Vector[2];

        for (int i = 0; i < 2; i++) {
            String text = "";
            switch (i + 3) {
                case 3:
                    text = Strings.texts[23] + " " + GameData.styleNames[coinStyle];
                    break;
                case 4:
                    text = Strings.texts[24] + " ";
                    // A scoring mode outside 0 to 2 leaves only the label.
                    switch (scoreMode) {
                        case 0:
                            text = text + Strings.texts[16];
                            break;
                        case 1:
                            text = text + Strings.texts[17];
                            break;
                        case 2:
                            text = text + Strings.texts[18];
                            break;
                    }
                    break;
            }
            lines[i] = BaseScreen.wrapText(text, font, 198);
        }
    }

    public final void paint(Graphics graphics) {
        // Header and background come first, then the state's own content; titleText at y 70,
        // hintText at y 160 and, while showHint is set, the pointer image at y 198 are drawn last,
        // all centred on x 104.
        drawHeader(graphics, false);
        BaseScreen.drawSplash(graphics, SettingsMenu.backgroundImage, null, SettingsMenu.busy[SettingsMenu.busy.length - 1], 0L);
        graphics.setFont(font);

        switch (state) {
            case 0:
                int unusedFirst = 0;
                int unusedSecond = 0;
                // Rows stack downward: the heading sits one font line plus 4 pixels below y 60,
                // each wrapped row adds another font height plus 4, and rows of the option equal
                // to selected are highlighted.
                int headerY = 60 + (font.getHeight() + 4);
                graphics.setFont(getTitleFont());
                BaseScreen.drawOutlinedText(graphics, Strings.texts[6], false, 104, headerY, Graphics.HCENTER | Graphics.TOP, 16039238, 0);
                int rowY = headerY + (getTitleFont().getHeight() + 4);

                graphics.setFont(font);

                for (int group = 0; group < lines.length; group++) {
                    for (int row = 0; row < lines[group].size(); row++) {
                        BaseScreen.drawOutlinedTextWhite(graphics, (String) lines[group].elementAt(row), selected == group, 104, rowY, Graphics.HCENTER | Graphics.TOP);
                        rowY += font.getHeight() + 4;
                    }
                }
                break;
            case 1:
                try {
                    BaseScreen.drawOutlinedTextWhite(graphics, Strings.texts[44], false, 30, 60, Graphics.LEFT | Graphics.TOP);
                    int index;
                    // Before the first pick, row one follows the cursor; after it, row one stays
                    // on the pick and row two follows the cursor.
                    if (selectedSlot == -1) {
                        index = cursor2;
                    } else {
                        index = selectedSlot;
                    }

                    if (sprites[0] != null) {
                        sprites[0].draw(graphics, frameStart);
                        int[] pos = sprites[0].getPosition();
                        BaseScreen.drawOutlinedTextWhite(graphics, teamNames[index], false, pos[0] + sprites[0].getWidth() + 20, pos[1] - graphics.getFont().getHeight() / 2, Graphics.LEFT | Graphics.TOP);
                    }
                    if (selectedSlot != -1) {
                        if (sprites[1] != null) {
                            BaseScreen.drawOutlinedTextWhite(graphics, Strings.texts[45], false, 30, 120, Graphics.LEFT | Graphics.TOP);
                            sprites[1].draw(graphics, frameStart);
                            int[] pos = sprites[1].getPosition();
                            BaseScreen.drawOutlinedTextWhite(graphics, teamNames[cursor2], false, pos[0] + sprites[1].getWidth() + 20, pos[1] - graphics.getFont().getHeight() / 2, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } catch (Exception ex) {
                    // An exception here ends only this state's drawing; the title and hint below
                    // are still drawn.
                    break;
                }
                break;
            case 2:
                if (coin != null) {
                    coin.draw(graphics, coinFrame);
                }
                break;
            case 3:
                graphics.setFont(Font.getFont(0, 0, 0));
                showHint = false;
                // While the toss runs the hint shows the tossing text, and animStart moves forward
                // by one frame delay whenever at least that much time has passed since it, so the
                // value passed to draw steps in frame-delay increments.
                if (duration >= System.currentTimeMillis() - betStart) {
                    hintText = Strings.texts[50];
                    if (coin.frameDelay <= System.currentTimeMillis() - animStart) {
                        animStart = System.currentTimeMillis() - (System.currentTimeMillis() - animStart - coin.frameDelay);
                    }
                    coin.draw(graphics, animStart);
                    break;
                }

                // Once the duration is over the coin is drawn with targetX until onShow moves to
                // state 4.
                coin.draw(graphics, targetX);
                break;
            case 4:
                coin.draw(graphics, targetX);
                break;
            case 5:
            case 6:
                // States 5 and 6 show the yes or no image and hint chosen by cursor2.
                if (cursor2 == 0) {
                    hintText = Strings.texts[54];
                } else {
                    hintText = Strings.texts[55];
                }
                if (cursor2 == 0) {
                    graphics.drawImage(yesImage, 104, 114, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(noImage, 104, 114, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
        }

        graphics.setFont(Font.getFont(0, 0, 0));
        BaseScreen.drawOutlinedTextWhite(graphics, titleText, false, 104, 70, Graphics.HCENTER | Graphics.TOP);
        BaseScreen.drawOutlinedTextWhite(graphics, hintText, false, 104, 160, Graphics.HCENTER | Graphics.TOP);
        if (showHint) {
            graphics.drawImage(SettingsMenu.pointerImage, 104, 198, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void handleKey(int key) {
        // Key -50 is ignored outright, and once switchScreen has set dirty no key is handled at
        // all.
        if (key == -50) {
            return;
        }
        if (dirty) {
            return;
        }
        switch (state) {
            case 0:
                switch (key) {
                    // Keys 101 and 102 step the highlighted option down or up through 0 to 2 with
                    // wrap-around (coin style 0 minus one becomes 2), then rebuild the text lines.
                    case 101:
                        switch (selected + 3) {
                            case 3:
                                coinStyle--;
                                if (coinStyle < 0) {
                                    coinStyle = 2;
                                }
                                break;
                            case 4:
                                scoreMode--;
                                if (scoreMode < 0) {
                                    scoreMode = 2;
                                }
                                break;
                        }
                        buildLines();
                        break;
                    case 103:
                    case 104:
                        // Keys 103 and 104 toggle the highlight between the two options: |0 - 1| =
                        // 1 and |1 - 1| = 0.
                        selected = Math.abs(selected - 1);
                        break;
                    case 102:
                        switch (selected + 3) {
                            case 3:
                                coinStyle++;
                                if (coinStyle > 2) {
                                    coinStyle = 0;
                                }
                                break;
                            case 4:
                                scoreMode++;
                                if (scoreMode > 2) {
                                    scoreMode = 0;
                                }
                                break;
                        }
                        buildLines();
                        break;
                    case 105:
                    case 107:
                        setState(1);
                        break;
                    case 106:
                        switchScreen(2);
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case 101:
                        // Moving left skips the first pick, and this early step keeps the cursor
                        // from landing at -1: with first pick 0 and cursor 1, the cursor goes to
                        // 0, wraps to 8, and 8 is kept. With no pick, cursor 0 becomes -1 here and
                        // then wraps to 8 too.
                        if ((selectedSlot == cursor2 - 1)) {
                            cursor2--;
                        }
                        if (cursor2 <= 0) {
                            cursor2 = 8;
                        } else {
                            cursor2--;
                        }
                        if (selectedSlot == cursor2) {
                            cursor2--;
                        }
                        refreshSlots();
                        break;
                    case 102:
                        // Moving right mirrors this: with first pick 8 and cursor 7, the cursor
                        // goes to 8 and then wraps to 0.
                        if ((selectedSlot == cursor2 + 1)) {
                            cursor2++;
                        }
                        if (cursor2 >= 8) {
                            cursor2 = 0;
                        } else {
                            cursor2++;
                        }
                        if (selectedSlot == cursor2) {
                            cursor2++;
                        }
                        refreshSlots();
                        break;
                    case 105:
                    case 107:
                        // The first confirm fixes selectedSlot and moves the cursor to a team
                        // other than it; the second stores the cursor as pendingSlot and goes to
                        // the coin step.
                        if (selectedSlot == -1) {
                            selectedSlot = cursor2;
                            if (selectedSlot == 0) {
                                cursor2 = 1;
                            } else {
                                cursor2 = 0;
                            }
                            refreshSlots();
                        } else {
                            pendingSlot = cursor2;
                            setState(2);
                        }
                        break;
                    case 106:
                        // Back returns to the options when nothing is picked, otherwise clears the
                        // first pick and leaves the cursor on it.
                        if (selectedSlot == -1) {
                            setState(0);
                        } else {
                            cursor2 = selectedSlot;
                            selectedSlot = -1;
                            pendingSlot = -1;
                            refreshSlots();
                        }
                        break;
                }
                return;
            case 2:
                switch (key) {
                    case 101:
                    case 102:
                        // Toggling the side also sets targetIndex to frame 0 or to the middle
                        // frame, frameCount() / 2, and onShow steps coinFrame toward it.
                        if (cursor2 == 0) {
                            cursor2 = 1;
                            targetIndex = coin.frameCount() / 2;
                            hintText = Strings.texts[52];
                        } else {
                            cursor2 = 0;
                            targetIndex = 0;
                            hintText = Strings.texts[51];
                        }
                        betStart = System.currentTimeMillis();
                        break;
                    case 105:
                    case 107:
                        choice = cursor2;
                        setState(3);
                        break;
                    case 106:
                        setState(1);
                        break;
                }
                return;
            // In state 5, keys 101 and 102 flip the yes/no answer; with no break, execution falls
            // into the confirm and back handling shared with state 6.
            case 5:
                switch (key) {
                    case 101:
                    case 102:
                        if (cursor2 == 0) {
                            cursor2 = 1;
                        } else {
                            cursor2 = 0;
                        }
                        lastChoice = cursor2;
                        break;
                }
            case 6:
                break;
            default:
                return;
        }
        // Only states 5 and 6 reach here: confirm enters state 7 and back leaves for screen 2.
        switch (key) {
            case 105:
            case 107:
                setState(7);
                break;
            case 106:
                switchScreen(2);
                break;
        }
    }

    public final void onShow() {
        switch (state) {
            case 2:
                // Each call advances coinFrame by one toward targetIndex, wrapping to 0 at
                // frameCount(); with a count of 12 and target 0, frame 6 reaches 0 after six calls
                // (7 to 11, then 0).
                if (targetIndex != coinFrame) {
                    coinFrame++;
                    if (coinFrame >= coin.frameCount()) {
                        coinFrame = 0;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 3:
                // The toss ends on the first call after duration has passed since betStart.
                if (duration < System.currentTimeMillis() - betStart) {
                    setState(4);
                    return;
                } else {
                    return;
                }
            case 4:
                // The result holds for 3000 ms, then the winner answers (state 5) or the answer is
                // drawn at random (state 6).
                if (System.currentTimeMillis() - timerStart > 3000L) {
                    if (won) {
                        setState(5);
                        return;
                    } else {
                        setState(6);
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    public final void load() {
    }

    private void refreshSlots() {
        int slot;
        // The cursor's sprite goes into slot 0 before the first pick and into slot 1 after it.
        if (selectedSlot != -1) {
            slot = 1;
        } else {
            slot = 0;
        }
        initSprite(slot);
    }

    private void initSprite(int slot) {
        sprites[slot] = new Sprite();
        // The image name is f followed by cursor2, so callers set cursor2 to the team first; slot
        // 0 is placed at y 95 and slot 1 at y 155.
        sprites[slot].setFrames(Sprite.loadImage("f" + String.valueOf(cursor2)), GameData.frameTable);
        sprites[slot].frameDelay = 1000;
        sprites[slot].looping = true;
        sprites[slot].setPosition(30, 95 + (slot * 60));
        sprites[slot].speed = 6;
    }

    private void initCoin() {
        coin = new Sprite();
        coin.setFrames(Sprite.loadImage("coin"), GameData.coinFrames);
        // This delay also fixes the toss length computed in setState(3).
        coin.frameDelay = 1200;
        coin.setPosition(104, 126);
        coin.speed = 3;
    }

    private void switchScreen(int screen) {
        // dirty is set before handing over so handleKey ignores later keys, and the sprites and
        // images are dropped before System.gc() so they can be reclaimed.
        dirty = true;
        coin = null;
        yesImage = null;
        noImage = null;
        sprites = null;
        SettingsMenu.ready.setLines(null, null);
        System.gc();
        SettingsMenu.handleKey(screen);
    }
}
