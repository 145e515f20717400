/*
 * One Layer switches among five menu layouts by mode: 0 is a choice list, 1 a titled input frame,
 * 2 a two-option message, 3 an info panel with rows, and 4 a character picker. Each show method
 * builds its widgets, sets soft keys and sets mode; draw, onKeyPressed and tick then dispatch on
 * that mode. In modes 2 and 4 a key press only records the result, and the next tick reports it
 * through App.onCommand with command 2 before clearing confirmed. The show methods fetch the
 * menuImages names through ImageLoader.get, which loadImages fills beforehand. Ticks arrive every
 * 100 ms from GameEngine while the screen is shown.
 */
package com.galsavel;

import com.galsavel.utils.Component;
import com.galsavel.utils.FontRenderer;
import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.GameEngine;
import com.galsavel.utils.Layer;
import com.galsavel.utils.TextFormat;
import com.galsavel.utils.Ticker;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Layer
        implements Ticker, MenuListener {
    /**
     * Concrete type follows mode: a ChoiceMenu in mode 0, a MenuWidget in modes 1, 3 and 4, and
     * unused in mode 2. Each branch casts it accordingly.
     */
    protected Component menu = null;

    private int mode;

    private TextFormat headerFrame = null;

    private TextFormat infoFrame = null;

    private Image divider = null;

    private TextFormat footerFrame = null;

    /**
     * In mode 2 this toggles between 0 and 1. It selects the headerFrame frame to draw and becomes
     * the reported action.
     */
    private int selectedOption;

    /**
     * Written by onKeyPressed and read by tick. pendingAction -1 means the message was cancelled.
     */
    private volatile int pendingAction;
    private volatile boolean confirmed;

    private CharPicker charPicker = null;

    private String infoText = null;

    /**
     * Parallel to the choice items; the entry at the selected index becomes the left soft key
     * index.
     */
    private int[] choiceValues = null;

    /**
     * The draw and show methods use these by index: 0 background, 1 and 2 arrow frames, 3 the
     * mode-2 header, 4 and 5 the info frame and divider, 6 the mode-2 side markers.
     */
    private static final String[] menuImages = { "menuBg", "menuArr", "menuUpDo", "chATeam", "hsBorder", "hsItemBg", "hsLeRi", "help" };

    /**
     * Static, so every instance shares the state of the image cache.
     */
    private static boolean loaded = false;

    public MenuScreen(GameCanvas canvas) {
        super(canvas);
    }

    /**
     * backColor is set to the value draw checks before painting the menu background. The list
     * spans from y=40 down to Layout.menuY, inside the side margins. The cancel mask 8192 is
     * enabled only when a right soft key is given.
     */
    public final void showChoices(String[] items, int[] values, int rightKey) {
        backColor = 12303291;
        menu = new ChoiceMenu(this, 0, 40, Layout.screenWidth, Layout.menuY, Layout.sideMargin, 0, Layout.sideMargin, 0);
        ((ChoiceMenu) menu).setItems(Layout.menuFonts[1], items, 1, 0, 0, true, true);
        ((ChoiceMenu) menu).setArrows(TextFormat.create(ImageLoader.get(menuImages[2]), 2, 1), Layout.footerY, TextFormat.create(ImageLoader.get(menuImages[1]), 2, 1));
        ((ChoiceMenu) menu).setKeys(true, 20512, rightKey != -1 ? 8192 : 0);

        choiceValues = values;
        // With no values array, the left soft key falls back to index 3.
        setSoftKeyIndices(values != null ? values[((ChoiceMenu) menu).getSelectedIndex()] : 3, rightKey);

        mode = 0;
    }

    public final void showInput(String title, TextFormat frame, int leftKey, int rightKey) {
        backColor = 12303291;
        menu = new MenuWidget(this, 0, 40, Layout.screenWidth, Layout.menuY, Layout.sideMargin, 0, Layout.sideMargin, 0);
        ((MenuWidget) menu).setItems(Layout.menuFonts[0], title, 1, 0, 5, false, true);
        ((MenuWidget) menu).setFooter(TextFormat.create(ImageLoader.get(menuImages[2]), 2, 1), Layout.footerY);
        ((MenuWidget) menu).setFrame(frame);
        ((MenuWidget) menu).setKeys(true, 8192);

        setSoftKeyIndices(leftKey, rightKey);

        mode = 1;
    }

    /**
     * Draws its own content with no widget. Resetting pendingAction and confirmed keeps a result
     * left over from an earlier message from being reported.
     */
    public final void showMessage(String title, int leftKey, int rightKey) {
        backColor = 12303291;
        confirmKeys = 20512;
        cancelKeys = 8192;
        toggleKeys = 393296;

        setFont(Layout.menuFonts[1]);
        this.title = title;
        setSoftKeyIndices(leftKey, rightKey);

        headerFrame = TextFormat.create(ImageLoader.get(menuImages[3]), 1, 2);
        footerFrame = TextFormat.create(ImageLoader.get(menuImages[6]), 2, 1);

        selectedOption = 0;
        pendingAction = -1;
        confirmed = false;

        mode = 2;
    }

    /**
     * The rows widget is centred, as wide as the divider image and three dividers tall. Each row's
     * free space is split above and below the text: with a divider height of 20 and a font height
     * of 13, gap is 7, top is 3 and bottom is 4.
     */
    public final void showInfo(String title, String[] rows, String detail, int leftKey, int rightKey) {
        backColor = 12303291;
        setFont(Layout.menuFonts[0]);
        this.title = title;
        infoText = detail;
        setSoftKeyIndices(leftKey, rightKey);

        infoFrame = TextFormat.create(ImageLoader.get(menuImages[4]), 1, 2);
        divider = ImageLoader.get(menuImages[5]);

        int menuW = divider.getWidth();
        int menuH = 3 * divider.getHeight();
        int menuX = (Layout.screenWidth >> 1) - (menuW >> 1);
        // Must match the y at which draw stacks the dividers in mode 3, or the rows would not line
        // up with them.
        int menuY = 40 + getFont().getHeight() + infoFrame.getHeight() - 1 + 2;

        menu = new MenuWidget(this, menuX, menuY, menuW, menuH, 0, 0, 0, 0);

        int gap = divider.getHeight() - getFont().getHeight();
        int top = gap / 2;
        int bottom = gap - top;
        ((MenuWidget) menu).setItems(getFont(), rows, top, bottom, 0, false, true);
        ((MenuWidget) menu).setFooter(TextFormat.create(ImageLoader.get(menuImages[2]), 2, 1), Layout.footerY);
        ((MenuWidget) menu).setKeys(true, 8192);

        mode = 3;
    }

    /**
     * The list height allows one padding pixel plus the font height per item, matching the top
     * padding of 1 passed to setItems; 3 items with a 12-pixel font give 39. setKeys gets no
     * cancel mask because deletion is handled in onKeyPressed.
     */
    public final void showCharPicker(String title, String[] items, int leftKey, int rightKey) {
        backColor = 12303291;
        setFont(Layout.menuFonts[1]);
        charPicker = new CharPicker(5);
        this.title = title;

        FontRenderer font = Layout.menuFonts[0];
        int top = 40 + getFont().getHeight() + 2;
        int height = items.length * (1 + font.getHeight());

        menu = new MenuWidget(this, 0, top, Layout.screenWidth, height, Layout.sideMargin, 0, Layout.sideMargin, 0);
        ((MenuWidget) menu).setItems(font, items, 1, 0, 0, false, true);
        ((MenuWidget) menu).setFooter(TextFormat.create(ImageLoader.get(menuImages[2]), 2, 1), Layout.footerY);
        ((MenuWidget) menu).setKeys(true, 0);

        setSoftKeyIndices(leftKey, rightKey);
        confirmed = false;

        mode = 4;
    }

    public final int imageCount() {
        return menuImages.length;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Calls progress.tick once per image, so the bar should expect imageCount() ticks. loaded
     * becomes true only after the last image.
     */
    public final void loadImages(ProgressBar progress) {
        ImageLoader.load(menuImages[0], true);
        progress.tick();
        for (int i = 1; i < imageCount(); ++i) {
            ImageLoader.load(menuImages[i], true);
            progress.tick();
        }
        loaded = true;
    }

    /**
     * Does nothing if nothing is loaded. It drops the frames and the widget built from the
     * released images, so a show method must run again before drawing.
     */
    public final void releaseImages() {
        if (!loaded) {
            return;
        }
        loaded = false;
        for (int i = 0; i < imageCount(); ++i) {
            ImageLoader.release(menuImages[i]);
        }
        headerFrame = null;
        infoFrame = null;
        divider = null;
        footerFrame = null;
        menu = null;
    }

    /**
     * The background image is drawn only for the marker backColor and only while it is available.
     * Anchor 3 centres it on (screenWidth/2, 20), and the side margins and a 12-pixel bottom strip
     * are filled over it. Anchor 17 used below is horizontal-centre plus top.
     */
    public final void draw(Graphics g) {
        if (backColor == 12303291) {
            if (ImageLoader.get(menuImages[0]) != null) {
                g.drawImage(ImageLoader.get(menuImages[0]), Layout.screenWidth >> 1, 20, 3);
                g.setColor(16768341);
                g.fillRect(0, 0, Layout.sideMargin, Layout.screenHeight);
                g.fillRect(Layout.screenWidth - Layout.sideMargin, 0, Layout.sideMargin, Layout.screenHeight);
                g.fillRect(0, Layout.screenHeight - 12, Layout.screenWidth, 12);
            }
        }
        int x;
        int y;
        switch (mode) {
        case 0:
        case 1:
            if (menu != null) {
                menu.draw(g);
            }
            break;

        case 2:
            // Side markers use frames 0 and 1, centred in the left and right margins at the
            // vertical middle of the title line.
            headerFrame.draw(g, Layout.screenWidth >> 1, Layout.titleY, selectedOption, 17);
            if (title != null) {
                getFont().drawString(g, title, Layout.screenWidth >> 1, Layout.buttonY, 17);
            }
            footerFrame.draw(g, Layout.sideMargin >> 1, Layout.buttonY + (getFont().getHeight() >> 1), 0, 3);
            footerFrame.draw(g, Layout.screenWidth - (Layout.sideMargin >> 1), Layout.buttonY + (getFont().getHeight() >> 1), 1, 3);
            break;

        case 3:
            if (title != null) {
                getFont().drawString(g, title, Layout.screenWidth >> 1, 40, 17);
            }
            // Three dividers are stacked starting at the widget's y. Frame 1 of infoFrame overlaps
            // the last divider by one pixel, the detail text goes below it, and frame 0 goes above
            // the rows. The widget is drawn last so its rows land on the dividers.
            x = (Layout.screenWidth >> 1) - (divider.getWidth() >> 1);
            y = 40 + (getFont().getHeight() + infoFrame.getHeight() - 1 + 2);
            for (int i = 0; i < 3; ++i) {
                g.drawImage(divider, x, y, 0);
                y += divider.getHeight();
            }
            y -= 1;
            infoFrame.draw(g, x, y, 1);
            if (infoText != null) {
                y += infoFrame.getHeight() + 2;
                getFont().drawString(g, infoText, Layout.screenWidth >> 1, y, 17);
            }
            y = 40 + getFont().getHeight() + 2;
            infoFrame.draw(g, x, y, 0);
            if (menu != null) {
                menu.draw(g);
            }
            break;

        case 4:
            x = Layout.screenWidth >> 1;
            if (title != null) {
                getFont().drawString(g, title, x, 38, 17);
            }
            menu.draw(g);

            // Each cell is the width of 'M' plus 2. Characters are drawn centred, so the row
            // starts half of (n-1) cells left of centre. With charWidth 10 and 5 characters,
            // totalWidth is 40, x starts at centre-20, and the backing rectangle runs from x-5 and
            // is 50 wide.
            int charWidth = getFont().charWidth('M') + 2;
            int pad = charWidth >> 1;
            char[] chars = charPicker.getCharacters();
            int totalWidth = charWidth * (chars.length - 1);
            x -= totalWidth >> 1;
            // Places the row below the title at 38, the title height, a 2-pixel gap, the list and
            // another 2-pixel gap.
            y = 38 + getFont().getHeight() + 2 + menu.height + 2;

            g.setColor(15658666);
            g.fillRect(x - pad, y, charWidth * chars.length, getFont().getHeight() + 1);
            for (int i = 0; i < chars.length; ++i) {
                getFont().drawChar(g, chars[i], x, y, 17);
                if (i == charPicker.getSelectedIndex()) {
                    g.setColor(6706432);
                    g.drawRect(x - pad, y, charWidth, getFont().getHeight());
                }
                x += charWidth;
            }
        }
    }

    /**
     * In mode 2 the cancel mask is tested before confirm, so a key in both counts as cancel. Only
     * the first confirm or cancel counts until tick clears confirmed. In mode 4 the code is
     * compared for equality, so only an exact single code selects a slot, confirms or deletes.
     */
    public final void onKeyPressed(int keys) {
        switch (mode) {
        case 0:
        case 1:
        case 3:
            if (menu != null) {
                menu.onKeyPressed(keys);
            }
            break;

        case 2:
            if ((keys & cancelKeys) != 0) {
                if (!confirmed) {
                    pendingAction = -1;
                    confirmed = true;
                }
            } else if ((keys & confirmKeys) != 0) {
                if (!confirmed) {
                    pendingAction = selectedOption;
                    confirmed = true;
                }
            } else if ((keys & toggleKeys) != 0) {
                selectedOption = selectedOption == 0 ? 1 : 0;
            }
            break;

        case 4:
            if (!confirmed) {
                switch (keys) {
                case 1:
                    charPicker.pick(CharPicker.SLOT_1);
                    break;
                case 2:
                    charPicker.pick(CharPicker.SLOT_2);
                    break;
                case 4:
                    charPicker.pick(CharPicker.SLOT_3);
                    break;
                case 8:
                    charPicker.pick(CharPicker.SLOT_4);
                    break;
                case 16:
                    charPicker.pick(CharPicker.SLOT_5);
                    break;
                case 32:
                    charPicker.pick(CharPicker.SLOT_6);
                    break;
                case 64:
                    charPicker.pick(CharPicker.SLOT_7);
                    break;
                case 128:
                    charPicker.pick(CharPicker.SLOT_8);
                    break;
                case 256:
                    charPicker.pick(CharPicker.SLOT_9);
                    break;
                case 512:
                    charPicker.pick(CharPicker.SLOT_10);
                    break;
                case 4096:
                case 16384:
                    // Confirmation needs at least one non-blank character.
                    if (charPicker.getText().trim().length() > 0) {
                        confirmed = true;
                    }
                    break;
                case 8192:
                case 2097152:
                    charPicker.deleteLast();
                    break;
                }
            }
        }
    }

    /**
     * In mode 0 the left soft key is updated after the widget handles the interval, so it follows
     * the current selection. Mode 2 reports an Integer: -1 for cancel, otherwise 0 or 1. Mode 4
     * reports the picked text. After dispatch, the canvas is repainted only when the layer is
     * dirty.
     */
    public final void tick(int interval) {
        switch (mode) {
        case 0:
            if (menu != null) {
                menu.onKeyReleased(interval);
                if (choiceValues != null) {
                    setSoftKeyIndices(choiceValues[((ChoiceMenu) menu).getSelectedIndex()], getRightKeyIndex());
                }
            }
            break;

        case 1:
        case 3:
            if (menu != null) {
                menu.onKeyReleased(interval);
            }
            break;

        case 2:
            if (confirmed) {
                ((App) canvas.midlet).onCommand(2, new Integer(pendingAction), this);
                confirmed = false;
            }
            break;

        case 4:
            if (confirmed) {
                ((App) canvas.midlet).onCommand(2, charPicker.getText(), null);
                confirmed = false;
            } else {
                menu.onKeyReleased(interval);
                charPicker.handleKey(interval);
            }
            break;
        }

        if (isDirty() && canvas != null) {
            canvas.refresh();
        }
    }

    /**
     * Registers for 100 ms ticks; onHide unregisters before the superclass hides the layer.
     */
    protected final void onShow() {
        super.onShow();
        GameEngine.register(this, 100L, true);
    }

    protected final void onHide() {
        GameEngine.unregister(this);
        super.onHide();
    }
}
