/*
 * Drives the game's frame loop and routes input to whichever Screen is current. A background
 * thread started in the constructor runs one pass about every 100 ms: it ticks the screen, or the
 * App while paused, then repaints synchronously. While paused, paint shows the last screen image
 * once and then an animated progress box. hideNotify and showNotify call suspend and resume, which
 * save and restore the paused flag and the App state. The static overlay must be assigned before
 * the first paint or key event, since paint and keyPressed both use it outside any try.
 */
package com.galsavel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Render loop and input dispatcher. setScreen() swaps the active screen,
 * which is ticked and painted every frame.
 */
public final class MainCanvas extends Canvas implements Runnable {
	App app;
	private Screen screen = null;
	public static Overlay overlay;
	/**
	 * When true, run ticks the App instead of the screen, and paint draws the progress box instead
	 * of the screen.
	 */
	private static boolean paused = false;
	/**
	 * Makes the first paused paint draw the screen once, so the progress box sits over the last
	 * frame.
	 */
	private static boolean redrawPending = false;
	/**
	 * Holds the paused value that restore puts back after a suspend.
	 */
	private static boolean pausedBefore = false;
	String hintLeft = " ";
	String hintRight = " ";
	public static boolean pendingExit = false;
	/**
	 * Volatile because suspend and resume can change it while the loop thread is reading it.
	 */
	private static volatile boolean suspended = false;
	public static String statusText = "";
	public static int animFrame = 8;
	/**
	 * Drops key presses that arrive while an earlier one is still being handled.
	 */
	private boolean busy = false;
	static long lastFrameTime = 0;
	static boolean stopped = false;

	public MainCanvas( App app ) {
		this.app = app;
		setFullScreenMode(true);
		(new Thread(this)).start();
		this.app.display.setCurrent(this);
	}

	public final void clearScreen() {
		screen = null;
	}

	public final void setScreen( Screen screen, int transition ) {
		// onShow runs right away, so the new screen can set its hints before its first tick.
		this.screen = screen;
		this.screen.onShow();
	}

	public static final void setPaused( boolean value ) {
		paused = value;
		// Also updating pausedBefore keeps a later suspend and resume from undoing this call.
		pausedBefore = value;
		if (paused) redrawPending = true;
	}

	public static final boolean isPaused() {
		return paused;
	}

	public final void paint( Graphics g ) {
		try {
			// Exceptions from the screen are swallowed so that the hints and overlay still get
			// drawn.
			if (screen != null && !paused) {
				try {
					screen.paint(g);
				} catch (Exception ignored) {
				}
				drawHints(g, hintLeft, hintRight);
			} else {
				if (redrawPending) {
					redrawPending = false;
					if (screen != null) try {
						screen.paint(g);
					} catch (Exception ignored) {
					}
				}
				drawProgress(g);
			}
		} catch (Exception ignored) {
		}
		// The overlay is drawn last, over both the running and the paused views.
		overlay.draw(g);
	}

	public final void drawProgress( Graphics g ) {
		// Layout assumes a 320x240 display. With a 16 px font, totalH is 54 and y is 93, so the
		// box is drawn at y 89 with height 70 and the bar at y 129.
		g.setClip(0, 0, 320, 240);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		int lineH = g.getFont().getHeight();
		int totalH = (lineH + 2) * 3;
		int y = 120 - totalH / 2;
		g.setColor(0x000000);
		g.fillRect(15, y - 4, 290, totalH + 8 + 8);
		g.setColor(0xFFFFFF);
		g.drawRect(15, y - 4, 290, totalH + 8 + 8);
		g.drawString(statusText, 160, y + lineH / 2, Graphics.TOP | Graphics.HCENTER);
		y += 2 * (lineH + 2);
		g.setClip(19, y, 282, 10);
		g.fillRect(19, y, 282, 10);
		g.setColor(0x000000);
		g.fillRect(20, y + 1, 280, 8);
		g.setClip(20, y, 280, 10);
		int x = 0;
		// animFrame runs from 0 to 15. At 8, the forward stripe starts at x 156 and the backward
		// one at x 147, so the two groups cross over as frames go by.
		int start = 20 + animFrame * 17;
		int end = 20 + 280 - 17 * (animFrame + 1);
		for (int i = 0; i < 3; i++) {
			g.setColor(AnimationTables.stripeColors[2 - i]);
			g.fillRect(start + i * 17, y + 1, 17, 8);
			g.fillRect(end - i * 17, y + 1, 17, 8);
		}
		animFrame++;
		if (animFrame > 15) animFrame = 0;
	}

	public final void keyPressed( int keyCode ) {
		if (overlay.handleKey(keyCode)) return;
		if (busy) return;
		busy = true;
		try {
			if (screen != null && !paused && !suspended) {
				// Negative key codes map like positive ones; codes missing from keyMap give action
				// 0.
				int action = mapKey(Math.abs(keyCode));
				screen.handleKey(action);
			}
		} catch (Throwable ignored) {
		}
		busy = false;
	}

	public final void keyReleased( int keyCode ) {
		if (screen != null && !paused && !suspended) screen.onKey(keyCode);
	}

	private int mapKey( int keyCode ) {
		for (int i = 0; i < AnimationTables.keyMap.length; i++) {
			if (AnimationTables.keyMap[i][0] == keyCode) return AnimationTables.keyMap[i][1];
		}
		return 0;
	}

	public final void showNotify() {
		resume();
	}

	public final void hideNotify() {
		suspend();
	}

	public final void run() {
		while (!stopped) {
			lastFrameTime = System.currentTimeMillis();
			if (!suspended) {
				if (!paused) {
					if (screen != null) screen.tick();
				} else {
					app.tickPaused();
				}
				if (!suspended && Display.getDisplay(app).getCurrent() != null) {
					repaint();
					serviceRepaints();
				}
			}
			// Sleeps for what remains of a 100 ms frame, with a floor of 20 ms, or 400 ms while
			// paused. A 30 ms pass sleeps 70 ms; a 90 ms pass sleeps 20.
			int sleepMs = 100 - (int) (System.currentTimeMillis() - lastFrameTime);
			if (sleepMs < (paused ? 20 * 20 : 20)) {
				sleepMs = (paused ? 20 * 20 : 20);
			}
			Thread.yield();
			try {
				Thread.sleep(sleepMs);
			} catch (Exception ignored) {
			}
		}
		// Reached only after stopped is set, so exit handling runs on the loop thread.
		app.onExit();
	}

	public final void setHints( String leftHint, String rightHint ) {
		hintLeft = leftHint;
		hintRight = rightHint;
	}

	public final synchronized void suspend() {
		// Clears message auto-scroll so it doesn't restart on resume.
		MessageScreen.scrollState = 0;
		if (!suspended) {
			suspended = true;
			// Saves the current pause state before forcing a pause, so resume restores it.
			pausedBefore = paused;
			paused = true;
			SoundPlayer.stopAndClose();
			app.busy = false;
			pendingExit = true;
			if (app.screen != null) {
				app.saveState();
				setHints(null, null);
			}
		}
	}

	public final synchronized void resume() {
		if (suspended) {
			// restore runs before suspended is cleared, so the loop doesn't tick until onResume
			// has finished.
			restore();
			suspended = false;
		}
	}

	public final void restore() {
		if (app.screen != null) app.screen.onResume();
		paused = pausedBefore;
	}

	public static final void drawHints( Graphics g, String leftLabel, String rightLabel ) {
		// Each label is drawn in black at four diagonal one-pixel offsets and then in gold on top,
		// giving an outline. Labels sit at the bottom edge, shifted by Messages.lineOffset.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		int x = 0;
		int y = 0 + Messages.lineOffset;
		if (leftLabel != null) {
			g.setColor(0x000000);
			g.drawString(leftLabel, 7, 239 + y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(leftLabel, 9, 241 + y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(leftLabel, 9, 239 + y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(leftLabel, 7, 241 + y, Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(0xF4BD46);
			g.drawString(leftLabel, 8, 240 + y, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (rightLabel != null) {
			g.setColor(0x000000);
			// Right-aligns the label so it ends at x 312.
			int rightX = 312 - g.getFont().stringWidth(rightLabel);
			g.drawString(rightLabel, rightX - 1, 239 + y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(rightLabel, rightX + 1, 241 + y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(rightLabel, rightX + 1, 239 + y, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(rightLabel, rightX - 1, 241 + y, Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(0xF4BD46);
			g.drawString(rightLabel, rightX, 240 + y, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

}
