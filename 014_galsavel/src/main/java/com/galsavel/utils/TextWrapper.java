package com.galsavel.utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for scrolling text panels. Applications should override the
 * {@link #tick} and {@link #keyPressed} methods to decide what
 * action to take when the user presses directional keys.
 *
 */
public abstract class TextWrapper
{
	//
	// Members
	//

	/** Owning widget. */
	public final BaseScreen			menu;

	/** Absolute position of the panel. */
	public final int    			x;
	public final int    			y;

	/** Total size of the panel in pixels, including the border. */
	public final int    			width;
	public final int    			height;

	/** Margins inside the panel (pixels). */
	public final int        		marginLeft;
	public final int        		marginRight;
	public final int        		marginTop;
	public final int        		marginBottom;

	/** Font. */
	private		FontSpec 			font;

	/** Items in the panel. */
	protected 	String[]       		items			= null;

	/** Current scroll position in the lists. */
	protected 	int            		scrollPos		= 0;

	/** Number of visible lines. */
	protected 	int            		visibleCount;

	/** Spacing before and after text items. */
	protected	int					spacingBefore;
	protected 	int            		spacingAfter;

	/** Centering flags. */
	protected 	boolean				vCentered;
	protected 	boolean				hCentered;

	/**
	 * The origin of the text area.
	 */
	protected 	int					textX;
	protected 	int            		textY;

	//
	// Methods
	//

	/**
	 * Constructor.
	 *
	 * @param	owner			The owning widget.
	 * @param	x				x position of the panel.
	 * @param	y				y position of the panel.
	 * @param	width			The width of the panel, including the border (pixels).
	 * @param	height			The height of the panel, including the border (pixels).
	 * @param	marginLeft		Left margin.
	 * @param	marginTop		Top margin.
	 * @param	marginRight		Right margin.
	 * @param	marginBottom	Bottom margin.
	 */
	public TextWrapper(BaseScreen owner, int x, int y, int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom)
	{
		this.menu			= owner;
		this.x				= x;
		this.y				= y;
		this.width			= width;
		this.height			= height;
		this.marginLeft		= marginLeft;
		this.marginTop		= marginTop;
		this.marginRight	= marginRight;
		this.marginBottom	= marginBottom;
	}

	/**
	 * Retrieve the font to use.
	 *
	 * @return	The appropriate Font object.
	 */
	protected final FontSpec getFont()
	{
		if(font != null)
			return font;
		else
			return FontSpec.getDefault();
	}

	/**
	 * Initialize the panel. Sets the drawing area and list of items.
	 *
	 * @param	font			Font.
	 * @param	items			Items array.
	 * @param	itemMargin		Spacing before text lines (pixels).
	 * @param	itemGap			Spacing after text lines (pixels).
	 * @param	horiMargin		Horizontal offset from the left margin (pixels).
	 * @param	vCentered		True if item list is vertically centered.
	 * @param	hCentered		True if item list is horizontally centered.
	 */
	public void setLines(FontSpec font, String[] items, int itemMargin, int itemGap,
						 int horiMargin, boolean vCentered, boolean hCentered)
	{
		// Initialize panel
		this.font           	= font;
		this.items				= items;
		this.spacingBefore		= itemMargin;
		this.spacingAfter		= itemGap;
		this.vCentered			= vCentered;
		this.hCentered			= hCentered;
		this.scrollPos			= 0;
		// Whole lines that fit between the top and bottom margins, capped at the item count; for
		// example, height 100 with margins 4 and 4 and a 12-pixel line gives 92 / 12 = 7. items
		// and font must not be null here, because getLineHeight reads the font field directly.
		this.visibleCount		= Math.min((this.height - this.marginTop - marginBottom) / this.getLineHeight(), this.items.length);
		// Centred text is anchored at the middle of the inner width; otherwise it is anchored at
		// the left margin plus horiMargin.
		this.textX				= hCentered ? this.x + this.marginLeft + (this.width - this.marginLeft - this.marginRight) / 2 : this.x + this.marginLeft + horiMargin;
		// Vertical centring splits the unused inner height evenly above and below the visible
		// lines.
		if(vCentered)
			this.textY = this.y + this.marginTop + (this.height - this.marginTop - marginBottom - this.visibleCount * this.getLineHeight()) / 2;
		else
			this.textY = this.y + marginTop;
	}

	/**
	 * Initialize the panel from a single text block.
	 *
	 * @param	font			Font.
	 * @param	text			Text.
	 * @param	itemMargin		Spacing before text lines (pixels).
	 * @param	itemGap			Spacing after text lines (pixels).
	 * @param	horiMargin		Horizontal offset from the left margin (pixels).
	 * @param	vCentered		True if item list is vertically centered.
	 * @param	hCentered		True if item list is horizontally centered.
	 */
	public final void setText(FontSpec font, String text, int itemMargin, int itemGap, int horiMargin, boolean vCentered,   boolean hCentered)
	{
				// horiMargin is taken off both sides of the wrap width.
				this.setLines(font, wrap(text, this.width - this.marginLeft - this.marginRight - (horiMargin << 1),
														 font), itemMargin, itemGap, horiMargin, vCentered, hCentered);
  }

  /**
   * Chunk up a string into an array of strings that will fit within a certain width.
   * Word wrapping is applied; '|' forces a line break.
   *
   * @param	s				String to wrap.
   * @param	maxWidth		Maximum line width (pixels).
   * @param	font			Font used to measure the text.
   *
   * @return	Array of lines, or null if the string or font is null.
   */
  public static final String[] wrap(String s, int maxWidth, FontSpec font)
	{
		boolean hasHyphen;
		int      next;

		if(s == null || font == null)
			return null;

		// Word wrap in a <maxWidth>-constrained box.
		int curWidth   = 0;
		int startIndex = 0;
		int cur        = 0;
		int slen       = s.length();
		// The initial capacity is the estimated line count. maxWidth must be positive or this
		// divides by zero.
		Vector lines   = new Vector(font.getStringWidth(s) /maxWidth, 4);

		while(cur < slen)
		{
			// Accumulate character widths
			hasHyphen = false;
			// The overflowing character's width is already added when the test fails, so every
			// line stays strictly narrower than maxWidth. cur stops on that character, on a '|',
			// or at the end.
			while (
				cur < slen &&
				s.charAt(cur) != '|' &&
				(curWidth += font.charWidth(s.charAt(cur)))
				< maxWidth)
				cur++;

			// Start of the next line
			next = cur;

			// Apply word wrapping, if appropriate.
			if(cur < slen)
			{
				// Look back for a space that is not followed by a break character
				if(s.charAt(cur) != '|')
				{
					// Scans back for a space or '/' that is not followed by a break character, so
					// trailing punctuation is not pushed alone onto the next line.
					while(cur >= startIndex && (!isSpaceChar(s.charAt(cur)) || (cur + 1 < slen && isBreakChar(s.charAt(cur + 1)))))
						cur--;
				}

				if(cur >= startIndex)
				{
					// A '/' stays on the line, a space or '|' is dropped
					if(s.charAt(cur) != '/')
						next = cur + 1;
					else
						next = ++cur;
				}
				else
				{
					// Hyphenate?
					cur = next;
					// No wrap point was found. Back off at least two characters from the overflow
					// point, and away from spaces and break characters, so the hyphen still fits.
					while ( cur >= startIndex &&
								(isBreakChar(s.charAt(cur)) ||
									isSpaceChar(s.charAt(cur)) ||
									 (cur + 1 < slen && (isBreakChar(s.charAt(cur + 1)) || isSpaceChar(s.charAt(cur + 1)))) ||
									  cur > next - 2))
							cur--;

					// If hyphenating would leave nothing on the line, break hard at the overflow
					// point instead.
					if(cur <= startIndex)
						cur = next;
					else
					{
						next = cur;
						hasHyphen = true;
					}
				}
			}

			// Store the line between 'startIndex' and 'cur'.
			lines.addElement(startIndex == cur ? "" : s.substring(startIndex, cur) + (hasHyphen ? "-" : ""));
			cur = next;
			startIndex = next;
			// The width is measured afresh for each line.
			curWidth = 0;
		}

		String[] result = new String[lines.size()];
		for(int i = 0; i < result.length; i++)
			result[i] = (String)lines.elementAt(i);

		return result;
	}

    private static final boolean isBreakChar(char c)
    {
			// A space just before one of these characters is not used as a wrap point, and
			// hyphenation avoids splitting beside them.
			char[] BREAK_CHARS = { ':', '-', '=', '.', '#', ',', '!', '?', '\u00bb' };

			for(int i = 0; i < BREAK_CHARS.length; i++)
			{
				if(c == BREAK_CHARS[i])
					return true;
			}

			return false;
		}


private static final boolean isSpaceChar(char c)
{
	// '/' counts as a wrap point like a space, but unlike a space it stays at the end of the line.
	char[] SPACE_CHARS = { ' ', '/' };

	for(int i = 0; i < SPACE_CHARS.length; i++)
	{
		if(c == SPACE_CHARS[i])
			return true;
	}

	return false;
}
	/**
	 * Get the absolute height of a line.
	 *
	 * @return	Total height of a line (font height + spacing).
	 */
	protected final int getLineHeight()
	{
		// Reads the font field directly, not getFont(), so setLines must have been given a non-null
		// font.
		return this.font.height() +
					 this.spacingBefore +
					 this.spacingAfter;
	}

	/**
	 * Scroll the text up one line.
	 */
	protected void scrollUp()
	{
		this.scrollPos--;
		if(this.scrollPos < 0)
			this.scrollPos = 0;
	}

	/**
	 * Scroll the text down one line.
	 */
	protected void scrollDown()
	{
		this.scrollPos++;
		// Clamped so the last page stays full. When all items fit, scrollPos stays 0.
		if(this.scrollPos + this.visibleCount > this.items.length)
		{
			this.scrollPos = this.items.length - this.visibleCount;
			if(this.scrollPos < 0)
				this.scrollPos = 0;
		}
	}

	/**
	 * Test if the text can be scrolled up.
	 *
	 * @return	True if the list can be scrolled up.
	 */
	protected final boolean canScrollUp()
	{
		return this.scrollPos > 0;
	}

	/**
	 * Test if the text can be scrolled down.
	 *
	 * @return	True if the list can be scrolled down.
	 */
	protected final boolean canScrollDown()
	{
		return this.scrollPos + this.visibleCount < this.items.length;
	}

	/**
	 * Periodic update.
	 *
	 * @param	elapsed			Milliseconds since the previous update.
	 */
	public abstract void tick(int elapsed);

	/**
	 * Key event handler.
	 *
	 * @param	keyCode			The key code.
	 */
	public abstract void keyPressed(int keyCode);

	/**
	 * Paint the panel.
	 *
	 * @param	g				The Canvas' graphics object.
	 */
	public abstract void paint(Graphics g);
}
