/*
 * Holds shared screen layout values, the two fonts and the sound resource tables as static state.
 * setScreenSize must run before any derived field is read, because the int layout fields other
 * than tileSize stay 0 until then.
 */
package com.galsavel;

import com.galsavel.utils.BitmapFont;

public final class ScreenConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static int fullWidth;
    public static int halfHeight;
    /**
     * Both fonts load when the class is first initialised; WaitDialog draws its text with index 1.
     */
    public static final BitmapFont[] fonts = {
        BitmapFont.load("textFnt", -1, -1),
        BitmapFont.load("menuFnt", -1, -1)
    };
    public static int topRowY;
    public static int middleRowY;
    public static int bottomRowY;
    public static int leftColumnWidth;
    public static int rightColumnWidth;
    public static int tileSize = 16;
    public static int bottomY;
    public static int menuY;
    public static int unit;
    public static int midY;
    public static int lowY;

    public static final int[] waveTable = {0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1};

    /**
     * Derives every layout field from the given size. For 240x320, bottomY is 310, menuY 218, unit
     * 20, midY 128, lowY 256, both column widths 80, all three row values 80 and halfHeight 160.
     */
    public final static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        bottomY = screenHeight - 10;
        menuY = screenHeight - 82 - 20;
        unit = screenWidth / 12;
        midY = screenHeight * 2 / 5;
        lowY = screenHeight * 4 / 5;
        leftColumnWidth = screenWidth / 3;
        rightColumnWidth = screenWidth / 3;
        topRowY = screenHeight / 4;
        middleRowY = screenHeight / 4;
        bottomRowY = screenHeight / 4;
        fullWidth = screenWidth;
        halfHeight = screenHeight / 2;
    }

    /**
     * Indexed by sound id, in step with soundPriorities; SoundPlayer loads each file from the
     * /Res/ resource folder.
     */
    public static final String[] soundFiles = {
        "thunder.amr", "ok.amr", "looser.amr", "winner.amr",
        "lama05.amr", "lama04.amr", "lama03.amr", "lama02.amr", "lama01.amr", "lama00.amr",
        "combo.amr", "crush.amr", "cube.amr"
    };

    // Index into the player's MIME type list for each sound; -1 means no sound
    public static final int[] soundPriorities = {
        3, 3, 3, 3,
        3, 3, 3, 3, 3, 3,
        3, 3, 3
    };

    private ScreenConfig() {}
}
