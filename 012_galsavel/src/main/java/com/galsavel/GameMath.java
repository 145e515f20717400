/*
 * Holds the game's fixed tables and a few integer math helpers. The layout constants are computed
 * from one another when the class loads, in declaration order, so each initializer may read only
 * constants declared above it. Most tuning arrays have three entries and the sound arrays five, so
 * one index can address the same column across a group. The helpers use no floating point: angles
 * are whole degrees, trigonometry returns values scaled by 10000, and rollPercent draws from one
 * shared Random that randomRange creates on first use.
 */
package com.galsavel;

import java.util.Random;

public final class GameMath {

    /**
     * Thirteen pairs whose first values are all distinct while 101, 102, 103, 104 and 107 each
     * occur twice as second values, so several first values share one second value.
     */
    public static final int[][] typeSprites = {{3, 101}, {4, 102}, {1, 103}, {2, 104}, {6, 105}, {7, 106}, {5, 107}, {23, 108}, {52, 101}, {54, 102}, {50, 103}, {56, 104}, {53, 107}};
    public static final int[] colorCodes = {54528, 43776, 29696};
    public static final int[] areaSize = {3620, 22560};
    public static final int[] screenSize = {90000, 150000};
    /**
     * Centers the area on the screen: 45000 - 1810 = 43190 across and 75000 - 11280 = 63720 down.
     */
    public static final int[] areaOrigin = { screenSize[0] / 2 - areaSize[0] / 2, screenSize[1] / 2 - areaSize[1] / 2 };
    /**
     * Centered across at 45000 and placed 2440 above the area's bottom edge: 75000 + 11280 - 2440
     * = 83840.
     */
    public static final int[] baseOrigin = { screenSize[0] / 2, screenSize[1] / 2 + areaSize[1] / 2 - 2440 };
    /**
     * Works out to {44000, 46000, 82840, 83840}: x is inset 810 from each side of the area, and
     * the y band covers the 1000 units ending exactly at baseOrigin's y.
     */
    public static final int[] sideBounds = { areaOrigin[0] + 510 + 300, areaOrigin[0] + areaSize[0] - 510 - 300,
                                             areaOrigin[1] + areaSize[1] - 2440 - 1000, areaOrigin[1] + areaSize[1] - 2440 };
    /**
     * Dividing by 1000 turns the screen center 45000 into 45, so this and timerOrigin share x on a
     * scale a thousand times smaller than screenSize.
     */
    public static final int[] scoreOrigin = { (screenSize[0] / 2) / 1000, 13 };
    public static final int[] timerOrigin = { (screenSize[0] / 2) / 1000, 137 };
    public static final int[] padOffset = {2, 140};
    /**
     * Mirrors padOffset across a width of 128, giving {126, 140}; rightPadSize mirrors padSize the
     * same way, giving {98, 45}.
     */
    public static final int[] rightPadOffset = { 128 - padOffset[0], padOffset[1] };
    public static final int[] padSize = {30, 45};
    public static final int[] rightPadSize = { 128 - padSize[0], padSize[1] };
    public static final int padWidthDelta = padSize[0] - padOffset[0];
    public static final int padHeightDelta = padOffset[1] - padSize[1];
    public static final int padGap = rightPadOffset[0] - padOffset[0];
    /**
     * With deltas 28 and 95 and padGap 124, the integer steps are 9500 / 28 = 339, times 62 =
     * 21018, then / 100 = 210; multiplying by 100 first keeps two digits of the slope that plain
     * 95 / 28 = 3 would drop.
     */
    public static final int slopeOffset = 100 * padHeightDelta / padWidthDelta * (padGap / 2) / 100;
    
    /**
     * These three arrays run in parallel with five entries each, so index i pairs a file with its
     * loop flag and priority.
     */
    public static final String soundFiles[] = {"odpal.mid", "swist.wav", "menu.mid", "win.mid", "loose.mid"};
    public static final int soundLoops[] = {0, 1, 0, 0, 0};
    public static final int soundPriorities[] = {0, 1, 1, 1, 0};
    /**
     * Every array from here through comboValues has three entries, except sizeLimits, which has
     * two.
     */
    public static final int levelIds[] = {2, 3, 4};
    public static final int speedValues[] = {60, 80, 90};
    public static final int minValues[] = {0, 30, 50};
    public static final int maxValues[] = {100, 100, 100};
    public static final int startValues[] = {90, 100, 100};
    public static final int endValues[] = {70, 70, 80};
    public static final int lifeValues[] = {30, 20, 10};
    public static final int spawnChances[] = {65, 65, 80};
    public static final int dropChances[] = {25, 30, 20};
    public static final int hitChances[] = {35, 35, 30};
    public static final int scoreValues[] = {40, 50, 60};
    public static final int penaltyValues[] = {20, 10, 0};
    public static final int leftBounds[] = {95, 100, 105};
    public static final int rightBounds[] = {55, 60, 65};
    public static final int upBounds[] = {95, 100, 105};
    public static final int downBounds[] = {55, 60, 65};
    public static final int rowCounts[] = {15, 10, 10};
    public static final int columnCounts[] = {10, 10, 5};
    public static final int pieceSizes[] = {20, 25, 35};
    public static final int gravityValues[] = {40, 43, 46};
    public static final int delayValues[] = {40, 55, 70};
    public static final int limitValues[] = {30, 40, 50};
    public static final int bonusValues[] = {50, 50, 45};
    public static final int catchChances[] = {75, 80, 90};
    public static final int sizeLimits[] = {200, 500};
    public static final int comboValues[] = {6, 4, 2};
    
    /**
     * Each row has four values; the rows tile one strip, since each x equals the previous x plus
     * the previous third value (0, 38, 59, 63).
     */
    public static final int mainSpriteRects[][] = {
       {0, 0, 38, 40},
       {38, 0, 21, 40},
       {59, 0, 4, 40},
       {63, 0, 21, 40},
       {0, 40, 38, 40},
       {38, 40, 21, 40},
       {59, 0, 4, 40},
       {60, 40, 22, 40}
    };

    /**
     * Each rectangle appears twice in a row, so twelve indices cover six distinct rectangles.
     */
    public static final int leftSpriteRects[][] = {
       {0, 0, 18, 38},
       {0, 0, 18, 38},
       {18, 0, 14, 38},
       {18, 0, 14, 38},
       {32, 0, 20, 38},
       {32, 0, 20, 38},
       {52, 0, 18, 38},
       {52, 0, 18, 38},
       {70, 0, 24, 38},
       {70, 0, 24, 38},
       {94, 0, 18, 38},
       {94, 0, 18, 38}
    };
    
    public static final int rightSpriteRects[][] = {
       {0, 0, 18, 38},
       {0, 0, 18, 38},
       {18, 0, 14, 38},
       {18, 0, 14, 38},
       {112, 0, 12, 38},
       {112, 0, 12, 38},
       {128, 0, 14, 38},
       {128, 0, 14, 38},
       {52, 0, 18, 38},
       {52, 0, 18, 38},
       {70, 0, 24, 38},
       {70, 0, 24, 38},
       {94, 0, 18, 38},
       {94, 0, 18, 38}
    };
    
    public static final int idleSpriteRects[][] = {
       {0, 0, 18, 38},
       {138, 0, 23, 38},
       {138, 0, 23, 38},
       {138, 0, 23, 38},
       {0, 0, 18, 38},
       {18, 0, 14, 38},
       {18, 0, 14, 38},
       {32, 0, 20, 38},
       {32, 0, 20, 38},
       {52, 0, 18, 38},
       {52, 0, 18, 38},
       {70, 0, 24, 38},
       {70, 0, 24, 38},
       {94, 0, 18, 38},
       {94, 0, 18, 38}
    };
    
    /**
     * Three rectangles, each repeated three times, fill nine indices.
     */
    public static final int jumpSpriteRects[][] = {
       {44, 0, 31, 55},
       {44, 0, 31, 55},
       {44, 0, 31, 55},
       {75, 0, 20, 55},
       {75, 0, 20, 55},
       {75, 0, 20, 55},
       {95, 0, 26, 55},
       {95, 0, 26, 55},
       {95, 0, 26, 55}
    };
    
    public static final int runSpriteRects[][] = {
       {0, 0, 23, 55},
       {23, 0, 21, 55},
       {0, 0, 23, 55},
       {23, 0, 21, 55}
    };
    
    /**
     * Rows carry six values instead of four: the fifth runs 0, 0, 1, 2 and the sixth is 0 in every
     * row.
     */
    public static final int itemSpriteRects[][] = {
       {0, 0, 13, 24, 0, 0},
       {13, 0, 14, 24, 0, 0},
       {27, 0, 12, 24, 1, 0},
       {39, 0, 10, 24, 2, 0}
    };

    /**
     * Eight groups, each holding one rectangle four times, so the second index never changes the
     * rectangle returned.
     */
    public static final int tileSpriteRects[][][] = {
       {{0, 0, 6, 9}, {0, 0, 6, 9}, {0, 0, 6, 9}, {0, 0, 6, 9}},
       {{6, 0, 8, 9}, {6, 0, 8, 9}, {6, 0, 8, 9}, {6, 0, 8, 9}},
       {{15, 0, 9, 9}, {15, 0, 9, 9}, {15, 0, 9, 9}, {15, 0, 9, 9}},
       {{24, 0, 9, 9}, {24, 0, 9, 9}, {24, 0, 9, 9}, {24, 0, 9, 9}},
       {{33, 0, 6, 9}, {33, 0, 6, 9}, {33, 0, 6, 9}, {33, 0, 6, 9}},
       {{39, 0, 9, 9}, {39, 0, 9, 9}, {39, 0, 9, 9}, {39, 0, 9, 9}},
       {{48, 0, 8, 9}, {48, 0, 8, 9}, {48, 0, 8, 9}, {48, 0, 8, 9}},
       {{57, 0, 9, 9}, {57, 0, 9, 9}, {57, 0, 9, 9}, {57, 0, 9, 9}}
    };

    /**
     * Nine entries, some of them null, in parallel with secondaryColorNames, so any reader must
     * handle a null at those indices.
     */
    public static final String primaryColorNames[] = {"dblue", null, "green", "dred", "green", "lblue", "yel", "dred", "green"};
    public static final String secondaryColorNames[] = {"dblue", "dblue", "green", null, "green", "dblue", "green", null, "green"};
    public static final int fontSizes[] = {5, 6, 6};
    
    /**
     * One path of nine points, every one inside screenSize: x is at most 65000 of 90000 and y at
     * most 100000 of 150000.
     */
    public static final int pathPoints[][][] = {
       { {65000, 45000}, {60000, 72000}, {45000, 100000}, {45000, 30000}, {29000, 50000}, {24000, 78000}, {59000, 40000}, {35000, 85000}, {59000, 82000} }
    };

    /**
     * Records the clock value used as the seed when rng is first built.
     */
    private static long lastSeedTime;
    private static Random rng;
    // sine of 0..90 degrees, scaled by 10000
    protected static int sineTable[] = {
       0, 175, 349, 523, 697, 871, 1045, 1219, 1392, 1564,
       1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3256,
       3420, 3583, 3746, 3907, 4067, 4226, 4383, 4540, 4694, 4848,
       5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293,
       6428, 6560, 6691, 6820, 6946, 7071, 7193, 7313, 7431, 7547,
       7660, 7771, 7880, 7986, 8090, 8191, 8290, 8387, 8480, 8572,
       8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336,
       9397, 9455, 9510, 9563, 9613, 9659, 9703, 9744, 9781, 9816,
       9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998,
       10000
    };
    /**
     * Ten values falling from 10000 to 0, read through curveAt; decayTable also falls through ten
     * values and thresholdTable rises through five. Unlike the tables above, none of these three
     * is final.
     */
    public static int curveTable[] = {
       10000, 7000, 5267, 3950,  2802, 1730, 695, 440, 120, 0
    };
    public static int decayTable[] = {
       9000, 6600, 4700, 3200, 2300, 1600, 900, 500, 200, 0
    };
    public static int thresholdTable[] = {
       500, 1500, 3500, 6000, 10000 
    };

    /**
     * randomRange(1, 101) yields 1..100, so percent 65 succeeds on 1..65; 0 or less never succeeds
     * and 100 or more always does.
     */
    public static final boolean rollPercent(int percent) {
        if (randomRange(1, 101) <= percent) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns 0, not min, for an empty or reversed range, so randomRange(5, 5) is 0. For min 1 and
     * max 101 the largest r, 2^32-2, gives 100 * r / (2^32-1) = 99, so the top result is 100.
     */
    public static final int randomRange(int min, int max) {
        if (min >= max) {
            return 0;
        }
        // Seeds from the clock on the first call; later calls share that one sequence.
        if (rng == null) {
            lastSeedTime = System.currentTimeMillis();
            rng = new Random(lastSeedTime);
        }
        // shift the signed random int into the unsigned range 0..2^32-1
        long r = rng.nextInt() + 0x80000000L;
        // Only this single value is stepped down: the top value 2^32-1, so the result never
        // reaches max.
        if (r == 0xffffffffL) {
            r--;
        }
        // Scales r linearly onto min..max-1 with max excluded; the product
        // is done in long, so (max-min)*r does not overflow int.
        return min + (int) (((max - min) * r) / 4294967295L);
    }
    
    /**
     * Finds the floor square root one result bit per pass, from the top bit down: doubling p
     * shifts in a zero bit, and t = (2p+1) << i is the amount setting that bit adds to the square,
     * taken from n when it fits. For n = 15 the passes reach p = 1, then p = 3 with 6 left over,
     * so the result is 3. Sixteen passes give at most 16 bits, so the result is exact only for n
     * below 2^32, and a negative n returns 0.
     */
    public static final int integerSqrt(long n) {
        int p = 0;
        for (int i = 30; i >= 0; i -= 2) {
            p = p + p;
            int t = (p + p + 1) << i;
            if (n >= t) {
                p++;
                n -= t;
            }
        }
        return p;
    }
    
    /**
     * Folds the angle into the 0..90 table by symmetry: sin(150) = sineTable[30] = 5000 and
     * sin(210) = -5000. An angle outside 0..359 matches no branch and returns 0.
     */
    public static final int sin(int deg) {
        int result = 0;
        if (0 <= deg && deg <= 90) {
            result = sineTable[deg];
        } else if (90 < deg && deg < 180) {
            result = sineTable[180 - deg];
        } else if (180 <= deg && deg < 270) {
            result = -sineTable[deg - 180];
        } else if (270 <= deg && deg < 360) {
            result = -sineTable[360 - deg];
        }
        return result;
    }
    
    /**
     * Only indices 0..9 are valid; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final int curveAt(int index) {
        return curveTable[index];
    }
    
    public static final int normalizeAngle(int deg) {
        // Adding 360 before % keeps the result in 0..359 for inputs down to -360; below that,
        // Java's remainder stays negative, so -400 gives -40.
        deg = (deg + 360) % 360;
        return deg;
    }
    
    public static final int cos(int deg) {
        // Uses cos(x) = sin(90 - x): cos(60) reads sin(30) = 5000, and cos(180) turns -90 into
        // 270, giving -10000. Any input above 450 leaves a negative angle here, which sin maps to
        // 0.
        return sin( normalizeAngle(90 - deg) );
    }

}
