/*
 * Holds screen-dependent layout positions as static fields, all zero until setScreenSize derives
 * them from the width and height. It also carries static resource tables: two bitmap fonts loaded
 * once when the class initializes, a 16-entry wave table, and the sound file names with a
 * per-sound code that SoundManager reads.
 */
package com.galsavel;

import com.galsavel.utils.BitmapFont;

public final class ScreenLayout {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static final BitmapFont[] FONTS;
	public static int footerY;
	public static int menuY;
	public static int margin;
	/**
	 * One period of a wave that climbs from 0 to 3, falls to -3 and returns, 16 entries long.
	 */
	public static final int[] WAVE_TABLE = {0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1};
	public static int topRowY;
	public static int midRowY;
	public static int bottomRowY;
	public static int columnA;
	public static int columnB;
	public static int midY;
	public static int lowY;
	public static int fullWidth;
	public static int halfHeight;
	public static int cellSize = 16;
	public static final String[] SOUND_FILES = {"thunder.wav", "ok.wav", "looser.wav", "winner.wav", "lama05.wav", "lama04.wav", "lama03.wav", "lama02.wav", "lama01.wav", "lama00.wav", "combo.wav", "crush.wav", "cube.wav"};
	/**
	 * Parallel to SOUND_FILES; each value indexes SoundManager.MIME_TYPES (1 is audio/x-wav), and
	 * -1 means no player is built and playSound ignores that sound.
	 */
	public static final int[] SOUND_CHANNELS = {1, 1, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1};

	private ScreenLayout() {
	}

	/**
	 * For a 240x320 screen this gives footerY 310, menuY 200, margin 24, midY 128, lowY 256, both
	 * columns 80, all three rows 80 and halfHeight 160.
	 */
	public static final void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		footerY = screenHeight - 10;
		menuY = screenHeight - 120;
		margin = screenWidth / 10;
		midY = screenHeight * 2 / 5;
		lowY = screenHeight * 4 / 5;
		columnA = screenWidth / 3;
		columnB = screenWidth / 3;
		topRowY = screenHeight / 4;
		midRowY = screenHeight / 4;
		bottomRowY = screenHeight / 4;
		fullWidth = screenWidth;
		halfHeight = screenHeight / 2;
	}

	static {
		FONTS = new BitmapFont[]{BitmapFont.load("textFnt", -1, -1), BitmapFont.load("menuFnt", -1, -1)};
	}
}
