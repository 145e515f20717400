package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Score state of a two-innings match. runs, wickets, balls and oldRuns are indexed by innings,
 * which must stay 0 or 1.
 */
public final class MatchPanel {
        
        /**
         * Loaded once at class initialisation and shared by every panel.
         */
        public static final Image panelImage = ImageLoader.loadImage("b1");
        public static final Image highlightImage = ImageLoader.loadImage("b2");
        
        /**
         * Stays -1 until assigned. drawDetails indexes teamNames with these, so they must be set
         * first.
         */
        public int[] nameIndices = new int[]{-1,-1};
        public int[] balls = {0,0}; //The number of balls bowled, per innings.
        public int[] runs = new int[]{0,0};
        public int[] wickets = new int[]{0,0};
        public int[] oldRuns = new int[]{0,0};
        
        public int innings = 0;
        public int maxOvers = 3; //The number of overs per innings.
        
        private int teamId = 0;
        
        // Segments lit for each digit 0-9.
        private int[][] digitSegments = {{0, 1, 2, 3, 4, 5}, {1, 2}, {0, 1, 6, 4, 3}, {0, 1, 2, 3, 6}, {5, 6, 1, 2},
        		{5, 6, 2, 3, 0}, {0, 5, 4, 3, 2, 6}, {0, 1, 2}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 5, 6}};
        // Line coordinates {x1, y1, x2, y2} of each segment.
    	private int[][] segmentLines = {{0, 0, 3, 0}, {3, 0, 3, 3}, {3, 3, 3, 6}, {0, 6, 3, 6}, {0, 3, 0, 6},
    			{0, 0, 0, 3}, {0, 3, 3, 3}};
    	
    	public int secondTeam = 1,firstTeam = 0;
    	
    	private Image background, leftBadge, rightBadge;
    	
    	public String[] teamNames;
    	
    	private int selected = 0;
    	
    	
    	/**
    	 * Creates a new MatchPanel with the specified settings.
    	 * 
    	 * @param inn The current innings.
    	 * @param maxOv The number of overs per innings.
    	 * @param column The team id. 
    	 */
        public MatchPanel(int inn,int maxOv, int column){
	        innings = inn;
	        maxOvers = maxOv;
	        
	        teamId = column;
        }
        
    /**
	 * Draws the score panel at the top of the screen used in-game.
	 */
	public final void drawHeader(Graphics g) {
		
		// The panel is right-aligned with a 2-pixel margin, and digit positions are offsets from
		// its left edge. Overs print as o.b with the pixel at +53 as the point; for example, 17
		// balls show as 2.5.
		int offset = 176 - this.panelImage.getWidth() - 2 ;

		g.drawImage(this.panelImage, offset, 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffac68);
		
		drawNumber(g,this.runs[this.innings], offset + 3 + 17, 14);
		drawNumber(g,this.wickets[this.innings], offset + 3 + 33, 14);
		int[] o = this.toOversBalls(this.balls[this.innings]);
		drawNumber(g,o[0], offset + 3 + 45, 14);
		g.drawLine(offset + 3 + 50, 20, offset + 3 + 50, 20);
		drawNumber(g,o[1], offset + 3 + 45 + 7, 14);
		
		// In the second innings, the first innings' runs and wickets are also shown on the left.
		if(this.innings == 1){
			g.drawImage(this.highlightImage, 2, 2, Graphics.TOP | Graphics.LEFT);
			drawNumber(g,this.runs[this.innings-1], 19, 14);
			drawNumber(g,this.wickets[this.innings-1], 33, 14);
		}
	}
	
	/**
	 * Must run before drawBackground or drawDetails, which draw these images; releaseImages sets
	 * them back to null.
	 */
	public final void loadImages(boolean lastPanel){
		// Load border and background image.
		this.background = ImageLoader.loadImage( "newsbg" );
		
		if(lastPanel) {
			this.leftBadge = ImageLoader.loadImage( "newsf3" );
			this.rightBadge = ImageLoader.loadImage( "newsto" );
			return;
		}
		
		// Badges depend on the result.
		int t = this.getResult();
		// A result code is compared with a team index here. Before the second innings the code is
		// 3, which falls to the last branch when firstTeam is 0 or 1.
		if(t == this.firstTeam) {
			this.leftBadge = ImageLoader.loadImage( "newsf0" );
			this.rightBadge = ImageLoader.loadImage( "newstw" );
		}
		else if(t == 2) {
			this.leftBadge = ImageLoader.loadImage( "newsf2" );
			this.rightBadge = ImageLoader.loadImage( "newsto" );
		}
		else {
			this.leftBadge = ImageLoader.loadImage( "newsf1" );
			this.rightBadge = ImageLoader.loadImage( "newsto" );
		}
	}
	
	public final void releaseImages(){
		this.background = null;
		this.leftBadge = null;
		this.rightBadge = null;
		// The fields are cleared first so the gc request can reclaim the images.
		System.gc();
	}
	
	/**
	 * Draws the panel background, the badges and the status text.
	 */
	public final void drawBackground(Graphics g) {
		g.drawImage(this.background, 81, 212, Graphics.BOTTOM | Graphics.HCENTER);
		
		// The right badge starts 4 pixels past the left badge's right edge.
		g.drawImage(this.rightBadge, 62 + this.leftBadge.getWidth(), 46, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.leftBadge, 58, 46, Graphics.TOP | Graphics.LEFT);
		
		final String i = this.getStatusText();
		g.setColor(0x000000);
		g.drawString(i, 88, 26, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * Draws the panel shown between innings, with the scores and
	 * statistics of both teams.
	 */
	public final void drawDetails(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		
		this.drawBackground(g);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		
		final String s = teamNames[nameIndices[firstTeam]] + " - " + teamNames[nameIndices[secondTeam]];
		
		// The heading is centred on x 126 and drawn 5 pixels right of headingX. x1 splits the two
		// value columns after the first team name's width plus one "m"; x2 lies half a dash
		// further on.
		final int headingX = 126 - g.getFont().stringWidth(s)/2;
		
		final int x1 = headingX + g.getFont().stringWidth(teamNames[nameIndices[firstTeam]] + "m") - 1;
		final int x2 = x1 + g.getFont().stringWidth("-")/2;
		
		int textHeight;
		
		g.setColor(0x555555);
		
		final int result = this.getResult();
		// A second-team win without a wicket margin is shown like an
		// unclassified result.
		final int rr;
		if(result == 1 && wickets[0]-wickets[1] < 1) {
			rr = 4;
		}
		else rr = result;
		// Draw the title line: "[team1] - [team2]"
		g.drawString(s, headingX + 5, 103, Graphics.TOP | Graphics.LEFT);
		// Rows step by the font height less 2.
		textHeight = 112 + (g.getFont().getHeight() - 2);
		
		if(this.innings == 0 || rr == 2) {
			g.drawString(Strings.texts[80], 37, textHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString((runs[firstTeam] - oldRuns[firstTeam]) + " ", x1, textHeight, Graphics.TOP | Graphics.RIGHT);
			g.drawString("- " + (runs[secondTeam] - oldRuns[secondTeam]), x1, textHeight, Graphics.TOP | Graphics.LEFT);
		}
		else if(this.firstTeam == 1 && rr == 1) {
			g.setColor(0x000000);
			
			Vector lines = BaseScreen.wrapText( Strings.texts[86] + " " + (wickets[0]-wickets[1]) + " " + Strings.texts[88], g.getFont(), 136);
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), 37, textHeight, Graphics.TOP | Graphics.LEFT);
				textHeight += g.getFont().getHeight() - 2;
			}
			
			g.setColor(0x555555);
			g.drawString(Strings.texts[80], 37, textHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString((runs[firstTeam] - oldRuns[firstTeam]) + " ", x1, textHeight, Graphics.TOP | Graphics.RIGHT);
			g.drawString("- " + (runs[secondTeam] - oldRuns[secondTeam]), x1, textHeight, Graphics.TOP | Graphics.LEFT);
		}
		else if(this.firstTeam == 1 && rr == 0) {
			g.setColor(0x000000);
			
			Vector lines = BaseScreen.wrapText( Strings.texts[87] + " " + (runs[0]-runs[1]) + " " + Strings.texts[90], g.getFont(), 136);
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), 37, textHeight, Graphics.TOP | Graphics.LEFT);
				textHeight += g.getFont().getHeight() - 2;
			}
			// Steps back one row because no runs row follows, so the wickets row comes right after
			// the wrapped text.
			textHeight -= g.getFont().getHeight() - 2;
			
			g.setColor(0x555555);
		}
		else if(this.firstTeam == 0 && rr == 0) {
			g.setColor(0x000000);
			
			Vector lines = BaseScreen.wrapText( Strings.texts[86] + " " + (runs[0]-runs[1]) + " " + Strings.texts[90], g.getFont(), 136);
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), 37, textHeight, Graphics.TOP | Graphics.LEFT);
				textHeight += g.getFont().getHeight() - 2;
			}
			// Same step back as in the branch above.
			textHeight -= g.getFont().getHeight() - 2;
			
			g.setColor(0x555555);
		}
		else if(this.firstTeam == 0 && rr == 1) {
			g.setColor(0x000000);
			
			Vector lines = BaseScreen.wrapText( Strings.texts[87] + " " + (wickets[0]-wickets[1]) + " " + Strings.texts[88], g.getFont(), 136);
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), 37, textHeight, Graphics.TOP | Graphics.LEFT);
				textHeight += g.getFont().getHeight() - 2;
			}
			
			g.setColor(0x555555);
			g.drawString(Strings.texts[80], 37, textHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString((runs[firstTeam] - oldRuns[firstTeam]) + " ", x1, textHeight, Graphics.TOP | Graphics.RIGHT);
			g.drawString("- " + (runs[secondTeam] - oldRuns[secondTeam]), x1, textHeight, Graphics.TOP | Graphics.LEFT);
		}
		else {
			// Print out the run difference.
			g.setColor(0x000000);
			
			g.drawString(Strings.texts[79], 37, textHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString(String.valueOf(runs[1]-runs[0]), x2, textHeight, Graphics.TOP | Graphics.HCENTER);
		}
		
		g.setColor(0x555555);
		// Wickets
		int c = textHeight + (g.getFont().getHeight() - 2);
		// Skipped only when rr is 1; a result remapped to 4 still draws it.
		if(rr != 1) {
			g.drawString(Strings.texts[81], 37, c, Graphics.TOP | Graphics.LEFT);
			g.drawString(wickets[firstTeam] + " ", x1, c, Graphics.TOP | Graphics.RIGHT);
			g.drawString("- " + wickets[secondTeam], x1, c, Graphics.TOP | Graphics.LEFT);
			c += g.getFont().getHeight() - 2;
		}

		g.drawString(Strings.texts[82], 37, c, Graphics.TOP | Graphics.LEFT);
		g.drawString(oldRuns[firstTeam] + " ", x1, c, Graphics.TOP | Graphics.RIGHT);
		g.drawString("- " + oldRuns[secondTeam], x1, c, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Returns the status text to be rendered in drawBackground().
	 */
	private String getStatusText() {
		if(this.innings == 0) return Strings.texts[48];
		else {
			final int result = this.getResult();
			if (result == 2) return Strings.texts[58];
			else if (result == this.firstTeam) return Strings.texts[56];
			else return Strings.texts[57];
		}
	}
	
	/**
	 * Compares the runs of the current and the previous innings:
	 * 0 if the previous is higher, 1 if lower, 2 if equal, 3 before
	 * the second innings.
	 */
	private int getResult() {
		
		final int res;
		// Only innings 0 reaches the final return; the three comparisons cover every case for
		// innings 1.
		if(this.innings < 1) res = 3;
		else {
			res = 2;
			
			if(this.runs[this.innings-1] > this.runs[this.innings]) return 0;
			if(this.runs[this.innings-1] < this.runs[this.innings]) return 1;
			if(this.runs[this.innings-1] == this.runs[this.innings]) return 2;
		}
		return res;
	}
	
	/**
	 * Draws a number of up to three digits, with its last digit at x.
	 * Leading zeros are not drawn.
	 */
	private void drawNumber(Graphics g,int h,int x,int y){

		// Handles 0 to 999 only, since a larger or negative value gives an index outside
		// digitSegments. Digits sit 5 pixels apart, ending at x. A zero tens digit is kept when
		// hundreds are drawn: 105 shows three digits, 7 shows one.
		boolean hide0 = false;
		int hundreds = h/100;
		if(hundreds == 0){
			hide0 = true;
		}else{
			drawDigit(g,hundreds,x-10,y);
		}
		int tens = (h/10)%10;
		if (tens != 0 || hide0 == false)
			drawDigit(g,tens,x-4-1,y);
		drawDigit(g,h%10,x,y);
	}
	
	/**
	 * Converts the amount of balls representing the total overs faced by a team
	 * into the equivalent value split to two values, representing the overs and balls, respectively.
	 * 
	 * @param balls The number of balls bowled by a team.
	 * @return Two-element array of the form {overs, balls}. Balls lies between 0 (e.g. 1.0)
	 * 			and 5.
	 */
	private int[] toOversBalls(int balls) {
		// Both starting values are overwritten, with 6 balls to an over.
		int[] o = new int[]{1,0};
		o[0] = balls/6;
		o[1] = balls%6;
		return o;
	}
	
	/**
	 * Draws a seven-segment digit of the given type to the given location.
	 */
	 public final void drawDigit(Graphics g,int type,int x,int y){
        // Segments are 0 top, 1 upper right, 2 lower right, 3 bottom, 4 lower left, 5 upper left
        // and 6 middle. A digit is 3 pixels wide and 6 tall, and type must be 0 to 9.
        for(int i = 0;i < digitSegments[type].length;i++){
	        g.drawLine(x+segmentLines[digitSegments[type][i]][0],y+segmentLines[digitSegments[type][i]][1],x+segmentLines[digitSegments[type][i]][2],y+segmentLines[digitSegments[type][i]][3]);
	    }
	 }
	
	
	public final void setSelected(int s) {
		selected = s;
	}
	
	public final int getSelected() {
		return selected;
	}
	
	public final int getRuns(int i){
		return runs[i];
	}
	
	public final int getWickets(int i){
		return wickets[i];
	}
	
	public final boolean isSelected() {
		if(selected == innings) return true;
		else return false;
	}
	
	public final void setTeamId(int id){
		teamId = id;
	}
	
	public final int getTeamId(){
		return teamId;
	}
	
	/**
	 * Returns the number of balls in a single given innings.
	 */
	public final int getMaxBalls(){
		// Example: 3 overs give 18 balls.
		return maxOvers*6;
	}
	
	
}
