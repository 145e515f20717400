package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * TileSheet is a convenience wrapper around PNG-based image tile sheets,
 * which are loaded into TileSheet objects and can be drawn into any
 * Graphics with a cheap clipping frame setup.
 */
public final class TileSheet {
	/** The wrapped image resource */
	public Image image;
	/** Pixel width of the whole image */
	public int width;
	/** Pixel height of the whole image */
	public int height;
	/** The horizontal divisor given on load */
	public int frameWidth;
	/** Image width divided by frameWidth, the tile pixel width used by draw() */
	public int columns;
	/** Image height divided by the vertical divisor, the tile pixel height used by draw() */
	public int rows;
	
	/** Creates a TileSheet from the given resource */
	public static final TileSheet load(String resourceName, int frameWidth,
			int frameHeight) {
		TileSheet s = new TileSheet();
		if (s.initFromResource(resourceName, frameWidth, frameHeight)) {
			return s;
		}
		return null;
	}

	/** Creates a TileSheet from the given resource and palette override */
	public static final TileSheet loadWithPalette(String resourceName,
			int frameWidth, int frameHeight, int paletteIndex, byte[] RGB) {
		TileSheet s = new TileSheet();
		if (s.initWithPalette(resourceName, frameWidth, frameHeight,
				paletteIndex, RGB)) {
			return s;
		}
		return null;
	}

	/** Loads the resource and initializes the reader fields */ 
	protected final boolean initFromResource(String resourceName,
			int frameWidth, int frameHeight) {
		// attempt loading the resource as an image
		image = ResourceHelper.loadImage(resourceName);
		if (image == null) {
			return false;
		}
		
		// initialize the fields using the loaded image
		this.width = image.getWidth();
		this.height = image.getHeight();
		this.frameWidth = frameWidth;
		// columns and rows hold tile pixel sizes, not counts. For example, a 64x32 image with
		// divisors 4 and 2 gives 16x16 tiles. A zero divisor throws ArithmeticException, which
		// load() does not catch.
		columns = width / frameWidth;
		rows = height / frameHeight;
		return true;
	}

	/** Loads the resource and initializes the reader fields */ 
	protected final boolean initWithPalette(String resourceName,
			int frameWidth, int frameHeight, int paletteIndex, byte[] RGB) {
		// attempt loading the resource as an image
		image = ResourceHelper.loadImageWithPalette(resourceName, paletteIndex,
				RGB);
		if (image == null) {
			return false;
		}
		
		// initialize the fields using the loaded image
		this.width = image.getWidth();
		this.height = image.getHeight();
		this.frameWidth = frameWidth;
		columns = width / frameWidth;
		rows = height / frameHeight;
		return true;
	}
	
	/** Renders the tile at column,row to the given Graphics object and coords */
	public final void draw(Graphics g, int x, int y, int column, int row) {
		// back up the clip frame
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();
		// create a clip wrapper around the tile
		g.clipRect(x, y, columns, rows);
		// draw the image slice 
		g.drawImage(image, x - column * columns, y - row * rows, Graphics.TOP
				| Graphics.LEFT);
		// restore the old clip frame
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
