/*
 * Runs one of five menu layouts on a single widget, chosen by the show method last called, which
 * sets the mode field (0 options, 1 dialog, 2 two-choice entry, 3 bordered list, 4 letter entry).
 * Key input arrives through onPositionChanged, which either forwards it to the current panel or
 * records a pending choice. A repeating 100 ms ticker calls invoke, which advances the panel or
 * letter input and sends any pending choice to the App as event 2. The eight menu images must be
 * loaded through the Loadable methods before any show method fetches them from ImageCache.
 */
package com.galsavel;

import com.galsavel.utils.BitmapFont;
import com.galsavel.utils.Display2;
import com.galsavel.utils.IntCallback;
import com.galsavel.utils.TextPanel;
import com.galsavel.utils.TextStyle;
import com.galsavel.utils.Ticker;
import com.galsavel.utils.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Widget
    implements IntCallback, Loadable {

    /**
     * Holds a ScrollPanel in mode 0 and a ListPanel in modes 1, 3 and 4; modes 0, 1 and 3
     * null-check it, but modes 3 and 4 dereference it without checking.
     */
    protected TextPanel panel = null;

    private int mode;
    private TextStyle arrowSprite = null;
    private TextStyle iconSprite = null;
    private Image rowImage = null;
    private TextStyle arrowRightSprite = null;
    private int selectedIndex;
    /**
     * Written from key handling and read from the ticker callback, so these two fields are
     * volatile; keyPending also blocks further key input in mode 4 until invoke has delivered the
     * text.
     */
    private volatile int pendingIndex;
    private volatile boolean keyPending;
    private Direction letterInput = null;
    private String caption = null;
    private int[] values = null;

    private static final String[] imageNames = {
        "menuBg", "menuArr", "menuUpDo", "chATeam", "hsBorder",
        "hsItemBg", "hsLeRi", "help"
    };

    /**
     * Static, so the loaded state is shared by every MenuScreen instance, while the sprites
     * cleared in unload belong to each instance.
     */
    private static boolean loaded = false;

    public MenuScreen(Display2 display) {
        super(display);
    }

    public final void showOptions(String[] labels, int[] values, int selectedValue) {
        image = ImageCache.getImage(imageNames[0]);
        panel = new ScrollPanel(this, 0, 100, Layout.screenWidth,
                Layout.bottomY, Layout.margin, 0, Layout.margin, 0);
        ((ScrollPanel)panel).init(Layout.fonts[1], labels, 3, 3, 0, true, true);
        ((ScrollPanel)panel).setHint(TextStyle.create(ImageCache.getImage(imageNames[2]), 2, 1),
                Layout.titleY, TextStyle.create(ImageCache.getImage(imageNames[1]), 2, 1));
        ((ScrollPanel)panel).setKeys(true, 20512,
                selectedValue != -1 ? 8192 : 0);
        this.values = values;
        // The first position value tracks the value of the selected row, or 3 when there is no
        // values array; invoke keeps it up to date as the selection moves.
        setPosition(this.values != null ? values[((ScrollPanel)panel).getSelectedIndex()] : 3, selectedValue);
        mode = 0;
    }

    public final void showDialog(String message, TextStyle icon, int confirmCode, int cancelCode) {
        image = ImageCache.getImage(imageNames[0]);
        panel = new ListPanel(this, 0, 100, Layout.screenWidth,
                Layout.bottomY, Layout.margin, 0, Layout.margin, 0);
        ((ListPanel)panel).setText(Layout.fonts[0], message, 1, 0, 5, false, true);
        ((ListPanel)panel).setArrow(TextStyle.create(ImageCache.getImage(imageNames[2]), 2, 1), Layout.titleY);
        ((ListPanel)panel).setIcons(icon);
        ((ListPanel)panel).setKeys(true, 8192);
        // The confirm and cancel codes are stored through setPosition, the same pair that
        // onPositionChanged later receives.
        setPosition(confirmCode, cancelCode);
        mode = 1;
    }

    public final void showEntry(String message, int confirmCode, int cancelCode) {
        image = ImageCache.getImage(imageNames[0]);
        // The inherited paddingX, paddingY and borderWidth fields are reused in this mode to hold
        // the bit masks that onPositionChanged tests against the key value.
        paddingX = 20512;
        paddingY = 8192;
        borderWidth = 393296;
        setFont(Layout.fonts[1]);
        text = message;
        setPosition(confirmCode, cancelCode);
        arrowSprite = TextStyle.create(ImageCache.getImage(imageNames[3]), 1, 2);
        arrowRightSprite = TextStyle.create(ImageCache.getImage(imageNames[6]), 2, 1);
        // Starts on frame 0 of the two-frame sprite; pendingIndex of -1 means nothing chosen yet.
        selectedIndex = 0;
        pendingIndex = -1;
        keyPending = false;
        mode = 2;
    }

    public final void showList(String title, String[] items, String description, int confirmCode, int cancelCode) {
        image = ImageCache.getImage(imageNames[0]);
        setFont(Layout.fonts[0]);
        text = title;
        caption = description;
        setPosition(confirmCode, cancelCode);

        iconSprite = TextStyle.create(ImageCache.getImage(imageNames[4]), 1, 2);
        rowImage = ImageCache.getImage(imageNames[5]);
        // Places the list one pixel above the bottom of the top border frame, so the two overlap
        // by a row; paint in mode 3 repeats this sum to draw the border and rows in the same
        // place.
        int listTop = 100 + getFont().getHeight() + iconSprite.getFrameHeight() - 1 + 0;
        // Centres the rows horizontally, e.g. a 240-pixel screen and a 200-pixel row give an x of
        // 20.
        int panelX = (Layout.screenWidth >> 1) - (rowImage.getWidth() >> 1);
        panel = new ListPanel(this, panelX, listTop, rowImage.getWidth(),
                5 * rowImage.getHeight(), 0, 0, 0, 0);
        int gap = rowImage.getHeight() - getFont().getHeight();
        // Splits the leftover row height between top and bottom padding; an odd gap of 5 gives 2
        // above and 3 below.
        int paddingY1 = gap / 2;
        int paddingY2 = gap - paddingY1;
        ((ListPanel)panel).init(getFont(), items, paddingY1, paddingY2, 0, false, true);
        ((ListPanel)panel).setArrow(TextStyle.create(ImageCache.getImage(imageNames[2]), 2, 1), Layout.titleY);
        ((ListPanel)panel).setKeys(true, 8192);
        mode = 3;
    }

    public final void showLetters(String prompt, String[] fieldLabels, int confirmCode, int cancelCode) {
        image = ImageCache.getImage(imageNames[0]);
        setFont(Layout.fonts[1]);
        // The letter input buffer is sized to five characters, which paint in mode 4 lays out as
        // boxes.
        letterInput = new Direction(5);
        text = prompt;

        BitmapFont font = Layout.fonts[0];
        // Each label row is the font height plus the 1 pixel of top padding passed to init below.
        panel = new ListPanel(this, 0, 100 + getFont().getHeight() + 10, Layout.screenWidth,
                fieldLabels.length * (1 + font.getHeight()), Layout.margin, 0, Layout.margin, 0);
        ((ListPanel)panel).init(font, fieldLabels, 1, 0, 0, false, true);
        ((ListPanel)panel).setArrow(TextStyle.create(ImageCache.getImage(imageNames[2]), 2, 1), Layout.titleY);
        ((ListPanel)panel).setKeys(true, 0);
        setPosition(confirmCode, cancelCode);
        keyPending = false;
        mode = 4;
    }

    // Loadable interface

    public final int getCount() {
        return imageNames.length;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Calls progress.step once per image, so a progress bar sized from getCount reaches exactly
     * eight steps.
     */
    public final void load(ProgressBar progress) {
        ImageCache.loadImage(imageNames[0], true);
        progress.step();
        for (int i = 1; i < getCount(); i++) {
            ImageCache.loadImage(imageNames[i], true);
            progress.step();
        }
        loaded = true;
    }

    public final void unload() {
        // Returns early so a second unload does not remove images again or clear references twice.
        if (!loaded) { return; }

        loaded = false;
        for (int i = 0; i < getCount(); i++) {
            ImageCache.removeImage(imageNames[i]);
        }

        arrowSprite = null;
        iconSprite = null;
        rowImage = null;
        arrowRightSprite = null;
        panel = null;
    }

    public final void paint(Graphics g) {
        switch (mode) {
            case 0:
            case 1:
                if (panel != null) { panel.paint(g); }
                break;
            case 2:
                // The sprite frame shown is the current choice, 0 or 1, which the toggle key
                // flips.
                arrowSprite.drawFrame(g, Layout.screenWidth >> 1, Layout.midY,
                        selectedIndex, Graphics.TOP | Graphics.HCENTER);
                if (text != null) {
                    getFont().drawString(g, text, Layout.screenWidth >> 1,
                            Layout.lowY, Graphics.TOP | Graphics.HCENTER);
                }
                // Frames 0 and 1 of the side sprite are drawn half a margin in from the left and
                // right edges, vertically centred on the message line.
                arrowRightSprite.drawFrame(g, Layout.margin >> 1,
                        Layout.lowY + (getFont().getHeight() >> 1), 0, Graphics.HCENTER | Graphics.VCENTER);
                arrowRightSprite.drawFrame(g, Layout.screenWidth - (Layout.margin >> 1),
                        Layout.lowY + (getFont().getHeight() >> 1), 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3: {
                if (text != null) {
                    getFont().drawString(g, text, Layout.screenWidth >> 1, 100,
                            Graphics.TOP | Graphics.HCENTER);
                }

                int boxX = (Layout.screenWidth >> 1) - (rowImage.getWidth() >> 1);
                int boxY = 100 + (getFont().getHeight() + iconSprite.getFrameHeight() - 1 + 0);

                for (int i = 0; i < 5; i++) {
                    g.drawImage(rowImage, boxX, boxY, 0);
                    boxY += rowImage.getHeight();
                }

                // Steps back one pixel so the bottom border overlaps the last row, matching the
                // one-pixel overlap at the top.
                boxY--;
                iconSprite.draw(g, boxX, boxY, 1);

                if (caption != null) {
                    boxY += iconSprite.getFrameHeight() + 0;
                    getFont().drawString(g, caption, Layout.screenWidth >> 1,
                            boxY, Graphics.TOP | Graphics.HCENTER);
                }

                // The top border is drawn after the rows and just below the title, ending where
                // listTop begins.
                boxY = 100 + getFont().getHeight() + 0;
                iconSprite.draw(g, boxX, boxY, 0);

                if (panel != null) { panel.paint(g); }
                break;
            }
            case 4: {
                int cx = Layout.screenWidth >> 1;
                if (text != null) {
                    getFont().drawString(g, text, cx, 100,
                            Graphics.TOP | Graphics.HCENTER);
                }

                panel.paint(g);

                int charWidth = getFont().getCharWidth('M') + 2;
                int halfChar = charWidth >> 1;
                char[] chars = letterInput.getChars();
                int startX = cx;
                // Multiplication binds before the shift, so this centres the row of characters;
                // with cx 120, a charWidth of 10 and 5 chars, startX is 100 and the centres fall
                // at 100, 110, 120, 130 and 140.
                startX -= charWidth * (chars.length - 1) >> 1;
                // Repeats the panel's top from showLetters and adds its height plus a 10-pixel
                // gap, putting the characters just below the label list.
                int showY = 100 + (getFont().getHeight() + 10 + panel.height + 10);
                g.setColor(0xEEEEAA);
                // The background spans every character cell, e.g. from 95 to 145 in the example
                // above, since each glyph is centred on startX.
                g.fillRect(startX - halfChar, showY, charWidth * chars.length, getFont().getHeight() + 1);
                for (int i = 0; i < chars.length; i++) {
                    getFont().drawChar(g, chars[i], startX, showY, Graphics.TOP | Graphics.HCENTER);
                    if (i == letterInput.getCursor()) {
                        g.setColor(0x665500);
                        g.drawRect(startX - halfChar, showY, charWidth,
                                getFont().getHeight());
                    }
                    startX += charWidth;
                }
                break;
            }
            default: break;
        }
    }

    public final void onPositionChanged(int oldX, int oldY) {
        switch (mode) {
            case 0:
            case 1:
            case 3:
                if (panel != null) {
                    panel.onKeyReleased(oldX);
                }
                break;
            case 2:
                // The cancel mask is tested first, so a key matching it records -1 even if it also
                // shares bits with the other masks; keyPending keeps the first choice until invoke
                // sends it.
                if ((oldX & paddingY) != 0) {
                    if (!keyPending) {
                        pendingIndex = -1;
                        keyPending = true;
                    }
                } else if ((oldX & paddingX) != 0) {
                    if (!keyPending) {
                        pendingIndex = selectedIndex;
                        keyPending = true;
                    }
                } else if ((oldX & borderWidth) != 0) {
                    // Any key in the toggle mask flips between the only two frames, 0 and 1.
                    selectedIndex = selectedIndex == 0 ? 1 : 0;
                }
                break;
            case 4:
                if (!keyPending) {
                    // Unlike mode 2, the key value is compared for equality, so only a single-bit
                    // value from this set is acted on; the ten values from 1 to 512 map to the
                    // digit keys.
                    switch (oldX) {
                        case 1:
                            letterInput.pressKey(Direction.KEY_1);
                            break;
                        case 2:
                            letterInput.pressKey(Direction.KEY_2);
                            break;
                        case 4:
                            letterInput.pressKey(Direction.KEY_3);
                            break;
                        case 8:
                            letterInput.pressKey(Direction.KEY_4);
                            break;
                        case 16:
                            letterInput.pressKey(Direction.KEY_5);
                            break;
                        case 32:
                            letterInput.pressKey(Direction.KEY_6);
                            break;
                        case 64:
                            letterInput.pressKey(Direction.KEY_7);
                            break;
                        case 128:
                            letterInput.pressKey(Direction.KEY_8);
                            break;
                        case 256:
                            letterInput.pressKey(Direction.KEY_9);
                            break;
                        case 512:
                            letterInput.pressKey(Direction.KEY_0);
                            break;
                        case 8192:
                        case 2097152:
                            letterInput.deleteChar();
                            break;
                        case 4096:
                        case 16384:
                            // Text that is empty or only spaces is not submitted.
                            if (letterInput.getText().trim().length() > 0) {
                                keyPending = true;
                            }
                            break;
                        default: break;
                    }
                }
                break;
            default: break;
        }
    }

    /**
     * Called by the ticker every 100 ms after onActivate, with elapsed passed on to the panel and
     * the letter input.
     */
    public final void invoke(int elapsed) {
        switch (mode) {
            case 0:
                if (panel != null) {
                    panel.onKeyPressed(elapsed);
                    if (values != null) {
                        // Keeps the second position value and refreshes the first to the newly
                        // selected row's value.
                        setPosition(values[((ScrollPanel)panel).getSelectedIndex()], getY());
                    }
                }
                break;
            case 1:
            case 3:
                if (panel != null) {
                    panel.onKeyPressed(elapsed);
                }
                break;
            case 2:
                if (keyPending) {
                    ((App)display.app).handleEvent(2,
                            new Integer(pendingIndex), this);
                    keyPending = false;
                }
                break;
            case 4:
                if (keyPending) {
                    ((App)display.app).handleEvent(2, letterInput.getText(), null);
                    keyPending = false;
                } else {
                    // Animation and panel updates stop on the tick that delivers the text, and
                    // resume on the next.
                    panel.onKeyPressed(elapsed);
                    letterInput.tick(elapsed);
                }
                break;
            default: break;
        }
        // Repaints on every tick while the widget is active, whatever the mode.
        if(isActive() && display != null) {
            display.refresh();
        }
    }

    protected final void onActivate() {
        super.onActivate();
        Ticker.schedule(this, 100L, true);
    }

    protected final void onDeactivate() {
        // Cancels the ticker before the superclass deactivates, so invoke is no longer scheduled
        // for this widget.
        Ticker.cancel(this);
        super.onDeactivate();
    }
}
