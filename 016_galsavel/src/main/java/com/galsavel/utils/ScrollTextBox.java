/*
 * Scrollable text panel: the constructor stores the outer box and an inner area inset by MARGIN,
 * setText wraps the text and derives the visible height h, and up and down move currentY in fifths
 * of h. fadeIn followed by tick calls grows animHeight by 5 per frame up to boxH/2, and draw clips
 * to a band 2*animHeight tall centred on y 150, so the box opens out from the middle.
 */
package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ScrollTextBox {

	// rectangle of scroll area
	private int x, y, w, h;

	
	private int boxX, boxY, boxW, boxH;
	
	// distance of box to border
	private static final int MARGIN = 12;

	// scroll bar position
	private int currentY;

	// array of single lines
	private String[] lines;

	// accumulated height of all lines
	private int linesHeight;
	private int titleHeight;

	// complete text
	private String text;

	private String title;
	private int textStartY;

	private Sprite arrow;

	private int animHeight;
    private int animSpeed = 5;
	private boolean fadeIn;

	public ScrollTextBox(String text) {
		// Scales MARGIN from a 176x220 layout: adjustX(12,240) and adjustY(12,300) both give 16,
		// and adjustY(12,240) gives 13, so the default box is at (16,16) with size 208x254.
		this(adjustX(MARGIN,240), adjustY(MARGIN,300), 240 - (adjustX(MARGIN,240) << 1), 280 - (adjustY(MARGIN,240) << 1), text);
		fadeIn = false;
	}

	public ScrollTextBox(int x, int y, int w, int h, String text) {

		// store position and height of complete box
		boxX = x;
		boxY = y;
		boxW = w;
		boxH = h;
		
		// store position and dimension of scroll area
		this.x = x + MARGIN;
		this.y = y + MARGIN;
		this.w = w - (MARGIN << 1);
		currentY = 0;

		if (text != null)
			setText(text);

		try {
			// A failed image load is swallowed and leaves arrow null.
			arrow = new Sprite(Image.createImage("/arrow_text.png"));
		} catch (Exception e) {
		}

		titleHeight = 0;
		fadeIn = false;

	}

	public void setTitle(String title) {

		this.title = title;
		
		if (title == null) titleHeight = 0; 
		titleHeight = GladFont.getRowHeight();
		
		setText(text);
	}

	public void resetScrollBar() {
		currentY = 0;
	}

	public void setPosition(int x, int y) {

		// store position and height of complete box
		boxX = x;
		boxY = y;

		// store position and dimension of scroll area
		this.x = x + MARGIN;
		this.y = y + MARGIN;
		setText(text);
		
	}
	/**
	 * Starts the text below the title, when there is one, and sets h to the box height left under
	 * it minus the bottom margin, rounded down to whole rows; with 12-pixel rows, 200 becomes 192.
	 */
	public void setText(String text) {

		this.text = text;
		textStartY = y;
		if (text == null) return; 
		if (title != null) textStartY +=  titleHeight + MARGIN;
		lines = GladFont.getLineArray(text, w);
		
		linesHeight = GladFont.getRowHeight() * lines.length;
		h = boxH - (textStartY - boxY) - MARGIN;
		h -= h % GladFont.getRowHeight();

	}
	
	public int getHeight() {
		return boxH;
	}

	public void up() {

		// Scrolls back by a fifth of the view, stopping at the top.
		currentY += h / 5;

		if (currentY > 0)
			currentY = 0;

	}

	public void down() {

		// Scrolls only when the text is taller than the view, stopping once the last line reaches
		// the bottom.
		if (linesHeight > h) {
			currentY -= h / 5;
			if (currentY < -(linesHeight - h))
				currentY = -(linesHeight - h);
		}

	}

	public void fadeIn() {
		resetScrollBar();
		fadeIn = true;		
		animHeight = 0;
	}

	public void tick() {
		
		if (fadeIn) {
			animHeight += animSpeed;
			if (animHeight >= boxH / 2) {
				animHeight = boxH / 2;
				fadeIn = false;
			}
		}

	}

	public void draw(Graphics g) {

		// While opening, setPosition re-lays the box so its top follows the growing band.
		if (fadeIn)
			setPosition(boxX, 150 - animHeight);
		
		g.setClip(boxX, 150-animHeight, boxW, animHeight*2);
		
		GladFont.setGraphics(g);
		MainMenu.drawBox(g, boxX, boxY, boxW, boxH);
        
		if (title != null) {
        	GladFont.setFont(0);
        	GladFont.drawString(title, x + (w>>1),y-6, 4);
        	g.setColor(0x3F2F1A);
        	int marginX = GladFont.getStringWidth("OO");
        	g.drawLine(x+marginX, textStartY-12,x+w-marginX,textStartY-12);
        	g.setColor(0x0);
        	g.drawLine(x+marginX, textStartY-12+1,x+w-marginX,textStartY-12+1);
        }

		// draw arrows

		final int arrowOffset = 4;
		
		// The up arrow appears once scrolled down; the rotated down arrow appears while more text
		// lies below.
		if (currentY < 0) {
			arrow.setTransform(Sprite.TRANS_NONE);
			arrow.setPosition(boxX + boxW - MARGIN - arrow.getWidth(), boxY
					+ boxH - MARGIN - arrow.getHeight() - 1 - arrowOffset);
			arrow.paint(g);
		}
		if (currentY > -(linesHeight - h)) {
			arrow.setTransform(Sprite.TRANS_ROT180);
			arrow.setPosition(boxX + boxW - MARGIN - arrow.getWidth(), boxY
					+ boxH - MARGIN - arrowOffset);
			arrow.paint(g);
		}

		GladFont.setFont(0);
		
		// Limits the text clip to the opened part of the band, and never beyond h.
		int max_clip_height = 2*animHeight - (textStartY-boxY);
		if (h < max_clip_height)
			max_clip_height = h;

		g.setClip(x , textStartY + 2, w, max_clip_height + 5);
		if (lines != null)
		    GladFont.drawLines(lines, x, currentY + textStartY); 
		
		// Restores the full-screen clip before drawing the bottom edge at the band's lower end.
		g.setClip(0,0, 240, 300);
		MainMenu.drawLines(g, boxX, (150-animHeight) + animHeight*2, boxW);

	}

	public void release() {

		if (lines != null) {
			for (int i=0; i<lines.length; i++) {
				if (lines[i] != null)
					lines[i] = null;
			}
			lines = null;
		}
		text = null;
		title = null;
		arrow = null;

	}
 
	/**
	 * Converts a length from the 176-wide or 220-tall reference layout to the given size using
	 * integer percentages.
	 */
	public static int adjustX(int x, int w) {
		return 100 * w / 176 * x / 100;
	}
	public static int adjustY(int y, int h) {
		return 100 * h / 220 * y / 100;
	}
}
