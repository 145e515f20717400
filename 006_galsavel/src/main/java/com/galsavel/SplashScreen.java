/*
 * Shows the images named in imageNames one after another as a canvas overlay on white, then
 * switches to screen 0. While shown, the widget is scheduled with Ticker. Each onIndexChanged call
 * in state 1 adds its ms to timer and moves on once timer reaches duration. Images that fail to
 * load are skipped.
 */
package com.galsavel;

import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.SelectionListener;
import com.galsavel.utils.Ticker;
import com.galsavel.utils.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Widget implements SelectionListener {
    private int state;
    private Image[] images = null;
    private volatile int timer = 0;
    private int skipThreshold = 1000;
    private int duration = 3000;
    private int index = 0;
    private boolean skippable;
    public static final String[] imageNames = { "icq", "redboss", "splash" };
    public static final int imageCount = imageNames.length;

    public SplashScreen(GameCanvas owner) {
        super(owner);
    }

    public final void release() {
        images = null;
        super.release();
    }

    public final void start(boolean allowSkip, int skipAfter, int totalTime) {
        images = new Image[imageCount];
        for (int i = 0; i < imageCount; ++i) {
            images[i] = ImageCache.loadImage(imageNames[i], false);
        }
        skipThreshold = skipAfter;
        duration = totalTime;
        skippable = allowSkip;
        // Set to -1 so that showNext's increment shows image 0 first.
        index = -1;
        bgColor = 0xFFFFFF;
        showNext();
    }

    private void setState(int s) {
        state = s;
        timer = 0;

        switch (state) {
        case 1:
            // A missing image moves straight to the next one, and running past the last image sets
            // state 3.
            if (images[index] == null) {
                showNext();
                break;
            }

            background = images[index];
            if (canvas != null) {
                canvas.setOverlay(bgColor, background);
                canvas.requestRepaint();
            }
            break;

        case 2:
            // State 2 passes straight into state 1, restarting the timer for the new image.
            setState(1);
            break;
        }
    }

    private void showNext() {
        ++index;
        if (index < imageCount)
            setState(2);
        else
            setState(3);
    }

    public final void paint(Graphics g) {
    }

    public final synchronized void keyPressed(int keysDown) {
        if (state == 1 && skippable) {
            // Once an image has shown for skipThreshold, a key sets timer to duration so the next
            // tick advances. Earlier presses are ignored.
            if (timer >= skipThreshold) {
                timer = duration;
            }
        }
    }

    public final void onIndexChanged(int ms) {
        switch (state) {
        case 1:
            // Locked like keyPressed, so a skip and a tick do not overwrite each other's timer
            // write.
            synchronized (this) {
                timer += ms;
            }
            if (timer >= duration)
                showNext();
            break;

        case 3:
            // State 0 stops further ticks from acting, so screen 0 is requested once.
            setState(0);
            ((App) canvas.midlet).goToScreen(0, null, null);
            break;
        }
    }

    protected final void onShow() {
        super.onShow();
        Ticker.schedule(this, 100L, true);
    }

    protected final void onHide() {
        Ticker.cancel(this);
        super.onHide();
    }
}
