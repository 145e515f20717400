/*
 * Holds layout values worked out from the screen size, along with two fonts, a 16-step wave table
 * and the sound file table. setScreenSize must run before the size-derived fields are read.
 */
package com.galsavel;

import com.galsavel.utils.FontSpec;

public final class Layout {
	private Layout() {
	}

	public static int screenWidth;
	public static int screenHeight;
	public static final FontSpec[] fonts = {
			FontSpec.create("textFnt", -1, -1),
			FontSpec.create("menuFnt", -1, -1) };
	public static int bottomY, footerY, margin;
	/**
	 * One cycle of a wave with amplitude 3 over 16 steps, rising 0 to 3, falling through 0 to -3,
	 * and rising back.
	 */
	public static final int[] sineTable = { 0, 1, 2, 3,
			3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1 };
	public static int quarterY, quarterY2, quarterY3,
			thirdWidth, thirdWidthAlt, twoFifthsY, fourFifthsY, fullWidth, halfHeight;
	public static int spacing = 16;
	public static final String[] soundFiles = { "thunder.mp3",
			"ok.mp3", "looser.mp3", "winner.mp3", "lama05.mp3", "lama04.mp3", "lama03.mp3",
			"lama02.mp3", "lama01.mp3", "lama00.mp3", "combo.mp3", "crush.mp3",
			"cube.mp3" };
	/**
	 * Matches soundFiles by sound id; each value indexes the MIME and extension tables in Sound.
	 */
	public static final int[] soundTypes = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
			2 };

	/**
	 * Example for 240x304: bottomY 294, footerY 184, margin 24, twoFifthsY 121, fourFifthsY 243,
	 * thirdWidth 80, quarterY 76 and halfHeight 152, with integer division rounding down.
	 */
	public static final void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;

		bottomY = screenHeight - 10;
		footerY = screenHeight - 100 - 20;
		margin = (w / 10);
		twoFifthsY = h * 2 / 5;
		fourFifthsY = h * 4 / 5;
		thirdWidth = (w / 3);
		thirdWidthAlt = (w / 3);
		quarterY = (h / 4);
		quarterY2 = (h / 4);
		quarterY3 = (h / 4);
		fullWidth = w;
		halfHeight = (h / 2);
	}
}
