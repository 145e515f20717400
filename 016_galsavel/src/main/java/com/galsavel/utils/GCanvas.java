/*
 * Full-screen MIDP game canvas, created once through getInstance, that passes frame ticks, key
 * events and painting to the single GScreen chosen by setScreen. Key callbacks send the two soft
 * keys to softKeyEvent and every other key to keyEvent, treat repeats as presses, and are
 * synchronized on the canvas. Hiding and showing the canvas pause and restart the midlet, and
 * paint clears to black while no screen is set. The constants give the screen size, the soft key
 * codes and the RGB colours used by drawing code.
 */
package com.galsavel.utils;

import com.galsavel.GladiatorMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GCanvas extends GameCanvas {

	/**
	 * Screen size in pixels; paint fills this area with black while no screen is set.
	 */
	public static final int WIDTH = 240;
	public static final int HEIGHT = 300;
	/**
	 * Raw key codes for the soft keys as reported to the key callbacks, compared before any
	 * game-action mapping.
	 */
	public static final int LEFT_SOFTKEY = -21;
	public static final int RIGHT_SOFTKEY = -22;
	public static final byte FONT_SMALL = 0;
	public static final byte FONT_BIG = 1;
	public static final String PNG_PATH = "/";

	public static final int COLOR_BORDER_0 = 0x311808;
	public static final int COLOR_BORDER_1 = 0x000000;
	public static final int COLOR_LIFE_0 = 0x3D9203;
	public static final int COLOR_LIFE_1 = 0x3AB205;
	public static final int COLOR_LIFE_2 = 0x50FF04;
	public static final int COLOR_LIFE_DISABLE_0 = 0x1F5205;
	public static final int COLOR_LIFE_DISABLE_1 = 0x195701;
	public static final int COLOR_LIFE_DISABLE_2 = 0x257D02;
	public static final int COLOR_DAMAGE_0 = 0xBB0706;
	public static final int COLOR_DAMAGE_1 = 0xE9090A;
	public static final int COLOR_DAMAGE_2 = 0xFF8E01;
	public static final int COLOR_WIN_1 = 0xE2B12C;
	public static final int COLOR_WIN_2 = 0xE2862C;
	public static final int COLOR_BORDER_HINT = 0xFFFFFF;
	public static final int COLOR_FAME_0 = 0x0C50B5;
	public static final int COLOR_FAME_1 = 0x6FA9FD;
	public static final int COLOR_FAME_ACTIVE_0 = 0x0B9EF2;
	public static final int COLOR_FAME_ACTIVE_1 = 0x5FE6F2;
	public static final int COLOR_FAME_DISABLE_0 = 0x040F21;
	public static final int COLOR_FAME_DISABLE_1 = 0x161F46;
	public static final int COLOR_SPECIAL_BORDER = 0x000000;
	public static final int COLOR_SPECIAL_0 = 0xD93E00;
	public static final int COLOR_SPECIAL_1 = 0xFF7C0D;
	public static final int COLOR_SPECIAL_2 = 0xFCAD08;
	public static final int COLOR_SPECIAL_DISABLE_0 = 0x5A1A00;
	public static final int COLOR_SPECIAL_DISABLE_1 = 0x693305;
	public static final int COLOR_SPECIAL_DISABLE_2 = 0x694803;
	public static final int COLOR_BOX_TITLE_LINE = 0x3F2F1A;
	public static final int COLOR_FIGHT_BOX_BORDER_1 = 0x000000;
	public static final int COLOR_FIGHT_BOX_BORDER_2 = 0x352818;
	public static final int COLOR_FIGHT_BOX_BORDER_3 = 0x9C663A;
	public static final int COLOR_FIGHT_BOX_FILL_LIGHT = 0x470101;
	public static final int COLOR_FIGHT_BOX_FILL_DARK = 0x0E0E0E;
	
	public static final int BORDER_COLOR_0 = 0x311808;
	public static final int BORDER_COLOR_1 = 0x816141;
	public static final int BORDER_COLOR_2 = 0x462912;
	public static final int BORDER_COLOR_3 = 0x0;
	public static final int COLOR_FONT = 0x987440;
	public static final int COLOR_LIGHT_BLUE = 0xFF009CD3;
	public static final int COLOR_DARK_RED = 0x2F040C;
	public static final int COLOR_FOOTER = 0x0E0E0E;
	public static final int COLOR_FOOTER_BORDER = 0x011C2B;
	public static final int COLOR_BG = 0x0E0E0E;
	public static final int COLOR_BG_DARK = 0x2F040C;
	public static final int COLOR_BG_DARKER = 0x180206;
	public static final int BG_DARK = 0x0E0E0E;
	public static final int COLOR_ATTR_0 = 0xD33905;
	public static final int COLOR_ATTR_1 = 0xFF7200;

	/**
	 * Set by the private constructor, so getInstance builds a new canvas only while this is still
	 * null.
	 */
	private static GCanvas instance = null;
	private GScreen activeScreen = null;
	
	private String fps;
	private int drawTimes;
    private long lastDrawFps;
    
    private GCanvas() {
        // Passing false keeps the normal key callbacks enabled, and every key path here depends on
        // them.
        super(false);
        setFullScreenMode(true);
		instance = this;

		fps = "";
		drawTimes = 0;
		lastDrawFps = 0L;
    }

	public static GCanvas getInstance() {
		if (instance == null) {
			new GCanvas();
		}
		return instance;
	}
	
	/**
	 * Makes GameCanvas's protected off-screen Graphics reachable from outside the class.
	 */
	public Graphics getGraphics() {
		return super.getGraphics();
	}
	
	public void setScreen(GScreen screen) {
		activeScreen = screen;
	}
	
	public GScreen getScreen() {
	    return activeScreen;
	}
	
	/**
	 * Advances the active screen one step, and does nothing until setScreen has been called.
	 */
	public void tick() {
		if (activeScreen != null) {
			activeScreen.tick();
		}
	}
    
    /**
     * Like tick and paint, key callbacks ignore keys while no screen is set. They are
     * synchronized so presses, releases and repeats never interleave.
     */
    public synchronized void keyPressed(int keyCode) {
    	if (activeScreen == null) {
    		return;
    	}
    	if (keyCode != LEFT_SOFTKEY && keyCode != RIGHT_SOFTKEY) {
    		activeScreen.keyEvent(keyCode, true);
    	} else {
    		activeScreen.softKeyEvent(keyCode, true);
    	}
	}
    
    public synchronized void keyReleased(int keyCode) {
    	if (activeScreen == null) {
    		return;
    	}
    	if (keyCode != LEFT_SOFTKEY && keyCode != RIGHT_SOFTKEY) {
    		activeScreen.keyEvent(keyCode, false);
    	} else {
    		activeScreen.softKeyEvent(keyCode, false);
    	}
	}
    
    /**
     * Held keys repeat as fresh presses, so screens see them pushed again with no release in
     * between.
     */
    public synchronized void keyRepeated(int keyCode) {
    	if (activeScreen == null) {
    		return;
    	}
    	if (keyCode != LEFT_SOFTKEY && keyCode != RIGHT_SOFTKEY) {
    		activeScreen.keyEvent(keyCode, true);
    	} else {
    		activeScreen.softKeyEvent(keyCode, true);
    	}
	}
    
    /**
     * Hiding the canvas pauses the midlet, and showing it starts the midlet again, through
     * GladiatorMidlet.instance.
     */
    public void hideNotify() {
    	GladiatorMidlet.instance.pauseApp();
    }
    
    public void showNotify() {
    	GladiatorMidlet.instance.startApp();
    }

	public void paint(Graphics g) {
		if (lastDrawFps + 1000 < System.currentTimeMillis()) {
			lastDrawFps = System.currentTimeMillis();
			fps = String.valueOf(drawTimes) + " fps";
			drawTimes = 0;
		}
		
		if (activeScreen == null) {
			g.setColor(0x000000);
			g.fillRect(0, 0, WIDTH, HEIGHT);
		} else {
			// The font helper gets this frame's Graphics before the screen draws, so text drawn in
			// drawScreen uses the current context.
			GladFont.setGraphics(g);
            activeScreen.drawScreen(g);
		}
		drawTimes++;
	}
	

}
