package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated text header that you set a string into and that text gets animated in. 
 * The animation can be to push the current text out of view, or it can animate it straight in. 
 */

public class AnimatedHeader 
{
	private boolean isHeaderOut; // if the header is currently fully down/showing
	private boolean isHeaderAnimating; // if the header is currently moving
	/**
	 * Kept at 100 times the pixel position so the per-tick step stays an integer.
	 */
	private int animHeaderPos; // pos of the header, in 100ths of pixel
	private String currentText; // the text currently shown
	private String nextText; // the text to animate in next
	private Image currentImage;
	private Image nextImage;
	private int inPos; // proper in header pos when the header is no longer animated
	private int outPos; // proper out header pos when the header is animating
	private int height; // proper height of the header, in px. 
	private int headerSpeed; // animation speed of header
	
	public AnimatedHeader()
	{
		currentText = "";
		nextText = "";
		currentImage = null;
		isHeaderAnimating = false;
		isHeaderOut = false;
		// MainMenu.menu_meander and gladiator_logo must be loaded before construction.
		int EASE_IN_VALUE = 4 + (2*MainMenu.menu_meander.getHeight()) + MainMenu.gladiator_logo.getHeight() + 20;
		inPos = EASE_IN_VALUE;
		
		
		// outPos is inPos + 16, so height is 16 px and headerSpeed is 100*16/10 = 160, which gives
		// a full move in 10 ticks.
		outPos = inPos + 13 - 6 + 9;
		height = outPos - inPos;
		headerSpeed = 100 * height / 10;
		// initialize at the in position
		animHeaderPos = 100 * inPos;			
	}
	
	public String getText() { return currentText; }
	
	public int getOutPosition() { return outPos; }
	
	public void setText(String txt)
	{
		if (!isAnimating())
		{
			// While shown, the new text is queued. tick() retracts the header and then brings the
			// new text in.
			if (isHeaderOut) nextText = txt;
			else currentText = txt;
		}
		else
		{
			if (isHeaderOut) nextText = txt;
			else 
			{
				// Reverses a header that is still extending, so it retracts before showing the new
				// text.
				isHeaderOut = true; // if it's animating IN and we set it again, have it animate OUT
				nextText = txt;
			}
		}
		// Text takes over from any queued image.
		nextImage = null;
		isHeaderAnimating = true;
	}
	
	public void setImage(Image img)
	{
		  nextImage = img;
		  nextText = "";
		  isHeaderAnimating = true;
	}
	
	public void tick()
	{
		if (isHeaderAnimating)
		{
			if (isHeaderOut)
			{		
				animHeaderPos -= headerSpeed;
				if (animHeaderPos <= 100 * inPos)
				{
					
					animHeaderPos = 100 * inPos;
					isHeaderOut = false;
					
					// Animation stops only when nothing is queued. Otherwise the queued content is
					// swapped in and the header extends again.
					if (nextImage == null && nextText.length() == 0)
						isHeaderAnimating = false;
					else
					{
						// animate new stuff in
						currentText = nextText;
						currentImage = nextImage;
					}
				}
			}
			else
			{
				
				animHeaderPos += headerSpeed;
				if (animHeaderPos >= 100 * outPos)
				{
					animHeaderPos = 100 * outPos;
					isHeaderOut = true;
					
					// Stops only on non-empty text. Empty text makes the next tick retract it.
					if (currentText.length() > 0)
						isHeaderAnimating = false;
				}
			}			
		}		
	}
	
	public boolean isAnimating() { return isHeaderAnimating; }
	
	public void draw(Graphics g)
	{
		// draw text
		g.setClip(0, inPos + 4, 240, height);
		
		// draw the red box
		if (((animHeaderPos/100) - inPos - 1) > 0)
		  MainMenu.drawRedBox(g, 0, 4 + inPos, 240, (animHeaderPos/100) - inPos - 1, true);
		GladFont.setGraphics(g);
		
		
		int offset = 2;
		GladFont.drawString(currentText, 240/2 - GladFont.getStringWidth(currentText)/2, 1 + (animHeaderPos/100) - GladFont.getRowHeight() - offset);

		// Restores the full 240x300 clip for the eagle and for later drawing.
		g.setClip(0, 0, 240, 300);
		int eagle_x, eagle_y;
		
		// draw the eagle stamp, adjusted for animation
		eagle_x = 240/2;
		eagle_y = (animHeaderPos/100) - 1;
		
		g.drawImage(MainMenu.menu_eagle, eagle_x, eagle_y, Graphics.HCENTER | Graphics.TOP);
	}
}
