/*
 * Base for menu-style screens. It holds the item strings, the selected index and a visible window
 * of rows (firstVisible, visibleCount) inside the bounds rectangle. Subclasses fill in items,
 * itemSpacing, bounds and visibleCount and then call setSelectedIndex. Their paint normally
 * combines drawBackground, drawTitle, drawItems and drawSoftKeys. Static helpers for outlined
 * text, word wrapping and the splash ball animation are also used by ScorePanel and SplashScreen.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ListScreen implements Screen {
    protected App app;

    /**
     * When true, drawItems pushes items sideways by an amount taken from scrollOffset.
     */
    protected boolean slideEnabled = false;
    
    protected String[] items;
    protected int selectedIndex = 0;
    /**
     * Holds x, y, width and height, in that order, of the area where items are drawn.
     */
    public int[] bounds;        
    
    /**
     * While this is positive, no item is highlighted; it also drives the sideways slide.
     */
    protected int scrollOffset;
    protected int itemSpacing;
    public int firstVisible;
    public int visibleCount;
    public boolean wrapAround;
    
    private Font smallFont;
    private Font titleFont;
    private Font itemFont;
    private Font textFont;
    
    ListScreen(App app) {
        this.app = app;
        // Face system, style bold, size small.
        smallFont = Font.getFont(0, 1, 8);
        titleFont = Font.getFont(0, 1, 0);
        itemFont = Font.getFont(0, 1, 0);
        textFont = Font.getFont(0, 1, 0); // Font.SIZE_MEDIUM
    }
    
    protected final void drawBackground(Graphics g, boolean indented) {
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        g.setColor(0x7CD3);
        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        // Passing startTime 0 to drawSplashAnimation draws the banner and puts the ball at the
        // last point of its path, so the menu shows the finished splash.
        g.drawImage(app.cricketImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(app.menuDownImage, 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        drawSplashAnimation(g, app.ballImage, null, app.cricketImage, 0);
    }


    public void drawMessageBox(Graphics g, Vector text) {
        // Each line takes the text font height plus 3 pixels, and the block is centred vertically
        // on the screen.
        int height = (getTextFont().getHeight() + 3) * text.size();
        int y = Layout.screenHeight / 2 - height / 2;
        
        g.setColor(0x000000); // BACKGROUND
        // The box is inset 15 pixels on each side and starts 4 pixels above the text. Its height
        // is the text height plus 16.
        g.fillRect(15, y - 4, Layout.screenWidth - 30, height + 8 + 8);
        g.setColor(0xFFFFFF); // BORDER
        g.drawRect(15, y - 4, Layout.screenWidth - 30, height + 8 + 8);
        
        g.setFont(getTextFont());
        y += 4;
        for (int i = 0; i < text.size(); i++) {
            g.drawString((String)text.elementAt(i), Layout.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += g.getFont().getHeight() + 3;
        }
    }
    
    
    // Draws the visible list items inside bounds
    public final void drawItems(Graphics g, int style) {
        
        g.setFont(Font.getFont(0, 0, 0));		
        
        int hOff, vOff;
        hOff = bounds[0];
        vOff = bounds[1];
        // style is a Graphics anchor mask (RIGHT 8, HCENTER 1, VCENTER 2), and hOff becomes the x
        // that matches that anchor.
        if ((style & 0x8) == 0x8) {
            hOff = bounds[0] + bounds[2]; // RIGHT
        } else if ((style & 0x1) == 0x1) { // HCENTER
            hOff = bounds[0] + bounds[2] / 2;
        }
        
        if ((style & 0x2) == 0x2) { // VCENTER
            if (!isScrollable()) {
                // Centring only happens when the whole list fits. For example, bounds height 100
                // and content 60 move the first row down 50 - 30 = 20.
                vOff += bounds[3] / 2 - contentHeight() / 2; // Set Y at center
            }
            // MIDP drawString does not accept VCENTER for text, so it is replaced by TOP once vOff
            // has been adjusted.
            style = (style & (~0x2)) | Graphics.TOP;
        }
        
        for (int i = firstVisible; i < firstVisible + visibleCount && i < items.length; i ++) {
            int offset = 0;
            // Lower items slide first. With 4 items and scrollOffset 6, the offsets are 6, 3, 0
            // and 0 from the last item up; negative offsets are clamped to 0.
            if (slideEnabled && (offset = scrollOffset - 3 * (items.length - 1 - i)) < 0) offset = 0;

            // Each 3 units of offset move the item by the width from bounds[0] to the screen edge
            // plus 2.
            drawOutlinedTextDefault(g, items[i], scrollOffset <= 0 && selectedIndex == i, hOff + (offset * (Layout.screenWidth - bounds[0] + 2) / 3), vOff, style);
            
            vOff += itemHeight();
        }	
    }
    
    /**
     * For 4 items with font height 15 and spacing 3, this gives 4 * 18 - 3 = 69.
     */
    public int contentHeight() {
        // Subtract item spacing due to no spacing after bottomost item
        return (items.length * itemHeight() - itemSpacing);
    }
    
    public int itemHeight() {
        return itemFont.getHeight() + itemSpacing;
    }
    
    /**
     * Keeps one row of context on each side of the selection. With visibleCount 3 and firstVisible
     * 0, selecting index 3 gives 0 + 3 <= 4, so firstVisible becomes 1. Selecting index 1 from
     * firstVisible 1 gives 0 < 1, so firstVisible becomes 0.
     */
    public final void setSelectedIndex(int index) {
        if (firstVisible + visibleCount <= index + 1)
            firstVisible = Math.min(index + 1 - visibleCount, items.length);
        if (index - 1 < firstVisible)
            firstVisible = Math.max(index - 1, 0);
        selectedIndex = index;
    }
    
    /**
     * Clamps firstVisible to the range 0 to items.length - visibleCount. Nothing happens when the
     * content fits inside bounds.
     */
    public void scrollBy(int rows) {
        if (isScrollable()) {		
            if (firstVisible + visibleCount + rows > items.length) {		
                firstVisible = items.length - visibleCount;
            } else if (firstVisible + rows < 0) {
                firstVisible = 0;
            } else {
                firstVisible += rows;
            }
        }
    }
    
    public boolean isScrollable() {
        if (contentHeight() > bounds[3]) {
            return true;
        }
        return false;
    }		
    
    public boolean canScrollDown() {
        if (firstVisible + visibleCount < items.length) {
            return true;
        }
        return false;
    }		
    
    public boolean canScrollUp() {
        if (firstVisible > 0) {
            return true;
        }
        return false;
    }		
    
    public abstract void paint(Graphics g);
    public void update() {}
    
    public final Font getTitleFont() {
        return titleFont;
    }
    public final Font getSmallFont() {
        return smallFont;
    }
    public final Font getTextFont() {
        return textFont;
    }
    public void onKeyRelease(int arg0) {}
    
    public final void drawTitle(Graphics g, String text) {
        // The caller's font is saved and restored, so drawing the title leaves the Graphics state
        // unchanged.
        Font oldFont = g.getFont();
        g.setFont(titleFont);
        // The title sits at y 37 with a black outline around a 0xF4BD46 fill; colorForeground
        // colours the outline and colorBack colours the centre.
        drawOutlinedText(g, text, false, Layout.screenWidth / 2, 37, Graphics.HCENTER | Graphics.TOP, 0xF4BD46, 0);
        g.setFont(oldFont);
    }

    public final void drawShadowedText(Graphics g, String text,
                                       int x, int y, int alignment, 
                                       int shadowColor, int textColor) {
                                           
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, alignment);
        g.setColor(textColor);
        g.drawString(text, x, y, alignment);		
    }
    
    public final void drawSoftKeys(Graphics g, int displayedIndex, boolean scrollUp, boolean scrollDown) {
        // Mode 1 draws up and down arrows on either side of bottom centre, each only when allowed.
        // Mode 2 draws one arrow centred 7 pixels above the bottom. Any other mode draws nothing.
        switch (displayedIndex) {
            case 1:
                if (scrollUp) {
                    App.drawArrow(g, 1, Layout.screenWidth / 2, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                }
                if (scrollDown) {
                    App.drawArrow(g, 2, Layout.screenWidth / 2, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
                
            case 2:
                App.drawArrow(g, 0, Layout.screenWidth / 2, Layout.screenHeight - 7, Graphics.HCENTER | Graphics.VCENTER);
                break;
                
            default:
                break;
        }       
    }

    public static final void drawOutlinedText(Graphics g, String str, boolean showActive, int x, int y, int anchor, int colorBack, int colorForeground){
        int color = 0;
        // An active item gets a red outline with white text; otherwise the outline uses
        // colorForeground.
        if (showActive) {
            g.setColor(0xFF, 0, 0);
        } else {
            g.setColor(colorForeground);
        }		
        // Six copies offset by one pixel diagonally and vertically form the outline before the
        // centre copy is drawn on top.
        g.drawString(str, x - 1, y - 1, anchor);
        g.drawString(str, x + 1, y + 1, anchor);
        g.drawString(str, x + 1, y - 1, anchor);
        g.drawString(str, x - 1, y + 1, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x, y + 1, anchor);
        if (showActive) {
            g.setColor(0xFF, 0xFF, 0xFF);
        } else {
            g.setColor(colorBack);
        }
        g.drawString(str, x, y, anchor);	
    }
    
    /**
     * Splits text into lines narrower than width. A '|' forces a break. Otherwise the line breaks
     * after the last space or '/' that is not followed by punctuation, and a word is cut only when
     * the line has no such break point. Null text or font gives an empty Vector.
     */
    public final static Vector wrapText(String text, Font font, int width) {
        if (text == null || font == null) {
            return new Vector();
        }
        int lineWidth = 0;
        int lineStart = 0;        
        int seperator = 0;
        int length = text.length();
         
        // The initial capacity is a rough estimate of the line count from the total text width,
        // growing by 4.
        Vector lines = new Vector(font.stringWidth(text) / width, 4);

        while (seperator < length) {

            // Characters are added until a '|' is reached or the running width reaches width. The
            // character that overflows is counted but not included.
            while (seperator < length && text.charAt(seperator) != '|' && ((lineWidth += font.charWidth(text.charAt(seperator))) < width)) {
                seperator++;
            }

            int lineBreak = seperator;
            if (seperator < length) {
                if (text.charAt(seperator) != '|') {
                    // Walks back to a space or '/' whose next character is not punctuation, so
                    // that punctuation is not pushed to the start of a line.
                    for (; seperator >= lineStart && (!isSpace(text.charAt(seperator)) || ((seperator + 1 < length) && isPunctuation(text.charAt(seperator + 1)))); seperator--);
                }
                if (seperator >= lineStart) {
                    // At a space, the line ends before it and the next line starts after it. A '/'
                    // stays at the end of the current line. A '|' is dropped the same way as a
                    // space.
                    if (text.charAt(seperator) != '/') {
                        lineBreak = seperator + 1;
                    } else {
                        seperator++;
                        lineBreak = seperator;
                    }
                } else {
                    // No break point in the line: cut inside the word
                    for (seperator = lineBreak; 
                        seperator >= lineStart 
                        && (isPunctuation(text.charAt(seperator))
                        || isSpace(text.charAt(seperator)) 
                        || (seperator + 1 < length
                            && (isPunctuation(text.charAt(seperator + 1)) 
                            || isSpace(text.charAt(seperator + 1))))
                        || seperator > lineBreak - 2); seperator--);  
                    // If backtracking reached the line start, the word is cut at the overflow
                    // point itself.
                    if (seperator <= lineStart) {	                
                        seperator = lineBreak;
                    } else {
                        lineBreak = seperator;
                    }
                }
            }		

            // Two '|' in a row produce an empty line.
            lines.addElement(lineStart == seperator ? "" : text.substring(lineStart, seperator));
            seperator = lineBreak;
            lineStart = lineBreak;
            lineWidth = 0;

            // Every line waits 20 ms and yields while paused, so wrapping n lines blocks the
            // caller for about n * 20 ms.
            if (GameCanvas.isPaused()) {
                Thread.yield();
            }
            try {
                Thread.sleep(20);
            } catch (Exception ex) {}
        }
        return lines;    
    }

    private static boolean isPunctuation(char c) {
        char[] test = new char[] {
            ':', '-', '=', '.', '#', ',', '!', '?', (char)187 
        };
        for (int i = 0; i < test.length; i++) {
            if (c == test[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * '/' counts as a break point, like a space.
     */
    private static boolean isSpace(char c) {
        char[] test = new char[] {
            ' ', '/'
        };
        for (int i = 0; i < test.length; i++) {
            if (c == test[i]) {
                return true;
            }
        }
        return false;
    }  

    public static final void drawOutlinedTextDefault(Graphics g, String str, boolean showActive, int x, int y, int anchor){
        drawOutlinedText(g, str, showActive, x, y, anchor, 0x000000, 0xFFFFFF);
    }
    public static final void drawSplashAnimation(Graphics g, Image ballImage, Image logo, Image banner, long startTime) {
        // Timeline from startTime: nothing before 500 ms, the logo from 500 to 550 ms, then the
        // banner.
        if (startTime + 500 < System.currentTimeMillis()) {
            if (startTime + 500 + 50 < System.currentTimeMillis()) {
                g.drawImage(banner, Layout.screenWidth / 2, 0, 17);	
            } else {
                g.drawImage(logo, Layout.screenWidth / 2, 0, 17);	
            }
        }
        int img = 0;
        if (startTime == 0) {
            img = Layout.ballPath.length - 1;
        } else if ((img = (int)((System.currentTimeMillis() - startTime - 500 - 100) * Layout.ballPath.length / 1000)) >= Layout.ballPath.length) {
            img = Layout.ballPath.length - 1;
        }
        if (img >= 0) {
            // Path values scale from 0..10000 onto x 47..screenWidth. For example, 5000 on a
            // 176-pixel screen gives 47 + 5000 * 129 / 10000 = 111. Anchor 20 is TOP | LEFT.
            g.drawImage(ballImage, 47 + Layout.ballPath[img] * (Layout.screenWidth - 47) / 10000, 11, 20);			
        }    
    }

    public abstract void activate();

    public abstract void handleKey(int key);
}
