/*
 * Static drawing helpers for the 240x300 screen. They share images assigned elsewhere (imgArrows,
 * selectionWing, imgPattern) that must be set before the matching helper is called.
 */
package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SharedGraphics {

	private static final int SCROLL_ARROW_OFFSET = 6;
	
    private static final int COLOR_FOOTER = 0x0E0E0E;
	
    public static Image imgArrows;
    
    public static Sprite selectionWing;
    private static final int SELECTION_WING_OFFSET = -2;
    
	public static Image imgPattern;
	
	/**
	 * The left wing ends 3 pixels left of x, and the mirrored right wing starts 3 pixels right of
	 * x; both are raised 2 pixels.
	 */
	public static void drawSelectionWing(Graphics g, boolean left, int x, int y) {
		
		if (left) {
			selectionWing.setTransform(Sprite.TRANS_NONE);
			selectionWing.setPosition(x - selectionWing.getWidth() - 3, y+SELECTION_WING_OFFSET);
		}
		else {
			selectionWing.setTransform(Sprite.TRANS_MIRROR);
			selectionWing.setPosition(x+3, y+SELECTION_WING_OFFSET);
		}
		selectionWing.paint(g);
	}
	
	/**
	 * Fills a 20-pixel bar at the bottom of the screen; left text is anchored at x 5 and right
	 * text at x 235.
	 */
	public static void drawFooter (Graphics g, String leftString, String middleString, String rightString) {

		g.setColor(COLOR_FOOTER);
		g.fillRect(0, 300-20, 240, 20);
		GladFont.setFont(0);

		if (leftString != null)
			GladFont.drawString(leftString, 5, 300 - 7 - GladFont.getRowHeight(), 1);
		if (rightString != null)
			GladFont.drawString(rightString, 240 - 5, 300 - 7 - GladFont.getRowHeight(), 2);
		if (middleString != null) {
			// The string "drawArrows()" is a marker: it draws imgArrows centred in the bar instead
			// of printing text.
			if (middleString.equals("drawArrows()")) {
				g.drawImage(imgArrows, 
                        240/2-imgArrows.getWidth()/2, 
                        300-(20-imgArrows.getHeight())/2-imgArrows.getHeight(),
                        0);
			}
			else
				GladFont.drawString(middleString, 240/2, 300-7-GladFont.getRowHeight(), 4);
		}
	}
	
	/**
	 * Tiles imgPattern over the screen, stepping by the image's width both across and down.
	 */
	public static void drawTransparentPattern(Graphics g) {
	 
		int size = imgPattern.getWidth();
		for (int i = 0; i<240; i+=size) {
			for (int j = 0; j<300; j+=size) {
				g.drawImage(imgPattern, i, j, 0);
			}
		}

		
	}
}
