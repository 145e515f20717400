/*
 * Draws a list of text rows, optionally with per-row icons and up/down arrow frames, driven by a
 * small state machine. setNavigation picks the start state: state 1 slides the rows in, with tick
 * shrinking offset until it drops below zero. State 2 then takes keys for scrolling and
 * confirming. A confirm key sets state 3, and the next tick hides the menu (state 0) and sends
 * command 2 to the app.
 */
package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.TextBlock;
import com.galsavel.utils.TextWrapper;

import javax.microedition.lcdui.Graphics;

public final class TextMenu extends TextWrapper {

    /**
     * 0 hidden, 1 drop-in animation, 2 interactive, 3 confirmed and waiting for one tick.
     */
    private int state;
    /**
     * Pixels still to slide in state 1; row i is raised by offset minus i times quarterY3, clamped
     * at zero.
     */
    private int offset;
    private int confirmMask = 0;
    private TextBlock arrowSprite = null;
    private int arrowY;
    private TextBlock rowIcons;

    public final void setScrollbar(TextBlock sprite, int y) {
        arrowSprite = sprite;
        arrowY = y;
    }

    public final void setImage(TextBlock sprite) {
        rowIcons = sprite;
    }

    public final void setNavigation(boolean dirBased, int confMask) {
        confirmMask = confMask;
        if (dirBased) {
            setState(1);
        } else {
            setState(2);
        }
    }

    public TextMenu(BaseScreen owner, int x, int y, int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        super(owner, x, y, width, height, marginLeft, marginTop, marginRight, marginBottom);
    }

    private void setState(int newState) {
        state = newState;
        switch (state) {
            case 1:
                // Same staggered drop-in as ChoiceMenu: each row starts quarterY3 higher than
                // the row below.
                offset = textY + (visibleCount - 1) * (getLineHeight() + Layout.quarterY3) + (getFont().height() >> 1);
                break;
            default:
                offset = 0;
        }
    }

    private void finish() {
        setState(3);
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                paintItems(g);
                break;
            case 2:
                paintItems(g);
                paintArrows(g);
                break;
            default: break;
        }
    }

    public final void tick(int elapsed) {
        switch (state) {
            case 1:
                // Frame-rate independent: with quarterY2 40 and 50 ms elapsed, offset drops by 20.
                offset -= Layout.quarterY2 * elapsed / 100;
                if (offset < 0) {
                    setState(state + 1);
                }
                break;
            case 3:
                // State changes to 0 before notifying, so painting stops and a later tick cannot
                // send the command again.
                setState(0);
                ((App)menu.view.app).onCommand(2, null, null);
                break;
            default: break;
        }
    }

    public final void keyPressed(int keyMask) {
        switch (state) {
            case 2:
                // The confirm mask is tested first, so a key in both the mask and a direction
                // confirms.
                if ((keyMask & confirmMask) != 0) {
                    finish();
                } else if (keyMask == 32768 || keyMask == 4) {
                    scrollUp();
                } else if (keyMask == 65536 || keyMask == 256) {
                    scrollDown();
                }
                break;
            default: break;
        }
    }

    private void paintItems(Graphics g) {
        int y = textY + spacingBefore;
        int off = offset;
        for (int i = scrollPos; i < items.length && i < scrollPos + visibleCount; i++) {
            int itemY;
            if (state == 1) {
                // The rows are still advanced below even when the row is skipped, so later rows
                // keep their spacing.
                itemY = y - (off > 0 ? off : 0);
                y += getLineHeight();
                off -= Layout.quarterY3;
                if (itemY < 0 - getFont().height()) {
                    continue;
                }
            } else {
                itemY = y;
                y += getLineHeight();
            }
            if (rowIcons != null) {
                // "#NN" prefix selects icon frame NN for this row
                if (items[i].length() > 0 && items[i].charAt(0) == '#') {
                    // Expects the two characters after '#' to be digits: "#07Play" selects frame 7
                    // and label "Play".
                    int iconIndex = (items[i].charAt(1) - '0') * 10 + (items[i].charAt(2) - '0');
                    String label = items[i].substring(3);
                    // The shift binds after the addition, so icon plus label is centred on textX:
                    // width 40, cell 16, textX 120 gives labelX 92, label at 108.
                    int labelX = hCentered ? textX - (getFont().getStringWidth(label) + rowIcons.cellWidth() >> 1) : textX;
                    int iconY = itemY + (getLineHeight() >> 1);
                    rowIcons.drawFrame(g, labelX, iconY, iconIndex, Graphics.LEFT | Graphics.VCENTER);
                    getFont().drawString(g, label, labelX + rowIcons.cellWidth(), itemY, Graphics.TOP | Graphics.LEFT);
                } else {
                    getFont().drawString(g, items[i], textX, itemY,
                            Graphics.TOP | (hCentered ? Graphics.HCENTER : Graphics.LEFT));
                }
            } else {
                getFont().drawString(g, items[i], textX, itemY,
                        Graphics.TOP | (hCentered ? Graphics.HCENTER : Graphics.LEFT));
            }
        }
    }

    private void paintArrows(Graphics g) {
        if (arrowSprite != null) {
            if (canScrollUp()) {
                // Frame 0 ends at the centre line and frame 1 starts one pixel right of it, so the
                // two arrows sit side by side.
                arrowSprite.drawFrame(g, x + (width >> 1) - arrowSprite.cellWidth(), arrowY,
                        0, Graphics.TOP | Graphics.VCENTER);
            }
            if (canScrollDown()) {
                arrowSprite.drawFrame(g, x + (width >> 1) + 1, arrowY,
                        1, Graphics.TOP | Graphics.VCENTER);
            }
        }
    }
}
