/*
 * Shows text wrapped to the screen width under an optional title, one wrapped line per item,
 * scrolled by BaseScreen's firstItem window. Key actions scroll one line; while an action is held,
 * tick repeats the scroll every 200 ms until onKey clears scrollState. After each scroll and on
 * show, the left softkey hint shows buttons[0] only when the view can scroll up. buttons must hold
 * at least two entries.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling screen that displays word-wrapped text under an optional title,
 * with softkey hints taken from the buttons array.
 */
public final class MessageScreen extends BaseScreen {
	private String title;
	private String[] buttons;
	/**
	 * Static so that MainCanvas.suspend can stop auto-scroll; 0 means idle, 1 forward, 2 back.
	 */
	public static byte scrollState = 0;
	private long lastScrollTime = 0;

	public MessageScreen(App app, String title, String text, String[] buttons) {
		super(app);
		this.app = app;
		this.title = title;
		this.buttons = buttons;
		// bounds holds x, y, width and height. A title pushes the top down by its height plus 20
		// and cuts the height by the same amount.
		bounds = new int[] { 4, 4 + ((this.title != null) ? (getTitleFont().getHeight() + 20)
				: 0), 312, 207 - ((this.title != null) ? (getTitleFont().getHeight() + 20)
				: 0) };
		itemGap = 4;
		firstItem = 0;
		Vector v = BaseScreen.wrapText(text, getSmallFont(), bounds[2]);
		items = new String[v.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) v.elementAt(i);
		}
		// Trims the height to whole lines. For example, a 20 px title and an 18 px item height
		// give a height of 167, so 9 lines fit and the height becomes 162.
		visibleCount = bounds[3] / getItemHeight();
		bounds[3] = visibleCount * getItemHeight();
	}

	public final void paint( Graphics g ) {
		drawBackground(g, true);
		if (title != null) drawTitle(g, title);
		paintItems(g);
		drawButtons(g, 1, canScrollUp(), canScrollDown());
	}

	protected final void paintItems( Graphics g ) {
		g.setClip(bounds[0] - 1, bounds[1], bounds[2] + 3, bounds[3] + 2);
		g.setFont(getSmallFont());
		int y = bounds[1];
		// Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT, so right-to-left text aligns with the right
		// edge.
		int anchor = Messages.rightToLeft ? bounds[0] + bounds[2] : bounds[0];
		for (int i = firstItem; i < firstItem + visibleCount && i < items.length; i++) {
			drawShadowText(g, items[i], anchor, y,
					Messages.rightToLeft ? 24 : 20, 0, 0xFFFFFF);
			y += getItemHeight();
		}
		g.setClip(0, 0, 320, 240);
	}

	public final void handleKey( int key ) {
		switch (key) {
			case 106:
				navigate(7);
				break;
			case 105:
				// Jumps back to the first line and stops auto-scroll.
				firstItem = 0;
				scrollState = 0;
				app.canvas.setHints(canScrollUp() ? buttons[0] : null, buttons[1]);
				break;
			case 103:
				scrollBy(-1);
				scrollState = 2;
				// Starts the 200 ms delay before tick begins repeating this scroll.
				lastScrollTime = System.currentTimeMillis();
				break;
			case 104:
				scrollBy(1);
				scrollState = 1;
				lastScrollTime = System.currentTimeMillis();
				break;
		}
	}

	public final void onKey( int key ) {
		// Any key release stops auto-repeat.
		scrollState = 0;
	}

	public final void tick() {
		if (scrollState == 0) return;
		if (System.currentTimeMillis() - lastScrollTime < 200) return;
		lastScrollTime = System.currentTimeMillis();
		switch (scrollState) {
			case 1:
				scrollBy(1);
				break;
			case 2:
				scrollBy(-1);
				break;
		}
	}

	public final void scrollBy( int delta ) {
		super.scrollBy(delta);
		app.canvas.setHints(canScrollUp() ? buttons[0] : null, buttons[1]);
	}

	public final int getItemHeight() {
		return getSmallFont().getHeight() + itemGap;
	}

	public final void onShow() {
		app.canvas.setHints(canScrollUp() ? buttons[0] : null, buttons[1]);
	}

	private void navigate( int destination ) {
		app.navigate(destination);
	}

}
