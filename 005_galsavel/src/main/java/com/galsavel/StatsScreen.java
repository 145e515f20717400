/*
 * A popup with three layouts picked by mode: the next round's roster, the finished round's scores,
 * or the final result. A caller first runs one of the show methods, which set the title, bounds
 * and soft keys, each of which requests a repaint. onEnter and onExit start and stop a
 * TaskScheduler task that calls onTimer, which toggles blink and repaints. GameCanvas calls onExit
 * when another screen is pushed on top and onEnter when that screen pops, so the blinking pauses
 * under an overlay. Soft-key presses are reported to App as event 3.
 */
package com.galsavel;

import com.galsavel.utils.IntCallback;
import com.galsavel.utils.ResourceHelper;
import com.galsavel.utils.TaskScheduler;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Round/result statistics screen. */
public final class StatsScreen extends BaseScreen implements IntCallback {
    /**
     * Set only by showResult, and only when exactly one enabled non-bot slot is counted.
     */
    String resultText;
    /**
     * Loaded as the "OK" image when some counted player leads, otherwise as "KO".
     */
    Image resultImage;
    /**
     * Selects what paint draws: 0 is the next round's intro list, 1 the round stats, 2 the result.
     * It is set only by the three show methods.
     */
    int mode;
    /**
     * Flipped by every timer tick. In mode 1 it makes the round winner flash.
     */
    boolean blink;

    public StatsScreen(App app, GameCanvas canvas, int id, int type) {
        super(app, canvas, id, type);
    }

    public final void showIntro() {
        this.mode = 0;
        this.title = LocalizedText.getString(40);
        setPosition(10, 30);
        // Leaves a 10 pixel margin on each side; on a 176 pixel wide canvas the box is 156 wide.
        setSize(this.canvas.width - 20, MenuList.rowY(4, true));
        // Both branches take left soft-key index 0 from App.indexTable. Only a non-host also gets
        // right index 4.
        if (this.app.gameLogic.isHost) {
            setSoftKeys(0, -1);
        } else {
            setSoftKeys(0, 4);
        }
    }

    public final void showRoundStats() {
        this.mode = 1;
        this.title = LocalizedText.getString(41);
        setPosition(10, 30);
        setSize(this.canvas.width - 20, MenuList.rowY(4, true));
        // The right key is -1, so drawSoftKeyLabels skips that label.
        setSoftKeys(0, -1);
    }

    public final void showResult() {
        this.mode = 2;
        this.title = LocalizedText.getString(42);
        int total = 0;
        int leaders = 0;
        int i = 0;
        // Counts enabled non-bot slots into total and those marked leading into leaders.
        while (i < this.app.gameLogic.players.length) {
            PlayerEntry entry;
            // Counts enabled non-PT_BOT slots. Every slot is dereferenced directly here,
            // so all must be non-null when this runs.
            if ((entry = this.app.gameLogic.players[i]).enabled && entry.kind != GameSession.PT_BOT) {
                total++;
                if (entry.leading) {
                    leaders++;
                }
            }
            i++;
        }
        // Example: one enabled human who leads gives total 1 and leaders 1, so the text joins
        // strings 43 and 44 and the image is "OK". With two humans, total is 2 and resultText is
        // not set here.
        if (total == 1) {
            this.resultText = new StringBuffer().append(LocalizedText.getString(43)).append(LocalizedText.getString(leaders > 0 ? 44 : 45)).toString();
        }
        this.resultImage = ResourceHelper.loadImage(leaders > 0 ? "OK" : "KO");
        setPosition(10, 20);
        // Fills the canvas down to just above the soft-key row. With a height of 208 and a
        // fonts[2] height of h, the box height is 184 - h.
        setSize(this.canvas.width - 20, (this.canvas.height - GameConfig.fonts[2].getHeight()) - 4 - 20);
        setSoftKeys(0, -1);
    }

    public final void onEnter() {
        // The task id 0 must match the one in onExit's cancelTask, or the timer keeps firing after
        // the screen leaves.
        TaskScheduler.scheduleTask(this, 0, 333L, true);
    }

    public final void onExit() {
        TaskScheduler.cancelTask(this, 0);
    }

    public final void onTimer(int i) {
        // The timer id argument is ignored; every tick simply flips the flag.
        this.blink = !this.blink;
        this.canvas.requestRepaint(false);
    }

    public final void handleKey(int i) {
        if (this.overlay != null) {
            this.overlay.handleKey(i);
            return;
        }
        // Rows 4 and 6 send the left soft-key index and row 5 sends the right one. In
        // showRoundStats the right index is -1, so row 5 sends -1. Other rows are ignored, whereas
        // BaseScreen would send event 0.
        switch (ResourceHelper.findRow(i)) {
            case 4:
            case 6:
                this.app.handleEvent(3, this, new Integer(this.leftKey));
                break;
            case 5:
                this.app.handleEvent(3, this, new Integer(this.rightKey));
                break;
        }
    }

    public final void paint(Graphics g) {
        if (this.overlay != null) {
            this.overlay.paint(g);
            return;
        }
        // drawTitleBar resets the clip to the full canvas, so the body clip is set after it.
        drawTitleBar(g);
        // Starts the body below the title: 3 px of padding plus fonts[0]'s height plus 6 when a
        // title exists.
        int curY = this.top + 3 + (this.title != null ? GameConfig.fonts[0].getHeight() + 6 : 0);
        Font font1 = GameConfig.fonts[1];
        // The 3 px inset clips names and scores that would overrun the box edges.
        g.setClip(this.left + 3, this.top + 3, this.width - 6, this.height - 6);
        g.setFont(GameConfig.fonts[1]);
        int x;
        switch (this.mode) {
            case 0:
                x = this.left + 3;
                // Shows the upcoming round: with lastRound 2 and maxRounds 5, string 46, then "3",
                // string 47, then "5". Anchor 20 is TOP|LEFT.
                GameCanvas.drawOutlinedText(g, new StringBuffer().append(LocalizedText.getString(46)).append(this.app.gameLogic.lastRound + 1).append(LocalizedText.getString(47)).append(this.app.gameLogic.maxRounds).toString(), x, curY, 20, GameConfig.palette[8], GameConfig.palette[7]);
                // Skips two rows, leaving a blank line under the header.
                curY += 2 * (font1.getHeight() + 0);
                if (this.app.gameLogic.players != null) {
                    for (int i = 0; i < this.app.gameLogic.players.length; i++) {
                        PlayerEntry e;
                        // An empty slot still uses a row, so each player stays on its slot's line.
                        if ((e = this.app.gameLogic.players[i]) == null) {
                            curY += font1.getHeight() + 0;
                        } else {
                            // Packs the r, g, b row into 0xRRGGBB, so {255, 32, 32} becomes
                            // 0xFF2020. team must index both labelIds and teamColors, which
                            // means 0..5.
                            GameCanvas.drawOutlinedText(g, new StringBuffer().append(LocalizedText.getString(GameConfig.labelIds[e.team])).append(e.kind == GameSession.PT_BOT ? LocalizedText.getString(48) : "").toString(), x, curY, 20, (GameConfig.teamColors[e.team][0] << 16) | (GameConfig.teamColors[e.team][1] << 8) | GameConfig.teamColors[e.team][2], GameConfig.palette[7]);
                            g.setColor(16777215);
                            // Anchor 24 is TOP|RIGHT, which right-aligns totalScore/roundsWon 3 px
                            // inside the box edge. 16777215 is white.
                            GameCanvas.drawOutlinedText(g, new StringBuffer().append("").append(e.totalScore).append("/").append(e.roundsWon).toString(), (this.left + this.width) - 3, curY, 24, 16777215, GameConfig.palette[7]);
                            curY += font1.getHeight() + 0;
                        }
                    }
                    break;
                }
                break;
            case 1:
                x = this.left + 3;
                // Unlike mode 0, this shows lastRound itself, the round just played.
                GameCanvas.drawOutlinedText(g, new StringBuffer().append(LocalizedText.getString(46)).append(this.app.gameLogic.lastRound).toString(), x, curY, 20, GameConfig.palette[8], GameConfig.palette[7]);
                curY += 2 * (font1.getHeight() + 0);
                if (this.app.gameLogic.players != null) {
                    for (int j = 0; j < this.app.gameLogic.players.length; j++) {
                        PlayerEntry e;
                        if ((e = this.app.gameLogic.players[j]) == null) {
                            curY += font1.getHeight() + 0;
                        } else {
                            int color = 16777215;
                            // The round winner turns white while blink is true. It alternates with
                            // its team colour at the timer rate.
                            if (j != this.app.gameLogic.roundWinner || !this.blink) {
                                color = (GameConfig.teamColors[e.team][0] << 16) | (GameConfig.teamColors[e.team][1] << 8) | GameConfig.teamColors[e.team][2];
                            }
                            GameCanvas.drawOutlinedText(g, new StringBuffer().append(LocalizedText.getString(GameConfig.labelIds[e.team])).append(e.kind == GameSession.PT_BOT ? LocalizedText.getString(48) : "").toString(), x, curY, 20, color, GameConfig.palette[7]);
                            // Only this mode shows the per-round score instead of
                            // totalScore/roundsWon.
                            GameCanvas.drawOutlinedText(g, new StringBuffer().append("").append(e.score).toString(), (this.left + this.width) - 3, curY, 24, 16777215, GameConfig.palette[7]);
                            curY += font1.getHeight() + 0;
                        }
                    }
                    break;
                }
                break;
            case 2:
                if (this.resultText != null) {
                    // Anchor 17 is TOP|HCENTER, which centres the text on the box's middle.
                    GameCanvas.drawOutlinedText(g, this.resultText, this.left + (this.width / 2), curY, 17, 16777215, GameConfig.palette[7]);
                    curY += font1.getHeight() + 0;
                }
                if (this.resultImage != null) {
                    g.drawImage(this.resultImage, this.left + (this.width / 2), curY, 17);
                    // Moves the player list down by the image's own height.
                    curY += this.resultImage.getHeight() + 0;
                }
                x = this.left + 3;
                if (this.app.gameLogic.players != null) {
                    for (int i = 0; i < this.app.gameLogic.players.length; i++) {
                        PlayerEntry e;
                        if ((e = this.app.gameLogic.players[i]) == null) {
                            curY += font1.getHeight() + 0;
                        } else {
                            GameCanvas.drawOutlinedText(g, new StringBuffer().append(LocalizedText.getString(GameConfig.labelIds[e.team])).append(e.kind == GameSession.PT_BOT ? LocalizedText.getString(48) : "").toString(), x, curY, 20, (GameConfig.teamColors[e.team][0] << 16) | (GameConfig.teamColors[e.team][1] << 8) | GameConfig.teamColors[e.team][2], GameConfig.palette[7]);
                            GameCanvas.drawOutlinedText(g, new StringBuffer().append("").append(e.totalScore).append("/").append(e.roundsWon).toString(), (this.left + this.width) - 3, curY, 24, 16777215, GameConfig.palette[7]);
                            curY += font1.getHeight() + 0;
                        }
                    }
                    break;
                }
        }
        // Drawn last; drawSoftKeyLabels widens the clip to the whole canvas before drawing.
        this.canvas.drawSoftKeyLabels(g, this);
    }
}
