/*
 * A debug panel drawn over the game, with a state line on top and a log list below. The state line
 * shows a spinner, a frame rate, the last key and action codes and three optional flags. The log
 * list takes strings from logLines and colour indexes from the parallel logColors vector, starting
 * at scrollOffset. A two-level menu can be laid over the list. Almost all state is static and is
 * read by paint; the shown code only reads it, and paint returns at once unless visible is set.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DebugOverlay {

    /**
     * Log text, one entry per row; logColors holds the matching Integer index into colors at the
     * same position.
     */
    private static Vector logLines = null;
    private static Vector logColors = null;
    private static int overlayX = 0;
    private static int overlayY = 0;
    private static int overlayHeight = 80;
    private static int overlayWidth = 128;
    private static int rowHeight = 18;
    private static int keyCode;
    private static int actionCode;
    /**
     * When true, the state line also shows "Act:" followed by actionCode.
     */
    private static boolean showAction = false;
    /**
     * Index of the first log entry drawn under the state line.
     */
    private static int scrollOffset = 0;
    private static boolean visible = false;
    private static long lastFpsTime = 1;
    private static int spinnerIndex = 0;
    private static int frameCount = 0;
    private static int fps = 0;
    private static boolean showMenu = false;
    private static final String[] spinnerFrames = {" | ", "/", "-", "\\", " | ", "/", "-", "\\"};
    /**
     * The three column widths are negative until the first visible paint measures them with the
     * overlay font.
     */
    private int keyLabelWidth = -1;
    private int keyColumnWidth = -1;
    private int actColumnWidth = -1;
    private static final String[] menuNames = {"CleanAll", "Navigation", "RMS", "FreeMem"};
    /**
     * Parallel to menuNames: row i of the main menu opens the items in row i here, and an empty
     * row opens nothing.
     */
    private static final String[][] menuItems = {new String[]{}, {"scroll", "to start", "to end", "autoScr", "addLine"}, {"Read", "Delete", "Enable"}, new String[0]};
    private int menuWidth = 0;
    private int subMenuWidth = 0;
    private int menuSelected = 0;
    private int subSelected = 0;
    private boolean subMenuOpen = false;
    private static int valueOption = 1;
    private static boolean autoScroll = true;
    private static boolean showRms = false;
    private static boolean flagRed = false;
    private static boolean flagBlue = false;
    /**
     * Indexed by a log entry's colour index; an index outside 0..5 throws, and the catch in paint
     * then draws that entry in black.
     */
    private static final int[] colors = {0, 0, 2404917, 12717325, 6315473, 13447360};

    public DebugOverlay(int x, int y, int width, int height) {
    }

    public final void paint(Graphics g) {
        if (!visible)
            return;
        g.setClip(overlayX, overlayY, overlayWidth, overlayHeight);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);

        // Menu widths are measured once, on the first paint: the widest main name plus 10, and the
        // widest sub item plus 12 to leave room for a value suffix.
        if (menuWidth == 0) {
            for (int i = 0; i < menuNames.length; i++) {
                int w = g.getFont().stringWidth(menuNames[i]);
                if (w > menuWidth)
                    menuWidth = w;
            }
            menuWidth += 10;
            for (int i = 0; i < menuItems.length; i++) {
                for (int j = 0; j < menuItems[i].length; j++) {
                    int w = g.getFont().stringWidth(menuItems[i][j]);
                    if (w > subMenuWidth)
                        subMenuWidth = w;
                }
            }
            subMenuWidth += 12;
        }

        // Sized for the widest spinner frame plus a space, so the frame rate text keeps a fixed x
        // while the spinner turns.
        if (keyLabelWidth < 0) {
            for (int i = 0; i < spinnerFrames.length; i++) {
                int w = g.getFont().stringWidth(spinnerFrames[i] + " ");
                if (w > keyLabelWidth)
                    keyLabelWidth = w;
            }
        }

        if (keyColumnWidth < 0) {
            keyColumnWidth = keyLabelWidth + g.getFont().stringWidth("00.00") + 2;
            actColumnWidth = g.getFont().stringWidth("key:-00");
        }

        // The colour is still the one set before the widths were measured, so this fills the whole
        // panel as background.
        g.fillRect(overlayX, overlayY, overlayWidth, overlayHeight);

        spinnerIndex++;
        frameCount++;
        if (spinnerIndex >= spinnerFrames.length)
            spinnerIndex = 0;
        long currentTime = System.currentTimeMillis();
        // The frame rate is refreshed at most once a second and is stored times 100. For example,
        // 51 frames in 2000 ms gives 51*100000/2000 = 2550, drawn as "25.50".
        if (currentTime - lastFpsTime >= 1000) {
            fps = (int) (frameCount * 100000 / (currentTime - lastFpsTime));
            frameCount = 0;
            lastFpsTime = currentTime;
        }

        g.setColor(0);
        g.drawString(spinnerFrames[spinnerIndex], overlayX + 2, overlayY, Graphics.LEFT | Graphics.TOP);
        g.drawString(String.valueOf(fps / 100) + "." + String.valueOf(fps % 100), overlayX + 2 + keyLabelWidth, overlayY, Graphics.LEFT | Graphics.TOP);
        g.drawString("Key:" + keyCode, overlayX + keyColumnWidth + 4, overlayY, Graphics.LEFT | Graphics.TOP);
        if (showAction)
            g.drawString("Act:" + actionCode, overlayX + keyColumnWidth + actColumnWidth + 8, overlayY, Graphics.LEFT | Graphics.TOP);
        // The three flag marks sit at the right end of the state line: the RMS text ends 18 px
        // from the edge, the red square is 16 px from it and the blue square 8 px from it.
        if (showRms) {
            g.setColor(0xff00);
            g.drawString("RMS", overlayX + overlayWidth - 18, overlayY, Graphics.TOP | Graphics.RIGHT);
        }
        if (flagRed) {
            g.setColor(0xff0000);
            g.fillRect(overlayX + overlayWidth - 16, overlayY + 1, 6, 6);
        }
        if (flagBlue) {
            g.setColor(0xff);
            g.fillRect(overlayX + overlayWidth - 8, overlayY + 1, 6, 6);
        }

        // lastColor skips setColor calls when consecutive entries share a colour.
        int lastColor = 0;
        g.setColor(0);
        int idx = scrollOffset;
        int y = rowHeight;
        // Row 0 belongs to the state line, so log rows start at rowHeight and stop when another
        // full row would not fit. With height 80 and row 18, entries land at y 18, 36 and 54, and
        // 72 stops the loop.
        for (; idx > -1 && idx < logLines.size() && y <= overlayHeight - rowHeight; idx++) {
            try {
                int colorIndex = ((Integer) logColors.elementAt(idx)).intValue();
                // With flagBlue set, entries of colour index 1 or 2 are skipped before y advances,
                // so the next entry moves up into their row.
                if (flagBlue && (colorIndex == 1 || colorIndex == 2))
                    continue;
                int color = colors[colorIndex];
                if (lastColor != color) {
                    g.setColor(color);
                    lastColor = color;
                }
            }
            catch (Exception e) {
                g.setColor(0);
                lastColor = 0;
            }
            g.drawString((String) logLines.elementAt(idx), overlayX, overlayY + y, Graphics.LEFT | Graphics.TOP);
            y += rowHeight;
        }

        // The main menu covers the log rows from row 1. A small red mark at the right edge flags
        // entries that have sub items.
        if (showMenu) {
            // main menu
            g.setColor(0xa0a0a0);
            g.fillRect(overlayX, overlayY + rowHeight, menuWidth, rowHeight * menuNames.length);
            g.setColor(0);
            for (int i = 0; i < menuNames.length; i++) {
                if (menuSelected == i) {
                    g.setColor(0x6FED7A);
                    g.fillRect(overlayX, overlayY + rowHeight * (menuSelected + 1), menuWidth, rowHeight);
                    g.setColor(0);
                }
                g.drawString(menuNames[i], overlayX, overlayY + rowHeight * (i + 1), Graphics.LEFT | Graphics.TOP);
                if (menuItems[i].length > 0) {
                    g.setColor(0xff0000);
                    g.fillRect(overlayX + menuWidth - 6, overlayY + rowHeight * (i + 1) + 2, 4, 3);
                    g.setColor(0);
                }
            }
            // sub menu
            if (subMenuOpen) {
                g.setColor(0xa0a0a0);
                g.fillRect(overlayX + menuWidth, overlayY + rowHeight, subMenuWidth, rowHeight * menuItems[menuSelected].length);
                g.setColor(0);
                String v = null;
                for (int i = 0; i < menuItems[menuSelected].length; i++) {
                    if (subSelected == i) {
                        g.setColor(0x6FED7A);
                        g.fillRect(overlayX + menuWidth, overlayY + rowHeight * (subSelected + 1), subMenuWidth, rowHeight);
                        g.setColor(0);
                    }
                    // Most items get two spaces of padding. In the Navigation menu, item 0 shows
                    // valueOption and item 3 shows Y or N for autoScroll.
                    v = "  ";
                    switch (menuSelected) {
                        case 1:
                            switch (i) {
                                case 0:
                                    v = " " + String.valueOf(valueOption);
                                    break;
                                case 3:
                                    v = autoScroll ? " Y" : " N";
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    g.drawString(menuItems[menuSelected][i] + v, overlayX + menuWidth, overlayY + rowHeight * (i + 1), Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Always returns false, so GameCanvas.keyPressed always goes on to its own handling.
     */
    public final boolean consumesKey(int keyCode) {
        return false;
    }
}
