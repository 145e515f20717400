/*
 * Runs the game loop on its own thread and paints the whole 208×208 screen. Each loop pass calls
 * the current screen's onShow as a per-frame update, or app.updatePaused while paused, then
 * repaints synchronously and sleeps so a frame takes about 100 ms. paint draws the screen plus two
 * bottom labels, or while paused a status box with a moving bar; the static overlay is painted
 * last in both cases. Key presses go to the overlay first, then through GameData.keyMap to the
 * screen. hideNotify and showNotify pause and restore the game through the static hidden, paused
 * and wasPaused flags, which setPaused also writes.
 */
package com.galsavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
   App app;
   private Screen currentScreen = null;
   public static Hud overlay;
   private static boolean paused = false;
   /**
    * Asks paint to draw the screen once more under the pause box; it is cleared after that one
    * paint.
    */
   private static boolean repaintPending = false;
   /**
    * Paused state that restoreGame puts back when the canvas is shown again.
    */
   private static boolean wasPaused = false;
   String line1 = " ";
   String line2 = " ";
   public static boolean transitioning = false;
   /**
    * True between hideNotify and showNotify; while set, keys, updates and repaints are skipped.
    */
   private static boolean hidden = false;
   public static String statusText = "";
   /**
    * Position of the pause bar's moving blocks, cycling from 0 to 15.
    */
   public static int animFrame = 8;
   /**
    * Drops a key that arrives while an earlier one is still being handled.
    */
   private boolean keyBusy = false;
   static long lastFrameTime = 0L;
   /**
    * Ends the run loop, after which app.shutdown is called.
    */
   static boolean stopped = false;

   public MainCanvas(App app) {
      this.app = app;
      this.setFullScreenMode(true);
      Thread thread;
      (thread = new Thread(this)).start();
      this.app.display.setCurrent(this);
   }

   public final void clearScreen() {
      this.currentScreen = null;
   }

   public final void setScreen(Screen screen, int screenId) {
      this.currentScreen = screen;
      // The screen's load runs on the caller's thread, right after it becomes current.
      this.currentScreen.load();
   }

   public static final void setPaused(boolean value) {
      paused = value;
      wasPaused = value;
      // Only entering pause requests the one-shot screen repaint; leaving pause does not.
      if (paused) {
         repaintPending = true;
      }

   }

   public static final boolean isPaused() {
      return paused;
   }

   public final void paint(Graphics graphics) {
      try {
         if (this.currentScreen != null && !paused) {
            // Screen errors are swallowed so the title labels are still drawn.
            try {
               this.currentScreen.paint(graphics);
            } catch (Exception ignored) {
            }

            drawTitleLines(graphics, this.line1, this.line2);
         } else {
            // While paused, the screen is redrawn only once after setPaused(true); later paints
            // draw just the box over what is already there.
            if (repaintPending) {
               repaintPending = false;
               if (this.currentScreen != null) {
                  try {
                     this.currentScreen.paint(graphics);
                  } catch (Exception ignored) {
                  }
               }
            }

            this.drawFrame(graphics);
         }
      } catch (Exception ignored) {
      }

      // Outside the try, so the overlay is drawn in every state.
      overlay.paint(graphics);
   }

   public final void drawFrame(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      graphics.setFont(Font.getFont(0, 0, 0));
      int fontHeight = graphics.getFont().getHeight();
      int lineHeight = fontHeight + 2;
      int boxHeight = lineHeight * 3;
      // Centres the box on y 104: a 14 px font gives lineHeight 16 and boxHeight 48, so top is 80
      // and the box spans y 76 to 140.
      int top = 104 - boxHeight / 2;
      graphics.setColor(0);
      graphics.fillRect(15, top - 4, 178, boxHeight + 8 + 8);
      graphics.setColor(16777215);
      graphics.drawRect(15, top - 4, 178, boxHeight + 8 + 8);
      graphics.drawString(statusText, 104, top + fontHeight / 2, 17);
      // The bar sits on the third text line of the box.
      int barY = top + 2 * lineHeight;
      graphics.setClip(19, barY, 170, 10);
      graphics.fillRect(19, barY, 170, 10);
      graphics.setColor(0);
      graphics.fillRect(20, barY + 1, 168, 8);
      graphics.setClip(20, barY, 168, 10);
      // two groups of blocks move towards each other across the bar
      int left = 20 + animFrame * 10;
      // For example, animFrame 3 gives left 50 and right 148, so the groups cover 50–80 and
      // 128–158; the clip hides any part past 20–188.
      int right = 188 - (animFrame + 1) * 10;

      for(int block = 0; block < 3; ++block) {
         // Colours are taken in reverse, so block 0 uses barColors[2].
         graphics.setColor(GameData.barColors[2 - block]);
         graphics.fillRect(left + block * 10, barY + 1, 10, 8);
         graphics.fillRect(right - block * 10, barY + 1, 10, 8);
      }

      // Moves one step per paused paint and wraps from 15 back to 0.
      ++animFrame;
      if (animFrame > 15) {
         animFrame = 0;
      }

   }

   public final void keyPressed(int keyCode) {
      // Key -50 is ignored completely, and the overlay can consume any other key before the screen
      // sees it.
      if (keyCode != -50) {
         if (!overlay.consumeKey(keyCode)) {
            if (!this.keyBusy) {
               this.keyBusy = true;

               try {
                  if (this.currentScreen != null && !paused && !hidden) {
                     // Math.abs lets negative device codes match keyMap entries; codes with no
                     // entry reach the screen unchanged.
                     int action = this.mapKey(Math.abs(keyCode));
                     this.currentScreen.handleKey(action);
                  }
               } catch (final Throwable ignored) {
               }

               // Reached even when the handler throws, because every Throwable is caught above.
               this.keyBusy = false;
            }
         }
      }
   }

   public final void keyReleased(int keyCode) {
      if (this.currentScreen != null && !paused && !hidden) {
         // Releases pass the raw key code, without keyMap translation.
         this.currentScreen.onKeyHeld(keyCode);
      }
   }

   private int mapKey(int keyCode) {
      for(int index = 0; index < GameData.keyMap.length; ++index) {
         // keyMap rows are pairs of raw code and action, and the first match wins.
         if (GameData.keyMap[index][0] == keyCode) {
            return GameData.keyMap[index][1];
         }
      }

      return keyCode;
   }

   public final void showNotify() {
      this.resumeGame();
   }

   public final void hideNotify() {
      MusicPlayer.stopPlayer();
      this.pauseGame();
   }

   public final void run() {
      while(!stopped) {
         lastFrameTime = System.currentTimeMillis();
         if (!hidden) {
            if (!paused) {
               if (this.currentScreen != null) {
                  // The screen's onShow serves as its per-frame update here.
                  this.currentScreen.onShow();
               }
            } else {
               this.app.updatePaused();
            }

            // hidden is checked again, so a hide that arrives during the update skips this
            // repaint.
            if (!hidden && Display.getDisplay(this.app).getCurrent() != null) {
               this.repaint();
               // serviceRepaints waits for paint to finish, so painting counts toward the frame
               // time.
               this.serviceRepaints();
            }
         }

         // aim for 100 ms per frame, with a longer minimum sleep while paused
         int delay;
         // For example, a 30 ms frame sleeps 70 ms, and a 95 ms frame is raised to 20 ms; while
         // paused the sleep is at least 400 ms.
         if ((delay = 100 - (int)(System.currentTimeMillis() - lastFrameTime)) < (paused ? 400 : 20)) {
            delay = paused ? 400 : 20;
         }

         Thread.yield();

         try {
            Thread.sleep((long)delay);
         } catch (Exception ignored) {
         }
      }

      this.app.shutdown();
   }

   public final void setLines(String left, String right) {
      String first = left;
      String second = right;
      this.line1 = first;
      this.line2 = second;
   }

   public final void pauseGame() {
      // Stops any held-key auto-scroll in ScrollList.
      ScrollList.scrollDirection = 0;
      // Only the first hide takes effect; it saves the paused state in wasPaused before forcing
      // pause.
      if (!hidden) {
         hidden = true;
         MusicPlayer.stopPlayer();
         wasPaused = paused;
         paused = true;
         transitioning = true;
         this.app.musicPlaying = false;
         // Resources are released and the labels removed only when the app has a screen.
         if (this.app.screen != null) {
            this.app.clearResources();
            this.setLines((String)null, (String)null);
         }

      }
   }

   public final void resumeGame() {
      if (hidden) {
         hidden = false;
         this.restoreGame();
      }
   }

   public final void restoreGame() {
      if (this.app.screen != null) {
         // Unloads the app screen before putting back the paused state saved by pauseGame.
         this.app.screen.unload();
      }

      paused = wasPaused;
   }

   public static final void drawTitleLines(Graphics graphics, String left, String right) {
      graphics.setFont(Font.getFont(0, 1, 16));
      // Labels use bottom-left anchors near the screen's bottom edge, shifted by Strings.yOffset
      // minus 2.
      int offset = Strings.yOffset - 2;
      // each label is drawn four times in black for an outline, then in color
      if (left != null) {
         graphics.setColor(0);
         graphics.drawString(left, 7, 207 + offset, 36);
         graphics.drawString(left, 9, 209 + offset, 36);
         graphics.drawString(left, 9, 207 + offset, 36);
         graphics.drawString(left, 7, 209 + offset, 36);
         graphics.setColor(16039238);
         graphics.drawString(left, 8, 208 + offset, 36);
      }

      if (right != null) {
         graphics.setColor(0);
         // The right label is placed so it ends at x 200, while the left one starts at x 8.
         int x = 200 - graphics.getFont().stringWidth(right);
         graphics.drawString(right, x - 1, 207 + offset, 36);
         graphics.drawString(right, x + 1, 209 + offset, 36);
         graphics.drawString(right, x + 1, 207 + offset, 36);
         graphics.drawString(right, x - 1, 209 + offset, 36);
         graphics.setColor(16039238);
         graphics.drawString(right, x, 208 + offset, 36);
      }

   }
}
