/*
 * Shows one of five menu layouts on a single canvas: a scrolling list, a message, a two-choice
 * selector, a high score table or a help page with a five-character entry box. Each show method
 * loads the shared background, sets soft key labels, builds any panel widget it needs and sets
 * mode last. drawPage, handleKeyInput and updatePage all branch on mode. Key handling only records
 * a choice in volatile fields, and updatePage later passes it to App.handleEvent. The show methods
 * read images from ImageCache, so loadImages must run first, and onShow registers the screen with
 * Scheduler at 100 ms.
 */
package com.galsavel;

import com.galsavel.utils.Drawable;
import com.galsavel.utils.Font;
import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.GameCanvas2;
import com.galsavel.utils.Scheduler;
import com.galsavel.utils.Sprite;
import com.galsavel.utils.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only the current mode's fields are kept up to date; fields used by other modes keep their old
 * values until a show method overwrites them.
 */
public final class MenuScreen extends GameCanvas
	implements Drawable, Pageable
{
	/** Reference to content panel */
	protected Widget panel = null;
	
	/** The current screen mode: 0 list, 1 message, 2 selection, 3 high scores, 4 help */
	private int mode;
	
	/** Selection sprite for the two-choice screen */
	private Sprite selectorSprite = null;
	
	/** High score border sprite */
	private Sprite rowSprite = null;

	/** Image used to display individual highscore entries */
	private Image banner = null;
	
	/** Left/right arrow sprite for the two-choice screen */
	private Sprite arrowSprite = null;
	
	/** Currently selected choice */
	private int selectedIndex;
	
	/** User selection result */
	private volatile int result;
	
	/** Whether an action waits to be processed */
	private volatile boolean actionPending;
	
	/** Input control for text entry */
	private KeyCode inputBuffer = null;
	
	/** Text drawn below the high score list */
	private String subtitle = null;
	
	/** Left soft key label per list item */
	private int[] values = null;
	
	/** Image IDs */
	private static final String[] imageKeys =
	{
		"menuBg",    //  0: background
		"menuArr",   //  1: arrow
		"menuUpDo",  //  2: up/down arrow
		"chATeam",   //  3: selection sprite
		"hsBorder",  //  4: high scores border
		"hsItemBg",  //  5: high score entry background
		"hsLeRi",    //  6: left,right button
		"help"       //  7: help
	};
	
	/** Images loaded flag */
	private static boolean loaded = false;
	
/**
 * Creates a new menu screen
 */
	public MenuScreen(GameCanvas2 parent)
	{
		super(parent);
	}
	
/**
 * Up/down key driven list
 */
	public final void showListMenu(String[] strings, int[] values, int selectedRowIndex)
	{
		// create new content widget
		background = ImageCache.getImage(imageKeys[0]);
		// The list starts at y 52, below the header, and spans the full screen width inside the
		// side margins.
		panel = new ListSelector
		(
			this,
			0,
			52,
			Layout.screenWidth,
			Layout.panelHeight,
			Layout.sideMargin,
			0,
			Layout.sideMargin,
			0
		);
		((ListSelector)panel).setItems
		(
			Layout.fonts[1],
			strings,
			1,
			1,
			0,
			true,
			true
		);
		((ListSelector)panel).setSprites
		(
			Sprite.create(ImageCache.getImage(imageKeys[2]), 2, 1),
			Layout.scrollOffset,
			Sprite.create(ImageCache.getImage(imageKeys[1]), 2, 1)
		);
		((ListSelector)panel).reset
		(
			true,
			0x5020,
			selectedRowIndex != -1 ? 0x2000 : 0x0
		);
		
		// set content
		this.values = values;
		// With a values array, the left label follows the selected item, so values needs an entry
		// for every string; without one, label index 3 is used. The right label index is taken
		// from selectedRowIndex, which also chose the cancel mask passed to reset above.
		setLabels(this.values != null ? values[((ListSelector)panel).getSelectedIndex()] : 3,
			selectedRowIndex);
		mode = 0;
	}
	
/**
 * Information / user confirmation
 */
	public final void showMessage
	(
		String text,
		Sprite icon,
		int leftIndex,
		int rightIndex
	)
	{
		// create new content widget
		background = ImageCache.getImage(imageKeys[0]);
		// Message text uses font 0 and scrolls with the up/down sprite; key mask 0x2000 is passed
		// to the widget.
		panel = new TextWidget
		(
			this,
			0,
			52,
			Layout.screenWidth,
			Layout.panelHeight,
			Layout.sideMargin,
			0,
			Layout.sideMargin,
			0
		);
		((TextWidget)panel).setText
		(
			Layout.fonts[0],
			text,
			0,
			0,
			5,
			false,
			true
		);
		((TextWidget)panel).setScrollSprite
		(
			Sprite.create(ImageCache.getImage(imageKeys[2]), 2, 1),
			Layout.scrollOffset
		);
		((TextWidget)panel).setIcon
		(
			icon
		);
		((TextWidget)panel).setKeys(true, 0x2000);
		
		// set soft key labels
		setLabels(leftIndex, rightIndex);
		
		mode = 1;
	}
	
/**
 * Left/right arrow key driver
 */
	public final void showSelection
	(
		String question,
		int leftIndex,
		int rightIndex
	)
	{
		background = ImageCache.getImage(imageKeys[0]);
		
		// set input mask
		selectMask = 0x5020;
		cancelMask = 0x2000;
		toggleMask = 0x60050;
		
		// load fonts and sprites
		setFont(Layout.fonts[1]);
		title = question;
		setLabels(leftIndex, rightIndex);
		// The sprite has one column and two rows of frames, and drawPage picks the frame by
		// selectedIndex (0 or 1).
		selectorSprite = Sprite.create
			(ImageCache.getImage(imageKeys[3]), 1, 2);
		arrowSprite = Sprite.create
			(ImageCache.getImage(imageKeys[6]), 2, 1);
		
		// Resetting these fields stops a choice made on an earlier selection screen from being
		// reported for this one.
		selectedIndex = 0;
		result = -1;
		actionPending = false;
		
		mode = 2;
	}
	
/**
 * High score list
 */
	public final void showHighScores
	(
		String title,
		String[] scoreNames,
		String subtitle,
		int leftIndex,
		int rightIndex
	)
	{
		// obtain resources
		background = ImageCache.getImage(imageKeys[0]);
		setFont(Layout.fonts[0]);
		this.title = title;
		this.subtitle = subtitle;
		setLabels(leftIndex, rightIndex);
		rowSprite = Sprite.create
			(ImageCache.getImage(imageKeys[4]), 1, 2);
		banner = ImageCache.getImage(imageKeys[5]);
		
		// create content widget
		int y = 52 + getFont().getHeight() +
				rowSprite.getFrameHeight() - 1 + 2;
		// The panel sits under the title and the top border row: 52 + font height + border frame
		// height - 1 + 2, for example 52+12+8-1+2 = 73. The x value centres the banner, for
		// example (176>>1)-(160>>1) = 8. drawPage mode 3 repeats both formulas, so they must
		// change together.
		int x = (Layout.screenWidth >> 1) - (banner.getWidth() >> 1);
		// The height is four banner rows, matching the four banners drawn behind the panel in
		// drawPage.
		panel = new TextWidget
		(
			this,
			x,
			y,
			banner.getWidth(),
			4 * banner.getHeight(),
			0,
			0,
			0,
			0
		);
		
		// Leftover row height is split into top and bottom padding, with the odd pixel at the
		// bottom, for example banner 20 and font 13 give slack 7, top 3 and bottom 4.
		int slack = banner.getHeight() - getFont().getHeight();
		((TextWidget)panel).setLines(getFont(),
							scoreNames,
							slack / 2,
							slack - (slack / 2), 0, false, true);
		((TextWidget)panel).setScrollSprite(Sprite.create(ImageCache.getImage(imageKeys[2]), 2, 1),
							  Layout.scrollOffset);
		((TextWidget)panel).setKeys(true, 0x2000);
		
		mode = 3;
	}
	
	/**
	 * Help mode lists the lines in font 0 and adds a text entry box below them. The panel height
	 * is the line height times the line count, with no gap between lines, and it starts 6 px below
	 * the title.
	 */
	public final void showHelp(String title, String[] helpStrings, int leftIndex, int rightIndex) 
	{
		background = ImageCache.getImage(imageKeys[0]);
		
		// load fonts and sprites
		setFont(Layout.fonts[1]);
		// A new five-character buffer is created on each call, so earlier entry text is dropped.
		inputBuffer = new KeyCode(5);
		this.title = title;
		Font font = Layout.fonts[0];
		int y = 52 + getFont().getHeight() + 6;
		int x = Layout.screenWidth;
		panel = new TextWidget
		(
			this,
			0,
			y,
			x,
			(0 + font.getHeight()) * helpStrings.length,  //  0 is line gap
			Layout.sideMargin,
			0,
			Layout.sideMargin,
			0
		);
		
		((TextWidget)panel).setLines(font, helpStrings, 0, 0, 0, false, true);
		((TextWidget)panel).setScrollSprite(Sprite.create(ImageCache.getImage(imageKeys[2]), 2, 1),
							  Layout.scrollOffset);
		((TextWidget)panel).setKeys(true, 0);
		setLabels(leftIndex, rightIndex);
		// Clearing the flag means text confirmed on an earlier help screen is not sent again.
		actionPending = false;
		mode = 4;
	}
	
/**
 * Resource loading functions
 */
	public final int getImageCount()
		{ return imageKeys.length; }
	/**
	 * The flag is static, so it is shared by every MenuScreen instance.
	 */
	public final boolean isLoaded()
		{ return loaded; }
	/**
	 * The background loads first, then the other images in key order, and target.progress is
	 * called once per image, eight times in all.
	 */
	public final void loadImages(Listener target)
	{
		// load first loading screen image by itself
		ImageCache.loadImage(imageKeys[0], true);
		target.progress();
		for(int i = 1; i < getImageCount(); i++)
			{ ImageCache.loadImage(imageKeys[i], true); target.progress(); }
		// The flag is set only after every load call has returned.
		loaded = true;
	}
	public final void unloadImages()
	{
		// The guard means a second unload does not release images again.
		if(!loaded)
			return;
		loaded = false;
		for(int i = 0; i < getImageCount(); i++)
			ImageCache.releaseImage(imageKeys[i]);
		
		// clean references used by loaded modes
		selectorSprite = null;
		rowSprite = null;
		banner = null;
		arrowSprite = null;
		panel = null;
	}

/**
 * GameCanvas overrides
 */
	public final void drawPage(Graphics g)
	{
		// When token is 0xBBBBBB and the background is cached, the background is drawn centred at
		// y 26. The side margins and a 13 px bottom strip are then filled with 0xFFDD55.
		switch(token)
		{
			case 0xBBBBBB:
				{
					if(ImageCache.getImage(imageKeys[0]) != null)
					{
						g.drawImage(
							ImageCache.getImage(imageKeys[0]),
							Layout.screenWidth >> 1,
							26,
							Graphics.HCENTER|Graphics.VCENTER
						);
						
						g.setColor(0xFFDD55);
						g.fillRect(0, 0, Layout.sideMargin, Layout.screenHeight);
						g.fillRect(Layout.screenWidth - Layout.sideMargin, 0, Layout.sideMargin, Layout.screenHeight);
						g.fillRect(0, Layout.screenHeight - 13, 
										Layout.screenWidth, 13);
					}
				}
				break;
		}
		
		// default draw
		switch(mode)
		{
			case 0:
			case 1:
				if(panel != null)
					panel.paint(g);
				break;
			// The selector frame follows selectedIndex. The left and right arrows use frames 0 and
			// 1, each centred in its side margin and level with the middle of the title line.
			case 2:
				{
					// selector box
					selectorSprite.drawFrame(
						g,
						(Layout.screenWidth >> 1),
						Layout.selectorY,
						selectedIndex,
						Graphics.TOP | Graphics.HCENTER
					);
					
					// title
					if(title != null)
						getFont().drawString(
							g,
							title,
							Layout.screenWidth >> 1,
							Layout.titleY,
							Graphics.TOP | Graphics.HCENTER
						);
					
					// arrows
					arrowSprite.drawFrame(
						g,
						(Layout.sideMargin >> 1),
						Layout.titleY + (getFont().getHeight() >> 1),
						0,
						Graphics.HCENTER | Graphics.VCENTER
					);
					arrowSprite.drawFrame(
						g,
						Layout.screenWidth - (Layout.sideMargin >> 1),
						Layout.titleY + (getFont().getHeight() >> 1),
						1,
						Graphics.HCENTER | Graphics.VCENTER
					);
				}
				break;
			case 3:
				{
					// title
					if(title != null)
						getFont().drawString(
							g,
							title,
							Layout.screenWidth >> 1,
							52,
							Graphics.TOP | Graphics.HCENTER
						);
					
					// banner background
					int y = 52 + (getFont().getHeight() +
										rowSprite.getFrameHeight() - 1 +
										2);
					// Same position as the panel in showHighScores. After the loop, y is the
					// bottom edge of the fourth banner.
					int x = (Layout.screenWidth >> 1) -
							(banner.getWidth() >> 1);
					for(int i = 0; i < 4; i++)
					{
						g.drawImage
						(
							banner,
							x,
							y,
							0
						);
						y += banner.getHeight();
					}
					
					// "your score"
					rowSprite.draw(g, x, y - 1, 1);
					// The subtitle goes 2 px below the bottom border (frame 1), which is drawn
					// just above, overlapping the last banner by 1 px.
					if(subtitle != null)
						getFont().drawString
						(
							g,
							subtitle,
							Layout.screenWidth >> 1,
							y - 1 + rowSprite.getFrameHeight() + 2,
							Graphics.TOP | Graphics.HCENTER
						);
					
					// top of banner
					rowSprite.draw
					(
						g,
						x,
						52 + getFont().getHeight() + 2,
						0
					);
					
					// The panel is painted last so the score text appears on top of the banners
					// and borders.
					if(panel != null)
						panel.paint(g);
				}
				break;
			case 4:
				{
					// title
					int centerX = Layout.screenWidth >> 1;
					
					if(title != null)
						getFont().drawString
						(
							g,
							title,
							centerX,
							52,
							Graphics.TOP | Graphics.HCENTER
						);
					
					// text entry box + text
					panel.paint(g);
					// Each cell is the width of 'M' plus 2 px. For n cells, the first centre is
					// centerX - w*(n-1)/2, so w=10 and n=5 put the centres at -20, -10, 0, 10 and
					// 20 from centerX.
					int w = getFont().charWidth('M') + 2;
					int halfWidth = w >> 1;
					char[] text = inputBuffer.getChars();
					int x = centerX -
							(w * (text.length - 1) >> 1);
					// The box starts 6 px below the panel, and the panel itself starts 6 px below
					// the title.
					int y = 52 + (getFont().getHeight() +
						6 +
						panel.height + 6);
					g.setColor(0xEEEEAA);
					// The fill starts half a cell left of the first centre and is w*n wide, so it
					// covers every cell.
					g.fillRect
					(
						x - halfWidth,
						y,
						w * text.length,
						getFont().getHeight() + 1
					);
					for(int i = 0; i < text.length; i++)
					{
						getFont().drawChar(
							g,
							text[i],
							x,
							y,
							Graphics.TOP | Graphics.HCENTER
						);
						// Only the cell at the cursor position gets an outline.
						if(i == inputBuffer.getCursor())
						{
							g.setColor(0x665500);
							g.drawRect(
								x - halfWidth,
								y,
								w,
								getFont().getHeight()
							);
						}
						x += w;
					}
				}
				break;
		}
	}

	public final void handleKeyInput(int keyState, int changedState)
	{
		switch(mode)
		{
			case 2:
				{
					// A pending result is never overwritten, so the first cancel or select stays
					// in place until updatePage delivers it. Toggle keys flip between 0 and 1.
					if((keyState & cancelMask) != 0)
					{
						if(!actionPending)
						{
							result = -1;
							actionPending = true;
						}
					} else if((keyState & selectMask) != 0)
					{
						if(!actionPending)
						{
							result = selectedIndex;
							actionPending = true;
						}
					} else if((keyState & toggleMask) != 0)
						selectedIndex = (selectedIndex == 0) ? 1 : 0;
				}
				break;
			case 0:
			case 1:
			case 3:
				{
					if(panel != null)
						panel.handleKey(keyState);
				}
				break;
			case 4:
				{
					if(!actionPending)
					{
						// keyState is matched exactly, so pressing two bits together does nothing.
						// Confirm keys (4096, 16384) only set the flag when the trimmed text is
						// not empty, and all keys are ignored while a confirmation is pending.
						switch(keyState)
						{
							case 1:
								inputBuffer.pressKey(KeyCode.KEY_1);
								break;
							case 2:
								inputBuffer.pressKey(KeyCode.KEY_2);
								break;
							case 4:
								inputBuffer.pressKey(KeyCode.KEY_4);
								break;
							case 8:
								inputBuffer.pressKey(KeyCode.KEY_8);
								break;
							case 16:
								inputBuffer.pressKey(KeyCode.KEY_16);
								break;
							case 32:
								inputBuffer.pressKey(KeyCode.KEY_32);
								break;
							case 64:
								inputBuffer.pressKey(KeyCode.KEY_64);
								break;
							case 128:
								inputBuffer.pressKey(KeyCode.KEY_128);
								break;
							case 256:
								inputBuffer.pressKey(KeyCode.KEY_256);
								break;
							case 512:
								inputBuffer.pressKey(KeyCode.KEY_512);
								break;
							case 4096:
							case 16384:
								if(inputBuffer.getText().trim().length() > 0)
									actionPending = true;
								break;
							case 8192:
							case 2097152:
								inputBuffer.deleteChar();
								break;
						}
					}
				}
				break;
		}
	}
	
	public final void updatePage(int keyState)
	{
		switch(mode)
		{
			case 0:
				{
					if(panel != null)
					{
						// The left label is worked out again after each list update so it tracks
						// the new selection; the right label stays as it is.
						panel.update(keyState);
						if(values != null)
							setLabels(values[((ListSelector)panel).getSelectedIndex()],
								getRightLabel());
					}
				}
				break;
			case 1:
			case 3:
				{
					if(panel != null)
						panel.update(keyState);
				}
				break;
			case 2:
				{
					if(actionPending)
					{
						((App)canvas.midlet)
							.handleEvent(
								2,
								new Integer(result),
								this
							);
						actionPending = false;
					}
				}
				break;
			case 4:
				{
					if(actionPending)
					{
						((App)canvas.midlet)
							.handleEvent(
								2,
								inputBuffer.getText(),
								null
							);
						actionPending = false;
					} else {
						panel.update(keyState);
						inputBuffer.tick(keyState);
					}
				}
				break;
		}
		
		// refresh screen
		if(isActive() && canvas != null)
			canvas.requestRepaint();
	}

/**
 * Framework overrides
 */
	protected final void onShow()
	{
		// The screen is registered after the superclass has finished showing it, and onHide
		// cancels it before the superclass hides it, so updates only run while the screen is
		// shown.
		super.onShow();
		// schedule periodic updates
		Scheduler.schedule(this, 100L, true);
	}
	
	protected final void onHide()
	{
		Scheduler.cancel(this);
		super.onHide();
	}
}
