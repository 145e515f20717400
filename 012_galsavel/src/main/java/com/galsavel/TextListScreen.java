/*
 * Shows text, optionally under a title, as word-wrapped lines in a scrollable area sized to a
 * whole number of lines. Up and down keys scroll one step and set the static scrollState, which
 * update repeats every 200 ms until key release; GameCanvas.onHide also clears it. After each
 * scroll the left soft key shows its label only while scrolling up is possible, and key 106 moves
 * to screen 7.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextListScreen extends ListScreen {
    private String title;
    private String[] softKeyLabels;
    /**
     * 0 idle, 1 repeating down, 2 repeating up; static so the canvas can stop the repeat when
     * hidden.
     */
    public static byte scrollState = 0;
    private long lastScrollTime = 0;

    public TextListScreen(App app, String t, String text, String[] sk) {
        super(app);
        this.app = app;
        title = t;
        softKeyLabels = sk;
        bounds = new int[]{
            4, 2 + (title != null ? (getTitleFont().getHeight() + 37) : 0),
            Layout.screenWidth - 4 - 4,
            Layout.bodyHeight - 2 - 0 - (title != null ? (getTitleFont().getHeight() + 37) : 0)
        };
        itemSpacing = 3;
        firstVisible = 0;
        // Wraps to the area width with the same small font paintItems draws with, so each line
        // fits.
        Vector lines = ListScreen.wrapText(text, getSmallFont(), bounds[2]);
        items = new String[lines.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = (String) lines.elementAt(i);
        // Trims the area to whole lines: 200 px with 15 px lines gives 13 visible lines and a
        // height of 195.
        visibleCount = bounds[3] / itemHeight();
        bounds[3] = (visibleCount * itemHeight());
    }

    public final void paint(Graphics g) {
        drawBackground(g, true);
        if (title != null) drawTitle(g, title);
        paintItems(g);
        drawSoftKeys(g, 1, canScrollUp(), canScrollDown());
    }

    protected final void paintItems(Graphics g) {
        g.setClip(bounds[0] - 1, bounds[1], bounds[2] + 2 + 1, bounds[3] + 1 + 1);
        g.setFont(getSmallFont());
        int y = bounds[1];
        // Right-to-left text is anchored at the area's right edge.
        int textX = Strings.rtl ? (bounds[0] + bounds[2]) : bounds[0];
        // Draws at most visibleCount lines from firstVisible, stopping early at the last line.
        for (int i = firstVisible; i < firstVisible + visibleCount && i < items.length; i++) {
            drawShadowedText(g, items[i], textX, y,
                Strings.rtl ? (Graphics.RIGHT | Graphics.TOP)
                             : (Graphics.LEFT | Graphics.TOP),
                0, 0xFFFFFF);
            y += itemHeight();
        }
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    public final void handleKey(int key) {
        switch (key) {
            case 103:
                scrollBy(-1);
                scrollState = 2;
                lastScrollTime = System.currentTimeMillis();
                break;
            case 104:
                scrollBy(1);
                scrollState = 1;
                lastScrollTime = System.currentTimeMillis();
                break;
            case 106:
                forwardKey(7);
                break;
            case 105:
                // Jumps back to the first line and stops any repeat.
                firstVisible = 0;
                scrollState = 0;
                app.canvas.setSoftKeyLabels(canScrollUp() ? softKeyLabels[0] : null, softKeyLabels[1]);
                break;
        }
    }

    public final void onKeyRelease(int key) {
        scrollState = 0;
    }

    public final void update() {
        if (scrollState == 0) return;
        // Auto-repeat scrolling while a scroll key is held
        if (System.currentTimeMillis() - lastScrollTime < 200) return;
        lastScrollTime = System.currentTimeMillis();
        switch (scrollState) {
            case 1: scrollBy(1); break;
            case 2: scrollBy(-1); break;
        }
    }

    public final void scrollBy(int delta) {
        super.scrollBy(delta);
        // Refreshes the labels after every scroll, including auto-repeat.
        app.canvas.setSoftKeyLabels(canScrollUp() ? softKeyLabels[0] : null, softKeyLabels[1]);
    }

    public final int itemHeight() {
        return getSmallFont().getHeight() + itemSpacing;
    }

    public final void activate() {
        app.canvas.setSoftKeyLabels(canScrollUp() ? softKeyLabels[0] : null, softKeyLabels[1]);
    }

    private void forwardKey(int key) {
        app.showScreen(key);
    }
}
