package com.galsavel.utils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Framework driver canvas
 */
public final class GameView
	extends Canvas
	implements CommandListener
{
	/** Reference to framework interface */
	public MIDlet app;
	
	/** Screen width */
	public int width;
	
	/** Screen height */
	public int height;
	
	/** Currently displayed overlay */
	private BaseScreen overlay;
	
	/** Currently displayed background */
	private BaseScreen background;
	
	/** Font used for soft key labels */
	public FontSpec font;
	
	/** Soft key label indices */
	private int leftKeyIndex = -1, rightKeyIndex = -1;
	
	private String[] softKeyLabels;
	private int labelCenterX;
	private int labelHeight;
	private Image labelImage;
	private int keyState;
	private int clearColor;
	private Image backdrop;
	
	/** Paint lock which allows users write several atomic changes to
	 *  framework properties without screen refresh for each one */
	private volatile int paintLock = 0;
	
/**
 * Creates a new game frame from the given screen values. Use -1 for
 * maximum width/height from phone.
 */
	public GameView
	(
		MIDlet midlet,
		int width,
		int height
	)
	{
		// default parameters
		font = FontSpec.getDefault();
		
		// set reference to parent
		this.app = midlet;
		
		// use the whole screen
		setFullScreenMode(true);
		
		// set size of screen
		if(width != -1)
			this.width = width;
		else
			this.width = getWidth();
		if(height != -1)
			this.height = height;
		else
		{
			this.height = getHeight();
			// Only a device-reported height is adjusted; an explicit height is used unchanged.
			this.height = ResourceLoader.adjustHeight(this.height); // adjust for device
		}
	}
	
/**
 * Setup custom software key drawing
 */
	public final void setMenu
	(
		String[] keyLabels,
		int[] keyIds,
		FontSpec font,
		int labelPadHori,
		int labelPadVert,
		Image labelImage
	)
	{
		softKeyLabels = keyLabels;
		this.font = font;
		// With an image, the label centre is half its width rounded up: width 21 gives 10 + 1 =
		// 11. The right label is mirrored at width - labelCenterX.
		labelCenterX = (labelImage != null)
						? (labelImage.getWidth() >> 1) +
						(labelImage.getWidth() & 0x1)
						: labelPadHori;
		labelHeight = labelPadVert;
		this.labelImage = labelImage;
	}
	public final void setSoftKeyIndices(int left, int right)
	{
		leftKeyIndex = left;
		rightKeyIndex = right;
	}
	public final int getLeftKeyIndex()
		{ return leftKeyIndex; }
	public final int getRightKeyIndex()
		{ return rightKeyIndex; }
	
	public final void commandAction(Command command, Displayable disp){
	}
/**
 * Interface
 */
	public final synchronized BaseScreen
		replace(BaseScreen nextScreen)
	{
		// Repaints are held while the old screen deactivates and the new one activates;
		// resumeRepaint then issues a single repaint.
		suspendRepaint();
		BaseScreen prev = background;
		if(background != null)
			background.deactivate();
		background = nextScreen;
		if(background != null)
			background.activate();
		resumeRepaint();
		return prev;
	}
	public final synchronized BaseScreen
		setOverlay(BaseScreen nextScreen)
	{
		suspendRepaint();
		BaseScreen prev = overlay;
		if(overlay != null)
			overlay.deactivate();
		overlay = nextScreen;
		if(overlay != null)
			overlay.activate();
		resumeRepaint();
		return prev;
	}
	public final void setBackdrop(int color, Image backdrop)
	{
		clearColor = color;
		this.backdrop = backdrop;
	}
	public final void repaintScreen()
	{
		// paintLock counts nested suspends, so every suspendRepaint needs a matching resumeRepaint
		// or repaints stay blocked.
		if(paintLock > 0)
			return;
		repaint();
	}
	public final void suspendRepaint()
	{
		paintLock++;
	}
	public final void resumeRepaint()
	{
		paintLock--;
		repaintScreen();
	}
	
/**
 * Input callbacks
 */
	public final void keyPressed(int keyCode)
	{
		int keyState = mapKey(keyCode);
		
		// apply key change to internal key state
		this.keyState |= keyState;
		
		// apply to current active screen
		if(overlay != null)
			overlay.onKeyPressed(keyState, keyCode);
		else if(background != null)
			background.onKeyPressed(keyState, keyCode);
	}
	public final void keyReleased(int keyCode)
	{
		int keyState = mapKey(keyCode);
		
		// apply key change to internal key state
		this.keyState &= ~keyState;
	}
	private int mapKey(int keyCode)
	{
		int keyState = 0;
		switch(keyCode)
		{
			// numeric keypad
			case Canvas.KEY_NUM0:
				keyState = 1;
				break;
			case Canvas.KEY_NUM1:
				keyState = 2;
				break;
			case Canvas.KEY_NUM2:
				keyState = 4;
				break;
			case Canvas.KEY_NUM3:
				keyState = 8;
				break;
			case Canvas.KEY_NUM4:
				keyState = 16;
				break;
			case Canvas.KEY_NUM5:
				keyState = 32;
				break;
			case Canvas.KEY_NUM6:
				keyState = 64;
				break;
			case Canvas.KEY_NUM7:
				keyState = 128;
				break;
			case Canvas.KEY_NUM8:
				keyState = 256;
				break;
			case Canvas.KEY_NUM9:
				keyState = 512;
				break;
			case Canvas.KEY_STAR:
				keyState = 1024;
				break;
			case Canvas.KEY_POUND:
				keyState = 2048;
				break;
		}
		
		// soft keys and game actions
		if(keyState == 0)
		{
			if(keyCode==ResourceLoader.keyCodes[ResourceLoader.device][0])
				keyState = 4096;
			else if(keyCode==ResourceLoader.keyCodes[ResourceLoader.device][1])
				keyState = 8192;
			else if(keyCode==ResourceLoader.keyCodes[ResourceLoader.device][2])
				keyState = 524288;
			else if(keyCode==ResourceLoader.keyCodes[ResourceLoader.device][3])
				keyState = 1048576;
			else if(keyCode==ResourceLoader.keyCodes[ResourceLoader.device][4])
				keyState = 2097152;
			else
			{
				try
				{
					switch(getGameAction(keyCode))
					{
						case Canvas.UP:
						keyState = 32768;
						break;
						case Canvas.LEFT:
						keyState = 131072;
						break;
						case Canvas.RIGHT:
						keyState = 262144;
						break;
						case Canvas.DOWN:
						keyState = 65536;
						break;
						case Canvas.FIRE:
						keyState = 16384;
						break;
						default:
						break;
					}
				// getGameAction may throw for unmapped key codes
				} catch(Exception e)
				{
}
			}
		}
		
		return keyState;
	}
	
/**
 * Drawing functions
 */
	protected final void paint(Graphics g)
	{
		// clear canvas from last frame (magenta disables clearing)
		g.setClip(0, 0, width, height);
		// A magenta clear colour skips clearing, so the previous frame stays under the new one.
		if(clearColor != 0xFF00FF)
		{
			g.setColor(clearColor);
			g.fillRect(0, 0, width, height);
		}
		
		// draw optional static image
		if(backdrop != null)
			g.drawImage(backdrop, width >> 1, height >> 1, 3);
		
		// pass to selected background screen
		if(background != null)
			background.paint(g);
		
		// pass to the current active overlay
		if(overlay != null)
			overlay.paint(g);
		
		// soft keys
		paintSoftKeys(g);
	}
	private void paintSoftKeys(Graphics g)
	{
		if(background == null || softKeyLabels == null)
			return;
		g.setClip(0, 0, width, height);
		// An index of -1 or one past the label table hides that label.
		if((leftKeyIndex > -1) && (leftKeyIndex < softKeyLabels.length))
			font.drawString
			(
				g,
				softKeyLabels[leftKeyIndex],
				labelCenterX,
				height - labelHeight + 1,
				Graphics.BOTTOM | Graphics.HCENTER
			);
		
		if((rightKeyIndex > -1) && (rightKeyIndex < softKeyLabels.length))
			font.drawString
			(
				g,
				softKeyLabels[rightKeyIndex],
				width - labelCenterX,
				height - labelHeight + 1,
				Graphics.BOTTOM | Graphics.HCENTER
			);
	}
	
/* Framework management */
	public final synchronized void pauseScreens()
	{
		if(overlay != null)
			overlay.pause();
		if(background != null)
			background.pause();
		Ticker.pause();
	}
	public final synchronized void resumeScreens()
	{
		// Resume reverses the pause order: the scheduler restarts before the screens resume.
		Ticker.resume();
		if(background != null)
			background.resume();
		if(overlay != null)
			overlay.resume();
	}
	
/* Framework overrides */
	protected final void hideNotify()
	{
		pauseScreens();
	}
	protected final void showNotify()
	{
		resumeScreens();
	}
}
