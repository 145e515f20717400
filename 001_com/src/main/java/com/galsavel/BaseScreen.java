/*
 * Base class for the game's 240x320 list screens. It paints a shared backdrop (sky band, a cloud
 * strip that scrolls with the clock, a day or night scene and grass), plus a header, outlined
 * text, scroll arrows and a centred popup box. A subclass sets items, bounds, rowGap and
 * visibleRows. drawItems then paints the visible slice of items, and the scroll methods keep
 * scrollTop, counted in rows, consistent with that slice. wrapText turns a string into the Vector
 * of lines that drawPopup draws. Subclasses supply init, paint and handleKey, and may override the
 * drawOverlay, onShow and onKey hooks.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
    implements Screen
{

    /**
     * These are the mode values for drawButtons: 1 draws the two scroll-arrow frames, and 2 draws
     * arrowsImage centred near the bottom edge.
     */
    public static final int BUTTONS_OK = 2;
    public static final int BUTTONS_ARROWS = 1;
    protected App app;
    private Font subFont;
    private Font titleFont;
    private Font rowFont;
    private Font popupFont;
    /**
     * drawBackground recomputes this from the clock on every call; it holds twice the pixel shift
     * applied to the cloud image.
     */
    public static int bgOffset = 0;
    protected boolean indented;
    protected String items[];
    /**
     * The selected row is highlighted only while cursor is zero or below.
     */
    protected int selectedIndex = 0;
    /**
     * Layout rectangle as {x, y, width, height}. drawItems and canScroll read it, so a subclass
     * must fill it before either runs.
     */
    public int bounds[];
    /**
     * When indented is true, this drives the slide effect in drawItems; while it is above zero, no
     * row is highlighted.
     */
    protected int cursor;
    protected int rowGap;
    /**
     * Index of the first item drawn; scrollBy keeps it within 0..items.length - visibleRows.
     */
    public int scrollTop;
    public int visibleRows;
    public boolean changed;

    BaseScreen(App obj)
    {
        indented = false;
        selectedIndex = 0;
        app = obj;
        // All four fonts are the same: getFont(0, 1, 0) is the system face, bold style, medium
        // size.
        subFont = Font.getFont(0, 1, 0);
        titleFont = Font.getFont(0, 1, 0);
        rowFont = Font.getFont(0, 1, 0);
        popupFont = Font.getFont(0, 1, 0);
    }

    protected final void drawBackground(Graphics g, boolean inGame)
    {
        // Paints back to front: a 35 px sky band, clouds from y 35, a fill from below the clouds
        // to the bottom with the excess clipped, then the overlay, the scene and the grass.
        g.setClip(0, 0, 240, 320);
        g.setColor(0x7CD3);
        g.fillRect(0, 0, 240, 35);
        g.setColor(0xCAE1ED);
        g.fillRect(0, 35 + app.cloudsImage.getHeight(), 240, 285);

        // the cloud strip scrolls horizontally with time
        bgOffset = -1 * (int)(System.currentTimeMillis() % (long)((80 * app.cloudsImage.getWidth()) * 2) * ((long)(app.cloudsImage.getWidth()) * 2L)) / (80 * app.cloudsImage.getWidth() * 2);
        // bgOffset falls from 0 to about -2w over 160w ms, where w is the cloud width, so the
        // image x falls from 0 to -w. With w = 240, the strip moves 1 px every 160 ms and repeats
        // every 38.4 s.
        g.drawImage(app.cloudsImage, bgOffset / 2, 35, 20);
        // The second copy, one image width to the right, fills the gap left by the first; the pair
        // covers the 240 px width when the image is at least 240 px wide.
        g.drawImage(app.cloudsImage, (bgOffset / 2) + app.cloudsImage.getWidth(), 35, 20);
        // Subclass hook, painted over the clouds and under the scene and grass.
        drawOverlay(g);

        if(inGame)
        {
            // Anchor 36 is BOTTOM|LEFT, so the scene sits on the bottom-left corner.
            g.drawImage(app.nightBackground, 0, 320, 36);
        } else
        {
            // Any failure drawing the day scene, including a null app.background, is swallowed so
            // the grass still paints.
            try
            {
                g.drawImage(app.background, 0, 320, 36);
            } catch(Throwable e) { }
        }
        
        // Both images use anchor 40, BOTTOM|RIGHT: grass2Image ends at the right edge, and
        // grassImage ends where grass2Image starts.
        g.drawImage(app.grassImage, 240 - app.grass2Image.getWidth(), 320, 40);
        g.drawImage(app.grass2Image, 240, 320, 40);
    }

    public void drawPopup(Graphics g, Vector lines)
    {
        // Height uses the font already set on g when this is called: font height plus 2 px per
        // line.
        int h = (2 + g.getFont().getHeight()) * lines.size();

        // Centres the block on y 160. For example, 3 lines in a 16 px font give h = 54 and y1 =
        // 133.
        int y1 = 160 - h / 2;

        g.setColor(0);
        // The 210 px box at x 15 is centred on the 240 px width and leaves 8 px above and below
        // the text.
        g.fillRect(15, y1 - 4, 210, h + 8 + 8);
        g.setColor(0xffffff);
        g.drawRect(15, y1 - 4, 210, h + 8 + 8);

        g.setFont(getPopupFont());
        y1 += 4;
        for(int i = 0; i < lines.size(); i++)
        {
            // Anchor 17 is TOP|HCENTER, so each line is centred on x 120.
            g.drawString((String)lines.elementAt(i), 120, y1, 17);
            y1 += 2 + g.getFont().getHeight();
        }
    }

    public void drawOverlay(Graphics g)
    {
    }

    public final void drawItems(Graphics g, int alignment)
    {
        int indent = 0;
        g.setFont(Font.getFont(0, 0, 0));
        int y = bounds[1];
        int x = bounds[0];
        // Alignment uses Graphics anchor bits: RIGHT (8) puts x at the right edge of bounds,
        // HCENTER (1) at its middle, and otherwise x is the left edge.
        if((alignment & 8) == 8)
        {
            x = bounds[0] + bounds[2];
        } else
        if((alignment & 1) == 1)
        {
            x = bounds[0] + bounds[2] / 2;
        }
        // drawString rejects VCENTER (2), so after y is shifted to centre the whole list in
        // bounds, the flag becomes TOP (16). A list taller than bounds starts at the top instead.
        if((alignment & 2) == 2)
        {
            if(!canScroll())
            {
                y += bounds[3] / 2 - contentHeight() / 2;
            }
            alignment &= -3;
            alignment |= 0x10;
        }
        for(int i = scrollTop; i < scrollTop + visibleRows && i < items.length; i++)
        {
            if(indented)
            {
                // The last item slides first and each earlier item lags 3 cursor steps. With
                // cursor 3, the last row gets indent 3 and moves to x 242 when left-aligned, past
                // the screen edge; the row before it gets indent 0.
                indent = cursor - 3 * ((items.length - 1) - i);
                if(indent < 0)
                {
                    indent = 0;
                }
            }
            drawOutlinedText(g, items[i], cursor <= 0 && selectedIndex == i, x + (indent * (240 - bounds[0] + 2)) / 3, y, alignment);
            y += itemHeight();
        }
    }

    public int contentHeight()
    {
        // One rowGap is subtracted because no gap follows the last row. For example, 5 items in a
        // 16 px font with rowGap 2 give 88.
        return items.length * itemHeight() - rowGap;
    }

    public int itemHeight()
    {
        return rowFont.getHeight() + rowGap;
    }

    public final void selectItem(int selection)
    {
        // Keeps the selection visible with one row of context above it. With visibleRows 5 and
        // scrollTop 0, selecting 5 sets scrollTop to 1, so 5 is the last visible row; selecting 1
        // then sets scrollTop back to 0.
        if(scrollTop + visibleRows <= selection + 1)
        {
            scrollTop = Math.min((selection + 1) - visibleRows, items.length);
        }
        if(selection - 1 < scrollTop)
        {
            scrollTop = Math.max(selection - 1, 0);
        }
        selectedIndex = selection;
    }

    public void scrollBy(int scroll)
    {
        // Works in rows: a step that would pass the end lands exactly on the last full page, and
        // one that would go above the top stops at 0.
        if(!canScroll())
        {
            return;
        }
        if(scrollTop + visibleRows + scroll > items.length)
        {
            scrollTop = items.length - visibleRows;
            return;
        }
        if(scrollTop + scroll < 0)
        {
            scrollTop = 0;
        } else
        {
            scrollTop += scroll;
        }
    }

    public boolean canScroll()
    {
        // True when the rows, measured by contentHeight, are taller than bounds[3].
        if(contentHeight() > bounds[3])
        {
            return true;
        } else
        {
            return false;
        }
    }

    public boolean hasMoreBelow()
    {
        // This and hasMoreAbove give the flags that drawButtons takes to show or hide each arrow
        // frame.
        if(scrollTop + visibleRows < items.length)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public boolean hasMoreAbove()
    {
        if(scrollTop > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public abstract void paint(Graphics g);

    public void onShow()
    {
    }

    public final Font getTitleFont()
    {
        return titleFont;
    }

    public final Font getSubFont()
    {
        return subFont;
    }

    public final Font getPopupFont()
    {
        return popupFont;
    }

    public void onKey(int keyCode)
    {
    }

    public final void drawHeader(Graphics g, String header)
    {
        // Draws the title centred at x 120, just below the 35 px sky band, in gold on a black
        // outline, then restores the caller's font.
        Font f = g.getFont();
        g.setFont(titleFont);
        drawOutlinedText(g, header, false, 120, 36, 17, 0xf4bd46, 0);
        g.setFont(f);
    }

    public final void drawShadowedText(Graphics g, String text, int x, int y, int align, int shadow, int normal)
    {
        // The shadow is drawn first, 2 px down and to the right, so the main text covers it.
        g.setColor(shadow);
        g.drawString(text, x + 2, y + 2, align);
        g.setColor(normal);
        g.drawString(text, x, y, align);
    }

    public final void drawButtons(Graphics g, int mode, boolean moreAbove, boolean moreBelow)
    {
        // Mode 1 draws frame 0 just left of centre and frame 1 from centre, each only when its
        // flag is set; mode 2 ignores the flags; any other mode draws nothing.
        switch(mode)
        {
        case BUTTONS_ARROWS: 
            if(moreAbove)
            {
                app.scrollSprite.drawFrameAt(g, 120 - app.scrollSprite.getFrameWidth(0), 292 + app.scrollSprite.getFrameHeight(0) / 2, 0);
            }
            if(moreBelow)
            {
                app.scrollSprite.drawFrameAt(g, 120, 292 + app.scrollSprite.getFrameHeight(1) / 2, 1);
            }
            break;

        case BUTTONS_OK: 
            g.drawImage(app.arrowsImage, 120, 306, 3);
            break;
        }
    }

    public static final void drawOutlinedText(Graphics g, String text, boolean selected, int x, int y, int align, int normal, int outline)
    {
        // Draws the text at four diagonal 1 px offsets in the outline colour, then once in place.
        // When selected, a red outline and white text replace both given colours.
        if(selected)
            g.setColor(0xff, 0, 0);
        else
            g.setColor(outline);
            
        g.drawString(text, x - 1, y - 1, align);
        g.drawString(text, x + 1, y + 1, align);
        g.drawString(text, x + 1, y - 1, align);
        g.drawString(text, x - 1, y + 1, align);
        
        if(selected)
            g.setColor(0xff, 0xff, 0xff);
        else
            g.setColor(normal);
        
        g.drawString(text, x, y, align);
    }

    public static final Vector wrapText(String text, Font f, int width)
    {
        // Null text or a null font gives an empty Vector, and so does an empty string, because the
        // loop never runs.
        if(text == null || f == null)
        {
            return new Vector();
        }
        int lineWidth = 0;
        int begIdx = 0;
        int endIdx = 0;
        int len = text.length();
        // This is only an initial capacity; the Vector grows by 4 as lines are added.
        int size = f.stringWidth(text) / width;
        Vector Result = new Vector(size, 4);
        while(endIdx < len) 
        {
            // Stops at a '|' or at the first character whose width brings the running total to
            // width; that character is left for the next line.
            for(; endIdx < len && text.charAt(endIdx) != '|'; endIdx++)
            {
                if((lineWidth += f.charWidth(text.charAt(endIdx))) >= width)
                {
                    break;
                }
            }

            int nextEndIdx = endIdx;
            if(endIdx < len)
            {
                // On overflow, backs up to the nearest ' ' or '/' that is not followed by
                // punctuation, so a wrapped line never begins with punctuation.
                if(text.charAt(endIdx) != '|')
                    for(; endIdx >= begIdx && (!isSpace(text.charAt(endIdx)) || endIdx + 1 < len && isPunctuation(text.charAt(endIdx + 1))); endIdx--);
                if(endIdx >= begIdx)
                {
                    // A '/' stays at the end of the current line; a space or a '|' is dropped,
                    // because the next line starts one past it.
                    if(text.charAt(endIdx) != '/')
                    {
                        nextEndIdx = endIdx + 1;
                    } else
                    {
                        nextEndIdx = ++endIdx;
                    }
                } else
                {
                    // no break position found: cut the word
                    endIdx = nextEndIdx;
                    // Backs up from the overflow point to the first position at least two
                    // characters back where that character and the next are both neither space nor
                    // punctuation, and cuts the word there. If that would leave the line empty,
                    // the cut stays at the overflow point.
                    do
                    {
                        if(endIdx < begIdx || endIdx <= nextEndIdx - 2 && !isPunctuation(text.charAt(endIdx)) && !isSpace(text.charAt(endIdx)) && !isPunctuation(text.charAt(endIdx + 1)) && !isSpace(text.charAt(endIdx + 1)))
                            break;
                        endIdx--;
                    } while(true);
                    if(endIdx <= begIdx)
                    {
                        endIdx = nextEndIdx;
                    } else
                    {
                        nextEndIdx = endIdx;
                    }
                }
            }
            // Two '|' in a row produce an empty line; a '|' as the last character adds no trailing
            // line.
            String line = begIdx != endIdx ? text.substring(begIdx, endIdx) : "";
            Result.addElement(line);
            endIdx = begIdx = nextEndIdx;
            lineWidth = 0;
            // Each line pauses the thread 20 ms, after yielding when the game is paused, so the
            // time taken grows with the number of lines.
            if(GameCanvas.isPaused())
                Thread.yield();
            try{
            Thread.sleep(20);
            }catch(Exception ex){}   
        }
        return Result;
    }

    private static boolean isPunctuation(char c)
    {
        // These characters may not begin a wrapped line; the array is rebuilt on every call.
        char ch[] = {
            ':', '-', '=', '.', '#', ',', '!', '?', '\273'
        };

        for(int i = 0; i < ch.length; i++)
        {
            if(c == ch[i])
            {
                return true;
            }
        }

        return false;
    }

    private static boolean isSpace(char c)
    {
        // Both ' ' and '/' count as break points for wrapText.
        char ch[] = {
            ' ', '/'
        };

        for(int i = 0; i < ch.length; i++)
        {
            if(c == ch[i])
            {
                return true;
            }
        }

        return false;
    }

    public abstract void init();

    public abstract void handleKey(int i);

    public static final void drawOutlinedText(Graphics g, String text, boolean selected, int x, int y, int align)
    {
        // Default colours: black text on a white outline.
        drawOutlinedText(g, text, selected, x, y, align, 0, 0xffffff);
    }

    public static final void drawAnimatedBanner(Graphics g, Image img_flash, Image img_new_record, Image img_new_record_text, long nextFlash)
    {
        // nextFlash is a start time in ms. After 500 ms img_new_record shows, after 900 ms
        // img_new_record_text replaces it, and from 1300 ms img_flash steps through decayTable
        // over 1000 ms, then holds the last entry. With nextFlash 0, the text image and the last
        // frame show at once.
        if(nextFlash + 500L < System.currentTimeMillis())
        {
            if(nextFlash + 500L + 400L < System.currentTimeMillis())
            {
                g.drawImage(img_new_record_text, 120, 0, 17);
            } else
            {
                g.drawImage(img_new_record, 120, 0, 17);
            }
        }
        int frame;
        if(nextFlash == 0L)
        {
            frame = GameConfig.decayTable.length - 1;
        } else
        {
            // With 10 table entries, 1800 ms after nextFlash gives frame (500 * 10) / 1000 = 5;
            // before 1300 ms the frame is negative and img_flash is skipped.
            frame = (int)((System.currentTimeMillis() - nextFlash - 500L - 800L) * (long)GameConfig.decayTable.length / 1000L);
            if(frame >= GameConfig.decayTable.length)
            {
                frame = GameConfig.decayTable.length - 1;
            }
        }
        if(frame >= 0)
        {
            // Table values act as parts of 10000 of a 153 px span starting at x 87; for example,
            // 5000 puts the image at x 163.
            g.drawImage(img_flash, 87 + (GameConfig.decayTable[frame] * 153) / 10000, 28, 20);
        }
    }

}
