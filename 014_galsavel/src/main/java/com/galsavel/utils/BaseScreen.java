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

	/** Soft key label indices (left and right). */
	private int					leftCommand		= -1;
	private int					rightCommand	= -1;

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

	/** Optional select, back and switch key masks to be interpreted by descendants. */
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
	protected final boolean isActive()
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
		// -1, -1 marks no soft keys; onHide gives the view the same.
		this.leftCommand	= -1;
		this.rightCommand	= -1;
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
	 * Set the widget's soft keys.
	 *
	 * @param	leftCommand		The left soft key label index.
	 * @param	rightCommand	The right soft key label index.
	 */
	protected final void setCommands(int leftCommand, int rightCommand)
	{
			this.leftCommand = leftCommand;
			this.rightCommand = rightCommand;
			// The display's soft keys are only updated while active; otherwise onShow applies the
			// stored ones later.
			if(active)
					view.setSoftKeyIndices(leftCommand, rightCommand);
	}

	/**
	 * Get the left soft key.
	 *
	 * @return	The left soft key label index.
	 */
	protected final int getLeftCommand()
	{
			return leftCommand;
	}

	/**
	 * Get the right soft key.
	 *
	 * @return	The right soft key label index.
	 */
	protected final int getRightCommand()
	{
			return rightCommand;
	}

	public void onKeyPressed(int gameKey, int rawKey)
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
			view.setSoftKeyIndices(leftCommand, rightCommand);
			view.setBackdrop( bgColor, background);
	}
}
