/*
 * Keeps a selected index over the inherited item labels and moves it up or down with wraparound.
 * Each move shifts the inherited scroll offset so the selection stays inside the visible window,
 * and setItems resets the selection to the first item.
 */
package com.galsavel.utils;

public abstract class ScrollableMenu extends Panel {
   protected int selectedIndex;

   public ScrollableMenu(Widget parent, int x, int y, int width, int height, int itemWidth, int itemHeight, int visibleRows, int rowSpacing) {
      super(parent, x, y, width, height, itemWidth, itemHeight, visibleRows, rowSpacing);
   }

   public final void setItems(BitmapFont font, String[] labels, int itemWidth, int itemHeight, int margin, boolean enabled, boolean autoPosition) {
      super.setItems(font, labels, itemWidth, itemHeight, margin, enabled, autoPosition);
      this.selectedIndex = 0;
   }

   public final int getSelectedIndex() {
      // Returns -1 when there are no items, whatever index is stored.
      return this.items.length > 0 ? this.selectedIndex : -1;
   }

   public final void setItem(int index, String label) {
      if (index >= 0 && index < this.items.length) {
         this.items[index] = label;
      }

   }

   protected final void moveUp() {
      if (this.items.length != 0) {
         --this.selectedIndex;
         // Wraps from the first item to the last: with 5 items, index 0 becomes -1 and then 4.
         if (this.selectedIndex < 0) {
            this.selectedIndex += this.items.length;
         }

         if (this.selectedIndex < this.offset) {
            this.offset = this.selectedIndex;
         } else if (this.selectedIndex >= this.offset + this.visibleCount) {
            // After a wrap to the end, this scrolls so the selection is the bottom visible row: 5
            // items with 3 visible gives offset 4-3+1=2.
            this.offset = this.selectedIndex - this.visibleCount + 1;
            if (this.offset < 0) {
               this.offset = 0;
            }
         }

      }
   }

   protected final void moveDown() {
      if (this.items.length != 0) {
         ++this.selectedIndex;
         if (this.selectedIndex >= this.items.length) {
            // Moving past the last item returns both the selection and the scroll to the top.
            this.selectedIndex = 0;
            this.offset = 0;
         } else if (this.selectedIndex >= this.offset + this.visibleCount) {
            this.offset = this.selectedIndex - this.visibleCount + 1;
            if (this.offset < 0) {
               this.offset = 0;
            }
         }

      }
   }
}
