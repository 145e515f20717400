/*
 * Animated menu list driven by a numbered state. State 1 drops the items in from above, 2 slides
 * the edge arrow pair up from the screen bottom, 3 accepts keys, 4 and 5 slide the arrows back
 * down from the selected row, 6 slides the items out sideways and 7 jumps to screen 2. Each update
 * moves position by a per-state speed and calls setState(state + 1) once it passes its limit.
 * render draws by the same state. States 2 and 5 are skipped when no leftArrows sheet is set.
 */
package com.galsavel;

import com.galsavel.utils.ScrollableMenu;
import com.galsavel.utils.SpriteSheet;
import com.galsavel.utils.Widget;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends ScrollableMenu {
    private int state;
    private int position;
    private volatile int pendingChoice;
    private volatile boolean choiceReady;
    private int upKeyMask = 0;
    private int downKeyMask = 0;
    private SpriteSheet leftArrows = null;
    private SpriteSheet rightArrows = null;
    private int markerY;
    private volatile int cursorIndex = 0;

    public MenuScreen(Widget parent, int x, int y, int w, int h, int align, int extra, int pad1, int pad2) {
        super(parent, x, y, w, h, align, extra, pad1, pad2);
    }

    public final void setArrows(SpriteSheet right, int y, SpriteSheet left) {
        rightArrows = right;
        leftArrows = left;
        markerY = y;
    }

    public final void start(boolean animate, int upKey, int downKey) {
        downKeyMask = upKey;
        upKeyMask = downKey;
        pendingChoice = -1;
        choiceReady = false;
        if (animate)
            setState(1);
        else
            setState(3);
    }

    private void setState(int s) {
        state = s;
        switch (state) {
        case 1:
            // Row k is lifted by position - k*itemHeightC, so the last row starts at itemOffset
            // minus half the font height. Each earlier row starts itemHeight+itemHeightC higher,
            // and rows land last-first as position falls.
            position = topY + (visibleCount - 1) * (getItemHeight() + GameSettings.itemHeightC) + (getFont().getHeight() >> 1);
            break;
        case 2:
            if (leftArrows != null) {
                position = GameSettings.screenHeight - 1;
                break;
            }
            setState(state + 1);
            break;
        case 5:
            if (leftArrows != null) {
                // Arrows start at the vertical center of the selected row, the same y used in
                // states 3 and 4.
                position = topY + (selectedIndex - firstIndex) * getItemHeight() + (getItemHeight() >> 1);
                break;
            }
            setState(state + 1);
            break;
        case 6:
            // A negative start staggers the slide, because row k's shift is position +
            // k*scrollStepB. With 3 rows and scrollStepB 80, the shifts start at -160, -80 and 0,
            // so only the last row moves at once.
            position = -((visibleCount - 1) * GameSettings.scrollStepB);
            break;
        default:
            position = 0;
            break;
        }
    }

    public final void beginHold() {
        setState(4);
    }

    public final void update(int delta) {
        switch (state) {
        case 1:
            // Falls by itemHeightB*delta/100 per call. With itemHeightB 80 and delta 50, that is
            // 40.
            position -= GameSettings.itemHeightB * delta / 100;
            if (position < 0) {
                setState(state + 1);
                return;
            }
            break;
        case 2:
            advanceCursor();
            position -= GameSettings.itemHeightA * delta / 100;
            if (position <= topY) {
                setState(state + 1);
                return;
            }
            break;
        case 3:
            // A key press only records the choice, and the screen change happens here. If
            // goToScreen leaves the state other than 3, the cursor is not advanced.
            if (choiceReady) {
                ((App) parent.canvas.midlet).goToScreen(1, new Integer(pendingChoice), this);
                choiceReady = false;
                if (state != 3)
                    return;
            }
            advanceCursor();
            return;
        case 4:
            setState(5);
            return;
        case 5:
            advanceCursor();
            position += GameSettings.itemHeightA * delta / 100;
            if (position >= GameSettings.screenHeight - 1) {
                setState(state + 1);
                return;
            }
            break;
        case 6:
            position += GameSettings.scrollStepA * delta / 100;
            if (position >= GameSettings.screenWidth) {
                setState(state + 1);
                return;
            }
            break;
        case 7:
            // State 0 makes later updates do nothing, so screen 2 is requested once.
            setState(0);
            ((App) parent.canvas.midlet).goToScreen(2, new Integer(pendingChoice), this);
            break;
        }
    }

    public final void handleKey(int keys) {
        switch (state) {
        case 3:
            // Keys count only in state 3, and a second choice is ignored until update consumes the
            // first. The upKeyMask key records -1 and the downKeyMask key records the selected
            // index.
            if ((keys & upKeyMask) != 0) {
                if (choiceReady)
                    break;
                pendingChoice = -1;
                choiceReady = true;
                return;
            }
            if ((keys & downKeyMask) != 0) {
                if (choiceReady)
                    break;
                pendingChoice = selectedIndex;
                choiceReady = true;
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
            drawItems(g, false);
            return;
        case 2:
        case 5:
            drawItems(g, true);
            drawArrowPair(g, position + 1);
            return;
        case 6:
            drawItems(g, false);
            break;
        case 3:
        case 4:
            drawItems(g, true);
            drawArrowPair(g, topY + (selectedIndex - firstIndex) * getItemHeight() + (getItemHeight() >> 1) + 1);
            drawMarker(g);
        }
    }

    /**
     * Draws the visible rows from firstIndex. In state 1 each row is lifted by its share of
     * position, never below zero, and rows wholly above the screen are skipped. In other states
     * rows keep fixed spacing.
     */
    private void drawItems(Graphics g, boolean focused) {
        int drawY = topY + itemOffset;
        boolean flag = true;
        int shiftOffset = position;
        int offset = position;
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

            int startX;
            if (state == 6) {
                // Items slide out sideways, alternating direction per line
                startX = textX + (shiftOffset > 0 ? (flag ? shiftOffset : -shiftOffset) : 0);
                flag = !flag;
                // Each later row's shift is scrollStepB larger. A negative shift draws as no
                // shift.
                shiftOffset += GameSettings.scrollStepB;
            } else {
                startX = textX;
            }

            if (focused && i == selectedIndex) {
                // Only the selected row waves, with cursorIndex as its phase into waveTable.
                getFont().drawWavyString(g, items[i], startX, y, (centered ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP, GameSettings.waveTable, cursorIndex, 2);
            } else {
                getFont().drawString(g, items[i], startX, y, (centered ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
            }
        }
    }

    private void drawArrowPair(Graphics g, int y) {
        if (leftArrows != null) {
            leftArrows.drawFrameAnchored(g, x + (leftArrowWidth >> 1), y, 0, Graphics.HCENTER | Graphics.VCENTER);
            leftArrows.drawFrameAnchored(g, x + width - (rightArrowWidth >> 1), y, 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawMarker(Graphics g) {
        if (rightArrows == null)
            return;

        // Both marker frames appear together whenever the list can scroll either way.
        if (canScrollUp() || canScrollDown()) {
            rightArrows.drawFrameAnchored(g, x + (width >> 1) - rightArrows.getFrameWidth(), markerY, 0, Graphics.TOP | Graphics.VCENTER);
            rightArrows.drawFrameAnchored(g, x + (width >> 1), markerY, 1, Graphics.TOP | Graphics.VCENTER);
        }
    }

    private void advanceCursor() {
        // Wraps from 0 to 11 and is called once per update in states 2, 3 and 5.
        cursorIndex = (cursorIndex < GameSettings.waveTable.length - 1) ? cursorIndex + 1 : 0;
    }
}
