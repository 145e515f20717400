/*
 * Shows an animated loading panel while a background thread loads the image resources for the next
 * part of the game, then moves the game controller to a new state. A caller picks a stage and its
 * arguments through start2, which starts a thread that runs run. For the chosen stage, run stops
 * music, fills static image fields of MenuScreen, DuelScreen, Overlay or SplashScreen, and on
 * success calls Game.getController().changeState. For a duel it also builds each fighter's 18-row
 * sprite table from per-character frame tables, loading files named by framePath and reusing
 * sprites across rows. Meanwhile tick cycles five spinner images and paint2 draws the current one
 * with a caption; in stages 0 to 3 a failed image load ends run early with no state change.
 */
package unnamed;

import com.galsavel.App;
import com.galsavel.DuelScreen;
import com.galsavel.Fighter;
import com.galsavel.Game;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * run executes on its own thread, started by start2, and reads the stage, stageParam and stageData
 * fields that start2 sets before that thread starts. tick and paint2 animate the panel
 * independently of run and share only the frame and lastFrameTime fields with it.
 */
public final class LoadingScreen extends Panel implements Runnable {
   /**
    * Spinner images shown one at a time by paint2; the constructor loads them, and any slot whose
    * load did not complete stays null.
    */
   private Image[] frames;
   /**
    * Index into frames of the image paint2 draws; tick keeps it between 0 and frames.length - 1 by
    * wrapping to 0.
    */
   private int frame = 0;
   /**
    * System time in milliseconds of the last spinner advance; a value of 0 makes the next tick
    * advance at once, because 0 + 150 is below any current time.
    */
   private long lastFrameTime = 0L;
   /**
    * Selects the branch of run: 0 to 4 each load a different set of resources, and any other value
    * leaves run doing nothing beyond stopping music and resetting the spinner timer.
    */
   private int stage;
   /**
    * Stage argument whose type depends on the stage: stage 2 casts it to an int[] of two fighter
    * ids, stage 4 casts it to the MenuScreen it rebuilds, and the other stages ignore it.
    */
   private Object stageParam;
   /**
    * Read only by stage 2, which casts it to DuelScreen and takes that screen's left and right
    * fighters as the targets for the loaded sprites.
    */
   private Object stageData;

   public LoadingScreen() {
      try {
         // The array is allocated before any load, so frames.length stays 5 even when a load
         // throws part way through.
         this.frames = new Image[5];

         for(int i = 0; i < this.frames.length; ++i) {
            // The index is appended after the fixed prefix, so i = 0 gives "/gladius0000.png" and
            // i = 4 gives "/gladius0004.png".
            this.frames[i] = Image.createImage(new StringBuffer().append("/gladius000").append(i).append(".png").toString());
         }
      } catch (Exception e) {
         // A failed load is swallowed: images loaded before it stay in place, and the slot that
         // failed and all later slots remain null.
         ;
      }

   }

   /**
    * Loads the resources for the current stage and, when loading succeeds, hands control on
    * through changeState with a stage-specific state number. Each case ends with its own
    * changeState call, and most cases return early from a catch block so that no state change
    * happens after a failed load. Stage 4 has no try block, so an exception there leaves run and
    * ends the loader thread.
    */
   public final void run() {
      // Music is stopped before any loading, whichever stage was chosen.
      if(Game.music != null && Game.music.isPlaying()) {
         Game.music.stop();
      }

      // Resetting the timer makes the next tick step the spinner right away, whatever time the
      // previous loading run left behind.
      this.lastFrameTime = 0L;
      switch(this.stage) {
      // Stage 0 disposes the running duel, drops the splash screen and loads every image
      // MenuScreen needs, then creates the menu screen if none exists yet.
      case 0:
         try {
            Session session;
            (session = Game.session).duel.dispose();
            // After unload the reference is cleared, so a later null check elsewhere sees that the
            // splash screen is gone.
            if(Game.splash != null) {
               Game.splash.unload();
               Game.splash = null;
            }

            try {
               // One icon per entry in App.characters; iconImage catches its own failures and
               // returns null, so a missing icon leaves a null slot instead of aborting this
               // stage.
               MenuScreen.slotImages = new Image[App.characters.length];

               for(int i = 0; i < MenuScreen.slotImages.length; ++i) {
                  MenuScreen.slotImages[i] = iconImage(i);
               }

               MenuScreen.edgeImage = Image.createImage("/menu_meander.png");
               MenuScreen.titleImage = Image.createImage("/gladiator_logo.png");
               MenuScreen.spareImage = Image.createImage("/menu_eagle.png");
               MenuScreen.lockedImage = Image.createImage("/disable_grey.png");
               MenuScreen.slotFrame = Image.createImage("/border_vs.png");
               MenuScreen.cursorImage = Image.createImage("/border_selected.png");
               MenuScreen.barImage = Image.createImage("/attr_bar.png");
               MenuScreen.sliderKnob = Image.createImage("/attr_jewel.png");
               MenuScreen.footerImage = Image.createImage("/menu_vs.png");
               MenuScreen.selectedIcon = Image.createImage("/arrow_vs.png");
               MenuScreen.normalIcon = Image.createImage("/cross.png");
               MenuScreen.levelIcons = new Image[3];
               MenuScreen.levelIcons[0] = Image.createImage("/vict_bronze.png");
               MenuScreen.levelIcons[1] = Image.createImage("/vict_silver.png");
               MenuScreen.levelIcons[2] = Image.createImage("/vict_gold.png");
               // These two images are loaded only when still null, because stage 3 also loads
               // them; a copy loaded earlier is kept instead of being loaded a second time.
               if(MenuScreen.tileImage == null) {
                  MenuScreen.tileImage = Image.createImage("/menu_bgr.png");
               }

               if(MenuScreen.borderImage == null) {
                  MenuScreen.borderImage = Image.createImage("/menu_border.png");
               }

               MenuScreen.stripeImage = Image.createImage("/gradient.png");
               MenuScreen.logoImage = Image.createImage("/bg.png");
               MenuScreen.pointerImage = Image.createImage("/shadow.png");
               // Each character gets two sprites made from its first two idle frames; framePath(i,
               // 0, 0) and framePath(i, 0, 1) give, for i = 3, "/bul/bul_idle_1.png" and
               // "/bul/bul_idle_2.png".
               MenuScreen.spriteGrid = new Sprite[App.characters.length][2];

               for(int i = 0; i < MenuScreen.spriteGrid.length; ++i) {
                  MenuScreen.spriteGrid[i][0] = new Sprite(Image.createImage(framePath(i, 0, 0)));
                  MenuScreen.spriteGrid[i][1] = new Sprite(Image.createImage(framePath(i, 0, 1)));
               }
            } catch (Exception e) {
               // Any failed menu image returns at once, so the menu screen is not created and the
               // controller stays in its current state.
               return;
            }

            // The menu screen is built and its menus initialised only once; later visits to stage
            // 0 reuse the same instance with the freshly loaded images.
            if(Game.menuScreen == null) {
               Game.menuScreen = new MenuScreen();
               Game.menuScreen.initMenus();
            }
         } catch (Exception e) {
            return;
         }

         // Reached only when both try blocks complete; it passes state 0 with no argument.
         Game.getController().changeState(0, null);
         break;
      // Stage 1 resets App state, loads progress for the selected mode and loads the three Overlay
      // images before switching to state 2.
      case 1:
         // App.reset and progress.load sit outside the try block, so an exception from either one
         // leaves run instead of returning quietly.
         App.reset();
         Game.progress.load(App.selectedMode);

         try {
            // Any of the three overlay loads failing returns before the state change, so state 2
            // is entered only with all three images present.
            Overlay.arrowSprite = new Sprite(Image.createImage("/selected_wing.png"));
            Overlay.tileImage = Image.createImage("/filter.png");
            Overlay.arrowImage = Image.createImage("/soft_arrows.png");
         } catch (Exception e) {
            return;
         }

         Game.getController().changeState(2, null);
         return;
      // Stage 2 prepares a duel: it releases the menu images, loads the arena and HUD images,
      // builds both fighters' sprite tables, then prepares and restarts the battle before
      // switching to state 4.
      case 2:
         // The menu's images are released and the current duel disposed before the arena images
         // are loaded.
         Game.menuScreen.releaseImages();
         Game.session.duel.dispose();

         try {
            // A 200 ms pause follows the release; an interruption of the sleep is ignored and
            // loading carries on.
            Thread.sleep(200L);
         } catch (Exception e) {
            ;
         }

         int[] fighterIds;
         try {
            DuelScreen.trackTiles = new Image[6];

            for(int i = 0; i < DuelScreen.trackTiles.length; ++i) {
               // The colosseum set is used only when gameType is 4 and variant is 0; every other
               // combination uses the arena set. Files are numbered from 1, so i = 0 loads
               // "/colosseum/col_1.png" or "/arena/arena_1.png".
               if(App.gameType == 4 && App.variant == 0) {
                  DuelScreen.trackTiles[i] = Image.createImage(new StringBuffer().append("/colosseum/col_").append(i + 1).append(".png").toString());
               } else {
                  DuelScreen.trackTiles[i] = Image.createImage(new StringBuffer().append("/arena/arena_").append(i + 1).append(".png").toString());
               }
            }

            DuelScreen.hillTiles = new Image[6];

            // Same rule as the track tiles, so both tile arrays always come from the same set; i =
            // 5 loads "ctop_6.png" or "atop_6.png".
            for(int i = 0; i < DuelScreen.hillTiles.length; ++i) {
               if(App.gameType == 4 && App.variant == 0) {
                  DuelScreen.hillTiles[i] = Image.createImage(new StringBuffer().append("/colosseum/ctop_").append(i + 1).append(".png").toString());
               } else {
                  DuelScreen.hillTiles[i] = Image.createImage(new StringBuffer().append("/arena/atop_").append(i + 1).append(".png").toString());
               }
            }

            DuelScreen.topStrip = Image.createImage("/arena/sky.png");
            DuelScreen.shadowImage = Image.createImage("/shadow.png");
            DuelScreen.cornerSprite = new Sprite(Image.createImage("/corner_box.png"));
            DuelScreen.titleImage = Image.createImage("/noend.png");
            DuelScreen.skyTile = Image.createImage("/arena/sand.png");
            DuelScreen.bottomBar = Image.createImage("/menu_border.png");
            DuelScreen.meterIcon = Image.createImage("/spec_bar.png");
            DuelScreen.meterEnd = Image.createImage("/spec_adjust.png");
            DuelScreen.meterFill = Image.createImage("/spec_mark.png");
            DuelScreen.waveTile = Image.createImage("/attack_grey.png");
            DuelScreen.nameBadge = Image.createImage("/menu_eagle.png");
            DuelScreen.arrowSprite = new Sprite(Image.createImage("/arena/sparkle.png"));
            Image image = Image.createImage("/arena/blood.png");
            // The blood image is cut into frames half its width and its full height, giving two
            // frames side by side; an 80-pixel-wide image yields two 40-pixel frames.
            DuelScreen.buttonSprite = new Sprite(image, image.getWidth() / 2, image.getHeight());
            DuelScreen.heartImage = Image.createImage("/attr_jewel.png");
            DuelScreen.resultBanner = Image.createImage("/def_blood.png");
            image = Image.createImage("/numbers.png");
            // The numbers image is cut into ten frames of equal width; a 100-pixel-wide image
            // gives 10-pixel frames, with frame k starting at x = 10k.
            DuelScreen.digitSprite = new Sprite(image, image.getWidth() / 10, image.getHeight());
            DuelScreen.powerBars = new Image[2];
            DuelScreen.powerBars[0] = Image.createImage("/fame_blue.png");
            DuelScreen.powerBars[1] = Image.createImage("/fame_red.png");
            image = Image.createImage("/border_arrow.png");
            DuelScreen.endArrowSprite = new Sprite(image);
            // Variant 4 loads the set of tut_ images; every other variant loads the three h images
            // and the three victory medal images. Fields that belong to the branch not taken keep
            // whatever values they held before.
            if(App.variant == 4) {
               DuelScreen.panelImage = Image.createImage("/tut_proximo.png");
               DuelScreen.buttonImage = Image.createImage("/tut_dpad.png");
               DuelScreen.labelA = Image.createImage("/tut_press.png");
               DuelScreen.labelB = Image.createImage("/tut_hold.png");
               DuelScreen.markerImage = Image.createImage("/tut_num1.png");
               DuelScreen.markerShadow = Image.createImage("/tut_num2.png");
               Image.createImage("/tut_num3.png");
               DuelScreen.prizeIcon = Image.createImage("/tut_but_hold.png");
               DuelScreen.hitIcon = Image.createImage("/tut_but_press.png");
               DuelScreen.knobSprite = new Sprite(Image.createImage("/tut_arrow_hold.png"));
               DuelScreen.dragSprite = new Sprite(Image.createImage("/tut_arrow_press.png"));
               DuelScreen.rightCap = Image.createImage("/tut_hash.png");
               Image.createImage("/tut_hash_press.png");
               Image.createImage("/tut_hash_hold.png");
               DuelScreen.leftCap = Image.createImage("/tut_star.png");
               DuelScreen.flagOn = Image.createImage("/tut_star_press.png");
               DuelScreen.flagOff = Image.createImage("/tut_star_hold.png");
            } else {
               DuelScreen.penaltyImages = new Image[3];
               DuelScreen.penaltyImages[0] = Image.createImage("/h1.png");
               DuelScreen.penaltyImages[1] = Image.createImage("/h2.png");
               DuelScreen.penaltyImages[2] = Image.createImage("/h3.png");
               DuelScreen.levelDigits = new Image[3];
               DuelScreen.levelDigits[0] = Image.createImage("/vict_bronze.png");
               DuelScreen.levelDigits[1] = Image.createImage("/vict_silver.png");
               DuelScreen.levelDigits[2] = Image.createImage("/vict_gold.png");
            }
         } catch (Exception e) {
            return;
         }

         try {
            // stageParam must be an int[] with at least two entries; a wrong type or a shorter
            // array throws, and the catch below ends the stage.
            fighterIds = (int[])((int[])this.stageParam);
            // The battle is started with both ids before the fighters are fetched, so the sprite
            // loading below works on the players that this call sets up.
            Game.session.duel.startBattle(fighterIds[0], fighterIds[1]);

            // The loop runs once per id; index 0 fills the left fighter and every higher index
            // fills the right fighter of the DuelScreen held in stageData.
            for(int i = 0; i < fighterIds.length; ++i) {
               Fighter fighter;
               if(i == 0) {
                  fighter = ((DuelScreen)this.stageData).getLeftPlayer();
               } else {
                  fighter = ((DuelScreen)this.stageData).getRightPlayer();
               }

               // The portrait is chosen by fighter.characterIndex, while the frame table and the
               // loading branch below are chosen by the id in fighterIds[i]. ingameImage returns
               // null on failure instead of throwing.
               fighter.portrait = ingameImage(fighter.characterIndex);
               int[][] frameCounts = null;
               // Picks the frame table that fixes how many slots each animation row has. An id
               // outside 0 to 8 leaves frameCounts null, so newSpriteGrid throws and the catch
               // below ends the stage with no state change.
               switch(fighterIds[i]) {
               case 0:
                  frameCounts = Fighter.maceFrames;
                  break;
               case 1:
                  frameCounts = Fighter.amazonFrames;
                  break;
               case 2:
                  frameCounts = Fighter.jubaFrames;
                  break;
               case 3:
                  frameCounts = Fighter.bulFrames;
                  break;
               case 4:
                  frameCounts = Fighter.tridentFrames;
                  break;
               case 5:
                  frameCounts = Fighter.hagenFrames;
                  break;
               case 6:
                  frameCounts = Fighter.tigerFrames;
                  break;
               case 7:
                  frameCounts = Fighter.maximusFrames;
                  break;
               case 8:
                  frameCounts = Fighter.commodusFrames;
               }

               // Every row is allocated but its slots start null; only the slots filled below, by
               // loadFrames or by direct assignment, hold sprites.
               fighter.frames = newSpriteGrid(18, frameCounts);
               // The check needs i == 1, so the left fighter is always loaded in full first. The
               // copy goes through the players of Game.session.duel, and netFrames is shared the
               // same way, so two id-4 fighters use a single pair of net sprites.
               if(i == 1 && fighterIds[0] == fighterIds[1]) {
                  // both sides use the same fighter, so the frames loaded for the left one are shared
                  Game.session.duel.getRightPlayer().frames = Game.session.duel.getLeftPlayer().frames;
                  Game.session.duel.getRightPlayer().netFrames = Game.session.duel.getLeftPlayer().netFrames;
               } else {
                  // In each branch, rows whose every slot has its own file are filled by
                  // loadFrames, and the other rows are filled slot by slot, often with a sprite
                  // that is already in another slot. Such slots hold the same Sprite object, not a
                  // copy. An alias must come after its source is loaded, or it stores null. Every
                  // index written must fit the row length from the frame table, or an
                  // ArrayIndexOutOfBoundsException ends the stage.
                  switch(fighterIds[i]) {
                  // Id 0 has its whole table built by loadAllFrames.
                  case 0:
                     loadAllFrames(fighter);
                     break;
                  // Id 1 first loads the static Fighter.knifeSprite, which is shared by every
                  // Fighter, then loads ten full rows before the mixed rows that borrow from them.
                  case 1:
                     Fighter.knifeSprite = new Sprite(Image.createImage("/amazon/knife.png"));
                     loadFrames(fighter, 1);
                     loadFrames(fighter, 2);
                     loadFrames(fighter, 5);
                     loadFrames(fighter, 6);
                     loadFrames(fighter, 7);
                     loadFrames(fighter, 3);
                     loadFrames(fighter, 0);
                     loadFrames(fighter, 9);
                     loadFrames(fighter, 8);
                     loadFrames(fighter, 13);
                     // Rows 12 and 15 both end up on the third death frame, so row 13 must be
                     // loaded before these two lines.
                     fighter.frames[12][0] = fighter.frames[13][2];
                     fighter.frames[15][0] = fighter.frames[12][0];
                     // Row 14 is made from walk and idle frames: forward 1 and 2, idle 1, then
                     // backward 1 and 2.
                     fighter.frames[14][0] = fighter.frames[1][0];
                     fighter.frames[14][1] = fighter.frames[1][1];
                     fighter.frames[14][2] = fighter.frames[0][0];
                     fighter.frames[14][3] = fighter.frames[2][0];
                     fighter.frames[14][4] = fighter.frames[2][1];
                     // Row 4 has two stun files, and its third slot repeats the first sprite.
                     fighter.frames[4][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 4, 0)));
                     fighter.frames[4][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 4, 1)));
                     fighter.frames[4][2] = fighter.frames[4][0];
                     // framePath maps animations 10 and 11 to the same "combo" name, so index 11
                     // with frame 0 loads combo_1 and with frame 1 loads combo_2. Rows 10 and 11
                     // each pair one combo frame with the second attacks frame.
                     fighter.frames[10][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 0)));
                     fighter.frames[10][1] = fighter.frames[5][1];
                     fighter.frames[11][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 1)));
                     fighter.frames[11][1] = fighter.frames[5][1];
                     // Row 16 reuses the first two cheer frames that loadFrames put in row 3
                     // above.
                     fighter.frames[16][0] = fighter.frames[3][0];
                     fighter.frames[16][1] = fighter.frames[3][1];
                     break;
                  // Id 2 loads idle, forward and backward in full, then builds the death row by
                  // hand from four files spread over six slots.
                  case 2:
                     loadFrames(fighter, 0);
                     loadFrames(fighter, 1);
                     loadFrames(fighter, 2);
                     // The death row runs files 1, 2, 1, 2, 3, 4, so its slots 2 and 3 share
                     // sprites with slots 0 and 1.
                     fighter.frames[13][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 0)));
                     fighter.frames[13][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 1)));
                     fighter.frames[13][2] = fighter.frames[13][0];
                     fighter.frames[13][3] = fighter.frames[13][1];
                     fighter.frames[13][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 2)));
                     fighter.frames[13][5] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 3)));
                     loadFrames(fighter, 7);
                     // Row 3 has two cheer files, and its third slot repeats the first.
                     fighter.frames[3][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 0)));
                     fighter.frames[3][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 1)));
                     fighter.frames[3][2] = fighter.frames[3][0];
                     loadFrames(fighter, 9);
                     loadFrames(fighter, 5);
                     // Row 4 places the two stun files between the forward frames (slots 0 and 1)
                     // and the backward frames (slots 4 and 5).
                     fighter.frames[4][0] = fighter.frames[1][0];
                     fighter.frames[4][1] = fighter.frames[1][1];
                     fighter.frames[4][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 4, 0)));
                     fighter.frames[4][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 4, 1)));
                     fighter.frames[4][4] = fighter.frames[2][0];
                     fighter.frames[4][5] = fighter.frames[2][1];
                     loadFrames(fighter, 6);
                     // Slot 0 takes the first heavy frame, which is why row 6 is loaded at the
                     // line before; slots 1 to 4 are fierce files 1 to 4, and the row ends on the
                     // two forward frames.
                     fighter.frames[8][0] = fighter.frames[6][0];
                     fighter.frames[8][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 0)));
                     fighter.frames[8][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 1)));
                     fighter.frames[8][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 2)));
                     fighter.frames[8][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 3)));
                     fighter.frames[8][5] = fighter.frames[1][0];
                     fighter.frames[8][6] = fighter.frames[1][1];
                     fighter.frames[12][0] = fighter.frames[13][1];
                     fighter.frames[15][0] = fighter.frames[13][1];
                     fighter.frames[14][0] = fighter.frames[1][0];
                     fighter.frames[14][1] = fighter.frames[1][1];
                     fighter.frames[14][2] = fighter.frames[0][0];
                     fighter.frames[14][3] = fighter.frames[1][0];
                     fighter.frames[14][4] = fighter.frames[1][1];
                     fighter.frames[16][0] = fighter.frames[3][0];
                     fighter.frames[16][1] = fighter.frames[3][1];
                     fighter.frames[10][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 10, 0)));
                     fighter.frames[10][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 10, 1)));
                     // Row 11 borrows slots 7 and 8 of row 9, so for id 2 the frame table must
                     // give row 9 at least nine slots, since loadFrames filled it from its table
                     // length.
                     fighter.frames[11][0] = fighter.frames[9][7];
                     fighter.frames[11][1] = fighter.frames[9][8];
                     break;
                  // Id 3 loads nine rows in full, then builds death, critical, special, combo and
                  // cheer-derived rows by hand.
                  case 3:
                     loadFrames(fighter, 1);
                     loadFrames(fighter, 2);
                     loadFrames(fighter, 5);
                     loadFrames(fighter, 4);
                     loadFrames(fighter, 6);
                     loadFrames(fighter, 7);
                     loadFrames(fighter, 3);
                     loadFrames(fighter, 0);
                     loadFrames(fighter, 8);
                     // The death row uses files 1, 2, 1, 3, 4; the repeat in slot 2 is the same
                     // sprite as slot 0.
                     fighter.frames[13][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 0)));
                     fighter.frames[13][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 1)));
                     fighter.frames[13][2] = fighter.frames[13][0];
                     fighter.frames[13][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 2)));
                     fighter.frames[13][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 3)));
                     fighter.frames[12][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 12, 0)));
                     fighter.frames[15][0] = fighter.frames[12][0];
                     fighter.frames[14][0] = fighter.frames[1][0];
                     fighter.frames[14][1] = fighter.frames[1][1];
                     fighter.frames[14][2] = fighter.frames[0][0];
                     fighter.frames[14][3] = fighter.frames[2][0];
                     // Row 9 does not follow file order: slot 5 loads framePath index 2 (file 3)
                     // and slot 6 loads index 5 (file 6), while slots 2 and 7 reuse the second
                     // attacks frame and slot 8 repeats slot 6.
                     fighter.frames[9][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 0)));
                     fighter.frames[9][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 1)));
                     fighter.frames[9][2] = fighter.frames[5][1];
                     fighter.frames[9][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 3)));
                     fighter.frames[9][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 4)));
                     fighter.frames[9][5] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 2)));
                     fighter.frames[9][6] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 5)));
                     fighter.frames[9][7] = fighter.frames[5][1];
                     fighter.frames[9][8] = fighter.frames[9][6];
                     // Row 11 starts with combo_2 and then combo_1, repeats combo_2, adds combo_3
                     // and ends on special slot 4; row 10 uses combo_4 with the second attacks
                     // frame.
                     fighter.frames[11][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 1)));
                     fighter.frames[11][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 0)));
                     fighter.frames[11][2] = fighter.frames[11][0];
                     fighter.frames[11][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 2)));
                     fighter.frames[11][4] = fighter.frames[9][4];
                     fighter.frames[10][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 3)));
                     fighter.frames[10][1] = fighter.frames[5][1];
                     // Only one slot of row 16 is filled here; any further slot given by the frame
                     // table stays null.
                     fighter.frames[16][0] = fighter.frames[3][0];
                     break;
                  // Id 4 loads two net sprites into netFrames, which other ids never set, then
                  // loads five rows in full and builds the rest by hand.
                  case 4:
                     fighter.netFrames = new Sprite[2];
                     fighter.netFrames[0] = new Sprite(Image.createImage("/trident/tri_net_1.png"));
                     fighter.netFrames[1] = new Sprite(Image.createImage("/trident/tri_net_2.png"));
                     loadFrames(fighter, 0);
                     loadFrames(fighter, 1);
                     loadFrames(fighter, 2);
                     loadFrames(fighter, 13);
                     loadFrames(fighter, 7);
                     fighter.frames[3][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 0)));
                     fighter.frames[3][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 1)));
                     fighter.frames[3][2] = fighter.frames[3][0];
                     // Special row 9 has six files, and slot 6 repeats slot 4.
                     fighter.frames[9][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 0)));
                     fighter.frames[9][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 1)));
                     fighter.frames[9][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 2)));
                     fighter.frames[9][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 3)));
                     fighter.frames[9][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 4)));
                     fighter.frames[9][5] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 5)));
                     fighter.frames[9][6] = fighter.frames[9][4];
                     fighter.frames[5][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 5, 0)));
                     fighter.frames[5][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 5, 1)));
                     fighter.frames[5][2] = fighter.frames[5][0];
                     fighter.frames[4][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 4, 0)));
                     fighter.frames[4][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 4, 1)));
                     fighter.frames[4][2] = fighter.frames[4][0];
                     // Row 8 opens with the two forward frames, plays fierce files 1 to 4, then
                     // repeats fierce 1 (slot 2) and forward 2 (slot 1).
                     fighter.frames[8][0] = fighter.frames[1][0];
                     fighter.frames[8][1] = fighter.frames[1][1];
                     fighter.frames[8][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 0)));
                     fighter.frames[8][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 1)));
                     fighter.frames[8][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 2)));
                     fighter.frames[8][5] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 3)));
                     fighter.frames[8][6] = fighter.frames[8][2];
                     fighter.frames[8][7] = fighter.frames[8][1];
                     // Row 6 leads with the first forward frame, followed by heavy files 1 to 3.
                     fighter.frames[6][0] = fighter.frames[1][0];
                     fighter.frames[6][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 0)));
                     fighter.frames[6][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 1)));
                     fighter.frames[6][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 2)));
                     fighter.frames[12][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 12, 0)));
                     fighter.frames[15][0] = fighter.frames[12][0];
                     fighter.frames[14][0] = fighter.frames[1][0];
                     fighter.frames[14][1] = fighter.frames[1][1];
                     fighter.frames[14][2] = fighter.frames[0][0];
                     fighter.frames[14][3] = fighter.frames[1][0];
                     fighter.frames[14][4] = fighter.frames[1][1];
                     fighter.frames[16][0] = fighter.frames[3][0];
                     fighter.frames[16][1] = fighter.frames[3][1];
                     // Row 10 holds just the second stun frame, and row 11 holds combo_1 and
                     // combo_2.
                     fighter.frames[10][0] = fighter.frames[4][1];
                     fighter.frames[11][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 0)));
                     fighter.frames[11][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 1)));
                     break;
                  // Id 5 loads idle, forward and backward, builds death, cheer and special by
                  // hand, then loads attacks, stun and fierce in full.
                  case 5:
                     loadFrames(fighter, 0);
                     loadFrames(fighter, 1);
                     loadFrames(fighter, 2);
                     fighter.frames[13][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 0)));
                     fighter.frames[13][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 1)));
                     fighter.frames[13][2] = fighter.frames[13][0];
                     fighter.frames[13][3] = fighter.frames[13][1];
                     fighter.frames[13][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 2)));
                     fighter.frames[13][5] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 13, 3)));
                     loadFrames(fighter, 7);
                     fighter.frames[3][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 0)));
                     fighter.frames[3][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 1)));
                     fighter.frames[3][2] = fighter.frames[3][0];
                     // Special slots 4 and 5 load files 6 and 5 in that order, since framePath
                     // adds one to the index: index 5 becomes "_6.png".
                     fighter.frames[9][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 0)));
                     fighter.frames[9][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 1)));
                     fighter.frames[9][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 2)));
                     fighter.frames[9][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 3)));
                     fighter.frames[9][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 5)));
                     fighter.frames[9][5] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 4)));
                     loadFrames(fighter, 5);
                     loadFrames(fighter, 4);
                     loadFrames(fighter, 8);
                     // Row 6 has ten slots: heavy 1, then heavy 2 and 3 alternating four times,
                     // and finally heavy 4 in slot 9.
                     fighter.frames[6][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 0)));
                     fighter.frames[6][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 1)));
                     fighter.frames[6][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 2)));
                     fighter.frames[6][3] = fighter.frames[6][1];
                     fighter.frames[6][4] = fighter.frames[6][2];
                     fighter.frames[6][5] = fighter.frames[6][1];
                     fighter.frames[6][6] = fighter.frames[6][2];
                     fighter.frames[6][7] = fighter.frames[6][1];
                     fighter.frames[6][8] = fighter.frames[6][2];
                     fighter.frames[6][9] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 3)));
                     fighter.frames[12][0] = fighter.frames[13][1];
                     fighter.frames[15][0] = fighter.frames[13][1];
                     fighter.frames[14][0] = fighter.frames[1][0];
                     fighter.frames[14][1] = fighter.frames[1][1];
                     fighter.frames[14][2] = fighter.frames[0][0];
                     fighter.frames[14][3] = fighter.frames[1][0];
                     fighter.frames[14][4] = fighter.frames[1][1];
                     fighter.frames[16][0] = fighter.frames[3][0];
                     fighter.frames[16][1] = fighter.frames[3][1];
                     fighter.frames[10][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 10, 0)));
                     fighter.frames[10][1] = fighter.frames[5][1];
                     fighter.frames[11][0] = fighter.frames[5][0];
                     fighter.frames[11][1] = fighter.frames[8][3];
                     fighter.frames[11][2] = fighter.frames[8][2];
                     fighter.frames[11][3] = fighter.frames[8][3];
                     break;
                  // Id 6 loads no backward files: row 2 is row 1 in reverse order, so backward
                  // plays forward 2 and then forward 1.
                  case 6:
                     loadFrames(fighter, 0);
                     loadFrames(fighter, 1);
                     fighter.frames[2][0] = fighter.frames[1][1];
                     fighter.frames[2][1] = fighter.frames[1][0];
                     loadFrames(fighter, 13);
                     loadFrames(fighter, 7);
                     fighter.frames[3][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 0)));
                     fighter.frames[3][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 1)));
                     fighter.frames[3][2] = fighter.frames[3][0];
                     loadFrames(fighter, 9);
                     fighter.frames[5][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 5, 0)));
                     fighter.frames[5][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 5, 1)));
                     fighter.frames[5][2] = fighter.frames[5][0];
                     fighter.frames[4][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 4, 0)));
                     fighter.frames[4][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 4, 1)));
                     fighter.frames[4][2] = fighter.frames[4][0];
                     loadFrames(fighter, 8);
                     loadFrames(fighter, 6);
                     fighter.frames[12][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 12, 0)));
                     fighter.frames[15][0] = fighter.frames[12][0];
                     fighter.frames[14][0] = fighter.frames[1][0];
                     fighter.frames[14][1] = fighter.frames[1][1];
                     fighter.frames[14][2] = fighter.frames[0][0];
                     fighter.frames[14][3] = fighter.frames[1][0];
                     fighter.frames[14][4] = fighter.frames[1][1];
                     fighter.frames[16][0] = fighter.frames[3][0];
                     fighter.frames[16][1] = fighter.frames[3][1];
                     // Row 10 starts with the third attacks file, loaded as a fresh sprite rather
                     // than taken from row 5, and continues with combo_1; row 11 runs combo_2,
                     // that same attacks sprite, then combo_3.
                     fighter.frames[10][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 5, 2)));
                     fighter.frames[10][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 10, 0)));
                     fighter.frames[11][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 10, 1)));
                     fighter.frames[11][1] = fighter.frames[10][0];
                     fighter.frames[11][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 2)));
                     break;
                  // Id 7 loads eight rows in full, then builds rows 3, 8, 10, 11, 12 and 9 from
                  // special and fierce files.
                  case 7:
                     loadFrames(fighter, 13);
                     loadFrames(fighter, 5);
                     loadFrames(fighter, 4);
                     loadFrames(fighter, 6);
                     loadFrames(fighter, 7);
                     loadFrames(fighter, 0);
                     loadFrames(fighter, 1);
                     loadFrames(fighter, 2);
                     fighter.frames[3][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 0)));
                     fighter.frames[3][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 1)));
                     fighter.frames[3][2] = fighter.frames[3][0];
                     // Slot 3 creates a second Sprite from the same file as slot 0; unlike slot 2
                     // it is a separate object with its own frame and position state.
                     fighter.frames[3][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 0)));
                     // Row 8 uses special files 1 (twice, same sprite), 2 and 3, then fierce 1;
                     // row 10 uses special 4 and row 11 uses special 6, 7 and 6 again.
                     fighter.frames[8][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 0)));
                     fighter.frames[8][1] = fighter.frames[8][0];
                     fighter.frames[8][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 1)));
                     fighter.frames[8][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 2)));
                     fighter.frames[8][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 8, 0)));
                     fighter.frames[10][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 3)));
                     fighter.frames[10][1] = fighter.frames[5][1];
                     fighter.frames[11][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 5)));
                     fighter.frames[11][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 6)));
                     fighter.frames[11][2] = fighter.frames[11][0];
                     fighter.frames[12][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 12, 0)));
                     fighter.frames[15][0] = fighter.frames[12][0];
                     // Row 9 is rebuilt last because it reuses sprites from rows 8, 10 and 11,
                     // which must already be set; only slot 5 loads a new file, special 5.
                     fighter.frames[9][0] = fighter.frames[8][0];
                     fighter.frames[9][1] = fighter.frames[8][0];
                     fighter.frames[9][2] = fighter.frames[8][2];
                     fighter.frames[9][3] = fighter.frames[8][3];
                     fighter.frames[9][4] = fighter.frames[10][0];
                     fighter.frames[9][5] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 4)));
                     fighter.frames[9][6] = fighter.frames[11][0];
                     fighter.frames[9][7] = fighter.frames[11][1];
                     fighter.frames[9][8] = fighter.frames[9][6];
                     fighter.frames[14][0] = fighter.frames[1][0];
                     fighter.frames[14][1] = fighter.frames[1][1];
                     fighter.frames[14][2] = fighter.frames[0][0];
                     fighter.frames[14][3] = fighter.frames[2][0];
                     fighter.frames[14][4] = fighter.frames[2][1];
                     fighter.frames[16][0] = fighter.frames[3][0];
                     fighter.frames[16][1] = fighter.frames[3][1];
                     break;
                  // Id 8 loads eight rows in full, then builds cheer, heavy, special, critical and
                  // combo rows by hand.
                  case 8:
                     loadFrames(fighter, 0);
                     loadFrames(fighter, 1);
                     loadFrames(fighter, 2);
                     loadFrames(fighter, 13);
                     loadFrames(fighter, 7);
                     fighter.frames[3][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 0)));
                     fighter.frames[3][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 1)));
                     fighter.frames[3][2] = fighter.frames[3][0];
                     loadFrames(fighter, 5);
                     loadFrames(fighter, 4);
                     loadFrames(fighter, 8);
                     // Row 6 mixes heavy files 1 and 2, the second attacks frame, then heavy files
                     // 3 and 4, so row 5 must be loaded before this block.
                     fighter.frames[6][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 0)));
                     fighter.frames[6][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 1)));
                     fighter.frames[6][2] = fighter.frames[5][1];
                     fighter.frames[6][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 2)));
                     fighter.frames[6][4] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 3)));
                     // Row 9 uses special files 1, 2 and 3, repeats special 2 in slot 3, and ends
                     // on heavy 2 from row 6.
                     fighter.frames[9][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 0)));
                     fighter.frames[9][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 1)));
                     fighter.frames[9][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 9, 2)));
                     fighter.frames[9][3] = fighter.frames[9][1];
                     fighter.frames[9][4] = fighter.frames[6][1];
                     fighter.frames[12][0] = fighter.frames[13][2];
                     fighter.frames[15][0] = fighter.frames[13][2];
                     fighter.frames[14][0] = fighter.frames[1][0];
                     fighter.frames[14][1] = fighter.frames[1][1];
                     fighter.frames[14][2] = fighter.frames[0][0];
                     fighter.frames[14][3] = fighter.frames[1][0];
                     fighter.frames[14][4] = fighter.frames[1][1];
                     fighter.frames[16][0] = fighter.frames[3][0];
                     fighter.frames[16][1] = fighter.frames[3][1];
                     fighter.frames[10][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 10, 0)));
                     fighter.frames[10][1] = fighter.frames[5][1];
                     fighter.frames[11][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 1)));
                     fighter.frames[11][1] = fighter.frames[5][1];
                  }

                  // Every fighter loaded by a branch above, rather than shared, gets the first
                  // block frame in row 17 slot 0; this needs row 7 loaded, which each branch and
                  // loadAllFrames do.
                  fighter.frames[17][0] = fighter.frames[7][0];
               }
            }
         } catch (Exception e) {
            // Any exception while building the fighters ends the stage here, before prepareBattle,
            // so the controller is not moved to the duel state.
            Exception error = e;
            error.toString();
            return;
         }

         // Runs only after both fighters have their sprites; the battle is prepared and the round
         // restarted before the switch to state 4.
         Game.session.duel.prepareBattle();
         Game.session.duel.restartRound();
         Game.getController().changeState(4, null);
         return;
      // Stage 3 loads the three intro logo frames, two intro images and the menu border and tile,
      // then initialises the splash screen and switches to state 7.
      case 3:
         try {
            SplashScreen.introFrames = new Image[3];
            SplashScreen.introFrames[0] = Image.createImage("/logo_fishlabs.png");
            SplashScreen.introFrames[1] = Image.createImage("/logo_dreamworks.png");
            SplashScreen.introFrames[2] = Image.createImage("/logo_universal.png");
            SplashScreen.logoImage = Image.createImage("/intro_1.png");
            SplashScreen.logoImageAlt = Image.createImage("/intro_2.png");
            // Loading the border and tile here lets stage 0 skip them, since it loads them only
            // while they are null.
            MenuScreen.borderImage = Image.createImage("/menu_border.png");
            MenuScreen.tileImage = Image.createImage("/menu_bgr.png");
            // Game.splash must already exist; if init or any load throws, the catch returns
            // without a state change.
            Game.splash.init();
            Game.getController().changeState(7, null);
            return;
         } catch (Exception e) {
            return;
         }
      // Stage 4 reloads progress, retitles and rebuilds the MenuScreen given in stageParam,
      // selects the current mode in item 13 of its menu, clears App state and switches to state 9.
      case 4:
         // Nothing in this stage is guarded, so a wrong stageParam type or a failed call ends the
         // thread with an uncaught exception.
         Game.progress.load(App.selectedMode);
         ((MenuScreen)this.stageParam).infoBar.setTitle(Localizer.getString(19));
         ((MenuScreen)this.stageParam).initMenus();
         ((MenuScreen)this.stageParam).menu.setItem(13, App.selectedMode);
         // The mode is written into the menu before App.clearState runs.
         App.clearState();
         Game.getController().changeState(9, null);
      }

   }

   // allocates one sprite row per animation, sized from the fighter's frame table
   private static Sprite[][] newSpriteGrid(int count, int[][] frameCounts) {
      // There are always 18 rows, so frameCounts must have at least 18 rows; only each row's
      // length is read, never its values.
      Sprite[][] grid = new Sprite[18][];

      for(int i = 0; i < 18; ++i) {
         grid[i] = new Sprite[frameCounts[i].length];
      }

      return grid;
   }

   // builds the resource path of one animation frame of a fighter
   private static String framePath(int character, int animation, int index) {
      // Builds folder prefix + animation name + "_" + (index + 1) + ".png"; for example
      // framePath(4, 9, 2) gives "/trident/tri_attack_spec_3.png".
      String path = null;
      switch(character) {
      case 0:
         path = "/mace/mac_";
         break;
      case 1:
         path = "/amazon/ama_";
         break;
      case 2:
         path = "/juba/jub_";
         break;
      case 3:
         path = "/bul/bul_";
         break;
      case 4:
         path = "/trident/tri_";
         break;
      case 5:
         path = "/hagen/hag_";
         break;
      case 6:
         path = "/tiger/tig_";
         break;
      case 7:
         path = "/maximus/max_";
         break;
      case 8:
         path = "/commodus/com_";
      }

      // Animations 10 and 11 share the name "combo", and 12 and 15 share "critical", so each pair
      // resolves to the same file for the same index.
      switch(animation) {
      case 0:
         path = new StringBuffer().append(path).append("idle").toString();
         break;
      case 1:
         path = new StringBuffer().append(path).append("forward").toString();
         break;
      case 2:
         path = new StringBuffer().append(path).append("backward").toString();
         break;
      case 3:
         path = new StringBuffer().append(path).append("cheer").toString();
         break;
      case 4:
         path = new StringBuffer().append(path).append("attack_stun").toString();
         break;
      case 5:
         path = new StringBuffer().append(path).append("attacks").toString();
         break;
      case 6:
         path = new StringBuffer().append(path).append("attack_heavy").toString();
         break;
      case 7:
         path = new StringBuffer().append(path).append("block").toString();
         break;
      case 8:
         path = new StringBuffer().append(path).append("attack_fierce").toString();
         break;
      case 9:
         path = new StringBuffer().append(path).append("attack_spec").toString();
         break;
      case 10:
      case 11:
         path = new StringBuffer().append(path).append("combo").toString();
         break;
      case 12:
      case 15:
         path = new StringBuffer().append(path).append("critical").toString();
         break;
      case 13:
         path = new StringBuffer().append(path).append("death").toString();
      }

      // The file number is one above the 0-based index the callers pass, so index 0 names file _1.
      path = new StringBuffer().append(path).append("_").append(index + 1).toString();
      String result;
      return result = new StringBuffer().append(path).append(".png").toString();
   }

   /**
    * Fills every slot of one row with its own file, from frame 1 up to the row length; the row
    * must already be allocated by newSpriteGrid, and a missing file throws out to the caller.
    */
   private static void loadFrames(Fighter fighter, int animation) {
      for(int i = 0; i < fighter.frames[animation].length; ++i) {
         fighter.frames[animation][i] = new Sprite(Image.createImage(framePath(fighter.characterIndex, animation, i)));
      }

   }

   /**
    * Builds the whole table for id 0: loads nine rows in full, hand-builds rows 3 and 6, and fills
    * rows 10 to 16 mostly by aliasing. Row 3 uses cheer files 1 and 2, and its third slot repeats
    * the first.
    */
   private static void loadAllFrames(Fighter fighter) {
      loadFrames(fighter, 0);
      loadFrames(fighter, 1);
      loadFrames(fighter, 2);
      loadFrames(fighter, 13);
      loadFrames(fighter, 7);
      fighter.frames[3][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 0)));
      fighter.frames[3][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 3, 1)));
      fighter.frames[3][2] = fighter.frames[3][0];
      loadFrames(fighter, 9);
      loadFrames(fighter, 5);
      loadFrames(fighter, 4);
      loadFrames(fighter, 8);
      // Row 6 has eleven slots that cycle through heavy files 1 to 4: 1, 2, 3, 4, 1, 2, 3, 4, 1,
      // 2, 3, with the repeats sharing the first four sprites.
      fighter.frames[6][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 0)));
      fighter.frames[6][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 1)));
      fighter.frames[6][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 2)));
      fighter.frames[6][3] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 6, 3)));
      fighter.frames[6][4] = fighter.frames[6][0];
      fighter.frames[6][5] = fighter.frames[6][1];
      fighter.frames[6][6] = fighter.frames[6][2];
      fighter.frames[6][7] = fighter.frames[6][3];
      fighter.frames[6][8] = fighter.frames[6][0];
      fighter.frames[6][9] = fighter.frames[6][1];
      fighter.frames[6][10] = fighter.frames[6][2];
      // Rows 12 and 15 take the third death frame, so row 13 must be loaded before this line.
      fighter.frames[12][0] = fighter.frames[13][2];
      fighter.frames[15][0] = fighter.frames[13][2];
      fighter.frames[14][0] = fighter.frames[1][0];
      fighter.frames[14][1] = fighter.frames[1][1];
      fighter.frames[14][2] = fighter.frames[0][0];
      fighter.frames[14][3] = fighter.frames[1][0];
      fighter.frames[14][4] = fighter.frames[1][1];
      fighter.frames[16][0] = fighter.frames[3][0];
      fighter.frames[16][1] = fighter.frames[3][1];
      // Row 10 pairs combo_1 with the second attacks frame; row 11 begins with the first idle
      // frame, then loads combo files 2 and 3 through animation 11.
      fighter.frames[10][0] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 10, 0)));
      fighter.frames[10][1] = fighter.frames[5][1];
      fighter.frames[11][0] = fighter.frames[0][0];
      fighter.frames[11][1] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 1)));
      fighter.frames[11][2] = new Sprite(Image.createImage(framePath(fighter.characterIndex, 11, 2)));
   }

   /**
    * Returns the portrait image for a character index; an index outside 0 to 8 uses the same file
    * as index 7. A failed load prints a message to standard error and returns null, so the caller
    * receives a null portrait rather than an exception.
    */
   private static Image ingameImage(int character) {
      try {
         switch(character) {
         case 0:
            return Image.createImage("/ingame_mac.png");
         case 1:
            return Image.createImage("/ingame_ama.png");
         case 2:
            return Image.createImage("/ingame_jub.png");
         case 3:
            return Image.createImage("/ingame_bull.png");
         case 4:
            return Image.createImage("/ingame_trid.png");
         case 5:
            return Image.createImage("/ingame_hag.png");
         case 6:
            return Image.createImage("/ingame_tig.png");
         case 7:
            return Image.createImage("/ingame_max.png");
         case 8:
            return Image.createImage("/ingame_com.png");
         default:
            return Image.createImage("/ingame_max.png");
         }
      } catch (Exception e) {
         System.err.println("Failed to load charactername.");
         return null;
      }
   }

   /**
    * Returns the menu icon for a character index, with the same fallback to the index 7 file for
    * out-of-range values; a failed load prints to standard error and returns null.
    */
   private static final Image iconImage(int character) {
      try {
         switch(character) {
         case 0:
            return Image.createImage("/icon_mace.png");
         case 1:
            return Image.createImage("/icon_amazon.png");
         case 2:
            return Image.createImage("/icon_juba.png");
         case 3:
            return Image.createImage("/icon_bovinus.png");
         case 4:
            return Image.createImage("/icon_trident.png");
         case 5:
            return Image.createImage("/icon_hagen.png");
         case 6:
            return Image.createImage("/icon_tiger.png");
         case 7:
            return Image.createImage("/icon_maximus.png");
         case 8:
            return Image.createImage("/icon_commodus.png");
         default:
            return Image.createImage("/icon_maximus.png");
         }
      } catch (Exception e) {
         System.err.println("Failed to load charactericon.");
         return null;
      }
   }

   /**
    * The three fields are set before the thread starts, so the new run sees this call's stage and
    * arguments. Each call starts a separate thread.
    */
   public final void start2(int stage, Object stageParam, Object stageData) {
      this.stage = stage;
      this.stageParam = stageParam;
      this.stageData = stageData;
      (new Thread(this)).start();
   }

   /**
    * Steps the spinner at most once per call, and only after more than 150 ms since the last step.
    * Example: with lastFrameTime 1000, a tick at 1151 advances and stores 1151, while a tick at
    * 1150 does nothing.
    */
   public final void tick() {
      if(this.lastFrameTime + 150L < System.currentTimeMillis()) {
         this.lastFrameTime = System.currentTimeMillis();
         ++this.frame;
         // Wraps after the last image, so with five images the frame goes 0, 1, 2, 3, 4, 0.
         if(this.frame >= this.frames.length) {
            this.frame = 0;
         }
      }

   }

   /**
    * Key presses are ignored while loading.
    */
   public final void pressKey(int key, boolean repeated) {
   }

   /**
    * Key releases are likewise ignored.
    */
   public final void releaseKey(int key, boolean repeated) {
   }

   /**
    * Draws on a fixed 240 by 320 area: a solid fill, the current spinner image centred at (120,
    * 160), and a caption starting just below the image's centre.
    */
   public final void paint2(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(921102);
      g.fillRect(0, 0, 240, 320);
      // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so (120, 160) is the image's centre
      // point.
      g.drawImage(this.frames[this.frame], 120, 160, 3);
      TextRenderer.setStyle(0);
      TextRenderer.setGraphics(g);
      // When Localizer has no string 182, the built-in "Loading..." text is drawn; otherwise the
      // localized string gets "..." appended.
      if(Localizer.getString(182) == null) {
         // The caption is centred on x = 120 by subtracting half its width, and drawn at half the
         // image height below y = 160; a 64-pixel-high image places it at y = 192.
         TextRenderer.drawString("Loading...", 120 - TextRenderer.stringWidth("Loading...") / 2, 160 + (this.frames[this.frame].getHeight() >> 1));
      } else {
         TextRenderer.drawString(new StringBuffer().append(Localizer.getString(182)).append("...").toString(), 120 - TextRenderer.stringWidth(new StringBuffer().append(Localizer.getString(182)).append("...").toString()) / 2, 160 + (this.frames[this.frame].getHeight() >> 1));
      }
   }
}
