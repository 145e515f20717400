/*
 * Tracks runs, wickets, extras and balls for two innings, with index naming the innings in play,
 * and draws them as a seven-segment heads-up display or as an end-of-match result panel.
 * compareScores yields an outcome code shared by the panel text, its title and the chosen news
 * image: 3 before the second innings, 0 when the first innings scored more, 1 when the second did,
 * and 2 on a tie. order maps each team slot to an entry of labels, which must be filled before
 * drawScoreText runs.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scorecard {
  public static final Image batIcon;
  public static final Image ballIcon;
  public int[] order;
  public int[] balls;
  public int[] runs;
  public int[] wickets;
  public int[] extras;
  public int index;
  public int overs;
  private int ballCount;
  private int[][] digitSegments;
  private int[][] segmentCoords;
  public int otherTeam;
  public int team;
  private Image newsImage;
  public String[] labels;
  private int current;

  static {
    // Loaded once when the class initialises and shared by every scorecard.
    batIcon = Sprite.loadImage("b1");
    ballIcon = Sprite.loadImage("b2");
  }

  public Scorecard(final int index, final int overs, final int ballCount) {
    this.order = new int[] {
        -1, -1
    };
    this.balls = new int[] {
        0, 0
    };
    this.runs = new int[] {
        0, 0
    };
    this.wickets = new int[] {
        0, 0
    };
    this.extras = new int[] {
        0, 0
    };
    this.index = 0;
    this.overs = 3;
    this.ballCount = 0;
    // For each digit 0 to 9, the segments to draw, given as indices into segmentCoords.
    this.digitSegments = new int[][] {
        {
            0, 1, 2, 3, 4, 5
        }, {
            1, 2
        }, {
            0, 1, 6, 4, 3
        }, {
            0, 1, 2, 3, 6
        }, {
            5, 6, 1, 2
        }, {
            5, 6, 2, 3, 0
        }, {
            0, 5, 4, 3, 2, 6
        }, {
            0, 1, 2
        }, {
            0, 1, 2, 3, 4, 5, 6
        }, {
            0, 1, 2, 3, 5, 6
        }
    };
    // Segment endpoints in a 6 by 12 box: 0 top, 1 upper right, 2 lower right, 3 bottom, 4 lower
    // left, 5 upper left, 6 middle.
    this.segmentCoords = new int[][] {
        {
            0, 0, 6, 0
        }, {
            6, 0, 6, 6
        }, {
            6, 6, 6, 12
        }, {
            0, 12, 6, 12
        }, {
            0, 6, 0, 12
        }, {
            0, 0, 0, 6
        }, {
            0, 6, 6, 6
        }
    };
    this.otherTeam = 1;
    this.team = 0;
    this.current = 0;
    // The defaults above are replaced by the constructor arguments.
    this.index = index;
    this.overs = overs;
    this.ballCount = ballCount;
  }

  /**
   * Runs, wickets and overs.balls for the current innings go right of the bat icon at the right
   * edge. In the second innings, the first-innings runs and wickets also appear by the ball icon
   * at the left.
   */
  public final void drawHud(final Graphics graphics) {
    final int n = 352 - Scorecard.batIcon.getWidth() - 2;
    graphics.drawImage(Scorecard.batIcon, n, 2, 20);
    graphics.setColor(16755816);
    this.drawNumber(graphics, this.runs[this.index], n + 45, 26);
    this.drawNumber(graphics, this.wickets[this.index], n + 72, 26);
    final int[] splitOver = splitOver(this.balls[this.index]);
    this.drawNumber(graphics, splitOver[0], n + 3 + 85, 26);
    // A one-pixel dot between the over and ball digits.
    graphics.drawLine(n + 3 + 95, 38, n + 3 + 95, 38);
    this.drawNumber(graphics, splitOver[1], n + 3 + 85 + 14, 26);
    if (this.index == 1) {
      graphics.drawImage(Scorecard.ballIcon, 2, 2, 20);
      this.drawNumber(graphics, this.runs[this.index - 1], 47, 26);
      this.drawNumber(graphics, this.wickets[this.index - 1], 73, 26);
    }
  }

  /**
   * b forces newsf3. Otherwise the image is newsf0 when the outcome code equals team, newsf2 on a
   * tie, and newsf1 in every other case, including the first innings, where the code is 3.
   */
  public final void loadNewsImage(final boolean b) {
    Sprite.loadImage("newsbg");
    if (b) {
      this.newsImage = Sprite.loadImage("newsf3");
      return;
    }
    final int compareScores = this.compareScores();
    if (compareScores == this.team) {
      this.newsImage = Sprite.loadImage("newsf0");
      return;
    }
    if (compareScores == 2) {
      this.newsImage = Sprite.loadImage("newsf2");
      return;
    }
    this.newsImage = Sprite.loadImage("newsf1");
  }

  public final void clearNews() {
    // Dropping the reference lets the image be collected.
    this.newsImage = null;
    System.gc();
  }

  private void drawNewsPanel(final Graphics graphics) {
    graphics.setColor(15329769);
    graphics.fillRoundRect(10, 20, 336, 320, 30, 30);
    graphics.setColor(0);
    graphics.drawRoundRect(10, 20, 336, 320, 30, 30);
    graphics.drawImage(this.newsImage, 176, 60, 17);
    final String newsTitle = this.newsTitle();
    graphics.setColor(0);
    graphics.drawString(newsTitle, 176, 25, 17);
  }

  public final void drawScoreText(final Graphics graphics) {
    graphics.setFont(Font.getFont(0, 1, 0));
    this.drawNewsPanel(graphics);
    graphics.setFont(Font.getFont(0, 1, 0));
    // n is the column where team-side values end (right-aligned, anchor 24) and other-side values
    // begin (left-aligned, anchor 20), found from the width of the team label plus one letter; n2
    // sits half a dash further right.
    final String string = this.labels[this.order[this.team]] + " - " + this.labels[this.order[this.otherTeam]];
    final int n = 176 + graphics.getFont()
        .stringWidth(this.labels[this.order[this.team]] + "m");
    final int n2 = n + graphics.getFont().stringWidth("-") / 2;
    graphics.setColor(5592405);
    int compareScores;
    // A second-innings win with a first-minus-second wicket gap below 1 becomes code 4, which
    // matches none of the four team branches and takes the runs-difference line.
    if ((compareScores = this.compareScores()) == 1 && this.wickets[0] - this.wickets[1] < 1) {
      compareScores = 4;
    }
    graphics.drawString(string, 176, 180, 17);
    int n3 = 180 + (graphics.getFont().getHeight() - 3);
    // Result messages appear only after the first innings and when the runs differ; otherwise only
    // the runs row without extras is printed.
    if (this.index != 0 && compareScores != 2) {
      if (this.team == 1 && compareScores == 1) {
        graphics.setColor(0);
        final String string2 = Texts.strings[86] + " " + (this.wickets[0] - this.wickets[1]) + " " + Texts.strings[88];
        final Vector wrapText = BaseScreen.wrapText(string2,
            graphics.getFont(), 295);
        for (int i = 0; i < wrapText.size(); ++i) {
          graphics.drawString((String)wrapText.elementAt(i), 52, n3, 20);
          n3 += graphics.getFont().getHeight() - 3;
        }
        graphics.setColor(5592405);
        graphics.drawString(Texts.strings[80], 52, n3, 20);
        graphics.drawString(String.valueOf(this.runs[this.team] - this.extras[this.team]) + " ", n, n3, 24);
        graphics.drawString("- " + (this.runs[this.otherTeam] - this.extras[this.otherTeam]), n, n3, 20);
      } else if (this.team == 1 && compareScores == 0) {
        graphics.setColor(0);
        final String string3 = Texts.strings[87] + " " + (this.runs[0] - this.runs[1]) + " " + Texts.strings[90];
        final Vector wrapText2 = BaseScreen.wrapText(string3,
            graphics.getFont(), 295);
        for (int j = 0; j < wrapText2.size(); ++j) {
          graphics.drawString((String)wrapText2.elementAt(j), 52, n3, 20);
          n3 += graphics.getFont().getHeight() - 3;
        }
        // This branch prints no runs row, so it steps back one row; the shared advance below then
        // lands directly under the message.
        n3 -= graphics.getFont().getHeight() - 3;
        graphics.setColor(5592405);
      } else if (this.team == 0 && compareScores == 0) {
        graphics.setColor(0);
        final String string4 = Texts.strings[86] + " " + (this.runs[0] - this.runs[1]) + " " + Texts.strings[90];
        final Vector wrapText3 = BaseScreen.wrapText(string4,
            graphics.getFont(), 295);
        for (int k = 0; k < wrapText3.size(); ++k) {
          graphics.drawString((String)wrapText3.elementAt(k), 52, n3, 20);
          n3 += graphics.getFont().getHeight() - 3;
        }
        n3 -= graphics.getFont().getHeight() - 3;
        graphics.setColor(5592405);
      } else if (this.team == 0 && compareScores == 1) {
        graphics.setColor(0);
        final String string5 = Texts.strings[87] + " " + (this.wickets[0] - this.wickets[1]) + " " + Texts.strings[88];
        final Vector wrapText4 = BaseScreen.wrapText(string5,
            graphics.getFont(), 295);
        for (int l = 0; l < wrapText4.size(); ++l) {
          graphics.drawString((String)wrapText4.elementAt(l), 52, n3, 20);
          n3 += graphics.getFont().getHeight() - 3;
        }
        graphics.setColor(5592405);
        graphics.drawString(Texts.strings[80], 52, n3, 20);
        graphics.drawString(String.valueOf(this.runs[this.team] - this.extras[this.team]) + " ", n, n3, 24);
        graphics.drawString("- " + (this.runs[this.otherTeam] - this.extras[this.otherTeam]), n, n3, 20);
      } else {
        graphics.setColor(0);
        graphics.drawString(Texts.strings[79], 52, n3, 20);
        graphics.drawString(String.valueOf(this.runs[1] - this.runs[0]), n2, n3, 17);
      }
    } else {
      graphics.drawString(Texts.strings[80], 52, n3, 20);
      graphics.drawString(String.valueOf(this.runs[this.team] - this.extras[this.team]) + " ", n, n3, 24);
      graphics.drawString("- " + (this.runs[this.otherTeam] - this.extras[this.otherTeam]), n, n3, 20);
    }
    graphics.setColor(5592405);
    n3 += graphics.getFont().getHeight() - 3;
    // When code 1 remains, its message already gives the wicket margin, so the wickets row is left
    // out.
    if (compareScores != 1) {
      graphics.drawString(Texts.strings[81], 52, n3, 20);
      graphics.drawString(this.wickets[this.team] + " ", n, n3, 24);
      graphics.drawString("- " + this.wickets[this.otherTeam], n, n3, 20);
      n3 += graphics.getFont().getHeight() - 3;
    }
    graphics.drawString(Texts.strings[82], 52, n3, 20);
    graphics.drawString(String.valueOf(this.extras[this.team]) + " ", n, n3, 24);
    graphics.drawString("- " + this.extras[this.otherTeam], n, n3, 20);
  }

  private String newsTitle() {
    if (this.index == 0) {
      return Texts.strings[48];
    }
    final int compareScores = this.compareScores();
    if (compareScores == 2) {
      return Texts.strings[58];
    }
    if (compareScores == this.team) {
      return Texts.strings[56];
    }
    return Texts.strings[57];
  }

  /**
   * Compares the runs of the previous and current innings: 120 then 98 gives 0, 98 then 120 gives
   * 1, and equal runs give 2.
   */
  private int compareScores() {
    if (this.index < 1) {
      return 3;
    }
    int n = 2;
    if (this.runs[this.index - 1] > this.runs[this.index]) {
      n = 0;
    }
    if (this.runs[this.index - 1] < this.runs[this.index]) {
      n = 1;
    }
    if (this.runs[this.index - 1] == this.runs[this.index]) {
      n = 2;
    }
    return n;
  }

  // Draws up to three seven-segment digits, hiding leading zeros.
  private void drawNumber(final Graphics graphics, final int n, final int n2, final int n3) {
    // Digits are right-aligned: ones at n2, tens 10 px left and hundreds 18 px left. Tens show
    // when nonzero or when a hundreds digit was drawn, so 105 shows three digits and 7 shows one.
    // n must be 0 to 999, because each digit indexes digitSegments.
    int noHundreds = 0;
    final int hundreds = n / 100;
    if (hundreds == 0) {
      noHundreds = 1;
    } else {
      this.drawDigit(graphics, hundreds, n2 - 18, n3);
    }
    final int tens = n / 10 % 10;
    if (tens != 0 || noHundreds == 0) {
      this.drawDigit(graphics, tens, n2 - 10, n3);
    }
    this.drawDigit(graphics, n % 10, n2, n3);
  }

  /**
   * Converts a ball count to overs and balls within the over; for example, 14 gives 2 and 2.
   */
  private static int[] splitOver(final int n) {
    final int[] array = {
        1, 0
    };
    array[0] = n / 6;
    array[1] = n % 6;
    return array;
  }

  private void drawDigit(final Graphics graphics, final int n, final int n2, final int n3) {
    for (int i = 0; i < this.digitSegments[n].length; ++i) {
      graphics.drawLine(this.segmentCoords[this.digitSegments[n][i]][0] + n2, this.segmentCoords[this.digitSegments[n][i]][1] + n3, this.segmentCoords[this.digitSegments[n][i]][2] + n2, this.segmentCoords[this.digitSegments[n][i]][3] + n3);
    }
  }

  public final void setCurrent(final int current) {
    this.current = current;
  }

  public final int getCurrent() {
    return this.current;
  }

  public final int getRuns(final int n) {
    return this.runs[n];
  }

  public final int getWickets(final int n) {
    return this.wickets[n];
  }

  public final boolean isCurrent() {
    // True when the innings recorded by setCurrent is the one in play.
    if (this.current == this.index) {
      return true;
    }
    return false;
  }

  public final void setBalls(final int ballCount) {
    this.ballCount = ballCount;
  }

  public final int getBalls() {
    return this.ballCount;
  }

  public final int getMaxBalls() {
    // Six balls per over.
    return this.overs * 6;
  }
}
