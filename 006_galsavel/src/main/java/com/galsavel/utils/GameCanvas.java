/*
 * Full-screen MIDP canvas that hosts up to two Widgets, a background and a foreground, and routes
 * input and painting to them. Raw key codes become single-bit masks in mapKey; keyPressed records
 * them in keyState and gives them to the foreground, or to the background only when no foreground
 * is set. paint clears with clearColor, draws overlayImage, then the background widget, the
 * foreground widget and the soft-key hint labels, in that order. Widgets push hint indices and
 * overlay settings here from onShow and onHide, and swapping a widget holds back repaints until
 * the swap is done.
 */
package com.galsavel.utils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements CommandListener {
    /**
     * Public so widgets can reach the application, as MenuScreen2 does through canvas.midlet to
     * report results.
     */
    public MIDlet midlet;
    /**
     * Logical drawing size used for clipping and hint placement; it differs from getWidth and
     * getHeight when the constructor is given explicit values.
     */
    public int width;
    public int height;
    private Widget foreground;
    private Widget background;
    public BitmapFont font;
    /**
     * Horizontal distance from each screen edge to the centre of that side's hint label.
     */
    private int arrowOffset;
    /**
     * Distance from the screen bottom up to the bottom of the hint text.
     */
    private int hintY;
    private Image softKeyIcon;
    private String[] hints;
    /**
     * Indices into hints; -1 or any index outside the array hides that side's label.
     */
    private int leftHintIndex;
    private int rightHintIndex;
    /**
     * Bits of keys currently held: set on press and cleared on release.
     */
    private int keyState;
    /**
     * Fill colour for the whole canvas; 16711935 means no fill.
     */
    private int clearColor;
    private Image overlayImage;
    /**
     * Nesting count of repaint locks; requestRepaint does nothing while it is above 0.
     */
    private volatile int lockDepth = 0;

    /**
     * -1 for width or height means using the canvas's own size after switching to full-screen
     * mode, and a measured height is then passed through GameUtils.remapCode. Both hint indices
     * start at -1, so no hints show.
     */
    public GameCanvas(MIDlet gameMIDlet, int width, int height) {
        super();
        this.font = BitmapFont.getDefault();
        this.rightHintIndex = -1;
        this.leftHintIndex = -1;
        this.midlet = gameMIDlet;
        this.setFullScreenMode(true);
        if (width != -1) {
            this.width = width;
        }
        else {
            this.width = this.getWidth();
        }

        if (height != -1) {
            this.height = height;
        }
        else {
            this.height = this.getHeight();
            this.height = GameUtils.remapCode(this.height);
        }
    }

    public final void setHints(String[] hints, BitmapFont font, int defaultArrowOffset, int hintY, Image softKeyIcon) {
        this.hints = hints;
        this.font = font;
        // Puts label centres half the icon width in from each edge, rounded up: a 15-pixel icon
        // gives 7 + 1 = 8. Without an icon the given default is used.
        this.arrowOffset = softKeyIcon != null ? (softKeyIcon.getWidth() >> 1) + (softKeyIcon.getWidth() & 1) : defaultArrowOffset;
        this.hintY = hintY;
        this.softKeyIcon = softKeyIcon;
    }

    public final void setHintIndices(int leftIndex, int rightIndex) {
        this.leftHintIndex = leftIndex;
        this.rightHintIndex = rightIndex;
    }

    public final int getLeftHintIndex() {
        return this.leftHintIndex;
    }

    public final int getRightHintIndex() {
        return this.rightHintIndex;
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Returns the replaced widget. Hiding the old widget first lets its onHide reset hints and
     * overlay before the new widget's onShow sets its own; in the other order the reset would
     * erase the new values. The lock folds the repaint requests made during the swap into one,
     * from unlockRepaint.
     */
    public final synchronized Widget setBackground(Widget nextWidget) {
        Widget oldBackground;
        this.lockRepaint();
        if ((oldBackground = this.background) != null) {
            oldBackground.hide();
        }

        this.background = nextWidget;
        if (nextWidget != null) {
            nextWidget.show();
        }

        this.unlockRepaint();
        return oldBackground;
    }

    /**
     * Same swap as setBackground for the top layer, which also takes all key input while set.
     */
    public final synchronized Widget setForeground(Widget nextWidget) {
        Widget oldForeground;
        this.lockRepaint();
        if ((oldForeground = this.foreground) != null) {
            oldForeground.hide();
        }

        this.foreground = nextWidget;
        if (nextWidget != null) {
            nextWidget.show();
        }

        this.unlockRepaint();
        return oldForeground;
    }

    public final void setOverlay(int clearColor, Image overlayImage) {
        this.clearColor = clearColor;
        this.overlayImage = overlayImage;
    }

    /**
     * Skipped while locked; unlockRepaint calls it after each decrement, so the repaint happens
     * once the count is back to 0.
     */
    public final void requestRepaint() {
        if (this.lockDepth > 0) {
            return;
        }

        this.repaint();
    }

    private void lockRepaint() {
        ++this.lockDepth;
    }

    private void unlockRepaint() {
        --this.lockDepth;
        this.requestRepaint();
    }

    /**
     * A key that maps to 0 is still forwarded. The foreground takes keys exclusively, and the
     * background sees them only when no foreground is set.
     */
    public final void keyPressed(int rawKeyCode) {
        int mapped = this.mapKey(rawKeyCode);
        this.keyState |= mapped;
        if (this.foreground != null) {
            this.foreground.keyPressed(mapped);
            return;
        }

        if (this.background != null) {
            this.background.keyPressed(mapped);
        }
    }

    public final void keyReleased(int rawKeyCode) {
        int mapped = this.mapKey(rawKeyCode);
        this.keyState &= ~mapped;
    }

    // Translates a device key code into the game's key bit mask
    private int mapKey(int rawKeyCode) {
        // Number keys use their MIDP codes ('0'-'9' are 48-57, '*' 42, '#' 35): digit n becomes 1
        // << n, '*' becomes 1024 and '#' 2048. For example, '7' (55) gives 128.
        int mapped = 0;
        switch (rawKeyCode) {
            case 35: {
                mapped = 2048;
                break;
            }
            case 42: {
                mapped = 1024;
                break;
            }
            case 48: {
                mapped = 1;
                break;
            }
            case 49: {
                mapped = 2;
                break;
            }
            case 50: {
                mapped = 4;
                break;
            }
            case 51: {
                mapped = 8;
                break;
            }
            case 52: {
                mapped = 16;
                break;
            }
            case 53: {
                mapped = 32;
                break;
            }
            case 54: {
                mapped = 64;
                break;
            }
            case 55: {
                mapped = 128;
                break;
            }
            case 56: {
                mapped = 256;
                break;
            }
            case 57: {
                mapped = 512;
                break;
            }
        }

        // Other codes are matched against the five entries of the GameUtils.codeTable row for the
        // current deviceType, which map in order to 4096, 8192, 0x80000, 0x100000 and 0x200000.
        if (mapped == 0) {
            if (rawKeyCode == GameUtils.codeTable[GameUtils.deviceType][0]) {
                mapped = 4096;
            }
            else if (rawKeyCode == GameUtils.codeTable[GameUtils.deviceType][1]) {
                mapped = 8192;
            }
            else if (rawKeyCode == GameUtils.codeTable[GameUtils.deviceType][2]) {
                mapped = 0x80000;
            }
            else if (rawKeyCode == GameUtils.codeTable[GameUtils.deviceType][3]) {
                mapped = 0x100000;
            }
            else if (rawKeyCode == GameUtils.codeTable[GameUtils.deviceType][4]) {
                mapped = 0x200000;
            }
            else {
                // The last step uses the MIDP game action: UP 32768, LEFT 131072, RIGHT 0x40000,
                // DOWN 65536, FIRE 16384. getGameAction throws on codes the device does not know,
                // and the catch leaves mapped at 0.
                try {
                    switch (this.getGameAction(rawKeyCode)) {
                        case 1: {
                            mapped = 32768;
                            break;
                        }
                        case 2: {
                            mapped = 131072;
                            break;
                        }
                        case 5: {
                            mapped = 0x40000;
                            break;
                        }
                        case 6: {
                            mapped = 65536;
                            break;
                        }
                        case 8: {
                            mapped = 16384;
                            break;
                        }
                    }
                }
                catch (Exception e) {
                }
            }
        }

        return mapped;
    }

    protected final void paint(Graphics gfx) {
        // Resets the clip to the logical size, then draws the overlay image centred on it with
        // anchor 3.
        gfx.setClip(0, 0, this.width, this.height);
        // 16711935 is the no-fill value that Widget uses by default and sets again on hide.
        if (this.clearColor != 16711935) {
            gfx.setColor(this.clearColor);
            gfx.fillRect(0, 0, this.width, this.height);
        }

        if (this.overlayImage != null) {
            gfx.drawImage(this.overlayImage, this.width >> 1, this.height >> 1, 3);
        }

        if (this.background != null) {
            this.background.paint(gfx);
        }

        if (this.foreground != null) {
            this.foreground.paint(gfx);
        }

        this.paintHints(gfx);
    }

    private void paintHints(Graphics gfx) {
        // Hints appear only while a background widget is present; the clip is reset again in case
        // a widget's paint changed it.
        if ((this.background == null) || (this.hints == null)) {
            return;
        }

        gfx.setClip(0, 0, this.width, this.height);
        if ((this.leftHintIndex > -1) && (this.leftHintIndex < this.hints.length)) {
            if (this.softKeyIcon != null) {
                gfx.drawImage(this.softKeyIcon, 0, this.height - this.softKeyIcon.getHeight(), 0);
            }

            // Anchor 33 (HCENTER|BOTTOM) centres the label arrowOffset in from the left edge with
            // its bottom hintY above the screen bottom; the icon sits in the bottom-left corner
            // beneath it.
            this.font.drawString(gfx, this.hints[this.leftHintIndex], this.arrowOffset, this.height - this.hintY, 33);
        }

        if ((this.rightHintIndex <= -1) || (this.rightHintIndex >= this.hints.length)) {
            return;
        }

        if (this.softKeyIcon != null) {
            gfx.drawImage(this.softKeyIcon, this.width - this.softKeyIcon.getWidth(), this.height - this.softKeyIcon.getHeight(), 0);
        }

        this.font.drawString(gfx, this.hints[this.rightHintIndex], this.width - this.arrowOffset, this.height - this.hintY, 33);
    }

    /**
     * Called from hideNotify. It pauses the foreground, then the background, then the Ticker, and
     * resume runs the reverse order so the Ticker is running again before the widgets resume.
     */
    private synchronized void suspend() {
        if (this.foreground != null) {
            this.foreground.pause();
        }

        if (this.background != null) {
            this.background.pause();
        }

        Ticker.pause();
    }

    private synchronized void resume() {
        Ticker.resume();
        if (this.background != null) {
            this.background.resume();
        }

        if (this.foreground != null) {
            this.foreground.resume();
        }
    }

    protected final void hideNotify() {
        this.suspend();
    }

    protected final void showNotify() {
        this.resume();
    }
}
