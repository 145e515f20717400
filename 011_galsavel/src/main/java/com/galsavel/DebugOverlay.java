/*
 * Draws a debug panel onto a Graphics context. The panel is a white box at the origin: a header
 * row with a spinner, the frame rate, the last key and action, an RMS marker and two flag squares,
 * then coloured text rows, and an optional menu with a submenu drawn on top. Almost all state is
 * held in static fields; the instance fields only cache text widths that are measured on the first
 * visible paint. paintOverlay returns at once unless visible is set.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DebugOverlay {
    
    /**
     * Parallel to lineColors: entry i of lineColors is an Integer index into lineColorPalette for
     * the text in entry i here.
     */
    private static Vector lines;
    private static Vector lineColors;
    
    private static int originX = 0; 
    private static int originY = 0; 
    private static int height = 80;
    private static int width = 128; 
    
    /**
     * The header takes the first row, so with height 80 text rows start at y 18 and stop once y
     * passes 62, which leaves room for three lines.
     */
    private static int rowHeight = 18;
    
    private static int lastKey;
    private static int lastAction;
    private static boolean showAction = false;
    
    /**
     * Index of the first line drawn; a negative value draws no lines, because the loop requires i
     * > -1.
     */
    private static int scrollOffset = 0;
    private static boolean visible = false;
       
    /**
     * Starting at 1 makes the first measured interval span nearly the whole clock value, so the
     * first computed fps is 0 before normal one-second windows begin.
     */
    private static long lastFpsTime = 1;
    private static int frameIdx = 0;
    private static int frameCount = 0;
    /**
     * Kept times 100. For example, 10 frames in 1000 ms give 1000, drawn as "10.00".
     */
    private static int fps = 0;

    private static boolean menuOpen = false;
    /**
     * Eight frames, so frameIdx runs from 0 to 7 and wraps.
     */
    private static final String[] spinnerFrames = new String[] { " | ", "/", "-", "\\", " | ", "/", "-", "\\" };
    /**
     * A value of -1 means not measured yet; the first paint fills these from the current font.
     */
    private int spinnerWidth = -1;
    private int timeWidth = -1;
    private int keyWidth = -1;

    private static final String[] menuItems = new String[] {
        
        "CleanAll",
        "Navigation",
        "RMS",
        "FreeMem"
        
    };

    /**
     * Row i lists the submenu of menuItems[i]; an empty row means that item gets no submenu
     * indicator.
     */
    private static final String[][] subMenuItems = new String[][] {

        new String[] { },
        new String[] { "scroll", "to start", "to end", "autoScr", "addLine" },
        new String[] { "Read", "Delete", "Enable" },
        new String[] { }

    };

    private int menuWidth = 0;
    private int subMenuWidth = 0;
    private int menuSel = 0;
    private int subSel = 0;
    private boolean subOpen = false;

    private static int lineCount = 1;
    private static boolean autoScroll = true;
    private static boolean rmsActive = false;
    private static boolean redFlag = false;
    private static boolean blueFlag = false;

    /**
     * Indexes 0 and 1 both map to black.
     */
    private static final int[] lineColorPalette = { 0, 0, 0x24B235, 0xC20D0D, 0x605DD1, 0xCD30C0 };

    /**
     * Paints the overlay to the screen.
     * @param g The graphics context.
     */

    public final void paintOverlay(Graphics g) {
        
        if (!visible) { return; }
        
        g.setClip(originX, originY, width, height);
        
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        g.setColor(0xFFFFFF);

        // The widths are measured only once, with the small monospace font: the widest menu label
        // plus 10 px, and the widest submenu label plus 12 px.
        if (menuWidth == 0) {
            
            int w;
            for (int i = 0; i < menuItems.length; i++) {
                
                if ((w = g.getFont().stringWidth(menuItems[i])) > menuWidth) { menuWidth = w; }
                
            }
            menuWidth += 10;
            for (int i = 0; i < subMenuItems.length; i++) {
                
                for (int j = 0; j < subMenuItems[i].length; j++) {
                    
                    if ((w = g.getFont().stringWidth(subMenuItems[i][j])) > subMenuWidth) { subMenuWidth = w; }
                    
                }
                
            }
            subMenuWidth += 12;

        }
        
        // Each frame is measured with a trailing space, so the fps text starts clear of the widest
        // frame.
        if (spinnerWidth < 0) {

            int w;

            for (int i = 0; i < spinnerFrames.length; i++) {

               if ((w = g.getFont().stringWidth(spinnerFrames[i] + " ")) > spinnerWidth) { spinnerWidth = w; }

            }

        }

        // timeWidth is where the Key label starts, measured as spinner plus "00.00" plus 2 px;
        // keyWidth reserves space before the Act label.
        if (timeWidth < 0) { timeWidth = spinnerWidth + g.getFont().stringWidth("00.00") + 2; keyWidth = g.getFont().stringWidth("key:-00"); }

        g.fillRect(originX, originY, width, height);
        
        frameIdx++;
        frameCount++;

        if (frameIdx >= spinnerFrames.length) { frameIdx = 0; }

        long newFpsTime = System.currentTimeMillis();

        // Frames times 100000 divided by elapsed ms gives fps times 100; for example, 12 frames in
        // 1500 ms gives 1200000 / 1500 = 800.
        if ((newFpsTime - lastFpsTime) >= 1000) { fps = (int)(frameCount * 100000 / (newFpsTime - lastFpsTime)); frameCount = 0; lastFpsTime = newFpsTime; }

        int y = 0;
        
        g.setColor(0x000000);
        g.drawString(spinnerFrames[frameIdx], originX + 2, originY + y, Graphics.LEFT | Graphics.TOP);
        // Whole part plus a two-digit fraction padded with a zero, so 805 is drawn as "8.05" and
        // 800 as "8.00".
        g.drawString(String.valueOf(
            
            (fps / 100)) +
            "." +
            (fps % 100 < 10 ? "0" : "") +
            (fps % 100),
            
            originX + 2 + spinnerWidth,
            originY + y,
            
            Graphics.LEFT | Graphics.TOP
            
        );
        g.drawString("Key:" + lastKey, originX + timeWidth + 4, originY, Graphics.LEFT | Graphics.TOP);
        if (showAction) { g.drawString("Act:" + lastAction, originX + timeWidth + keyWidth + 8, originY, Graphics.LEFT | Graphics.TOP); }
        
        if (rmsActive) {

            g.setColor(0x00FF00);
            // Right-anchored just left of the two 6 px flag squares at width - 16 and width - 8.
            g.drawString("RMS", originX + width - 18, originY, Graphics.RIGHT | Graphics.TOP);

        }

        if (redFlag) {
            
            g.setColor(0xFF0000);
            g.fillRect(originX + width - 16, originY + 1, 6, 6);
            
        }

        if (blueFlag) {

            g.setColor(0x0000FF);
            g.fillRect(originX + width - 8, originY + 1, 6, 6);

        }
        
        y += rowHeight;

        int lastClr = 0;
        int clr;

        g.setColor(0);

        int color;
        
        // skipped lines do not advance y
        for (int i = scrollOffset; i > -1 && i < lines.size() && y <= height - rowHeight; i++) {
            
            try {
                
                // Read per line; a missing or non-Integer entry, or an index past the palette,
                // throws and is handled by the catch below.
                clr = ((Integer) lineColors.elementAt(i)).intValue();

                // While blueFlag is set, lines with colour index 1 or 2 are hidden, and the lines
                // after them move up into the freed rows.
                if (blueFlag && (clr == 1 || clr == 2)) {
                    
                    continue;
                    
                }

                color = lineColorPalette[clr];
                
                // setColor is called only when the colour changes; lastClr starts at 0 to match
                // the black set just before the loop.
                if (lastClr != color) {
                    
                    g.setColor(color);
                    lastClr = color;
                    
                }

            } catch (Exception e) {
                
                // On any failure the line is still drawn, in black.
                g.setColor(0);
                lastClr = 0;
                
            }

            g.drawString((String)lines.elementAt(i), originX, originY + y, Graphics.LEFT | Graphics.TOP);
            y += rowHeight;
            
        }
        
        // The menu covers the text rows, starting on the second row, so item i sits at row i + 1.
        if (menuOpen) {

            // draw menu area
            g.setColor(0xA0A0A0);
            g.fillRect(

                originX,
                originY + rowHeight,
                menuWidth,
                rowHeight * menuItems.length

            );

            // draw menu items
            g.setColor(0);

            for (int i = 0; i < menuItems.length; i++) {

                // The selected row is filled before its label is drawn so the text stays on top of
                // the highlight.
                if (menuSel == i) {

                    // fill select box
                    g.setColor(0x6FED7A);
                    g.fillRect(

                        originX,
                        originY + (rowHeight * (menuSel + 1)),
                        menuWidth,
                        rowHeight

                    );
                    g.setColor(0);

                }

                g.drawString(menuItems[i], originX, originY + (rowHeight * (i + 1)), Graphics.LEFT | Graphics.TOP);

                // draw sub menu indicator
                if (subMenuItems[i].length > 0) {

                    g.setColor(0xFF0000);
                    g.fillRect(originX + menuWidth - 6, originY + (rowHeight * (i + 1)) + 2, 4, 3);
                    g.setColor(0);

                }

            }

            // draw sub menu area
            if (subOpen) {

                // The submenu opens beside the menu on the same rows; its height follows the
                // number of entries of the selected item.
                g.setColor(0xA0A0A0);
                g.fillRect(

                    originX + menuWidth,
                    originY + rowHeight,
                    subMenuWidth,
                    rowHeight * subMenuItems[menuSel].length

                );

                // draw sub items
                g.setColor(0);
                
                String lbl = null;

                for (int i = 0; i < subMenuItems[menuSel].length; i++) {

                    if (subSel == i) {

                        // fill select box
                        g.setColor(0x6FED7A);
                        g.fillRect(

                            originX + menuWidth,
                            originY + (rowHeight * (subSel + 1)),
                            subMenuWidth,
                            rowHeight

                        );
                        g.setColor(0);

                    }

                    // Two spaces by default; under the Navigation item, entry 0 shows lineCount
                    // and entry 3 shows Y or N for autoScroll.
                    lbl = "  ";

                    switch (menuSel) {

                        case 1:

                            switch (i) {

                                case 0: lbl = " " + String.valueOf(lineCount); break;
                                case 3: lbl = autoScroll ? " Y" : " N";        break;

                            }

                            break;

                    }

                    g.drawString(

                        subMenuItems[menuSel][i] +
                        lbl,

                        originX + menuWidth,
                        originY + (rowHeight * (i + 1)),
                        Graphics.LEFT | Graphics.TOP

                    );

                }

            }

        }

    }
    
    /**
     * Returns false in every case.
     */
    public static boolean isEnabled() {
        
        return false;
        
    }

} // DebugOverlay
