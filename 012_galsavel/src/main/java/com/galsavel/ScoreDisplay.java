/*
 * Holds two-slot statistics (player index, duration, score, wins, penalties) and draws them in two
 * ways. One is a compact panel whose numbers are hand-drawn seven-segment digits. The other is a
 * results card comparing the turn and opponent players. round picks the slot shown, and getResult
 * compares slot round-1 with slot round. The card and its title branch on that result together
 * with turnIndex. drawDetails reads names through playerIndex, so both must be set first.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreDisplay
{
  /**
   * Both images are loaded once, when the class is initialised.
   */
  public static final Image panelImage = AnimatedSprite.loadImage("b1"), overlayImage = AnimatedSprite.loadImage("b2");
  /**
   * playerIndex starts at -1, which is not a valid names index until it is assigned.
   */
  public int[] playerIndex = { -1, -1 }, // index into names
         durations = { 0, 0 },
         scores = { 0, 0 },
         wins = { 0, 0 },
         penalties = { 0, 0 };
  public int round;
  public int digitCount;
  private int limit;
  /**
   * Each row lists the segments lit for digits 0 to 9. segmentCoords gives each segment as x1, y1,
   * x2, y2 in a 3x6 cell, so digit 1 uses segments 1 and 2, the two right-hand verticals.
   */
  private int[][] segments = { { 0, 1, 2, 3, 4, 5 }, { 1, 2 }, { 0, 1, 6, 4, 3 }, { 0, 1, 2, 3, 6 }, { 5, 6, 1, 2 }, { 5, 6, 2, 3, 0 }, { 0, 5, 4, 3, 2, 6 }, { 0, 1, 2 }, { 0, 1, 2, 3, 4, 5, 6 }, { 0, 1, 2, 3, 5, 6 } };
  private int[][] segmentCoords = { { 0, 0, 3, 0 }, { 3, 0, 3, 3 }, { 3, 3, 3, 6 }, { 0, 6, 3, 6 }, { 0, 3, 0, 6 }, { 0, 0, 0, 3 }, { 0, 3, 3, 3 } };
  public int opponentIndex,
	 turnIndex;
  public String[] names;
  private int selection;

  public ScoreDisplay(int idx, int digits, int startLimit)
  {
    // These defaults are overwritten by the constructor arguments just below.
    this.digitCount = 3;
    this.limit = 0;
    this.selection = 0;
    this.opponentIndex = 1;
    this.turnIndex = 0;
    this.round = idx;
    this.digitCount = digits;
    this.limit = startLimit;
  }

  public final void drawScore(Graphics g) {
    // Keeps the panel flush right on the 128-pixel-wide screen, with a 1-pixel margin.
    int i = 128 - this.panelImage.getWidth() - 1; // panel pos 
    int j = 0;

    g.drawImage(this.panelImage, i, 1, 20); // anchor = TOP | LEFT
    g.setColor(16755816);

    j = 0;
    drawNumber(g, this.scores[this.round], i + 12, 12);
    drawNumber(g, this.wins[this.round], i + 12, 30);
    // For example, a duration of 20 splits into 3 and 2, drawn as two digits.
    int[] time = splitTime(this.durations[this.round]);
    j = time[0];
    int k = time[1];
    drawNumber(g, j, i + 4, 48);

    // A single pixel at the bottom of the digit cell separates the two time values.
    g.drawLine(i + 4 + 5, 48 + 6, i + 4 + 5, 48 + 6);
    drawNumber(g, k, i + 4 + 7, 48);

    // In round 1 the overlay also shows slot 0's score and wins in the top-left corner.
    if (this.round == 1)
    {
      g.drawImage(this.overlayImage, 1, 1, 20);
      drawNumber(g, this.scores[(this.round - 1)], 18, 13);
      drawNumber(g, this.wins[(this.round - 1)], 32, 13);
    }
  }

  public final void collectGarbage()
  {
    System.gc();
  }

  public final void drawTitle(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(6 - 1, 6 - 1, 118, 150);
    g.setColor(0);
    g.drawRect(6, 6, 116 - 1, 148 - 1);
    // The second rectangle frames the band at y 41 that holds the names line drawn at y 44.
    g.drawRect(6, 41, 116 - 1, 23 - 1);
    String titleStr = getTitle();
    g.setColor(0);
    g.drawString(titleStr, 0 + 64, 20, 17);
  }

  public final void drawDetails(Graphics g) {
    // The arguments are the system face, bold style and medium size.
    Font bold = Font.getFont(0, 1, 0);
    g.setFont(bold);
    drawTitle(g);
    g.setFont(Font.getFont(0, 0, 0));
    String left = names[playerIndex[turnIndex]];
    String right = names[playerIndex[opponentIndex]];
    String title = left + " - " + right;
    int startX = 0;
    int offsetX = 0;
    // offsetX becomes the column divider. Left-hand values are anchored right at it (24 =
    // TOP|RIGHT), and right-hand values are anchored left at it (20 = TOP|LEFT).
    offsetX = 86 - g.getFont().stringWidth(title) / 2;
    startX = offsetX;
    offsetX += g.getFont().stringWidth(names[playerIndex[turnIndex]] + "m");
    int offsetSep = offsetX + g.getFont().stringWidth("-") / 2;
    int top;
    int height = g.getFont().getHeight() + 0;

    g.setColor(5592405);
    int result = getResult();
    // A result of 1 whose wins[0] - wins[1] is below 1 becomes 4 and falls to the final else; for
    // example, wins {2,2} gives 0 < 1.
    if ((result == 1) && (wins[0] - wins[1] < 1))
    {
      result = 4;
    }
    top = 44;
    g.drawString(title, 0 + 64, top, 17);
    top += 0 + height;
    top += height + 0;
    // A first round or a tie shows only the score row. The other branches first print a wrapped
    // message chosen by turnIndex and result.
    if ((this.round == 0) || (result == 2))
    {
      g.drawString(Texts.strings[80], 0 + 15, top, 20);
      g.drawString(scores[turnIndex] - penalties[turnIndex] + " ", 0 + offsetX, top, 24);
      g.drawString("- " + (scores[opponentIndex] - penalties[opponentIndex]), 0 + offsetX, top, 20);
    }
    else if ((turnIndex == 1) && (result == 1))
    {
      g.setColor(0);
      String message = Texts.strings[86] + " " + 
        (wins[0] - wins[1]) + " " + 
        Texts.strings[88];
      Vector vector = BaseScreen.wrapText(message, g.getFont(), 86);
      for (int j = 0; j < vector.size(); j++)
      {
        g.drawString((String)vector.elementAt(j), 0 + 15, top, 20);
        top += 0 + g.getFont().getHeight();
      }
      g.setColor(5592405);
      g.drawString(Texts.strings[80], 0 + 15, top, 20);
      g.drawString(scores[turnIndex] - penalties[turnIndex] + " ", 0 + offsetX, top, 24);
      g.drawString("- " + 
        (scores[opponentIndex] - penalties[opponentIndex]), 0 + offsetX, top, 20);
    }
    else if ((turnIndex == 1) && (result == 0))
    {
      g.setColor(0);
      String message = Texts.strings[87] + " " + 
        (scores[0] - scores[1]) + " " + 
        Texts.strings[90];
      Vector vector = BaseScreen.wrapText(message, g.getFont(), 86);
      for (int j = 0; j < vector.size(); j++)
      {
        g.drawString((String)vector.elementAt(j), 0 + 15, top, 20);
        top += 0 + g.getFont().getHeight();
      }
      // The message branches for result 0 draw no score row, so top steps back one row and the
      // shared step after the chain lands directly below the message.
      top -= 0 + g.getFont().getHeight();
      g.setColor(5592405);
    }
    else if ((turnIndex == 0) && (result == 0))
    {
      g.setColor(0);
      String message = Texts.strings[86] + " " + 
        (scores[0] - scores[1]) + " " + 
        Texts.strings[90];
      Vector vector = BaseScreen.wrapText(message, g.getFont(), 86);
      for (int j = 0; j < vector.size(); j++)
      {
        g.drawString((String)vector.elementAt(j), 0 + 15, top, 20);
        top += 0 + g.getFont().getHeight();
      }
      top -= 0 + g.getFont().getHeight();
      g.setColor(5592405);
    }
    else if ((turnIndex == 0) && (result == 1))
    {
      g.setColor(0);
      String message = Texts.strings[87] + " " + 
        (wins[0] - wins[1]) + " " + 
        Texts.strings[88];
      Vector vector = BaseScreen.wrapText(message, g.getFont(), 86);
      for (int j = 0; j < vector.size(); j++)
      {
        g.drawString((String)vector.elementAt(j), 0 + 15, top, 20);
        top += 0 + g.getFont().getHeight();
      }
      g.setColor(5592405);
      g.drawString(Texts.strings[80], 0 + 15, top, 20);
      g.drawString(scores[turnIndex] - penalties[turnIndex] + " ", 0 + offsetX, top, 24);
      g.drawString("- " + 
        (scores[opponentIndex] - penalties[opponentIndex]), 0 + offsetX, top, 20);
    }
    else
    {
      // This branch is reached for result 4 and for turnIndex/result pairs not matched above. It
      // centres scores[1] - scores[0] on the divider.
      g.setColor(0);
      g.drawString(Texts.strings[79], 0 + 15, top, 20);
      g.drawString(String.valueOf(scores[1] - scores[0]), 0 + offsetSep, top, 17);
    }
    g.setColor(5592405);
    top += 0 + g.getFont().getHeight();
    // The wins row is skipped only for result 1; result 4 still shows it.
    if (result != 1)
    {
      g.drawString(Texts.strings[81], 0 + 15, top, 20);
      g.drawString(wins[turnIndex] + " ", 0 + offsetX, top, 24);
      g.drawString("- " + wins[opponentIndex], 0 + offsetX, top, 20);
      top += 0 + g.getFont().getHeight();
    }
    g.drawString(Texts.strings[82], 0 + 15, top, 20);
    g.drawString(penalties[turnIndex] + " ", 0 + offsetX, top, 24);
    g.drawString("- " + penalties[opponentIndex], 0 + offsetX, top, 20);
  }

  private String getTitle()
  {
    if (this.round == 0)
    {
      return Texts.strings[48];
    }
    int result = getResult();
    if (result == 2)
    {
      return Texts.strings[58];
    }
    // The title for result 0 or 1 depends on whether it matches turnIndex.
    if (result == this.turnIndex)
    {
      return Texts.strings[56];
    }
    return Texts.strings[57];
  }

  private int getResult()
  {
    // 3 means there is no previous slot to compare with.
    if (this.round < 1)
    {
      return 3;
    }
    // The three tests are exclusive; for example, scores {5,3} in round 1 give 0, because slot 0
    // is higher.
    int result = 2;
    if (this.scores[(this.round - 1)] > this.scores[this.round])
    {
      result = 0;
    }
    if (this.scores[(this.round - 1)] < this.scores[this.round])
    {
      result = 1;
    }
    if (this.scores[(this.round - 1)] == this.scores[this.round])
    {
      result = 2;
    }
    return result;
  }

  private void drawNumber(Graphics g, int num, int x, int y)
  {
    int hdigit = 0;
    boolean missing = false;
    // Leading zeros are dropped: the hundreds digit only when it is 0, and the tens digit only
    // when the hundreds digit was also dropped. num must be 0 to 999 so that each digit indexes
    // segments; 105 draws 1, 0 and 5, while 7 draws only 7.
    if ((hdigit = num / 100) == 0)
    {
      missing = true;
    }
    else
    {
      // Digits sit 5 pixels apart, right-aligned on x, the ones position.
      drawDigit(g, hdigit, x - 6 - 4, y);
    }
    int tdigit;
    if (((tdigit = num / 10 % 10) != 0) || (!missing))
    {
      drawDigit(g, tdigit, x - 4 - 1, y);
    }
    int odigit = num % 10;
    drawDigit(g, odigit, x, y);
  }

  private int[] splitTime(int duration)
  {
	  int[] time = { 1, 0 };
    // For example, a duration of 14 gives {2, 2}.
    time[1] = duration % 6;
    time[0] = duration / 6;
    return time;
  }

  public final void drawDigit(Graphics g, int num, int x, int y)
  {
    for (int i = 0; i < this.segments[num].length; i++)
    {
      // Each segment line is offset from its 3x6 template to x, y.
      g.drawLine(x + this.segmentCoords[this.segments[num][i]][0] - 0, y + this.segmentCoords[this.segments[num][i]][1], x + this.segmentCoords[this.segments[num][i]][2] - 0, y + this.segmentCoords[this.segments[num][i]][3]);
    }
  }

  public final void setSelection(int ind)
  {
    this.selection = ind;
  }

  public final int getSelection()
  {
    return this.selection;
  }

  public final int getScore(int ind)
  {
    return this.scores[ind];
  }

  public final int getWins(int ind) {
    return this.wins[ind];
  }

  public final boolean isSelected()
  {
    // True when the stored selection equals the current round slot.
    if (this.selection == this.round)
    {
      return true;
    }
    return false;
  }

  public final void setLimit(int time)
  {
    this.limit = time;
  }

  public final int getLimit()
  {
    return this.limit;
  }

  public final int getWidth()
  {
    // Six pixels per digit: a 3-pixel cell plus spacing.
    return this.digitCount * 6;
  }
}
