/*
 * Keeps two-slot arrays of team ids and set, game, point and extra scores, indexed by position or
 * by sideA and sideB. paintScore draws the in-game score with line-segment digits from the two
 * tables below, adding the earlier slot's scores when position is 1. The result screen needs
 * loadImages before paintBackground or paintDetails, which use the loaded images, and names and
 * teamIds filled before paintDetails. releaseImages drops those images again. outcome compares
 * game scores of slots position - 1 and position and drives the badge choice, the status line and
 * the detail layout.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Score display drawn with seven-segment style digits, plus a detail screen with the match result.
public final class Scoreboard {
    /**
     * Loaded once, when the class is initialised, and shared by all instances.
     */
    public static final Image badgeImage = Sprite.loadImage("b1");
    public static final Image prevBadgeImage = Sprite.loadImage("b2");

    /**
     * Stays -1 until assigned; paintDetails uses these as indexes into names.
     */
    public int[] teamIds = new int[] { -1, -1 };
    public int[] setCounts = new int[] { 0, 0 };
    public int[] gameScores = new int[] { 0, 0 };
    public int[] pointScores = new int[] { 0, 0 };
    public int[] extraScores = new int[] { 0, 0 };
    /**
     * Slot being shown; when it is 1, slot 0 is the earlier side that outcome compares against.
     */
    public int position = 0;
    /**
     * Only read by getSegmentWidth.
     */
    public int scale = 3;

    /**
     * Stored and returned only; no drawing code here reads it.
     */
    private int mode = 0;
    // Segments lit for each digit 0-9
    private int[][] digitSegments = new int[][] {
        { 0, 1, 2, 3, 4, 5 },
        { 1, 2 },
        { 0, 1, 6, 4, 3 },
        { 0, 1, 2, 3, 6 },
        { 5, 6, 1, 2 },
        { 5, 6, 2, 3, 0 },
        { 0, 5, 4, 3, 2, 6 },
        { 0, 1, 2 },
        { 0, 1, 2, 3, 4, 5, 6 },
        { 0, 1, 2, 3, 5, 6 }
    };

    // Line coordinates (x1, y1, x2, y2) of each segment
    private int[][] segmentLines = new int[][] {
        { 0, 0, 3, 0 },
        { 3, 0, 3, 3 },
        { 3, 3, 3, 6 },
        { 0, 6, 3, 6 },
        { 0, 3, 0, 6 },
        { 0, 0, 0, 3 },
        { 0, 3, 3, 3 }
    };

    /**
     * Slots placed in the left (sideA) and right (sideB) score columns; loadImages and statusText
     * compare sideA with outcome().
     */
    public int sideB = 1;
    public int sideA = 0;
    private Image background;
    private Image leftBadge;
    private Image rightBadge;
    public String[] names;
    private int selected = 0;

    public Scoreboard(int position, int scale, int mode) {
        this.position = position;
        this.scale = scale;
        this.mode = mode;
    }

    public final void paintScore(Graphics g) {
        // Keeps the badge 2 px from the right edge of the 208 px screen; a 60 px badge lands at x
        // 146.
        int scoreboardBadge = 208 - badgeImage.getWidth() - 2;
        g.drawImage(badgeImage, scoreboardBadge, 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x00FFAC68);
        drawNumber(g, gameScores[position], scoreboardBadge + 3 + 17, 14);
        drawNumber(g, pointScores[position], scoreboardBadge + 3 + 33, 14);

        // Splits the count into count / 6 and count % 6, drawn as two digits with a one-pixel dot
        // between them; 14 gives 2 and 2.
        int[] setSplit = splitCount(setCounts[position]);
        drawNumber(g, setSplit[0], scoreboardBadge + 3 + 45, 14);
        g.drawLine(scoreboardBadge + 3 + 50, 20, scoreboardBadge + 3 + 50, 20);
        drawNumber(g, setSplit[1], scoreboardBadge + 3 + 45 + 7, 14);
        // Only slot 1 draws the earlier slot's game and point scores on a second badge at the top
        // left.
        if (position == 1) {
            g.drawImage(prevBadgeImage, 2, 2, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, gameScores[position - 1], 19, 14);
            drawNumber(g, pointScores[position - 1], 33, 14);
        }
    }

    /**
     * Draws each lit segment shifted to (x, y); digit must be 0 to 9 or the table lookup fails,
     * and 7 draws segments 0, 1 and 2, the top bar and the right side.
     */
    public final void drawDigit(Graphics g, int digit, int x, int y) {
        for (int i = 0; i < digitSegments[digit].length; i++) {
            g.drawLine(segmentLines[digitSegments[digit][i]][0] + x, segmentLines[digitSegments[digit][i]][1] + y,
                segmentLines[digitSegments[digit][i]][2] + x, segmentLines[digitSegments[digit][i]][3] + y);
        }
    }

    /**
     * With alternate, a fixed pair is used; otherwise outcome picks the pair, and position 0
     * (outcome 3) takes the last branch unless sideA is 3.
     */
    public final void loadImages(boolean alternate) {
        background = Sprite.loadImage("newsbg");
        if (alternate) {
            leftBadge = Sprite.loadImage("newsf3");
            rightBadge = Sprite.loadImage("newsto");
        } else {
            int teamOutcome = outcome();
            if (teamOutcome == sideA) {
                leftBadge = Sprite.loadImage("newsf0");
                rightBadge = Sprite.loadImage("newstw");
            } else if (teamOutcome == 2) {
                leftBadge = Sprite.loadImage("newsf2");
                rightBadge = Sprite.loadImage("newsto");
            } else {
                leftBadge = Sprite.loadImage("newsf1");
                rightBadge = Sprite.loadImage("newsto");
            }
        }
    }

    /**
     * Dropping the references lets the images be collected; loadImages must run again before the
     * next detail paint.
     */
    public final void releaseImages() {
        background = null;
        leftBadge = null;
        rightBadge = null;
        System.gc();
    }

    public final void paintBackground(Graphics g) {
        g.drawImage(background, 104, 208, Graphics.BOTTOM | Graphics.HCENTER);
        // Puts the right badge 2 px past the left badge's right edge.
        g.drawImage(rightBadge, 72 + leftBadge.getWidth(), 42, Graphics.TOP | Graphics.LEFT);
        g.drawImage(leftBadge, 70, 42, Graphics.TOP | Graphics.LEFT);
        String status = statusText();
        g.setColor(0);
        g.drawString(status, 104, 25, Graphics.TOP | Graphics.HCENTER);
    }

    public final void paintDetails(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        paintBackground(g);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        // Needs names set and both teamIds valid indexes into it.
        String nameRow = names[teamIds[sideA]] + " - " + names[teamIds[sideB]];
        int contentTop = 108;
        // Centres the name row on x 135; columnRight falls just past the sideA name, so each score
        // row is right-aligned before it and "- n" left-aligned after it.
        int columnLeft = 135 - g.getFont().stringWidth(nameRow) / 2;
        int columnRight = columnLeft + g.getFont().stringWidth(names[teamIds[sideA]] + "m");
        int columnMiddle = columnRight + g.getFont().stringWidth("-") / 2;

        g.setColor(0x00555555);
        // A result of 1 becomes 4 when slot 0 has fewer or equal points; with points 3 and 5 the
        // difference is -2, so it becomes 4 and reaches the final else branch below.
        int outcomeResult = outcome();
        if (outcomeResult == 1 && pointScores[0] - pointScores[1] < 1) {
            outcomeResult = 4;
        }

        g.drawString(nameRow, columnLeft, contentTop, Graphics.TOP | Graphics.LEFT);
        contentTop += g.getFont().getHeight() + 1;

        // Position 0 or a level result uses the plain rows; the remaining cases pick a wrapped
        // sentence by sideA and outcomeResult, and case 4 shows text 79 with slot 1's game lead.
        if (position != 0 && outcomeResult != 2) {
            if (sideA == 1 && outcomeResult == 1) {
                g.setColor(0);
                String highlightText = Strings.texts[86]
                    + " " + (pointScores[0] - pointScores[1])
                    + " " + Strings.texts[88];
                // Wraps to 164 px so the text fits from x 37.
                Vector wrappedLines = BaseScreen.wrapText(highlightText, g.getFont(), 164);
                for (int i = 0; i < wrappedLines.size(); i++) {
                    g.drawString((String) wrappedLines.elementAt(i), 37, contentTop, Graphics.TOP | Graphics.LEFT);
                    contentTop += g.getFont().getHeight() + 1;
                }
                g.setColor(0x00555555);
                g.drawString(Strings.texts[80], 39, contentTop, Graphics.TOP | Graphics.LEFT);
                g.drawString(String.valueOf(gameScores[sideA] - extraScores[sideA]) + " ",
                    columnRight, contentTop, Graphics.TOP | Graphics.RIGHT);
                g.drawString("- " + (gameScores[sideB] - extraScores[sideB]),
                    columnRight, contentTop, Graphics.TOP | Graphics.LEFT);
            } else if (sideA == 1 && outcomeResult == 0) {
                g.setColor(0);
                String highlightText = Strings.texts[87]
                    + " " + (gameScores[0] - gameScores[1])
                    + " " + Strings.texts[90];
                Vector wrappedLines = BaseScreen.wrapText(highlightText, g.getFont(), 164);
                for (int i = 0; i < wrappedLines.size(); i++) {
                    g.drawString((String) wrappedLines.elementAt(i), 37, contentTop, Graphics.TOP | Graphics.LEFT);
                    contentTop += g.getFont().getHeight() + 1;
                }
                // Backs up one row because the shared advance below would otherwise leave a blank
                // line after the wrapped text.
                contentTop -= g.getFont().getHeight() + 1;
                g.setColor(0x00555555);
            } else if (sideA == 0 && outcomeResult == 0) {
                g.setColor(0);
                String defeatText = Strings.texts[86]
                    + " " + (gameScores[0] - gameScores[1])
                    + " " + Strings.texts[90];
                Vector wrappedLines = BaseScreen.wrapText(defeatText, g.getFont(), 164);
                for (int i = 0; i < wrappedLines.size(); i++) {
                    g.drawString((String) wrappedLines.elementAt(i), 37, contentTop, Graphics.TOP | Graphics.LEFT);
                    contentTop += g.getFont().getHeight() + 1;
                }
                contentTop -= g.getFont().getHeight() + 1;
                g.setColor(0x00555555);
            } else if (sideA == 0 && outcomeResult == 1) {
                g.setColor(0);
                String highlightText = Strings.texts[87]
                    + " " + (pointScores[0] - pointScores[1])
                    + " " + Strings.texts[88];
                Vector wrappedLines = BaseScreen.wrapText(highlightText, g.getFont(), 164);
                for (int i = 0; i < wrappedLines.size(); i++) {
                    g.drawString((String) wrappedLines.elementAt(i), 37, contentTop, Graphics.TOP | Graphics.LEFT);
                    contentTop += g.getFont().getHeight() + 1;
                }
                g.setColor(0x00555555);
                g.drawString(Strings.texts[80], 39, contentTop, Graphics.TOP | Graphics.LEFT);
                g.drawString(String.valueOf(gameScores[sideA] - extraScores[sideA]) + " ",
                    columnRight, contentTop, Graphics.TOP | Graphics.RIGHT);
                g.drawString("- " + (gameScores[sideB] - extraScores[sideB]),
                    columnRight, contentTop, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.drawString(Strings.texts[79], 39, contentTop, Graphics.TOP | Graphics.LEFT);
                g.drawString(String.valueOf(gameScores[1] - gameScores[0]),
                    columnMiddle, contentTop, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            g.drawString(Strings.texts[80], 39, contentTop, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(gameScores[sideA] - extraScores[sideA]) + " ",
                columnRight, contentTop, Graphics.TOP | Graphics.RIGHT);
            g.drawString("- " + String.valueOf(gameScores[sideB] - extraScores[sideB]),
                columnRight, contentTop, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0x00555555);
        contentTop += g.getFont().getHeight() + 1;

        // The points row is left out when outcomeResult is 1.
        if (outcomeResult != 1) {
            g.drawString(Strings.texts[81], 39, contentTop, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(pointScores[sideA]) + " ", columnRight, contentTop, Graphics.TOP | Graphics.RIGHT);
            g.drawString("- " + pointScores[sideB], columnRight, contentTop, Graphics.TOP | Graphics.LEFT);
            contentTop += g.getFont().getHeight() + 1;
        }

        // The extra-score row is always drawn last.
        g.drawString(Strings.texts[82], 39, contentTop, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(extraScores[sideA]) + " ", columnRight, contentTop, Graphics.TOP | Graphics.RIGHT);
        g.drawString("- " + extraScores[sideB], columnRight, contentTop, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Position 0 always gets text 48; otherwise a level result, a win for sideA or the rest pick
     * texts 58, 56 or 57.
     */
    private String statusText() {
        if (position == 0) return Strings.texts[48];
        int result = outcome();
        return result == 2 ? Strings.texts[58] :
            (result == sideA ? Strings.texts[56] : Strings.texts[57]);
    }

    // 0: earlier side ahead, 1: current side ahead, 2: level, 3: no earlier side
    private int outcome() {
        // Any position below 1 has no earlier slot and returns 3; otherwise game scores 3 against
        // 5 give 1.
        if (position < 1) return 3;
        int result = 2;
        if (gameScores[position - 1] > gameScores[position]) result = 0;
        if (gameScores[position - 1] < gameScores[position]) result = 1;
        if (gameScores[position - 1] == gameScores[position]) result = 2;
        return result;
    }

    /**
     * Draws hundreds, tens and ones 5 px apart, ending at x; value must be 0 to 999. Hundreds are
     * drawn only if nonzero, tens if nonzero or after a hundreds digit: 105 draws all three, 7
     * only the ones digit.
     */
    private void drawNumber(Graphics g, int value, int x, int y) {
        int scoreboardLeftPadding = 0;
        int scoreboardDigit = value / 100;
        int nex;
        if (scoreboardDigit == 0) scoreboardLeftPadding = 1;
        else drawDigit(g, scoreboardDigit, x - 10, y);
        if ((nex = value / 10 % 10) != 0 || scoreboardLeftPadding == 0) drawDigit(g, nex, x - 4 - 1, y);
        drawDigit(g, value % 10, x, y);
    }

    private int[] splitCount(int count) {
        // The starting {1, 0} is always overwritten below.
        int[] parts = new int[] { 1, 0 };
        parts[0] = count / 6;
        parts[1] = count % 6;
        return parts;
    }

    public final void setSelected(int selected) {
        this.selected = selected;
    }

    public final int getSelected() {
        return selected;
    }

    public final int getGameScore(int side) {
        return gameScores[side];
    }

    public final int getPointScore(int side) {
        return pointScores[side];
    }

    /**
     * True when the stored selection equals this board's position.
     */
    public final boolean isSelected() {
        return selected == position;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * With the default scale of 3 this gives 18.
     */
    public final int getSegmentWidth() {
        return scale * 6;
    }
}
