package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for menu screens drawn in a fixed 176x220 area. It provides the animated background, a list
 * of items laid out in bounds as {x, y, width, height}, and outlined text helpers.
 */
public abstract class BaseScreen implements Screen {

    
    private Font textFont;
    private Font titleFont;
    private Font itemFont;
    private Font menuFont;
 	
	/**
	 * Static, so every screen shares one offset. It is recomputed from the clock on each
	 * drawBackground call.
	 */
	public static int bgOffset = 0; 
	//The background scroll offset
	
	protected boolean scrollEnabled = false;
	
	protected App app;
	
	protected String[] items;
	protected int selectedIndex = 0;
	public int[] bounds;
	
	/**
	 * Horizontal shift applied to the items while scrolling is enabled.
	 * Items are only highlighted while it is zero or less.
	 */
	protected int cursorPos;
	
	/**
	 * The spacing in pixels between two vertically adjacent list
	 * elements.
	 */
	protected int itemSpacing;
	
	/**
	 * The index of the element that should be rendered at the top
	 * of the list.
	 */
	public int firstVisible;
	
	/**
	 * The number of items that fit inside the bounds.
	 */
	public int visibleCount;
	
    public boolean active;

    BaseScreen(App app) {
		this.app = app;
		this.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);  
		this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		this.itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		this.menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}
    
    
    /**
     * Draws the background used by most menus on a screen. Assumes
     * the required background images have already been loaded.
     * 
     * @param g The drawing context.
     * @param full Selects which image is drawn at the bottom left.
     */
    protected final void drawBackground(Graphics g, boolean full) {
    	//Make sure the clipping rectangle is correct.
    	g.setClip( 0, 0, 176, 220 );
		
    	// Fill the top band.
    	g.setColor( 0x7cd3 );
    	g.fillRect(0, 0, 176, 42);
    	
    	// Fill the area below the scrolling image.
    	g.setColor( 0xcae1ed );
    	// This band starts at the bottom edge of the scrolling image. Its height of 178 runs past
    	// 220 and is cut off by the clip.
    	g.fillRect(0, 42+(app.scrollImage.getHeight()), 176, 178);
    	
    	// Scroll the image from right to left over time.
    	
    	final int f = 80;
    	
    	// The offset comes from the clock alone, so the scroll speed does not depend on the frame
    	// rate. One period lasts 160 ms per image pixel, and the offset sweeps from 0 down to
    	// -(2*width - 1). Example: a width of 176 gives a 28160 ms period; 14080 ms into it the
    	// offset is -176 and the image is drawn at -88. The product is computed as a long before
    	// the cast; for width 176 it peaks near 9.9 million. When the offset wraps back to 0, the
    	// second copy drawn one width to the right has just reached the first copy's start, so the
    	// loop has no jump.
    	bgOffset = -1 * (int) ((System.currentTimeMillis() % (f * app.scrollImage.getWidth() * 2)) * app.scrollImage.getWidth() * 2L) 
    			/ (f * app.scrollImage.getWidth() * 2); 
    	
		// Draw it at half the offset.
    	g.drawImage(app.scrollImage, bgOffset / 2, 42, Graphics.TOP | Graphics.LEFT );
        
    	// Draw it again, 1 image width to the right   			
    	g.drawImage(app.scrollImage, bgOffset / 2 + app.scrollImage.getWidth(), 42, Graphics.TOP | Graphics.LEFT );
    	    	
    	// Let subclasses draw on top of the background.
    	drawOverlay(g);

		// drawOverlay runs before this point, so the corner images always sit above whatever
		// subclasses draw.
		if(full) {
			g.drawImage( app.bottomLeftAltImage, 0, 220, Graphics.LEFT | Graphics.BOTTOM );
    	}
        else {
        	try{
        		g.drawImage( app.bottomLeftImage, 0, 220, Graphics.LEFT | Graphics.BOTTOM );
        	} catch( Throwable e ) {}
        }         	
        	g.drawImage( app.bottomRightImage, 176, 220, Graphics.RIGHT | Graphics.BOTTOM );
	}

	
	/**
	 * Draws a black box with a white border, centred on x 88 and around y 110, with one string per
	 * row. h is measured with the font set on g at the call, but the rows are drawn and stepped
	 * with the menu font. Example: 3 rows of height 14 give h 48, a box top of 82 and a box height
	 * of 64. Every element must be a String.
	 */
	public void drawListBox(Graphics g,Vector items){
		
		int h = (g.getFont().getHeight()+2)*items.size();
		int y = 110 - h/2;
		
		//draw box
		g.setColor(0x000000);
		g.fillRect(15, y-4, 146, (h+8)+8);
		
		g.setColor(0xffffff);
		g.drawRect(15, y-4, 146, (h+8)+8);
		
		g.setFont(getMenuFont());
		y+=4;
		for(int i=0;i<items.size();i++){
			g.drawString((String)items.elementAt(i), 88, y, Graphics.TOP|Graphics.HCENTER);
			y+=g.getFont().getHeight()+2;
		}
	}
	
	
	/**
	 * Draws the visible items inside the bounds with the given alignment.
	 */
	public final void drawItems(Graphics g, int alignment) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		
		int x, y;
		y = bounds[1];
		x = bounds[0];
		if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
			x += bounds[2];
		} else if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
			x += bounds[2] / 2;
		}
		// Text anchors do not accept VCENTER, so it is always swapped for TOP. When the block
		// fits, the whole block is centred by moving y instead.
		if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
			if(isScrollable()) {
				// The block does not fit; draw it top-aligned.
				alignment = (alignment & ~Graphics.VCENTER) | Graphics.TOP;
			}
			else {
				// Example: a bounds height of 100 and a content height of 60 move y down by 20.
				y += bounds[3] / 2 - getContentHeight() / 2;
				// The block is centred; each item is drawn top-aligned.
				alignment = (alignment & ~Graphics.VCENTER) | Graphics.TOP;
			}
		}
		// While scrolling is enabled, the last item starts moving first and each earlier item
		// starts 3 cursor steps later. Example: with 4 items and cursorPos 6, item 3 moves by two
		// stretch widths, item 2 by one, and items 0 and 1 stay put. With bounds[0] at 0, one
		// stretch is 178 pixels.
		int xShift = 0;
		// A shift of 3 moves an item by (176 - bounds[0] + 2) pixels.
		int stretchFactor = (176 - bounds[0] + 2);
		for (int p = firstVisible; p < firstVisible+visibleCount && p < items.length; p++) {
			if(scrollEnabled) {
				// Items further from the end of the list are shifted less.
				xShift = cursorPos - (items.length-1 - p) * 3;
				if(xShift < 0) xShift = 0;
			}
			drawOutlinedString(g, items[p],  cursorPos <= 0 && selectedIndex == p, x +
								(xShift * stretchFactor) / 3, y, alignment);
			y += getItemHeight();
		}
	}
	
	/**
	 * Returns the height of the element block when rendered using
	 * drawItems(Graphics) and the current itemFont.
	 */
	public int getContentHeight() {
		// The last item has no trailing spacing. Example: 4 items, font height 16 and spacing 2
		// give 4*18-2 = 70. An empty list gives -itemSpacing.
		return items.length * getItemHeight() - itemSpacing;
	}
	
	/**
	 * Returns the height in pixels for a singular item in the current
	 * font, including the item spacing.
	 */
	public int getItemHeight() {
		return itemFont.getHeight() + itemSpacing;
	}
	
	/**
	 * Sets the selected index and changes the first visible item in
	 * response if necessary to make sure the selection is visible.
	 */
	public final void selectIndex(int index) {
		// When the selection is on or past the last visible row, the list moves so the selection
		// becomes the last visible row. Example: 4 rows shown from 2 and index 6 set firstVisible
		// to 3.
		if(firstVisible + visibleCount <= index + 1) {
			// Selection is near the end of the list
			firstVisible = Math.min(index + 1 - visibleCount, items.length);
		}
		// This check runs second, so keeping one row above the selection wins when both rules
		// apply. Example: index 3 with firstVisible 3 sets it to 2.
		if(index - 1 < firstVisible) {
			// Selection is near the start of the list
			firstVisible = Math.max(index - 1, 0);
		}
		selectedIndex = index;
	}
	
	
	/**
	 * Moves the scroll position by the given number of items.
	 * The result is clamped to the list boundaries.
	 * @param diff The number of items to move by.
	 * 			Positive numbers scroll downwards, negative
	 * 			numbers scroll upwards.
	 */
	public void scrollBy(int diff) {
		if(!isScrollable()) return;
		// An overshoot in either direction snaps to that limit instead of moving part of the way.
		if(firstVisible + visibleCount + diff > items.length) {
			// Ensure maximum scroll level.
			firstVisible = items.length - visibleCount;
			return;
		}
		if(firstVisible + diff < 0) {
			// Ensure minimum scroll level.
			firstVisible = 0;
			return;
		}
		firstVisible += diff;
	}
	

	public boolean isScrollable() {
		// Compares pixel heights, not item counts, so the result depends on itemFont and
		// itemSpacing.
		if (getContentHeight() > bounds[3]) {
			return true;
		}

		return false;
	}
	
	public boolean canScrollDown() {
		return firstVisible + visibleCount < items.length;
	}
	
	public boolean canScrollUp() {
		return firstVisible > 0;
	}
	
	/**
	 * Draws on top of the background. Does nothing by default.
	 */
	public void drawOverlay(Graphics g) { }
	    
	/**
	 * Override this method to draw the content area of your screen.
	 */
    public abstract void paint(Graphics g);

  	
	/**
	 * Does nothing by default.
	 */
	public void update() {
	}
    
	/**
	 * Returns the font used for the title.
	 */
	public final Font getTitleFont() {
		return titleFont;
	}
	
	/**
	 * Returns the font used for text.
	 */
	public final Font getTextFont() {
		return textFont;
	}
	
	/**
	 * Returns the font used for menu entries.
	 */
	public final Font getMenuFont() {
		return menuFont;
	}

	public void onDirection( int key_num ) {
	}


	public abstract void onSelect();


	public abstract void onKeyPressed( int key );
        
        
    /**
     * Draws an outlined title string centred near the top of the screen.
     
     * @param g The drawing context.
     * @param text The text to draw.
     */
    public final void drawTitle(Graphics g, String text)
    {
        // The title is centred on x 88, half the screen width. The caller's font is restored
        // afterwards.
        Font oldFont = g.getFont();
        g.setFont(titleFont);
        drawOutlinedString(g, text, false, 88, 36, Graphics.TOP|Graphics.HCENTER, 0xf4bd46, 0x000000);
        g.setFont(oldFont);
    }
    
	
	/**
	 * Draws a string with a drop shadow.
	 
	 * @param g The drawing context.
	 * @param text The text to draw.
	 * @param x The x position where to draw the text.
	 * @param y The y position where to draw the text.
	 * @param align A set of the Graphics alignment constants, e.g.
	 *              LEFT|TOP.
	 * @param shadowColor The shadow color, as a RGB integer.
	 * @param textColor The body colour of the text, as a RGB integer.
	 */
	public final void drawShadowedString(Graphics g, String text,
			int x, int y, int align, int shadowColor, int textColor) {
		// The shadow is drawn first, 2 pixels down and right, so the body covers it. g is left in
		// textColor.
		g.setColor( shadowColor );
		g.drawString( text, x + 2, y + 2, align );
		g.setColor( textColor );
		g.drawString( text, x, y, align );
	}
	
	/**
	 * Draws the scroll indicators (type 1) or the bottom centre image (type 2).
	 */
	public final void drawCounters(Graphics g, int type, boolean above, boolean below) {
		// Frame 0 ends at the centre line 88 and frame 1 starts there, both near y 192. Any type
		// other than 1 or 2 draws nothing.
		switch (type) {
		case 1:
			if (above) {
				app.scrollIndicator.draw(g, 88 - app.scrollIndicator.getWidth(0), 192 + app.scrollIndicator.getHeight(0)/2 + 3, 0);
			}
			if (below) {
				app.scrollIndicator.draw(g, 88, 192 + app.scrollIndicator.getHeight(1)/2 + 3, 1);
			}
			break;
		case 2:
			g.drawImage(app.bottomCenterImage, 88, 209, Graphics.VCENTER | Graphics.HCENTER);
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Draws a string with an outline. If the menu item is selected
	 * it is drawn in white with a red outline, otherwise in the given colours.
	 
	 * @param g The drawing context.
	 * @param text The text to draw.
	 * @param selected Whether the menu string is selected, determines the colour.
	 * @param x The x position where to draw the text.
	 * @param y The y position where to draw the text.
	 * @param align A set of the Graphics alignment constants, e.g.
	 *              LEFT|TOP.
	 * @param textColor The body colour of the text, as a RGB integer.
	 * @param outlineColor The colour of the outline, as a RGB integer.
	 */
	public static final void drawOutlinedString(Graphics g, String text, boolean selected,
			int x, int y, int align, int textColor, int outlineColor) {
		int spacing = 0;
		
		if (selected) {
			g.setColor(0xff0000);
		} else {
			g.setColor(outlineColor);
		}
		
		// Four copies offset one pixel diagonally form the outline. The body is drawn last so it
		// sits on top, and g keeps the body colour afterwards.
		g.drawString(text,(x-1),y-1,align);
		g.drawString(text,(x+1),y+1,align);
		g.drawString(text,(x+1),y-1,align);
		g.drawString(text,(x-1),y+1,align);
		
		if (selected) {
			g.setColor(0xffffff);
		} else {
			g.setColor( textColor );
		}
		
		
		g.drawString( text, x, y, align );
		
	}
	
	/**
	 * A convenience shortcut to {@link #drawOutlinedString(Graphics, String,
	 * boolean, int, int, int, int, int)} with a black text color and white
	 * outline.
	 
	 * @param g The drawing context.
	 * @param text The text to draw.
	 * @param selected Whether the menu string is selected, determines the colour.
	 * @param x The x position where to draw the text.
	 * @param y The y position where to draw the text.
	 * @param align A set of the Graphics alignment constants, e.g.
	 *              LEFT|TOP.
	 */
	public static final void drawOutlinedString(Graphics g, String text, boolean selected,
			int x, int y, int align) {
		drawOutlinedString(g, text, selected, x, y, align, 0x000000, 0xffffff);
	}
	
	/**
	 * Draws a timed animation: after a delay one of two title images is shown
	 * at the top, and a ball image moves along a precomputed path.
	 * @param g The drawing context.
	 * @param ball The image used for the ball.
	 * @param pressStart1 The title image shown first.
	 * @param pressStart2 The title image shown after a further delay.
	 * @param startTime The time, as milliseconds, the animation was started at. (Usually 
	 * 			determined by System.currentTimeMillis())
	 */
	public static final void drawLoadingAnimation(Graphics g,Image ball, Image pressStart1,
			Image pressStart2, long startTime) {
		// Timeline from startTime: the first title image appears after 500 ms and the second after
		// 900 ms.
		int tmp = 500;
		//Draw the title.
		if (startTime + tmp < System.currentTimeMillis()) {
			if (startTime + tmp + 400 < System.currentTimeMillis()) {
				g.drawImage( pressStart2, 88, 0, Graphics.HCENTER | Graphics.TOP );
			} else {
				g.drawImage( pressStart1, 88, 0, Graphics.HCENTER | Graphics.TOP );
			}
		}
		
		//Draw the ball along its path
		if(startTime == 0) tmp = AnimationData.ballOffsets.length-1;
		else {
			// The ball covers the whole path in 1000 ms, starting 1300 ms after startTime, and
			// then stays on the last entry. Before that the index is negative and the ball hidden,
			// apart from a last moment where truncation toward zero gives 0. A startTime of 0
			// shows the final position together with the second title.
			tmp = (int)((System.currentTimeMillis() - startTime - 500 - 800) * AnimationData.ballOffsets.length / 1000);
			if(tmp >= AnimationData.ballOffsets.length) tmp = AnimationData.ballOffsets.length-1;
		}
		// Path values are scaled so that 10000 spans 112 pixels from x 64. Example: 5000 puts the
		// ball at x 120.
		if(tmp >= 0) g.drawImage(ball, 64+AnimationData.ballOffsets[tmp]*112/10000, 16, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * Splits s into lines no wider than cellWidth. A '|' forces a break and is dropped. A line
	 * breaks after the last ' ' or '/' not followed by a symbol from SYMBOL_WRAP_CHARS; a space is
	 * dropped there, while a slash stays at the end of the line. With no such point the word is
	 * split at least 2 characters back from the overflow, where the next line does not start with
	 * a symbol or space; failing that, at the overflow itself. cellWidth must be positive, as it
	 * divides the initial capacity. A null s or font gives an empty Vector.
	 */
	public static final Vector wrapText(String s, Font font, int cellWidth) {
		if (s == null || font == null) {
			return new Vector();
		}

		int i = 0;
		int j = 0;
		int k = 0;
		int l = s.length();
		Vector vector = new Vector(font.stringWidth(s) / cellWidth, 4);

		while (k < l) {
			while ((k < l) && (s.charAt(k) != '|')
					&& (j += font.charWidth(s.charAt(k))) < cellWidth) {
				k++;
			}

			int next = k;

			if (k < l) {
				if (s.charAt(k) != '|') {
					while (k >= i
							&& (!isWrapSpace(s.charAt(k)) || ((k + 1 < l && isWrapSymbol(s.charAt(k + 1))))))
						k--;
				}

				if (k >= i) {
					if (s.charAt(k) != '/') {
						next = k + 1;
					} else {
						k++;
						next = k;
					}
				} else {
					k = next;
					while (k >= i
							&& (k > (next - 2)
									|| isWrapSymbol(s.charAt(k))
									|| isWrapSpace(s.charAt(k))
									|| isWrapSymbol(s.charAt(k + 1)) || isWrapSpace(s
									.charAt(k + 1)))) {
						k--;
					}

					if (k <= i) {
						k = next;
					} else {
						next = k;
					}
				}
			}

			// A break at the line start adds an empty line; "||" gives two.
			vector.addElement(((i == k) ? "" : s.substring(i, k)));
			k = next;
			i = next;
			j = 0;

			if (Flags.shouldYield())
				Thread.yield();

			// Every line costs a 20 ms sleep, so a 5-line text blocks the caller for at least 100
			// ms.
			try {
				Thread.sleep(20L);
			} catch (Exception exception) {}
		}

		return vector;
	}
	
	
	private static boolean isWrapSymbol(char c) {
		for (int i = 0, chars = SYMBOL_WRAP_CHARS.length; i < chars;
				 i++) {
			if (c == SYMBOL_WRAP_CHARS[i]) {
				return true;
			}
		}

		return false;
	}
	private static final char REPLACEMENT_CHAR = (char) 0xfffd;
	private static final char[] SPACE_WRAP_CHARS = {' ', '/'};
	private static final char[] SYMBOL_WRAP_CHARS = {':', '-', '=', '.', '#', ',', '!', '?', REPLACEMENT_CHAR};

	private static boolean isWrapSpace(char c) {
		for (int i = 0, chars = SPACE_WRAP_CHARS.length; i < chars;
				 i++) {
			if (c == SPACE_WRAP_CHARS[i]) {
				return true;
			}
		}

		return false;
	}
}
