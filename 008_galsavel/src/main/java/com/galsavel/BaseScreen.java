/*
 * Base for menu-style screens: it holds four fonts, paints the shared scrolling sky and grass
 * background, and manages a list of items laid out inside bounds as {x, y, width, height}.
 * firstVisible and visibleCount form the visible window: setFocus and scrollBy move it, and
 * drawItems paints only the rows inside it. Static helpers draw outlined, shadowed and wrapped
 * text for subclasses and other classes. Subclasses supply paint, onKey and onEnter, and may
 * override drawExtras to add layers between the clouds and the foreground images.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements GameScreen {
  protected App app;
  private Font smallFont;
  private Font titleFont;
  private Font itemFont;
  private Font listFont;
  /**
   * Static, and recomputed from the clock on every drawBackground call.
   */
  public static int bgScroll = 0;
  protected boolean scrolling = false;
  protected String[] items;
  protected int selected = 0;
  public int[] bounds;
  protected int focus;
  protected int padding;
  public int firstVisible;
  public int visibleCount;
  public boolean changed;

  BaseScreen(App paramApp) {
    this.app = paramApp;
    this.smallFont = Font.getFont(0, 1, 8);
    this.titleFont = Font.getFont(0, 1, 0);
    this.itemFont = Font.getFont(0, 1, 0);
    this.listFont = Font.getFont(0, 1, 0);
  }

  protected final void drawBackground(
      final Graphics graphics, final boolean useAltBird) {
    graphics.setClip(0, 0, 352, 416);
    graphics.setColor(31955);
    graphics.fillRect(0, 0, 352, 93);
    graphics.setColor(13296109);
    graphics.fillRect(0, 93 + this.app.cloudsImage.getHeight(), 352, 323);
    // The clouds move one image width every 160 widths of milliseconds. With a 100 px image the
    // period is 16000 ms; at 8000 ms, bgScroll is -100 and the two copies sit at -50 and 50, so
    // the strip wraps with no gap.
    bgScroll = -1 * (int)(System.currentTimeMillis() % (80 * this.app.cloudsImage.getWidth() * 2) * this.app.cloudsImage.getWidth() * 2L) / (80 * this.app.cloudsImage.getWidth() * 2);
    graphics.drawImage(this.app.cloudsImage, bgScroll / 2, 93, 20);
    graphics.drawImage(this.app.cloudsImage, bgScroll / 2 + this.app.cloudsImage.getWidth(), 93, 20);
    // Subclass layers go above the clouds but below the bat and grass images.
    drawExtras(graphics);
    if (useAltBird) {
      graphics.drawImage(this.app.batNImage, 0, 416, 36);
    } else {
      // A failure while drawing bat0Image is swallowed, so the grass is still drawn.
      try {
        graphics.drawImage(this.app.bat0Image, 0, 416, 36);
      } catch (final Throwable throwable) {
      }
    }
    graphics.drawImage(this.app.grassImage, 352, 416, 40);
  }

  public void drawLines(final Graphics graphics, final Vector vector) {
    // The height uses the graphics font current on entry, before listFont is set; the box is
    // centred on y=208, half of the 416 px screen.
    final int l = (graphics.getFont().getHeight() + 2) * vector.size();
    int n = 208 - l / 2;
    graphics.setColor(0);
    graphics.fillRect(15, n - 4, 322, l + 8 + 8);
    graphics.setColor(16777215);
    graphics.drawRect(15, n - 4, 322, l + 8 + 8);
    graphics.setFont(this.getListFont());
    n += 4;
    for (int i = 0; i < vector.size(); ++i) {
      graphics.drawString((String)vector.elementAt(i), 176, n, 17);
      n += graphics.getFont().getHeight() + 2;
    }
  }

  /**
   * The flags in x are Graphics anchor bits. RIGHT (8) puts the text at the right edge of bounds
   * and HCENTER (1) at its middle; otherwise it goes at the left edge. VCENTER (2) centres the
   * block vertically unless it needs scrolling. Only the selected row is highlighted, and only
   * while focus is 0 or less.
   */
  public final void drawItems(final Graphics graphics, int x) {
    int shiftOffsetX = 0;
    graphics.setFont(Font.getFont(0, 0, 0));
    int y = this.bounds[1];
    int x1 = this.bounds[0];
    if ((x & 0x8) == 0x8) {
      x1 = this.bounds[0] + this.bounds[2];
    } else if ((x & 0x1) == 0x1) {
      x1 = this.bounds[0] + this.bounds[2] / 2;
    }
    if ((x & 0x2) == 0x2) {
      if (!this.needsScroll()) y += this.bounds[3] / 2 - this.contentHeight() / 2;
      // drawString rejects VCENTER for text, so VCENTER is swapped for TOP once the vertical
      // offset has been applied.
      x = (x & 0xFFFFFFFD);
      x |= 0x10;
    }
    for (int i = this.firstVisible; i < this.firstVisible + this.visibleCount && i < this.items.length; ++i) {
      // While scrolling is set, rows slide right in steps of a third of the width, with the offset
      // equal to focus minus 3 for each row below. For example, with 4 items and focus 3, the last
      // row shifts 3 steps and the one above it 0.
      if (this.scrolling && (shiftOffsetX = this.focus - 3 * (this.items.length - 1 - i)) < 0) shiftOffsetX = 0;
      drawText(graphics, this.items[i], this.focus <= 0 && this.selected == i, x1 + shiftOffsetX * (352 - this.bounds[0] + 2) / 3, y, x);
      y += this.itemHeight();
    }
  }

  public int contentHeight() {
    // The last row has no trailing padding, so one padding is subtracted.
    return this.items.length * this.itemHeight() - this.padding;
  }

  public int itemHeight() {
    return this.itemFont.getHeight() + this.padding;
  }

  /**
   * When the selection reaches or passes the last visible row, it becomes the last row; when it
   * reaches or passes the first row, one row above it stays in view. Example: with visibleCount 5
   * and firstVisible 0, selecting 6 gives firstVisible 2, showing rows 2 to 6.
   */
  public final void setFocus(final int nextSelected) {
    if (this.firstVisible + this.visibleCount <= nextSelected + 1) {
      this.firstVisible = Math.min(nextSelected + 1 - this.visibleCount, this.items.length);
    }
    if (nextSelected - 1 < this.firstVisible) {
      this.firstVisible = Math.max(nextSelected - 1, 0);
    }
    this.selected = nextSelected;
  }

  /**
   * Moves the window by n rows, stopping at the ends of the list; it does nothing when all items
   * fit.
   */
  public void scrollBy(final int n) {
    if (this.needsScroll()) {
      if (this.firstVisible + this.visibleCount + n > this.items.length) {
        this.firstVisible = this.items.length - this.visibleCount;
        return;
      }
      if (this.firstVisible + n < 0) {
        this.firstVisible = 0;
        return;
      }
      this.firstVisible += n;
    }
  }

  public boolean needsScroll() {
    if (this.contentHeight() > this.bounds[3]) {
      return true;
    }
    return false;
  }

  public boolean canScrollDown() {
    if (this.firstVisible + this.visibleCount < this.items.length) {
      return true;
    }
    return false;
  }

  public boolean canScrollUp() {
    if (this.firstVisible > 0) {
      return true;
    }
    return false;
  }

  public void drawExtras(final Graphics graphics) {
  }

  public abstract void paint(final Graphics p0);

  public void update() {
  }

  public final Font getTitleFont() {
    return this.titleFont;
  }

  public final Font getTinyFont() {
    return this.smallFont;
  }

  public final Font getListFont() {
    return this.listFont;
  }

  public abstract void onEnter();

  public void onShow() {
  }

  public final void drawTitle(final Graphics graphics, final String s) {
    final Font font = graphics.getFont();
    graphics.setFont(this.titleFont);
    drawOutlinedText(graphics, s, false, 176, 6, 17, 16039238, 0);
    graphics.setFont(font);
  }

  public static void drawShadowText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
    graphics.setColor(n4);
    graphics.drawString(s, n + 1, n2 + 1, n3);
    graphics.setColor(n5);
    graphics.drawString(s, n, n2, n3);
  }

  public abstract void onKey(final int p0);

  /**
   * Mode 1 draws scroll frame 0 left of the centre line and frame 1 right of it, each only if its
   * flag is set. Mode 2 draws the arrows image centred at (176, 395), and any other mode draws
   * nothing.
   */
  public final void drawIcons(final Graphics graphics, final int n, final boolean b, final boolean b2) {
    switch (n) {
      case 1: {
        if (b) {
          this.app.scrollSprite.paintFrameAt(graphics, 176 - this.app.scrollSprite.getFrameWidth(0), 374 + this.app.scrollSprite.getFrameHeight(0) / 2, 0);
        }
        if (b2) {
          this.app.scrollSprite.paintFrameAt(graphics, 176, 374 + this.app.scrollSprite.getFrameHeight(1) / 2, 1);
          break;
        }
        break;
      }
      case 2: {
        graphics.drawImage(this.app.arrowsImage, 176, 395, 3);
        break;
      }
    }
  }

  /**
   * When b is set, the outline is red and the text white; otherwise n5 is the outline colour and
   * n4 the text colour. Four diagonal one-pixel passes come first, so the outline shows around the
   * final pass.
   */
  public static void drawOutlinedText(final Graphics graphics, final String s, final boolean b, final int n, final int n2, final int n3, final int n4, final int n5) {
    if (b) {
      graphics.setColor(255, 0, 0);
    } else {
      graphics.setColor(n5);
    }
    graphics.drawString(s, n - 1, n2 - 1, n3);
    graphics.drawString(s, n + 1, n2 + 1, n3);
    graphics.drawString(s, n + 1, n2 - 1, n3);
    graphics.drawString(s, n - 1, n2 + 1, n3);
    if (b) {
      graphics.setColor(255, 255, 255);
    } else {
      graphics.setColor(n4);
    }
    graphics.drawString(s, n, n2, n3);
  }

  // Splits text into lines no wider than n; '|' forces a line break.
  public static final Vector wrapText(final String s, final Font font, final int n) {
    // Null text or a null font gives an empty Vector, and so does an empty string, because the
    // loop never runs.
    if (s == null || font == null) {
      return new Vector();
    }
    int n2 = 0;
    int i = 0;
    int j = 0;
    final int length = s.length();
    final Vector vector = new Vector(font.stringWidth(s) / n, 4);
    while (j < length) {
      // Advances j while the running width stays below n, stopping early at '|'; j then points at
      // the first character that does not fit.
      while (j < length && s.charAt(j) != '|' && (n2 += font.charWidth(s.charAt(j))) < n) {
        ++j;
      }
      int n3 = j;
      int n4 = j;
      if (j < length) {
        // Backs up to a space or '/' that is not followed by break punctuation, so a line is never
        // broken just before ':' or ','.
        if (s.charAt(j) != '|') {
          while (j >= i) {
            if (!isSpace(s.charAt(j)) || (j + 1 < length && isBreakPunct(s.charAt(j + 1)))) {
              --j;
            } else {
              break;
            }
          }
        }
        if (j >= i) {
          // A space is dropped from both lines, while a '/' stays at the end of this line and the
          // next line starts after it.
          if (s.charAt(j) != '/') {
            n4 = j + 1;
          } else {
            n4 = ++j;
          }
        } else {
          // With no usable gap, it looks back for two adjacent ordinary characters and ends the
          // line just before that pair; if there is no such pair after the line start, it cuts at
          // the width limit.
          j = n3;
          while (j >= i) {
            if (j <= n3 - 2 && !isBreakPunct(s.charAt(j)) && !isSpace(s.charAt(j)) && !isBreakPunct(s.charAt(j + 1)) && !isSpace(s.charAt(j + 1))) {
              break;
            }
            --j;
          }
          if (j <= i) {
            n4 = (j = n3);
          } else {
            n4 = j;
          }
        }
      }
      vector.addElement((i == j) ? "" : s.substring(i, j));
      i = (j = n4);
      n2 = 0;
      // Each line produced costs a 20 ms sleep, plus a yield while the canvas is paused.
      if (MainCanvas.isPaused()) {
        Thread.yield();
      }
      try {
        Thread.sleep(20L);
      } catch (Exception ex) {
      }
    }
    return vector;
  }

  /**
   * Punctuation that a line is not broken in front of.
   */
  private static boolean isBreakPunct(final char c) {
    final char[] array = {':', '-', '=', '.', '#', ',', '!', '?', '\u00bb'};
    for (int i = 0; i < array.length; ++i) {
      if (c == array[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * '/' counts as a breakable gap, alongside the space.
   */
  private static boolean isSpace(final char c) {
    final char[] array = {' ', '/'};
    for (int i = 0; i < array.length; ++i) {
      if (c == array[i]) {
        return true;
      }
    }
    return false;
  }

  public static void drawText(final Graphics graphics, final String s, final boolean b, final int n, final int n2, final int n3) {
    // Draws a white outline with black text, or the red-and-white highlight when b is set.
    drawOutlinedText(graphics, s, b, n, n2, n3, 0, 16777215);
  }

  /**
   * n is the start time. image2 appears after 500 ms and is replaced by image3 after 900 ms, both
   * centred at the top. The image then steps through volumeLevels over one second, starting 1300
   * ms in, at x = 122 + entry * 230 / 10000; an entry of 5000 gives x = 237. Before that it is
   * hidden, and n == 0 shows the final position at once.
   */
  public static void drawBounceAnimation(final Graphics graphics, final Image image, final Image image2, final Image image3, final long n) {
    if (n + 500L < System.currentTimeMillis()) {
      if (n + 500L + 400L < System.currentTimeMillis()) {
        graphics.drawImage(image3, 176, 0, 17);
      } else {
        graphics.drawImage(image2, 176, 0, 17);
      }
    }
    int n2;
    if (n == 0L) {
      n2 = GameTables.volumeLevels.length - 1;
    } else if ((n2 = (int)((System.currentTimeMillis() - n - 500L - 800L) * GameTables.volumeLevels.length / 1000L)) >= GameTables.volumeLevels.length) {
      n2 = GameTables.volumeLevels.length - 1;
    }
    if (n2 >= 0) {
      graphics.drawImage(image, 122 + GameTables.volumeLevels[n2] * 230 / 10000, 29, 20);
    }
  }
}
