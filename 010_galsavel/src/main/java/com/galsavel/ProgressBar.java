/*
 * A loading layer. start sets the caption and step total, each tick advances one step and
 * repaints, and paint draws a bar along the bottom with the banner images and caption centered.
 * While paused, both tick and onHide wait until resume is called or any key clears the flag.
 */
package com.galsavel;

import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.Layer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Layer {
    private static Image topBanner = ImageLoader.load("bannerT", true);
    private static Image bottomBanner = ImageLoader.load("bannerB", true);
    /**
     * Set false by start and true by pause; callers read it through isDone.
     */
    private volatile boolean done;

    private int total;
    private int step;

    private int barWidth;
    private int filledWidth;
    private volatile boolean paused;

    public ProgressBar(GameCanvas canvas) {
        super(canvas);

        done = false;
        total = 1;
        step = 0;
        barWidth = 0;
        filledWidth = 0;

        paused = false;
    }

    public final void hide() {
        super.hide();
    }

    public final void start(String text, int total) {
        done = false;
        color = 16768341;

        setFont(Layout.menuFonts[1]);

        this.text = text;

        // Clamped to at least 1 so that computeFilledWidth never divides by zero.
        this.total = Math.max(total, 1);
        step = 0;
        barWidth = Layout.screenWidth - 6 - 2;
        filledWidth = 0;
    }

    /**
     * Uses integer arithmetic: step 3 of total 4 with a barWidth of 232 gives 3 * 232 / 4 = 174
     * pixels.
     */
    private int computeFilledWidth() {
        return step * barWidth / total;
    }

    /**
     * Waits while paused, runs a collection and sleeps 10 ms before counting the step. step never
     * exceeds total, and nothing advances once the layer is inactive.
     */
    public final void tick() {
        waitWhilePaused();

        Runtime.getRuntime().gc();

        Thread.yield();

        try {
            Thread.sleep(10L);
        }
        catch (Exception e) {
        }

        if (!isActive()) {
            return;
        }

        if (step < total) {
            ++step;

            filledWidth = computeFilledWidth();
        }

        if (canvas != null) {
            canvas.refresh();
        }
    }

    /**
     * Polls every 100 ms and keeps repainting while the layer is active, until resume or a key
     * clears paused.
     */
    private void waitWhilePaused() {
        while (paused) {
            Thread.yield();
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException e) {
            }

            if (!isActive() || canvas == null) {
                continue;
            }

            canvas.refresh();
        }
    }

    public final void resume() {
        paused = false;
    }

    public final void pause() {
        paused = true;
        done = true;
    }

    public final void onKey(int key) {
        paused = false;
    }

    /**
     * Hiding waits until any pause is released, so the bar stays visible until resume or a key
     * press.
     */
    protected final void onHide() {
        waitWhilePaused();

        super.onHide();
    }

    /**
     * Draws the outline, then the filled part, then fills the remaining width in a second colour,
     * so the full bar width is drawn on every repaint.
     */
    public final void paint(Graphics g) {
        int y = Layout.screenHeight - 1 - 13;

        g.setColor(15641088);
        g.drawRect(3, y, barWidth + 1, 12);

        if (filledWidth > 0) {
            g.fillRect(3 + 1, y + 1, filledWidth, 11);
        }

        if (filledWidth < barWidth) {
            g.setColor(16763904);
            g.fillRect(3 + 1 + filledWidth, y + 1, barWidth - filledWidth, 11);
        }

        if (topBanner != null && bottomBanner != null) {
            g.drawImage(topBanner, 0, (Layout.screenHeight >> 1) - topBanner.getHeight(), 0);
            g.drawImage(bottomBanner, 0, Layout.screenHeight >> 1, 0);
        }

        if (text != null) {
            getFont().drawText(g, text, Layout.screenWidth >> 1, Layout.screenHeight >> 1, 3);
        }
    }

    public final boolean isDone() {
        return done;
    }
}
