/*
 * Shows a titled, scrollable list of Strings.itemsList. When the player confirms an item other
 * than Strings.defaultIndex, it loads that item on a background thread. That thread updates the
 * title, app.settings[0] and the team names, then unpauses GameCanvas.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends ListScreen
{
  private String title;
  boolean showResults = false;
  Vector results;

  public MenuScreen2(App app)
  {
    super(app);
    items = Strings.itemsList;
    title = Strings.texts[84];
    selectedIndex = Strings.defaultIndex;
    itemSpacing = 3;
    // The list area starts below the title and top margin, and its height is cut to whole rows. A
    // height of 100 with 15 px rows gives 6 visible rows and a height of 90.
    bounds = new int[] {0, 4 + getTitleFont().getHeight() + 37, Globals.screenWidth - 0, Globals.bodyHeight - 4 - getTitleFont().getHeight() - 37};
    visibleCount = bounds[3] / itemHeight();
    bounds[3] = visibleCount * itemHeight();
    setSelectedIndex(selectedIndex);
  }

  public final void paint(Graphics g)
  {
    g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
    if(showResults)
    {
      drawMessageBox(g, results);
      return;
    }

    drawBackground(g, false);
    drawTitle(g, title);
    drawItems(g, 3);
    drawSoftKeys(g, 1, isScrollable(), isScrollable());
  }

  /**
   * The box is centred vertically and sized to the text lines. The bar under it is the inner width
   * times Strings.progress / 91, multiplying first to keep integer precision; with an inner width
   * of 90 and a progress of 45, that is 44 px.
   */
  public final void drawMessageBox(Graphics g, Vector length)
  {
    int i = (g.getFont().getHeight() + 3) * length.size() + 11;
    int k = Globals.screenHeight / 2 - i / 2;
    
    g.setColor(0x000000);
    g.fillRect(15, k - 4, Globals.screenWidth - 15 * 2, i + 8 + 8);

    g.setColor(0xFFFFFF);
    g.drawRect(15, k - 4, Globals.screenWidth - 15 * 2, i + 8 + 8);

    g.setFont(getTextFont());
    int pos = k + 4;

    for (int j = 0; j < length.size(); j++)
    {
      g.drawString((String) length.elementAt(j), Globals.screenWidth / 2, pos, Graphics.TOP
          | Graphics.HCENTER);
      pos = pos + g.getFont().getHeight() + 3;
    }
    
    //draw progress
    g.fillRect(15 + 4, pos + 3, (Globals.screenWidth - 15 * 2 - 4 - 4) * Strings.progress / 91, 8);
  }

  public final void handleKey(int key)
  {
    switch (key)
    {
    case 103:
      // Moving up from 0 wraps to the last item, and moving down wraps through the modulo.
      setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : items.length - 1);
      return;

    case 104:
      setSelectedIndex((selectedIndex + 1) % items.length);
      return;

    case 105:
    case 107:
        // Confirming the item at Strings.defaultIndex does nothing.
        if(Strings.defaultIndex != selectedIndex)
        {
          final int size = Globals.screenWidth - 38;
          results = ListScreen.wrapText(Strings.texts[77], getTextFont(), size);
          Strings.progress = 0;
          app.canvas.setSoftKeyLabels(null, null);
          // Stays paused until the loading thread below calls setPaused(false).
          GameCanvas.setPaused(true);
          
          // load the selected level in the background
          new Thread(){
            public final void run()
            {
              Strings.loadLevel(selectedIndex);
              setTitle(MenuScreen2.this, Strings.texts[84]);
              app.settings[0] = selectedIndex;  
              app.saveRecords();
              if(app.gameState != null)
                app.gameState.teamNames = new String[]{Strings.texts[68],Strings.texts[69],Strings.texts[70],Strings.texts[71],Strings.texts[72],Strings.texts[73],Strings.texts[74],Strings.texts[75],Strings.texts[76]};
              app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[27]);
              GameCanvas.setPaused(false);           
              // The message is set only if the canvas is not paused again after the call above.
              if(!GameCanvas.isPaused())
                GameCanvas.message = Strings.messages[Strings.indexOf(app.settings[0])];
            }
          }.start();
        }
        break;

    case 106:
      navigate(6);
      return;
    }
  }

  public final void activate()
  {
    app.canvas.setSoftKeyLabels(Strings.texts[29], Strings.texts[27]);
  }

  /**
   * Static setter called from the loading thread; returns the new title.
   */
  static final String setTitle(MenuScreen2 menu2, String s)
  {
    return menu2.title = s;
  }

  private void navigate(int target)
  {
    app.showScreen(target);
  }


}
