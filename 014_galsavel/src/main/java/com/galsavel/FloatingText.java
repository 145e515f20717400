package com.galsavel;

import com.galsavel.utils.TextWrapper;

/**
 * A message floating over the game screen, wrapped to the screen width in the menu font and
 * centred on x, y, shown for timer update ticks.
 */
public final class FloatingText {

    public String[] lines;
    public int x;
    public int y;
    public int timer;

    public FloatingText(GameScreen owner, int x, int y, int timer, String text) {
        this.lines = TextWrapper.wrap(text, ScreenSize.width - 2 * Layout.margin, Layout.fonts[1]);
        this.x = x;
        this.y = y;
        this.timer = timer;
    }
}
