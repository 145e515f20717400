/*
 * Static helpers and constant tables: random integers from one `Random` shared by every caller and
 * seeded from the clock on first use, an integer square root, and integer sine/cosine taking whole
 * degrees and returning values scaled by 10000 from a quarter-wave table. The remaining fields are
 * layout coordinates, sound file names and source rectangles in the {x, y, width, height} form
 * that `Sprite` reads in its `IMAGE_RECTS` mode, with an optional fifth and sixth entry as a draw
 * offset. Several layout fields are computed from fields declared above them, so the declaration
 * order matters at class initialization.
 */
package com.galsavel;

import java.util.Random;

public final class MathUtil{
    
    /**
     * Draws from 1 to 100 (randomRange excludes its upper bound, hence 100 + 1) and succeeds when
     * the draw is at most pct. A pct of 0 or less never succeeds, 100 or more always does, and 25
     * succeeds for draws 1..25, about one call in four.
     */
    public static final boolean rollPercent(int pct){
        int val = randomRange(1, 100 + 1);
        
        if(val <= pct)
            return true;
        
        return false;
    }
    
    /**
     * Holds the seed used for rng; it is written only when rng is first created.
     */
    private static long lastSeedTime = 0L;
    private static Random rng;
    
    /**
     * Returns a value from min to max - 1. When min >= max it returns 0, not min, so
     * randomRange(5, 5) gives 0.
     */
    public static final int randomRange(int min, int max){
        if(min >= max) 
            return 0;
        
        // Seeds from the clock on the first call; later calls continue that single sequence.
        if(rng == null){
            lastSeedTime = System.currentTimeMillis();
            rng = new Random(lastSeedTime);
        }
        long raw;
        
        // Subtracting Integer.MIN_VALUE as a long moves the signed int into 0..4294967295 without
        // int overflow.
        raw = rng.nextInt() - (long) Integer.MIN_VALUE;
        
        // Dropping the single top value keeps raw / 4294967295 below 1, so the result never
        // reaches max.
        if(raw == 4294967295L){
            raw--;
        }
        
        // Scales raw into the range: for min 1 and max 101, raw 0 gives 1 and raw 4294967294 gives
        // 1 + 99 = 100.
        return(min + (int)((raw * (max-min)) / 4294967295L));
    }
    // Integer square root, two bits per step
    public static final int isqrt(long x) {
        // Builds floor(sqrt(x)) one bit per step for x below 2^32, starting at bit pair 30-31. For
        // x = 10: at shift 2 root becomes 1 and x becomes 6; at shift 0 root doubles to 2, trial
        // is 5, 6 >= 5, so the result is 3.
        int root = 0;
        for (int shift = 30; shift >= 0; shift -= 2) {
            root += root;
            // Addition binds tighter than the shift, so trial is (2 * root + 1) << shift.
            int trial = root + root + 1 << shift;
            if (x >= trial) {
                root++;
                x -= (long) trial;
            }
        }
        return root;
    }
    /**
     * Rows are {key, value} pairs; several keys share a value (3 and 52 both map to 101).
     */
    public static final int[][] soundEvents = {
        {3, 101},
        {4, 102},
        {1, 103},
        {2, 104},
        {6, 105},
        {7, 106},
        {5, 107},
        {23, 108},
        {52, 101},
        {54, 102},
        {50, 103},
        {56, 104},
        {53, 107},
    };
    
    public static final int[] volumeLevels = {54528, 43776, 29696};
    
    public static final int[] panelSize = { 3620, 22560 };
    public static final int[] screenSize = {90000, 150000};
    /**
     * Centers the panel on the screen: (45000 - 1810, 75000 - 11280) = (43190, 63720).
     */
    public static final int[] panelOrigin = {
        screenSize[0] / 2 - panelSize[0] / 2,
        screenSize[1] / 2 - panelSize[1] / 2
    };
    /**
     * Horizontally centered, 2440 below the panel's far edge: (45000, 83840).
     */
    public static final int[] titlePos = {
        screenSize[0] / 2,
        screenSize[1] / 2 + panelSize[1] / 2 - 2440
    };
    /**
     * Stored as {left, right, top, bottom}: 44000, 46000, 82840, 83840, inset 810 from each side
     * of the panel and 1000 tall, ending at the title line.
     */
    public static final int[] buttonBounds = {
        panelOrigin[0] + 510 + 300,
        panelOrigin[0] + panelSize[0] - 510 - 300,
        panelOrigin[1] + panelSize[1] - 2440 - 1000,
        panelOrigin[1] + panelSize[1] - 2440
    };
    /**
     * The first entry works out to 90000 / 2 / 1000 = 45.
     */
    public static final int[] hudLeft = {screenSize[0] / 2 / 1000, 13};
    public static final int[] hudOffset = {screenSize[0] / 2 / 1000, 137};
    public static final int[] barPos = {2, 170};
    public static final int[] barEnd = {176 - barPos[0], barPos[1]};
    public static final int[] iconSize = {34, 60};
    public static final int[] iconPos = {176 - iconSize[0], iconSize[1]};
    /**
     * Derived sizes: gap 34 - 2 = 32, height 170 - 60 = 110, width 174 - 2 = 172.
     */
    public static final int iconBarGap = iconSize[0] - barPos[0];
    public static final int barHeight = barPos[1] - iconSize[1];
    public static final int barWidth = barEnd[0] - barPos[0];
    /**
     * Integer steps: 100 * 110 / 32 = 343, times 172 / 2 = 86 gives 29498, divided by 100 gives
     * 294.
     */
    public static final int barFillWidth = (100 * barHeight / iconBarGap) * (barWidth / 2) / 100;
    public static final String[] soundFiles = {"odpal.wav", "swist.wav", "menu.mid"};
    /**
     * Matches soundFiles by index, so the two arrays must be kept the same length and order.
     */
    public static final int[] soundIds = {SoundPlayer.trackEffect, SoundPlayer.trackEffect, SoundPlayer.trackMusic};
    public static final int[] loopFlags = {0, 1, 1, 1, 0};
    public static final int[] levelIds = {2, 3, 4};
    public static final int[] playerFrames = {60, 80, 90};
    public static final int[] enemyFrames = {0, 30, 50};
    public static final int[] itemFrames = {100, 100, 100};
    public static final int[] bossFrames = {90, 100, 100};
    public static final int[] effectFrames = {70, 70, 80};
    public static final int[] digitFrames = {30, 20, 10};
    public static final int[] fontGlyphs = {65, 65, 80};
    public static final int[] speedTable = {25, 30, 20};
    public static final int[] accelTable = {35, 35, 30};
    public static final int[] spawnDelays = {40, 50, 60};
    public static final int[] dropTable = {20, 10, 0};
    public static final int[] shotRates = {95, 100, 105};
    public static final int[] reloadTimes = {55, 60, 65};
    public static final int[] hitRanges = {95, 100, 105};
    public static final int[] missRanges = {55, 60, 65};
    public static final int[] cooldownTable = {15, 10, 10};
    public static final int[] recoilTable = {10, 10, 5};
    public static final int[] scoreTable = {20, 25, 35};
    public static final int[] timerTable = {40, 43, 46};
    public static final int[] comboTable = {40, 55, 70};
    public static final int[] rewardTable = {30, 40, 50};
    public static final int[] penaltyTable = {50, 50, 45};
    public static final int[] spriteRects = {75, 80, 90};
    public static final int[] timeLimits = {200, 500};
    public static final int[] lifeCounts = { 6, 4, 2 };
    /**
     * Each row is a source rectangle {x, y, width, height}. Repeated rows make consecutive frames
     * show the same region, so a timed animation holds each picture for more than one frame.
     */
    public static final int[][] spriteRectsTable = {
        {0,0,56,60},
        {0,0,56,60},
        {56,0,32,60},
        {88,0,4,60},
        {93,0,33,60},
        {93,0,33,60},
        {126,0,56,60},
        {126,0,56,60},
        {182,0,32,60},
        {215,0,4,60},
        {220,0,33,60},
        {220,0,33,60},
    };
    public static final int[][] playerRects = {
        {0,0,27,64},
        {0,0,27,64},
        {0,0,27,64},
        {27,0,22,64},
        {27,0,22,64},
        {27,0,22,64},
        {49,0,39,64},
        {49,0,39,64},
        {49,0,39,64},
        {89,0,38,64},
        {89,0,38,64},
        {89,0,38,64},
    };
    public static final int[][] enemyRects = {
        {0,0,27,64},
        {0,0,27,64},
        {0,0,27,64},
        {27,0,22,64},
        {27,0,22,64},
        {27,0,22,64},
        {161,0,19,64},
        {161,0,19,64},
        {161,0,19,64},
        {181,0,21,64},
        {181,0,21,64},
        {181,0,21,64},
        {91,0,40,64},
        {91,0,40,64},
    };
    public static final int[][] itemRects = {
        {0,0,27,64},
        {0,0,27,64},
        {0,0,27,64},
        {202,0,32,64},
        {202,0,32,64},
        {202,0,32,64},
        {27,0,22,64},
        {27,0,22,64},
        {27,0,22,64},
        {49,0,39,64},
        {49,0,39,64},
        {49,0,39,64},
        {89,0,38,64},
        {89,0,38,64},
        {89,0,38,64},
    };
    public static final int[][] bossRects = {
        {62,0,48,90},
        {62,0,48,90},
        {62,0,48,90},
        {109,0,43,90},
        {109,0,43,90},
        {109,0,43,90},
        {150,0,41,90},
        {150,0,41,90},
        {150,0,41,90},
    };
    public static final int[][] effectRects = {
        {0,0,31,90},
        {0,0,31,90},
        {32,0,29,90},
        {32,0,29,90},
    };
    /**
     * Six-entry rows carry a draw offset in entries 4 and 5 that Sprite adds to the position, so
     * the third rectangle is drawn one pixel to the right.
     */
    public static final int[][] digitRects = {
        {0,0,18,33,0,0},
        {18,0,19,33,0,0},
        {37,0,16,33,1,0},
        {53,0,15,33,2,0},
    };
    static {
        // Tables that are built but never stored
        int[][] scoreRects = {
            {0,0,46,32},
            {47,0,46,32},
            {94,0,44,32},
            {138,0,42,32},
            {181,0,42,32},
            {223,0,44,32},
            {267,0,46,32},
        };
        int[][] iconRects = {
            {0,0,16,48},
            {16,0,26,48},
            {42,0,39,48},
            {81,0,48,48},
        };
    }
    /**
     * Each entry holds four alternative source rectangles for the same glyph.
     */
    public static final int[][][] glyphRects = { {{0,10,7,7},{0,0,6,9},{0,10,7,7},{0,18,6,10}}, {{7,10,6,7},{6,0,8,9},{7,10,6,7},{6,18,10,10}}, {{13,10,5,7},{15,0,9,9},{13,10,5,7},{16,18,8,10}}, {{18,10,6,7},{24,0,9,9},{18,10,6,7},{24,18,8,10}}, {{24,10,7,7},{33,0,6,9},{24,10,7,7},{33,18,7,10}}, {{31,10,6,7},{39,0,9,9},{31,10,6,7},{40,18,9,10}}, {{37,10,5,7},{48,0,8,9},{37,10,5,7},{49,18,9,10}}, {{42,10,6,7},{57,0,9,9},{42,10,6,7},{58,18,8,10}} };
    
    /**
     * Entry 1 is null, so code reading this array by index must handle a missing name.
     */
    public static final String[] colorNames = { "dblue", null, "green", "dred", "green", "lblue", "yel", "dred", "green" };
    static {
        // Color values that are built but never stored
        int[] colorValues = { 240, 16711680, 6291295, 11930122, 6291295, 10017263, 15596065, 11930122, 6291295 };
    }
    public static final int[] tierCounts = { 5, 6, 6 };
    public static final int[][][] spawnTables = { { 
        {65000,45000}, {60000,72000}, {45000,100000}, {45000,30000}, {29000,50000}, {24000,78000}, {59000,40000}, {35000,85000}, {59000,82000} 
    } };
    
    /**
     * Holds sine values for 0 to 90 degrees scaled by 10000 (91 entries); the other quadrants are
     * mirrored from it in isin.
     */
    protected static int[] sinTable = new int[] { 
       0, 175, 349, 523, 697, 871, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 
       2419, 2588, 2756, 2923, 3090, 3256, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4540, 4694, 
       4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428, 6560, 6691, 6820, 
       6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191, 8290, 8387, 8480, 
       8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9510, 9563, 
       9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986, 9994, 
       9998, 10000
    };
    public static int[] decayTable = { 
        10000, 7000, 5267, 3950, 2802, 1730, 695, 440, 120, 0 
    };
    public static int[] fadeTable = { 
        9000, 6600, 4700, 3200, 2300, 1600, 900, 500, 200, 0 
    };
    public static int[] thresholdTable = { 
        500, 1500, 3500, 6000, 10000 
    };
    
    /**
     * Mirrors the quarter table by quadrant: isin(150) reads sinTable[30] = 5000 and isin(210)
     * gives -5000. Indexes outside 0..359 return 0.
     */
    public static final int isin(int index) {
        int value = 0;
        if ((0 <= index) && (index <= 90)) {
            value = sinTable[index];
        } else if ((90 < index) && (index < 180)) {
            value =  sinTable[180 - index];
        } else if ((180 <= index) && (index < 270)) {
            value = -sinTable[index - 180];
        } else if ((270 <= index) && (index < 360)) {
            value = -sinTable[360 - index];
        }
        return value;
    }
    
    /**
     * Direct lookup with no range check: only indexes 0..9 are valid.
     */
    public static final int isindec(int index) {
        return decayTable[index];
    }
    /**
     * Wraps angles from -360 upward into 0..359, for example -90 to 270 and 400 to 40. Below -360
     * the result stays negative and isin then returns 0.
     */
    public static final int normangle(int angle) {
        return (angle + 360) % 360;
    }
    /**
     * Uses cos(a) = sin(90 - a): icos(0) = isin(90) = 10000 and icos(180) = isin(270) = -10000.
     */
    public static final int icos(int index) {
        return isin(normangle(90 - index));
    }

}
