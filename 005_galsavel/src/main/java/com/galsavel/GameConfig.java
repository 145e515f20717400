/*
 * Builds, once in the static initializer, the shared tables that the screens read by index:
 * colours, fonts, team colours and labels, key groups and sound names. Full-canvas support is
 * checked first, and both flags are derived from that check. Apart from the paused flag, every
 * field is final, so the tables are fixed after class load. Callers rely on the tables' lengths
 * and order rather than on any lookup by name.
 */
package com.galsavel;

import javax.microedition.lcdui.Font;

public abstract class GameConfig {
    public static final boolean fullCanvas;
    public static final boolean notFullCanvas;
    public static final int[][] keyMapFull;
    public static final int[][] keyMapHalf;
    public static final int[] palette;
    public static final Font[] fonts;
    public static final int[][] teamColors;
    public static final int[] labelIds;
    public static final String[] soundNames;
    public static final int[] soundFormats;
    public static boolean paused;

    static {
        // Assigned first because notFullCanvas is its negation. GameCanvas picks a 208 or 204
        // pixel height from fullCanvas, and drawSoftKeyLabels swaps the soft-key sides on
        // notFullCanvas.
        fullCanvas = GameConfig.detectFullCanvas();
        notFullCanvas = !GameConfig.fullCanvas;
        // Each row is a group of raw key codes, and rows differ in length. keyMapFull has 14 rows
        // and keyMapHalf has 13, so a row index valid in one map is not always valid in the other.
        keyMapFull = new int[][]{new int[]{6, -6, 56}, new int[]{1, -1, 50}, new int[]{2, -2, 52}, new int[]{5, -5, 54}, new int[]{22, -22}, new int[]{21, -21}, new int[]{20, -20, 53, -10}, new int[]{49}, new int[]{51}, new int[]{42}, new int[]{57}, new int[]{55}, new int[]{35}, new int[]{23}};
        keyMapHalf = new int[][]{new int[]{-2, 56}, new int[]{-1, 50}, new int[]{-3, 52}, new int[]{-4, 54}, new int[]{-6}, new int[]{-7}, new int[]{-5, -10, 53}, new int[]{49}, new int[]{51}, new int[]{42}, new int[]{57}, new int[]{55}, new int[]{35}};
        // StatsScreen outlines text with slot 7 and draws headers with slot 8. Soft-key labels use
        // slots 9 and 10.
        palette = new int[]{0, 4210816, 12632256, 16777056, 2105344, 16776992, 16721408, 0, 16777215, 16721408, 0, 16711680, 16776960};
        // fonts[0] is the bold medium title font, fonts[1] is the small body font and fonts[2] is
        // the small soft-key font.
        fonts = new Font[]{Font.getFont(0, 1, 0), Font.getFont(0, 0, 8), Font.getFont(0, 0, 8)};
        // One r, g, b row per team. It must stay as long as labelIds.
        teamColors = new int[][]{new int[]{255, 32, 32}, new int[]{32, 255, 32}, new int[]{32, 32, 255}, new int[]{32, 255, 255}, new int[]{255, 255, 32}, new int[]{255, 32, 255}};
        // LocalizedText ids, indexed by PlayerEntry.team.
        labelIds = new int[]{65, 66, 67, 68, 69, 70};
        soundNames = new String[]{"intro", "round", "expl", "gloglo", "laser", "cannon", "shotgun", "miner", "lift"};
        // Parallel to soundNames, so both must keep 9 entries.
        soundFormats = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        paused = false;
    }

    /**
     * Returns true only when the named class loads; a lookup failure is caught and gives false.
     */
    public static final boolean detectFullCanvas() {
        try {
            if(Class.forName("com.nokia.mid.ui.FullCanvas") != null) {
                return true;
            }
        }
        catch(Exception e) {
        }

        return false;
    }
}
