/*
 * Draws a dialog panel with wrapped text and a prompt below it: either a single prompt (string 5)
 * or a choice between strings 39 and 40, with arrows that move back and forth around the
 * highlighted entry. setText sizes and places the box and must run before paint draws anything;
 * callers then call animateArrows and paint each frame, toggleSelection to switch the choice and
 * isConfirmed to read it. clear drops the text so paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    /**
     * A 180-pixel box at x 30 is centred on the 240-pixel screen; boxY and boxHeight are
     * recomputed by setText.
     */
    private int boxX = 30;
    private int boxY = 0;
    private int boxWidth = 180;
    private int boxHeight = 160;
    private String[] lines;
    private int bottomY;
    /**
     * True when the first choice, string 39, is highlighted.
     */
    private boolean selected;
    private boolean hasOptions;
    private int arrowOffset;
    private int arrowDirection;

    /**
     * The arguments are not stored; the field initializers supply the geometry.
     */
    private MessageBox(int x, int y, int width) {}

    public MessageBox() {
        this(30, 0, 180);
    }

    public final void setText(String text, boolean hasOptions) {
        // Each new text starts with the second choice, string 40, highlighted.
        this.selected = false;
        this.hasOptions = hasOptions;
        this.lines = TextRenderer.wrapText(text, this.boxWidth - 10);
        // Text plus 10 padding and 26 for the prompt, 13 more for a second choice: with a line
        // height of 15 and three lines, 45 + 10 + 26 + 13 = 94, so boxY = 160 - 47 - 2 = 111 and
        // bottomY = 111 + 45 + 2 + 13 = 171.
        this.boxHeight = TextRenderer.lineHeight() * this.lines.length + 10 + 26;
        if(hasOptions) {
            this.boxHeight += 13;
        }
        
      this.boxY = 160 - this.boxHeight / 2 - 2;
      this.bottomY = this.boxY + this.lines.length * TextRenderer.lineHeight() + 2 + 13;
   }

   public final boolean isConfirmed() {
       return this.hasOptions ? this.selected : false;
   }

   public final void toggleSelection() {
       if(this.hasOptions) {
           this.selected = !this.selected;
       }
   }

   public final void animateArrows() {
       // arrowOffset rises 1, 2, 3, 4, turns at 4, falls back to 0 and turns again, so the arrows
       // swing by up to 4 pixels.
       if(this.arrowDirection == 0) {
           ++this.arrowOffset;
           if(this.arrowOffset > 3) {
               this.arrowDirection = 1;
               return;
           }
       } else {
           --this.arrowOffset;
           if(this.arrowOffset < 1) {
               this.arrowDirection = 0;
               return;
           }
       }

   }

   public final void paint(Graphics graphics) {
       if(this.lines == null) {
           return;
       } else {
           TextRenderer.setFontSize(0);
           MenuScreen.drawPanel(graphics, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
           // Several lines are drawn left-aligned inside the padding; a single line is centred on
           // x 120, the screen centre.
           if(this.lines.length > 1) {
               TextRenderer.drawLines(this.lines, this.boxX + 5, this.boxY + 5);
           } else {
               TextRenderer.drawText(this.lines[0], 120 - (TextRenderer.textWidth(this.lines[0])) / 2, this.boxY + 5, 0);
           }

           TextRenderer.setFontSize(0);
           // The divider is inset by the width of "OO" on each side and drawn as a coloured line
           // with a black line under it, 6 pixels above the prompt.
           int margin = TextRenderer.textWidth("OO");
           graphics.setColor(4140826);
           graphics.drawLine(this.boxX + margin, this.bottomY - 6, this.boxX + this.boxWidth - margin, this.bottomY - 6);
           graphics.setColor(0);
           graphics.drawLine(this.boxX + margin, this.bottomY - 6 + 1, this.boxX + this.boxWidth - margin, this.bottomY - 6 + 1);
           if(this.hasOptions) {
               // Arrows bracket the highlighted label, pushed outward by arrowOffset; the second
               // choice sits 13 pixels lower.
               if(this.selected) {
                   Overlay.drawArrow(graphics, true, this.boxX + (this.boxWidth >> 1) - (TextRenderer.textWidth(Localizer.getString(39))) / 2 - this.arrowOffset, this.bottomY + 5);
                   Overlay.drawArrow(graphics, false, this.boxX + (this.boxWidth >> 1) + (TextRenderer.textWidth(Localizer.getString(39))) / 2 + this.arrowOffset, this.bottomY + 5);
               } else {
                   Overlay.drawArrow(graphics, true, this.boxX + (this.boxWidth >> 1) - (TextRenderer.textWidth(Localizer.getString(40))) / 2 - this.arrowOffset, this.bottomY + 13 + 5);
                   Overlay.drawArrow(graphics, false, this.boxX + (this.boxWidth >> 1) + (TextRenderer.textWidth(Localizer.getString(40))) / 2 + this.arrowOffset, this.bottomY + 13 + 5);
               }

               TextRenderer.drawText(Localizer.getString(39), this.boxX + (this.boxWidth >> 1), this.bottomY, 4);
               TextRenderer.drawText(Localizer.getString(40), this.boxX + (this.boxWidth >> 1), this.bottomY + 13, 4);
           } else {
               Overlay.drawArrow(graphics, true, this.boxX + (this.boxWidth >> 1) - (TextRenderer.textWidth(Localizer.getString(5))) / 2 - this.arrowOffset, this.bottomY + 5);
               Overlay.drawArrow(graphics, false, this.boxX + (this.boxWidth >> 1) + (TextRenderer.textWidth(Localizer.getString(5))) / 2 + this.arrowOffset, this.bottomY + 5);
               TextRenderer.drawText(Localizer.getString(5), this.boxX + (this.boxWidth >> 1), this.bottomY, 4);
           }

           // Restores the full 240 by 320 clip for whatever is painted next.
           graphics.setClip(0, 0, 240, 320);
       }
    }

    public final void clear() {
        if(this.lines != null) {
            for(int i = 0; i < this.lines.length; ++i) {
                if(this.lines[i] != null) {
                    this.lines[i] = null;
                }
            }

            this.lines = null;
        }
    }
}
