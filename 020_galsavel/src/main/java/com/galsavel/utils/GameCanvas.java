/*
 * Full-screen MIDP canvas hosting two screen layers, a background and a foreground. It paints the
 * backdrop colour and image, then the background, the foreground and the soft key labels. Key
 * presses become single-bit flags, are recorded in heldKeys and go to the foreground, or to the
 * background when there is no foreground. Swapping a layer deactivates the old screen and
 * activates the new one inside a batch that holds back repaints, then repaints once. On hide,
 * screens and Ticker are paused; on show, Ticker resumes before the screens update.
 */
package com.galsavel.utils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements CommandListener {


	public MIDlet midlet;

	public int width;
	public int height;
	public BitmapFont font;


	private BaseScreen foreground;
	private BaseScreen background;
	private int labelOffsetX;
	private int bottomMargin;
	private Image softkeyIcon;
	private String[] softkeyLabels;
	private int leftIndex = -1;
	private int rightIndex = -1;
	private int heldKeys;
	private int backColor;
	private Image backImage;
	private volatile int paintDepth = 0;

	public GameCanvas(MIDlet midlet, int w, int h) {
		font = BitmapFont.getDefault();
		this.midlet = midlet;
		setFullScreenMode(true);
		// -1 means use the canvas size; only a measured height goes through
		// DisplayConfig.adjustHeight.
		if (w != -1) {
			width = w;
		} else {
			width = this.getWidth();
		}
		if (h != -1) {
			height = h;
		} else {
			height = this.getHeight();
			height = DisplayConfig.adjustHeight(height);
		}
	}

	public final void setSoftkeys(String[] list, BitmapFont font, int offsetX,
			int offsetY, Image btnImage) {
		this.softkeyLabels = list;
		this.font = font;
		// With a button image, each label is centred over it: half the image width in from the
		// left edge, and in from the right edge for the right label.
		this.labelOffsetX = ((btnImage != null) ? (btnImage.getWidth() >> 1)
				: offsetX);
		this.bottomMargin = offsetY;
		this.softkeyIcon = btnImage;
	}

	public final void setBackdrop(int backColor, Image backImage) {
		this.backColor = backColor;
		this.backImage = backImage;
	}

	public final void setSoftkeyIndices(int idxLeft, int idxRight) {
		leftIndex = idxLeft;
		rightIndex = idxRight;
	}

	public final int getLeftIndex() {
		return leftIndex;
	}

	public final int getRightIndex() {
		return rightIndex;
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

	public final synchronized BaseScreen setBackground(BaseScreen screen) {
		// The batch keeps the activate and deactivate hooks from repainting mid-swap; endBatch
		// makes the single refresh.
		beginBatch();
		BaseScreen oldScreen = this.background;
		if (oldScreen != null)
			oldScreen.deactivate();
		this.background = screen;
		if (screen != null)
			screen.activate();
		endBatch();
		return oldScreen;
	}

	public final synchronized BaseScreen setForeground(BaseScreen screen) {
		beginBatch();
		BaseScreen oldScreen = this.foreground;
		if (oldScreen != null)
			oldScreen.deactivate();
		this.foreground = screen;
		if (screen != null)
			screen.activate();
		endBatch();
		return oldScreen;
	}

	public final void refresh() {
		// Skipped while a batch is open; serviceRepaints makes paint run before this returns.
		if (paintDepth > 0)
			return;
		repaint();
		serviceRepaints();
	}

	private void beginBatch() {
		paintDepth++;
	}

	private void endBatch() {
		paintDepth--;
		refresh();
	}

	public final void keyPressed(int keyCode) {
		int mapCode = mapKey(keyCode);
		heldKeys |= mapCode;
		if (foreground != null) {
			foreground.onKeyPress(mapCode);
		} else if (background != null) {
			background.onKeyPress(mapCode);
		}
	}

	public final void keyReleased(int keyCode) {
		int mapCode = mapKey(keyCode);
		// Only clears the flag; no screen callback is made from here.
		heldKeys &= ~mapCode;
	}

	// translates a device key code into a single-bit key flag
	private int mapKey(int keyCode) {
		int mapCode = 0;
		switch (keyCode) {
		case '0':
			mapCode = 1;
			break;
		case '1':
			mapCode = 2;
			break;
		case '2':
			mapCode = 4;
			break;
		case '3':
			mapCode = 8;
			break;
		case '4':
			mapCode = 16;
			break;
		case '5':
			mapCode = 32;
			break;
		case '6':
			mapCode = 64;
			break;
		case '7':
			mapCode = 128;
			break;
		case '8':
			mapCode = 256;
			break;
		case '9':
			mapCode = 512;
			break;
		case '#':
			mapCode = 2048;
			break;
		case '*':
			mapCode = 1024;
			break;
		}

		// Digits, '*' and '#' are matched first, then the current DisplayConfig key row, then game
		// actions; any other key gives 0. Example: '5' gives 32.
		if (mapCode == 0) {
			if (keyCode == DisplayConfig.keyMaps[DisplayConfig.current][0])
				mapCode = 0x1000;
			else if (keyCode == DisplayConfig.keyMaps[DisplayConfig.current][1])
				mapCode = 0x2000;
			else if (keyCode == DisplayConfig.keyMaps[DisplayConfig.current][2])
				mapCode = 0x80000;
			else if (keyCode == DisplayConfig.keyMaps[DisplayConfig.current][3])
				mapCode = 0x100000;
			else if (keyCode == DisplayConfig.keyMaps[DisplayConfig.current][4])
				mapCode = 0x200000;
			else {
				// getGameAction can throw for codes the device does not know; the catch leaves
				// mapCode at 0.
				try {
					int ga = getGameAction(keyCode);
					switch (ga) {
					case Canvas.UP:
						mapCode = 0x8000;
						break;
					case Canvas.DOWN:
						mapCode = 0x10000;
						break;
					case Canvas.LEFT:
						mapCode = 0x20000;
						break;
					case Canvas.RIGHT:
						mapCode = 0x40000;
						break;
					case Canvas.FIRE:
						mapCode = 0x4000;
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		return mapCode;
	}

	protected final void paint(Graphics graphics) {
		graphics.setClip(0, 0, width, height);
		// 0xFF00FF means no fill colour, so only the image, if any, is drawn as backdrop.
		if (backColor != 0xFF00FF) {
			graphics.setColor(backColor);
			graphics.fillRect(0, 0, width, height);
		}
		if (backImage != null) {
			graphics.drawImage(backImage, width >> 1, height >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		if (background != null)
			background.paint(graphics);
		if (foreground != null)
			foreground.paint(graphics);
		paintLabels(graphics);
	}

	private void paintLabels(Graphics graphics) {
		// Labels need a background screen; a foreground alone shows none.
		if (background == null) {
			return;
		}
		if (softkeyLabels == null) {
			return;
		}
		graphics.setClip(0, 0, width, height);
		// An index of -1, or one past the label list, hides that side.
		if (leftIndex > -1 && leftIndex < softkeyLabels.length) {
			if (softkeyIcon != null)
				graphics.drawImage(softkeyIcon, 0, height
						- softkeyIcon.getHeight(), 0);
			font.drawString(graphics, softkeyLabels[leftIndex], labelOffsetX,
					height - bottomMargin, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (rightIndex > -1 && rightIndex < softkeyLabels.length) {
			if (softkeyIcon != null)
				graphics.drawImage(softkeyIcon, width - softkeyIcon.getWidth(),
						height - softkeyIcon.getHeight(), 0);
			font.drawString(graphics, softkeyLabels[rightIndex], width
					- labelOffsetX, height - bottomMargin, Graphics.BOTTOM
					| Graphics.HCENTER);
		}
	}

	private synchronized void suspend() {
		if (foreground != null)
			foreground.onPause();
		if (background != null)
			background.onPause();
		Ticker.pause();
	}

	private synchronized void resume() {
		// The reverse of suspend, which pauses the screens before Ticker.
		Ticker.resume();
		if (background != null)
			background.onUpdate();
		if (foreground != null)
			foreground.onUpdate();
	}

	protected final void hideNotify() {
		suspend();
	}

	protected final void showNotify() {
		resume();
	}
}
