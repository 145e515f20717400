/*
 * Main menu screen, driven by screenState: 0 shows the item list, 1 the text from
 * Strings.texts[12], 2 the text from Strings.texts[89], and 3 a timed glass-and-crack animation.
 * The first menu shown after start delays key input with a cursor countdown that onShow runs down.
 * Keys move the selection and open screens through app.showScreen. They can also switch between
 * the list and the text boxes, or start the animation. From state 1 the select key starts the
 * animation, which opens screen 0 once 2000 ms have passed.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen {
   /**
    * Only the first load uses the startup countdown; load then clears this flag.
    */
   public static boolean firstRun = true;
   private Image crackImage;
   private Sprite crackSprite;
   private long menuStartTime;
   private boolean hasContinue = false;
   private int screenState = 0;
   private int crackStep = 0;
   private long animStartTime = 0L;
   private Vector helpText;
   private Vector aboutText;
   /**
    * Selection index counted without the continue entry, kept across menu instances so the same
    * item is highlighted again.
    */
   private static int lastSelected = -1;
   private boolean crackDone = false;

   public MainMenu(App app, boolean hasContinue) {
      super(app);
      this.hasContinue = hasContinue;
      if (hasContinue) {
         // With a saved game an extra first entry, Strings.texts[3], shifts every other item down
         // by one.
         this.items = new String[]{Strings.texts[3], Strings.texts[4], Strings.texts[5], Strings.texts[6], Strings.texts[9], Strings.texts[11]};
      } else {
         this.items = new String[]{Strings.texts[4], Strings.texts[5], Strings.texts[6], Strings.texts[9], Strings.texts[11]};
      }

      if (MainCanvas.isPaused()) {
         // Pauses 20 ms around each text wrap, yielding first when the canvas is paused.
         Thread.yield();
      }

      try {
         Thread.sleep(20L);
      } catch (Exception ignored) {
      }

      this.helpText = wrapText(Strings.texts[12], this.getListFont(), 170);
      this.aboutText = wrapText(Strings.texts[89], this.getListFont(), 170);
      if (MainCanvas.isPaused()) {
         Thread.yield();
      }

      try {
         Thread.sleep(20L);
      } catch (Exception ignored) {
      }

      this.indented = true;
      this.rowGap = 0;
      // Bounds are x, y, width and height; the height is trimmed to whole rows, e.g. a 20 px row
      // gives 6 rows and height 120.
      this.bounds = new int[]{70, 60, 206, 127};
      this.visibleRows = this.bounds[3] / this.rowHeight();
      this.bounds[3] = this.visibleRows * this.rowHeight();
      // Adds the continue offset back; a stored -1 (the continue item) becomes row 0 when there is
      // no continue entry.
      this.ensureVisible(Math.max(lastSelected + (this.hasContinue ? 1 : 0), 0));
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      this.drawHeader(graphics, false);
      BaseScreen.drawSplash(graphics, this.app.splash, this.app.splashPos[0], this.app.splashPos[1], this.menuStartTime);
      switch(this.screenState) {
      case 0:
         this.drawItems(graphics, Strings.rtl ? 24 : 20);
         // Scroll hints appear only after the startup countdown has ended.
         this.drawDecor(graphics, 1, this.canScroll() && this.cursor <= 0, this.canScroll() && this.cursor <= 0);
         return;
      case 1:
         this.drawMessageBox(graphics, this.helpText);
         this.drawDecor(graphics, 0, false, false);
         return;
      case 2:
         this.drawMessageBox(graphics, this.aboutText);
         this.drawDecor(graphics, 0, false, false);
         return;
      case 3:
         // After 1200 ms the screen goes black with the crack image centred on it.
         if (this.animStartTime + 900L + 300L <= System.currentTimeMillis()) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 208, 208);
            graphics.drawImage(this.crackImage, 104, 104, 3);
            return;
         }

         // From 900 to 1200 ms the crack image is drawn over the menu.
         if (this.animStartTime + 900L <= System.currentTimeMillis()) {
            graphics.drawImage(this.crackImage, 104, 104, 3);
            return;
         }

         // Until drawOverlay has shown the first two frames, paint draws no glass.
         if (!this.crackDone) {
            return;
         }

         // glass frame follows the elapsed share of the 900 ms animation
         int frame;
         // Picks the frame by elapsed time; with 6 frames, 450 ms gives frame 3, and late values
         // are capped at the last frame.
         if ((frame = (int)(System.currentTimeMillis() - this.animStartTime) * GameData.frames.length / 900) >= GameData.frames.length) {
            frame = GameData.frames.length - 1;
         }

         this.crackSprite.paintFrame(graphics, frame);
         return;
      default:
      }
   }

   public final void drawOverlay(Graphics graphics) {
      if (this.screenState == 3) {
         if (this.animStartTime + 900L > System.currentTimeMillis()) {
            int frame;
            // drawOverlay draws only frames 0 and 1; reaching frame 2 hands the animation over to
            // paint.
            if ((frame = (int)(System.currentTimeMillis() - this.animStartTime) * GameData.frames.length / 900) >= 2) {
               this.crackDone = true;
               return;
            }

            this.crackSprite.paintFrame(graphics, frame);
         }

      }
   }

   public final void handleKey(int key) {
      if (key != -50) {
         int next = this.selected;
         // Keys are ignored while the startup countdown is still running.
         if (this.cursor <= 0) {
            keySwitch:
            switch(key) {
            case 103:
               if (this.screenState == 0) {
                  --next;
                  if (next < 0) {
                     next = this.items.length - 1;
                  }

                  this.ensureVisible(next);
                  // Stored without the continue offset, e.g. row 2 with continue becomes 1.
                  lastSelected = next - (this.hasContinue ? 1 : 0);
               }
               break;
            case 104:
               if (this.screenState == 0) {
                  ++next;
                  if (next >= this.items.length) {
                     next = 0;
                  }

                  this.ensureVisible(next);
                  lastSelected = next - (this.hasContinue ? 1 : 0);
               }
               break;
            case 105:
            case 107:
               switch(this.screenState) {
               case 0:
                  // Removes the continue offset, so -1 means the continue entry and 0 is the next
                  // item.
                  switch(this.selected + (this.hasContinue ? -1 : 0)) {
                  case -1:
                     this.goScreen(3);
                     break keySwitch;
                  case 0:
                     // With a saved game the second item opens state 2 as a confirmation; without
                     // one it starts screen 1 directly.
                     if (this.hasContinue) {
                        this.screenState = 2;
                        this.app.canvas.setLines(Strings.texts[32], Strings.texts[33]);
                     } else {
                        this.goScreen(1);
                     }
                     break keySwitch;
                  case 1:
                     this.goScreen(5);
                     break keySwitch;
                  case 2:
                     this.goScreen(6);
                     break keySwitch;
                  case 3:
                     this.goScreen(7);
                  default:
                     break keySwitch;
                  case 4:
                     this.screenState = 1;
                     this.app.canvas.setLines(Strings.texts[32], Strings.texts[33]);
                     break keySwitch;
                  }
               case 1:
                  // Select in state 1 starts the animation: the glass sprite starts at y 208, the
                  // timer starts and the labels are cleared.
                  this.crackSprite = new Sprite();
                  this.crackSprite.setFrames(Sprite.loadImage("nasklo"), GameData.frames);
                  this.crackSprite.setPosition(104, 208);
                  this.crackSprite.zOrder = 3;
                  this.crackImage = Sprite.loadImage("prasklina");
                  this.animStartTime = System.currentTimeMillis();
                  this.screenState = 3;
                  this.app.canvas.setLines((String)null, (String)null);
                  return;
               case 2:
                  // Confirming in state 2 resets progress and frees resources before screen 1
                  // opens.
                  this.app.resetProgress();
                  this.app.clearResources();
                  this.goScreen(1);
                  return;
               default:
                  return;
               }
            case 106:
               switch(this.screenState) {
               case 0:
                  // In the list, key 106 opens the same text box as the last item; in either text
                  // box it returns to the list.
                  this.screenState = 1;
                  this.app.canvas.setLines(Strings.texts[32], Strings.texts[33]);
                  break;
               case 1:
               case 2:
                  this.screenState = 0;
                  this.app.canvas.setLines(Strings.texts[29], Strings.texts[30]);
               }
            }
         }

      }
   }

   public final void onShow() {
      // After 2300 ms the countdown drops by one per frame; 6 items give 18 frames.
      if (this.screenState == 0 && this.cursor > 0 && System.currentTimeMillis() - this.menuStartTime > 2300L) {
         --this.cursor;
      }

      if (this.screenState == 3) {
         // 2000 ms after the animation starts, control passes to screen 0.
         if (this.animStartTime + 900L + 300L + 800L <= System.currentTimeMillis()) {
            this.goScreen(0);
         }

         if (this.animStartTime + 900L > System.currentTimeMillis()) {
            // advance the sprite through the 15 movement steps not yet applied
            int step;
            // For example, at 300 ms the target step is 5; it never exceeds 14.
            if ((step = (int)(System.currentTimeMillis() - this.animStartTime) * 15 / 900) >= 15) {
               step = 14;
            }

            // crackStep counts the steps already applied, so a slow frame catches up several steps
            // in one pass.
            int pending = step - this.crackStep;

            for(int n = 0; n < pending && n >= 0; ++n) {
               ++this.crackStep;
               if (this.crackStep < 10) {
                  // Steps 1–9 move the sprite from y 84 down by up to 124 px, as a share out of
                  // 10000 from sliderA; steps 10–14 use sliderB over 20 px.
                  this.crackSprite.setPosition(104, 84 + 124 * GameData.sliderA[this.crackStep] / 10000);
               } else {
                  this.crackSprite.setPosition(104, 84 + 20 * GameData.sliderB[this.crackStep - 10] / 10000);
               }
            }
         }

      }
   }

   public final void load() {
      if (!firstRun) {
         this.cursor = 0;
         this.menuStartTime = 0L;
      } else {
         // Countdown length is three frames per item.
         this.cursor = this.items.length * 3;
         this.menuStartTime = System.currentTimeMillis();
         firstRun = false;
      }

      this.app.canvas.setLines(Strings.texts[29], Strings.texts[30]);
   }

   private void goScreen(int screenId) {
      this.app.showScreen(screenId);
   }
}
