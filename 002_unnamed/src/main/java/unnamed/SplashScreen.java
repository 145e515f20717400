/*
 * Startup panel that runs an optional language list, then a message box, then a timed intro. The
 * intro shows three still frames, a randomly chosen quote with a subtitle, and two logo pages
 * whose text is typed out at two ticks per character, before calling Game.changeScreen(1). init
 * sets the starting mode and buffers and must run before tick or paint2. pressKey changes mode or
 * skips ahead by moving timer, tick advances timer and moves alpha up or down, and paint2 draws
 * the current phase under a black tile overlay whose opacity is alpha. unload drops the images and
 * text arrays.
 */
package unnamed;

import com.galsavel.App;
import com.galsavel.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Panel {
	// state of splash screen
	private int modeIdle = 0;
	private int modeMenu = 1;
	private int modePlay = 2;

	/**
	 * paint2 draws introFrames[phase] while phase is below 3.
	 */
	public static Image[] introFrames;

	/**
	 * Drawn on the first logo page; its height also places the title and both rules on both pages.
	 */
	public static Image logoImage;
	public static Image logoImageAlt;

	/**
	 * Ticks since the current phase began; on logo pages timer/2 is the number of characters typed
	 * out.
	 */
	private long timer;
	/**
	 * Ticks the fully typed logo text has stayed on screen; above 60 the page starts to cover.
	 */
	private int holdCounter;

	private int mode;

	/**
	 * True from init until the first selection in the message box; tick does no intro work while
	 * it is set.
	 */
	private boolean firstRun;

	private MessageBox menu;

	/**
	 * 0 to 2 show introFrames, 3 shows the quote, and 4 and above show the logo pages; it advances
	 * each time the overlay becomes fully opaque.
	 */
	private int phase;
	/**
	 * 0 for the first logo page and 1 for the second; it also picks which texts row is typed out.
	 */
	private int logoIndex;

	private boolean running;

	/**
	 * One 32x32 tile of black ARGB pixels with alpha as their opacity, repeated over the screen by
	 * drawOverlay.
	 */
	private int[] pixels;
	private int alpha;

	/**
	 * Wrapped lines of the two logo page texts; shownText holds the same lines cut to what has
	 * been typed so far.
	 */
	private String[][] texts = {{"",""}, {"", ""}};
	private String[] lines;
	private String subtitle;
	private String[][] shownText = {{"",""}, {"",""}};

	private MenuNavigator languageMenu;
	/**
	 * Horizontal shift of the language arrows, which tick swings between 0 and 4.
	 */
	private int bobOffset;
	private int bobDirection;
	private int menuTop = 3;

	private void loadTexts() {
		// Math.abs of nextInt % 8 gives 0 to 7, which picks quote string 190+variation and,
		// through the switch, its subtitle; for example, 5 and 1 share string 206, and 0, 2 and 3
		// fall to 204.
		final int variation = Math.abs(Game.random.nextInt() % 8);

		texts[0] = TextRenderer.wrapText(Localizer.getString(95), 216);
		texts[1] = TextRenderer.wrapText(Localizer.getString(96), 216);

		this.lines = TextRenderer.wrapText(Localizer.getString(variation + 190), 216);

		switch (variation) {
			case 4:
				this.subtitle = new StringBuffer().append("-").append(Localizer.getString(205)).append("-").toString();
				break;
			case 5:
			case 1:
				this.subtitle = new StringBuffer().append("-").append(Localizer.getString(206)).append("-").toString();
				break;
			case 6:
				this.subtitle = new StringBuffer().append("-").append(Localizer.getString(209)).append("-").toString();
				break;
			case 7:
				this.subtitle = new StringBuffer().append("-").append(Localizer.getString(210)).append("-").toString();
				break;
			default:
				this.subtitle = new StringBuffer().append("-").append(Localizer.getString(204)).append("-").toString();
				break;
		}

		// The shownText rows are sized to match texts, but only the current logoIndex row is
		// filled here; paint2 refills it every frame.
		this.shownText[0] = new String[this.texts[0].length];
		this.shownText[1] = new String[this.texts[1].length];

		for (int i = 0; i < texts[this.logoIndex].length; i++) {
			this.shownText[this.logoIndex][i] = this.texts[this.logoIndex][i];
		}

		this.menu.setText(Localizer.getString(43), true);
	}

	public final int init() {
		// With the language flag set, the panel starts in mode 0 with five languages and the first
		// one selected; otherwise it opens straight on the message box.
		if (App.showLanguageMenu) {
			this.languageMenu = new MenuNavigator();
			OptionItem[] choices = new OptionItem[5];
			choices[0] = new OptionItem("English", null);
			choices[1] = new OptionItem("Deutsch", null);
			choices[2] = new OptionItem("Fran\u00e7ais", null);
			choices[3] = new OptionItem("Italiano", null);
			choices[4] = new OptionItem("Espa\u00f1ol", null);
			this.languageMenu.addItems(0, null, choices);
			this.languageMenu.selectChild(0, 0);
			this.mode = 0;
		} else {
			this.mode = modeMenu;
		}

		if (this.menu == null) {
			this.menu = new MessageBox();
		}

		this.menu.setText(Localizer.getString(43), true);

		// Play mode starts from phase 0 with a fully opaque overlay, so the first frame uncovers
		// gradually.
		this.firstRun = true;
		this.phase =0 ;
		this.timer = 0;
		this.holdCounter = 0;
		this.alpha = 255;
		this.loadTexts();

		// The tile is allocated once; every fade step rewrites it, so the zero fill only matters
		// before the first step.
		if (this.pixels == null) {
			this.pixels = new int[32*32];
			for (int i = 0; i < pixels.length; i++) {
				this.pixels[i] = 0;
			}
		}

		return 0;
	}

	/**
	 * Clears the statics and the per-run arrays element by element, empties the message box, then
	 * asks for garbage collection.
	 */
	public final void unload() {
		this.languageMenu = null;
		logoImage = null;
		logoImageAlt = null;

		if (introFrames != null) {
			for (int i = 0; i < introFrames.length; i++) {
				introFrames[i] = null;
			}
			introFrames = null;
		}

		for (int i = 0; i < texts.length; i++) {
			for (int p = 0; p < texts[i].length; p++) {
				texts[i][p] = null;
			}
			texts[i] = null;
		}

		texts = null;

		for (int i =0 ;i < lines.length; i++) {
			lines[i] = null;
		}
		lines = null;
		subtitle = null;

		for (int i = 0; i < shownText.length; i++) {
			for (int p = 0; p < shownText[i].length; p++) {
				shownText[i][p] = null;
			}
			shownText[i] = null;
		}

		shownText = null;
		pixels = null;

		if (menu != null) {
			menu.clear();
		}

		System.gc();
	}

	public final void releaseKey(int key, boolean isPressed) {
		// pressKey ignores calls whose flag is false, so releases go through the same path with no
		// effect.
		this.pressKey(key, isPressed);
	}
	
	public final void pressKey(int key, boolean isPressed) {
		int action;
		
		// These codes are used as they are; every other key is mapped to a game action through the
		// canvas (UP=1, DOWN=6, FIRE=8 in MIDP), and a key the canvas rejects is ignored.
		if (key == -21 ||
		 	key == -22 ||
		 	key == 42 ||
		 	key == 50 ||
		 	key == 56 ||
		 	key == 53
		 ) {
			action = key;
		} else {
			try {
				action = MainCanvas.getInstance().getGameAction(key);
			} catch (Exception e) {
			 	return;
			}
		}

		if (!isPressed) {
			return;
		}

		if (this.mode == modeMenu) {
			if (action == 6 || action == 56) { // Down
				this.menu.toggleSelection();
			} else if (action == 1 || action == 50) { // Up
				this.menu.toggleSelection();
			}
			
			// Selecting starts the intro and sets App.menuState: a confirmed box turns 0 into 1
			// and keeps any other value, and an unconfirmed box resets it to 0; any nonzero result
			// also sends the navigator back to 18.
			if (action == -21 || action == 8 || action == 53) { // SELECT
				this.firstRun = false;
				this.mode = this.modePlay;
				this.timer = 0;				
				this.logoIndex = 0;

				if (this.menu.isConfirmed()) {
					if (App.menuState == 0) {
						App.menuState = 1;
					}
				} else {
					App.menuState = 0;
				}

				if (App.menuState != 0) {
					Game.navigator.backTo(18);
				}
			}
		} else if (this.mode == 0) {
			if (action == 6 || action == 56) { // Down
				this.languageMenu.next();
			} else if (action == 1 || action == 50) { // Up
				this.languageMenu.previous();
			} else if (action == 8 || action == -21 || action == 53) { // SELECT
				// Choosing a language stores and saves its index and reloads the strings, then
				// rebuilds the quote and logo texts in that language before showing the message
				// box.
				App.showLanguageMenu = false;

				App.languageIndex = languageMenu.getIndex();
				Game.localizer.loadLanguage(languageMenu.getIndex());
				App.saveSettings();
				App.reloadStrings();

				this.loadTexts();
				this.mode = modeMenu;
			}
		} else {
			// Setting timer to the threshold makes the next tick start covering the frame or the
			// quote. On logo pages timer jumps to twice the raw text length so the typing
			// completes, and holdCounter 60 lets one more matching tick past timer 200 pass 60.
			if	(action == -21 ||
				action == 8 ||
				action == 53
				) {
				if (phase < 3) {
					this.timer = 83;
					this.alpha = 255;
				} else if (this.phase == 3) {
					this.timer = 166;
					this.alpha = 255;
				} else {
					if (this.logoIndex == 0) {
						this.timer = 2*Localizer.getString(95).length();					
						this.holdCounter = 60;
					} else {
						this.timer = 2*Localizer.getString(96).length();
						this.holdCounter = 60;
					}
				}

			}
		}
	}

	/**
	 * Raises the overlay opacity by 16 per tick, clamped to 255, which takes 16 ticks from 0 and
	 * ends a phase. Phases up to 4 restart timer. Reaching 5 on the first logo page swaps to the
	 * second page with fresh counters, and reaching 6 on the second page leaves the splash.
	 */
	private void fadeIn() {
		this.alpha += Math.max(16, 1);

		if (this.alpha > 255) {
			this.alpha = 255;
		}
		
		for (int i = 0; i < this.pixels.length; i++) {
			this.pixels[i] = this.alpha << 24;
		}

		// faded out, transition to next screen.
		if (this.alpha == 255) {
			this.phase += 1;

			if (this.phase > 5 && this.logoIndex == 1) {
				Game.getInstance().changeScreen(1, null); // intro done, switch screen.
				return;
			} else if (this.phase <= 4) {
				this.timer = 0;
			}

			if (this.phase == 5 && this.logoIndex == 0) {
				this.holdCounter = 0;
				this.timer = 0;
				this.logoIndex = 1;
			}
		}
	}

	/**
	 * Lowers the opacity by 16 per tick down to 0, uncovering the content; from 255 this takes 16
	 * ticks.
	 */
	private void fadeOut() {
		// fade out
		if (this.alpha > 0) {
			this.alpha -= Math.max(16, 1);

			if (this.alpha < 0) {
				this.alpha = 0;
			}

			for (int i = 0; i < this.pixels.length; i++) {
				this.pixels[i] = this.alpha << 24;
			}

		}

		if (this.logoIndex == 1 && this.alpha == 0) {
			this.running = false;
		}
	}

	public final void tick() {
		if (this.menu != null) {
			this.menu.animateArrows();
		}

		if (this.mode == 0) {
			// bobOffset climbs one step per tick to 4, then falls to 0 and turns around.
			if (this.bobDirection == 0) {
				this.bobOffset += 1;

				if (this.bobOffset > 3) {
					this.bobDirection = 1;
				}
			} else {
				this.bobOffset -= 1;

				if (this.bobOffset < 1) {
					this.bobDirection = 0;
				}
			}
		}

		// splash animation runs only in play mode, after the first selection.
		if (this.firstRun || this.mode != this.modePlay) {
			return;
		}
		
		// For phases 0 to 2, ticks 1 to 83 uncover the frame (finished after 16 ticks). From tick
		// 84 the frame covers again, and at full opacity the next phase starts with timer 0; the
		// quote uses 166 instead of 83.
		this.timer += 1;

		if (this.phase <= 3) {
			if (this.phase < 3 && this.timer > 83 || this.phase == 3 && this.timer > 166) {
				this.fadeIn();
			} else {
				this.fadeOut();
			}

			return;
		} else {
			// Logo pages uncover during the first 200 ticks; after that, once the last shown line
			// equals the last wrapped line, holdCounter counts up and past 60 the page covers.
			if (this.timer < 200) {
				this.fadeOut();
			} else {
				if (this.shownText[this.logoIndex][this.texts[this.logoIndex].length-1] == null) {
					return;
				} else if (this.texts[this.logoIndex][this.texts[this.logoIndex].length-1] == null) {
					return;
				}

				if (this.shownText[this.logoIndex][this.texts[this.logoIndex].length-1].equals(this.texts[this.logoIndex][this.texts[this.logoIndex].length - 1])) {
					this.holdCounter += 1;

					if (this.holdCounter > 60) {
						this.fadeIn();
						return;
					}
				}
			}
		}
	}

	private void drawOverlay(Graphics g) {
			// Alpha overlay drawn as a grid of 32x32 tiles.
			for (int yy = 0; yy < 8; yy++) {
					for (int x = 0; x < 11; x += 1) {
						g.drawRGB(this.pixels, 0, 32, ((yy) << 5), x << 5, 32, 32, true);
					}
			}
	}

	public final void paint2 (Graphics g) {
		// clear screen
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		// The message box screen returns early, so no overlay is drawn over it.
		if (this.mode == this.modeMenu) {
			this.menu.paint(g);
		
			Overlay.drawSoftKeys(g, Localizer.getString(5), "drawArrows()", null);
			return;
		} else if (this.mode == 0) {
			MenuScreen.drawBottomBackground(g, 300 - MenuScreen.getFooterHeight() / 2 - 39, 300);			

			// select page
			TextRenderer.setFont(0);

			if (!this.languageMenu.isLeaf()) {
				// Centres the list at 13 pixels per item around the footer's midline, plus
				// menuTop; with five items this gives 300 - footer/2 - 32 + 3.
				int currentTop = 300 - MenuScreen.getFooterHeight() / 2 - this.languageMenu.getCount()*13/2 + menuTop;
				
				for (int i = 0; i < this.languageMenu.getCount(); i++) {
					String option = this.languageMenu.getItem(i).getDisplayText();

					// Highlighted menu item.
					if (i == this.languageMenu.getIndex()) {
						Overlay.drawArrow(g, true, 120 - TextRenderer.stringWidth(option)/ 2 - this.bobOffset, currentTop + (this.languageMenu.getIndex()*13));
						TextRenderer.drawText(option, 120, currentTop + (i*13) - TextRenderer.lineHeight()/2, 4);
						Overlay.drawArrow(g, false, 120 + TextRenderer.stringWidth(option) / 2 + this.bobOffset, currentTop + (this.languageMenu.getIndex()*13));
					} else {
						TextRenderer.drawText(option, 120, currentTop + (i*13) - TextRenderer.lineHeight()/2, 4);
					}
				}
			}
			
			Overlay.drawSoftKeys(g, null, "drawArrows()", null);
		} else if (this.mode == this.modePlay) {
			if (this.phase < 3) {
				g.drawImage(introFrames[this.phase], 120, 160, Graphics.HCENTER|Graphics.VCENTER);
			} else if (this.phase == 3) {
				TextRenderer.setFont(0);

				int totalLines = 0;

				// A single quote line is centred, with the subtitle aligned one space in; a longer
				// quote is left-aligned at x 24, with the subtitle below it.
				if (this.lines.length == 1) {
					TextRenderer.drawText(this.lines[0], 120 - TextRenderer.stringWidth(this.lines[0]) / 2, 160 - (TextRenderer.lineHeight() / 2) * this.lines.length);
					TextRenderer.drawText(this.subtitle, 120 - TextRenderer.stringWidth(this.lines[0]) / 2 + TextRenderer.stringWidth(" "), 160 + (TextRenderer.lineHeight() / 2) * (this.lines.length + 1));
				} else {
					TextRenderer.drawLines(this.lines, 24, 160 - (TextRenderer.lineHeight() / 2) * this.lines.length);
					TextRenderer.drawText(new StringBuffer().append(" ").append(this.subtitle).toString(), 24, 160 + (TextRenderer.lineHeight() / 2) * (this.lines.length + 1));
				}

				drawOverlay(g);
				return;
			} else {

					TextRenderer.setFont(0);

					// String 99 is uppercased and centred in the band above the logo, whose bottom
					// edge sits at y 160 between two rules.
					TextRenderer.drawText(Localizer.getString(99).toUpperCase(), 120 - TextRenderer.stringWidth(Localizer.getString(99).toUpperCase()) / 2, (160-logoImage.getHeight() - 3) / 2 - TextRenderer.lineHeight() / 2 - 2, 0);
				
					if (this.logoIndex == 0) {
						g.drawImage(logoImage, 120, 160 - logoImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
					} else {
						g.drawImage(logoImageAlt, 120, 160 - logoImageAlt.getHeight(), Graphics.HCENTER | Graphics.TOP);
					}

					g.setColor(0x00987440);
					g.drawLine(0, 161, 240, 161);
					g.drawLine(0, 160 - logoImage.getHeight() - 2, 240, 160 - logoImage.getHeight() - 2);
					// Write the text
					for (int i = 0; i < this.texts[this.logoIndex].length; i++) {
						this.shownText[this.logoIndex][i] = this.texts[this.logoIndex][i];
					}

					// newlineChars sums the lengths actually shown. For example, lines "abcd" and
					// "efg" with timer 10 give 5 characters: "abcd" stays and the second line is
					// cut to 5-4=1, "e". After any cut the sum equals charsShown, so later lines
					// become empty instead of getting a negative end.
					int newlineChars = 0;
					int charsShown = (int) (this.timer / 2);

					for (int i = 0; i < this.shownText[this.logoIndex].length; i++) {
						if (charsShown < this.shownText[this.logoIndex][i].length() + newlineChars) {
							this.shownText[this.logoIndex][i] = this.shownText[this.logoIndex][i].substring(0, charsShown - newlineChars);
						}

						newlineChars += this.shownText[this.logoIndex][i].length();
					}

					for (int i = 0; i < this.shownText[this.logoIndex].length; i++) {
						// Each line is centred on its full wrapped width, so the typed text grows
						// from a fixed left edge.
						TextRenderer.drawText(this.shownText[this.logoIndex][i], 120 - TextRenderer.stringWidth(this.texts[this.logoIndex][i]) / 2, 160 + 12 + (TextRenderer.lineHeight() * i), 0);
					}

			}

			// Image phases and logo pages reach this overlay; the quote phase drew its own overlay
			// before returning.
			drawOverlay(g);
		}
	}
}
