/*
 * Runs the game's startup sequence as a page state machine on a 240x300 screen: onInitialize picks
 * the language page when DataStore.first_start is set and the sound page otherwise, and confirm
 * keys in keyEvent move from language to sound to the intro page. On the intro page tick counts
 * frames in splash_time, and splash_number selects what drawScreen paints: splash images, then the
 * quote, then intro pictures whose text is typed out from splash_time. fadeIn and fadeOut move
 * fadeAlpha in steps of 16 and refill the shared mask, which drawMask lays over each frame. The
 * static images must be assigned before the intro page is drawn, and cleanUp drops them.
 */
package com.galsavel.utils;

import com.galsavel.DataStore;
import com.galsavel.Gladiator2D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro sequence. On first start a language page comes first, then the sound page, then
 * NO_OF_SPLASHS splash images, a random quote and two intro pictures with typed-out text. When the
 * second picture has faded out, Gladiator2D.EVENT_LOADUP_MENU is sent.
 */
public class IntroScreen extends GScreen {

	// number of frames one app splash is shown
	private static final int TICKS_PER_SPLASH = 83;
	/**
	 * Frames an intro picture spends fading in before tick starts checking whether its text is
	 * complete.
	 */
	private static final int TICKS_PER_INTRO_IMAGE = 200;

	public static final int NO_OF_SPLASHS = 3;
	/**
	 * Frames per revealed character; drawScreen shows splash_time / TEXT_SPEED characters, so 100
	 * frames reveal 50.
	 */
	private static final int TEXT_SPEED = 2;
	private static final int IMAGE_SCREEN_CENTER_OFFSET = 0;
	private static final int HEADLINE_OFFSET = 2;
	private static final int LINE_OFFSET = 2;


	/**
	 * Page ids compared against page; they are instance fields, not constants.
	 */
	private int PAGE_LANGUAGE = 0;
	private int PAGE_SOUND = 1;
	private int PAGE_INTRO = 2;

	/**
	 * Assigned from outside this class; drawScreen dereferences them with no null check, so they
	 * must be set before PAGE_INTRO is painted.
	 */
	public static Image[] splash;
	public static Image intro1;
	public static Image intro2;

	/**
	 * Frame counter for the current stage, reset by initSplash and fadeOut and pushed forward by
	 * keyEvent to skip.
	 */
	private long splash_time;
	/**
	 * Frames counted once the last intro text line is fully shown; fadeOut starts after it passes
	 * 60.
	 */
	private int final_fade_time;
	private int page;
	private int button;
	private int colHeight;
	/**
	 * Set until the sound page is confirmed; tick does not advance the intro while it is true.
	 */
	private boolean showMsg;
	private ChoiceWindow choiceWindow;

	/**
	 * Stage index: below NO_OF_SPLASHS a splash image, equal to it the quote, above it the intro
	 * pictures. fadeOut raises it each time the screen is fully dark.
	 */
	private int splash_number;
	private int intro_pic;
	private boolean lastSkip;
	/**
	 * While true, tick stops advancing splash_time; fadeIn clears it on the second picture once
	 * fully visible.
	 */
	private boolean picture_switch;


	/**
	 * Side of the square ARGB tile; only the alpha byte is set, so the tile is black at fadeAlpha
	 * opacity.
	 */
	private static final int MASK_SIZE = 32;
	private int[] mask;
	/**
	 * 255 hides the scene completely and 0 shows it; starting at 255 makes each stage fade in.
	 */
	private int fadeAlpha;

	private long text_display_time;

	/* texte, die angezeigt werden sollen */
	private String[][] intro_text = {{"",""},{"",""}};
	private String[] quote_text;
	private String quote_character;
	/* Aktuelle Zeichensetzlänge */
	private int text1_length;
	/* Aktueller Ausgabetext */
	private String[][] output = {{"",""},{"",""}};

	/**
	 * Created only for the language page on first start.
	 */
	private SimpleMenu menu;
	/**
	 * Pulses between 0 and 4: it counts up to 4 with direction 0, then down to 0 with direction 1,
	 * pushing the selection wings outward.
	 */
	private int selection_mark_offset;
	private int selection_mark_direction;
	private int MENU_TEXT_OFFSET = 3; // nur in diesem Screen gebraucht


	private boolean isInitialized;

	/**
	 * Rewraps all texts to 216 pixels (240 minus two 12-pixel margins) and picks a random quote;
	 * keyEvent calls it again after a language change so the texts follow the new language.
	 */
	private void refrestTexts() {

		// nextInt() % 8 lies in -7..7, so the absolute value picks one of eight quote texts, 190
		// to 197.
		int rnd = Math.abs(Gladiator2D.rnd.nextInt() % 8);

		intro_text[0] = GladFont.getLineArray(Gladiator2D.TEXT.getText(95), 240-(12<<1));
		intro_text[1] = GladFont.getLineArray(Gladiator2D.TEXT.getText(96), 240-(12<<1));
		quote_text = GladFont.getLineArray(Gladiator2D.TEXT.getText(190+rnd), 240-(12<<1));

		// The quote index also picks the attribution text; indices 0, 2 and 3 share text 204.
		switch (rnd) {
		case 1:
		case 5:
			quote_character = "-" + Gladiator2D.TEXT.getText(206) + "-";
			break;
		case 4:
			quote_character = "-" + Gladiator2D.TEXT.getText(205) + "-";
			break;
		case 6:
			quote_character = "-" + Gladiator2D.TEXT.getText(209) + "-";
			break;
		case 7:
			quote_character = "-" + Gladiator2D.TEXT.getText(210) + "-";
			break;
		case 0:
		case 2:
		case 3:
		default:
			quote_character = "-" + Gladiator2D.TEXT.getText(204) + "-";
			break;

		}
		// Arrays are sized to the wrapped line counts; drawScreen refills and truncates the
		// current row every frame.
		output[0] = new String[intro_text[0].length];
		output[1] = new String[intro_text[1].length];
		for (int i=0; i<intro_text[intro_pic].length; i++) {
			output[intro_pic][i] = intro_text[intro_pic][i];
		}

		// Re-reads text 43 so the sound question matches the current language.
		choiceWindow.set(Gladiator2D.TEXT.getText(43), true);
		
	}
	public int onInitialize() {

		isInitialized = false;

		if (DataStore.first_start) {
			menu = new SimpleMenu();
			MenuItem[] langMenu = new MenuItem[5];
			langMenu[0] = new MenuItem("English", null);
			langMenu[1] = new MenuItem("Deutsch", null);
			langMenu[2] = new MenuItem("Français", null);
			langMenu[3] = new MenuItem("Italiano", null);
			langMenu[4] = new MenuItem("Español", null);

			// The selected item's index is stored as DataStore.language and passed to setLanguage,
			// so this order must match the language indices used by TEXT.
			menu.addMenu(0, null, langMenu);
			menu.setCurrentMenu(0, 0);
			page = PAGE_LANGUAGE;
		}
		else {
			page = PAGE_SOUND;
		}

		if (choiceWindow == null) choiceWindow = new ChoiceWindow();
		choiceWindow.set(Gladiator2D.TEXT.getText(43), true);

		showMsg = true;
		lastSkip = false;
		button = 0;

		splash_number = 0;
		splash_time = 0;
		final_fade_time = 0;
		text_display_time = 0; 
		fadeAlpha = 255;

		refrestTexts();


		// Allocated once and reused across initializations; it starts transparent and fadeIn fills
		// it on the first frame.
		if (mask == null) {
			mask = new int[MASK_SIZE*MASK_SIZE];
			for (int i=0; i<mask.length; i++) {
				mask[i] = 0;
			}
		}

		isInitialized = true;
		return 0;
	}

	/**
	 * Moves to the intro page with the frame counter at zero and the first intro picture selected.
	 */
	private void initSplash () {

		page = PAGE_INTRO;
		splash_time = 0; 
		intro_pic = 0;

	}

	/**
	 * Drops image, text and mask references so the following System.gc can reclaim them;
	 * choiceWindow is kept and cleaned instead.
	 */
	public void cleanUp() {
		isInitialized = false;

		menu = null;

		intro1 = null;
		intro2 = null;

		if (splash != null) {
			for (int i=0; i<splash.length; i++) {
				splash[i] = null;
			}
			splash = null;
		}

		for (int i=0; i<intro_text.length; i++) {
			for (int j=0; j<intro_text[i].length; j++) {
				intro_text[i][j] = null;
			}
			intro_text[i] = null;
		}
		intro_text = null;

		for (int i=0; i<quote_text.length; i++) {
			quote_text[i] = null;
		}
		quote_text = null;

		quote_character = null;
		for (int i=0; i<output.length; i++) {
			for (int j=0; j<output[i].length; j++) {
				output[i][j] = null;
			}
			output[i] = null;
		}
		output = null;

		mask = null;

		if (choiceWindow != null) choiceWindow.cleanUp();

		System.gc();
	}

	public void softKeyEvent(int keyCode, boolean pressed) {
		keyEvent(keyCode, pressed);
	}

	/**
	 * The listed keys keep their raw codes so number keys and soft keys are told apart; any other
	 * code is mapped to a game action, and a failed mapping ignores the event.
	 */
	public void keyEvent(int keyCode, boolean pressed) {

		int key;

		// Buttons abfangen
		if (keyCode == Canvas.KEY_NUM2 ||
				keyCode == Canvas.KEY_NUM8 ||
				keyCode == Canvas.KEY_NUM5 ||
				keyCode == GCanvas.RIGHT_SOFTKEY ||
				keyCode == Canvas.KEY_STAR ||
				keyCode == GCanvas.LEFT_SOFTKEY) {
			key = keyCode;
		}
		else {
			try {
				key = GCanvas.getInstance().getGameAction(keyCode);
			} catch (Exception e) {
				return;
			}
		}

		if (pressed) {
			if (page == PAGE_SOUND) {

				if (key == Canvas.DOWN || key == Canvas.KEY_NUM8) choiceWindow.down();
				else if (key == Canvas.UP || key == Canvas.KEY_NUM2) choiceWindow.up();

				if (key == GCanvas.LEFT_SOFTKEY || 
						key == Canvas.FIRE || 
						key == Canvas.KEY_NUM5) {

					// Confirming the sound page starts the intro; fire() true keeps the saved
					// volume or raises 0 to 1, false mutes, and music 18 starts only at a non-zero
					// volume.
					showMsg = false;
					initSplash();
					if (choiceWindow.fire()) {
						if (DataStore.opt_soundVolume == 0)
							DataStore.opt_soundVolume = 1;
					}
					else
						DataStore.opt_soundVolume = 0;
					Gladiator2D.sound.setVolume(DataStore.opt_soundVolume);
					if (DataStore.opt_soundVolume != 0) {
						Gladiator2D.sound.playMusic(18);
					}
				}
			}
			else if (page == PAGE_LANGUAGE) {

				if (key == Canvas.DOWN || key == Canvas.KEY_NUM8) {
					menu.down();
				}
				else if (key == Canvas.UP || key == Canvas.KEY_NUM2) {
					menu.up();
				}
				else if (key == Canvas.FIRE || key == GCanvas.LEFT_SOFTKEY || key == Canvas.KEY_NUM5) {
					// Clearing first_start and saving makes onInitialize skip the language page on
					// later starts.
					DataStore.first_start = false;
					DataStore.language = menu.getCurrentItem();
					Gladiator2D.TEXT.setLanguage(menu.getCurrentItem());
					DataStore.saveRecords();
					DataStore.saveSettings();
					refrestTexts();
					page = PAGE_SOUND;
					// Marks the screen as needing initialization again after the language switch.
					isInitialized = false;
					return;
				}

			}
			else { // PAGE_INTRO

				if (key == GCanvas.LEFT_SOFTKEY || key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
					// Skip: setting splash_time to the stage limit means the next tick's increment
					// exceeds it (83 becomes 84) and calls fadeOut. With fadeAlpha at 255, fadeOut
					// completes at once and advances splash_number.
					if (splash_number < NO_OF_SPLASHS) {
						splash_time = TICKS_PER_SPLASH;
						fadeAlpha = 255;
					}
					else if (splash_number == NO_OF_SPLASHS) {
						// The quote stage lasts twice as long, so its limit is 166.
						splash_time = TICKS_PER_SPLASH*2;
						fadeAlpha = 255;
					}
					else {
						if (intro_pic == 0) {
							// For intro pictures the counter jumps to text length times
							// TEXT_SPEED, so drawScreen reveals every character, and
							// final_fade_time at 60 lets the fade begin on the next qualifying
							// tick.
							splash_time = TEXT_SPEED * Gladiator2D.TEXT.getText(95).length();
							final_fade_time = 60;						
						}
						else {
							splash_time = TEXT_SPEED * Gladiator2D.TEXT.getText(96).length();
							final_fade_time = 60;
						}
					}
				}

			}
		}
	}

	/**
	 * Adds 16 to fadeAlpha and clamps it at 255, so a fade from 0 reaches 255 on its 16th step.
	 * Only at 255 does it advance the stage.
	 */
	private void fadeOut() {

		fadeAlpha += Math.max(16, 1);
		if (fadeAlpha > 255) fadeAlpha = 255;

		for (int i=0; i<mask.length; i++) {
			mask[i] = (fadeAlpha<<24);
		}

		if (fadeAlpha == 255) {
			splash_number++;
			// Stage NO_OF_SPLASHS+1 is the first picture. When it ends, splash_number becomes
			// NO_OF_SPLASHS+2 and intro_pic switches to 1. The next full fade passes
			// NO_OF_SPLASHS+2 with intro_pic 1 and hands control to the menu.
			if (splash_number > (NO_OF_SPLASHS+2) && intro_pic == 1) {
				Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_MENU, null);
				return;
			}
			if (splash_number <= NO_OF_SPLASHS+1)
				splash_time = 0;
			if (splash_number == NO_OF_SPLASHS+2 && intro_pic == 0) {
				final_fade_time = 0;
				splash_time = 0;
				intro_pic = 1;
			}
		}
	}


	/**
	 * Lowers fadeAlpha by 16 down to 0, rewriting the mask only while the value changes.
	 */
	private void fadeIn() {

		if (fadeAlpha > 0) {
			fadeAlpha -= Math.max(16, 1);

			if (fadeAlpha < 0) fadeAlpha = 0;
			for (int i=0; i<mask.length; i++) {
				mask[i] = (fadeAlpha<<24);

			}
		}

		if (intro_pic == 1 && fadeAlpha == 0) {
			picture_switch = false;
		}

	}


	public void tick() {

		// Runs once per frame; the language page only animates the selection wings.
		if (choiceWindow != null) choiceWindow.tick();

		if (page == PAGE_LANGUAGE) {
			if (selection_mark_direction == 0) {
				selection_mark_offset++;
				if (selection_mark_offset > 3)
					selection_mark_direction = 1;
			}
			else {
				selection_mark_offset--;
				if (selection_mark_offset < 1)
					selection_mark_direction = 0;            
			}
		}

		if (!showMsg && page == PAGE_INTRO) {

			if (!picture_switch)
				splash_time += 1;

			if (splash_number <= NO_OF_SPLASHS) {

				// splash_time counts up each frame and a stage fades out once it passes its limit;
				// before that it keeps fading in.
				if ((((splash_number == NO_OF_SPLASHS) && splash_time > TICKS_PER_SPLASH*2)||
						((splash_number < NO_OF_SPLASHS) && splash_time > TICKS_PER_SPLASH))) {
					fadeOut();
				}
				else
					fadeIn();
			}
			else {
				// intro text

				if (splash_time < TICKS_PER_INTRO_IMAGE) {
					// For the first 200 frames of an intro picture only the fade-in runs.
					fadeIn();
					return;
				}

				// The text counts as complete when the last output line equals the last wrapped
				// line, which drawScreen produces once every character is revealed; the fade then
				// waits 61 more frames.
				if (output[intro_pic][intro_text[intro_pic].length-1] == null) return;
				if (intro_text[intro_pic][intro_text[intro_pic].length-1] == null) return;

				if (output[intro_pic][intro_text[intro_pic].length-1].equals(intro_text[intro_pic][intro_text[intro_pic].length-1])) {

					final_fade_time++;
					if (final_fade_time > 60)
						fadeOut();
				}

			}
		}

	}

	private void drawMask(Graphics g) {
		// Tiles 8x10 blocks of 32 pixels (256x320), covering the whole 240x300 screen; drawRGB
		// with processAlpha true blends the mask over the scene.
		for (int i=0; i<8; i++) {
			for (int j=0; j<10; j++) {
				g.drawRGB(mask, 0, MASK_SIZE, i*MASK_SIZE, j*MASK_SIZE, MASK_SIZE, MASK_SIZE, true);
			}
		}
	}

	public void drawScreen(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, 240, 300);

		if (page == PAGE_SOUND) {

			choiceWindow.draw(g);
			
			SharedGraphics.drawFooter(g, 
					Gladiator2D.TEXT.getText(5),
					"drawArrows()",
					null);                
		}
		else if (page == PAGE_LANGUAGE) {

			// Lays out the language list around y 280 with rows 13 pixels apart. menu_top centres
			// the rows: for 5 items it subtracts 65/2 = 32.
			MainMenu.drawMenuBackground(g, 280 - MainMenu.getMenuBGHeight()/2 - 39, 280);
			GladFont.setFont(0);
			
			if (menu.currentMenuIsEmpty() == false) {        
				int menu_top = 280 - MainMenu.getMenuBGHeight()/2 - menu.getCurrentLength() * 13/2 + MENU_TEXT_OFFSET;

				for (int i=0; i<menu.getCurrentLength(); i++) {

					String t = menu.getItemAt(i).getText();

					if (i == menu.getCurrentItem()) {
						// The wings sit either side of the selected caption, pushed apart by
						// selection_mark_offset.
						SharedGraphics.drawSelectionWing(g, true, 120-GladFont.getStringWidth(t)/2-selection_mark_offset, menu_top + menu.getCurrentItem()*13);
						GladFont.drawString(t, 120, menu_top + i*13 - GladFont.getRowHeight() /2, 4);
						SharedGraphics.drawSelectionWing(g, false, 120+GladFont.getStringWidth(t)/2+selection_mark_offset, menu_top + menu.getCurrentItem()*13);
					}
					else {
						GladFont.drawString(t, 120, menu_top + i*13 - GladFont.getRowHeight() /2, 4);
					}
				}
			}       
			
			SharedGraphics.drawFooter(g, null, "drawArrows()", null);  
		}

		else if (page == PAGE_INTRO) {

			if (splash_number < NO_OF_SPLASHS) {
				// Splash images are centred on (120, 150).
				g.drawImage(splash[splash_number], 120, 150, Graphics.VCENTER | Graphics.HCENTER);
				drawMask(g);
			}
			else if (splash_number == NO_OF_SPLASHS) {

				GladFont.setFont(0);
				int x = 24;
				// A one-line quote is centred, with its attribution indented one space width from
				// the quote's left edge; longer quotes are drawn left-aligned from x 24.
				if (quote_text.length == 1) {
					GladFont.drawString(quote_text[0], 120-GladFont.getStringWidth(quote_text[0])/2, 150 - GladFont.getRowHeight()/2* quote_text.length);
					GladFont.drawString(quote_character, 120-GladFont.getStringWidth(quote_text[0])/2+GladFont.getStringWidth(" "), 150 + GladFont.getRowHeight() /2*(quote_text.length+1));
				}
				else {
					GladFont.drawLines(quote_text, x, 150 - GladFont.getRowHeight()/2* quote_text.length);
					GladFont.drawString(" "+quote_character, x, 150 + GladFont.getRowHeight() /2*(quote_text.length+1));
				}

				drawMask(g);
			}

			else {

				GladFont.setFont(0);
				// Heading text 99 in upper case is centred in the band above the picture, whose
				// bottom edge rests at y 150 between two brown rules.
				GladFont.drawString(Gladiator2D.TEXT.getText(99).toUpperCase(), 120 - GladFont.getStringWidth(Gladiator2D.TEXT.getText(99).toUpperCase())/2, 
						(150 - intro1.getHeight() - 3)/2 - GladFont.getRowHeight()/2 - 2, 0);

				if (intro_pic == 0)
					g.drawImage(intro1, 120+IMAGE_SCREEN_CENTER_OFFSET, 150-intro1.getHeight(), Graphics.TOP | Graphics.HCENTER);
				else
					g.drawImage(intro2, 120+IMAGE_SCREEN_CENTER_OFFSET, 150-intro2.getHeight(), Graphics.TOP | Graphics.HCENTER);

				g.setColor(0x987440);
				g.drawLine(0, 150+1, 240, 150+1);
				g.drawLine(0, 150-intro1.getHeight()-2, 240, 150-intro1.getHeight()-2);

				// Restores the full lines every frame so the truncation below always starts from
				// complete text.
				for (int i=0; i<intro_text[intro_pic].length; i++) {
					output[intro_pic][i] = intro_text[intro_pic][i];
				}

				// reveal the intro text character by character
				int no_of_chars = (int)(splash_time / TEXT_SPEED);
				// charStartIndex counts characters in earlier lines. For lines "ABCDE" and "FGH"
				// at splash_time 12, 6 characters show "ABCDE" and "F". Lines after the cut
				// become "".
				int charStartIndex=0;
				for (int i=0; i<output[intro_pic].length; i++) {

					if (no_of_chars < (output[intro_pic][i].length()+charStartIndex)) 
						output[intro_pic][i] = output[intro_pic][i].substring(0, no_of_chars-charStartIndex);

					charStartIndex+= output[intro_pic][i].length();

				}
				for (int i=0; i<output[intro_pic].length; i++) {

					// x is taken from the full line's width, so a line does not shift sideways
					// while it is being typed.
					GladFont.drawString(output[intro_pic][i],
							120-GladFont.getStringWidth(intro_text[intro_pic][i])/2, 
							150+12+GladFont.getRowHeight()*i, 0);

				}

				drawMask(g);
			}

		}
	}

}
