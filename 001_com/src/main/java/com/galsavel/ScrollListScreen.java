/*
 * Shows a block of text that wrapMenu splits into lines of the list width, scrolled one line at a
 * time. hints[0] appears as the left label only while lines lie above the view, and hints[1] is
 * always on the right. Holding up or down keeps scrolling: handleKey sets the static
 * scrollDirection, onShow repeats the step every 200 ms, and onKey or GameCanvas.pause clear it.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollListScreen extends BaseScreen {
    private String title;
    private String[] hints;
    public static byte scrollDirection = 0;
    private long lastScrollTime = 0;

    public ScrollListScreen(App app, String title, String text, String[] hints) {
        super(app);
        this.app = app;
        this.title = title;
        this.hints = hints;
        // x is 4 and the width is 232. The top is pushed below the title only when a title is
        // given, and the height is later cut to whole rows.
        this.bounds = new int[]{4, 4 + (this.title != null ? getTitleFont().getHeight() + 36 : 0), 232, 284 - (this.title != null ? (getTitleFont().getHeight()) + 36 : 0)};
        this.rowGap = 4;
        this.scrollTop = 0;

        Vector paragraphs = BaseScreen.wrapText(text, getSubFont(), this.bounds[2]);
        this.items = new String[paragraphs.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = (String) paragraphs.elementAt(i);

        this.visibleRows = bounds[3] / itemHeight();
        this.bounds[3] = this.visibleRows * itemHeight();
    }

    public final void paint(Graphics g) {
        drawBackground(g, true);
        if (title != null)
            drawHeader(g, title);
        paintItems(g);
        drawButtons(g, 1, hasMoreAbove(), hasMoreBelow());
    }

    protected final void paintItems(Graphics g) {
        // The clip is widened by 1 px on the left and 2 px on the right and bottom so the text
        // shadows are not cut off. The full-screen clip is restored afterwards.
        g.setClip(bounds[0] - 1, bounds[1], bounds[2] + 3, bounds[3] + 2);
        g.setFont(getSubFont());
        int y = bounds[1];
        // When Language.languageFlag is set, lines are right-aligned to the list's right edge.
        int x = Language.languageFlag ? bounds[0] + bounds[2] : bounds[0];
        for (int i = scrollTop; i < scrollTop + visibleRows; i++) {
            if (i >= items.length)
                break;
            drawShadowedText(g, items[i], x, y, Language.languageFlag ? Graphics.RIGHT | Graphics.TOP : Graphics.LEFT | Graphics.TOP, 0, 0xffffff);
            y += itemHeight();
        }

        g.setClip(0, 0, 240, 320);
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 103:
                scrollBy(-1);
                // Direction 2 repeats upward and 1 downward. Stamping lastScrollTime makes the
                // first repeat wait 200 ms after the press.
                scrollDirection = 2;
                lastScrollTime = System.currentTimeMillis();
                break;
            case 104:
                scrollBy(1);
                scrollDirection = 1;
                lastScrollTime = System.currentTimeMillis();
                break;
            case 105:
                scrollTop = 0;
                scrollDirection = 0;
                // Jumping to the top makes hasMoreAbove false, so the left hint disappears.
                app.engine.setMessage(hasMoreAbove() ? hints[0] : null, hints[1]);
                break;
            case 106:
                navigateTo(7);
                break;
        }
    }

    public final void onKey(int keyCode) {
        scrollDirection = 0;
    }

    /**
     * The canvas loop calls this about every 100 ms, so a held key repeats about every second or
     * third tick.
     */
    public final void onShow() {
        // keep scrolling while a direction key is held
        if (scrollDirection != 0 && System.currentTimeMillis() - lastScrollTime >= 200) {
            lastScrollTime = System.currentTimeMillis();
            switch (scrollDirection) {
                case 1:
                    scrollBy(1);
                    break;
                case 2:
                    scrollBy(-1);
                    break;
            }
        }
    }

    /**
     * The corner hints are refreshed after each step, because the view may have moved past the
     * first line.
     */
    public final void scrollBy(int delta) {
        super.scrollBy(delta);
        app.engine.setMessage(hasMoreAbove() ? hints[0] : null, hints[1]);
    }

    /**
     * The rowGap of 4 set in the constructor is added to the font height.
     */
    public final int itemHeight() {
        return getSubFont().getHeight() + rowGap;
    }

    public final void init() {
        app.engine.setMessage(hasMoreAbove() ? hints[0] : null, hints[1]);
    }

    private void navigateTo(int i) {
        app.changeScreen(i);
    }
}
