/*
 * Animated choice menu with an entry animation, an interactive phase and an exit animation, driven
 * by tick and drawn by paint according to state. setNavigation starts the sequence. With dirBased
 * it begins at state 1; otherwise it goes straight to the interactive state 3. In state 3,
 * keyPressed records a confirm or cancel, and the next tick sends it to App as command 1. After
 * finish(), the side arrows slide down and the rows scatter sideways, then command 2 goes out with
 * the same pendingCode. States 2 and 5, the arrow slides, are skipped when no arrow sprite is set.
 */
package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.SelectableTextPanel;
import com.galsavel.utils.TextBlock;

import javax.microedition.lcdui.Graphics;

public final class ChoiceMenu extends SelectableTextPanel {

    /**
     * 0 idle, 1 rows arriving, 2 arrows rising, 3 interactive, 4 finish requested, 5 arrows
     * falling, 6 rows leaving, 7 report exit.
     */
    private int state;
    /**
     * Meaning depends on state: a vertical lag in 1, an arrow y in 2 and 5, a horizontal shift in
     * 6, and 0 otherwise.
     */
    private int offset;
    /**
     * A mask of 0 means that key class is never matched in keyPressed.
     */
    private int confirmMask = 0;
    private int cancelMask = 0;
    /**
     * Filled from setScrollbar's sepSprite argument. While null, states 2 and 5 are skipped on
     * entry.
     */
    private TextBlock arrowSprite = null;
    private TextBlock hintSprite = null;
    private int hintY;
    /**
     * -1 for cancel, otherwise the selected index. It is sent with both command 1 and command 2.
     */
    private volatile int pendingCode;
    /**
     * Set in keyPressed and cleared in tick after reporting. While set, further confirm or cancel
     * presses are ignored. Volatile so the writes made in keyPressed are visible to tick if they
     * run on different threads.
     */
    private volatile boolean waiting;
    private volatile int frame = 0;

    public ChoiceMenu(BaseScreen owner, int x, int y, int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        super(owner,x, y, width, height, marginLeft, marginTop, marginRight, marginBottom);
    }

    /**
     * arrowSprite is only checked when states 2 and 5 are entered, so it must be set before the
     * menu reaches them.
     */
    public final void setScrollbar(TextBlock sprite, int y, TextBlock sepSprite) {
        hintSprite = sprite;
        arrowSprite = sepSprite;
        hintY = y;
    }

    /**
     * Clears any earlier pending choice, so a menu reused from state 0 starts clean.
     */
    public final void setNavigation(boolean dirBased, int confMask, int cancMask) {
        confirmMask = confMask;
        cancelMask = cancMask;
        pendingCode = -1;
        waiting = false;
        if (dirBased) {
            setState(1);
        } else {
            setState(3);
        }
    }

    /**
     * Each case sets the starting offset of its phase. States 2 and 5 hand over to the next state
     * at once when there are no arrows; for example, setState(2) then runs setState(3), which sets
     * offset 0.
     */
    private void setState(int newState) {
        state = newState;
        switch (state) {
            // Example: textY 20, visibleCount 4, line height 12, quarterY3 10, font height 10
            // gives 20 + 3*22 + 5 = 91.
            case 1:
                // Each row starts quarterY3 further up than the row below it, so the rows arrive
                // staggered.
                offset = textY + (visibleCount - 1) * (getLineHeight() + Layout.quarterY3) + (getFont().height() >> 1);
                break;
            case 2:
                if (arrowSprite != null) {
                    // Arrows start at the bottom edge and rise in tick.
                    offset = Layout.screenHeight - 1;
                } else {
                    setState(newState + 1);
                }
                break;
            case 5:
                if (arrowSprite != null) {
                    // This is the centre of the selected row, the same y states 3 and 4 draw the
                    // arrows at, so the slide starts where they already are.
                    offset = textY + (selected - scrollPos) * getLineHeight() + (getLineHeight() >> 1);
                } else {
                    setState(newState + 1);
                }
                break;
            case 6:
                // Negative, so later rows wait one thirdWidthAlt each before moving.
                offset = -((visibleCount - 1) * Layout.thirdWidthAlt);
                break;
            default:
                // States 3, 4, 7 and 0 use no offset.
                offset = 0;
        }
    }

    public final void finish() {
        setState(4);
    }

    public final void tick(int elapsed) {
        switch (state) {
            case 1:
                // Moves quarterY2 pixels per 100 ms. Multiplying before dividing keeps the
                // remainder: quarterY2 80 with elapsed 50 gives 40.
                offset -= Layout.quarterY2 * elapsed / 100;
                // paintItems clamps negative lags to 0, so every row is already at rest once
                // offset drops below 0.
                if (offset < 0) {
                    setState(state + 1);
                }
                break;
            case 2:
                advanceFrame();
                offset -= Layout.quarterY * elapsed / 100;
                // Arrows rise quarterY pixels per 100 ms until offset reaches textY.
                if (offset <= textY) {
                    setState(state + 1);
                }
                break;
            case 3:
                // Reports the choice as command 1. If the handler changed state (e.g. via
                // finish), the frame is not advanced.
                if (waiting) {
                    ((App)menu.view.app).onCommand(1,
                            new Integer(pendingCode), this);
                    waiting = false;
                    if (state != 3) {
                        break;
                    }
                }
                advanceFrame();
                break;
            case 4:
                // finish() only marks state 4. The exit starts on the next tick, so one more
                // interactive frame is painted.
                setState(5);
                break;
            case 5:
                advanceFrame();
                offset += Layout.quarterY * elapsed / 100;
                if (offset >= Layout.screenHeight - 1) {
                    setState(state + 1);
                }
                break;
            case 6:
                // Example with visibleCount 3 and thirdWidthAlt 20: offset starts at -40, giving
                // the rows inc -40, -20 and 0. The last row moves first and the first row moves
                // once offset passes 40.
                offset += Layout.thirdWidth * elapsed / 100;
                if (offset >= Layout.screenWidth) {
                    setState(state + 1);
                }
                break;
            case 7:
                // State is cleared before the callback, so a handler that calls setNavigation is
                // not overwritten.
                setState(0);
                ((App)menu.view.app).onCommand(2,
                        new Integer(pendingCode), this);
                break;
            default: break;
        }
    }

    /**
     * Confirm and cancel are tested by mask and cancel wins over confirm. The scroll codes need an
     * exact match, so a combined mask scrolls nothing.
     */
    public final void keyPressed(int keyMask) {
        switch (state) {
            case 3:
                if ((keyMask & cancelMask) != 0) {
                    if (!waiting) {
                        pendingCode = -1;
                        waiting = true;
                    }
                } else if ((keyMask & confirmMask) != 0) {
                    if (!waiting) {
                        pendingCode = selected;
                        waiting = true;
                    }
                } else if (keyMask == 32768 || keyMask == 4) {
                    scrollUp();
                } else if (keyMask == 65536 || keyMask == 256) {
                    scrollDown();
                }
                break;
            default: break;
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                paintItems(g, false);
                break;
            case 2:
            case 5:
                paintItems(g, true);
                paintArrows(g, offset + 1);
                break;
            case 3:
            case 4:
                paintItems(g, true);
                // The +1 matches paintArrows(offset + 1) in states 2 and 5, so the arrows don't
                // jump between phases.
                paintArrows(g, textY + (selected - scrollPos) * getLineHeight() + (getLineHeight() >> 1) + 1);
                paintHint(g);
                break;
            case 6:
                paintItems(g, false);
                break;
            default: break;
        }
    }

    private void paintItems(Graphics g, boolean animated) {
        int y = textY + spacingBefore;
        boolean sign = true;
        int inc = offset;
        int off = offset;
        // Draws at most visibleCount rows from scrollPos, and fewer when items runs out.
        for (int i = scrollPos; i < items.length && i < scrollPos + visibleCount; i++) {
            int itemY;
            if (state == 1) {
                itemY = y - (off > 0 ? off : 0);
                y += getLineHeight();
                off -= Layout.quarterY3;
                // Rows still above the top are skipped after y and off have advanced, so the rows
                // below keep their places.
                if (itemY < 0 - getFont().height()) {
                    continue;
                }
            } else {
                itemY = y;
                y += getLineHeight();
            }
            int itemX;
            if (state == 6) {
                // Only a positive inc moves a row, and the sign alternates, so rows leave
                // alternately right and left.
                itemX = textX + (inc > 0 ? (sign ? inc : -inc) : 0);
                sign = !sign;
                inc += Layout.thirdWidthAlt;
            } else {
                itemX = textX;
            }
            // The selected row is drawn with sineTable offsets starting at frame.
            if (animated && i == selected) {
                getFont().draw(g, items[i], itemX, itemY,
                        Graphics.TOP | (vCentered ? Graphics.HCENTER : Graphics.LEFT),
                        Layout.sineTable, frame, 2);
            } else {
                getFont().drawString(g, items[i], itemX, itemY,
                        Graphics.TOP | (vCentered ? Graphics.HCENTER : Graphics.LEFT));
            }
        }
    }

    private void paintArrows(Graphics g, int y) {
        if (arrowSprite != null) {
            // Frames 0 and 1 are centred in the left and right margins.
            arrowSprite.drawFrame(g, x + (marginLeft >> 1), y, 0, Graphics.HCENTER | Graphics.VCENTER);
            arrowSprite.drawFrame(g, x + width - (marginRight >> 1), y, 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void paintHint(Graphics g) {
        // Drawn only when there is more to scroll to.
        if (hintSprite != null && (canScrollUp() || canScrollDown())) {
            hintSprite.drawFrame(g, x + (width >> 1) - hintSprite.cellWidth(), hintY,
                    0, Graphics.TOP | Graphics.VCENTER);
            hintSprite.drawFrame(g, x + (width >> 1) + 1, hintY,
                    1, Graphics.TOP | Graphics.VCENTER);
        }
    }

    private void advanceFrame() {
        // Cycles 0 to 15 over sineTable.
        frame = frame < Layout.sineTable.length - 1 ? frame + 1 : 0;
    }
}
