/*
 * Base for screens shown on a GameCanvas: it holds the canvas, two soft-key hint indices kept in
 * originX and originY, an overlay image and colour, an optional font, a caption, and select,
 * cancel and toggle key masks. show and hide each flip the active flag only once and call onShow
 * or onHide. These push the hint indices and overlay to the canvas, or reset them to -1 and
 * 16711935. setOrigin sends new indices to the canvas right away only while the widget is active;
 * otherwise they wait for the next onShow.
 */
package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {
    public GameCanvas canvas;
    private int originX;
    private int originY;
    protected Image background;
    protected int bgColor;
    private BitmapFont font;
    protected String caption;
    private boolean active;
    protected int keysSelect;
    protected int keysCancel;
    protected int keysToggle;

    protected final void setFont(BitmapFont font) {
        this.font = font;
    }

    /**
     * Falls back to the shared default font when none has been set.
     */
    protected final BitmapFont getFont() {
        if (this.font != null) {
            return this.font;
        }

        return BitmapFont.getDefault();
    }

    protected final boolean isActive() {
        return this.active;
    }

    public Widget(GameCanvas canvas) {
        super();
        this.originX = -1;
        this.originY = -1;
        this.background = null;
        // 16711935 is the value GameCanvas.paint treats as no fill, so a new widget clears nothing
        // unless bgColor is changed.
        this.bgColor = 16711935;
        this.font = null;
        this.caption = null;
        this.active = false;
        this.keysSelect = 0;
        this.keysCancel = 0;
        this.keysToggle = 0;
        this.canvas = canvas;
        this.originX = -1;
        this.originY = -1;
    }

    public void release() {
        this.font = null;
        this.canvas = null;
        this.background = null;
    }

    /**
     * Both values go to GameCanvas.setHintIndices as the left and right hint indices; -1 hides
     * that side.
     */
    protected final void setOrigin(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
        if (this.active) {
            this.canvas.setHintIndices(originX, originY);
        }
    }

    protected final int getOriginX() {
        return this.originX;
    }

    protected final int getOriginY() {
        return this.originY;
    }

    public void keyPressed(int keyMask) {
    }

    public abstract void paint(Graphics g);

    /**
     * Synchronized and guarded by active, so repeated calls do nothing and onHide runs once per
     * show.
     */
    public final synchronized void hide() {
        if (this.active) {
            this.active = false;
            this.onHide();
        }
    }

    public final synchronized void show() {
        if (!this.active) {
            this.active = true;
            this.onShow();
        }
    }

    protected void onHide() {
        this.canvas.setHintIndices(-1, -1);
        this.canvas.setOverlay(16711935, null);
    }

    protected void onShow() {
        this.canvas.setHintIndices(this.originX, this.originY);
        this.canvas.setOverlay(this.bgColor, this.background);
    }

    public void resume() {
    }

    public void pause() {
    }
}
