package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.FontSpec;
import com.galsavel.utils.GameView;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A widget that displays a progress bar with a caption.
 *
 */
public final class Callback extends BaseScreen
{
    // Banner images
	private static Image	topBanner		= Images.load("bannerT", true);
	private static Image	bottomBanner	= Images.load("bannerB", true);

	// Members
	private int				total			= 1;
	private int				progress		= 0;
	private int				barWidth		= 0;
	private int				filledWidth		= 0;
	private volatile	boolean			paused			= false;

	//
	// Public methods
	//

	/**
	 * Constructor.
	 */
	public Callback(GameView display)
	{
		super(display);
	}

    /**
     * Release resources.
     */
    public final void destroy()
    {
    	super.destroy();
    }

	/**
	 * Initialize the widget.
	 *
	 * @param	caption			Caption text.
	 * @param	total			Maximum progress value.
	 */
	public final void load(String caption, int total)
	{
		// Initialize members
		this.bgColor		= 0xffdd55;
		this.setFont(						Layout.fonts[1]);
		this.header			= caption;
		// Clamped to at least 1 so computeFilledWidth never divides by zero.
		this.total			= Math.max(total, 1);
		this.progress		= 0;
		this.barWidth		= Layout.screenWidth - 6 - 2;
		this.filledWidth	= 0;
	}

	private int computeFilledWidth()
	{
		// Integer scaling, for example progress 3 of 8 on a 120-pixel bar gives 3 * 120 / 8 = 45
		// pixels.
		return progress * barWidth / total;
	}

	/**
	 * Step the progress bar.
	 */
	public final void tick()
	{
		// Blocks the calling thread while paused. The collection, yield and short sleep give other
		// threads time to run and repaint between steps.
		waitWhilePaused();
		Runtime.getRuntime().gc();
		Thread.yield();
		try { Thread.sleep(10); } catch(Exception e) { }

		if(!isActive())
			return;

		// Steps beyond total are ignored, so the filled part never exceeds barWidth.
		if(progress < total) {
			progress++;
			filledWidth = computeFilledWidth();
		}

		if(view != null)
		{
			view.repaintScreen();
		}
	}

	private void waitWhilePaused()
	{
		while(paused)
		{
			Thread.yield();
			try { Thread.sleep(100); }
			catch(InterruptedException ex) { }
			if(isActive() && view!=null)
				view.repaintScreen();
		}
	}

	/**
	 * Resume the Widget.
	 */
	public final void resume() {
	    paused = false;
	}

	/**
	 * Pause the Widget.
	 */
	public final void pause() {
	    paused = true;
	}

	/**
	 * Any key ends a pause.
	 */
	public final void onKeyPressed(int gameKey, int rawKey) {
	    paused = false;
	}

	/**
	 * Wait until resumed before deactivating.
	 */
	protected final void onHide()
	{
		// A paused bar holds off deactivation until it is resumed.
		waitWhilePaused();
		super.onHide();
	}

	/**
	 * Paint the widget.
	 *
	 * @param	g				The graphics object.
	 */
	public final void paint(Graphics g)
	{
		int barY = Layout.screenHeight-1 - 13;

		g.setColor(0xeeaa00);
		g.drawRect(3, barY, barWidth + 1, 12);

		if(filledWidth>0) 			g.fillRect(4,   barY+1,	           filledWidth, 	 11);
		// The unfilled remainder is painted in a second colour, starting just after the filled
		// part.
		if(filledWidth < barWidth) {
			g.setColor(0xffcc00);
			g.fillRect(3 + filledWidth + 1,   barY+1,	           barWidth-filledWidth, 	 11);
		}

		if(topBanner !=null && bottomBanner !=null){
			g.drawImage(topBanner,0,(Layout.screenHeight >> 1)-topBanner.getHeight(),0);
			g.drawImage(bottomBanner,0,Layout.screenHeight >> 1,0);
		}

		// Caption text
		if(header != null)
		{
			FontSpec bf = font();
			bf.drawString(g, header, (Layout.screenWidth >> 1), (Layout.screenHeight >> 1), Graphics.HCENTER|Graphics.VCENTER);
		}
	}
}
