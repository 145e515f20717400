/*
 * A modal message box that shows either a single acknowledgment button or a two-row yes/no choice.
 * set wraps the text, sizes the box to fit and centres it vertically on a 300-pixel screen, then
 * records where the button rows start. draw lays out the box, a divider and the labels from those
 * values, with wing markers around the selected label whose sway tick advances. up and down toggle
 * the selection and fire reports it; draw shows nothing until set has been called.
 */
package com.galsavel.utils;

import com.galsavel.Gladiator2D;

import javax.microedition.lcdui.Graphics;

public class ChoiceWindow {
   
   private static final int MARGIN = 5;
   
   private int x,y;
   private int width, height;
   private String[] msg;
   private int buttonStartY;
   private boolean confirm;
   private boolean yesNo;
   
   private int selection_mark_offset;  // arrow motion constraints
   private int selection_mark_direction;   
   
   public ChoiceWindow(int x, int y, int width)
   {
      this.x = x;
      this.y = y;
      this.width = width;        
      // Placeholder height only; set recalculates height from the wrapped text.
      height = 150;
   }
   
   public ChoiceWindow()
   {
      this(30, 0, 180);
   }
   
   public void set(String str) { set(str, false); } 
   
   /**
    * Sets the choice window. Height is calculated based on size of the string. No scrolling.
    *  
    * @param str
    */
   public void set(String str, boolean yesNo)
   {
      confirm = false;
      this.yesNo = yesNo;
      // Wrap width leaves a 5-pixel margin on each side of the window.
      this.msg = GladFont.getLineArray(str, width - 5*2);
      
      // Example with 3 lines at row height 12: 36 + 10 = 46, plus 26 for the button area = 72,
      // plus 13 in yes/no mode = 85.
      height = GladFont.getRowHeight() * msg.length + MARGIN * 2;
      height += 13*2; // button area height
      if (yesNo)
         height += 13; // second button row
      
      // Centres the box on a 300-pixel screen; with height 85 this gives 150 - 42 - 2 = 106.
      y = 300/2 - height/2 - 2;
      // Continuing the example: 106 + 36 + 2 + 13 = 157, since MARGIN/2 rounds down to 2.
      buttonStartY = y + msg.length * GladFont.getRowHeight() + MARGIN/2 + 13;
   }
   
   /**
    * In single-button mode this is always false; confirm is reset by set, so yes/no mode starts on
    * the second row.
    */
   public boolean fire() { return yesNo ? confirm : false; }
   
   public void up() { if (yesNo) confirm = !confirm; }
   public void down() { up(); }
   
   public void tick()
   {
      // The offset climbs from 0 to 4, then falls back to 0, repeating to make the wings sway.
      if(selection_mark_direction == 0)
      {
         selection_mark_offset++;
         if (selection_mark_offset > 3)
            selection_mark_direction = 1;
      } else {
         selection_mark_offset--;
         if (selection_mark_offset < 1)
            selection_mark_direction = 0;
      }
   }
   
   public void draw(Graphics g)
   {
	  if (msg == null) return;
	  
      GladFont.setFont(0);
      MainMenu.drawBox(g, x, y, width, height);
      if (msg.length > 1)
         GladFont.drawLines(msg, x + MARGIN, y + MARGIN);
      else
         GladFont.drawString(msg[0], 240/2 - GladFont.getStringWidth(msg[0])/2, y + MARGIN, 0);
      
      GladFont.setFont(0);
      // The width of two letters is used as the inset for both ends of the divider.
      int z = GladFont.getStringWidth("OO");
      
      g.setColor(0x3F2F1A);
      
      // The divider sits 6 pixels above the first button row, with a black line one pixel below it
      // as a shadow.
      g.drawLine(x+z, buttonStartY - 6, x + width - z, buttonStartY - 6); 
      g.setColor(0x000000);
      g.drawLine(x+z, buttonStartY - 6 + 1, x + width - z, buttonStartY - 6 + 1);
      if (yesNo)
      {
         if (confirm)
         {
            SharedGraphics.drawSelectionWing(g, true, x + (width>>1) - GladFont.getStringWidth(Gladiator2D.TEXT.getText(39))/2 - selection_mark_offset, buttonStartY + MARGIN);
            SharedGraphics.drawSelectionWing(g, false, x + (width>>1) + GladFont.getStringWidth(Gladiator2D.TEXT.getText(39))/2 + selection_mark_offset, buttonStartY + MARGIN);
            
         }
         else
         {
            SharedGraphics.drawSelectionWing(g, true, x + (width>>1) - GladFont.getStringWidth(Gladiator2D.TEXT.getText(40))/2 - selection_mark_offset, buttonStartY + 13 + MARGIN);
            SharedGraphics.drawSelectionWing(g, false, x + (width>>1) + GladFont.getStringWidth(Gladiator2D.TEXT.getText(40))/2 + selection_mark_offset, buttonStartY + 13 + MARGIN);
         }
         
         
         
         GladFont.drawString(Gladiator2D.TEXT.getText(39), x + (width>>1), buttonStartY, 4);
         GladFont.drawString(Gladiator2D.TEXT.getText(40), x + (width>>1), buttonStartY + 13, 4);
      }
      else
      {
         SharedGraphics.drawSelectionWing(g, true, x + (width>>1) - GladFont.getStringWidth(Gladiator2D.TEXT.getText(5))/2 - selection_mark_offset, buttonStartY + MARGIN);
         SharedGraphics.drawSelectionWing(g, false, x + (width>>1) + GladFont.getStringWidth(Gladiator2D.TEXT.getText(5))/2 + selection_mark_offset, buttonStartY + MARGIN);
         GladFont.drawString(Gladiator2D.TEXT.getText(5), x + (width>>1), buttonStartY, 4);
      }
      g.setClip(0, 0, 240, 300);
      
   }
   
   public void cleanUp()
   {
      // After this, draw returns at once until set is called again.
      if (msg != null)
      {
         for (int i = 0; i < msg.length; i++)
         {
            if (msg[i] != null)
            {
               msg[i] = null;
            }
         }
         msg = null;
      }
   }
}
