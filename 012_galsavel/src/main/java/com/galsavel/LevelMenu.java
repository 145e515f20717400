/*
 * Shows a level-selection list built from Texts.levelNames and lets the user move a selection that
 * wraps at both ends. Confirming a level other than Texts.currentLevel pauses MainCanvas, clears
 * the soft keys and starts a thread that loads the level. While it loads, draw can show a framed
 * text box with a progress bar driven by Texts.loadProgress. The loading flag decides whether draw
 * shows that box or the normal header, list and soft keys.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelMenu extends BaseScreen
{
  private String title;
  boolean loading = false;
  Vector lines;

  public LevelMenu(App app) {
    super(app);
    this.items = Texts.levelNames;
    this.title = Texts.strings[84];
    this.selected = Texts.currentLevel;
    this.itemSpacing = 0;
    // Index 3 of bounds is used as the list height: the area starting 4 + header font height + 42
    // pixels down, filling what is left of the 142-pixel span.
    this.bounds = new int[] { 0, 4 + getHeaderFont().getHeight() + 42, 128, 142 - getHeaderFont().getHeight() - 42 };
    // Integer division counts only whole rows, and the height is then cut to match; for example, a
    // height of 100 with a step of 15 gives 6 rows and a height of 90.
    this.visibleCount = (this.bounds[3] / scrollStep());
    this.bounds[3] = (this.visibleCount * scrollStep());
    setSelected(this.selected);
  }

  public final void draw(Graphics g)
  {
    // The clip is reset to the full 128x160 screen so that neither draw path is limited by an
    // earlier clip.
    g.setClip(0, 0, 128, 160);
    if (this.loading) {
      drawList(g, this.lines);
      return;
    }

    drawBackground(g, false);
    drawHeader(g, this.title);
    drawItems(g, 3);
    drawSoftKeys(g, 1, canScroll(), canScroll());
  }

  public final void drawList(Graphics g, Vector lines) {
    // Each line takes the font height plus 2, with 10 pixels of padding; two 12-pixel lines give
    // 38, so top = 80 - 19 = 61, centring the box on y 80.
    int height = (g.getFont().getHeight() + 2) * lines.size() + 10;
    int top = 80 - height / 2;
    g.setColor(0);
    g.fillRect(15, top - 4, 98, 8 + height + 8);
    g.setColor(16777215);
    g.drawRect(15, top - 4, 98, 8 + height + 8);
    g.setFont(getBoldFont());
    top += 4;
    for (int i = 0; i < lines.size(); i++) {
      g.drawString((String)lines.elementAt(i), 0 + 64, top, 17);
      top += g.getFont().getHeight() + 2;
    }

    // progress bar
    g.fillRect(19, top + 2, 90 * Texts.loadProgress / 91, 8);
  }

  public final void handleKey(int key)
  {
    int itemIdx = this.selected;
    switch (key) {
    case 105:
    case 107:
      // Confirming the level that is already loaded does nothing.
      if (Texts.currentLevel != this.selected) {
        lines = BaseScreen.wrapText(Texts.strings[77], getBoldFont(), 90);
        Texts.loadProgress = 0;
        // Soft keys stay blank and the canvas stays paused until the thread restores them after
        // loading.
        app.softKeys.setLabels(null, null);
        MainCanvas.setPaused(true);
        // Loads the chosen level, resets the title and stores the level in settings[0]. It then
        // refreshes the app and re-reads the score names from Texts.strings 68 to 76 after the
        // load.
        new Thread() {
          public final void run() {
            Texts.loadLevel(selected);
            setTitle(LevelMenu.this, Texts.strings[84]);
            app.settings[0] = selected;
            app.refresh();
            if (app.scoreDisplay != null) {
              app.scoreDisplay.names = new String[] { Texts.strings[68], Texts.strings[69], Texts.strings[70], Texts.strings[71], Texts.strings[72], Texts.strings[73], Texts.strings[74], Texts.strings[75], Texts.strings[76] };
            }

            app.softKeys.setLabels(Texts.strings[29], Texts.strings[27]);
            MainCanvas.setPaused(false);

            if (!MainCanvas.isPaused())
              MainCanvas.message = Texts.messages[Texts.messageIndex(app.settings[0])];
          }
        }
        .start();
      }
      break;
    case 103:
      itemIdx--;
      // Moving up from the first item wraps to the last one.
      if (itemIdx < 0) {
        itemIdx = this.items.length - 1;
      }
      setSelected(itemIdx);
      return;
    case 104:
      itemIdx++;
      // Moving down past the last item wraps to the first one.
      if (itemIdx >= this.items.length) {
        itemIdx = 0;
      }
      setSelected(itemIdx);
      return;
    case 106:
      sendCommand(6);
      return;
    }
  }

  public final void enter() {
    this.app.softKeys.setLabels(Texts.strings[29], Texts.strings[27]);
  }

  private void sendCommand(int action) {
    this.app.handleCommand(action);
  }

  /**
   * Static access lets the anonymous thread assign the private title; it returns the assigned
   * value.
   */
  static final String setTitle(LevelMenu screen, String newTitle) {
    return screen.title = newTitle;
  }
}
