package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for I/O widgets.
 *
 */
public abstract class Widget
{
	//
	// Members
	//

	/** Parent Display. */
	public		Display2	display           = null;

	/** Position. */
	private int					x				= -1;
	private int					y				= -1;

	/** Image. */
	protected Image		image			= null;

	/** Background colour. */
	protected int				bgColor			= 0xff00ff;

	/** Font. */
	private BitmapFont			font			= null;

	/** Text. */
	protected String			text			= null;

	/** True if the widget is active. */
	private boolean				active			= false;

	/** Optional padding and border values to be interpreted by descendants. */
	protected int				paddingX		= 0;
	protected int				paddingY		= 0;
	protected int				borderWidth		= 0;

	//
	// Methods
	//

	/**
	 * Set the font.
	 *
	 * @param	font			The font.
	 */
	protected final void setFont(BitmapFont font)
	{
			this.font = font;
	}

	/**
	 * Retrieve the font to use.
	 *
	 * @return	The appropriate Font object.
	 */
	protected final BitmapFont getFont()
	{
			// Falls back to the shared default font when none has been set.
			if(font != null)
					return font;
			else
					return BitmapFont.getDefault();
	}

	/**
	 * Test if the widget is active.
	 *
	 * @return	True if active.
	 */
	protected final boolean isActive()
	{
			return active;
	}

	/**
	 * Initialise the object.
	 *
	 * @param	d				The parent display.
	 */
	public Widget(Display2 d)
	{
		this.display		 = d;
		// -1, -1 marks an unplaced widget; onDeactivate gives the display the same origin.
		this.x			= -1;
		this.y			= -1;
	}

	/**
	 * Release resources.
	 */
	public void dispose()
	{
		font			= null;
		display			= null;
		image			= null;
	}

	/**
	 * Set the widget's position.
	 *
	 * @param	x				The absolute x-origin (pixels).
	 * @param	y				The absolute y-origin (pixels).
	 */
	protected final void setPosition(int x, int y)
	{
			this.x = x;
			this.y = y;
			// The display origin is only updated while active; otherwise onActivate applies the
			// stored position later.
			if(active)
					display.setOrigin(x, y);
	}

	/**
	 * Get the X position.
	 *
	 * @return	The x origin.
	 */
	protected final int getX()
	{
			return x;
	}

	/**
	 * Get the Y position.
	 *
	 * @return	The y origin.
	 */
	protected final int getY()
	{
			return y;
	}

	public void onPositionChanged(int newX, int newY)
	{

	}

	/**
	 * Paint the object.
	 *
	 * @param	g				The Canvas' graphics object.
	 */
	public abstract void paint(Graphics g);

	/**
	 * Deactivate the widget. If the widget was already in the deactivated
	 * state, then nothing happens.
	 */
	public final synchronized void deactivate()
	{
			if(active)
			{
					// The flag is cleared before the hook runs, so isActive() already reports
					// false inside onDeactivate.
					active = false;
					onDeactivate();
			}
	}

	/**
	 * Activate the widget. If the widget was already in the active state,
	 * then nothing happens.
	 */
	public final synchronized void activate()
	{
			if(!active)
			{
					// The flag is set before the hook runs, so onActivate sees the widget as
					// active.
					active = true;
					onActivate();
			}
	}

	/**
	 * Called when the widget becomes deactivated. Unregisters the widget
	 * with the display.
	 */
	protected void onDeactivate()
	{
			// Dereferences display, so deactivation has to happen before dispose() clears it.
			display.setOrigin(-1, -1);
			display.setBackground(0xff00ff, null);
	}

	/**
	 * Resume the widget.
	 */
	public void resume(){}

	/**
	 * Pause the widget.
	 */
	public void pause(){}

	/**
	 * Called when the widget becomes activated. Registers the widget with
	 * the display.
	 */
	protected void onActivate()
	{
			display.setOrigin(x, y);
			display.setBackground( bgColor, image);
	}
}
