/*
 * Shows four menu entries below a title and remembers the highlighted entry in a static field, so
 * a newly built menu reopens on it. The constructor derives the list area from the title font, and
 * key codes move the selection cyclically or open other screens by number.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

/**
 * A menu screen listing four entries.
 */
public final class MainMenu extends BaseScreen {

	/**
	 * The absolute element index in the {@link #items} array of the
	 * element that was last selected.
	 */
	private static int savedIndex = 0;
	
	

	
	MainMenu(App app) {
		super(app);
		items = new String[]{
				Strings.texts[37],
				Strings.texts[38],
				Strings.texts[39],
				Strings.texts[40],
			};
		itemSpacing = 0;
		bounds = new int[]{0, 4 + getTitleFont().getHeight() + 36, 176,
				188 - getTitleFont().getHeight() - 36};
		// The item count is rounded down and the height then cut to whole items; for example, 100
		// pixels at 15 per item gives 6 visible items and a 90-pixel area.
		visibleCount = bounds[3] / getItemHeight();
		bounds[3] = visibleCount * getItemHeight();
		selectIndex(savedIndex);
	}

	public final void paint(Graphics g) {
		drawBackground(g, false);
		drawTitle(g, Strings.texts[9]);
		drawItems(g, Graphics.VCENTER | Graphics.HCENTER);
		drawCounters(g, 1, canScrollUp(), canScrollDown());
	}

	
	
	public final void update() {
	}

	public final void onKeyPressed(int key) {
		int selId = selectedIndex;
		switch (key) {
		case 103:
			//Scroll up, cyclically.
			selId--;
			if(selId < 0) selId = items.length-1;
			selectIndex(selId);
			savedIndex = selId;
			break;
		case 104:
			//Scroll down, cyclically.
			selId++;
			if(selId >= items.length) selId = 0;
			selectIndex(selId);
			savedIndex = selId;
			break;
		case 105:
		case 107:
			// Entry index 0 to 3 maps to screen ids 10 to 13.
			navigate(10+selectedIndex);
			break; 
		case 106:
			navigate(2);
			// Resetting makes the menu open on its first entry next time.
			savedIndex = 0;
		}
	}

	public final void onSelect() {
		app.softKeys.setLabels(Strings.texts[29], Strings.texts[27]);
	}
	
	private void navigate( int id )
	{
		app.showScreen( id );
	}

	
}
