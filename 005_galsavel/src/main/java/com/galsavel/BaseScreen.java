package com.galsavel;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for in-game screens managed by GameCanvas.
 * Subclasses implement handleKey(), paint(), and optionally onEnter()/onExit()
 * for lifecycle events. Overlay support: when another screen is pushed on top,
 * this screen delegates key/paint events to the overlay.
 */
public class BaseScreen {
    int id; // screen identifier
    App app; // reference to game app
    GameCanvas canvas; // parent canvas
    BaseScreen previous; // screen below this in the overlay stack
    BaseScreen overlay; // optional overlay screen (delegates key/paint)
    int left;
    int top;
    int width;
    int height;
    String title;
    int leftKey;
    int rightKey;
    int tag; // free-use integer tag
    int type; // screen type

    public BaseScreen(App app, GameCanvas canvas, int id, int type) {
        this.app = app;
        this.canvas = canvas;
        this.id = id;
        this.type = type;
        // -1 means no soft key. drawSoftKeyLabels draws nothing for it.
        this.leftKey = -1;
        this.rightKey = -1;
    }

    /** Sets the screen position and triggers a repaint. */
    public final void setPosition(int x, int y) {
        this.left = x;
        this.top = y;
        this.canvas.requestRepaint(true);
    }

    /** Sets the screen size and triggers a repaint. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.canvas.requestRepaint(true);
    }

    /** Called when the screen becomes active. */
    public void onEnter() {
    }

    /** Called when the screen is deactivated. */
    public void onExit() {
    }

    /** Returns the screen type. */
    public final int getType() {
        return this.type;
    }

    /** Sets a free-use tag value. */
    public final void setTag(int v) {
        this.tag = v;
    }

    /** Returns the free-use tag value. */
    public final int getTag() {
        return this.tag;
    }

    /**
     * Sets the soft-key assignments for left and right softkeys.
     * @param left index into App.indexTable for the left key
     * @param right index into App.indexTable for the right key
     */
    public final void setSoftKeys(int left, int right) {
        this.leftKey = left;
        this.rightKey = right;
        this.canvas.requestRepaint(true);
    }

    /**
     * Key press handler. Delegates to overlay if present, otherwise
     * dispatches event 0 to the app.
     */
    public void handleKey(int key) {
        if (this.overlay != null) {
            this.overlay.handleKey(key);
        } else {
            this.app.handleEvent(0, this, null);
        }
    }

    /** Key release handler. Delegates to overlay. */
    public void handleKeyRelease(int key) {
        if (this.overlay != null) {
            this.overlay.handleKeyRelease(key);
        }
    }

    /**
     * Default paint: clips to screen bounds, draws title bar and soft-key labels.
     * Delegates to overlay if present. Subclasses override to draw their content.
     */
    public void paint(Graphics g) {
        if (this.overlay != null) {
            this.overlay.paint(g);
        } else {
            // Only the overlay-free screen paints itself. Overlays chain down through their own
            // paint.
            g.setClip(this.left, this.top, this.width, this.height);
            drawTitleBar(g);
            this.canvas.drawSoftKeyLabels(g, this);
        }
    }

    /**
     * Draws the title bar with the screen title text and a separator line.
     * Only draws if title is non-null.
     */
    protected final void drawTitleBar(Graphics g) {
        // This widens the clip to the whole canvas. Callers that need a tighter clip must set it
        // after this call.
        g.setClip(0, 0, this.canvas.width, this.canvas.height);
        g.setColor(GameConfig.palette[this.overlay == null ? 1 : 0]);
        if (this.title != null) {
            g.setFont(GameConfig.fonts[0]);
            // The title is centred horizontally, 3 px below the top edge (anchor 17 is
            // TOP|HCENTER).
            GameCanvas.drawOutlinedText(g, this.title, this.left + (this.width / 2), this.top + 3, 17, GameConfig.palette[3], GameConfig.palette[4]);
            g.setColor(GameConfig.palette[5]);
            // Two separator rows sit under the title. For example, with top 30 and font height 14
            // they fall at y 49 and 50, and the shadow below at 51.
            g.drawLine(this.left + 3, ((this.top + 3) + 3) + GameConfig.fonts[0].getHeight() - 1, ((this.left + this.width) - 3), ((this.top + 3) + 3) + GameConfig.fonts[0].getHeight() - 1);
            g.drawLine(this.left + 3, ((this.top + 3) + 3) + GameConfig.fonts[0].getHeight(), ((this.left + this.width) - 3), ((this.top + 3) + 3) + GameConfig.fonts[0].getHeight());
            g.setColor(GameConfig.palette[7]);
            g.drawLine((this.left + 3) + 1, (((this.top + 3) + 3) + GameConfig.fonts[0].getHeight()) + 1, ((this.left + this.width) - 3) + 1, (((this.top + 3) + 3) + GameConfig.fonts[0].getHeight()) + 1);
            // A short vertical shadow at the right end joins the separator to its underline.
            g.drawLine(((this.left + this.width) - 3) + 1, (((this.top + 3) + 3) + GameConfig.fonts[0].getHeight()) - 1, ((this.left + this.width) - 3) + 1, (((this.top + 3) + 3) + GameConfig.fonts[0].getHeight()) + 1);
        }
    }

    /**
     * Draws a vertical scroll bar on the right edge of the screen (thumb + track).
     * @param totalItems total number of items
     * @param scrollOffset current scroll offset (row)
     * @param visibleRows number of visible rows
     */
    public final void drawScrollBar(Graphics g, int totalItems, int scrollOffset, int visibleRows) {
        g.setClip(this.left, this.top, this.width, this.height);
        // The 4 px-wide track sits 3 px inside the right edge.
        int sbX = this.left + this.width - 3 - 4;
        int sbY = this.top + 3 + (this.title != null ? GameConfig.fonts[0].getHeight() + 6 : 0);
        // The track spans from below the title to 3 px above the bottom margin.
        int sbHeight = this.height - 6 - (this.title != null ? GameConfig.fonts[0].getHeight() + 6 : 0) - 3;

        g.setColor(GameConfig.palette[11]); // thumb
        // totalItems must be positive, because 0 throws ArithmeticException. For example, sbHeight
        // 100, totalItems 20, offset 5 and 4 visible rows put a thumb 20 px tall at 25 px.
        g.fillRect(sbX + 1, sbY + 1 + (scrollOffset * sbHeight) / totalItems, 3, (visibleRows * sbHeight) / totalItems);

        g.setColor(GameConfig.palette[12]); // track
        g.drawRect(sbX, sbY, 4, sbHeight + 1);
    }

    public final String toString() {
        return new StringBuffer().append(getClass().getName()).append("(").append(this.id).append(")").toString();
    }
}
