/*
 * Holds the game's fixed lookup data and a few integer math helpers. The static block derives the
 * layout arrays from screenSize and boxSize and fills the frame rectangle tables. Those tables use
 * the {x, y, width, height} form that Sprite.setImageRects and setRects read, and tileFrames adds
 * two draw offsets. randomRange builds one shared Random on first use, and chance draws from it
 * too. sin and cos read the quarter-wave sineTable in whole degrees, scaled by 10000.
 */
package com.galsavel;

import java.util.Random;

public final class GameTables {
    /**
     * Each pair maps an input code to an action number in 101..108. Several codes share one
     * action: for example -3 and 52 both give 101. So this is a lookup by the first element, not
     * an array indexed by the code.
     */
    public static final int[][] keyCodes = new int[][]{{-3, 101}, {-4, 102}, {-1, 103}, {-2, 104}, {-6, 105}, {-7, 106}, {-5, 107}, {-23, 108}, {52, 101}, {54, 102}, {50, 103}, {56, 104}, {53, 107}};
    public static final int[] colors = new int[]{54528, 43776, 29696};
    public static final int[] boxSize = new int[]{3620, 22560};
    public static final int[] screenSize = new int[]{90000, 150000};
    public static final int[] boxOrigin;
    public static final int[] pivot;
    public static final int[] bounds;
    public static final int[] titlePos;
    public static final int[] scorePos;
    public static final int[] barPos;
    public static final int[] rightPos;
    public static final int[] iconSize;
    public static final int[] iconPos;
    public static final int gapX;
    public static final int gapY;
    public static final int barWidth;
    public static final int barFillWidth;
    public static final String[] soundFiles;
    public static final int[] soundTypes;
    public static final int[] flags;
    public static final int[] steps;
    public static final int[] thresholdsA;
    public static final int[] startOffsets;
    public static final int[] scaleA;
    public static final int[] scaleB;
    public static final int[] heightsA;
    public static final int[] gapsA;
    public static final int[] widthsA;
    public static final int[] spacings;
    public static final int[] sizesA;
    public static final int[] valuesA;
    public static final int[] decrements;
    public static final int[] upperBounds;
    public static final int[] lowerBounds;
    public static final int[] upperLimits;
    public static final int[] lowerLimits;
    public static final int[] deltas;
    public static final int[] smallDeltas;
    public static final int[] minSpans;
    public static final int[] midValues;
    public static final int[] maxSpans;
    public static final int[] halfSpans;
    public static final int[] baseValues;
    public static final int[] topValues;
    public static final int[] timeLimits;
    public static final int[] retryCounts;
    public static final int[][] spriteRects;
    public static final int[][] cardFrames;
    public static final int[][] cardFramesWide;
    public static final int[][] cardFramesAll;
    public static final int[][] buttonFrames;
    public static final int[][] iconFrames;
    public static final int[][] digitFrames;
    public static final int[][] tileFrames;
    public static final int[][][] animationFrames;
    public static final String[] colorNames;
    public static final int[] layerCounts;
    public static final int[][][] dropTables;
    /**
     * Holds the clock value the generator was seeded with. The static block sets it to 0, and
     * random stays null until randomRange first runs.
     */
    private static long randomSeed;
    private static Random random;
    protected static int[] sineTable;
    /**
     * Unlike the tables above, these three are not final, so other code can replace them with
     * different levels.
     */
    public static int[] volumeLevels;
    public static int[] fadeLevels;
    public static int[] thresholdLevels;

    static {
        // Field initializers for screenSize and boxSize run before this block, and boxOrigin must
        // come before bounds, which reads it. The box is centred on the screen: (45000 - 1810,
        // 75000 - 11280) = (43190, 63720).
        boxOrigin = new int[]{screenSize[0] / 2 - boxSize[0] / 2, screenSize[1] / 2 - boxSize[1] / 2};
        // The pivot sits on the box's vertical centre line, 2440 above its bottom edge: (45000,
        // 75000 + 11280 - 2440) = (45000, 83840).
        pivot = new int[]{screenSize[0] / 2, screenSize[1] / 2 + boxSize[1] / 2 - 2440};
        // Holds minX, maxX, minY, maxY: the box narrowed by 810 on each side, and a 1000-high
        // strip ending at the pivot's height. That gives x 44000..46000 and y 82840..83840, so
        // bounds[3] equals pivot[1].
        bounds = new int[]{boxOrigin[0] + 510 + 300, boxOrigin[0] + boxSize[0] - 510 - 300, boxOrigin[1] + boxSize[1] - 2440 - 1000, boxOrigin[1] + boxSize[1] - 2440};
        // Dividing by 1000 turns the centre x of 45000 into 45, so titlePos and scorePos share x
        // 45 and differ only in y.
        titlePos = new int[]{screenSize[0] / 2 / 1000, 13};
        scorePos = new int[]{screenSize[0] / 2 / 1000, 137};
        barPos = new int[]{2, 170};
        // rightPos mirrors barPos about x = 352 with the same y, so (2, 170) becomes (350, 170).
        // iconPos below is mirrored the same way from iconSize, giving (318, 60).
        rightPos = new int[]{352 - barPos[0], barPos[1]};
        iconSize = new int[]{34, 60};
        iconPos = new int[]{352 - iconSize[0], iconSize[1]};
        // gapX = 34 - 2 = 32, gapY = 170 - 60 = 110, and barWidth = 350 - 2 = 348.
        gapX = iconSize[0] - barPos[0];
        gapY = barPos[1] - iconSize[1];
        barWidth = rightPos[0] - barPos[0];
        // Integer division runs left to right, so the leading 100 keeps two decimals of the ratio.
        // 11000 / 32 = 343, times 348 / 2 = 174 gives 59682, and dividing by 100 gives 596.
        // Dropping both 100s would truncate 110 / 32 to 3 and yield 522.
        barFillWidth = 100 * gapY / gapX * (barWidth / 2) / 100;
        // soundFiles and soundTypes are parallel arrays, so they must keep the same length and
        // order.
        soundFiles = new String[]{"odpal.wav", "swist.wav", "menu.mid"};
        soundTypes = new int[]{Sound.TYPE_WAV, Sound.TYPE_WAV, Sound.TYPE_MIDI};
        // Most tables in this run hold three entries each. flags (five entries) and timeLimits
        // (two entries) differ, so an index valid for one table is not valid for all.
        flags = new int[]{0, 1, 1, 1, 0};
        steps = new int[]{2, 3, 4};
        thresholdsA = new int[]{60, 80, 90};
        startOffsets = new int[]{0, 30, 50};
        scaleA = new int[]{100, 100, 100};
        scaleB = new int[]{90, 100, 100};
        heightsA = new int[]{70, 70, 80};
        gapsA = new int[]{30, 20, 10};
        widthsA = new int[]{65, 65, 80};
        spacings = new int[]{25, 30, 20};
        sizesA = new int[]{35, 35, 30};
        valuesA = new int[]{40, 50, 60};
        decrements = new int[]{20, 10, 0};
        upperBounds = new int[]{95, 100, 105};
        lowerBounds = new int[]{55, 60, 65};
        upperLimits = new int[]{95, 100, 105};
        lowerLimits = new int[]{55, 60, 65};
        deltas = new int[]{15, 10, 10};
        smallDeltas = new int[]{10, 10, 5};
        minSpans = new int[]{20, 25, 35};
        midValues = new int[]{40, 43, 46};
        maxSpans = new int[]{40, 55, 70};
        halfSpans = new int[]{30, 40, 50};
        baseValues = new int[]{50, 50, 45};
        topValues = new int[]{75, 80, 90};
        timeLimits = new int[]{200, 500};
        retryCounts = new int[]{6, 4, 2};
        // Each entry is {x, y, width, height} in the source image. Entry 6 repeats entry 1, so two
        // frame numbers draw the same region.
        spriteRects = new int[][]{{0, 0, 114, 120}, {114, 0, 64, 120}, {178, 0, 11, 120}, {189, 0, 65, 120}, {254, 0, 111, 120}, {365, 0, 63, 120}, {114, 0, 64, 120}, {429, 0, 65, 120}};
        int[][] smallRects = new int[][]{{0, 0, 46, 32}, {47, 0, 46, 32}, {94, 0, 44, 32}, {138, 0, 42, 32}, {181, 0, 42, 32}, {223, 0, 44, 32}, {267, 0, 46, 32}};
        // Repeated rectangles, such as entries 4 and 6 here or 0 and 4 in cardFramesAll, let
        // different frame numbers share one image region.
        cardFrames = new int[][]{{0, 0, 54, 126}, {54, 0, 52, 126}, {106, 0, 40, 126}, {146, 0, 44, 126}, {246, 0, 74, 126}, {320, 0, 58, 126}, {246, 0, 74, 126}, {320, 0, 58, 126}, {378, 0, 74, 126}, {452, 0, 68, 126}, {520, 0, 64, 126}, {584, 0, 56, 126}};
        cardFramesWide = new int[][]{{0, 0, 54, 126}, {54, 0, 52, 126}, {106, 0, 40, 126}, {146, 0, 44, 126}, {694, 0, 36, 126}, {730, 0, 41, 126}, {771, 0, 50, 126}, {821, 0, 41, 126}, {246, 0, 74, 126}, {320, 0, 58, 126}, {378, 0, 74, 126}, {452, 0, 68, 126}, {520, 0, 64, 126}, {584, 0, 56, 126}};
        cardFramesAll = new int[][]{{0, 0, 54, 126}, {862, 0, 76, 126}, {938, 0, 66, 126}, {1004, 0, 60, 126}, {0, 0, 54, 126}, {54, 0, 52, 126}, {106, 0, 40, 126}, {146, 0, 44, 126}, {190, 0, 56, 126}, {246, 0, 74, 126}, {320, 0, 58, 126}, {378, 0, 74, 126}, {452, 0, 68, 126}, {520, 0, 64, 126}, {584, 0, 56, 126}};
        buttonFrames = new int[][]{{259, 0, 81, 180}, {340, 0, 96, 180}, {436, 0, 90, 180}, {526, 0, 76, 180}, {602, 0, 54, 180}, {656, 0, 64, 180}, {720, 0, 82, 180}, {802, 0, 86, 180}, {888, 0, 82, 180}};
        iconFrames = new int[][]{{0, 0, 70, 180}, {70, 0, 64, 180}, {134, 0, 64, 180}, {198, 0, 61, 180}};
        digitFrames = new int[][]{{0, 0, 16, 48}, {16, 0, 26, 48}, {42, 0, 39, 48}, {81, 0, 48, 48}};
        // These rows carry two extra values that Sprite.paintFrameAt adds to the draw position for
        // six-entry rows. The row {74, 0, 32, 66, 1, 0} therefore draws one pixel right of the
        // given x.
        tileFrames = new int[][]{{0, 0, 36, 66, 0, 0}, {36, 0, 38, 66, 0, 0}, {74, 0, 32, 66, 1, 0}, {106, 0, 30, 66, 2, 0}};
        // Eight groups of four rectangles; each group has the shape Sprite.setRects accepts.
        animationFrames = new int[][][]{{{0, 20, 14, 14}, {0, 0, 12, 18}, {0, 20, 14, 14}, {0, 36, 12, 20}}, {{14, 20, 12, 14}, {12, 0, 16, 18}, {14, 20, 12, 14}, {12, 36, 20, 20}}, {{26, 20, 10, 14}, {30, 0, 18, 18}, {26, 20, 10, 14}, {32, 36, 16, 20}}, {{36, 20, 12, 14}, {48, 0, 18, 18}, {36, 20, 12, 14}, {48, 36, 16, 20}}, {{48, 20, 14, 14}, {66, 0, 12, 18}, {48, 20, 14, 14}, {66, 36, 14, 20}}, {{62, 20, 12, 14}, {78, 0, 18, 18}, {62, 20, 12, 14}, {80, 36, 18, 20}}, {{74, 20, 10, 14}, {96, 0, 16, 18}, {74, 20, 10, 14}, {98, 36, 18, 20}}, {{84, 20, 12, 14}, {114, 0, 18, 18}, {84, 20, 12, 14}, {116, 36, 16, 20}}};
        // Entry 1 is null and several names repeat, so readers of this table must allow for a null
        // entry.
        colorNames = new String[]{"dblue", null, "green", "dred", "green", "lblue", "yel", "dred", "green"};
        int[] colorValues = new int[]{240, 16711680, 6291295, 11930122, 6291295, 10017263, 15596065, 11930122, 6291295};
        layerCounts = new int[]{5, 6, 6};
        dropTables = new int[][][]{{{65000, 45000}, {60000, 72000}, {45000, 100000}, {45000, 30000}, {29000, 50000}, {24000, 78000}, {59000, 40000}, {35000, 85000}, {59000, 82000}}};
        randomSeed = 0L;
        // sine of 0..90 degrees, scaled by 10000
        sineTable = new int[]{0, 175, 349, 523, 697, 871, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3256, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4540, 4694, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428, 6560, 6691, 6820, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9510, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};
        // Both of these tables fall from their first value to 0 over ten entries, while
        // thresholdLevels rises.
        volumeLevels = new int[]{10000, 7000, 5267, 3950, 2802, 1730, 695, 440, 120, 0};
        fadeLevels = new int[]{9000, 6600, 4700, 3200, 2300, 1600, 900, 500, 200, 0};
        thresholdLevels = new int[]{500, 1500, 3500, 6000, 10000};
    }

    /**
     * With rolls 1..100, chance(30) succeeds for 30 of the 100 values. A percent of 0 or less
     * never succeeds, and 100 or more always does.
     */
    public static final boolean chance(int percent) {
        // The roll is 1..100.
        return randomRange(1, 101) <= percent;
    }

    /**
     * Returns a value in [min, max), or 0 when the range is empty; randomRange(5, 5) therefore
     * gives 0 rather than 5.
     */
    public static final int randomRange(int min, int max) {
        if (min >= max) {
            return 0;
        } else {
            // Seeds from the millisecond clock on the first call, and later calls continue that
            // one sequence. random starts null, so the first call creates random
            // before use.
            if (random == null) {
                randomSeed = System.currentTimeMillis();
                random = new Random(randomSeed);
            }

            long value;
            // Shifting the signed int up by 2^31 gives 0..4294967295. The single top value is
            // pulled down, so value stays below the divisor and the scaled result can never reach
            // max.
            if ((value = random.nextInt() - -2147483648L) == 4294967295L) {
                --value;
            }

            // Example: for randomRange(1, 101), value 2147483648 gives 2147483648 * 100 /
            // 4294967295 = 50, so the call returns 51.
            value = value * (max - min) / 4294967295L;
            return (int) (min + value);
        }
    }

    /**
     * Floor square root, built bit by bit. Each pass doubles root, then tests (2 * root + 1) <<
     * shift, which is what one more bit adds to the square, and keeps the bit if the remainder
     * covers it. Tracing 15: shift 2 takes 4 (root 1, rest 11), then shift 0 takes 5 (root 3, rest
     * 6), giving 3. Sixteen passes yield at most 16 bits, so the result never exceeds 65535.
     */
    public static int isqrt(long value) {
        int root = 0;

        for (int shift = 30; shift >= 0; shift -= 2) {
            int bit = (root += root) + root + 1 << shift;
            if (value >= bit) {
                ++root;
                value -= bit;
            }
        }

        return root;
    }

    /**
     * Angles are whole degrees in 0..359, folded onto the 0..90 table by symmetry; any other angle
     * returns 0. Example: sin(120) reads entry 60 as 8660, and sin(210) reads entry 30 and negates
     * it to -5000.
     */
    public static int sin(int angle) {
        int result = 0;
        if (0 <= angle && angle <= 90) {
            result = sineTable[angle];
        } else if (90 < angle && angle < 180) {
            result = sineTable[180 - angle];
        } else if (180 <= angle && angle < 270) {
            result = -sineTable[angle - 180];
        } else if (270 <= angle && angle < 360) {
            result = -sineTable[360 - angle];
        }

        return result;
    }

    /**
     * Valid indexes are 0..9; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static int volumeLevel(int index) {
        return volumeLevels[index];
    }

    /**
     * Adding 360 first keeps the result non-negative for angles down to -360. Below that, the %
     * result stays negative.
     */
    private static int normalizeAngle(int angle) {
        return (angle + 360) % 360;
    }

    /**
     * Computed as sin(90 - angle). cos(0) is sin(90) = 10000, and cos(180) wraps -90 to 270,
     * giving -10000. Angles above 450 wrap to a negative value, which sin maps to 0.
     */
    public static int cos(int angle) {
        return sin(normalizeAngle(90 - angle));
    }
}
