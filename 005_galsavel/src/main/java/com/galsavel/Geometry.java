package com.galsavel;

import javax.microedition.lcdui.Graphics;

/**
 * Integer trigonometry in whole degrees and the filled shapes of explosions and clouds. Sine and
 * cosine are scaled to -127..127; y grows downwards, so 270 degrees points up.
 */
public final class Geometry {

	/** Sine of 0..359 degrees, scaled by 127 */
	private static final int[] SINES = new int[360];

	static {
		for (int i = 0; i < 360; i++)
			SINES[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 127 + 0.5);
	}

	/** Sine of any whole angle in degrees, scaled by 127 */
	public static final int sine(int deg) {
		deg %= 360;
		if (deg < 0)
			deg += 360;
		return SINES[deg];
	}

	public static final int sin(int deg) {
		return sine(deg);
	}

	public static final int cos(int deg) {
		return sine(deg + 90);
	}

	/** Explosion flash: a filled circle of radius r centred on x, y in the current colour */
	public static final void drawNumber(Graphics g, int x, int y, int r) {
		fillDisc(g, x, y, r);
	}

	/** Death blast: a filled circle of radius r centred on x, y in the current colour */
	public static final void drawBurst(Graphics g, int x, int y, int r) {
		fillDisc(g, x, y, r);
	}

	/** Cloud puff: a filled disc of radius size centred on x, y; nothing for a size below 1 */
	public static final void drawPoint3D(Graphics g, int x, int y, int size) {
		fillDisc(g, x, y, size);
	}

	private static void fillDisc(Graphics g, int x, int y, int r) {
		if (r > 0)
			g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
	}
}
