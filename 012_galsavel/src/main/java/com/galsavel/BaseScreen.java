/*
 * Abstract base for 320×240 MIDP menu screens: subclasses supply onShow, handleKey and paint, and
 * build their frames from the drawing helpers here. A frame usually runs drawBackground (sky, a
 * scrolling tile band, the paintExtras hook, corner hint images), then the title, list rows and
 * buttons. The list state (items, selected, firstItem, visibleCount, bounds) is shared by
 * drawItems and the scroll methods, so items and bounds must be set before either is called. The
 * static helpers wrap text into a Vector of lines and draw outlined text or a timed logo animation
 * without needing an instance.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements Screen
{
    /**
     * Source of the tile, hint and centre-hint images and of the overlay that draws the soft
     * buttons.
     */
    protected App app;
    /**
     * All four fonts are created identically; itemFont only sets the row height in getItemHeight.
     */
    private Font smallFont, titleFont, itemFont, listFont;

    /**
     * Static, so every screen shares one animation phase; drawBackground rewrites it on each call
     * with a value from 0 down to -(2 × tile width - 1).
     */
    public static int scrollOffsetX = 0;

    // When set, the items are shifted horizontally according to focusOffset.
    protected boolean scrollable = false;

    // The list of items for the screen.
    protected String[] items = null;

    // The currently selected item in the list. Only items with this index will be
    // diplayed in red
    protected int selected = 0;

    // The area on the screen to draw the selected items
    public int[] bounds = null;

    // The horizontal offset at which to scroll the screen by when the selection
    // has changed. If this value is 0 then the text will not horizontally scroll
    // at all.
    protected int focusOffset;

    // The gap in pixels between each item on the screen.
    protected int itemGap;

    // The index of the first visible item
    public int firstItem;

    // The number of visible items
    public int visibleCount;

    public boolean changed;

    /**
     * Creates a new BaseScreen.
     *
     * @param app
     *            the midlet
     */
    BaseScreen(App app)
    {
        this.app = app;

        // Arguments 0, 1, 0 are FACE_SYSTEM, STYLE_BOLD and SIZE_MEDIUM.
        smallFont = Font.getFont(0, 1, 0);
        titleFont = Font.getFont(0, 1, 0);
        itemFont = Font.getFont(0, 1, 0);
        listFont = Font.getFont(0, 1, 0);
    }

    public abstract void onShow();

    public abstract void handleKey(int key);

    public final void drawTitle(Graphics g, String title)
    {
        Font f = g.getFont();
        g.setFont(titleFont);
        // Gold fill with a black outline, centred at y 20; the caller's font is restored
        // afterwards.
        drawOutlinedText(g, title, false, 160, 20, Graphics.HCENTER | Graphics.TOP, 0xf4bd46, 0);
        g.setFont(f);
    }

    public final void drawShadowText(Graphics g, String s, int x, int y, int a, int bg, int fg)
    {
        g.setColor(bg);
        // The background-colour copy is drawn 2 px down and right first, so the foreground text
        // covers it and only the shadow edge shows.
        g.drawString(s, x + 2, y + 2, a);
        g.setColor(fg);
        g.drawString(s, x, y, a);
    }

    public final void drawButtons(Graphics g, int buttons, boolean showLeft, boolean showRight)
    {
        switch(buttons)
        {
            case 1:
                if(showLeft)
                {
                    // Left button's right edge sits on the centre line x 160, and the right button
                    // starts there, so the pair meets in the middle; any other buttons value draws
                    // nothing.
                    app.overlay.drawButton(g, 160 - app.overlay.buttonWidth(0), (215 + app.overlay.buttonHeight(0) / 2), 0);
                }
                if(showRight)
                {
                    app.overlay.drawButton(g, 160, (215 + app.overlay.buttonHeight(1) / 2), 1);
                }
                return;
            case 2:
                {
                    g.drawImage(app.centerHint, 160, 228, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
        }
    }

    protected final void drawBackground(Graphics g, boolean showLeftHint)
    {
        g.setClip(0, 0, 320, 240);
        g.setColor(0x7cd3);
        g.fillRect(0, 0, 320, 74);
        g.setColor(0xcae1ed);
        g.fillRect(0, 74 + app.tileImage.getHeight(), 320, 166);
        // Period P = 160 × tile width ms, and the offset is -(t mod P) × 2w / P; with w = 100 at t
        // mod P = 8000 this gives -(8000 × 200 / 16000) = -100, drawn at -50, so the band moves
        // about one pixel every 160 ms.
        scrollOffsetX = ((int) (System.currentTimeMillis() % (80 * app.tileImage.getWidth() * 2) * app.tileImage.getWidth() * 2L) / (80 * app.tileImage.getWidth() * 2)) * (-1);
        g.drawImage(app.tileImage, scrollOffsetX / 2, 74, Graphics.LEFT | Graphics.TOP);
        // A second copy one tile width to the right fills the gap the first copy leaves as it
        // slides left.
        g.drawImage(app.tileImage, (scrollOffsetX / 2) + app.tileImage.getWidth(), 74, Graphics.LEFT | Graphics.TOP);
        // Subclass extras are painted over the band and under the corner hints.
        paintExtras(g);
        if(showLeftHint)
        {
            g.drawImage(app.leftHint, 0, 240, Graphics.LEFT | Graphics.BOTTOM);
        } else
        {
            // Any error while drawing leftHintAlt is swallowed so painting still reaches the right
            // hint.
            try
            {
                g.drawImage(app.leftHintAlt, 0, 240, Graphics.LEFT | Graphics.BOTTOM);
            }
            catch(Throwable t) { }
        }
        g.drawImage(app.rightHint, 320, 240, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void drawMessageBox(Graphics g, Vector strings)
    {
        int strwidth;
        int space = 4;
        // space × 2 / 4 is 2, so each line takes font height + 2; with 3 lines of height 16,
        // strheight is 54 and strTop is 93, centring the block on y 120.
        int strheight = (g.getFont().getHeight() + space * 2 / 4) * (strings.size());
        int strTop = 120 - (strheight / 2);
        // Background box
        g.setColor(0x000000);
        // Box starts 4 px above the text block and is 16 px taller than it, giving 4 px above the
        // text and 12 px below.
        g.fillRect(15, strTop - 4, 290, strheight + 8 + 8); // plus 8 is to increase the space on top and bottom
        g.setColor(0xFFFFFF);
        g.drawRect(15, strTop - 4, 290, strheight + 8 + 8);

        g.setFont(getListFont());
        strTop += 4;
        for(int i = 0; i < strings.size(); i++)
        {
            strwidth = (g.getFont().getHeight() + space * 2 / 4);
            g.drawString((String) strings.elementAt(i), 160, strTop, g.HCENTER | g.TOP);
            strTop += strwidth;
        }

    }

    public final void drawItems(Graphics g, int alignment)
    {
        int itemTop = 0;
        // Rows are drawn in plain system medium, while getItemHeight measures with the bold
        // itemFont.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        int itemLeft = bounds[0];
        itemTop = bounds[1];
        // bounds is read as x, y, width, height; the anchor x moves to the right edge or the
        // centre to match the alignment flags.
        if((alignment & Graphics.RIGHT) == Graphics.RIGHT)
            itemLeft = bounds[0] + bounds[2];
        else if((alignment & Graphics.HCENTER) == Graphics.HCENTER)
            itemLeft = bounds[0] + bounds[2] / 2;

        // MIDP text anchors do not accept VCENTER, so it is swapped for TOP after centring by
        // hand; a scrollable list is not centred and starts at the top of bounds.
        if((alignment & Graphics.VCENTER) == Graphics.VCENTER)
        {
            if(!isScrollable())
                itemTop += (bounds[3] / 2) - (getContentHeight() / 2);
            alignment &= ~(Graphics.VCENTER);
            alignment |= Graphics.TOP;
        }

        for(int i = firstItem; i < firstItem + visibleCount && i < items.length; i++)
        {
            int offsetX = 0;
            if(scrollable)
            {
                // The last item gets the full focusOffset and each earlier one 3 less, clamped at
                // 0; with 5 items and focusOffset 2, item 4 gets 2 and item 3 gets 0.
                offsetX = focusOffset - 3 * (items.length - 1 - i);
                if(offsetX < 0)
                    offsetX = 0;
            }
            // An offset of 2 with bounds x 20 shifts the row 2 × 302 / 3 = 201 px right;
            // highlighting only shows once focusOffset has dropped to 0 or below.
            drawOutlinedTextPlain(g, items[i], focusOffset <= 0 && selected == i, offsetX
                    * (320 - bounds[0] + 2) / 3 + itemLeft, itemTop,
                    alignment);
            itemTop += getItemHeight();
        }
    }

    public int getContentHeight()
    {
        // The gap is counted only between rows: 4 rows of height 16 with gap 4 give 4 × 20 - 4 =
        // 76.
        return items.length * getItemHeight() - itemGap;
    }

    public int getItemHeight()
    {
        return itemFont.getHeight() + itemGap;
    }

    public abstract void paint(Graphics g);

    public void paintExtras(Graphics g)
    {
    }

    public void tick()
    {
    }

    public final void scrollTo(int position)
    {
        // Moving past the last visible row makes position the last visible row; with firstItem 0,
        // visibleCount 4 and position 5, firstItem becomes 2.
        if(firstItem + visibleCount <= position + 1)
            firstItem = Math.min(position + 1 - visibleCount, items.length);
        // Keeps one row above position in view, so moving up to position 2 from firstItem 2 sets
        // firstItem to 1.
        if(position - 1 < firstItem)
            firstItem = Math.max(position - 1, 0);
        selected = position;
    }

    public void scrollBy(int length)
    {
        if(isScrollable())
        {
            // Clamps so the window never starts before row 0 or runs past the last row; nothing
            // moves unless the content is taller than bounds.
            if(firstItem + visibleCount + length > items.length)
                firstItem = items.length - visibleCount;
            else if(firstItem + length < 0)
                firstItem = 0;
            else
                firstItem += length;
        }
    }

    public boolean isScrollable()
    {
        return getContentHeight() > bounds[3];
    }

    public boolean canScrollDown()
    {
        return firstItem + visibleCount < items.length;
    }

    public boolean canScrollUp()
    {
        return firstItem > 0;
    }

    public final Font getTitleFont()
    {
        return titleFont;
    }

    public final Font getSmallFont()
    {
        return smallFont;
    }

    public final Font getListFont()
    {
        return listFont;
    }

    public void onKey(int k)
    {
    }

    /**
     * Characters that should not begin a wrapped line, so a break is never placed right before
     * them.
     */
    private static final boolean isBreakPunctuation(char ch)
    {
        char punctuations[] =
        {
                ':', '-', '=', '.', '#', ',', '!', '?', '\u00bb'
        };
        for(int i = 0; i < punctuations.length; i++)
            if(ch == punctuations[i])
                return true;
        return false;
    }

    /**
     * Break points: a space is dropped at the break, while a slash stays at the end of the line it
     * closes.
     */
    private static final boolean isSpace(char ch)
    {
        char punctuations[] =
        {
                ' ', '/'
        };
        for(int i = 0; i < punctuations.length; i++)
            if(ch == punctuations[i])
                return true;
        return false;
    }

    /**
     * Width must be greater than 0 because it divides the capacity estimate; '|' in the text
     * forces a line break and is not output.
     */
    public static final Vector wrapText(String s, Font f, int width)
    {
        if(s == null || f == null)
            return new Vector();
        int c = 0;
        int swidth = 0;
        int start = 0;
        int l = s.length();
        int lastSpace = 0;
        // Initial capacity estimates the line count from the total width; growth is in steps of 4.
        Vector lines = new Vector(f.stringWidth(s) / width, 4);
        while(c < l)
        {
            // Run until a line break marker is found or the line width is exceeded.
            for(; c < l && s.charAt(c) != '|' && (swidth += f.charWidth(s.charAt(c))) < width; ++c)
            {
                ;
            }
            lastSpace = c;
            if(c < l)
            {
                if(s.charAt(c) != '|')
                {
                    // Walks back to a space or slash not followed by break punctuation; with 10 px
                    // characters and width 40, "ab cd" stops on 'c' and backs up to the space,
                    // giving "ab" and then "cd".
                    for(; c >= start && (!isSpace(s.charAt(c)) || (c + 1 < l && isBreakPunctuation(s.charAt(c + 1))));
                            --c)
                    {
                        ;
                    }
                }
                if(c >= start)
                {
                    if(s.charAt(c) != '/')
                        lastSpace = c + 1;
                    else
                        lastSpace = ++c;
                } else
                {
                    // No usable break was found, so this cuts inside the word at least two
                    // characters before the overflow, avoiding spots next to spaces or
                    // punctuation.
                    for(c = lastSpace; c >= start
                            && (isBreakPunctuation(s.charAt(c)) || isSpace(s.charAt(c))
                            || (c + 1 < l && (isBreakPunctuation(s.charAt(c + 1)) || isSpace(s.charAt(c + 1)))) || c > lastSpace - 2); --c)
                    {
                        ;
                    }
                    // If that backward search reaches the line start, the cut falls at the
                    // overflow position.
                    if(c <= start)
                        c = lastSpace;
                    else
                        lastSpace = c;
                }
            }
            // Two '|' in a row, or a '|' at a line start, produce an empty line.
            lines.addElement(start == c ? "" : s.substring(start, c));
            c = lastSpace;
            start = lastSpace;
            swidth = 0;
            // Each line also sleeps 20 ms, so wrapping N lines takes roughly N × 20 ms.
            if(Settings.shouldYield())
                Thread.yield();
            try
            {
                Thread.sleep(20);
            } catch(Exception ex)
            {
            }
        }
        return lines;
    }

    public static final void drawOutlinedTextPlain(Graphics g, String s, boolean highlighted, int x, int y, int a)
    {
        // Black text with a white outline.
        drawOutlinedText(g, s, highlighted, x, y, a, 0, 0xffffff);
    }

    public static final void drawOutlinedText(Graphics g, String s, boolean highlighted, int x, int y, int a, int fg, int bg)
    {
        // Highlighted text ignores fg and bg: red outline, white fill; the four diagonal copies
        // one pixel out form the outline.
        int i = 0;
        if(highlighted)
            g.setColor(0xff, 0, 0);
        else
            g.setColor(bg);
        g.drawString(s, x - 1, y - 1, a);
        g.drawString(s, x + 1, y + 1, a);
        g.drawString(s, x + 1, y - 1, a);
        g.drawString(s, x - 1, y + 1, a);
        if(highlighted)
            g.setColor(0xff, 0xff, 0xff);
        else
            g.setColor(fg);
        g.drawString(s, x, y, a);
    }

    public static final void drawTimedLogo(Graphics g, Image ball, Image logo, Image logo2, long logoTimeStart)
    {
        boolean logoTimeOver = false;
        int ballXLeft = 127;
        int width = 193;
        // Counting from logoTimeStart, nothing is drawn before 500 ms, logo from 500 to 900 ms,
        // and logo2 after that.
        if(logoTimeStart + 500 < System.currentTimeMillis())
            if(logoTimeStart + 500 + 400 < System.currentTimeMillis())
                g.drawImage(logo2, 160, 0, Graphics.HCENTER | Graphics.TOP);
            else
                g.drawImage(logo, 160, 0, Graphics.HCENTER | Graphics.TOP);
        int ballPos = 0;
        // A start time of 0 skips the animation and puts the ball at its final offset.
        if(logoTimeStart == 0L)
            logoTimeOver = true;
        if(!logoTimeOver)
        {
            // The ball walks through the offsets over 1000 ms, starting 1300 ms after
            // logoTimeStart; earlier times give negative indexes, which hide it.
            ballPos = (int) ((System.currentTimeMillis() - logoTimeStart - 500 - 800) * Constants.offsets.length / 1000);
            if(ballPos >= Constants.offsets.length)
                ballPos = Constants.offsets.length - 1;
        } else
        {
            ballPos = Constants.offsets.length - 1;
        }
        if(ballPos >= 0)
            g.drawImage(ball, ballXLeft + (width * Constants.offsets[ballPos] / 10000), 28, Graphics.LEFT | Graphics.TOP);
    }

}
