/*
 * Full-screen MIDP canvas that stacks a base layer and an optional overlay, paints the background,
 * the layers and the soft-key labels in that order, and routes key events. Layers are swapped
 * through setBaseLayer and setOverlay, which detach the old layer, attach the new one and repaint
 * once the lock depth is back to zero. Key presses are turned into single-bit masks, folded into
 * keyState and sent to the overlay if one is set, otherwise to the base layer. Visibility
 * callbacks pause and resume both layers and GameEngine in mirrored order.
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
    public FontRenderer font = FontRenderer.getDefault();
    private int softKeyInset;
    private int softKeyOffset;
    private Image softKeyIcon;
    private String[] softKeyLabels;
    private int rightKeyIndex = -1;
    private int leftKeyIndex = -1;
    /**
     * Bitmask of keys currently held: keyPressed sets the bit produced by keyToMask and
     * keyReleased clears it.
     */
    private int keyState;
    private Layer overlay;
    private Layer baseLayer;
    private int backColor;
    private Image backImage;
    public MIDlet midlet;
    public int width;
    public int height;
    /**
     * Nesting count for lock and unlock; refresh repaints only while it is zero or below, so a
     * layer swap repaints once, at its end.
     */
    private volatile int lockDepth = 0;

    public void setSoftKeys(String[] softKeyLabels, FontRenderer font, int softKeyInset, int softKeyOffset, Image softKeyIcon) {
        this.softKeyLabels = softKeyLabels;
        this.font = font;
        // With an icon, the inset becomes half its width so the horizontally centred label sits
        // over the icon: a 40-pixel icon gives inset 20, placing labels at x=20 and at width-20.
        this.softKeyInset = softKeyIcon != null? softKeyIcon.getWidth() >> 1 : softKeyInset;
        this.softKeyOffset = softKeyOffset;
        this.softKeyIcon = softKeyIcon;
    }

    /**
     * Indices into softKeyLabels; -1 or any out-of-range value hides that side's label and icon in
     * drawSoftKeys.
     */
    public void setSoftKeyIndices(int leftKeyIndex, int rightKeyIndex) {
        this.leftKeyIndex = leftKeyIndex;
        this.rightKeyIndex = rightKeyIndex;
    }

    /**
     * A dimension of -1 means measure the canvas, and full-screen mode is set before measuring.
     * Only a measured height passes through DeviceKeys.adjustHeight; an explicit gameY is used as
     * given.
     */
    public GameCanvas(MIDlet midlet, int gameX, int gameY) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        if (gameX != -1) {
            this.width = gameX;
        } else {
            this.width = this.getWidth();
        }

        if (gameY != -1) {
            this.height = gameY;
        } else {
            this.height = this.getHeight();
            this.height = DeviceKeys.adjustHeight(this.height);
        }
    }

    public int getLeftKeyIndex() {
        return this.leftKeyIndex;
    }

    public int getRightKeyIndex() {
        return this.rightKeyIndex;
    }

    public void commandAction(Command c, Displayable d) {
    }

    /**
     * Returns the layer it replaced, or null. The old layer is detached before the new one is
     * attached, and the surrounding lock keeps the in-between state from repainting; unlock then
     * issues the single repaint.
     */
    public synchronized Layer setBaseLayer(Layer layer) {
        this.lock();
        Layer previous;
        if ((previous = this.baseLayer) != null) {
            previous.detach();
        }

        this.baseLayer = layer;
        if (layer != null) {
            layer.attach();
        }

        this.unlock();
        return previous;
    }

    /**
     * Uses the same lock, detach and attach sequence as setBaseLayer. While an overlay is set, it
     * receives every key press and paints above the base layer.
     */
    public synchronized Layer setOverlay(Layer layer) {
        this.lock();
        Layer previous;
        if ((previous = this.overlay) != null) {
            previous.detach();
        }

        this.overlay = layer;
        if (layer != null) {
            layer.attach();
        }

        this.unlock();
        return previous;
    }

    /**
     * Nothing is repainted here; the change shows on the next refresh or repaint.
     */
    public void setBackground(int color, Image image) {
        this.backColor = color;
        this.backImage = image;
    }

    public void refresh() {
        if (this.lockDepth <= 0) {
            this.repaint();
        }
    }

    private void lock() {
        ++this.lockDepth;
    }

    private void unlock() {
        // The decrement comes before refresh, so the outermost unlock, which brings the depth back
        // to zero, is the one that repaints.
        --this.lockDepth;
        this.refresh();
    }

    public void keyPressed(int key) {
        // The mask is written back into key, so handlers get the bit rather than the raw code; an
        // unmapped key yields 0 and is still delivered.
        this.keyState |= key = this.keyToMask(key);
        if (this.overlay != null) {
            this.overlay.handleKey(key);
        } else if (this.baseLayer != null) {
            this.baseLayer.handleKey(key);
        }
    }

    public void keyReleased(int key) {
        key = this.keyToMask(key);
        // Clears only this key's bit and leaves other held keys set.
        this.keyState &= ~key;
    }

    // Maps a raw key code to a single bit: digits/#/* first, then device soft keys, then game actions.
    private int keyToMask(int keyCode) {
        int mask = 0;
        switch(keyCode) {
        case 35:
            mask = 2048;
            break;
        case 42:
            mask = 1024;
            break;
        case 48:
            mask = 1;
            break;
        case 49:
            mask = 2;
            break;
        case 50:
            mask = 4;
            break;
        case 51:
            mask = 8;
            break;
        case 52:
            mask = 16;
            break;
        case 53:
            mask = 32;
            break;
        case 54:
            mask = 64;
            break;
        case 55:
            mask = 128;
            break;
        case 56:
            mask = 256;
            break;
        case 57:
            mask = 512;
        }

        if (mask == 0) {
            if (keyCode == DeviceKeys.keyCodes[DeviceKeys.deviceIndex][0]) {
                mask = 4096;
            } else if (keyCode == DeviceKeys.keyCodes[DeviceKeys.deviceIndex][1]) {
                mask = 8192;
            } else if (keyCode == DeviceKeys.keyCodes[DeviceKeys.deviceIndex][2]) {
                mask = 524288;
            } else if (keyCode == DeviceKeys.keyCodes[DeviceKeys.deviceIndex][3]) {
                mask = 1048576;
            } else if (keyCode == DeviceKeys.keyCodes[DeviceKeys.deviceIndex][4]) {
                mask = 2097152;
            } else {
                // getGameAction is guarded because it can throw IllegalArgumentException for codes
                // the device does not recognise, and such keys keep mask 0. Action values 1, 2, 5,
                // 6 and 8 are Canvas UP, LEFT, RIGHT, DOWN and FIRE.
                try {
                    switch(this.getGameAction(keyCode)) {
                    case 1:
                        mask = 32768;
                        break;
                    case 2:
                        mask = 131072;
                        break;
                    case 5:
                        mask = 262144;
                        break;
                    case 6:
                        mask = 65536;
                        break;
                    case 8:
                        mask = 16384;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return mask;
    }

    protected void paint(Graphics g) {
        // Clips to the game area, which can be smaller than the canvas when explicit dimensions
        // were given.
        g.setClip(0, 0, this.width, this.height);
        // 0xFF00FF means "no background fill"
        if (this.backColor != 16711935) {
            g.setColor(this.backColor);
            g.fillRect(0, 0, this.width, this.height);
        }

        if (this.backImage != null) {
            // Anchor 3 is HCENTER|VCENTER, so the image is centred in the game area.
            g.drawImage(this.backImage, this.width >> 1, this.height >> 1, 3);
        }

        if (this.baseLayer != null) {
            this.baseLayer.paint(g);
        }

        if (this.overlay != null) {
            this.overlay.paint(g);
        }

        // Soft keys are drawn last so they stay above both layers.
        this.drawSoftKeys(g);
    }

    private void drawSoftKeys(Graphics g) {
        if (this.baseLayer == null) {
        } else if (this.softKeyLabels == null) {
        } else {
            // The clip is reset because layer painting may have narrowed it.
            g.setClip(0, 0, this.width, this.height);
            if (this.leftKeyIndex > -1 && this.leftKeyIndex < this.softKeyLabels.length) {
                if (this.softKeyIcon != null) {
                    g.drawImage(this.softKeyIcon, 0, this.height - this.softKeyIcon.getHeight(), 0);
                }

                // Anchor 33 is HCENTER|BOTTOM, so the label's bottom sits softKeyOffset pixels
                // above the bottom edge, centred softKeyInset pixels from the left.
                this.font.drawString(g, this.softKeyLabels[this.leftKeyIndex], this.softKeyInset, this.height - this.softKeyOffset, 33);
            }

            if (this.rightKeyIndex > -1 && this.rightKeyIndex < this.softKeyLabels.length) {
                if (this.softKeyIcon != null) {
                    g.drawImage(this.softKeyIcon, this.width - this.softKeyIcon.getWidth(), this.height - this.softKeyIcon.getHeight(), 0);
                }

                this.font.drawString(g, this.softKeyLabels[this.rightKeyIndex], this.width - this.softKeyInset, this.height - this.softKeyOffset, 33);
            }

        }
    }

    /**
     * Pauses from the top down, overlay first and GameEngine last; resume runs the same steps in
     * reverse order.
     */
    private synchronized void pause() {
        if (this.overlay != null) {
            this.overlay.pause();
        }

        if (this.baseLayer != null) {
            this.baseLayer.pause();
        }

        GameEngine.pauseAll();
    }

    private synchronized void resume() {
        GameEngine.resumeAll();
        if (this.baseLayer != null) {
            this.baseLayer.resume();
        }

        if (this.overlay != null) {
            this.overlay.resume();
        }

    }

    /**
     * The MIDP runtime calls this when the canvas leaves the screen, and showNotify when it
     * returns.
     */
    protected void hideNotify() {
        this.pause();
    }

    protected void showNotify() {
        this.resume();
    }
}
