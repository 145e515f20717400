/*
 * Draws a scrollable text panel with an optional title, wrapped lines and up/down arrows, opened
 * by an animation that grows outward from y 160. setText derives textTop, the lines and a viewport
 * height in whole lines, so it reruns whenever the title or box position changes. scrollOffset is
 * 0 at the start of the text and goes negative as later lines are shown. Nothing inside the box
 * shows until startSlide and updateSlide raise slideOffset, because paint clips to 2 * slideOffset
 * rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextScroller {
   private int contentX;
   private int contentY;
   private int contentWidth;
   private int viewportHeight;
   private int boxX;
   private int boxY;
   private int boxWidth;
   private int boxHeight;
   private int scrollOffset;
   private String[] lines;
   private int totalHeight;
   private int titleHeight;
   private String text;
   private String title;
   private int textTop;
   private Sprite arrowSprite;
   private int slideOffset;
   private int slideSpeed = 5;
   private boolean sliding;

   public TextScroller(String text) {
      // scaledSize gives 17 for 320 and 13 for 240, so the box is at x 16, y 17, 208 wide and 300
      // - 26 = 274 tall.
      this(16, scaledSize(12, 320), 240 - (16 << 1), 300 - (scaledSize(12, 240) << 1), text);
      this.sliding = false;
   }

    private TextScroller(int boxX, int boxY, int boxWidth, int boxHeight, String text) {
        this.boxX = boxX;
        this.boxY = boxY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        // Content is inset 12 pixels on every side.
        this.contentX = this.boxX + 12;
        this.contentY = this.boxY + 12;
        this.contentWidth = boxWidth - 12 - 12;
        this.scrollOffset = 0;
        if (text != null) {
            this.setText(text);
        }

        try {
            this.arrowSprite = new Sprite(Image.createImage("/arrow_text.png"));
        } catch (Exception e) {
        }

        this.titleHeight = 0;
        this.sliding = false;
    }

    /**
     * A title moves the text down by titleHeight + 12, so the layout is recomputed.
     */
    public final void setTitle(String newTitle) {
        this.title = newTitle;
        if (this.title == null) {
            this.titleHeight = 0;
        }

        this.titleHeight = TextRenderer.lineHeight();
        this.setText(this.text);
    }

    public final void resetScroll() {
        this.scrollOffset = 0;
    }

    public final void setText(String text) {
        this.text = text;
        this.textTop = this.contentY;
        if (text == null) {
            return;
        }

        if (this.title != null) {
            this.textTop += this.titleHeight + 12;
        }

        this.lines = TextRenderer.wrapText(text, this.contentWidth);
        this.totalHeight = TextRenderer.lineHeight() * this.lines.length;
        this.viewportHeight = this.boxHeight - (this.textTop - this.boxY) - 12;
        // With no title and a line height of 15: 274 - 12 - 12 = 250, rounded down to 240, or 16
        // whole lines.
        this.viewportHeight -= this.viewportHeight % TextRenderer.lineHeight();
    }

    /**
     * Moves the view back toward the start by a fifth of the viewport, 48 pixels for a 240
     * viewport, stopping at 0.
     */
    public final void scrollDown() {
        this.scrollOffset += this.viewportHeight / 5;
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        }
    }

    /**
     * Moves toward the end, clamped so the last line stays at the bottom; with 400 pixels of text
     * in a 240 viewport the offset goes -48, -96, -144, then stops at -160. Text that fits leaves
     * it unchanged.
     */
    public final void scrollUp() {
        if (this.totalHeight > this.viewportHeight) {
            this.scrollOffset -= this.viewportHeight / 5;
            if (this.scrollOffset < -(this.totalHeight - this.viewportHeight)) {
                this.scrollOffset = -(this.totalHeight - this.viewportHeight);
            }
        }
    }

    public final void startSlide() {
        this.scrollOffset = 0;
        this.sliding = true;
        this.slideOffset = 0;
    }

    /**
     * Grows 5 pixels per call up to half the box height; for 274 that is 137, reached on the 28th
     * call.
     */
    public final void updateSlide() {
        if (this.sliding) {
            this.slideOffset += this.slideSpeed;
            if (this.slideOffset >= this.boxHeight / 2) {
                this.slideOffset = this.boxHeight / 2;
                this.sliding = false;
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (this.sliding) {
            // While sliding, the box top follows 160 - slideOffset and the layout is redone to
            // match.
            this.boxX = this.boxX;
            this.boxY = 160 - this.slideOffset;
            this.contentX = this.boxX + 12;
            this.contentY = this.boxY + 12;
            this.setText(this.text);
        }

        // Only the opened band, 160 plus or minus slideOffset, is drawn.
        graphics.setClip(this.boxX, 160 - this.slideOffset, this.boxWidth, this.slideOffset << 1);
        TextRenderer.bindGraphics(graphics);
        MenuScreen.drawPanel(graphics, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        if (this.title != null) {
            TextRenderer.setFontSize(0);
            TextRenderer.drawText(this.title, this.contentX + (this.contentWidth >> 1), this.contentY - 6, 4);
            graphics.setColor(4140826);
            int margin = TextRenderer.textWidth("OO");
            graphics.drawLine(this.contentX + margin, this.textTop - 12, this.contentX + this.contentWidth - margin, this.textTop - 12);
            graphics.setColor(0);
            graphics.drawLine(this.contentX + margin, this.textTop - 12 + 1, this.contentX + this.contentWidth - margin, this.textTop - 12 + 1);
        }

        // Transform 0 shows the arrow for text above; transform 3, a 180-degree turn, shows the
        // one for text below.
        if (this.scrollOffset < 0) {
            this.arrowSprite.setTransform(0);
            this.arrowSprite.setPosition(this.boxX + this.boxWidth - 12 - this.arrowSprite.getWidth(), this.boxY + this.boxHeight - 12 - this.arrowSprite.getHeight() - 1 - 4);
            this.arrowSprite.paint(graphics);
        }

        if (this.scrollOffset > -(this.totalHeight - this.viewportHeight)) {
            this.arrowSprite.setTransform(3);
            this.arrowSprite.setPosition(this.boxX + this.boxWidth - 12 - this.arrowSprite.getWidth(), this.boxY + this.boxHeight - 12 - 4);
            this.arrowSprite.paint(graphics);
        }

        TextRenderer.setFontSize(0);
        // The text clip is the opened height below the title area, capped at the viewport.
        int clipHeight = 2 * this.slideOffset - (this.textTop - this.boxY);
        if (this.viewportHeight < clipHeight) {
            clipHeight = this.viewportHeight;
        }

        graphics.setClip(this.contentX, this.textTop + 2, this.contentWidth, clipHeight + 5);
        if (this.lines != null) {
            TextRenderer.drawLines(this.lines, this.contentX, this.scrollOffset + this.textTop);
        }

        graphics.setClip(0, 0, 240, 320);
        // The separator marks the lower edge of the opened band.
        MenuScreen.drawSeparator(graphics, this.boxX, 160 - this.slideOffset + (this.slideOffset << 1), this.boxWidth);
    }

    /**
     * Depends only on screenHeight, in integer steps: 320 gives 32000 / 220 = 145, then 145 * 12 /
     * 100 = 17.
     */
    private static int scaledSize(int baseSize, int screenHeight) {
        return screenHeight * 100 / 220 * 12 / 100;
    }
}
