/*
 * Shows a block of text, with an optional title, as word-wrapped lines in a fixed-height area that
 * scrolls one line at a time. Holding an up or down key starts an auto-scroll that update repeats
 * every 200 ms until onShow, called on key release, stops it. Every scroll refreshes the soft-key
 * labels, so the first label appears only when the view can scroll up.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends BaseScreen {
    private String[] labels;
    private String title;

    /**
     * 0 means idle, 1 means auto-scrolling down, 2 means auto-scrolling up; it is static so
     * MainCanvas.pause can reset it.
     */
    public static byte scrollState = 0;
    private long lastScrollTime = 0;

    // ── Constructor ──────────────────────────────────────────────────────────

    public TextScreen(App app, String title, String body, String[] labels) {
        super(app);
        this.app        = app;
        this.title      = title;
        this.labels     = labels;
        bounds          = new int[]{4,
                                    4 + (title != null ? getTitleFont().getHeight() + 6 : 0),
                                    344,
                                    366 - (title != null ? getTitleFont().getHeight() + 6 : 0)};
        padding         = 4;
        firstVisible    = 0;

        // The body is wrapped to the 344-pixel content width, and each wrapped line is one scroll
        // item.
        Vector wrapped = BaseScreen.wrapText(body, getTinyFont(), bounds[2]);
        items = new String[wrapped.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = (String) wrapped.elementAt(i);

        visibleCount = bounds[3] / itemHeight();
        // The area height is trimmed to whole lines. A 340-pixel area with 18-pixel lines gives 18
        // visible lines and a height of 324.
        bounds[3]    = visibleCount * itemHeight();
    }

    // ── Paint ─────────────────────────────────────────────────────────────────

    public final void paint(Graphics g) {
        drawBackground(g, true);
        if (title != null)
            drawTitle(g, title);
        drawLines(g);
        drawIcons(g, 1, canScrollUp(), canScrollDown());
    }

    private void drawLines(Graphics g) {
        g.setClip(bounds[0] - 0 - 1, bounds[1], bounds[2] + 3, bounds[3] + 2);
        g.setFont(getTinyFont());

        int y  = bounds[1];
        // In right-to-left mode the text is anchored TOP|RIGHT (24) at the right edge; otherwise
        // it is anchored TOP|LEFT (20) at the left edge.
        int x  = Strings.rightToLeft ? bounds[0] + bounds[2] : bounds[0];
        int dx = Strings.rightToLeft ? 24 : 20;

        for (int i = firstVisible;
             i < firstVisible + visibleCount && i < items.length;
             i++) {
            BaseScreen.drawShadowText(g, items[i], x, y, dx, 0xFFFFFF, 0x000000);
            y += itemHeight();
        }
        g.setClip(0, 0, 352, 416);
    }

    // ── Key handling ──────────────────────────────────────────────────────────

    public final void onKey(int key) {
        switch (key) {
            case 103:
                scrollBy(-1);
                // Besides the single step, the key arms an upward auto-scroll, which update
                // repeats until the key is released.
                scrollState    = 2;
                lastScrollTime = System.currentTimeMillis();
                break;
            case 104:
                scrollBy(1);
                scrollState    = 1;
                lastScrollTime = System.currentTimeMillis();
                break;
            case 105:
                // Jumps back to the first line and stops any auto-scroll.
                firstVisible = 0;
                scrollState  = 0;
                app.screenHost.setMessages(canScrollUp() ? labels[0] : null, labels[1]);
                break;
            case 106:
                // Leaves for screen 7.
                forwardKey(7);
                break;
            default:
                break;
        }
    }

    public final void onShow() {
        scrollState = 0;
    }

    public final void update() {
        // Repeats the armed scroll once every 200 ms or more, because update runs on each loop
        // frame.
        if (scrollState != 0 && System.currentTimeMillis() - lastScrollTime >= 200L) {
            lastScrollTime = System.currentTimeMillis();
            switch (scrollState) {
                case 1:  scrollBy(1);  break;
                case 2:  scrollBy(-1); break;
                default: break;
            }
        }
    }

    public final void scrollBy(int delta) {
        super.scrollBy(delta);
        // The first label is shown only when scrolled down from the top; the second label is
        // always shown.
        app.screenHost.setMessages(canScrollUp() ? labels[0] : null, labels[1]);
    }

    // ── BaseScreen contract ───────────────────────────────────────────────────

    public final int itemHeight() {
        return getTinyFont().getHeight() + padding;
    }

    public final void onEnter() {
        app.screenHost.setMessages(canScrollUp() ? labels[0] : null, labels[1]);
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private void forwardKey(int screen) {
        app.switchScreen(screen);
    }
}
