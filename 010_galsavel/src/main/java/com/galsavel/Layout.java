/*
 * Holds screen-dependent layout values as static fields that other screens read directly, plus the
 * two menu fonts and the music tables used by MusicPlayer. setScreenSize derives every coordinate
 * from the screen size, so it has to run before any screen lays itself out. trackFiles and
 * trackLoops are parallel arrays indexed by track number.
 */
package com.galsavel;

import com.galsavel.utils.FontRenderer;

public final class Layout {
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Index 0 is built with FontRenderer.create and index 1 is loaded by name; MenuScreen picks
     * between them by index.
     */
    public static final FontRenderer[] menuFonts = {
            FontRenderer.create(0, 0, 8, 0xFFFFFF),
            FontRenderer.load("menuFnt", -1, -1)
    };

    public static int footerY;

    public static int menuY;

    public static int sideMargin;

    public static final int[] wobble = { 0, 1, 2, 2, 2, 1, 0, -1, -2, -2, -2, -1 };

    public static int topRow;
    public static int midRow;
    public static int lowRow;

    public static int columnWidth;
    public static int columnGap;

    public static int titleY;
    public static int buttonY;

    public static int fullWidth;

    public static int padding = 8;

    public static int borderSize = 16;

    public static final String[] trackFiles = { "thunder.mid", "ok.mid", "looser.mid", "winner.mid", "lama05.mid", "lama04.mid", "lama03.mid", "lama02.mid", "lama01.mid", "lama00.mid", "combo.mid", "crush.mid", "cube.mid" };

    /**
     * A value of -1 makes MusicPlayer.createPlayer skip the track and return null; any other value
     * indexes MusicPlayer.mimeTypes, so 0 selects "audio/midi".
     */
    public static final int[] trackLoops = { 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0 };

    private Layout() {
    }

    /**
     * For a 240x320 screen this gives footerY 315, menuY 270, sideMargin 24, titleY 128 and
     * buttonY 240.
     */
    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        footerY = screenHeight - 5;
        menuY = screenHeight - 40 - 10;
        sideMargin = screenWidth / 10;
        titleY = (screenHeight * 2) / 5;
        buttonY = (screenHeight * 3) / 4;
        topRow = screenHeight / 4;
        midRow = screenHeight / 4;
        lowRow = screenHeight / 4;
        columnWidth = screenWidth / 3;
        columnGap = screenWidth / 3;
        fullWidth = screenWidth;

        // Adds to the existing value instead of assigning, so the result depends on padding before
        // the call (8 initially).
        padding += screenHeight / 2;
    }
}
