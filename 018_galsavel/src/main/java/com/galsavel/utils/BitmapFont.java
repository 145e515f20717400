package com.galsavel.utils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font class that can utilise either MIDP text or a custom .font file. Also uses a .def file
 * that contains the font sequence.
 *
 */
public final class BitmapFont
{
	//
	// Members
	//

	/** MIDP font. If null then we load from a bitmap+defn pair. */
	private final Font		font;

	/** Colour for MIDP font. */
	private final int 		color;

	/** Image. */
	private Image			sheet;

	/** Width of the bitmap from which glyphs in glyphPositions are based. */
	private int 			imageWidth;

	/** Array of positions (indexes) in the sheet image of the various glyphs. */
	private short[]			glyphPositions;

	/** Baseline of the font. */
	private byte			baseline;

	/** Width of the glyphs. */
	private byte[] 			glyphWidths;

	/** Height of the glyphs. */
	private byte  			glyphHeight;

	/** Horizontal spacing between glyphs. */
	private byte 			spacing;

	/** Width of a space. */
	byte 			spaceWidth;

	/** Character defn used for characters outside the simple range. */
	private String 			charset;

	/** Default font. */
	private static BitmapFont defaultFont = null;

	//
	// Class Methods
	//

	/**
	 * Retrieve the default font.
	 *
	 * @return	The default font.
	 */
	public static final BitmapFont getDefault()
	{
		if(defaultFont == null)
		{
			// Created lazily on first use, with colour 0 (black) on the MIDP default font.
			defaultFont = create(0);
		}

		return defaultFont;
	}

	/**
	 * Create a font with the default MIDP font.
	 *
	 * @param	color			The font colour.
	 *
	 * @return	The font.
	 */
	public static final BitmapFont create(int color)
	{
		return new BitmapFont(Font.getDefaultFont(), color);
	}

	/**
	 * Load a font from a font data file.
	 *
	 * @param	baseName		The file id. Data will be read from the file &lt;baseName&gt;.font.
	 * @param	spacing			Spacing between adjacent characters, if non-negative. Otherwise the original spacing
	 *							value is used.
	 * @param	spaceWidth		Width of a space, if non-negative. Otherwise the original space
	 *							width is used.
	 *
	 * @return	The Font object or null on error.
	 */
	public static final BitmapFont load(String baseName, int spacing, int spaceWidth)
	{
		BitmapFont newFont;

		// Initialize the font
		newFont = new BitmapFont(null, 0);
		// A font whose files fail to load is discarded rather than returned half initialised.
		if(newFont.loadFont(baseName, spacing, spaceWidth))
			return newFont;
		else
			return null;
	}

	//
	// Methods
	//

	/**
	 * Constructor.
	 *
	 * @param	font			The MIDP font, if applicable.
	 * @param	color			The colour for the MIDP font, if applicable.
	 *
	 */
	private BitmapFont(Font font, int color)
	{
		this.font = font;
		this.color = color;
	}

	/**
	 * Load the font.
	 *
	 * @param	baseName		The id; data is loaded from /Res/&lt;baseName&gt;.png,
	 *							/Res/&lt;baseName&gt;.def and /Res/&lt;baseName&gt;.font.
	 * @param	spacing			Spacing between adjacent characters, if non-negative. Otherwise the original spacing
	 *							value is used.
	 * @param	spaceWidth		Width of a space, if non-negative. Otherwise the original space
	 *							width is used.
	 *
	 * @return	True if successfully loaded.
	 */
	private boolean loadFont(String baseName, int spacing, int spaceWidth)
	{

		// Load bitmap
		this.sheet       = Util.loadImage(baseName);
		if(this.sheet == null)
			return false;
		this.imageWidth = sheet.getWidth();

		// Load data
		DataInputStream in = null;

		try
		{
			// Load defn
			in = new DataInputStream(this.getClass().getResourceAsStream("/Res/" + baseName + ".def"));
			this.charset = in.readUTF();
			in.close();

			// Load .font file
			in 		= new DataInputStream(this.getClass().getResourceAsStream("/Res/" + baseName + ".font"));

			// File layout: glyph count, baseline, width count, glyph height, spacing, space width,
			// two reserved bytes, then the positions as shorts and the widths as bytes. Counts are
			// read unsigned, so each is at most 255.
			this.glyphPositions  = new short[in.readByte() & 0xff];
			this.baseline = in.readByte();
			this.glyphWidths  = new byte[in.readByte() & 0xff];
			this.glyphHeight  = in.readByte();
			this.spacing  = in.readByte();
			// Caller values replace those from the file only when they are non-negative.
			if(spacing >= 0)
				this.spacing = (byte)spacing;
			this.spaceWidth  = in.readByte();
			if(spaceWidth >= 0)
				this.spaceWidth = (byte)spaceWidth;
			in.skipBytes(2); // Skip reserved field
			for(int ctr = 0;ctr < this.glyphPositions.length;ctr++)
				this.glyphPositions[ctr] = in.readShort();
			in.readFully(this.glyphWidths);
			in.close();
			return true;
		}
		catch(Exception e)
		{
			try { if(in != null) in.close(); } catch(Exception ex) { }
			return false;
		}
	}

	/**
	 * Translate a character to its position in the string resource.
	 *
	 * @param	c	Character to look for.
	 *
	 * @return	Index of character, or 30 if not found.
	 */
	private int glyphIndex(char c)
	{
		// Characters from '!' to '`' map directly
		if('!' <= c && c <= '`')
			return ((int)c) - 33;

		// Lower case letters share the upper case glyphs
		if ('a' <= c && c <= 'z') return ((int)c) - 32 - 33;

		// Above, 'A' (65) and 'a' (97) both give 32 and '!' gives 0. Any other character uses its
		// index in the .def charset, or glyph 30 if it is absent.
		int idx;

		if((idx = this.charset.indexOf(c)) >= 0)
			return idx;
		else
			return 30;
	}

	/**
	 * Return the height of the font.
	 *
	 * @return	The height in pixels.
	 */
	public final int getHeight()
	{
		if(this.font != null)
			return this.font.getHeight();
		else
			return this.glyphHeight;
	}

	/**
	 * Return the width of a character.
	 *
	 * @param	c				The character to measure.
	 *
	 * @return	The width in pixels.
	 */
	public final int getCharWidth(char c)
	{
		if(this.font != null)
			return this.font.charWidth(c);

		// A space has no glyph, so its width is spaceWidth plus spacing.
		if(c == ' ')
			return this.spaceWidth + this.spacing;

		int offs;

		if((offs = this.glyphIndex(c)) >= 0)
			return this.glyphWidths[offs] + this.spacing;
		else
			return 0;
	}

	/**
	 * Return the width of a string.
	 *
	 * @param	s				The string to measure.
	 *
	 * @return	The width in pixels.
	 */
	public final int getStringWidth(String s)
	{
		if(s == null)
			return 0;

		if(this.font != null)
			return this.font.stringWidth(s);

		int w = 0;

		for(int i = 0; i < s.length(); i++)
		{
			// Each character includes its spacing, so the total includes the gap after the last
			// character.
			w += this.getCharWidth(s.charAt(i));
		}

		return w;
	}

	/**
	 * Render a single character onto a graphics context.
	 *
	 * @param	g				The context.
	 * @param	c				The character to render.
	 * @param	x				The x position of the origin.
	 * @param	y				The y position of the origin.
	 * @param	anchor			Anchor.
	 */
	public final void drawChar(Graphics g, char c, int x, int y, int anchor)
	{
		// Check parameters
		if(g == null)
			return;
		// Spaces draw nothing.
		if(c == ' ')
			return;

		// Align
		x	= Util.alignX(x, anchor, this.getCharWidth(c));
		y	= Util.alignY(y, anchor, this.getHeight());

		if(this.font != null)
		{
			// The font's own colour is used for drawing and the caller's colour is restored
			// afterwards.
			int oldColor = g.getColor();
			g.setColor(this.color);
			g.setFont(this.font);
			g.drawChar(c, x, y, Graphics.TOP|Graphics.LEFT);
			g.setColor(oldColor);
			return;
		}

		int offs;

		if((offs = this.glyphIndex(c)) < 0)
			return;

		// Render
		x += this.spacing>>1; y -= this.baseline;
		// The caller's clip is saved because each glyph is drawn under its own clip.
		long oldClip= Util.saveClip(g);
		g.setClip(x, y, this.glyphWidths[offs], this.glyphHeight);
		// Draws the whole sheet, offset so that the clipped glyph cell lands at (x, y). A position
		// p lies at column p % imageWidth and row p / imageWidth: with imageWidth 128 and glyph
		// height 10, p = 300 is at 44, 20.
		g.drawImage(this.sheet, x -this.glyphPositions[offs] %this.imageWidth, y -this.glyphPositions[offs] /this.imageWidth * this.glyphHeight, Graphics.TOP|Graphics.LEFT);
		Util.restoreClip(g, oldClip);
	}

	/**
	 * Render a string onto a graphics context.
	 *
	 * @param	g				The context.
	 * @param	s				The string to render.
	 * @param	x				The x position of the origin.
	 * @param	y				The y position of the origin.
	 * @param	anchor			Anchor.
	 */
	public final void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		// Check params
		if(g == null | s == null)
			return;

		// Align
		x	= Util.alignX(x, anchor, this.getStringWidth(s));
		y	= Util.alignY(y, anchor, this.getHeight());

		if(this.font != null)
		{
			int oldColor = g.getColor();
			g.setColor(this.color);
			g.setFont(this.font);
			g.drawString(s, x, y, Graphics.TOP|Graphics.LEFT);
			g.setColor(oldColor);
			return;
		}

		int offs;
		char c;

		// Render
		x += this.spacing>>1; y -= this.baseline;
		long oldClip= Util.saveClip(g);
		for(int ctr = 0;ctr < s.length();ctr++)
		{
			// Spaces only advance the pen.
			if((c = s.charAt(ctr)) == ' ')
				x += this.spaceWidth + this.spacing;
			else
			{
				if((offs = this.glyphIndex(c)) >= 0)
				{
					g.setClip(x, y, this.glyphWidths[offs], this.glyphHeight);
					g.drawImage(this.sheet, x -this.glyphPositions[offs] %this.imageWidth, y -this.glyphPositions[offs] /this.imageWidth * this.glyphHeight, Graphics.TOP|Graphics.LEFT);
					x += this.glyphWidths[offs] + this.spacing;
				}
			}
		}
		Util.restoreClip(g, oldClip);
	}

	/**
	 * Render a string onto a graphics context, using an array of vertical displacement
	 * values.
	 *
	 * @param	g				The context.
	 * @param	s				The string to render.
	 * @param	x				The x position of the origin.
	 * @param	y				The y position of the origin.
	 * @param	anchor			Anchor.
	 * @param	offsets			Array of vertical displacements.
	 * @param	startIdx		Index of first offset entry in the array of displacements.
	 * @param	inc				Displacement index increment.
	 */
	public final void drawStringOffsets(Graphics g, String s, int x, int y, int anchor, int[] offsets, int startIdx, int inc)
	{
		// Check params
		if(g == null | s == null | offsets == null || startIdx >= offsets.length)
			return;

		// Align
		x	= Util.alignX(x, anchor, this.getStringWidth(s));
		y	= Util.alignY(y, anchor, this.getHeight());

		if(this.font != null)
		{
			int oldColor = g.getColor();
			g.setColor(this.color);
			g.setFont(this.font);
			for(int ctr = 0,offsetIdx = startIdx;ctr < s.length();ctr++)
			{
				char c;
				g.drawChar(c = s.charAt(ctr), x, y + offsets[offsetIdx], Graphics.TOP|Graphics.LEFT);
				x += this.font.charWidth(c);
				// The offset index cycles; with 4 offsets, startIdx 2 and inc 1 it runs 2, 3, 0,
				// 1, 2.
				if((offsetIdx += inc) >= offsets.length)
					offsetIdx %= offsets.length;
			}
			g.setColor(oldColor);
			return;
		}

		int offs, ys, offsetIdx;
		char c;

		// Render
		x += this.spacing >> 1; y -= this.baseline;
		offsetIdx = startIdx;
		long oldClip = Util.saveClip(g);
		for(int ctr = 0;ctr < s.length();ctr++)
		{
			if((c = s.charAt(ctr)) == ' ')
			{
				x += this.spaceWidth + this.spacing;
				// Spaces use up an offset entry too, so the displacement pattern stays in step
				// with character positions.
				if((offsetIdx += inc) >= offsets.length)
					offsetIdx %= offsets.length;
			}
			else
			{
				if((offs = this.glyphIndex(c)) >= 0)
				{
					// Each glyph is clipped and drawn at its own vertical displacement.
					ys = y + offsets[offsetIdx];
					g.setClip(x, ys, this.glyphWidths[offs], this.glyphHeight);
					g.drawImage(this.sheet, x -this.glyphPositions[offs] %this.imageWidth, ys -this.glyphPositions[offs] /this.imageWidth * this.glyphHeight, Graphics.TOP|Graphics.LEFT);
					x += this.glyphWidths[offs] + this.spacing;
					if((offsetIdx += inc) >= offsets.length)
						offsetIdx %= offsets.length;

				}
			}
		}
		Util.restoreClip(g, oldClip);
	}
}
