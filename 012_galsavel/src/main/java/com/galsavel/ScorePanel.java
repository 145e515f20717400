/*
 * Tracks runs, wickets, balls bowled and start runs for two sides, indexed 0 and 1, and draws
 * them. drawHeader shows the current innings with hand-drawn seven-segment digits, plus the
 * previous innings during the second one. drawSummary draws a framed panel with a result message
 * and score rows. Both read the innings outcome from getComparison, which returns 0 when the
 * previous innings scored more, 1 when the current did, 2 on a tie and 3 during the first innings.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScorePanel {
	
    /**
     * Loaded once, when the class initialises.
     */
    public static final Image primaryIcon = ImageFont.loadImage("b1");
    public static final Image secondaryIcon = ImageFont.loadImage("b2");
	
    /**
     * Indexes into teamNames; the entries must be set before drawSummary runs.
     */
    public int[] teamIndex = { -1, -1 };
    public int[] ballsBowled = { 0, 0 };
    public int[] runs = { 0, 0 };
    public int[] wickets = { 0, 0 };
    public int[] startRuns = { 0, 0 };
	
    public int inningsIndex = 0;
    public int maxOvers = 3;
    private int ballLimit = 0;
        
    private int activeTeam = 0;
        
    /**
     * Row d lists the segments lit for digit d.
     */
    private int[][] digitSegments;
    /**
     * Row s holds x1, y1, x2, y2 of segment s inside a 3 by 6 pixel cell.
     */
    private int[][] segmentPoints;
    
    
    public int opponentIndex = 1;
    public int currentIndex = 0;
	
	
    public String[] teamNames;
	
    public ScorePanel(int innings, int totalOvers, int limit) {	
        digitSegments = new int[][] {
            { 0, 1, 2, 3, 4, 5 }, // 0
            { 1, 2 }, // 1
            { 0, 1, 6, 4, 3 }, // 2
            { 0, 1, 2, 3, 6 }, // 3
            { 5, 6, 1, 2 }, // 4
            { 5, 6, 2, 3, 0 }, // 5
            { 0, 5, 4, 3, 2, 6 }, // 6                    
            { 0, 1, 2 },
            { 0, 1, 2, 3, 4, 5, 6 },        
            { 0, 1, 2, 3, 5, 6 },
        };
        segmentPoints = new int[][] {
            { 0, 0, 3, 0 }, // UPPER
            { 3, 0, 3, 3 }, // UPPER RIGHT
            { 3, 3, 3, 6 }, // LOWER RIGHT
            { 0, 6, 3, 6 }, // BOTTOM	
            { 0, 3, 0, 6 }, // LOWER LEFT
            { 0, 0, 0, 3 }, // UPPER LEFT
            { 0, 3, 3, 3 }, // CENTER
        };
        
        inningsIndex = innings;
        maxOvers = totalOvers;
        ballLimit = limit;
    }	
	
    public final void drawHeader(Graphics g) {
        // top (inningsIndex)
        int offset = Layout.screenWidth - primaryIcon.getWidth() - 1;
        // The icon is right-aligned 1 pixel from the edge. The digits' ones column is 14 pixels to
        // its right, with rows at y 12, 31 and 50.
        g.drawImage(primaryIcon, offset, 1, Graphics.TOP | Graphics.LEFT);
        // Runs Wickets Balls        
        g.setColor(0xFFAC68);
        offset += 14;
            
        drawNumber(g, runs[inningsIndex], offset, 12);
        drawNumber(g, wickets[inningsIndex], offset, 31);
        // Shown as overs, a one-pixel dot, then balls, with the overs' ones digit 7 pixels further
        // left.
        int[] oversBalls = toOversBalls(ballsBowled[inningsIndex]);
        offset -= 7;
        drawNumber(g, oversBalls[0], offset, 50);		
        g.drawLine(offset + 5, 56, offset + 5, 56);		
        offset += 7;
        drawNumber(g, oversBalls[1], offset, 50);
            
        // Only in the second innings is the previous innings shown at the top left.
        if (inningsIndex != 1) {
            return;
        }
            
        g.drawImage(secondaryIcon, 1, 1, Graphics.TOP | Graphics.LEFT);
            
        // previous innings (inningsIndex - 1)
        drawNumber(g, runs[inningsIndex - 1], 18, 13);
        drawNumber(g, wickets[inningsIndex - 1], 36, 13);
    }
	
    public final void collectGarbage() {
        System.gc();
    }	
	
	
    public final void drawFrame(Graphics g) {	
        g.setColor(0xFFFFFF);		
        // A white panel inset 4 pixels, an outer border, and a 16-pixel band at y 30 where the
        // team title goes.
        g.fillRect(4, 4, Layout.screenWidth - 8, Layout.bodyHeight - 8);
        g.setColor(0x000000);		
        g.drawRect(5, 5, Layout.screenWidth - 8 - 3, Layout.bodyHeight - 8 - 3);
        g.drawRect(5, 30, Layout.screenWidth - 8 - 3, 16);
            
        String text = getStatusText();
        g.setColor(0x000000);
        g.drawString(text, Layout.screenWidth / 2, 12, Graphics.HCENTER | Graphics.TOP);			
    }

    public final void drawSummary(Graphics g){
        g.setFont(Font.getFont(0, 1, 0));
        drawFrame(g);
            
        g.setFont(Font.getFont(0, 1, 0));
            
        String teamTitle = teamNames[teamIndex[currentIndex]] + " - " + teamNames[teamIndex[opponentIndex]];
        int offset = 0;
        // The title is centred on x 83. indent is the column where right-aligned home values
        // (0x18, TOP | RIGHT) meet left-aligned opponent values (0x14, TOP | LEFT), sized from
        // teamNames[0] written twice plus "mmm".
        int locX = 83 - g.getFont().stringWidth(teamTitle) / 2;
        int indent = 83 - g.getFont().stringWidth(teamNames[0] + " - " + teamNames[0]) / 2 + g.getFont().stringWidth("mmm") + 1;
        g.setColor(0x555555);		
        int finished = 0;
        // finished becomes 4 when the current innings is ahead but wickets[0] - wickets[1] is
        // below 1, which sends drawing to the final else branch.
        if (((finished = getComparison()) == 1) && ((wickets[0] - wickets[1]) < 1)) {
            finished = 4;
        }
        g.drawString(teamTitle, locX, 33, 0x14);
            
        offset = 2 * g.getFont().getHeight() + 0 - 5;
        offset += 33;
        // In the first innings or on a tie, only the plain score row is drawn.
        if (inningsIndex != 0 && finished != 2) {
            if (currentIndex == 1 && finished == 1) {
                g.setColor(0x000000);			
                // The message is wrapped to the panel width minus margins, drawn from x 11, with
                // one row per line.
                Vector test = ListScreen.wrapText( Texts.strings[86] + " " + String.valueOf(wickets[0] - wickets[1]) + " " + Texts.strings[88], g.getFont(), Layout.screenWidth - 22 - 12);
                for (int ii = 0; ii < test.size(); ii++) {
                    g.drawString((String)test.elementAt(ii), 11, offset, 0x14);
                    offset += g.getFont().getHeight() + 0;
                }
                    
                g.setColor(0x555555);
                        
                g.drawString(Texts.strings[80], 11, offset, 0x14);
                g.drawString(((runs[currentIndex] - startRuns[currentIndex])) + " ", indent, offset, 0x18);
                g.drawString(("- " + (runs[opponentIndex] - startRuns[opponentIndex])), indent, offset, 0x14);
            } else if (currentIndex == 1 && finished == 0) {
                g.setColor(0x000000);			
                Vector test = ListScreen.wrapText( Texts.strings[87] + " " + String.valueOf(runs[0] - runs[1]) + " " + Texts.strings[90], g.getFont(), Layout.screenWidth - 22 - 12);
                for (int ii = 0; ii < test.size(); ii++) {
                    g.drawString((String)test.elementAt(ii), 11, offset, 0x14);
                    offset += g.getFont().getHeight() + 0;
                }
                // Steps back one row so the next shared increment places the wickets row directly
                // under the message; these branches draw no score row.
                offset -= g.getFont().getHeight() + 0;
                g.setColor(0x555555);	
            } else if (currentIndex == 0 && finished == 0) {
                g.setColor(0x000000);			
                Vector test = ListScreen.wrapText( Texts.strings[86] + " " + String.valueOf(runs[0] - runs[1]) + " " + Texts.strings[90], g.getFont(), Layout.screenWidth - 22 - 12);
                for (int ii = 0; ii < test.size(); ii++) {
                    g.drawString((String)test.elementAt(ii), 11, offset, 0x14);
                    offset += g.getFont().getHeight() + 0;
                }
                offset -= g.getFont().getHeight() + 0;
                g.setColor(0x555555);	
            } else if (currentIndex == 0 && finished == 1) {
                g.setColor(0x000000);			
                Vector test = ListScreen.wrapText( Texts.strings[87] + " " + String.valueOf(wickets[0] - wickets[1]) + " " + Texts.strings[88], g.getFont(), Layout.screenWidth - 22 - 12);
                for (int ii = 0; ii < test.size(); ii++) {
                    g.drawString((String)test.elementAt(ii), 11, offset, 0x14);
                    offset += g.getFont().getHeight() + 0;
                }
                    
                g.setColor(0x555555);
                        
                g.drawString(Texts.strings[80], 11, offset, 0x14);
                g.drawString(((runs[currentIndex] - startRuns[currentIndex])) + " ", indent, offset, 0x18);
                g.drawString(("- " + (runs[opponentIndex] - startRuns[opponentIndex])), indent, offset, 0x14);
            } else {
                g.setColor(0x000000);
                g.drawString(Texts.strings[79], 11, offset, 0x14);
                // Reached when finished is 4 or currentIndex is neither 0 nor 1; it shows runs[1]
                // - runs[0] right-aligned near the right edge.
                g.drawString(String.valueOf((runs[1] - runs[0])), Layout.screenWidth - 10, offset, 0x18);
            }
        } else {
            g.drawString(Texts.strings[80], 11, offset, 0x14);
            g.drawString(((runs[currentIndex] - startRuns[currentIndex])) + " ", indent, offset, 0x18);
            g.drawString(("- " + (runs[opponentIndex] - startRuns[opponentIndex])), indent, offset, 0x14);
        }
            
        g.setColor(0x555555);
        offset += (g.getFont().getHeight() + 0);
        // The wickets row is omitted when the current innings is ahead.
        if (finished != 1) {			
            g.drawString(Texts.strings[81], 11, offset, 0x14);
            g.drawString((wickets[currentIndex]) + " ", indent, offset, 0x18);
            g.drawString(("- " + (wickets[opponentIndex])), indent, offset, 0x14);
            offset += (g.getFont().getHeight() + 0);
        }
            
        g.drawString(Texts.strings[82], 11, offset, 0x14);
        g.drawString((startRuns[currentIndex]) + " ", indent, offset, 0x18);
        g.drawString(("- " + (startRuns[opponentIndex])), indent, offset, 0x14);
    }
 
	
    // outcome of the match
    private String getStatusText() {
        // The first innings always shows the same text. Afterwards the text is a tie, a win when
        // the leading innings equals currentIndex, or otherwise a loss.
        if (inningsIndex == 0) {
            return Texts.strings[48];
        }		
        int result = getComparison();
        if (result == 2) {
            return Texts.strings[58];
        } else if (result == currentIndex) {
            return Texts.strings[56];
        } else {
            return Texts.strings[57];
        }		
    }
	
    private int getComparison() {
        if (inningsIndex < 1) {
            return 3; // NO COMPARISON
        }
            
        int result = 2;
        // Exactly one of the three comparisons holds, so result ends as 0, 1 or 2.
        if ((runs[inningsIndex - 1]) > (runs[inningsIndex])) {
            result = 0; // previous
        }
        if ((runs[inningsIndex - 1]) < (runs[inningsIndex])) {
            result = 1; // current
        }
        if ((runs[inningsIndex - 1]) == (runs[inningsIndex])) {
            result = 2; // tie
        }	
            
        return result;
    }

    /**
     * The ones digit goes at offset, tens 5 pixels left and hundreds 10 pixels left. A zero tens
     * digit is drawn only when there is a hundreds digit: 105 draws 1, 0 and 5, while 7 draws just
     * 7.
     */
    private void drawNumber(Graphics g, int number, int offset, int y) {
        int hundreds = 0;
        boolean showHundreds = false;
            
        if ((hundreds = (number / 100)) == 0) {
            showHundreds = true;
        } else {
            drawDigit(g, hundreds, offset - 10, y);
        }
        int tens = 0;
        if ((tens = ((number / 10) % 10)) != 0 || !showHundreds) {
            drawDigit(g, tens, offset - 4 - 1, y);
        }
        drawDigit(g, number % 10, offset, y);
    }

    private int[] toOversBalls(int balls) {
        // Both start values are overwritten. For example, 14 balls gives 2 overs and 2 balls.
        int[] oversBalls = new int[] { 1, 0 };
        oversBalls[0] = (balls / 6);
        oversBalls[1] = (balls % 6);        
        return oversBalls;
    }	

	
	
	
    public final void drawDigit(Graphics g, int digit, int x, int y) {
        // Each lit segment is drawn as one line, shifted by x and y.
        for (int i = 0; i < digitSegments[digit].length; i++) {
            g.drawLine(segmentPoints[digitSegments[digit][i]][0] + x, segmentPoints[digitSegments[digit][i]][1] + y, segmentPoints[digitSegments[digit][i]][2] + x, segmentPoints[digitSegments[digit][i]][3] + y);
        }
    }
	
    public final void setActiveTeam(int team) {
        activeTeam = team;
    }
    public final int getActiveTeam() {
        return activeTeam;
    }
	
    public final int getRuns(int teamIndex)
    {
        return runs[teamIndex]; 
    }
	
    public final int getWickets(int teamIndex)
    {
        return wickets[teamIndex]; 
    }
	
    public final boolean isCurrentInnings() {
        // True when the active team's index matches the innings index.
        if (activeTeam == inningsIndex) {
            return true;
        }
        return false;
    }
	
    public final void setBallLimit(int limit) {
        ballLimit = limit;
    }
    public final int getBallLimit() {
        return ballLimit;
    }	
	
    public final int getMaxBalls()
    {
        // Six balls per over.
        return maxOvers * 6; 
    }	
}
