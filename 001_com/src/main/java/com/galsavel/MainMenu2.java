/*
 * Shows a four-entry menu built from language texts below a header. Up and down keys move the
 * highlight with wrap-around, confirm keys switch to screens 10 to 13, and back switches to screen
 * 2. The static selectedItem is shared by all instances, so a new menu reopens on the last
 * highlighted row until back resets it to 0.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

public final class MainMenu2 extends BaseScreen {

	private static int selectedItem=0;

	MainMenu2(App app) {
		super(app);

		this.rowGap=0;
		this.items=new String[]{Language.texts[37],Language.texts[38],Language.texts[39],Language.texts[40]};


		int w=240;

		int g=4;

		int h=288 - getTitleFont().getHeight() -
				36 /*title gap*/;

		// The list starts 40 pixels plus the title font height from the top, and its height is
		// what is left of 288 after the title and the gap.
		this.bounds=new int[]{0,g+
			getTitleFont().getHeight()
			+36,w,h };


		this.visibleRows=(bounds[3]/itemHeight());
		// The height is trimmed to whole rows: for example, with a height of 230 and rows of 20,
		// 11 rows fit and the height becomes 220.
		this.bounds[3]=visibleRows*itemHeight();
		selectItem(selectedItem);
	}

	public final void paint(Graphics g) {

		drawBackground(g,false);
		drawHeader(g,Language.texts[9]);
		drawItems(g,3);
		drawButtons(g,1, hasMoreAbove(),hasMoreBelow() );
	}

	public final void onShow() {

	}

	public final void handleKey(int keyCode) {
		int idx=selectedIndex;

		switch (keyCode) {
			case 103:
				idx--;
				if (idx < 0)
					idx=this.items.length-1;
				selectItem(idx);
				selectedItem=idx;
				break;
			case 104:
				idx++;
				if (idx >= this.items.length)
					idx=0;
				selectItem(idx);
				selectedItem=idx;
				break;

			case 105:
			case 107:
				// Row 0 maps to command 10, and row 3 maps to command 13.
				sendCommand(10+this.selectedIndex);
				break;

			case 106:
				sendCommand(2);
				selectedItem=0;
				break;
		}
	}


	public final void init() {
		app.engine.setMessage(Language.texts[29] ,Language.texts[27]);
	}

	private void sendCommand(int command) {
		app.changeScreen(command);
	}
}
