/*
 * Draws and drives one full-screen menu widget that can be put into five modes: a choice menu, a
 * scrolling text page, a two-way toggle, a four-row list framed by border sprites, and a
 * five-character keypad entry. Each show method picks the mode in state, builds a Panel in current
 * where the mode needs one, and passes two values to setOrigin, which the base Widget forwards to
 * the canvas as left and right soft-key hint indices. paint, keyPressed and onIndexChanged all
 * switch on state. In toggle and keypad modes, keyPressed only records pendingValue and submitted,
 * and onIndexChanged reports the result to the App on its next call. The eight images are loaded
 * and unloaded as one set tracked by a static flag.
 */
package com.galsavel;

import com.galsavel.utils.BitmapFont;
import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.Panel;
import com.galsavel.utils.SelectionListener;
import com.galsavel.utils.SpriteSheet;
import com.galsavel.utils.Ticker;
import com.galsavel.utils.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 extends Widget implements SelectionListener, Navigable {
    /**
     * Panel that paint and key handling delegate to in modes 0, 1, 3 and 4; the toggle mode (state
     * 2) never reads it.
     */
    protected Panel current = null;
    /**
     * Mode selector written by each show method: 0 choice menu, 1 text page, 2 toggle, 3 framed
     * list, 4 keypad; any other value leaves the switches in paint, keyPressed and onIndexChanged
     * with nothing to do.
     */
    private int state;
    private SpriteSheet titleSprite = null;
    private SpriteSheet borderSprite = null;
    private Image itemBg = null;
    private SpriteSheet arrowSprite = null;
    /**
     * Toggle choice, only ever 0 or 1, and also the frame of titleSprite that is drawn, which has
     * exactly two frames.
     */
    private int selIndex;
    /**
     * Toggle result waiting to be reported: selIndex on select, -1 on cancel. It and submitted are
     * volatile because keyPressed writes them and onIndexChanged reads them, and the two calls may
     * come from different threads.
     */
    private volatile int pendingValue;
    /**
     * Set once a toggle or keypad result is ready; while set, keyPressed ignores the select and
     * cancel keys (toggle) or every key (keypad), and onIndexChanged clears it after reporting.
     */
    private volatile boolean submitted;
    private TextInput textInput = null;
    private String subtitle = null;
    /**
     * Optional left hint index for each choice-menu entry, looked up by the selected entry, so it
     * must be at least as long as the entry list.
     */
    private int[] values = null;
    /**
     * ImageCache keys at fixed positions: 0 background, 1 and 2 menu arrow sprites, 3 toggle
     * frames, 4 list border, 5 list row background, 6 toggle side arrows.
     */
    private static final String[] imageNames = new String[]{"menuBg", "menuArr", "menuUpDo", "chATeam", "hsBorder", "hsItemBg", "hsLeRi", "help"};
    /**
     * Static, so one load serves every instance; it is set only after the last image is loaded and
     * cleared before any image is removed.
     */
    private static boolean loaded = false;

    public MenuScreen2(GameCanvas canvas) {
        super(canvas);
    }

    /**
     * Builds a MenuScreen below the 52-pixel header with the large font. Its select keys are 20512
     * (16384 | 4096 | 32: FIRE, the first codeTable key and key 5 in GameCanvas.mapKey), and
     * cancel 8192 is enabled only when initialIndex is not -1.
     */
    public final void showChoiceMenu(String[] entries, int[] optionValues, int initialIndex) {
        this.background = ImageCache.getImage(imageNames[0]);
        this.current = new MenuScreen(this, 0, 52, GameConfig.screenWidth, GameConfig.centerY, GameConfig.margin, 0, GameConfig.margin, 0);
        ((MenuScreen) this.current).setItems(GameConfig.fonts[1], entries, 1, 1, 0, true, true);
        ((MenuScreen) this.current).setArrows(SpriteSheet.fromImage(ImageCache.getImage(imageNames[2]), 2, 1), GameConfig.bottomY, SpriteSheet.fromImage(ImageCache.getImage(imageNames[1]), 2, 1));
        ((MenuScreen) this.current).start(true, 20512, initialIndex != -1 ? 8192 : 0);
        this.values = optionValues;
        // The left hint is values[selected] when values is given, else 3, and the right hint is
        // initialIndex, so -1 shows no right hint; reading the selection needs setItems and start
        // to have run first.
        this.setOrigin(this.values != null ? optionValues[((MenuScreen) this.current).getSelectedIndex()] : 3, initialIndex);
        this.state = 0;
    }

    /**
     * Shows scrolling text in the small font with an optional marker sprite and only the 8192
     * cancel bit; the two ints go straight to setOrigin, so they become the left and right hint
     * indices.
     */
    public final void showTextList(String textContent, SpriteSheet decorationSprite, int centerX, int bottomY) {
        this.background = ImageCache.getImage(imageNames[0]);
        this.current = new ScrollTextScreen(this, 0, 52, GameConfig.screenWidth, GameConfig.centerY, GameConfig.margin, 0, GameConfig.margin, 0);
        ((ScrollTextScreen) this.current).setText(GameConfig.fonts[0], textContent, 1, 0, 5, false, true);
        ((ScrollTextScreen) this.current).setArrows(SpriteSheet.fromImage(ImageCache.getImage(imageNames[2]), 2, 1), GameConfig.bottomY);
        ((ScrollTextScreen) this.current).setMarker(decorationSprite);
        ((ScrollTextScreen) this.current).start(true, 8192);
        this.setOrigin(centerX, bottomY);
        this.state = 1;
    }

    /**
     * Sets up a two-choice screen without a panel: the key masks are stored on the Widget itself,
     * and keyPressed tests them directly.
     */
    public final void showToggle(String statusText, int centerX, int bottomY) {
        this.background = ImageCache.getImage(imageNames[0]);
        this.keysSelect = 20512;
        this.keysCancel = 8192;
        // 393296 combines the LEFT, RIGHT, key 4 and key 6 bits from GameCanvas.mapKey, so any of
        // them flips the choice.
        this.keysToggle = 393296;
        this.setFont(GameConfig.fonts[1]);
        this.caption = statusText;
        this.setOrigin(centerX, bottomY);
        // Two frames stacked vertically, one per choice; the side-arrow sheet below has two frames
        // side by side, left and right.
        this.titleSprite = SpriteSheet.fromImage(ImageCache.getImage(imageNames[3]), 1, 2);
        this.arrowSprite = SpriteSheet.fromImage(ImageCache.getImage(imageNames[6]), 2, 1);
        this.selIndex = 0;
        // -1 with submitted false means nothing is pending.
        this.pendingValue = -1;
        this.submitted = false;
        this.state = 2;
    }

    /**
     * Lays out a window of four rows, each the height of the hsItemBg image, centred horizontally;
     * paint repeats the same top and left arithmetic, so the two must change together.
     */
    public final void showListWithSubtitle(String titleText, String[] listItems, String subtitleText, int anchorX, int anchorY) {
        this.background = ImageCache.getImage(imageNames[0]);
        this.setFont(GameConfig.fonts[0]);
        this.caption = titleText;
        this.subtitle = subtitleText;
        this.setOrigin(anchorX, anchorY);
        this.borderSprite = SpriteSheet.fromImage(ImageCache.getImage(imageNames[4]), 1, 2);
        this.itemBg = ImageCache.getImage(imageNames[5]);
        // Row area starts below the caption and the top border frame. With font 10 and border
        // frame 6 this gives 52+10+6-1+2 = 69, while the border drawn at 52+10+2 = 64 ends at 70,
        // overlapping the first row by one pixel.
        int top = 52 + this.getFont().getHeight() + this.borderSprite.getFrameHeight() - 1 + 2;
        int left = (GameConfig.screenWidth >> 1) - (this.itemBg.getWidth() >> 1);
        this.current = new ScrollTextScreen(this, left, top, this.itemBg.getWidth(), 4 * this.itemBg.getHeight(), 0, 0, 0, 0);
        // vertical space left in each row once the text line is placed
        int padding = this.itemBg.getHeight() - this.getFont().getHeight();
        // Splits the spare row height and gives the odd pixel to the bottom: a 15-pixel row with a
        // 10-pixel font leaves 5, so 2 above and 3 below.
        int padTop = padding / 2;
        int padBottom = padding - padding / 2;
        ((ScrollTextScreen) this.current).setText(this.getFont(), listItems, padTop, padBottom, 0, false, true);
        ((ScrollTextScreen) this.current).setArrows(SpriteSheet.fromImage(ImageCache.getImage(imageNames[2]), 2, 1), GameConfig.bottomY);
        ((ScrollTextScreen) this.current).start(true, 8192);
        this.state = 3;
    }

    /**
     * Places a list panel under the caption with a 5-pixel gap, tall enough for every entry at
     * font height plus 1 each, and creates a 5-character TextInput. start gets 0 where the other
     * modes pass 8192, and keyPressed in this mode never hands keys to the panel.
     */
    public final void showKeypad(String promptText, String[] contentEntries, int positionX, int positionY) {
        this.background = ImageCache.getImage(imageNames[0]);
        this.setFont(GameConfig.fonts[1]);
        this.textInput = new TextInput(5);
        this.caption = promptText;
        BitmapFont listFont = GameConfig.fonts[0];
        this.current = new ScrollTextScreen(this, 0, 52 + this.getFont().getHeight() + 5, GameConfig.screenWidth, contentEntries.length * (1 + listFont.getHeight()), GameConfig.margin, 0, GameConfig.margin, 0);
        ((ScrollTextScreen) this.current).setText(listFont, contentEntries, 1, 0, 0, false, true);
        ((ScrollTextScreen) this.current).setArrows(SpriteSheet.fromImage(ImageCache.getImage(imageNames[2]), 2, 1), GameConfig.bottomY);
        ((ScrollTextScreen) this.current).start(true, 0);
        this.setOrigin(positionX, positionY);
        this.submitted = false;
        this.state = 4;
    }

    public final int getImageCount() {
        return imageNames.length;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads every name in imageNames order and calls the callback once after each load, so the
     * callback runs getImageCount times in all.
     */
    public final void loadImages(Callback imageLoadedCallback) {
        ImageCache.loadImage(imageNames[0], true);
        imageLoadedCallback.run();
        for (int i = 1; i < this.getImageCount(); ++i) {
            ImageCache.loadImage(imageNames[i], true);
            imageLoadedCallback.run();
        }

        loaded = true;
    }

    /**
     * Does nothing when not loaded. It removes the cached images and drops the sprites and panel
     * built from them, so a show method has to run again after the next loadImages before this
     * screen is painted.
     */
    public final void unloadImages() {
        if (!loaded) {
            return;
        }

        loaded = false;
        for (int i = 0; i < this.getImageCount(); ++i) {
            ImageCache.removeImage(imageNames[i]);
        }

        this.titleSprite = null;
        this.borderSprite = null;
        this.itemBg = null;
        this.arrowSprite = null;
        this.current = null;
    }

    /**
     * Draws an optional backdrop, then the content for the current mode. Anchors 3, 17 and 33 are
     * HCENTER|VCENTER, HCENTER|TOP and HCENTER|BOTTOM.
     */
    public final void paint(Graphics g) {
        // The backdrop is drawn only when bgColor holds 12303291 and the background image is
        // cached: the image is centred at y 26, then the side margins and a 12-pixel bottom strip
        // are filled over it.
        if (this.bgColor == 12303291 && ImageCache.getImage(imageNames[0]) != null) {
            g.drawImage(ImageCache.getImage(imageNames[0]), GameConfig.screenWidth >> 1, 26, 3);
            g.setColor(16768341);
            g.fillRect(0, 0, GameConfig.margin, GameConfig.screenHeight);
            g.fillRect(GameConfig.screenWidth - GameConfig.margin, 0, GameConfig.margin, GameConfig.screenHeight);
            g.fillRect(0, GameConfig.screenHeight - 12, GameConfig.screenWidth, 12);
        }

        switch (this.state) {
            case 0:
            case 1: {
                if (this.current != null) {
                    this.current.paint(g);
                }
                break;
            }
            case 2: {
                this.titleSprite.drawFrameAnchored(g, GameConfig.screenWidth >> 1, GameConfig.listTop, this.selIndex, 17);
                if (this.caption != null) {
                    this.getFont().drawString(g, this.caption, GameConfig.screenWidth >> 1, GameConfig.textBottom, 17);
                }

                // Frame 0 is drawn at the middle of the left margin and frame 1 at the middle of
                // the right margin, both vertically centred on the caption line.
                this.arrowSprite.drawFrameAnchored(g, GameConfig.margin >> 1, GameConfig.textBottom + (this.getFont().getHeight() >> 1), 0, 3);
                this.arrowSprite.drawFrameAnchored(g, GameConfig.screenWidth - (GameConfig.margin >> 1), GameConfig.textBottom + (this.getFont().getHeight() >> 1), 1, 3);
                break;
            }
            case 3: {
                if (this.caption != null) {
                    this.getFont().drawString(g, this.caption, GameConfig.screenWidth >> 1, 52, 17);
                }

                // Same left and row-top values as showListWithSubtitle, so the row images sit
                // exactly under the panel text.
                int left = (GameConfig.screenWidth >> 1) - (this.itemBg.getWidth() >> 1);
                int y = 52 + (this.getFont().getHeight() + this.borderSprite.getFrameHeight() - 1 + 2);
                for (int row = 0; row < 4; ++row) {
                    g.drawImage(this.itemBg, left, y, 0);
                    y += this.itemBg.getHeight();
                }

                // Steps back one pixel so the bottom border overlaps the last row, matching the
                // one-pixel overlap of the top border.
                --y;
                this.borderSprite.drawFrame(g, left, y, 1);
                if (this.subtitle != null) {
                    int subtitleY = y + (this.borderSprite.getFrameHeight() + 2);
                    this.getFont().drawString(g, this.subtitle, GameConfig.screenWidth >> 1, subtitleY, 17);
                }

                // The top border is drawn after the rows so it covers the first row's top pixel;
                // the panel is painted last, over everything else.
                this.borderSprite.drawFrame(g, left, 52 + this.getFont().getHeight() + 2, 0);
                if (this.current != null) {
                    this.current.paint(g);
                }
                break;
            }
            case 4: {
                int centerX = GameConfig.screenWidth >> 1;
                if (this.caption != null) {
                    this.getFont().drawString(g, this.caption, centerX, 52, 17);
                }

                this.current.paint(g);
                // Fixed-width cells use the width of 'M' plus 2. The first cell centre sits half
                // the span left of centre: 10-pixel cells and 5 characters give x = centre - 20,
                // and the filled box runs from centre - 25 for 50 pixels.
                int cellWidth = this.getFont().getCharWidth('M') + 2;
                int halfCell = cellWidth >> 1;
                char[] chars = this.textInput.getChars();
                int x = centerX - (cellWidth * (chars.length - 1) >> 1);
                // The input row goes 5 pixels below the panel, whose own top is 52 + caption
                // height + 5.
                int y = 52 + (this.getFont().getHeight() + 5 + this.current.contentHeight + 5);
                g.setColor(15658666);
                g.fillRect(x - halfCell, y, cellWidth * chars.length, this.getFont().getHeight() + 1);
                for (int i = 0; i < chars.length; ++i) {
                    this.getFont().drawChar(g, chars[i], x, y, 17);
                    // Outlines only the cell at the TextInput cursor.
                    if (i == this.textInput.getCursor()) {
                        g.setColor(6706432);
                        g.drawRect(x - halfCell, y, cellWidth, this.getFont().getHeight());
                    }

                    x += cellWidth;
                }

                break;
            }
        }
    }

    /**
     * keyMask is a bit from GameCanvas.mapKey. The panel modes pass it on to current, while the
     * toggle and keypad modes only record input and leave delivery to onIndexChanged.
     */
    public final void keyPressed(int keyMask) {
        switch (this.state) {
            case 0:
            case 1:
            case 3: {
                if (this.current != null) {
                    this.current.handleKey(keyMask);
                }

                return;
            }
            case 2: {
                // Cancel is tested before select, so a mask holding both counts as cancel. After a
                // submit, both are ignored until onIndexChanged reports, but the toggle keys still
                // flip selIndex.
                if ((keyMask & this.keysCancel) != 0) {
                    if (this.submitted) {
                        return;
                    }

                    this.pendingValue = -1;
                    this.submitted = true;
                    return;
                }

                if ((keyMask & this.keysSelect) != 0) {
                    if (this.submitted) {
                        return;
                    }

                    this.pendingValue = this.selIndex;
                    this.submitted = true;
                    return;
                }

                if ((keyMask & this.keysToggle) != 0) {
                    this.selIndex = this.selIndex == 0 ? 1 : 0;
                    return;
                }

                break;
            }
            case 4: {
                if (this.submitted) {
                    return;
                }

                // Each case is one mapKey bit: 1 through 512 are the number keys 0 through 9, each
                // appending the matching TextInput key.
                switch (keyMask) {
                    case 1: {
                        this.textInput.append(TextInput.KEY_0);
                        return;
                    }
                    case 2: {
                        this.textInput.append(TextInput.KEY_1);
                        return;
                    }
                    case 4: {
                        this.textInput.append(TextInput.KEY_2);
                        return;
                    }
                    case 8: {
                        this.textInput.append(TextInput.KEY_3);
                        return;
                    }
                    case 16: {
                        this.textInput.append(TextInput.KEY_4);
                        return;
                    }
                    case 32: {
                        this.textInput.append(TextInput.KEY_5);
                        return;
                    }
                    case 64: {
                        this.textInput.append(TextInput.KEY_6);
                        return;
                    }
                    case 128: {
                        this.textInput.append(TextInput.KEY_7);
                        return;
                    }
                    case 256: {
                        this.textInput.append(TextInput.KEY_8);
                        return;
                    }
                    case 512: {
                        this.textInput.append(TextInput.KEY_9);
                        return;
                    }
                    // The first codeTable key (4096) or FIRE (16384) submits, but only when the
                    // text has a non-blank character; blank input is left as it is.
                    case 4096:
                    case 16384: {
                        if (this.textInput.getText().trim().length() > 0) {
                            this.submitted = true;
                        }

                        return;
                    }
                    // The second (8192) and fifth (0x200000) codeTable keys clear the input.
                    case 8192:
                    case 2097152: {
                        this.textInput.clear();
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                return;
            }
        }
    }

    /**
     * Completes the input flow. A result that keyPressed recorded goes to the App's onScreenResult
     * with code 2; without one, value is forwarded to the panel. A repaint is requested at the end
     * only while the widget is shown and still has a canvas.
     */
    public final void onIndexChanged(int value) {
        switch (this.state) {
            case 0: {
                if (this.current != null) {
                    this.current.update(value);
                    if (this.values != null) {
                        // Keeps the left hint in step with the newly selected entry and leaves the
                        // right hint unchanged.
                        this.setOrigin(this.values[((MenuScreen) this.current).getSelectedIndex()], this.getOriginY());
                    }
                }

                break;
            }
            case 1:
            case 3: {
                if (this.current != null) {
                    this.current.update(value);
                }

                break;
            }
            // The toggle passes this widget as the third argument, where the keypad passes null;
            // clearing submitted afterwards lets select and cancel work again.
            case 2: {
                if (!this.submitted) {
                    break;
                }

                ((App) this.canvas.midlet).onScreenResult(2, new Integer(this.pendingValue), this);
                this.submitted = false;
                break;
            }
            case 4: {
                // Reports the typed text and reopens key input. Without a submit, value goes to
                // the panel and is also appended to the TextInput.
                if (this.submitted) {
                    ((App) this.canvas.midlet).onScreenResult(2, this.textInput.getText(), null);
                    this.submitted = false;
                    break;
                }

                this.current.update(value);
                this.textInput.append(value);
                break;
            }
        }

        if ((this.isActive()) && (this.canvas != null)) {
            this.canvas.requestRepaint();
        }
    }

    /**
     * The base onShow runs first, so the canvas gets this widget's hints and overlay before it is
     * registered with Ticker at a 100 ms period.
     */
    protected final void onShow() {
        super.onShow();
        Ticker.start(this, 100L, true);
    }

    /**
     * Stops the Ticker before the base onHide resets the canvas hints and overlay.
     */
    protected final void onHide() {
        Ticker.stop(this);
        super.onHide();
    }
}
