package com.galsavel;

import com.galsavel.utils.BitmapFont;

import javax.microedition.lcdui.Graphics;

/**
 * Calculated layout for particular screen size.
 */
public final class Layout
{

	/** Screen width. */
	public static int screenWidth;

	/** Screen height. */
	public static int screenHeight;

	/**
	 * Fonts.
	 * 
	 * <pre>
	 * <ul>
	 * <li>text font</li>
	 * <li>menu font</li>
	 * </ul>
	 * </pre>
	 */
	public static final BitmapFont[] FONTS =
		new BitmapFont[] {
			BitmapFont.create("textFnt", -1, -1),
			BitmapFont.create("menuFnt", -1, -1) };

	// general layout metrics

	/** Y coordinate of the title. */
	public static int titleY;

	public static int bottomY;

	/** Left and right margin. */
	public static int margin;

	public static int upperBound;

	public static int lowerBound;

	// menu metrics

	public static int itemHeight;

	public static int trackHeight;

	public static int lineHeight;

	public static int bonusWidth;

	public static int slideWidth;
	public static int fullWidth;
	public static int halfHeight;

	public static int anchorFlags = Graphics.TOP;

	/** Table of sine values. */
	public static final int[] SINE_TABLE =
		new int[] {
			0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1 };

	/**
	 * Names of sound resource files in application's JAR.
	 * 
	 * @see #SOUND_PRIORITIES
	 */
	public static final String[] SOUND_FILES =
		new String[] {
			"thunder.amr",
			"ok.amr",
			"looser.amr",
			"winner.amr",
			"lama05.amr",
			"lama04.amr",
			"lama03.amr",
			"lama02.amr",
			"lama01.amr",
			"lama00.amr",
			"combo.amr",
			"crush.amr",
			"cube.amr" };

	/**
	 * Priority of the application's sounds, in the order of the sound files.
	 * 
	 * @see #SOUND_FILES
	 */
	public static final int[] SOUND_PRIORITIES =
		new int[] {
			3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };

	/**
	 * Only static members; never instantiated.
	 */
	private Layout()
	{
	}

	/**
	 * Calculates layout for specified screen size.
	 * 
	 * @param width
	 *            width of screen
	 * @param height
	 *            height of screen
	 */
	public static void layout(int width, int height)
	{
		// Must run before any screen reads these values; until then they are 0. For 240 by 320:
		// titleY 310, bottomY 200, margin 24, bounds 128 and 256, the widths and the three quarter
		// heights 80, halfHeight 160.
		screenWidth = width;
		screenHeight = height;

		final int em = 10;

		titleY = screenHeight - em;
		bottomY = screenHeight - 100 - 2 * em;
		margin = screenWidth / 10;
		upperBound = screenHeight * 2 / 5;
		lowerBound = screenHeight * 4 / 5;

		final int width2f = screenWidth / 3;

		bonusWidth = width2f;
		slideWidth = width2f;
		itemHeight = screenHeight / 4;
		trackHeight = screenHeight / 4;
		lineHeight = screenHeight / 4;
		fullWidth = screenWidth;
		halfHeight = screenHeight / 2;
	}
}
