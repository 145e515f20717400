/*
 * Main menu of four entries, centred under the title; choosing an entry opens screen 10 plus its
 * index. The static lastSelected outlives each instance, so a rebuilt menu reopens on the last
 * highlighted entry.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends BaseScreen {
  private static int lastSelected;

  MainMenu(final App app) {
    super(app);
    this.items = new String[] {
        Texts.strings[37], Texts.strings[38], Texts.strings[39], Texts.strings[40]
    };
    this.padding = 0;
    this.bounds = new int[] {
        0, 4 + this.getTitleFont().getHeight() + 6,
        352, 370 - this.getTitleFont().getHeight() - 6
    };
    // The height is trimmed to whole rows, so visibleCount rows fill it exactly.
    this.visibleCount = this.bounds[3] / this.itemHeight();
    this.bounds[3] = this.visibleCount * this.itemHeight();
    this.setFocus(lastSelected);
  }

  public final void paint(final Graphics graphics) {
    this.drawBackground(graphics, false);
    this.drawTitle(graphics, Texts.strings[9]);
    this.drawItems(graphics, 3);
    this.drawIcons(graphics, 1, this.needsScroll(), this.needsScroll());
  }

  public final void update() {
  }

  public final void onKey(final int n) {
    int n2 = this.selected;
    switch (n) {
      case 107:
      case 105: {
        this.openScreen(10 + this.selected);
        break;
      }
      // Moves to the previous entry, wrapping from the first to the last; 104 does the reverse.
      case 103: {
        final int n3 = n2 - 1;
        n2 = n3;
        if (n3 < 0) {
          n2 = this.items.length - 1;
        }
        this.setFocus(n2);
        lastSelected = n2;
        break;
      }
      case 104: {
        final int n4 = n2 + 1;
        n2 = n4;
        if (n4 >= this.items.length) {
          n2 = 0;
        }
        this.setFocus(n2);
        lastSelected = n2;
        break;
      }
      // Opens screen 2 and resets the remembered entry, so the next menu starts at the top.
      case 106: {
        this.openScreen(2);
        lastSelected = 0;
        break;
      }
    }
  }

  public final void onEnter() {
    this.app.screenHost.setMessages(Texts.strings[29], Texts.strings[27]);
  }

  private void openScreen(final int n) {
    this.app.switchScreen(n);
  }
}
