/*
 * Single full-screen game canvas that passes ticks, key events and painting to whichever Panel is
 * current, painting black when none is set. getInstance builds it lazily and the constructor
 * records itself in the static field. Hide and show notifications pause and restart the midlet.
 */
package unnamed;

import com.galsavel.GladiatorMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas {
	private static MainCanvas instance = null;

	private long lastFpsTime;
	private int frameCount;

	private Panel screen = null;

	private MainCanvas() {
		super(false);
		this.setFullScreenMode(true);
		MainCanvas.instance = this;
		this.frameCount = 0;
		this.lastFpsTime = 0;
	}

	/**
	 * The constructor assigns instance itself, so the result of new is not kept here.
	 */
	public static MainCanvas getInstance() {
		if (MainCanvas.instance == null) {
			new MainCanvas();
		}
		return MainCanvas.instance;
	}

	public final Graphics getGraphics() {
		Graphics g = super.getGraphics();

		return g;
	}

	public final void setScreen(Panel s) { 
		this.screen = s;
	}

	public final Panel getScreen() {
		return this.screen;
	}

	/*
	* TICK
	*/
	public final void tick() {
		if (screen != null) {
			screen.tick();
		}
	}

	/*
	* KEY LISTENERS
	*/
	public final synchronized void keyPressed(int key) {
		if (screen == null) {
			return;
		}
		// Codes -21 and -22 go to the panel's releaseKey and all other codes go to pressKey; the
		// flag is true for a press or repeat and false for a release.
		if (key == -21 || key == -22) {
			screen.releaseKey(key, true);
		} else {
			screen.pressKey(key, true);
		}
	}

	public final synchronized void keyReleased(int key) {
		if (screen == null) {
			return;
		}
		if (key == -21 || key == -22) {
			screen.releaseKey(key, false);
		} else {
			screen.pressKey(key, false);
		}
	}

	public final synchronized void keyRepeated(int key) {
		if (screen == null) {
			return;
		}
		if (key == -21 || key == -22) {
			screen.releaseKey(key, true);
		} else {
			screen.pressKey(key, true);
		}
	}

	public final void hideNotify() {
		GladiatorMidlet.instance.pauseApp();
	}

	public final void showNotify() {
		GladiatorMidlet.instance.startApp();
	}

	public final void paint(Graphics g) {
		// Once more than 1000 ms have passed since the last check, the counter restarts, so
		// frameCount holds the frames painted in the current one-second window.
		if (this.lastFpsTime + 1000 < System.currentTimeMillis()) {
			this.lastFpsTime = System.currentTimeMillis();
			new StringBuffer().append(String.valueOf(this.frameCount)).append(" fps").toString();
			this.frameCount = 0;
		}

		if (screen == null) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		} else {
			TextRenderer.beginFrame(g);
			screen.paint2(g);
		}

		this.frameCount += 1;
	}
}
