/*
 * Runs one menu screen in five layouts, chosen by the omenu mode: a choice list, a text prompt, a
 * two-way team pick, a five-row level list and a name-entry keypad. Each show method sets the
 * background, builds the shared tb widget where it needs one, sets the commands and finally the
 * mode. After that, paint, onKeyPressed and onAction all branch on the mode. The ticker calls
 * onAction between onShow and onHide, and onAction advances the widget, passes picks made in
 * onKeyPressed on to the App through the bPick flag, and repaints. load fetches the images named
 * in bgs, the show methods read them, and unload releases them.
 */
package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.FontSpec;
import com.galsavel.utils.GameView;
import com.galsavel.utils.TextBlock;
import com.galsavel.utils.TextWrapper;
import com.galsavel.utils.Tickable;
import com.galsavel.utils.Ticker;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen implements Tickable, Lifecycle {

   protected TextWrapper tb = null;
   /**
    * Mode set by the last show method: 0 choices, 1 prompt, 2 team pick, 3 level list, 4 name
    * entry. paint, onKeyPressed and onAction switch on it.
    */
   private int omenu;
   private TextBlock tbShapes = null;
   private TextBlock tbTaken = null;
   private Image bgItem = null;
   private TextBlock tbArrows = null;
   /**
    * Team shown in pick mode, toggled between 0 and 1 and used as the frame index into tbShapes.
    */
   private int iSel;
   /**
    * Team chosen in pick mode, or -1 for back. onKeyPressed writes it and onAction reads it, hence
    * volatile.
    */
   private volatile int msgTopick;
   /**
    * Set while a pick or a finished name waits to be sent. While it is set, further picks are
    * ignored, and onAction clears it after calling the App.
    */
   private volatile boolean bPick;
   private Letter letter = null;
   /**
    * Footer text of the level list. The local variable top in showLevelList and in paint shadows
    * it.
    */
   private String top = null;
   /**
    * Command ids per choice item, indexed by the selected row to set the left command.
    */
   private int[] values = null;

   /**
    * Image names loaded and released by index. The show methods fetch them by position, so the
    * order matters.
    */
   private static final String[] bgs = 
		   new String[] {"menuBg", "menuArr", "menuUpDo", "chATeam", "hsBorder", "hsItemBg", "hsLeRi", "help"};

   public MenuScreen(GameView owner) {
           super(owner);
           
   }

   /**
    *  setup multichoice menu.
    */
   public final void showChoices(String[] items, int[] jobs, int iInitSel) {
       background = Images.get(bgs[0]);
       tb = new ChoiceMenu(this, 0, 100, Layout.screenWidth, Layout.footerY, Layout.margin, 0, Layout.margin, 0);
       ((ChoiceMenu)tb).setLines(Layout.fonts[1], items, 3, 3, 0, true, true);
       ((ChoiceMenu)tb).setScrollbar(
    		   TextBlock.split(Images.get(bgs[2]), 2, 1),
    		   Layout.bottomY,
    		   TextBlock.split(Images.get(bgs[1]), 2, 1));
       ((ChoiceMenu)tb).setNavigation(true, 20512, iInitSel == -1 ? 0 : 8192);
       values = jobs;
       // With jobs null the left command falls back to 3, and iInitSel doubles as the right
       // command. jobs needs an entry for every item, since it is indexed by the selected row here
       // and on each tick.
       setCommands(values != null ? jobs[((ChoiceMenu)tb).getSelected()] : 3, iInitSel);
       omenu = 0;
   }

   /**
    *  setup a text prompt.
    */
   public final void showPrompt(String text, TextBlock cond, int keyOk, int keyCancel) {
       background = Images.get(bgs[0]);
       tb = new TextMenu(this, 0, 100, Layout.screenWidth, Layout.footerY, Layout.margin, 0, Layout.margin, 0);
       ((TextMenu)tb).setText(Layout.fonts[0], text, 1, 0, 5, false, true);
       ((TextMenu)tb).setScrollbar(TextBlock.split(Images.get(bgs[2]), 2, 1), Layout.bottomY);
       ((TextMenu)tb).setImage(cond);
       ((TextMenu)tb).setNavigation(true, 8192);
       setCommands(keyOk, keyCancel);
       omenu = 1;
   }

   /**
    *  setup team pick.
    */
   public final void showSelection(String header, int keyOk, int keyCancel) {
       background = Images.get(bgs[0]);
       // Key masks tested with & in onKeyPressed case 2.
       selectKeys = 20512;
       backKeys = 8192;
       switchKeys = 393296;
       setFont(Layout.fonts[1]);
       this.header = header;
       setCommands(keyOk, keyCancel);
       // The team image splits into two stacked frames, one per team, indexed by iSel. The arrows
       // image splits side by side into left frame 0 and right frame 1.
       tbShapes = TextBlock.split(Images.get(bgs[3]), 1, 2);
       tbArrows = TextBlock.split(Images.get(bgs[6]), 2, 1);
       iSel = 0;
       msgTopick = -1;
       bPick = false;
       omenu = 2;
   }

   public final void showLevelList(String header, String[] levels, String foot, int keyOk, int keyCancel) {
       background = Images.get(bgs[0]);
       setFont(Layout.fonts[0]);
       this.header = header;
       this.top = foot;
       setCommands(keyOk, keyCancel);
       tbTaken = TextBlock.split(Images.get(bgs[4]), 1, 2);
       bgItem = Images.get(bgs[5]);
       // Must equal the list top computed again in paint case 3, or the rows and the text menu
       // drift apart. Example: font height 12 and frame height 8 give 100 + 12 + 8 - 1 + 3 = 122.
       int top = 100 + font().height() + tbTaken.cellHeight() - 1 + 3;
       // Centers the rows; paint case 3 computes the same x.
       int lft = (Layout.screenWidth >> 1) - (bgItem.getWidth() >> 1);
       // Five rows of bgItem height, matching the five row images that paint draws.
       tb = new TextMenu(this, lft, top, bgItem.getWidth(), 5 * bgItem.getHeight(), 0, 0, 0, 0);
       // Row height left over beyond the font is split above and below the text, with the odd
       // pixel going below. Row 21 and font 12 give 4 above and 5 below.
       int imh = bgItem.getHeight() - font().height();
       int idt = imh / 2;
       ((TextMenu)tb).setLines(font(), levels, idt, imh - idt, 0, false, true);
       ((TextMenu)tb).setScrollbar(TextBlock.split(Images.get(bgs[2]), 2, 1), Layout.bottomY);
       ((TextMenu)tb).setNavigation(true, 8192);
       omenu = 3;
   }

   public final void showNameEntry(String msg, String[] keybrd, int menuEnd, int keyCancel) {
       background = Images.get(bgs[0]);
       setFont(Layout.fonts[1]);
       letter = new Letter(5);
       this.header = msg;
       FontSpec fs = Layout.fonts[0];
       // The keyboard starts 10 pixels below the header line and is one keyboard-font height plus
       // one pixel tall per row. paint places the name cells 10 pixels below it, using tb.height.
       tb = new TextMenu(this, 0, 100 + font().height() + 10, Layout.screenWidth, keybrd.length * (1 + fs.height()), Layout.margin, 0, Layout.margin, 0);
       ((TextMenu)tb).setLines(fs, keybrd, 1, 0, 0, false, true);
       ((TextMenu)tb).setScrollbar(TextBlock.split(Images.get(bgs[2]), 2, 1), Layout.bottomY);
       ((TextMenu)tb).setNavigation(true, 0);
       setCommands(menuEnd, keyCancel);
       bPick = false;
       omenu = 4;
   }

   public final int getLoadSteps() {
           return bgs.length;
   }

   /**
    * Static, so the load state is shared by every MenuScreen instance.
    */
   private static  boolean isLoaded = false;

   public final boolean isLoaded() {
           return isLoaded;
   }

   /**
    * Calls fl.tick once per resource, getLoadSteps times in all, and sets isLoaded only after
    * every image has loaded.
    */
   public final void load(Callback fl) {
           Images.load(bgs[0], true);
           fl.tick();
           for (int iL = 1; iL < getLoadSteps(); iL++) {
                   Images.load(bgs[iL], true);
                   fl.tick();
           }
           isLoaded = true;
   }

   public final void unload() {
           // A second unload, or one before load, returns without releasing anything.
           if (!isLoaded)
                   return;
           isLoaded = false;
           for (int iU = 0; iU < getLoadSteps(); iU++)
                   Images.release(bgs[iU]);
           tbShapes = null;
           tbTaken = null;
           bgItem = null;
           tbArrows = null;
           // The show methods must run again after unload, since paint would otherwise use these
           // cleared fields.
           tb = null;
   }

   public final void paint(Graphics g) {
           int xBL;
           switch (omenu) {
           case 0:
           case 1:
                   if (tb != null)
                           tb.paint(g);
                   break;
           case 2:
                   // Team image is centered horizontally with its top at half the screen height.
                   // The header and the arrows share the four-fifths line.
                   tbShapes.drawFrame(g, Layout.screenWidth >> 1, Layout.halfHeight, iSel, Graphics.TOP | Graphics.HCENTER);
                   if (header != null)
                           font().drawString(g, header, Layout.screenWidth >> 1, Layout.fourFifthsY,
                                           Graphics.TOP | Graphics.HCENTER);
                   // The arrows sit half a margin from each edge, vertically centered on the
                   // header's text line.
                   tbArrows.drawFrame(g, Layout.margin >> 1, Layout.fourFifthsY + (font().height() >> 1), 0, 
                		   Graphics.VCENTER | Graphics.HCENTER);
                   tbArrows.drawFrame(g, Layout.screenWidth - (Layout.margin >> 1), Layout.fourFifthsY + (font().height() >> 1), 1,
                                   Graphics.VCENTER | Graphics.HCENTER);
                   break;
           case 3:
                   xBL = (Layout.screenWidth >> 1) - (bgItem.getWidth() >> 1);
                   // Same list top as in showLevelList, so the row images line up under the tb
                   // text.
                   int i, top = 100 + font().height() + tbTaken.cellHeight() - 1 + 3;
                   if (header != null)
                           font().drawString(g, header, Layout.screenWidth >> 1, 100, Graphics.TOP | Graphics.HCENTER);
                   for (i = 0; i < 5; i++) {
                           g.drawImage(bgItem, xBL, top, 0);
                           top += bgItem.getHeight();
                   }
                   // Steps back one pixel so the bottom frame overlaps the last row. Rows of 20
                   // starting at 122 end at 222, and the frame starts at 221.
                   top--;
                   tbTaken.paintFrame(g, xBL, top, 1);
                   if (this.top != null) {
                           // The footer goes 3 pixels below the bottom frame.
                           top += tbTaken.cellHeight() + 3;
                           font().drawString(g, this.top, Layout.screenWidth >> 1, top, Graphics.TOP | Graphics.HCENTER);
                   }
                   // The top frame starts cellHeight - 1 above the list top, so it overlaps the
                   // first row by one pixel. Font 12 and frame 8 put the frame at 115 and the rows
                   // at 122.
                   top = 100 + font().height() + 3;
                   tbTaken.paintFrame(g, xBL, top, 0);
                   // tb is painted last so the level names draw over the row images.
                   if (tb != null)
                           tb.paint(g);
                   break;
           case 4:
                   xBL = Layout.screenWidth >> 1;
                   if (header != null)
                           font().drawString(g, header, xBL, 100, Graphics.TOP | Graphics.HCENTER);
                   // No null check here; this mode relies on tb having been set by showNameEntry.
                   tb.paint(g);
	                   // Each name cell is the width of 'M' plus 2 pixels. w1l1 is half of that
	                   // and places the box at the cell's left edge.
	                   int ls, w1l = font().charWidth('M') + 2, w1l1 = w1l >> 1, charIdx;
	                   {
	                	   char[] chars = letter.getChars();
	                       // Moves to the center of the first cell so the row of cells is
	                       // centered. Since * binds before >>, w1l 12 with 5 chars moves xBL left
	                       // by 24, so the box starts 30 left of center and is 60 wide.
	                       xBL = xBL - (w1l * (chars.length - 1) >> 1);
	                       // Equals the tb top from showNameEntry plus tb's height plus 10, which
	                       // puts the cells under the keyboard.
	                       ls = 100 + (font().height() + 10 + tb.height + 10);
	                       g.setColor(15658666);
	                       g.fillRect(xBL - w1l1, ls, w1l * chars.length, font().height() + 1);
	                       for (charIdx = 0; charIdx < chars.length; charIdx++) {
	                           font().drawChar(g, chars[charIdx], xBL, ls, Graphics.TOP | Graphics.HCENTER);
	                           // The cell at the cursor also gets an outline in a second color.
	                           if (charIdx == letter.getCursor()) {
	                               g.setColor(6706432);
	                               g.drawRect(xBL - w1l1, ls, w1l, font().height());
	                           }
	                           xBL += w1l;
	                       }	                	   
	                   }

                   break;
           }
   }

   public final void onKeyPressed(int gameKey, int rawKey) {
           switch (omenu) {
           case 0:
           case 1:
           case 3:
                   if (tb != null)
                           tb.keyPressed(gameKey);
                   break;
           case 2:
                   // Back is tested before select, so a key in both masks acts as back. While a
                   // pick is pending, both are ignored until onAction sends it.
                   if ((gameKey & backKeys) != 0) {
                           if (!bPick) {
                                   msgTopick = -1;
                                   bPick = true;
                           }
                   } else if ((gameKey & selectKeys) != 0) {
                           if (!bPick) {
                                   msgTopick = iSel;
                                   bPick = true;
                           }
                   } else if ((gameKey & switchKeys) != 0)
                           iSel = iSel == 0 ? 1 : 0;
                   break;
           case 4:
                   // Once a name is confirmed, keys are dropped until onAction has sent it.
                   if (bPick)
                           break;
                   // The single-bit game keys from 1 to 512 map in order to keypad 0 through 9.
                   switch (gameKey) {
                   case 1:
                           letter.press(Letter.KEYPAD_0);
                           break;
                   case 2:
                           letter.press(Letter.KEYPAD_1);
                           break;
                   case 4:
                           letter.press(Letter.KEYPAD_2);
                           break;
                   case 8:
                           letter.press(Letter.KEYPAD_3);
                           break;
                   case 16:
                           letter.press(Letter.KEYPAD_4);
                           break;
                   case 32:
                           letter.press(Letter.KEYPAD_5);
                           break;
                   case 64:
                           letter.press(Letter.KEYPAD_6);
                           break;
                   case 128:
                           letter.press(Letter.KEYPAD_7);
                           break;
                   case 256:
                           letter.press(Letter.KEYPAD_8);
                           break;
                   case 512:
                           letter.press(Letter.KEYPAD_9);
                           break;
                   case 4096:
                   case 16384:
                           // Confirms only a name with at least one non-blank character, so empty
                           // or all-space text stays in entry.
                           if (letter.getText().trim().length() > 0)
                           	bPick = true;
                           break;
                   case 8192:
                   case 2097152:
                           letter.backspace();
                           break;
                   }
                   break;
           }
   }

   /**
    *  periodic update driven by the ticker.
    */
   public final void onAction(int elapsed) {
           switch (omenu) {
           case 0:
                   if (tb != null) {
                           tb.tick(elapsed);
                           // Refreshes the left command from values on each tick so it follows the
                           // selected row, while keeping the right command.
                           if (values != null)
                                   setCommands(values[((ChoiceMenu)tb).getSelected()], getRightCommand());
                   }
                   break;
           case 1:
                   if (tb != null)
                           tb.tick(elapsed);
                   break;
           case 2:
                   if (bPick) {
                           ((App) view.app).onCommand(2, new Integer(msgTopick), this);
                           bPick = false;
                   }
                   break;
           case 3:
                   if (tb != null)
                           tb.tick(elapsed);
                   break;
           case 4:
                   if (bPick) {
                           ((App) view.app).onCommand(2, letter.getText(), null);
                           bPick = false;
                   } else {
                           tb.tick(elapsed);
                           letter.tick(elapsed);
                   }
                   break;
           }
           // Repaints only while the screen is shown and attached to a view.
           if (isActive()) if (view != null)
                   view.repaintScreen();
   }

   protected final void onShow() {
           super.onShow();
           // Registers with the Ticker at a 100 interval. onHide cancels this before calling the
           // base hide.
           Ticker.schedule(this, 100L, true);
   }

   protected final void onHide() {
           Ticker.cancel(this);
           super.onHide();
   }
}
