package com.galsavel.utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for I/O widgets.
 *
 */
public abstract class BaseScreen
{
	//
	// Members
	//

	/** Parent Display. */
	public		GameView	view              = null;

	/** Position. */
	private int					x				= -1;
	private int					y				= -1;

	/** Image. */
	protected Image		background		= null;

	/** Background colour. */
	protected int				bgColor			= 0xff00ff;

	/** Font. */
	private FontSpec			font			= null;

	/** Text. */
	protected String			header			= null;

	/** True if the widget is active. */
	private boolean				active			= false;

	/** Optional padding and border values to be interpreted by descendants. */
	protected int				selectKeys		= 0;
	protected int				backKeys		= 0;
	protected int				switchKeys		= 0;

	//
	// Methods
	//

	/**
	 * Set the font.
	 *
	 * @param	font			The font.
	 */
	protected final void setFont(FontSpec font)
	{
			this.font = font;
	}

	/**
	 * Retrieve the font to use.
	 *
	 * @return	The appropriate Font object.
	 */
	protected final FontSpec font()
	{
			// Falls back to the shared default font when none has been set.
			if(font != null)
					return font;
			else
					return FontSpec.getDefault();
	}

	/**
	 * Test if the widget is active.
	 *
	 * @return	True if active.
	 */
	protected final boolean startThreadRunning()
	{
			return active;
	}

	/**
	 * Initialise the object.
	 *
	 * @param	d				The parent display.
	 */
	public BaseScreen(GameView d)
	{
		this.view		 = d;
		// -1, -1 marks an unplaced widget; onHide gives the view the same origin.
		this.x			= -1;
		this.y			= -1;
	}

	/**
	 * Release resources.
	 */
	public void destroy()
	{
		font			= null;
		view			= null;
		background		= null;
	}

	/**
	 * Set the widget's position.
	 *
	 * @param	x				The absolute x-origin (pixels).
	 * @param	y				The absolute y-origin (pixels).
	 */
	protected final void setCommands(int x, int y)
	{
			this.x = x;
			this.y = y;
			// The display origin is only updated while active; otherwise onShow applies the
			// stored position later.
			if(active)
					view.setSoftKeyIndices(x, y);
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
	protected final int getRightCommand()
	{
			return y;
	}

	public void onKeyPressed(int newX, int newY)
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
					// The flag is cleared before the hook runs, so startThreadRunning() already reports
					// false inside onHide.
					active = false;
					onHide();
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
					// The flag is set before the hook runs, so onShow sees the widget as
					// active.
					active = true;
					onShow();
			}
	}

	/**
	 * Called when the widget becomes deactivated. Unregisters the widget
	 * with the display.
	 */
	protected void onHide()
	{
			// Dereferences display, so deactivation has to happen before destroy() clears it.
			view.setSoftKeyIndices(-1, -1);
			view.setBackdrop(0xff00ff, null);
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
	protected void onShow()
	{
			view.setSoftKeyIndices(x, y);
			view.setBackdrop( bgColor, background);
	}
}
