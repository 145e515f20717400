/*
 * Championship menu of four entries; up and down keys wrap the highlight, and the static
 * lastSelected brings it back when a new instance opens. Confirming sends command 10 plus the
 * index (10 to 13), while key 106 sends command 2 and resets the remembered position to the first
 * entry.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

// Championship menu; remembers the last highlighted item across instances.
public final class MainMenu2 extends BaseScreen {
	private static int lastSelected = 0;

	MainMenu2(App app) {
		super(app);
		items = new String[] { Strings.texts[37],
			Strings.texts[38], Strings.texts[39],
			Strings.texts[40] };
		rowGap = 0;
		bounds = new int[] { 0, 4 + this.getTitleFont().getHeight() + 6, 208, 183 - this.getTitleFont().getHeight() - 6 };
		visibleRows = bounds[3] / rowHeight();
		bounds[3] = visibleRows * rowHeight();
		ensureVisible(lastSelected);
	}

	public final void paint(Graphics g) {
		drawHeader(g, false);
		drawTitle(g, Strings.texts[9]);
		drawItems(g, 3);
		drawDecor(g, 1, this.canScroll(), this.canScroll());
	}

	public final void onShow() {
		// noop
	}

	public final void handleKey(int key) {
		if (key == -50) return;
		int index = this.selected;

		switch (key) {
		case 103:
			--index;
			if (index < 0) {
				index = items.length - 1;
			}

			this.ensureVisible(index);
			lastSelected = index;
			break;
		case 104:
			++index;
			if (index >= items.length) {
				index = 0;
			}

			this.ensureVisible(index);
			lastSelected = index;
			break;
		case 105:
		case 107:
			// Falls through into default, so confirming only sends the command and leaves
			// lastSelected unchanged.
			this.sendCommand(10 + this.selected);
		default:
			break;
		case 106:
			this.sendCommand(2);
			lastSelected = 0;
		}

	}

	public final void load() {
		app.canvas.setLines(Strings.texts[29], Strings.texts[27]);
	}

	private void sendCommand(int command) {
		app.command(command);
	}
}
