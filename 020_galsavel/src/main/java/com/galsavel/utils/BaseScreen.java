/*
 * Base for screens hosted by GameCanvas. It holds the soft key label indices, backdrop colour and
 * image, font, title and key masks. activate and deactivate are synchronized and run onShow or
 * onHide only when the state actually changes. onShow pushes the soft keys and backdrop into the
 * display, and onHide clears them.
 */
package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen {

	public GameCanvas display;

	private int originX = -1;
	private int originY = -1;

	protected Image background = null;
	/**
	 * GameCanvas.paint treats 0xFF00FF as no fill colour.
	 */
	protected int backColor = 0xFF00FF;

	private BitmapFont font = null;

	protected String title = null;

	protected int confirmKeys = 0;
	protected int cancelKeys = 0;
	protected int toggleKeys = 0;

	private boolean active = false;

	protected final void setFont(BitmapFont font) {
		this.font = font;
	}

	protected final BitmapFont getFont() {
		if (this.font != null)
			return font;
		// With no font set, the default bitmap font is used.
		return BitmapFont.getDefault();
	}

	protected final boolean isActive() {
		return active;
	}

	public BaseScreen(GameCanvas display) {
		this.display = display;
		originX = -1;
		originY = -1;
	}

	public void release() {
		font = null;
		display = null;
		background = null;
	}

	protected final void setOrigin(int keyLeft, int keyRight) {
		originX = keyLeft;
		originY = keyRight;
		// While inactive only the fields change; onShow applies them later.
		if (active) display.setSoftkeyIndices(keyLeft, keyRight);
	}

	protected final int getOriginX() {
		return originX;
	}

	protected final int getOriginY() {
		return originY;
	}

	public void onKeyPress(int keyCode) {
	}

	public abstract void paint(Graphics graphics);

	public final synchronized void deactivate() {
		if (!active)
			return;
		active = false;
		onHide();
	}

	public final synchronized void activate() {
		if (active) return;
		active = true;
		onShow();
	}

	protected void onHide() {
		display.setSoftkeyIndices(-1, -1);
		display.setBackdrop(0xFF00FF, null);
	}

	protected void onShow() {
		display.setSoftkeyIndices(originX, originY);
		display.setBackdrop(backColor, background);
	}

	public void onUpdate() {
	}

	public void onPause() {
	}
}
