/*
 * Draws a titled panel in one of three modes: 1 is a selectable list, 2 is a scrollable block of
 * wrapped text, and 3 draws no rows and waits on a one-shot timer. setItems, setItemIds, setText
 * and startTimed choose the mode and contents. handleKey then moves selectedIndex or scrollOffset
 * and reports actions to the app through handleEvent, and paint draws rows starting at
 * scrollOffset. visibleRows is recomputed by setItems, setItemIds, setText and setSize from the
 * panel height minus the title and margins.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.galsavel.utils.IntCallback;
import com.galsavel.utils.ResourceHelper;
import com.galsavel.utils.TaskScheduler;

public final class MenuList extends BaseScreen implements IntCallback
{

    /**
     * 1 is list, 2 is text and 3 is timed; the mode selects both key handling and painting.
     */
    int mode;
    /**
     * Set to -1 in text mode, so no row is highlighted.
     */
    int selectedIndex;
    int scrollOffset;
    int visibleRows;
    String items[];
    int itemIds[];
    boolean timed;
    /**
     * Time in ms before which keys are ignored in timed mode.
     */
    long deadline;

    public MenuList(App app, GameCanvas canvas, int index, int childIndex)
    {
        super(app, canvas, index, childIndex);
    }

    public final void setItems(String s, String labels[], int ids[])
    {
        mode = 1;
        title = s;
        items = labels;
        // A shorter new list pulls the selection to its last row and scrolls so that row is the
        // bottom visible one. This uses visibleRows as it stood before the recompute below.
        if(selectedIndex >= labels.length)
        {
            selectedIndex = labels.length - 1;
            scrollOffset = selectedIndex - visibleRows + 1;
            if(scrollOffset < 0)
                scrollOffset = 0;
        }
        itemIds = ids;
        // The left soft key takes the selected item's id, so ids needs an entry at selectedIndex.
        if(ids != null)
            setSoftKeys(ids[selectedIndex], rightKey);
        // Rows fit in the height minus the title block (font 0 height + 6) and a 6-pixel margin,
        // one font 1 line each. Height 200 with 16- and 14-pixel fonts gives (200 - 22 - 6) / 14 =
        // 12.
        visibleRows = (height - (title != null ? ((GameConfig.fonts[0].getHeight() + 3) + 3) : 0) - 6 + 0) / (GameConfig.fonts[1].getHeight() + 0);
        canvas.requestRepaint(false);
    }

    public final void setItemIds(String s, int textIds[], int ids[])
    {
        mode = 1;
        title = s;
        items = new String[textIds.length];
        for(int i = 0; i < textIds.length; i++)
            items[i] = LocalizedText.getString(textIds[i]);

        itemIds = ids;
        if(selectedIndex >= textIds.length)
        {
            selectedIndex = textIds.length - 1;
            scrollOffset = selectedIndex - visibleRows + 1;
            if(scrollOffset < 0)
                scrollOffset = 0;
        }
        if(ids != null)
            setSoftKeys(ids[selectedIndex], rightKey);
        visibleRows = (height - (title != null ? ((GameConfig.fonts[0].getHeight() + 3) + 3) : 0) - 6 + 0) / (GameConfig.fonts[1].getHeight() + 0);
        canvas.requestRepaint(false);
    }

    public final void setText(String s, String text)
    {
        mode = 2;
        title = s;
        selectedIndex = -1;
        // The wrap width leaves 12 pixels inside the panel width.
        items = wrapText(text, width - 3 * 2 - 4 - 2, GameConfig.fonts[1]);
        visibleRows = (height - (title != null ? ((GameConfig.fonts[0].getHeight() + 3) + 3) : 0) - 6 + 0) / (GameConfig.fonts[1].getHeight() + 0);
        canvas.requestRepaint(false);
    }

    public final void startTimed(int i, boolean flag, int j, int k)
    {
        mode = 3;
        timed = flag;
        // Keys are ignored until j ms have passed. The timer fires once after k ms and reports
        // event 0.
        deadline = System.currentTimeMillis() + j;
        setTag(i);
        TaskScheduler.scheduleTask(this, 0, k, false);
        canvas.requestRepaint(false);
    }

    public final void onTimer(int i)
    {
        switch(mode)
        {
        case 3:
            app.handleEvent(0, this, null);
            break;
        }
    }

    public final void setSize(int i, int j)
    {
        super.setSize(i, j);
        visibleRows = (j - (title != null ? ((GameConfig.fonts[0].getHeight() + 3) + 3) : 0) - 6 + 0) / (GameConfig.fonts[1].getHeight() + 0);
        canvas.requestRepaint(true);
    }

    public static final int rowY(int i, boolean flag)
    {
        // Top of row i relative to the panel, using the same layout as visibleRows.
        return 6 + (flag ? ((GameConfig.fonts[0].getHeight() + 3) + 3) : 0) + i * (GameConfig.fonts[1].getHeight() + 0) - 0;
    }

    public static final int rowCount(int i, boolean flag)
    {
        return (i - (flag ? ((GameConfig.fonts[0].getHeight() + 3) + 3) : 0) - 6 + 0) / (GameConfig.fonts[1].getHeight() + 0);
    }

    public final void setItemText(int i, String s)
    {
        items[i] = s;
        canvas.requestRepaint(false);
    }

    public final void handleKey(int i)
    {
        if(overlay != null)
        {
            overlay.handleKey(i);
            return;
        }
        int j = ResourceHelper.findRow(i);
        switch(mode)
        {
        case 2:
            switch(j)
            {
            case 5:
                // In text mode, row 5 and rows 4/6 raise event 3 with the right or left soft key,
                // but only when that key is set (not -1).
                if(rightKey != -1)
                    app.handleEvent(3, this, new Integer(rightKey));
                break;

            case 4:
            case 6:
                if(leftKey != -1)
                    app.handleEvent(3, this, new Integer(leftKey));
                break;

            // Row 0 shows later lines and stops once the last line is visible; row 1 goes back one
            // line.
            case 0:
                if(scrollOffset + visibleRows >= items.length)
                    break;
                scrollOffset++;
                canvas.requestRepaint(false);
                break;

            case 1:
                if(scrollOffset == 0)
                    break;
                scrollOffset--;
                canvas.requestRepaint(false);
                break;

            // Paging moves visibleRows - 1 lines so one line stays in view. With 30 lines and 12
            // rows, paging forward goes 0, 11, 18 and then stays at 18, the last full page.
            case 2:
                if(scrollOffset == 0)
                    break;
                scrollOffset -= visibleRows - 1;
                if(scrollOffset < 0)
                    scrollOffset = 0;
                canvas.requestRepaint(false);
                break;

            case 3:
                if(scrollOffset + visibleRows > items.length)
                    break;
                scrollOffset += visibleRows - 1;
                if(scrollOffset + visibleRows > items.length)
                    scrollOffset = items.length - visibleRows;
                if(scrollOffset < 0)
                    scrollOffset = 0;
                canvas.requestRepaint(false);
                break;
            }
            break;

        case 1:
            switch(j)
            {
            case 5:
                if(rightKey != -1)
                    app.handleEvent(3, this, new Integer(rightKey));
                break;

            case 4:
            case 6:
                // Choosing reports event 4 with the selected index, not the soft key id.
                if(leftKey != -1)
                    app.handleEvent(4, this, new Integer(selectedIndex));
                break;

            case 0:
                // Moving past the end wraps to the top: with 5 items, index 4 goes to 0 and
                // scrolls to the top. Each move updates the soft key and reports event 7.
                selectedIndex++;
                if(selectedIndex == items.length)
                {
                    selectedIndex = 0;
                    scrollOffset = selectedIndex;
                }
                else
                if(selectedIndex >= scrollOffset + visibleRows)
                {
                    scrollOffset = selectedIndex - visibleRows + 1;
                    if(scrollOffset < 0)
                        scrollOffset = 0;
                }
                if(itemIds != null)
                    setSoftKeys(itemIds[selectedIndex], rightKey);
                app.handleEvent(7, this, new Integer(selectedIndex));
                canvas.requestRepaint(true);
                break;

            case 1:
                selectedIndex--;
                // Moving before the start wraps to the last item, and the scroll follows so that
                // item sits on the bottom row.
                if(selectedIndex < 0)
                    selectedIndex += items.length;
                if(selectedIndex < scrollOffset)
                    scrollOffset = selectedIndex;
                else
                if(selectedIndex >= scrollOffset + visibleRows)
                {
                    scrollOffset = selectedIndex - visibleRows + 1;
                    if(scrollOffset < 0)
                        scrollOffset = 0;
                }
                if(itemIds != null)
                    setSoftKeys(itemIds[selectedIndex], rightKey);
                app.handleEvent(7, this, new Integer(selectedIndex));
                canvas.requestRepaint(true);
                break;

            case 2:
                // Rows 2 and 3 report events 6 and 5 with the selected index; the list itself does
                // not change.
                app.handleEvent(6, this, new Integer(selectedIndex));
                canvas.requestRepaint(false);
                break;

            case 3:
                app.handleEvent(5, this, new Integer(selectedIndex));
                canvas.requestRepaint(false);
                break;
            }
            break;

        case 3:
            // Only a timed panel reacts, and only once the deadline has passed. Then the pending
            // timer is cancelled and the key becomes a left, right or plain event 0.
            if(timed)
                if(System.currentTimeMillis() >= deadline)
                {
                    TaskScheduler.cancelTask(this, 0);
                    if(j == 4 || j == 6)
                        app.handleEvent(3, this, new Integer(leftKey));
                    else
                    if(j == 5)
                        app.handleEvent(3, this, new Integer(rightKey));
                    else
                        app.handleEvent(0, this, null);
                }
                else
                {
                    return;
                }
            break;
        }
    }

    public final void paint(Graphics g)
    {
        if(overlay != null)
        {
            overlay.paint(g);
            return;
        }
        drawTitleBar(g);
        switch(mode)
        {
        case 1:
        case 2:
            // List rows are centered (HCENTER|TOP), while text is left-aligned 3 pixels in
            // (LEFT|TOP).
            int textX = left + (mode == 1 ? width / 2 : 3);
            int flags = (mode == 1 ? 1 : 4) | 0x10;
            int textY = top + 3 + (title != null ? ((GameConfig.fonts[0].getHeight() + 3) + 3) : 0);
            Font font = GameConfig.fonts[1];
            // Clips to the inner 3-pixel margin so long rows don't draw over the border.
            g.setClip(left + 3, top + 3, width - 3 * 2, height - 3 * 2);
            g.setFont(font);
            for(int row = 0; row < visibleRows && scrollOffset + row < items.length; row++)
            {
                // The selected row uses palette color 6 and the others color 5, each outlined in
                // color 7.
                GameCanvas.drawOutlinedText(g, items[scrollOffset + row], textX, textY, flags, GameConfig.palette[scrollOffset + row == selectedIndex ? 6 : 5], GameConfig.palette[7]);
                textY += font.getHeight() + 0;
            }

            if(items.length > visibleRows)
                drawScrollBar(g, items.length, scrollOffset, visibleRows);
            break;
        }
        canvas.drawSoftKeyLabels(g, this);
    }

    // Splits the text at '|' and wraps each part to the given pixel width
    protected static final String[] wrapText(String text, int maxWidth, Font font)
    {
        Vector vecBuffer = new Vector();
        String parts[] = ResourceHelper.split(text, '|');
        for(int i = 0; i < parts.length; i++)
        {
            // Only parts wider than maxWidth are split into words; any other part becomes one
            // line.
            if(font.stringWidth(parts[i]) > maxWidth)
            {
                String words[] = ResourceHelper.split(parts[i], ' ');
                int wordIndex = 0;
                StringBuffer sb = new StringBuffer();
                String word = words[0];
                while(true)
                {
                    // Greedy fill: tests the current line plus a space and the next word.
                    if(font.stringWidth(new StringBuffer().append(sb.length() != 0 ? new StringBuffer().append((Object)sb).append(" ").toString() : "").append(word).toString()) > maxWidth)
                    {
                        // When the line already has text, it is emitted and the same word is
                        // retried on an empty line without advancing wordIndex.
                        if(sb.length() > 0)
                        {
                            vecBuffer.addElement(sb.toString());
                            sb = new StringBuffer();
                            continue;
                        }
                        // a word wider than the line is cut into pieces
                        do
                        {
                            int len;
                            // Each piece is the longest prefix that fits. The rest, once it fits,
                            // becomes the current word and is retried.
                            for(len = word.length(); font.stringWidth(word.substring(0, len)) > maxWidth; len--) {}
                            vecBuffer.addElement(word.substring(0, len));
                            word = word.substring(len);
                        } while(font.stringWidth(word) > maxWidth);
                        continue;
                    }
                    if(sb.length() == 0)
                        sb.append(word);
                    else
                        sb.append(new StringBuffer().append(" ").append(word).toString());
                    wordIndex++;
                    // After the last word, the line is emitted if narrower than maxWidth;
                    // otherwise it is cut into pieces the same way.
                    if(wordIndex == words.length)
                    {
                        String line = sb.toString();
                        if(font.stringWidth(line) < maxWidth)
                        {
                            vecBuffer.addElement(line);
                            break;
                        }
                        do
                        {
                            int len;
                            for(len = line.length(); font.stringWidth(line.substring(0, len)) > maxWidth; len--) {}
                            vecBuffer.addElement(line.substring(0, len));
                            line = line.substring(len);
                        } while(font.stringWidth(line) > maxWidth);
                        break;
                    }
                    word = words[wordIndex];
                }
            } else
            {
                vecBuffer.addElement(parts[i]);
            }
        }

        String lines[] = new String[vecBuffer.size()];
        for(int idx = 0; idx < vecBuffer.size(); idx++)
            lines[idx] = (String)vecBuffer.elementAt(idx);

        return lines;
    }

}
