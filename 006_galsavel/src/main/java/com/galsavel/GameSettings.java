/*
 * Holds shared layout values and sound tables as static fields. setScreenSize derives most layout
 * fields from the screen size, so it must run before any screen reads them.
 */
package com.galsavel;

import com.galsavel.utils.BitmapFont;

public final class GameSettings {
    public static int screenWidth, screenHeight;
    public static final BitmapFont[] fonts = new BitmapFont[] { BitmapFont.createFromFont(0, 0, 8, 0xffffff),
    BitmapFont.load("menuFnt", -1, -1), };
    public static int bottomY;
    public static int centerY;
    public static int margin;
    /**
     * One cycle of vertical offsets from -2 to 2. MenuScreen passes it to drawWavyString, with its
     * cursorIndex cycling through the 12 entries.
     */
    public static final int[] waveTable = { 0, 1, 2, 2, 2, 1, 0, -1, -2, -2, -2, -1 };
    public static int itemHeightA;
    public static int itemHeightB;
    public static int itemHeightC;
    public static int scrollStepA;
    public static int scrollStepB;
    public static int listTop;
    public static int textBottom;
    public static int rightEdge;
    public static int titleOffset = 12;
    public static int leftInset = 16;
    public static final String[] soundFiles = { "thunder.amr", "ok.amr", "looser.amr", "winner.amr", "lama05.amr", "lama04.amr", "lama03.amr", "lama02.amr",
            "lama01.amr", "lama00.amr", "combo.amr", "crush.amr", "cube.amr" };
    /**
     * Parallel to soundFiles, with 13 entries each. Each entry indexes SoundPlayer.mimeTypes, so 3
     * selects audio/amr, and -1 makes createPlayer skip that track.
     */
    public static final int[] soundModes = { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };

    private GameSettings() {
    }

    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;

        // For a 240x320 screen: bottomY 314, centerY 256, margin 24, listTop 128, textBottom 240,
        // both scroll steps 80 and every item height 80.
        bottomY = h - 6;
        centerY = h - 52 - 12;
        margin = w / 10;
        listTop = h * 2 / 5;
        textBottom = h * 3 / 4;
        scrollStepA = w / 3;
        scrollStepB = w / 3;
        itemHeightA = h / 4;
        itemHeightB = h / 4;
        itemHeightC = h / 4;
        rightEdge = w;
        titleOffset = titleOffset + h / 2;
    }
}
