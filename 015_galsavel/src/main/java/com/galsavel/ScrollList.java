/*
 * Shows a text wrapped into one item per line, displaying visibleRows lines from scrollOffset
 * under an optional header. Up and down keys scroll one line and record scrollDirection. onShow
 * repeats the scroll every 200 ms while that stays set, and releasing a key clears it. Scrolling,
 * the select key and load all refresh the canvas labels. The left label is actionLabels[0] only
 * when the list can scroll up, and the right label is always actionLabels[1].
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends BaseScreen {
   private String headerText;
   private String[] actionLabels;
   /**
    * 0 means no held scroll, 1 down and 2 up; it is static so MainCanvas.pauseGame can clear it.
    */
   public static byte scrollDirection = 0;
   private long lastScrollTime = 0L;

   public ScrollList(App app, String header, String text, String[] labels) {
      super(app);
      this.app = app;
      this.headerText = header;
      this.actionLabels = labels;
      // With a header the text area starts below the title height plus 6 and shrinks by the same
      // amount; without one it is 4, 4, 200, 179.
      this.bounds = new int[]{4, 4 + (this.headerText != null ? this.getTitleFont().getHeight() + 6 : 0), 200, 179 - (this.headerText != null ? this.getTitleFont().getHeight() + 6 : 0)};
      this.rowGap = 4;
      this.scrollOffset = 0;
      // Lines are wrapped to the 200 px area width.
      Vector lines = BaseScreen.wrapText(text, this.getSmallFont(), this.bounds[2]);
      this.items = new String[lines.size()];

      for(int index = 0; index < this.items.length; ++index) {
         this.items[index] = (String)lines.elementAt(index);
      }

      this.visibleRows = this.bounds[3] / this.rowHeight();
      // Height is cut to a whole number of rows.
      this.bounds[3] = this.visibleRows * this.rowHeight();
   }

   public final void paint(Graphics graphics) {
      this.drawHeader(graphics, true);
      if (this.headerText != null) {
         this.drawTitle(graphics, this.headerText);
      }

      this.paintItems(graphics);
      this.drawDecor(graphics, 1, this.canScrollUp(), this.canScrollDown());
   }

   protected final void paintItems(Graphics graphics) {
      graphics.setClip(this.bounds[0] - 1, this.bounds[1], this.bounds[2] + 3, this.bounds[3] + 2);
      graphics.setFont(this.getSmallFont());
      int y = this.bounds[1];
      // Right-to-left text is anchored at the right edge, using anchor 24 (right, top) instead of
      // 20 (left, top).
      int x = Strings.rtl ? this.bounds[0] + this.bounds[2] : this.bounds[0];

      for(int row = this.scrollOffset; row < this.scrollOffset + this.visibleRows && row < this.items.length; ++row) {
         this.drawShadowedText(graphics, this.items[row], x, y, Strings.rtl ? 24 : 20, 0, 16777215);
         y += this.rowHeight();
      }

      // Restores the full-screen clip for the decorations drawn afterwards.
      graphics.setClip(0, 0, 208, 208);
   }

   public final void handleKey(int key) {
      if (key != -50) {
         switch(key) {
         case 103:
            this.scroll(-1);
            scrollDirection = 2;
            this.lastScrollTime = System.currentTimeMillis();
            return;
         case 104:
            this.scroll(1);
            scrollDirection = 1;
            this.lastScrollTime = System.currentTimeMillis();
            return;
         case 105:
            // Select jumps back to the first line and stops the held scroll.
            this.scrollOffset = 0;
            scrollDirection = 0;
            this.app.canvas.setLines(this.canScrollUp() ? this.actionLabels[0] : null, this.actionLabels[1]);
            return;
         case 106:
            this.goScreen(7);
            return;
         default:
         }
      }
   }

   public final void onKeyHeld(int key) {
      scrollDirection = 0;
   }

   public final void onShow() {
      // keeps scrolling every 200 ms while a direction key is held
      if (scrollDirection != 0 && System.currentTimeMillis() - this.lastScrollTime >= 200L) {
         // The timer restarts on each repeat, so held scrolling moves one line every 200 ms.
         this.lastScrollTime = System.currentTimeMillis();
         switch(scrollDirection) {
         case 1:
            this.scroll(1);
            return;
         case 2:
            this.scroll(-1);
            return;
         default:
         }
      }
   }

   public final void scroll(int delta) {
      super.scroll(delta);
      // The labels change so the left action shows only when there is text above.
      this.app.canvas.setLines(this.canScrollUp() ? this.actionLabels[0] : null, this.actionLabels[1]);
   }

   public final int rowHeight() {
      // Rows use the small font height plus a 4 px gap, which also sets visibleRows in the
      // constructor.
      return this.getSmallFont().getHeight() + this.rowGap;
   }

   public final void load() {
      this.app.canvas.setLines(this.canScrollUp() ? this.actionLabels[0] : null, this.actionLabels[1]);
   }

   private void goScreen(int screenId) {
      this.app.showScreen(screenId);
   }
}
