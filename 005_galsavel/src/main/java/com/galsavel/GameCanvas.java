package com.galsavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** LCDUI Canvas subclass managing the current active BaseScreen (state machine). */
public final class GameCanvas extends Canvas {
    /**
     * width comes from the device, but height is fixed below.
     */
    int width;
    int height;
    App app;
    BaseScreen current;
    BaseScreen top;

    public GameCanvas(App app) {
    super();
        // Full-screen mode is set before getWidth so the width excludes any system bars.
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        if (GameConfig.fullCanvas) {
            // Layouts use this fixed height (208 or 204), not getHeight().
            this.height = 208;
        }
        else {
            this.height = 204;
        }

        this.app = app;
    }

    /** Makes this canvas the current display and sets the state manager. */
    public final void show() {
        this.app.display.setCurrent(((Displayable)this));
        this.app.stateManager = this;
    }

    /**
     * Pushes a new screen. If replace is true or the stack is empty, the entire stack
     * is cleared and the screen becomes the base. Otherwise it is pushed as an overlay.
     */
    public final void pushScreen(BaseScreen next, boolean replace) {
        // A replace walks from the top down through previous. Each screen gets onExit and is
        // unlinked from its overlay.
        if((this.current == null) || (replace)) {
            BaseScreen screen;
            for(screen = this.top; screen != null; screen = screen.previous) {
                screen.onExit();
                if(screen.overlay != null) {
                    screen.overlay.previous = null;
                }

                screen.overlay = null;
            }

            this.current = next;
            next.previous = null;
            this.top = next;
        }
        else {
            // The covered screen is exited, so only the topmost screen runs its onEnter work, such
            // as timers.
            this.top.onExit();
            this.top.overlay = next;
            next.previous = this.top;
            this.top = next;
        }

        next.onEnter();
        this.requestRepaint(true);
    }

    /**
     * Pops the top screen. If peek is true, returns it without removing.
     * Calls onExit on a popped overlay and onEnter on the new top.
     */
    public final BaseScreen popScreen(boolean peek) {
        BaseScreen popped = null;
        if(this.top == null) {
            return popped;
        }

        if(!peek) {
            popped = this.top;
            // Popping the base empties the whole stack.
            if(this.current == this.top) {
                this.current = null;
                this.top = null;
            }
            else {
                // The overlay is detached from the screen below, which then receives onEnter
                // again.
                this.top.onExit();
                if(this.top.previous != null) {
                    this.top.previous.overlay = null;
                }

                this.top = this.top.previous;
            }

            if(this.top != null) {
                this.top.onEnter();
            }

            this.requestRepaint(true);
            return popped;
        }

        popped = this.top;
        return popped;
    }

    /** Requests a canvas repaint. The parameter is ignored. */
    public final void requestRepaint(boolean hard) {
        this.repaint();
    }

    /** Key press handler — routes to the base screen's handleKey, or dispatches event 0 if no screen is set. */
    protected final void keyPressed(int keyCode) {
        // Exceptions from screen handlers are dropped and never reach the platform event thread.
        try {
            if(this.current == null) {
                this.app.handleEvent(0, this, null);
                return;
            }

            // Keys go to the base screen, which forwards them along the overlay chain to the top.
            this.current.handleKey(keyCode);
        }
        catch(Exception e) {
        }
    }

    /**
     * Key release handler — routes to the base screen's handleKeyRelease.
     * When the key code is 48 ('0'), forces an immediate repaint instead.
     */
    protected final void keyReleased(int keyCode) {
        if(keyCode != 48) {
            try {
                if(this.current != null) {
                    this.current.handleKeyRelease(keyCode);
                }
            }
            catch(Exception e) {
            }

            return;
        }

        // Releasing '0' forces a synchronous repaint and is not passed to any screen.
        this.repaint();
        this.serviceRepaints();
    }

    /** Canvas paint callback — draws the splash background and the top screen. */
    public final void paint(Graphics g) {
        try {
            this.drawBackground(g);
            if(this.current != null) {
                this.current.paint(g);
            }

            return;
        }
        catch(Exception e) {
            return;
        }
    }

    /**
     * Draws the background — splash image if available, otherwise a solid fill with palette colour 0.
     */
    public final void drawBackground(Graphics g) {
        if(this.app.splashImage == null) {
            g.setColor(GameConfig.palette[0]);
            g.fillRect(0, 0, this.width, this.height);
            return;
        }

        // A splash smaller than the canvas leaves margins, so they are filled first using
        // app.returnCode as the colour.
        if((this.app.splashImage.getWidth() < this.width) || (this.app.splashImage.getHeight() < this.height)) {
            g.setColor(this.app.returnCode);
            g.fillRect(0, 0, this.width, this.height);
        }

        // Anchor 3 is HCENTER|VCENTER, which centres the splash on the canvas.
        g.drawImage(this.app.splashImage, this.width >> 1, this.height >> 1, 3);
    }

    /**
     * Draws the soft-key labels for the given screen. When not in full-canvas mode,
     * swaps the left/right key assignments.
     */
    public final void drawSoftKeyLabels(Graphics g, BaseScreen screen) {
        int keyIndex;
        g.setClip(0, 0, this.width, this.height);
        g.setFont(GameConfig.fonts[2]);
        // Without a full canvas the left and right labels swap sides.
        if(GameConfig.notFullCanvas) {
            keyIndex = screen.rightKey;
        }
        else {
            keyIndex = screen.leftKey;
        }

        if(keyIndex != -1) {
            // Anchor 36 is BOTTOM|LEFT. The key index goes through App.indexTable to get a string
            // id.
            GameCanvas.drawOutlinedText(g, LocalizedText.getString(App.indexTable[keyIndex]), 2, this.height - 2, 36, GameConfig.palette[9], GameConfig.palette[10]);
        }

        if(GameConfig.notFullCanvas) {
            keyIndex = screen.leftKey;
        }
        else {
            keyIndex = screen.rightKey;
        }

        if(keyIndex != -1) {
            GameCanvas.drawOutlinedText(g, LocalizedText.getString(App.indexTable[keyIndex]), this.width - 2, this.height - 2, 40, GameConfig.palette[9], GameConfig.palette[10]);
        }
    }

    /** Draws text with a 1px outline/shadow pattern at offset (+1,+1). */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        // The outline is drawn at (+1,0), (+1,+1) and (0,+1) first. The text is drawn last so it
        // stays on top.
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }
}
