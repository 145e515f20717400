/*
 * Drives a menu screen that can take one of five layouts: a choice list, a wrapped-text prompt, a
 * two-option toggle, a five-row high-score table and a name entry with a letter row. Each show
 * method loads the background, builds the list view or sprites it needs, sets the soft key label
 * indices through setOrigin, and sets mode last. paint, onKeyPress and onKeyRelease all switch on
 * mode. In the toggle and name layouts a choice is latched on key press and reported to the App on
 * the next key release.
 */
package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.BitmapFont;
import com.galsavel.utils.Confirmable;
import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.ScrollList;
import com.galsavel.utils.Sprite;
import com.galsavel.utils.Ticker;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen implements Confirmable,
		MenuHost {
	protected ScrollList view = null;
	/**
	 * Layout selector: 0 choice list, 1 prompt, 2 toggle, 3 high score, 4 name entry.
	 */
	private int mode;

	private Sprite teamIcon = null;
	private Sprite borderIcon = null;
	private Image itemBg = null;
	private Sprite arrowIcons = null;
	/**
	 * Toggle value in mode 2, flipping between 0 and 1; it is also the frame drawn from teamIcon.
	 */
	private int selection;
	/**
	 * result and submitted carry a choice from onKeyPress to onKeyRelease; while submitted is set,
	 * no second choice is taken.
	 */
	private volatile int result;
	private volatile boolean submitted;

	private NameEditor letterPicker = null;

	private String subtitle = null;
	/**
	 * Maps each choice-list row to the left soft key label index; null keeps the left index fixed.
	 */
	private int[] indexMap = null;

	/**
	 * Indices used: 0 background, 1 and 2 list arrow sprites, 3 toggle icon, 4 high-score border,
	 * 5 high-score row image, 6 left/right arrows.
	 */
	private static final String[] resourceKeys = { 
			"menuBg",
			"menuArr",
			"menuUpDo",
			"chATeam",
			"hsBorder",
			"hsItemBg",
			"hsLeRi",
			"help",
	};
	/**
	 * Static, so loading or unloading through any instance changes the flag for all of them.
	 */
	private static boolean loaded = false;

	public MenuScreen(GameCanvas display) {
		super(display);
	}

	/**
	 * The right soft key gets label index selected, and -1 leaves it blank because paintLabels
	 * skips negative indices; the same test decides whether 8192 (second configured key in mapKey)
	 * goes to setKeys. 20512 is FIRE, the first configured key and '5' combined (16384 + 4096 +
	 * 32). Without indices the left label is 3.
	 */
	public final void showChoice(String[] items, int[] indices, int selected) {
		background = ImageCache.load(resourceKeys[0]);
		view = new SelectList(this, 0, 63, ScreenLayout.width,
				ScreenLayout.height, ScreenLayout.margin, 0,
				ScreenLayout.margin, 0);
		((SelectList) view).setItems(ScreenLayout.fonts[1], items, 2, 1, 0,
				true, true);
		((SelectList) view).setArrows(Sprite.create(ImageCache
				.load(resourceKeys[2]), 2, 1), ScreenLayout.gap, Sprite.create(
				ImageCache.load(resourceKeys[1]), 2, 1));
		((SelectList) view).setKeys(true, 20512,
				(selected != -1 ? 8192 : 0));
		indexMap = indices;
		setOrigin(((indices != null) ? indices[((SelectList) view)
				.getSelectedIndex()] : 3), selected);
		mode = 0;
	}

	public final void showPrompt(String text, Sprite icon, int submitHandler,
			int backHandler) {
		background = ImageCache.load(resourceKeys[0]);
		view = new ItemList(this, 0, 63, ScreenLayout.width,
				ScreenLayout.height, ScreenLayout.margin, 0,
				ScreenLayout.margin, 0);
		((ItemList) view).setWrappedText(ScreenLayout.fonts[0], text, 1, 0, 5,
				false, true);
		((ItemList) view).setArrow(Sprite.create(ImageCache
				.load(resourceKeys[2]), 2, 1), ScreenLayout.gap);
		((ItemList) view).setCursor(icon);
		((ItemList) view).setKeys(true, 8192);
		setOrigin(submitHandler, backHandler);
		mode = 1;
	}

	public final void showDetail(String title, int submitHandler,
			int backHandler) {
		background = ImageCache.load(resourceKeys[0]);
		// Flags from GameCanvas.mapKey: confirm is FIRE, first configured key and '5'; cancel is
		// the second configured key; toggle is RIGHT, LEFT, '4' and '6' (262144 + 131072 + 64 +
		// 16).
		confirmKeys = 20512;
		cancelKeys = 8192;
		toggleKeys = 393296;
		setFont(ScreenLayout.fonts[1]);
		this.title = title;
		setOrigin(submitHandler, backHandler);
		teamIcon = Sprite.create(ImageCache.load(resourceKeys[3]), 1, 2);
		arrowIcons = Sprite.create(ImageCache.load(resourceKeys[6]), 2, 1);
		selection = 0;
		result = -1;
		submitted = false;
		mode = 2;
	}

	public final void showHighScore(String title, String[] names,
			String subtitle, int submitHandler, int backHandler) {
		background = ImageCache.load(resourceKeys[0]);
		setFont(ScreenLayout.fonts[0]);
		this.title = title;
		this.subtitle = subtitle;
		setOrigin(submitHandler, backHandler);
		borderIcon = Sprite.create(ImageCache.load(resourceKeys[4]), 1, 2);
		itemBg = ImageCache.load(resourceKeys[5]);
		// Rows start below the title and the top border, which is drawn at 63 + font height + 2;
		// the -1 makes the border overlap the first row by one pixel. paint recomputes this value,
		// so both must change together.
		int boxY = 63 + getFont().getHeight() + borderIcon.getHeight() - 1 + 2;
		int boxX = (ScreenLayout.width >> 1) - (itemBg.getWidth() >> 1);
		view = new ItemList(this, boxX, boxY, itemBg.getWidth(),
				5 * itemBg.getHeight(), 0, 0, 0, 0);
		int spare;
		// Splits a row image's spare height around the text so item height equals image height: a
		// 14-pixel image and 9-pixel font give spare 5, top 2, bottom 3, and five rows fill the
		// box.
		int topPad = (spare = itemBg.getHeight() - getFont().getHeight()) / 2;
		int bottomPad = spare - (spare / 2);
		((ItemList) view).setItems(getFont(), names, topPad, bottomPad, 0,
				false, true);
		((ItemList) view).setArrow(Sprite.create(ImageCache
				.load(resourceKeys[2]), 2, 1), ScreenLayout.gap);
		((ItemList) view).setKeys(true, 8192);
		mode = 3;
	}

	public final void showNameEntry(String title, String[] items,
			int submitHandler, int backHandler) {
		background = ImageCache.load(resourceKeys[0]);
		setFont(ScreenLayout.fonts[1]);
		letterPicker = new NameEditor(5);
		this.title = title;
		BitmapFont listFont = ScreenLayout.fonts[0];
		// Height is one row of 1 + font height per item, matching gapTop 1 and gapBottom 0, so
		// every item fits without scrolling.
		view = new ItemList(this, 0, 63 + getFont().getHeight() + 5,
				ScreenLayout.width, items.length
						* (1 + listFont.getHeight()), ScreenLayout.margin, 0,
				ScreenLayout.margin, 0);
		((ItemList) view).setItems(listFont, items, 1, 0, 0, false, true);
		((ItemList) view).setArrow(Sprite.create(ImageCache
				.load(resourceKeys[2]), 2, 1), ScreenLayout.gap);
		((ItemList) view).setKeys(true, 0);
		setOrigin(submitHandler, backHandler);
		submitted = false;
		mode = 4;
	}

	public final int getResourceCount() {
		return resourceKeys.length;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	/**
	 * listener.step runs once per key, getResourceCount() times in all.
	 */
	public final void loadResources(ProgressListener listener) {
		ImageCache.setRetained(resourceKeys[0], true);
		listener.step();
		for (int i = 1; i < getResourceCount(); i++) {
			ImageCache.setRetained(resourceKeys[i], true);
			listener.step();
		}
		loaded = true;
	}

	public final void unloadResources() {
		// Keeps a second call from releasing the images twice.
		if (!loaded)
			return;
		loaded = false;
		for (int i = 0; i < getResourceCount(); i++)
			ImageCache.release(resourceKeys[i]);
		teamIcon = null;
		borderIcon = null;
		itemBg = null;
		arrowIcons = null;
		// With view null, modes 0 and 1 paint nothing, and list key handling in modes 0, 1 and 3
		// is skipped.
		view = null;
	}

	public final void paint(Graphics graphics) {
		int index;
		switch (mode) {
		case 0:
		case 1:
			if (view != null)
				view.paint(graphics);
			break;
		case 2:
			teamIcon.draw(graphics, ScreenLayout.width >> 1,
					ScreenLayout.iconY, selection, Graphics.HCENTER
							| Graphics.TOP);
			{
				if (title != null)
					getFont().drawString(graphics, title,
							ScreenLayout.width >> 1, ScreenLayout.textY,
							Graphics.HCENTER | Graphics.TOP);
			}
			// Arrow frames 0 and 1 sit half a margin in from each edge, centred on the title line.
			arrowIcons.draw(graphics, ScreenLayout.margin >> 1,
					ScreenLayout.textY + (getFont().getHeight() >> 1), 0,
					Graphics.HCENTER | Graphics.VCENTER);
			arrowIcons.draw(graphics, ScreenLayout.width
					- (ScreenLayout.margin >> 1), ScreenLayout.textY
					+ (getFont().getHeight() >> 1), 1, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		case 3:
			if (title != null) {
				getFont().drawString(graphics, title,
						ScreenLayout.width >> 1, 63,
						Graphics.HCENTER | Graphics.TOP);
			}
			// Same geometry as showHighScore: five row images stacked, then boxY-- puts the bottom
			// border (frame 1) one pixel over the last row.
			int boxX = (ScreenLayout.width >> 1) - (itemBg.getWidth() >> 1);
			int boxY = 63 + (getFont().getHeight() + borderIcon.getHeight() - 1 + 2);
			index = 0;
			while (index < 5) {
				graphics.drawImage(itemBg, boxX, boxY, 0);
				boxY += itemBg.getHeight();
				index++;
			}
			boxY--;
			borderIcon.drawFrame(graphics, boxX, boxY, 1);
			if (subtitle != null) {
				boxY += borderIcon.getHeight() + 2;
				getFont().drawString(graphics, subtitle,
						ScreenLayout.width >> 1, boxY,
						Graphics.HCENTER | Graphics.TOP);
			}
			// The top border (frame 0) is drawn after the rows, so it covers the first row's top
			// pixel.
			boxY = 63 + getFont().getHeight() + 2;
			borderIcon.drawFrame(graphics, boxX, boxY, 0);
			if (view != null)
				view.paint(graphics);
			break;
		case 4:
			index = 0;
			char[] chars;
			int cursorX = (ScreenLayout.width >> 1);
			if (title != null) {
				getFont().drawString(graphics, title, cursorX, 63,
						Graphics.HCENTER | Graphics.TOP);
			}
			view.paint(graphics);
			// Each cell is the width of 'M' plus 2. The first centre moves left by half of (count
			// - 1) cells to centre the row: 5 letters in 10-pixel cells start at width/2 - 20.
			int charWidth = getFont().charWidth('M') + 2;
			cursorX -= ((charWidth * (((chars = letterPicker.getChars()).length) - 1)) >> 1);
			int cursorY = 63 + (getFont().getHeight() + 5 + view.height + 5);
			graphics.setColor(0xEEEEAA);
			// index is reused as the letter count for the loop.
			graphics.fillRect(cursorX - (charWidth >> 1), cursorY, charWidth
					* (index = chars.length), getFont().getHeight() + 1);
			for (int i = 0; i < index; i++) {
				getFont().drawChar(graphics, chars[i], cursorX, cursorY,
						Graphics.HCENTER | Graphics.TOP);
				if (i == letterPicker.getIndex()) {
					graphics.setColor(0x665500);
					graphics.drawRect(cursorX - (charWidth >> 1), cursorY,
							charWidth, getFont().getHeight());
				}
				cursorX += charWidth;
			}
			break;
		}
	}

	public final void onKeyPress(int keyCode) {
		switch (mode) {
		case 0:
		case 1:
		case 3:
			if (view != null)
				view.handleKeyRelease(keyCode);
			break;
		case 2:
			// Cancel is tested before confirm. Once submitted is set, confirm and cancel are
			// ignored until onKeyRelease reports, but toggle keys still change selection.
			if ((keyCode & cancelKeys) != 0) {
				if (!submitted) {
					result = -1;
					submitted = true;
				}
			} else if ((keyCode & confirmKeys) != 0) {
				if (!submitted) {
					result = selection;
					submitted = true;
				}
			} else if ((keyCode & toggleKeys) != 0) {
				selection = selection == 0 ? 1 : 0;
			}
			break;
		case 4:
			if (!submitted) {
				// Exact mapKey flags: 2 to 512 are digits '1' to '9' and 1 is '0'; 8192 and
				// 2097152 (second and fifth configured keys) delete; 4096 and 16384 (first
				// configured key, FIRE) submit only if the trimmed text is non-empty.
				switch (keyCode) {
				case 2:
					letterPicker.press(NameEditor.KEY_1);
					break;
				case 4:
					letterPicker.press(NameEditor.KEY_2);
					break;
				case 8:
					letterPicker.press(NameEditor.KEY_3);
					break;
				case 16:
					letterPicker.press(NameEditor.KEY_4);
					break;
				case 32:
					letterPicker.press(NameEditor.KEY_5);
					break;
				case 64:
					letterPicker.press(NameEditor.KEY_6);
					break;
				case 128:
					letterPicker.press(NameEditor.KEY_7);
					break;
				case 256:
					letterPicker.press(NameEditor.KEY_8);
					break;
				case 512:
					letterPicker.press(NameEditor.KEY_9);
					break;
				case 1:
					letterPicker.press(NameEditor.KEY_0);
					break;
				case 8192:
				case 2097152:
					letterPicker.delete();
					break;
				case 4096:
				case 16384:
					if (letterPicker.getText().trim().length() > 0)
						submitted = true;
					break;
				}
			}
			break;
		}
	}

	public final void onKeyRelease(int keyCode) {
		switch (mode) {
		case 0:
			if (view != null) {
				view.handleKeyPress(keyCode);
				// Moves the left soft key label to the row now selected and keeps the right index.
				if (indexMap != null) {
					setOrigin(indexMap[((SelectList) view)
							.getSelectedIndex()], getOriginY());
				}
			}
			break;
		case 2:
			// Sends the latched answer as an Integer, -1 for cancel, then clears the flag so a new
			// press can answer.
			if (submitted) {
				((App) display.midlet).notifyResult(0x02, new Integer(result), this);
				submitted = false;
			}
			break;
		case 1:
		case 3:
			if (view != null)
				view.handleKeyPress(keyCode);
			break;
		case 4:
			// Sends the entered text and clears the flag; otherwise the raw key code goes to both
			// the list and the letter editor.
			if (submitted) {
				((App) display.midlet).notifyResult(0x02, letterPicker
						.getText(), null);
				submitted = false;
			} else {
				view.handleKeyPress(keyCode);
				letterPicker.press(keyCode);
			}
			break;
		}
		// display is null after release(), so no refresh is made then, nor while inactive.
		if (isActive() && display != null)
			display.refresh();
	}

	protected final void onShow() {
		super.onShow();
		// Paired with the cancel in onHide, so this screen is registered with Ticker only while
		// shown.
		Ticker.schedule(this, 100L, true);
	}

	protected final void onHide() {
		Ticker.cancel(this);
		super.onHide();
	}

}
