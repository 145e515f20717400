/*
 * Keeps both sides' balls, runs, wickets and extras in arrays indexed by innings or side. It draws
 * a compact score panel whose digits are line-drawn seven-segment glyphs, and it builds the
 * end-of-match news screen and summary. getResult compares the runs of the previous and current
 * innings, and that code picks the headline, the news icon and the summary wording. loadNews must
 * run before drawNews or drawSummary, and releaseImages drops those images afterwards.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scoreboard {



	public static final Image 	    panel=AnimatedSprite.loadImage("b1");
	public static final Image 	    teamBadge=AnimatedSprite.loadImage("b2");

	/**
	 * These are indexes into labels for each side; they stay -1 until assigned.
	 */
	public  int[]        teams=new int[]{-1,-1};


	public  int[]        balls=new int[]{0,0};
	public  int[]        runs=new int[]{0,0};
	public  int[]        wickets=new int[]{0,0};
	public  int[]        extras=new int[]{0,0};//extra


	public  int          innings=0;
	public  int          oversLimit=3;
	private int          difficulty=0;
	/**
	 * For each digit 0 to 9, this lists the segment ids to draw from segmentLines.
	 */
	private int[][]      digitSegments=new int[][]{
		{0,1,2,3,4,5},   //0
			{1,2},           //1
			{0,1,6,4,3},     //2
			{0,1,2,3,6},     //3
			{5,6,1,2},       //4
			{5,6,2,3,0},     //5
			{0,5,4,3,2,6},   //6
			{0,1,2},         //7
			{0,1,2,3,4,5,6}, //8
			{0,1,2,3,5,6} } ;//9

	/**
	 * Each segment is a line x1, y1, x2, y2 inside a 3 by 6 box relative to the digit's origin.
	 */
	private int[][]      segmentLines=new int[][]{
		{0,0,3,0},//0=horizontal top
			{3,0,3,3},//1=vertial right top
			{3,3,3,6},//2=vertial right bottom
			{0,6,3,6},//3=horizontal bottom
			{0,3,0,6},//4=vertical left bottom
			{0,0,0,3},//5=vertical left top
			{0,3,3,3}};//6=middle horizontal

	/**
	 * side and otherSide index the per-side arrays and teams for the player's side and the
	 * opponent.
	 */
	public int otherSide=1;
	public int side=0;


	private Image    background;
	private Image    newsIcon;

	public  String[] labels;

	private int selectedTeam=0;

	public Scoreboard(int innings, int overs, int difficulty) {
		this.innings=innings;
		this.oversLimit=overs;
		this.difficulty=difficulty;
	}

	public final void drawScoreboard(Graphics g) {
		// The panel is right-aligned 4 pixels from the right edge of the 240-pixel screen.
		int x=240-4-panel.getWidth();

		int y=0;

		g.drawImage(panel,x,y+4,Graphics.LEFT | Graphics.TOP);

		g.setColor(0xFFAC68);

		drawNumber(g,runs[innings],x+3+17,y+16);
		drawNumber(g,wickets[innings],x+3+17+16,y+16);

		// For example, 20 balls become 3 overs and 2 balls.
		int[] r=toOversAndBalls(balls[innings]);
		drawNumber(g,r[0],x+3+17+16+12,y+16);
		// A one-pixel line works as the dot between the overs and balls digits.
		g.drawLine(x+3+17+16+12+5,22, x+3+17+16+12+5,22);
		drawNumber(g,r[1],x+3+17+16+12+7,y+16);

		// In the second innings, the first innings' runs and wickets are also shown in a badge at
		// the top left.
		if (innings==1) {
			g.drawImage(
					teamBadge,
					4,
					4,
					Graphics.LEFT | Graphics.TOP);

			drawNumber(g,runs[innings-1],4+17,16);
			drawNumber(g,wickets[innings-1],4+17+14,16);
		}
	}

	public final void loadNews(boolean summaryOnly) {

		background=AnimatedSprite.loadImage("newsbg");

		// A summary always uses the same icon, whatever the result.
		if (summaryOnly)
			newsIcon=AnimatedSprite.loadImage("newsf3");
		else {

			int result=getResult();

			// A result equal to side picks the own-win icon; code 2 picks the draw icon; anything
			// else picks the rival-win icon.
			if (result==side)   //own wins
				newsIcon=AnimatedSprite.loadImage("newsf0");
			else if (result==2) //draw
				newsIcon=AnimatedSprite.loadImage("newsf2");
			else                	//rival wins
				newsIcon=AnimatedSprite.loadImage("newsf1");
		}
	}



	public final void releaseImages() {
		background=null;
		newsIcon=null;
		// The references are cleared before the collection request so these images can be
		// reclaimed.
		System.gc();
	}




	public final void drawNews(Graphics g) {
		g.drawImage(background,120,320,Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(newsIcon,90,78,Graphics.TOP | Graphics.LEFT);

		String headline=newsHeadline();
		g.setColor(0x000000);
		g.drawString(headline,120,55, Graphics.TOP| Graphics.HCENTER);
	}


	public final void drawSummary(Graphics g) {


		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));

		drawNews(g);

		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));


		// labels must be set, and both teams entries must be valid indices into it, before this
		// is called. The initial -1 values throw.
		String result=this.labels[teams[side]]+" - "+this.labels[teams[otherSide]];
		// The team names are centred on x 170.
		int x1=170- g.getFont().stringWidth(result)/2;

		// x2 is the left edge of a dash centred on 170. The own value is right-aligned there and
		// "- other" is left-aligned there, so the figures line up around the dash; x3 sits just
		// after "- ".
		int x2=170- g.getFont().stringWidth("-")/2;
		int x3=x2+ g.getFont().stringWidth("- ");


		int y=166;
		g.setColor(0x555555);

		int winner=getResult();

		// When wickets[0] is not above wickets[1], a winner code of 1 becomes 4, which sends
		// drawing to the final else branch.
		boolean resul1=(wickets[0]-wickets[1])<1;
		if (winner==1 && resul1) winner=4;

		g.drawString(result,x1,y,  Graphics.TOP | Graphics.LEFT);
		y+=(g.getFont().getHeight()-3);


		// The first innings and draws show only the runs row, with runs minus extras for each
		// side.
		if (innings==0 || winner==2) {
			g.drawString(Language.texts[80],58,y,  Graphics.TOP | Graphics.LEFT);

			g.drawString(wickets[side]!=wickets[otherSide]?String.valueOf(runs[side]-extras[side])+" ":String.valueOf(runs[side]-extras[side])+" ",x2,y, Graphics.TOP | Graphics.RIGHT);
			g.drawString("- "+String.valueOf(runs[otherSide]-extras[otherSide]),x2,y,  Graphics.TOP | Graphics.LEFT);

		}
		else if (side==1 && winner==1) {
			g.setColor(0);
			// The margin text uses the wicket difference and is wrapped to 158 pixels from x 58.
			String tmp=Language.texts[86]+" "+String.valueOf(wickets[0]-wickets[1])+" "+Language.texts[88];

			Vector lines=BaseScreen.wrapText(tmp,g.getFont(),158);
			for (int i=0; i <lines.size(); i++) {
				g.drawString((String)lines.elementAt(i),58,y,  Graphics.TOP | Graphics.LEFT);
				y+=(g.getFont().getHeight()-3);
			}
			g.setColor(0x555555);

			g.drawString(Language.texts[80],58,y,  Graphics.TOP | Graphics.LEFT);

			g.drawString(String.valueOf(runs[side]-extras[side])+" ",x2,y, Graphics.TOP | Graphics.RIGHT);
			g.drawString("- "+String.valueOf(runs[otherSide]-extras[otherSide]),x2,y,  Graphics.TOP | Graphics.LEFT);
		}
		else if (side==1 && winner==0) {
			g.setColor(0);
			String tmp=Language.texts[87]+" "+String.valueOf(runs[0]-runs[1])+" "+Language.texts[90];

			Vector lines=BaseScreen.wrapText(tmp,g.getFont(),158);
			for (int i=0; i <lines.size(); i++) {
				g.drawString((String)lines.elementAt(i),58,y,  Graphics.TOP | Graphics.LEFT);
				y+=(g.getFont().getHeight()-3);


			}
			// Stepping back one line means the shared increment after the branches lands directly
			// below the wrapped text.
			y-=(g.getFont().getHeight()-3);

			g.setColor(0x555555);

		}
		else if (side==0 && winner==0) {
			g.setColor(0);
			String tmp=Language.texts[86]+" "+String.valueOf(runs[0]-runs[1])+" "+Language.texts[90];

			Vector lines=BaseScreen.wrapText(tmp,g.getFont(),158);
			for (int i=0; i <lines.size(); i++) {
				g.drawString((String)lines.elementAt(i),58,y,  Graphics.TOP | Graphics.LEFT);
				y+=(g.getFont().getHeight()-3);

			}

			y-=(g.getFont().getHeight()-3);

			g.setColor(0x555555);

		}
		else if (side==0 && winner==1) {

			g.setColor(0);
			String tmp=Language.texts[87]+" "+String.valueOf(wickets[0]-wickets[1])+" "+Language.texts[88];

			Vector lines=BaseScreen.wrapText(tmp,g.getFont(),158);
			for (int i=0; i <lines.size(); i++) {
				g.drawString((String)lines.elementAt(i),58,y,  Graphics.TOP | Graphics.LEFT);
				y+=(g.getFont().getHeight()-3);
			}
			g.setColor(0x555555);

			g.drawString(Language.texts[80],58,y,  Graphics.TOP | Graphics.LEFT);

			g.drawString(String.valueOf(runs[side]-extras[side])+" ",x2,y, Graphics.TOP | Graphics.RIGHT);
			g.drawString("- "+String.valueOf(runs[otherSide]-extras[otherSide]),x2,y,  Graphics.TOP | Graphics.LEFT);
		}
		else {
			// This branch is reached, for example, when winner was remapped to 4; it prints text
			// 79 followed by runs[1] minus runs[0].
			g.setColor(0);
			g.drawString(Language.texts[79],58,y,  Graphics.TOP | Graphics.LEFT);

			g.drawString(String.valueOf(runs[1]-runs[0]),x3,y, Graphics.TOP | Graphics.LEFT);


		}


		y+=g.getFont().getHeight()-3;
		g.setColor(0x555555);

		// The wickets row is skipped when winner is still 1.
		if (winner!=1) {
			g.drawString(Language.texts[81],58,y,  Graphics.TOP | Graphics.LEFT);
			g.drawString(wickets[side]!=wickets[otherSide]?String.valueOf(wickets[side])+" ":String.valueOf(wickets[side])+" ",x2,y, Graphics.TOP | Graphics.RIGHT);

			g.drawString("- "+String.valueOf(wickets[otherSide]),x2,y,  Graphics.TOP | Graphics.LEFT);
			y+=(g.getFont().getHeight()-3);
		}


		g.drawString(Language.texts[82],58,y,  Graphics.TOP | Graphics.LEFT);

		g.drawString(extras[side]!=extras[otherSide]?String.valueOf(extras[side])+" ":String.valueOf(extras[side])+" ",x2,y, Graphics.TOP | Graphics.RIGHT);
		g.drawString("- "+String.valueOf(extras[otherSide]),x2,y,  Graphics.TOP | Graphics.LEFT);

	}

	private String newsHeadline() {
		if (innings==0)
			return Language.texts[48];

		int result=getResult();

		if (result==2)
			return Language.texts[58];

		if (result==side)
			return Language.texts[56];

		return Language.texts[57];
	}

	/**
	 * The result is 3 before a second innings exists. Otherwise it is 0 when the earlier innings
	 * scored more, 1 when the later one did, and 2 on a tie: runs of 45 and 50 in innings 1 give
	 * 1.
	 */
	private int getResult() {
		if (innings < 1)
			return 3;

		int result=2;

		if (runs[innings-1] > runs[innings])
			result=0;

		if (runs[innings-1] < runs[innings])
			result=1;

		if (runs[innings-1] == runs[innings])
			result=2;

		return result;
	}


	/**
	 * The hundreds digit is drawn at x-10 only when it is nonzero, and the tens digit at x-5 when
	 * it is nonzero or a hundreds digit was drawn. For example, 105 draws 1, 0 and 5, while 7
	 * draws only the units digit at x.
	 */
	private void drawNumber(Graphics g,int n,int x, int y) {
		int n1=n/100;
		boolean ignoreFirstDigit=false;

		if (n1==0)
			ignoreFirstDigit=true;
		else
			drawDigit(g,n1,x-10,y);

		n1=n/10;
		n1=n1%10;
		if (n1!=0 || ignoreFirstDigit==false)
			drawDigit(g,n1,x-4-1,y);

		n1=n%10;
		drawDigit(g,n1,x,y);
	}

	/**
	 *  int index  0=overs  1=balls
	 *
	 */

	private int[] toOversAndBalls(int balls) {
		int[] r=new int[]{1,0};
		r[0]=balls/6;
		r[1]=balls%6;
		return r;
	}

	/**
	 * number must be 0 to 9 to index digitSegments.
	 */
	public final void drawDigit(Graphics g,int number,int x,int y) {
		for (int i=0; i < digitSegments[number].length; i++)
			g.drawLine(
					x+segmentLines[digitSegments[number][i]][0],
					y+segmentLines[digitSegments[number][i]][1],
					x+segmentLines[digitSegments[number][i]][2],
					y+segmentLines[digitSegments[number][i]][3]);
	}

	public final void setSelectedTeam(int idx) {
		this.selectedTeam=idx;
	}
	public final int getSelectedTeam() {
		return this.selectedTeam;
	}

	public final int getRuns(int index) {
		return runs[index];
	}
	public final int getWickets(int index) {
		return wickets[index];
	}
	public final boolean isSelectedTeam() {
		// The result is true when the selected team equals the current innings index.
		if (selectedTeam==this.innings) return true;
		return false;
	}

	public final void   setDifficulty(int difficulty) { this.difficulty=difficulty;  }
	public final int    getDifficulty() {            return this.difficulty;  }
	/**
	 * Six balls make an over, so 3 overs give 18 balls.
	 */
	public final int    getMaxBalls() {             return oversLimit*6;       }
}
