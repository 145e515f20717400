package com.galsavel;

import com.galsavel.utils.BitmapFont;

public final class Layout {

    // Screen size
    public static int screenWidth;
    public static int screenHeight;

    // Fonts
    public static final BitmapFont[] fonts = {
        BitmapFont.load("textFnt", -1, -1),
        BitmapFont.load("menuFnt", -1, -1)
    };

    // Rows
    public static int titleY;
    public static int bottomY;

    // Margin
    public static int margin;

    // Vertical offsets for the wave effect on the selected item
    public static final int[] waveTable = {0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1};

    // Slide step values
    public static int slideStepA; // screenHeight / 4
    public static int slideStepB; // screenHeight / 4
    public static int slideStepC; // screenHeight / 4

    // Width fractions
    public static int thirdWidthA; // screenWidth / 3 — per-item slide amount
    public static int thirdWidthB; // screenWidth / 3 — per-item initial offset

    // Vertical anchors
    public static int midY;   // screenHeight * 2 / 5
    public static int lowY;   // screenHeight * 4 / 5

    public static int fullWidth;
    public static int halfHeight;
    public static int rowHeight = 16;

    private Layout() {
    }

    /**
     * Must be called before any derived field is read. Only rowHeight has a default. For w=240,
     * h=320: titleY=310, bottomY=200, margin=24, midY=128, lowY=256, thirdWidth=80, slideStep=80,
     * halfHeight=160.
     */
    public static final void setScreenSize(int w, int h) {

        screenWidth = w;
        screenHeight = h;
        titleY = h - 10;
        bottomY = h - 100 - 20;
        margin = w / 10;
        midY = h * 2 / 5;
        lowY = h * 4 / 5;
        thirdWidthA = w / 3;
        thirdWidthB = w / 3;
        slideStepA = h / 4;
        slideStepB = h / 4;
        slideStepC = h / 4;
        fullWidth = w;
        halfHeight = h / 2;
    }

    // Menu sound files

    public static final String[] soundFiles = {
        "thunder.amr",
        "ok.amr",
        "cube.amr"
    };

    /**
     * Parallel to soundFiles, one entry per file.
     */
    public static final int[] soundPriorities = {3, 3, 3};

}
