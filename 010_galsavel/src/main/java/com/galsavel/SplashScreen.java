/*
 * Shows the frames named in frameNames in turn, centred, fading each new frame in over the
 * previous one, then sends command 0 to App. start loads the images and moves to the first frame;
 * tick, driven every 100 ms by GameEngine while shown, advances the phases. In the fade phase
 * alpha drops by 51 per tick; in the hold phase the frame is the canvas background until endTime
 * ms pass, then nextFrame fades to the next frame or finishes. Frames whose image is null are
 * skipped.
 */
package com.galsavel;

import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.GameEngine;
import com.galsavel.utils.Layer;
import com.galsavel.utils.Ticker;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Layer
        implements Ticker {
    // 1 = showing a frame, 2 = cross-fading to the next frame, 3 = finished
    private int phase;

    private Image[] frames = null;

    /**
     * Milliseconds spent in phase 1, reset by setPhase. It is volatile because onKeyPressed also
     * writes it.
     */
    private volatile int elapsed = 0;

    /**
     * The minimum time before a key may skip the frame; endTime below is the full time per frame.
     */
    private int holdTime = 1000;

    private int endTime = 3000;

    private int frameIndex = 0;

    /**
     * ARGB copy of the outgoing frame, drawn underneath pixels during the fade.
     */
    private int[] previousPixels = null;

    private int previousWidth = 0;

    private int previousHeight = 0;

    private int[] pixels = null;

    private int width = 0;

    private int height = 0;

    /**
     * Opacity of the outgoing frame; the incoming frame gets 255 minus this value.
     */
    private int alpha = 255;

    private boolean loop;

    public static final String[] frameNames = { "icq", "redboss", "splash" };

    public static final int frameCount = frameNames.length;

    public SplashScreen(GameCanvas canvas) {
        super(canvas);
    }

    public final void releaseResources() {
        previousPixels = null;
        pixels = null;
        frames = null;
        super.releaseResources();
    }

    /**
     * frameIndex starts at -1 so that nextFrame moves to frame 0.
     */
    public final void start(boolean loop, int holdTime, int endTime) {
        frames = new Image[frameCount];
        for (int i = 0; i < frameCount; ++i) {
            frames[i] = ImageLoader.load(frameNames[i], false);
        }
        this.holdTime = holdTime;
        this.endTime = endTime;
        this.loop = loop;
        frameIndex = -1;
        previousPixels = null;
        pixels = null;
        backColor = 0xFFFFFF;
        nextFrame();
    }

    // Replaces the alpha channel of both pixel buffers
    private void tintPixels(int prevAlpha, int currAlpha) {
        // Only the low 8 bits of each argument are used.
        if (previousPixels != null) {
            int alpha = (prevAlpha & 0xFF) << 24;
            for (int i = 0; i < previousPixels.length; ++i) {
                previousPixels[i] = (previousPixels[i] & 0xFFFFFF) | alpha;
            }
        }
        if (pixels != null) {
            int alpha = (currAlpha & 0xFF) << 24;
            for (int i = 0; i < pixels.length; ++i) {
                pixels[i] = (pixels[i] & 0xFFFFFF) | alpha;
            }
        }
    }

    /**
     * Phase 2 reuses the last pixel buffer as the outgoing frame, or otherwise reads the previous
     * image into one and drops that image. It then copies the new frame and makes it fully
     * transparent. The fade then runs five ticks: alpha goes 204, 153, 102, 51, then 0, which
     * switches to phase 1.
     */
    private void setPhase(int phase) {
        this.phase = phase;
        elapsed = 0;
        switch (phase) {
        case 1:
            if (frames[frameIndex] != null) {
                background = frames[frameIndex];
            } else {
                nextFrame();
                break;
            }
            if (canvas != null) {
                canvas.setBackground(backColor, background);
                canvas.refresh();
            }
            break;

        case 2:
            background = null;
            if (pixels != null) {
                previousPixels = pixels;
                previousWidth = width;
                previousHeight = height;
            } else if (frameIndex > 0 && frames[frameIndex - 1] != null) {
                Image img = frames[frameIndex - 1];
                previousWidth = img.getWidth();
                previousHeight = img.getHeight();
                previousPixels = new int[previousWidth * previousHeight];
                img.getRGB(previousPixels, 0, previousWidth, 0, 0, previousWidth, previousHeight);
                frames[frameIndex - 1] = null;
            }
            if (frames[frameIndex] != null) {
                Image img = frames[frameIndex];
                width = img.getWidth();
                height = img.getHeight();
                pixels = new int[width * height];
                img.getRGB(pixels, 0, width, 0, 0, width, height);
                alpha = 255;
                tintPixels(255, 0);
            } else {
                nextFrame();
                break;
            }
            if (canvas != null) {
                canvas.setBackground(backColor, background);
                canvas.refresh();
            }
            break;
        }
    }

    private void nextFrame() {
        ++frameIndex;
        if (frameIndex < frameCount) {
            setPhase(2);
        } else {
            setPhase(3);
        }
    }

    public final void draw(Graphics g) {
        if (phase == 2) {
            int x;
            int y;
            if (previousPixels != null) {
                x = (Layout.screenWidth >> 1) - (previousWidth >> 1);
                y = (Layout.screenHeight >> 1) - (previousHeight >> 1);
                g.drawRGB(previousPixels, 0, previousWidth, x, y, previousWidth, previousHeight, true);
            }
            if (pixels != null) {
                x = (Layout.screenWidth >> 1) - (width >> 1);
                y = (Layout.screenHeight >> 1) - (height >> 1);
                g.drawRGB(pixels, 0, width, x, y, width, height, true);
            }
        }
    }

    /**
     * Skipping is possible only when loop is set and the frame has been held at least holdTime;
     * elapsed jumps to endTime so the next tick advances.
     */
    public final synchronized void onKeyPressed(int keys) {
        if (phase == 1 && loop && elapsed >= holdTime) {
            elapsed = endTime;
        }
    }

    public final void tick(int interval) {
        switch (phase) {
        case 1:
            // Synchronized against onKeyPressed, which can overwrite elapsed.
            synchronized (this) {
                elapsed += interval;
            }
            if (elapsed >= endTime) {
                nextFrame();
            }
            break;

        case 2:
            alpha -= 51;
            if (alpha <= 0) {
                setPhase(1);
            } else {
                tintPixels(alpha, 255 - alpha);
                if (canvas != null) {
                    canvas.refresh();
                }
            }
            break;

        case 3:
            // Switching to phase 0 first leaves later ticks with nothing to do, so App is notified
            // once.
            setPhase(0);
            ((App) canvas.midlet).onCommand(0, null, null);
            break;
        }
    }

    protected final void onShow() {
        super.onShow();
        GameEngine.register(this, 100L, true);
    }

    protected final void onHide() {
        GameEngine.unregister(this);
        super.onHide();
    }
}
