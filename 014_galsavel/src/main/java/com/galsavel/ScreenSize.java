package com.galsavel;

import com.galsavel.utils.GameView;

/**
 * Size of the game view, and a repaint of it for code that holds no view.
 */
public final class ScreenSize {

    public static int width;
    public static int height;
    private static GameView view;

    private ScreenSize() {
    }

    public static void setView(GameView v) {
        view = v;
        width = v.width;
        height = v.height;
    }

    public static void flush() {
        if (view != null) {
            view.repaintScreen();
        }
    }
}
