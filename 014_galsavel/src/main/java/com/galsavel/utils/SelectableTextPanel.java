package com.galsavel.utils;

/**
 * Base class for selectable scrolling text panels. 
 *
 */
public abstract class SelectableTextPanel extends TextWrapper
{
	//
	// Members
	//

	/** Selected item. */
	protected int selected;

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
	public SelectableTextPanel(BaseScreen owner, int x, int y, int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom)
	{
		super(owner, x, y, width, height, marginLeft, marginTop, marginRight, marginBottom);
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
	public final void setLines(FontSpec font, String[] items, int itemMargin, int itemGap, int horiMargin, boolean vCentered,
						   boolean hCentered)
	{
		super.setLines(font, items, itemMargin, itemGap, horiMargin, vCentered, hCentered);

		// Selected item
		this.selected = 0;
	}

	/**
	 * Get the currently selected item.
	 *
	 * @return	The selected item, or -1 if there are no items.
	 */
	public final int getSelected()
	{
		// -1 only for an empty list; otherwise the scroll methods keep selected within
		// 0..length-1.
		if(this.items.length > 0)
			return this.selected;
		else
			return -1;
	}
    
    public final void update(int index, String value)
	{
		// Out-of-range indexes are ignored. The array passed to setLines is changed in place.
		if(index < 0 || index >= this.items.length)
			return;
		
		this.items[index] = value;
	}

	/**
	 * Move the selection up one line, wrapping to the last item.
	 */
	protected final void scrollUp()
	{
		// An empty list leaves both selection and scroll position untouched.
		if(this.items.length == 0)
			return;

		this.selected--;
		// Moving up from the first item wraps to the last one, which then becomes the bottom
		// visible line. With 10 items and 4 visible, selected becomes 9 and scrollPos becomes 9 -
		// 4 + 1 = 6.
		if(this.selected < 0)
			this.selected += this.items.length;

		if(this.selected < this.scrollPos)
			this.scrollPos = this.selected;
		else if(this.selected >= this.scrollPos + this.visibleCount)
		{
			this.scrollPos = this.selected - this.visibleCount + 1;
			if(this.scrollPos  < 0)
				this.scrollPos  = 0;
		}
	}

	/**
	 * Move the selection down one line, wrapping to the first item.
	 */
	protected final void scrollDown()
	{
		if(this.items.length == 0)
			return;
			
		this.selected++;
		// Stepping past the last item returns to the top, so the view resets with it.
		if(this.selected >= this.items.length)
		{
			this.selected = 0;
			this.scrollPos = 0;
		}
		else if(this.selected >= this.scrollPos + this.visibleCount)
		{
			this.scrollPos = this.selected - this.visibleCount + 1;
			if(this.scrollPos  < 0)
				this.scrollPos = 0;
		}
	}
}
