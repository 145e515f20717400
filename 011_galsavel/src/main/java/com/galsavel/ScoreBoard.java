/*
 * Holds match state for two slots (runs, wickets, extras and balls bowled) and draws it two ways.
 * drawHeader shows a compact panel with numbers built from line-segment digits, and drawScores
 * shows a results page with flag images and wrapped text. getInningsResult compares the current
 * innings' runs with the previous innings, and its code drives the status text, the image choice
 * and the layout of the results page. loadImages must run before drawScores because drawFlags
 * draws those images, and releaseImages drops them afterwards. teamNames must be assigned and
 * teamIds set before drawScores, because the names are looked up through the ids.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreBoard {

    /**
     * Indexes into teamNames by side. The value is -1 until it is assigned, so drawScores cannot
     * look up a name before then.
     */
    public int[] teamIds = {-1, -1};

    /**
     * drawHeader indexes these two-slot arrays by innings, and drawScores indexes them by side.
     * ballsBowled counts single balls, which splitOvers divides by six.
     */
    public int[] ballsBowled = {0, 0};
    public int[] runs = {0, 0};
    public int[] wickets = {0, 0};
    public int[] extras = {0, 0};
    public int innings = 0;

    public int maxOvers = 3;

    private int mark = 0;

    /**
     * Row d lists the segment indexes into segmentLines that are drawn for digit d, from 0 to 9.
     */
    private int[][] digitSegments = new int[][]{
        {0, 1, 2, 3, 4, 5},
        {1, 2},
        {0, 1, 6, 4, 3},
        {0, 1, 2, 3, 6},
        {5, 6, 1, 2},
        {5, 6, 2, 3, 0},
        {0, 5, 4, 3, 2, 6},
        {0, 1, 2},
        {0, 1, 2, 3, 4, 5, 6},
        {0, 1, 2, 3, 5, 6}
    };
    /**
     * Each segment is a line {x1, y1, x2, y2} inside a 3-by-6 pixel cell, relative to the digit's
     * top-left corner.
     */
    private int[][] segmentLines = new int[][]{
        {0, 0, 3, 0},
        {3, 0, 3, 3},
        {3, 3, 3, 6},
        {0, 6, 3, 6},
        {0, 3, 0, 6},
        {0, 0, 0, 3},
        {0, 3, 3, 3},};
    public int fieldingSide = 1;
    public int battingSide = 0;
    public String[] teamNames;

//<editor-fold defaultstate="collapsed" desc=" Inicialization ">
    public static final Image panelImage = ImageUtil.loadImage("b1");
    public static final Image inningsImage = ImageUtil.loadImage("b2");

    public ScoreBoard(int inicialInnings, int gameOvers, int mark) {
        innings = inicialInnings;
        maxOvers = gameOvers;
        this.mark = mark;
    }
//</editor-fold>

    public final void drawHeader(Graphics g) {
        // Right-aligns the panel with a 2-pixel margin. Each drawNumber x below is the position of
        // the units digit, and higher digits extend to the left of it.
        int xBase = 176 - panelImage.getWidth() - 2;
        g.drawImage(panelImage, xBase, 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFAC68);
        drawNumber(g, runs[innings], 3 + 14 + 3 + xBase, 14);
        drawNumber(g, wickets[innings], 3 + 14 + 3 + xBase + 6 + 6 + 4, 14);
        int[] o = splitOvers(ballsBowled[innings]);
        drawNumber(g, o[0], 3 + 14 + 3 + xBase + 6 + 6 + 4 + 5 + 7, 14);
        // A zero-length line plots one pixel, which separates completed overs from the balls of
        // the current over.
        g.drawLine(3 + 14 + 3 + xBase + 6 + 6 + 4 + 5 + 7 + 5, 14 + 6, 3 + 14 + 3 + xBase + 6 + 6 + 4 + 5 + 7 + 5, 14 + 6);
        drawNumber(g, o[1], 3 + 14 + 3 + xBase + 6 + 6 + 4 + 5 + 7 + 7, 14);

        // In the second innings, the first innings' runs and wickets are also shown at the left.
        if (innings == 1) {
            g.drawImage(inningsImage, 2, 2, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, runs[innings - 1], 19, 14);
            drawNumber(g, wickets[innings - 1], 33, 14);
        }
    }

//<editor-fold defaultstate="collapsed" desc=" Copas ">
    private Image background;
    private Image teamFlag;
    private Image secondaryFlag;

    /**
     * When isEnd is true, a fixed pair of images loads. Otherwise the innings result picks the
     * pair. In the first innings the result is 3, which falls to the last branch whenever
     * battingSide is 0 or 1.
     */
    public final void loadImages(boolean isEnd) {
        background = ImageUtil.loadImage("newsbg");
        if (isEnd) {
            teamFlag = ImageUtil.loadImage("newsf3");
            secondaryFlag = ImageUtil.loadImage("newsto");
            return;
        }
        int result;
        // Matching a result code against a side index relies on code 0 meaning the earlier innings
        // scored more and code 1 meaning the current innings scored more.
        if ((result = getInningsResult()) == battingSide) {
            teamFlag = ImageUtil.loadImage("newsf0");
            secondaryFlag = ImageUtil.loadImage("newstw");
        } else if (result == 2) {
            teamFlag = ImageUtil.loadImage("newsf2");
            secondaryFlag = ImageUtil.loadImage("newsto");
        } else {
            teamFlag = ImageUtil.loadImage("newsf1");
            secondaryFlag = ImageUtil.loadImage("newsto");
        }
    }

    public final void releaseImages() {
        background = null;
        teamFlag = null;
        secondaryFlag = null;
        // Asks for a collection right after dropping the three image references so that their
        // memory can be reclaimed.
        System.gc();
    }

    private void drawFlags(Graphics g) {
        g.drawImage(background, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
        // Places the secondary image 2 pixels to the right of the team flag, which is drawn at x
        // 61.
        g.drawImage(secondaryFlag, 63 + teamFlag.getWidth(), 76 / 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(teamFlag, 61, 76 / 2, Graphics.TOP | Graphics.LEFT);
        String s = getStatusText();
        g.setColor(0x000000);
        g.drawString(s, 88, 44 / 2, Graphics.HCENTER | Graphics.TOP);
    }
//</editor-fold>

    public final void drawScores(Graphics g) {
        g.setFont(Font.getFont(0, 1, 0));
        drawFlags(g);
        int y = 105;
        g.setFont(Font.getFont(0, 1, 0));
        // The title reads "batting - fielding" and is centred on x 121 on the next line.
        String tmp = new StringBuffer().append(teamNames[teamIds[battingSide]]).append(" - ").append(teamNames[teamIds[fieldingSide]]).toString();//Team names
        int x, x1, x2, x3;
        x1 = x = 121 - g.getFont().stringWidth(tmp) / 2;
        // x2 is the column where right-aligned batting values end and "- fielding" values begin.
        // It is the batting name's width plus one 'm' as a gap.
        x2 = x1 + g.getFont().stringWidth(new StringBuffer().append(teamNames[teamIds[battingSide]]).append('m').toString());
        x3 = x2 + g.getFont().stringWidth("-") / 2;
        g.setColor(0x555555);
        int result = getInningsResult();
        // Result 1 with a wicket margin below one becomes 4, which reaches the final else branch;
        // for example, wickets of 3 and 3 give a margin of 0.
        if (result == 1) {
            int mlost;
            if ((mlost = (wickets[0] - wickets[1])) < 1) {
                result = 4;
            }
        }
        g.drawString(tmp, x, y, Graphics.TOP | Graphics.LEFT);
        y += g.getFont().getHeight() + 0;
        // In the first innings or on a tie, only the runs row (runs minus extras) is drawn, with
        // no margin sentence.
        if (innings == 0 || result == 2) {
            g.drawString(GameText.texts[80], 33, y, Graphics.LEFT | Graphics.TOP);
            g.drawString(new StringBuffer().append(String.valueOf(runs[battingSide] - extras[battingSide])).append(" ").toString(), x2, y, Graphics.RIGHT | Graphics.TOP);
            g.drawString(new StringBuffer().append("- ").append(String.valueOf(runs[fieldingSide] - extras[fieldingSide])).toString(), x2, y, Graphics.LEFT | Graphics.TOP);
        } else if (battingSide == 1 && result == 1) {
            g.setColor(0);
            Vector v = BaseScreen.wrapText(new StringBuffer().append(GameText.texts[86]).append(" ").append(
                    String.valueOf((wickets[0] - wickets[1]))).append(" ").append(GameText.texts[88]).toString(), g.getFont(), 138);
            for (int j = 0; j < v.size(); j++) {
                g.drawString((String) v.elementAt(j), 33, y, Graphics.LEFT | Graphics.TOP);
                y += g.getFont().getHeight() + 0;
            }
            g.setColor(0x555555);

            g.drawString(GameText.texts[80], 33, y, Graphics.LEFT | Graphics.TOP);
            g.drawString(new StringBuffer().append(String.valueOf(runs[battingSide] - extras[battingSide])).append(" ").toString(), x2, y, Graphics.RIGHT | Graphics.TOP);
            g.drawString(new StringBuffer().append("- ").append(String.valueOf(runs[fieldingSide] - extras[fieldingSide])).toString(), x2, y, Graphics.LEFT | Graphics.TOP);

        } else if (battingSide == 1 && result == 0) {
            g.setColor(0);
            Vector v = BaseScreen.wrapText(new StringBuffer().append(GameText.texts[87]).append(" ").append(
                    String.valueOf((runs[0] - runs[1]))).append(" ").append(GameText.texts[90]).toString(), g.getFont(), 138);
            for (int j = 0; j < v.size(); j++) {
                g.drawString((String) v.elementAt(j), 33, y, Graphics.LEFT | Graphics.TOP);
                y += g.getFont().getHeight() + 0;
            }
            // Moves y back up one line because this branch has no runs row, so the increment after
            // the chain puts the wickets row directly under the last message line rather than
            // leaving a blank line.
            y -= g.getFont().getHeight() + 0;
            g.setColor(0x555555);
        } else if (battingSide == 0 && result == 0) {
            g.setColor(0);

            Vector v = BaseScreen.wrapText(new StringBuffer().append(GameText.texts[86]).append(" ").append(
                    String.valueOf((runs[0] - runs[1]))).append(" ").append(GameText.texts[90]).toString(), g.getFont(), 138);
            for (int j = 0; j < v.size(); j++) {
                g.drawString((String) v.elementAt(j), 33, y, Graphics.LEFT | Graphics.TOP);
                y += g.getFont().getHeight() + 0;
            }
            // Same step back as above, for the other branch without a runs row.
            y -= g.getFont().getHeight() + 0;
            g.setColor(0x555555);
        } else if (battingSide == 0 && result == 1) {
            g.setColor(0);
            Vector v = BaseScreen.wrapText(new StringBuffer().append(GameText.texts[87]).append(" ").append(
                    String.valueOf((wickets[0] - wickets[1]))).append(" ").append(GameText.texts[88]).toString(), g.getFont(), 138);
            for (int j = 0; j < v.size(); j++) {
                g.drawString((String) v.elementAt(j), 33, y, Graphics.LEFT | Graphics.TOP);
                y += g.getFont().getHeight() + 0;
            }
            g.setColor(0x555555);
            g.drawString(GameText.texts[80], 33, y, Graphics.LEFT | Graphics.TOP);
            g.drawString(new StringBuffer().append(String.valueOf(runs[battingSide] - extras[battingSide])).append(" ").toString(), x2, y, Graphics.RIGHT | Graphics.TOP);
            g.drawString(new StringBuffer().append("- ").append(String.valueOf(runs[fieldingSide] - extras[fieldingSide])).toString(), x2, y, Graphics.LEFT | Graphics.TOP);

        } else {
            g.setColor(0);
            g.drawString(GameText.texts[79], 33, y, Graphics.LEFT | Graphics.TOP);
            g.drawString(String.valueOf((runs[1] - runs[0])), x3, y, Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0x555555);
        y += g.getFont().getHeight() + 0;
        // The wickets row is left out whenever the result is 1, since the margin sentence already
        // gave a wicket count.
        if (result != 1) {
            g.drawString(GameText.texts[81], 33, y, Graphics.LEFT | Graphics.TOP);
            g.drawString(new StringBuffer().append(String.valueOf(wickets[battingSide])).append(" ").toString(), x2, y, Graphics.RIGHT | Graphics.TOP);
            g.drawString(new StringBuffer().append("- ").append(String.valueOf(wickets[fieldingSide])).toString(), x2, y, Graphics.LEFT | Graphics.TOP);
            y += g.getFont().getHeight() + 0;
        }
        // The extras row is drawn in every case.
        g.drawString(GameText.texts[82], 33, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(new StringBuffer().append(String.valueOf(extras[battingSide])).append(" ").toString(), x2, y, Graphics.RIGHT | Graphics.TOP);
        g.drawString(new StringBuffer().append("- ").append(String.valueOf(extras[fieldingSide])).toString(), x2, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Returns text 48 in the first innings, text 58 on equal runs, text 56 when the result code
     * equals battingSide, and text 57 otherwise.
     */
    private String getStatusText() {
        if (innings == 0) {
            return GameText.texts[48];
        }
        int result;
        if ((result = getInningsResult()) == 2) {
            return GameText.texts[58];
        }
        if (result == battingSide) {
            return GameText.texts[56];
        }
        return GameText.texts[57];
    }

    // 0: earlier innings scored more, 1: current innings scored more, 2: equal, 3: first innings
    private int getInningsResult() {
        if (innings < 1) {
            return 3;
        }

        // Exactly one comparison below holds, so n ends as 0, 1 or 2; for example, runs of {120,
        // 121} with innings 1 give 1.
        int n = 2;
        if (runs[innings - 1] > runs[innings]) {
            n = 0;
        }
        if (runs[innings - 1] < runs[innings]) {
            n = 1;
        }
        if (runs[innings - 1] == runs[innings]) {
            n = 2;
        }
        return n;
    }

//<editor-fold defaultstate="collapsed" desc=" Number Progression ">
    private void drawNumber(Graphics g, int n, int xPos, int yPos) {
        // Expects n from 0 to 999, the range digitSegments covers. The tens digit is drawn when it
        // is non-zero or a hundreds digit was drawn. For 105, the digits 1, 0 and 5 are drawn at
        // xPos-10, xPos-5 and xPos, while 7 draws only its units digit.
        boolean zeroFlag = false;
        int i;
        if ((i = n / 100) == 0) {
            zeroFlag = true;
        } else {
            drawDigit(g, i, xPos - 6 - 4, yPos);  //hundreds
        }
        if ((i = n / 10 % 10) != 0 || zeroFlag == false) {
            drawDigit(g, i, (xPos - 4) - 1, yPos);  //tens
        }
        drawDigit(g, n % 10, xPos, yPos);         //units
    }

    private static int[] splitOvers(int overs_) {
        // Splits balls into whole overs and remaining balls; for example, 14 balls give {2, 2}.
        int[] res = new int[]{1, 0};
        res[0] = overs_ / 6;
        res[1] = overs_ % 6;
        return res;
    }

    private void drawDigit(Graphics g, int digit, int x, int y) {
        // digit must be 0 to 9. Each listed segment becomes one line offset by (x, y).
        for (int i = 0; i < digitSegments[digit].length; i++) {
            g.drawLine(segmentLines[digitSegments[digit][i]][0] + x,
                    segmentLines[digitSegments[digit][i]][1] + y,
                    segmentLines[digitSegments[digit][i]][2] + x,
                    segmentLines[digitSegments[digit][i]][3] + y);
        }
    }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc=" Commands "> 
    private int selected = 0;

    public final void setSelected(int itemIndex) {
        selected = itemIndex;
    }

    public final int getSelected() {
        return selected;
    }

    public final int getRuns(int sel) {
        return runs[sel];
    }

    public final int getWickets(int sel) {
        return wickets[sel];
    }

    public final boolean isCurrentInnings() {
        // True when the selected slot is the innings now in play.
        if (selected == innings) {
            return true;
        }
        return false;
    }

    public final void setMark(int n) {
        mark = n;
    }

    public final int getMark() {
        return mark;
    }

    /**
     * Six balls per over, so 3 overs allow 18 balls.
     */
    public final int getTotalBalls() {
        return maxOvers * 6;
    }
//</editor-fold>
}// End ScoreBoard
