/*
 * Draws a debug panel, 128 by 80 pixels, over the game. The panel shows a spinner, a
 * frames-per-second figure, the last key and action codes and a few status markers on its top row,
 * then a scrollable list of coloured log lines below that. An optional pop-up menu with submenus
 * can be drawn over the log. All display state is static, so every instance draws the same data,
 * while the text measurements are cached per instance on the first paint. Nothing is drawn unless
 * visible is set.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DebugOverlay {

    private static int originX    = 0;
    private static int originY    = 0;
    private static int height     = 80;
    /**
     * Works out to 128 pixels; paint clips and fills exactly originX, originY, width, height, so
     * the panel never draws outside this box.
     */
    private static int width      = (176 + 8) - 56;
    private static int lineHeight = 18;

    private static int keyCode;
    private static int actionCode;
    /**
     * When false, only the key code appears on the top row and the action code is left out.
     */
    private static boolean showAction = false;

    /**
     * Index of the first log entry drawn; the paint loop also stops on a negative value, so
     * nothing is listed then.
     */
    private static int scrollOffset = 0;

    private static boolean visible           = false;
    /**
     * Starting at 1 makes the first paint divide by almost the whole clock value, so fps reads 0
     * until the next one-second window closes.
     */
    private static long    lastFpsTime       = 1L;
    private static int     spinnerIndex      = 0;
    private static int     framesCounted     = 0;
    /**
     * Holds frames per second times 100, so two decimal places can be shown with integer
     * arithmetic only.
     */
    private static int     fps               = 0;
    private static boolean menuOpen          = false;
    private static final String[] spinnerFrames = {" | ", "/", "-", "\\", " | ", "/", "-", "\\"};

    /**
     * Pixel widths that depend on the current font are measured lazily in paint; -1 means not
     * measured yet.
     */
    private int spinnerWidth  = -1;
    private int keyTextX      = -1;
    private int actTextWidth  = -1;

    private static final String[] menuNames = {"CleanAll", "Navigation", "RMS", "FreeMem"};
    private static final String[][] subMenuNames = {
        {},
        {"scroll", "to start", "to end", "autoScr", "addLine"},
        {"Read", "Delete", "Enable"},
        {}
    };

    /**
     * Zero means the menu and submenu widths have not been measured; paint measures both together
     * on the first frame.
     */
    private int menuWidth    = 0;
    private int subMenuWidth = 0;
    private int menuSelected = 0;
    private int subSelected  = 0;
    private boolean subOpen  = false;

    /**
     * Shown next to the "scroll" and "autoScr" entries of the Navigation submenu.
     */
    private static int     sliderValue = 1;
    private static boolean flagY       = true;
    private static boolean showRms     = false;
    private static boolean showRed     = false;
    private static boolean showBlue    = false;

    /**
     * Parallel lists: entry i of logLines is drawn in the colour picked by the Integer at entry i
     * of logCodes.
     */
    private static Vector  logLines;
    private static Vector  logCodes;

    /**
     * Indexed by log code, so codes 0 and 1 draw black and codes 2 to 5 draw in their own colours;
     * any other code falls into paint's exception path.
     */
    private static final int[] colors = {
        0x000000, 0x000000,
        0x24B235,
        0xC20D0D,
        0x605DD1,
        0xCD30C0
    };

    // ── Paint ─────────────────────────────────────────────────────────────────

    public final void paint(Graphics g) {
        if (!visible)
            return;

        g.setClip(originX, originY, width, height);
        // Face 32 is the MIDP monospace face; all the cached widths below are measured with this
        // font.
        g.setFont(Font.getFont(32, 0, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);

        if (menuWidth == 0) {
            for (int i = 0; i < menuNames.length; i++) {
                int w = g.getFont().stringWidth(menuNames[i]);
                if (w > menuWidth)
                    menuWidth = w;
            }
            // The extra 10 pixels leave room for the red submenu marker, which is drawn 6 pixels
            // in from the menu's right edge.
            menuWidth += 10;

            for (int i = 0; i < subMenuNames.length; i++) {
                for (int j = 0; j < subMenuNames[i].length; j++) {
                    int w = g.getFont().stringWidth(subMenuNames[i][j]);
                    if (w > subMenuWidth)
                        subMenuWidth = w;
                }
            }
            subMenuWidth += 12;
        }

        if (spinnerWidth < 0) {
            for (int i = 0; i < spinnerFrames.length; i++) {
                // Each frame is measured with a trailing space, so the fps text always starts a
                // space's width after the widest spinner glyph.
                int w = g.getFont().stringWidth(spinnerFrames[i] + " ");
                if (w > spinnerWidth)
                    spinnerWidth = w;
            }
        }

        if (keyTextX < 0) {
            // The key text starts after the spinner and after the width of the sample "00.00",
            // which is the usual width of the fps figure.
            keyTextX     = spinnerWidth + g.getFont().stringWidth("00.00") + 2;
            actTextWidth = g.getFont().stringWidth("key:-00");
        }

        // The colour is still white here, so this fills the whole panel white before anything else
        // is drawn.
        g.fillRect(originX, originY, width, height);
        spinnerIndex++;
        framesCounted++;

        if (spinnerIndex >= spinnerFrames.length)
            spinnerIndex = 0;

        long now = System.currentTimeMillis();
        // Example: 12 frames counted over 1250 ms gives 12 * 100000 / 1250 = 960, which is
        // displayed as "9.60".
        if (now - lastFpsTime >= 1000L) {
            fps           = (int)(framesCounted * 100000 / (now - lastFpsTime));
            framesCounted = 0;
            lastFpsTime   = now;
        }

        g.setColor(0x000000);
        g.drawString(spinnerFrames[spinnerIndex], originX + 2, originY, 20);
        // Integer part, then a zero pad for single-digit hundredths, then the hundredths: 905
        // becomes "9" + "." + "0" + "5" = "9.05".
        g.drawString(String.valueOf(fps / 100) + "." + (fps % 100 < 10 ? "0" : "") + String.valueOf(fps % 100),
                     originX + 2 + spinnerWidth, originY, 20);
        g.drawString("Key:" + keyCode, originX + keyTextX + 4, originY, 20);

        if (showAction)
            g.drawString("Act:" + actionCode,
                         originX + keyTextX + actTextWidth + 8, originY, 20);

        if (showRms) {
            g.setColor(0x00FF00);
            // Anchor 24 is TOP|RIGHT, so the label ends 18 pixels from the panel's right edge.
            g.drawString("RMS", originX + width - 18, originY, 24);
        }

        if (showRed) {
            g.setColor(0xFF0000);
            g.fillRect(originX + width - 16, originY + 1, 6, 6);
        }

        if (showBlue) {
            g.setColor(0x0000FF);
            g.fillRect(originX + width - 8, originY + 1, 6, 6);
        }

        int prevColor = 0;
        g.setColor(0x000000);
        // Log rows start one lineHeight down, below the status row, and stop while a whole row
        // still fits in the height.
        int y = lineHeight;

        for (int i = scrollOffset;
             i > -1 && i < logLines.size() && y <= height - lineHeight;
             i++) {
            try {
                int code  = ((Integer) logCodes.elementAt(i)).intValue();
                // With showBlue set, entries with code 1 or 2 are skipped before y advances, so
                // hidden lines leave no gap.
                if (showBlue && (code == 1 || code == 2))
                    continue;

                int color = colors[code];
                if (prevColor != color) {
                    g.setColor(color);
                    prevColor = color;
                }
            } catch (Exception e) {
                g.setColor(0x000000);
                prevColor = 0;
            }

            g.drawString((String) logLines.elementAt(i), originX, originY + y, 20);
            y += lineHeight;
        }

        if (menuOpen) {
            g.setColor(0xA0A0A0);
            // The menu background covers one row per main entry, starting just below the status
            // row, the same row grid the log uses.
            g.fillRect(originX, originY + lineHeight, menuWidth, lineHeight * menuNames.length);
            g.setColor(0x000000);

            for (int i = 0; i < menuNames.length; i++) {
                if (menuSelected == i) {
                    g.setColor(0x6FED7A);
                    g.fillRect(originX, originY + lineHeight * (menuSelected + 1),
                               menuWidth, lineHeight);
                    g.setColor(0x000000);
                }

                g.drawString(menuNames[i], originX, originY + lineHeight * (i + 1), 20);

                // A small red mark flags the main entries that have submenu items, which are
                // Navigation and RMS.
                if (subMenuNames[i].length > 0) {
                    g.setColor(0xFF0000);
                    g.fillRect(originX + menuWidth - 6,
                               originY + lineHeight * (i + 1) + 2, 4, 3);
                    g.setColor(0x000000);
                }
            }

            if (subOpen) {
                g.setColor(0xA0A0A0);
                // The submenu opens to the right of the main menu and its rows start at the same
                // top row, whatever main entry is selected.
                g.fillRect(originX + menuWidth, originY + lineHeight,
                           subMenuWidth, lineHeight * subMenuNames[menuSelected].length);
                g.setColor(0x000000);

                String param = null;
                for (int i = 0; i < subMenuNames[menuSelected].length; i++) {
                    param = "  ";

                    if (subSelected == i) {
                        g.setColor(0x6FED7A);
                        g.fillRect(originX + menuWidth,
                                   originY + lineHeight * (subSelected + 1),
                                   subMenuWidth, lineHeight);
                        g.setColor(0x000000);
                    }

                    // Only the Navigation submenu shows values: the slider number on "scroll" and
                    // Y/N of flagY on "autoScr". Every other entry gets two spaces.
                    switch (menuSelected) {
                        case 1:
                            switch (i) {
                                case 0:
                                    param = " " + String.valueOf(sliderValue);
                                    break;
                                case 3:
                                    param = flagY ? " Y" : " N";
                                    break;
                                default:
                                    param = "  ";
                                    break;
                            }
                            break;
                        default:
                            param = "  ";
                            break;
                    }

                    g.drawString(subMenuNames[menuSelected][i] + param,
                                 originX + menuWidth, originY + lineHeight * (i + 1), 20);
                }
            }
        }
    }

    /**
     * Always false, so MainCanvas.keyPressed never stops early on this check.
     */
    public static boolean isBlocked() {
        return false;
    }
}
