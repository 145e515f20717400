/*
 * Scrolling text panel with three live states. State 1 drops the lines in from above, 2 shows them
 * with scroll arrows and waits for keys, and 3 jumps to screen 2 on the next update. Any key in
 * keyMask ends it. State 0 ignores updates and keys and draws nothing. With a marker sheet set,
 * lines starting with '#' are drawn with an icon.
 */
package com.galsavel;

import com.galsavel.utils.Panel;
import com.galsavel.utils.SpriteSheet;
import com.galsavel.utils.Widget;

import javax.microedition.lcdui.Graphics;

public final class ScrollTextScreen extends Panel {
    private int state;
    private int scrollOffset;
    private int keyMask = 0;
    private SpriteSheet scrollArrows = null;
    private int arrowY;
    private SpriteSheet markerIcon;

    public final void setArrows(SpriteSheet arrows, int y) {
        scrollArrows = arrows;
        arrowY = y;
    }

    public final void setMarker(SpriteSheet marker) {
        markerIcon = marker;
    }

    public final void start(boolean animate, int keys) {
        keyMask = keys;
        if (animate)
            setState(1);
        else
            setState(2);
    }

    public ScrollTextScreen(Widget parent, int x, int y, int w, int h, int align, int extra, int pad1, int pad2) {
        super(parent, x, y, w, h, align, extra, pad1, pad2);
    }

    private void setState(int s) {
        state = s;
        switch (state) {
        case 1:
            // The last row starts at itemOffset minus half the font height and each earlier row
            // itemHeight+itemHeightC higher. All rows reach their places as scrollOffset falls to
            // zero.
            scrollOffset = topY + (visibleCount - 1) * (getItemHeight() + GameSettings.itemHeightC)
                    + (getFont().getHeight() >> 1);
            break;
        default:
            scrollOffset = 0;
            break;
        }
    }

    private void finish() {
        setState(3);
    }

    public final void update(int delta) {
        switch (state) {
        case 1:
            // Falls by itemHeightB*delta/100 per call. Once below zero, state 2 begins and the
            // lines stop moving.
            scrollOffset -= GameSettings.itemHeightB * delta / 100;
            if (scrollOffset < 0) {
                setState(state + 1);
                return;
            }
            break;
        case 3:
            // Resetting to 0 first makes later updates do nothing, so screen 2 is requested once.
            setState(0);
            ((App) parent.canvas.midlet).goToScreen(2, null, null);
            break;
        }
    }

    public final void handleKey(int keys) {
        switch (state) {
        case 2:
            // Keys count only in state 2. A keyMask match finishes at once, while the exact values
            // 32768 or 4 go to resume and 65536 or 256 go to pause.
            if ((keys & keyMask) != 0) {
                finish();
                return;
            }
            if (keys == 32768 || keys == 4) {
                resume();
                return;
            }
            if (keys == 65536 || keys == 256) {
                pause();
                return;
            }
            break;
        }
    }

    public final void render(Graphics g) {
        switch (state) {
        case 1:
            drawLines(g);
            return;
        case 2:
            drawLines(g);
            drawArrows(g);
            break;
        }
    }

    private void drawLines(Graphics g) {
        int drawY = topY + itemOffset;
        int offset = scrollOffset;
        for (int i = firstIndex; i < items.length && i < firstIndex + visibleCount; i++) {
            int y;
            if (state == 1) {
                y = drawY - (offset > 0 ? offset : 0);
                drawY += getItemHeight();
                offset -= GameSettings.itemHeightC;
                if (y < 0 - getFont().getHeight())
                    continue;
            } else {
                y = drawY;
                drawY += getItemHeight();
            }

            if (markerIcon != null) {
                // Lines of the form "#NNtext" are drawn with icon frame NN before the text
                if (items[i].length() > 0 && items[i].charAt(0) == '#') {
                    // A '#' line needs at least three characters, with digits at positions 1 and
                    // 2. For example, "#07Hello" gives icon frame 7 and text "Hello".
                    int iconIndex = 10 * (items[i].charAt(1) - '0') + (items[i].charAt(2) - '0');
                    String rest = items[i].substring(3);
                    int startX;
                    // Centers icon and text as one block on textX. With text 60 wide and an icon
                    // 16 wide, the block starts 38 left of textX.
                    if (centered)
                        startX = textX - ((getFont().getStringWidth(rest) + markerIcon.getFrameWidth()) >> 1);
                    else
                        startX = textX;

                    // The icon is centered on the row's middle, while the text keeps the row's
                    // top.
                    int baseY = y + (getItemHeight() >> 1);
                    markerIcon.drawFrameAnchored(g, startX, baseY, iconIndex, Graphics.LEFT | Graphics.VCENTER);
                    startX += markerIcon.getFrameWidth();
                    getFont().drawString(g, rest, startX, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    getFont().drawString(g, items[i], textX, y, (centered ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
                }
            } else {
                // Without a marker sheet, '#' lines are drawn as plain text, prefix included.
                getFont().drawString(g, items[i], textX, y, (centered ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
            }
        }
    }

    private void drawArrows(Graphics g) {
        if (scrollArrows == null)
            return;

        // Each arrow frame is drawn only for a direction that can scroll.
        if (canScrollUp()) {
            scrollArrows.drawFrameAnchored(g, x + (width >> 1) - scrollArrows.getFrameWidth(), arrowY, 0,
                    Graphics.TOP | Graphics.VCENTER);
        }
        if (canScrollDown()) {
            scrollArrows.drawFrameAnchored(g, x + (width >> 1), arrowY, 1, Graphics.TOP | Graphics.VCENTER);
        }
    }
}
