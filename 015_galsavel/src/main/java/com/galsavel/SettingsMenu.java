/*
 * Three-row settings screen. Row 0 opens screen 20, and rows 1 and 2 show the on/off state of
 * app.options[1] and app.options[2], relabelled on every paint. Keys 101 and 102 flip the selected
 * option between 0 and 1. Flipping option 1 sets busy and clears ready; once a paint has set
 * ready, onShow applies the change to MusicPlayer and clears busy. Until then, all keys are
 * ignored.
 */
package com.galsavel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SettingsMenu extends BaseScreen {
   private String titleText;
   /**
    * Blocks keys until a music change has been applied by onShow.
    */
   boolean busy = false;
   /**
    * Set by paint, so a music change is applied only after the new label has been drawn.
    */
   boolean ready = false;

   public SettingsMenu(App app) {
      super(app);
      this.items = new String[]{Strings.texts[84], Strings.texts[20], Strings.texts[22]};
      this.titleText = Strings.texts[1];
      this.rowGap = 0;
      // Area starts below the title; e.g. a 16 px title font gives top 26 and height 161 before
      // trimming to whole rows.
      this.bounds = new int[]{0, 4 + this.getTitleFont().getHeight() + 6, 208, 183 - this.getTitleFont().getHeight() - 6};
      this.visibleRows = this.bounds[3] / this.rowHeight();
      this.bounds[3] = this.visibleRows * this.rowHeight();
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      this.drawHeader(graphics, false);
      this.drawTitle(graphics, this.titleText);
      graphics.setFont(Font.getFont(0, 0, 0));

      for(int index = 0; index < this.items.length; ++index) {
         switch(index + 0) {
         case 1:
            // A value of 1 shows Strings.texts[7]; any other value shows Strings.texts[8].
            this.items[index] = Strings.texts[20] + " " + (this.app.options[index + 0] == 1 ? Strings.texts[7] : Strings.texts[8]);
            break;
         case 2:
            this.items[index] = Strings.texts[22] + " " + (this.app.options[index + 0] == 1 ? Strings.texts[7] : Strings.texts[8]);
         }
      }

      try {
         this.drawItems(graphics, 3);
      } catch (Exception ignored) {
      }

      // Decoration style 0 on the first row and 2 on the others.
      this.drawDecor(graphics, this.selected == 0 ? 0 : 2, false, false);
      this.ready = true;
   }

   public final void handleKey(int key) {
      if (key != -50) {
         if (!this.busy) {
            int next = this.selected;
            switch(key) {
            case 101:
            case 102:
               // options are toggled between 0 and 1
               switch(this.selected + 0) {
               case 1:
                  // 1 - x swaps 0 and 1.
                  this.app.options[1] = -1 * (this.app.options[1] - 1);
                  // Clears transitioning so onShow may start track 2.
                  MainCanvas.transitioning = false;
                  this.busy = true;
                  this.ready = false;
                  return;
               case 2:
                  this.app.options[2] = -1 * (this.app.options[2] - 1);
               default:
                  return;
               }
            case 103:
               --next;
               if (next < 0) {
                  next = this.items.length - 1;
               }

               this.ensureVisible(next);
               // The left label appears only when row 0 is selected.
               this.app.canvas.setLines(this.selected == 0 ? Strings.texts[29] : null, Strings.texts[27]);
               return;
            case 104:
               if (++next >= this.items.length) {
                  next = 0;
               }

               this.ensureVisible(next);
               this.app.canvas.setLines(this.selected == 0 ? Strings.texts[29] : null, Strings.texts[27]);
               return;
            case 105:
            case 107:
               // Select acts only on row 0.
               if (this.selected == 0) {
                  this.goScreenAndGc(20);
               }
               break;
            case 106:
               this.goScreenAndGc(2);
            }

         }
      }
   }

   public final void onShow() {
      if (this.busy && this.ready) {
         this.busy = false;
         // Option 1 at 0 turns music off; otherwise music is enabled and track 2 starts, unless
         // music is already playing or a transition is in progress.
         if (this.app.options[1] == 0) {
            MusicPlayer.setEnabled(false);
            this.app.musicPlaying = false;
         } else {
            MusicPlayer.setEnabled(true);
            if (!this.app.musicPlaying && !MainCanvas.transitioning) {
               this.app.musicPlaying = true;
               MusicPlayer.playTrack(2);
            }
         }

      }
   }

   public final void load() {
      this.app.canvas.setLines(this.selected == 0 ? Strings.texts[29] : null, Strings.texts[27]);
   }

   private void goScreenAndGc(int screenId) {
      // Resources are freed and a garbage collection requested before the next screen is built.
      this.app.clearResources();
      System.gc();
      this.app.showScreen(screenId);
   }
}
