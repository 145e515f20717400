/*
 * Shows a fixed series of logo images in turn on a white background, cross-fading from each logo
 * to the next and then holding it. start loads the images and calls nextFrame, which steps
 * frameIndex and enters the blend state. tick, driven by TickScheduler while the screen is shown,
 * lowers alpha until the blend gives way to the hold state. The hold ends through nextFrame once
 * elapsed reaches duration. After the last logo the state becomes 3, and the next tick sets state
 * 0 and asks the App to change to its state 0.
 */
package com.galsavel;

import com.galsavel.utils.MainCanvas;
import com.galsavel.utils.Screen;
import com.galsavel.utils.TickScheduler;
import com.galsavel.utils.Tickable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen implements Tickable {
    private int duration = 3000;
    /**
     * Written by both tick and handleKey, possibly on different threads, so both update it inside
     * synchronized blocks.
     */
    private volatile int elapsed = 0;
    private int state;
    private boolean loop;
    private int holdTime = 1000;
    private Image[] frames = null;
    private int[] prevPixels = null;
    private int prevWidth = 0;
    private int prevHeight = 0;
    private int[] curPixels = null;
    private int curWidth = 0;
    private int curHeight = 0;
    private int alpha = 255;
    private int frameIndex = 0;

    public static final String[] logoNames = {"icq", "redboss", "splash"};
    public static final int logoCount = logoNames.length;

    public SplashScreen(MainCanvas app) {
        super(app);
    }

    public final void release() {
        prevPixels = null;
        curPixels = null;
        frames = null;
        super.release();
    }

    /**
     * holdMs is the least hold time before a key may skip a logo, and totalMs is the hold time of
     * each logo. frameIndex starts at -1 so that the first nextFrame lands on logo 0.
     */
    public final void start(boolean loopMode, int holdMs, int totalMs) {
        frames = new Image[logoCount];
        for (int i = 0; i < logoCount; i++) {
            frames[i] = ImageLoader.load(logoNames[i], false);
        }
        holdTime = holdMs;
        duration = totalMs;
        loop = loopMode;
        frameIndex = -1;
        prevPixels = null;
        curPixels = null;
        backgroundColor = 0xFFFFFF;
        nextFrame();
    }

    // Replaces the alpha byte of every pixel in both buffers
    private void applyAlpha(int prevAlpha, int curAlpha) {
        // Only the top byte changes, so repeated calls leave the colours intact. For example,
        // applyAlpha(153, 102) makes the outgoing logo 153 and the incoming one 102 opaque.
        if (prevPixels != null) {
            int a = (prevAlpha & 0xFF) << 24;
            for (int i = 0; i < prevPixels.length; i++) {
                prevPixels[i] = (prevPixels[i] & 0xFFFFFF) | a;
            }
        }
        if (curPixels != null) {
            int a = (curAlpha & 0xFF) << 24;
            for (int i = 0; i < curPixels.length; i++) {
                curPixels[i] = (curPixels[i] & 0xFFFFFF) | a;
            }
        }
    }

    /**
     * Resets elapsed on every change. States 3 and 0 have no case here, so they only set the
     * state.
     */
    private void setState(int s) {
        state = s;
        elapsed = 0;

        switch (s) {
            case 1: // STATE_HOLD
                // Hold hands the logo image to the canvas as its background; a logo that failed to
                // load is skipped.
                if (frames[frameIndex] != null) {
                    background = frames[frameIndex];
                    if (canvas != null) {
                        canvas.setBackground(backgroundColor, background);
                        canvas.redraw();
                    }
                } else {
                    nextFrame();
                }
                break;

            case 2: // STATE_BLEND
                background = null;
                // The outgoing pixels reuse the previous blend's buffer. Only when no such buffer
                // exists is the previous logo read from its Image, whose slot is then freed. For
                // logo 0 both tests fail, so it fades in over the plain background.
                if (curPixels != null) {
                    prevPixels = curPixels;
                    prevWidth = curWidth;
                    prevHeight = curHeight;
                } else if (frameIndex > 0 && frames[frameIndex - 1] != null) {
                    Image prev = frames[frameIndex - 1];
                    prevWidth = prev.getWidth();
                    prevHeight = prev.getHeight();
                    prevPixels = new int[prevWidth * prevHeight];
                    prev.getRGB(prevPixels, 0, prevWidth, 0, 0, prevWidth, prevHeight);
                    frames[frameIndex - 1] = null;
                }
                if (frames[frameIndex] != null) {
                    Image cur = frames[frameIndex];
                    curWidth = cur.getWidth();
                    curHeight = cur.getHeight();
                    curPixels = new int[curWidth * curHeight];
                    cur.getRGB(curPixels, 0, curWidth, 0, 0, curWidth, curHeight);
                    // Starting at alpha 255 shows the outgoing logo fully opaque and the incoming
                    // one fully clear.
                    alpha = 0xFF;
                    applyAlpha(0xFF, 0);
                    if (canvas != null) {
                        canvas.setBackground(backgroundColor, background);
                        canvas.redraw();
                    }
                } else {
                    nextFrame();
                }
                break;
        }
    }

    /**
     * Past the last logo it enters state 3, which the next tick turns into leaving the screen.
     */
    private void nextFrame() {
        frameIndex++;
        if (frameIndex < logoCount) {
            setState(2); // BLEND
        } else {
            setState(3); // DONE
        }
    }

    /**
     * Only the blend state draws here, with both buffers centred; a 100x50 logo on a 240x320
     * screen is drawn at 70,135. In the hold state the logo is the canvas background instead.
     */
    public final void paint(Graphics g) {
        if (state == 2) { // PAINT_BLEND
            if (prevPixels != null) {
                int x = (ScreenConfig.screenWidth >> 1) - (prevWidth >> 1);
                int y = (ScreenConfig.screenHeight >> 1) - (prevHeight >> 1);
                g.drawRGB(prevPixels, 0, prevWidth, x, y, prevWidth, prevHeight, true);
            }
            if (curPixels != null) {
                int x = (ScreenConfig.screenWidth >> 1) - (curWidth >> 1);
                int y = (ScreenConfig.screenHeight >> 1) - (curHeight >> 1);
                g.drawRGB(curPixels, 0, curWidth, x, y, curWidth, curHeight, true);
            }
        }
    }

    public final void handleKey(int key) {
        if (state == 1) { // STATE_HOLD
            synchronized (this) {
                // A key skips a logo only in loop mode and only after holdTime has passed. Pushing
                // elapsed to duration lets the next tick call nextFrame.
                if (loop && elapsed >= holdTime) {
                    elapsed = duration;
                }
            }
        }
    }

    public final void tick(int dt) {
        switch (state) {
            case 1: // STATE_HOLD
                synchronized (this) {
                    elapsed += dt;
                }
                // With a dt of 100 and a duration of 3000, a logo holds for 30 ticks.
                if (elapsed >= duration) {
                    nextFrame();
                }
                break;

            case 2: // STATE_BLEND
                // Each tick removes 51 of 255, so alpha goes 204, 153, 102, 51. Four faded frames
                // are drawn, and the fifth tick, reaching 0, switches to hold.
                alpha -= 0x33; // 51
                if (alpha <= 0) {
                    setState(1); // BLEND → HOLD
                } else {
                    applyAlpha(alpha, 0xFF - alpha);
                    if (canvas != null) {
                        canvas.redraw();
                    }
                }
                break;

            case 3: // STATE_DONE
                // Setting state 0 first makes any further tick fall through the switch and do
                // nothing.
                setState(0);
                ((App) canvas.midlet).changeState(0, null, null);
                break;
        }
    }

    protected final void onShow() {
        super.onShow();
        // Ticks run at 100 ms while the screen is shown; onHide cancels them.
        TickScheduler.schedule(this, 100L, true);
    }

    protected final void onHide() {
        TickScheduler.cancel(this);
        super.onHide();
    }
}
