/*
 * Shows the language list with the current language preselected; up and down keys wrap the
 * highlight around the list. Confirming a language other than the current one starts a thread that
 * loads it, then updates this screen's title, the app label, the scoreboard names and the canvas
 * lines. While showingList is set, paint draws the message box with a progress bar instead of the
 * list.
 */
package com.galsavel;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Language selection list. A chosen language is loaded on a background thread.
public final class ListMenu extends BaseScreen {
	private String title;
	// When true, paint() renders the modal message box instead of the menu items.
	boolean showingList = false;
	Vector listItems;

	public ListMenu(App app) {
		super(app);
		items = Strings.menuItems;
		title = Strings.texts[84];
		selected = Strings.currentLanguage;
		rowGap = 0;
		// bounds is {x, y, width, height}; for a title font 16 px high the list starts at y 26 and
		// is 161 px tall.
		bounds = new int[] { 0, 4 + this.getTitleFont().getHeight() + 6, 208, 183 - this.getTitleFont().getHeight() - 6 };
		// Trims the height to whole rows: at 20 px per row, 161 gives 8 rows and a height of 160.
		visibleRows = bounds[3] / rowHeight();
		bounds[3] = visibleRows * rowHeight();
		ensureVisible(selected);
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 208, 208);
		if (showingList) {
			drawMessageBox(g, listItems);
			return;
		}

		drawHeader(g, false);
		drawTitle(g, title);
		drawItems(g, 3);
		drawDecor(g, 1, this.canScroll(), this.canScroll());
	}

	// Renders a centered message box that lists strings with a single progress bar beneath.
	public final void drawMessageBox(Graphics g, Vector lines) {
		// For three lines in a 14 px font: (14 + 2) * 3 + 10 = 58, so the box is centred on y 104
		// starting at 75.
		int boxHeight = (g.getFont().getHeight() + 2) * lines.size() + 10;
		int y = 104 - boxHeight / 2;
		g.setColor(0);
		g.fillRect(15, y - 4, 178, boxHeight + 8 + 8);
		g.setColor(0x00FFFFFF);
		g.drawRect(15, y - 4, 178, boxHeight + 8 + 8);
		g.setFont(this.getListFont());
		y += 4;

		for (int i = 0; i < lines.size(); ++i) {
			g.drawString((String) lines.elementAt(i), 104, y, Graphics.HCENTER | Graphics.TOP);
			y += g.getFont().getHeight() + 2;
		}

		// The bar grows with Strings.progress, and a progress of 91 gives the full 170 px;
		// multiplying before dividing keeps the integer result accurate.
		g.fillRect(19, y + 2, 170 * Strings.progress / 91, 8);
	}

	public final void handleKey(int key) {
		// Key -50 is ignored entirely.
		if (key == -50) {
			return;
		}

		int index = selected;

		switch (key) {
		case 103:
			--index;
			if (index < 0) {
				index = items.length - 1;
			}

			// Only index goes to ensureVisible; selected is not assigned in this method.
			ensureVisible(index);
			return;
		case 104:
			++index;
			if (index >= items.length) {
				index = 0;
			}

			ensureVisible(index);
			return;
		case 105:
		case 107:
			// Re-confirming the active language does nothing.
			if (Strings.currentLanguage != selected) {
				listItems = BaseScreen.wrapText(Strings.texts[77], getListFont(), 170);
				// Resets progress before the thread starts so the bar begins empty.
				Strings.progress = 0;
				app.canvas.setLines(null, null);
				MainCanvas.setPaused(true);
				(new Thread() {
					private final ListMenu screen;
					{
						this.screen = ListMenu.this;
					}

					public final void run() {
						// Runs off the UI thread; every text read after this comes from the newly
						// loaded table.
						Strings.setLanguage(this.screen.selected);
						ListMenu.setTitle(this.screen, Strings.texts[84]);
						this.screen.app.labels[0] = this.screen.selected;
						this.screen.app.refresh();
						if (this.screen.app.scoreboard != null) {
							this.screen.app.scoreboard.names = new String[] {
								Strings.texts[68], Strings.texts[69],
								Strings.texts[70], Strings.texts[71],
								Strings.texts[72], Strings.texts[73],
								Strings.texts[74], Strings.texts[75],
								Strings.texts[76] };
						}

						this.screen.app.canvas.setLines(Strings.texts[29], Strings.texts[27]);
						MainCanvas.setPaused(false);
						// The status text is set only if nothing paused the canvas again after the
						// line above.
						if (!MainCanvas.isPaused()) {
							MainCanvas.statusText = Strings.codes[Strings.indexOf(this.screen.app.labels[0])];
						}

					}
				}).start();
			}
			break;
		case 106:
			sendCommand(6);
			return;
		default:
			break;
		}
	}

	public final void load() {
		app.canvas.setLines(Strings.texts[29], Strings.texts[27]);
	}

	private void sendCommand(int command) {
		app.command(command);
	}

	// Sets the title from the loader thread.
	static final String setTitle(ListMenu screen, String title) {
		screen.title = title;
		return title;
	}
}
