/*
 * Shared base for the game's screens: it draws the moving background strip, soft-key images,
 * titles, outlined text and boxed messages, and keeps a windowed list of items. Subclasses fill
 * items, bounds and lineSpacing, then use drawItems, selectItem and scrollBy, which all read the
 * same firstItem and visibleCount window. bounds holds the list area as x, y, width, height and
 * must be set before any list method runs. The static helpers wrap text to a width and animate an
 * intro header; wrapText sleeps 20 ms per line, so long text takes noticeable time.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements Screen {
    protected App app;
    private Font titleFont;
    private Font bodyFont;
    private Font lineFont;
    private Font listFont;
    /**
     * Shared by every screen and rewritten on each drawBackground call; it holds twice the pixel
     * offset at which the strip is drawn.
     */
    public static int bgScroll = 0;
    /**
     * When true, drawItems slides rows to the right according to scrollPos, starting with the last
     * item.
     */
    protected boolean scrollable = false;
    protected String[] items;
    protected int selected = 0;
    /**
     * List area as x, y, width, height; each subclass sets it before drawing or scrolling.
     */
    public int[] bounds;
    protected int scrollPos;
    protected int lineSpacing;
    /**
     * Index of the first row drawn; firstItem plus visibleCount bounds the window of rows shown.
     */
    public int firstItem;
    public int visibleCount;
    public boolean needsRedraw;

    BaseScreen(App app) {
        this.app = app;
        // All four fonts use the system face in bold. lineFont only sets the row pitch through
        // getStepSize, while drawItems draws in a plain medium font.
        titleFont = Font.getFont(0, 1, Font.SIZE_SMALL);
        bodyFont = Font.getFont(0, 1, Font.SIZE_MEDIUM);
        lineFont = Font.getFont(0, 1, Font.SIZE_MEDIUM);
        listFont = Font.getFont(0, 1, Font.SIZE_MEDIUM);
    }

    protected final void drawBackground(Graphics graphics, boolean primary) {
        // Clips to the full 176x208 area so a partial clip left by earlier drawing cannot hide the
        // background.
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(31955);
        graphics.fillRect(0, 0, 176, 42);
        graphics.setColor(13296109);
        graphics.fillRect(0, 42 + app.backgroundImage.getHeight(), 176, 166);
        // Time-based horizontal offset of the repeating background strip
        bgScroll = -1 * (int) (System.currentTimeMillis() % (80 * app.backgroundImage.getWidth() * 2) * app.backgroundImage.getWidth() * 2L) / (80 * app.backgroundImage.getWidth() * 2);
        // The cycle lasts 160 times the image width in milliseconds, and bgScroll runs from 0 to
        // just under minus twice the width before being halved for drawing. For example, width 100
        // gives a 16000 ms cycle, and 8000 ms into it bgScroll is -100, so the two copies land at
        // x -50 and 50.
        graphics.drawImage(app.backgroundImage, bgScroll / 2, 42, 20);
        graphics.drawImage(app.backgroundImage, bgScroll / 2 + app.backgroundImage.getWidth(), 42, 20);
        // Subclass hook, drawn over the strip but under the soft-key images.
        drawOverlay(graphics);
        if (primary) {
            // Anchor 36 is bottom-left and 40 is bottom-right, which pins the soft-key images to
            // the lower corners.
            graphics.drawImage(app.leftKeyImage, 0, 208, 36);
        } else {
            // Any failure while drawing the alternate left-key image, such as the image being
            // absent, is swallowed so the rest of the frame still draws.
            try {
                graphics.drawImage(app.leftKeyAltImage, 0, 208, 36);
            } catch (Throwable e) {
            }
        }
        graphics.drawImage(app.rightKeyImage, 176, 208, 40);
    }

    /**
     * Centres a bordered box vertically around y 104 and draws each string centred at x 88. The
     * height is measured with the font set on entry, but the text is drawn in the list font. For
     * example, height 15 and two lines give totalHeight 34 and top 87, so the box starts at y 83
     * with height 50 and the first text is drawn at y 91.
     */
    public void drawMessageBox(Graphics graphics, Vector messages) {
        int totalHeight = (graphics.getFont().getHeight() + 2) * messages.size();
        int top = 104 - totalHeight / 2;
        graphics.setColor(0);
        graphics.fillRect(15, top - 4, 146, totalHeight + 8 + 8);
        graphics.setColor(16777215);
        graphics.drawRect(15, top - 4, 146, totalHeight + 8 + 8);
        graphics.setFont(getListFont());
        top += 4;
        for (int index = 0; index < messages.size(); index++) {
            graphics.drawString((String) messages.elementAt(index), 88, top, 17);
            top += graphics.getFont().getHeight() + 2;
        }
    }

    /**
     * Draws the visible window using Graphics anchor bits: 8 aligns rows on the area's right edge,
     * 1 centres them on its middle, and otherwise the left edge is used.
     */
    public final void drawItems(Graphics graphics, int flags) {
        int shift = 0;
        graphics.setFont(Font.getFont(0, 0, Font.SIZE_MEDIUM));
        int rowY = bounds[1];
        int x = bounds[0];
        if ((flags & 8) == 8) {
            x = bounds[0] + bounds[2];
        } else if ((flags & 1) == 1) {
            x = bounds[0] + bounds[2] / 2;
        }
        // A vertical-centre request centres the block in the area only when the content fits. The
        // flag is then swapped for TOP because drawString rejects VCENTER for text.
        if ((flags & 2) == 2) {
            if (!canScroll()) {
                rowY += bounds[3] / 2 - getContentHeight() / 2;
            }
            int cleared;
            flags = (cleared = flags & ~2) | 0x10;
        }
        for (int index = firstItem; index < firstItem + visibleCount && index < items.length; index++) {
            // Shift grows with scrollPos and starts with the last item, each earlier item lagging
            // by 3 units; a shift of 3 moves a row the full remaining width. For example, with 5
            // items and scrollPos 4, item 4 shifts 4, item 3 shifts 1 and the others stay put.
            if (scrollable && (shift = scrollPos - 3 * (items.length - 1 - index)) < 0) {
                shift = 0;
            }
            // The selected row is highlighted only while no slide is in progress.
            drawText(graphics, items[index], (scrollPos <= 0 && selected == index), x + shift * (176 - bounds[0] + 2) / 3, rowY, flags);
            rowY += getStepSize();
        }
    }

    /**
     * One lineSpacing is subtracted because the last row has no gap after it; with no items the
     * result is minus lineSpacing.
     */
    public int getContentHeight() {
        return items.length * getStepSize() - lineSpacing;
    }

    public int getStepSize() {
        return lineFont.getHeight() + lineSpacing;
    }

    /**
     * Moves the window so the chosen item is visible with one row above it where possible. For
     * example, with visibleCount 4 and firstItem 0, selecting 4 sets firstItem to 1, making it the
     * last visible row; selecting 1 when firstItem is 2 sets firstItem to 0.
     */
    public final void selectItem(int index) {
        if (firstItem + visibleCount <= index + 1) {
            firstItem = Math.min(index + 1 - visibleCount, items.length);
        }
        if (index - 1 < firstItem) {
            firstItem = Math.max(index - 1, 0);
        }
        this.selected = index;
    }

    // Scrolls by delta, clamped to the item range
    public void scrollBy(int delta) {
        if (canScroll()) {
            // For example, with 10 items, visibleCount 4, firstItem 5 and delta 3, the sum 12
            // exceeds 10, so firstItem stops at 6, the last full window.
            if (firstItem + visibleCount + delta > items.length) {
                firstItem = items.length - visibleCount;
                return;
            }
            if (firstItem + delta < 0) {
                firstItem = 0;
                return;
            }
            firstItem += delta;
        }
    }

    /**
     * Compares the full content height with the area height bounds[3], so content that fits never
     * scrolls.
     */
    public boolean canScroll() {
        if (getContentHeight() > bounds[3]) {
            return true;
        }
        return false;
    }

    /**
     * True while rows remain after the visible window.
     */
    public boolean hasMoreBelow() {
        if (firstItem + visibleCount < items.length) {
            return true;
        }
        return false;
    }

    public boolean hasAbove() {
        if (firstItem > 0) {
            return true;
        }
        return false;
    }

    public void drawOverlay(Graphics graphics) {
    }

    public abstract void paint(Graphics graphics);

    public void update() {
    }

    public final Font getBodyFont() {
        return bodyFont;
    }

    public final Font getTitleFont() {
        return titleFont;
    }

    public final Font getListFont() {
        return listFont;
    }

    public void hide() {
    }

    /**
     * Saves and restores the caller's font and draws the title centred at x 88 near the top, in
     * the body font.
     */
    public final void drawTitle(Graphics graphics, String text) {
        Font font = graphics.getFont();
        graphics.setFont(bodyFont);
        drawHighlightText(graphics, text, false, 88, 6, 17, 16039238, 0);
        graphics.setFont(font);
    }

    /**
     * The one-pixel shadow offset down and right is drawn first so the text sits on top of it.
     */
    public static void drawShadowText(Graphics graphics, String text, int x, int y, int anchor, int shadowColor,
            int textColor) {
        graphics.setColor(shadowColor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Kind 1 draws the up frame to the left of x 88 and the down frame to its right. Kind 2 draws
     * the centre-key image centred at 88,198, and any other kind draws nothing.
     */
    public final void drawScrollArrows(Graphics graphics, int kind, boolean showUp, boolean showDown) {
        switch (kind) {
            case 1:
                if (showUp) {
                    app.arrowSprite.drawFrame(graphics, 88 - app.arrowSprite.frameWidth(0), 187 + app.arrowSprite.frameHeight(0) / 2, 0);
                }
                if (showDown) {
                    app.arrowSprite.drawFrame(graphics, 88, 187 + app.arrowSprite.frameHeight(1) / 2, 1);
                    return;
                }
                break;
            case 2:
                graphics.drawImage(app.centerKeyImage, 88, 198, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Fakes an outline by drawing the text at four diagonal one-pixel offsets before drawing the
     * text itself. Highlighted text ignores both colour arguments and uses a red outline with
     * white text.
     */
    public static void drawHighlightText(Graphics graphics, String text, boolean highlighted, int x, int y,
            int anchor, int textColor, int outlineColor) {
        if (highlighted) {
            graphics.setColor(255, 0, 0);
        } else {
            graphics.setColor(outlineColor);
        }
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        if (highlighted) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(textColor);
        }
        graphics.drawString(text, x, y, anchor);
    }

    // Splits text into lines no wider than maxWidth; '|' forces a line break
    public static final Vector wrapText(String text, Font font, int maxWidth) {
        // Returns an empty Vector when text or font is null. maxWidth must be positive because it
        // divides the capacity estimate.
        if (text != null && font != null) {
            int lineWidth = 0;
            int lineStart = 0;
            int pos = 0;
            int length = text.length();
            Vector lines = new Vector<>(font.stringWidth(text) / maxWidth, 4);
            while (pos < length) {
                // Advances pos while the running width stays under maxWidth. It stops at a '|', at
                // the end of the text, or on the first character that does not fit.
                for (; pos < length && text.charAt(pos) != '|'
                        && (lineWidth += font.charWidth(text.charAt(pos))) < maxWidth; pos++) {
                }
                int breakEnd = pos;
                if (pos < length) {
                    if (text.charAt(pos) != '|') {
                        // Walks back to the last space or '/' that is not followed by punctuation,
                        // so a mark such as a comma is never left at the start of the next line.
                        // For example, with width 6 per character and maxWidth 30, "ab cdef" stops
                        // at 'd' and walks back to the space, giving "ab" then "cdef".
                        for (; pos >= lineStart && (!isWordBreak(text.charAt(pos))
                                || (pos + 1 < length && isBreakMark(text.charAt(pos + 1)))); pos--) {
                        }
                    }
                    if (pos >= lineStart) {
                        // A space or '|' is left out of both lines because the next line starts
                        // after it, while a '/' stays at the end of this line.
                        if (text.charAt(pos) != '/') {
                            breakEnd = pos + 1;
                        } else {
                            pos++;
                            breakEnd = pos;
                        }
                    } else {
                        // With no usable break, it backs up at least two characters and past any
                        // punctuation or separator next to the cut, then breaks before that
                        // character. If that reaches lineStart, the line is cut at the overflow
                        // point instead.
                        for (pos = breakEnd; pos >= lineStart && (pos > breakEnd - 2 || isBreakMark(text.charAt(pos))
                                || isWordBreak(text.charAt(pos)) || isBreakMark(text.charAt(pos + 1))
                                || isWordBreak(text.charAt(pos + 1))); pos--) {
                        }
                        if (pos > lineStart) {
                            breakEnd = pos;
                        } else {
                            pos = breakEnd;
                        }
                    }
                }
                // When lineStart equals pos the line is empty, as with two '|' in a row.
                lines.addElement(lineStart == pos ? "" : text.substring(lineStart, pos));
                pos = breakEnd;
                lineStart = breakEnd;
                lineWidth = 0;
                // Each line yields while loading and then pauses 20 ms, spreading the wrap over
                // time.
                if (GameCanvas.isLoading()) {
                    Thread.yield();
                }
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                }
            }
            return lines;
        }
        return new Vector<>();
    }

    /**
     * Punctuation that must not begin a wrapped line; a separator followed by one of these is not
     * used as a break.
     */
    private static boolean isBreakMark(char c) {
        char[] marks = { ':', '-', '=', '.', '#', ',', '!', '?', '\u00bb' };
        for (int index = 0; index < marks.length; index++) {
            if (c == marks[index]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Characters after which a line may break.
     */
    private static boolean isWordBreak(char c) {
        char[] separators = { ' ', '/' };
        for (int index = 0; index < separators.length; index++) {
            if (c == separators[index]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain list-row text, drawn with drawHighlightText using this class's fixed text and outline
     * colours.
     */
    public static void drawText(Graphics graphics, String text, boolean highlighted, int x, int y, int anchor) {
        drawHighlightText(graphics, text, highlighted, x, y, anchor, 0, 16777215);
    }

    // Shows the two header images after a delay and slides the main image in along the easing table
    public static void drawIntroFrame(Graphics graphics, Image image, Image midImage, Image lateImage,
            long startTime) {
        // After 500 ms the middle header appears, and from 900 ms the late one replaces it.
        if (startTime + 500L < System.currentTimeMillis()) {
            if (startTime + 500L + 400L < System.currentTimeMillis()) {
                graphics.drawImage(lateImage, 88, 0, 17);
            } else {
                graphics.drawImage(midImage, 88, 0, 17);
            }
        }
        int frame;
        // A zero start time skips the animation and shows the final easing frame at once.
        if (startTime == 0L) {
            frame = GameUtil.easing.length - 1;
        } else if ((frame = (int) ((System.currentTimeMillis() - startTime - 500L - 800L)
                * GameUtil.easing.length / 1000L)) >= GameUtil.easing.length) {
            frame = GameUtil.easing.length - 1;
        }
        if (frame >= 0) {
            // Easing values are scaled so that 10000 places the image 112 pixels to the right of x
            // 64; for example, 5000 gives x 120.
            graphics.drawImage(image, 64 + GameUtil.easing[frame] * 112 / 10000, 16, 20);
        }
    }

    public abstract void show();

    public abstract void onKey(int key);
}
