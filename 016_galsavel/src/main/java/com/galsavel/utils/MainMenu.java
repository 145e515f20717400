/*
 * Drives the game's front-end screens: the nested menu, the fighter and opponent selection grids
 * and the arcade versus screen, with the active screen held in state. The host calls tick() once
 * per frame to advance the header, idle sprites, selection wings and stat bars. It calls
 * keyEvent() for each key and drawScreen() to paint the active state. Key handlers move through a
 * SimpleMenu tree that buildUpMenu() must create before keys or drawing reach STATE_MENU. They
 * write choices such as game mode, difficulty, fighters and options into static DataStore fields.
 * The images are static fields shared by every instance and released by cleanUp().
 */
package com.galsavel.utils;

import com.galsavel.DataStore;
import com.galsavel.Fighter;
import com.galsavel.Gladiator2D;
import com.galsavel.GladiatorMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Raw key codes follow the MIDP Canvas values: 48 to 57 are the digit keys, and the game actions
 * are UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8. That is why each handler lists pairs such as 1 and
 * 50 for up.
 */
public class MainMenu extends GScreen {

	public final static int LOGO_MEANDER_SPACING = 10;

	public final static int BORDER_HEIGHT = 4;

	public final static int ATTR_OFFSET_X = 1;

	public final static int ATTR_OFFSET_Y = 2;

	public final static int ATTR_BAR_OFFSET_Y = 3;

	public final static int NEXT_FIGHT_PORTRAIT_SPACING = 12;

	public final static int EAGLE_OFFSET = -1;

	public final static int SUBMENU_TEXT_OFFSET = 1;

	public final static int SUBMENU_CHAR_NAME_OFFSET = 2;

	public final static int EASE_OFFSET = 9;

	public final static int SUB_MENU_TXT_BOX_ADD = 0;

	public final static int JEWEl_OFFSET = 1;

	public final static int MENU_TEXT_OFFSET = 3;

	public final static int STATS_OFFSET = 12;

	public final static int DISABLE_DIFFICULTY_LINE_OFFSET = 2;

	public final static int PORTRAIT_SPACING = 10;

	public final static int BORDER_LEFT = 5;

	public final static int BORDER_TOP = 5;

	public final static int BAR_LEFT = 45;

	public final static int BAR_TOP = 7;

	public final static int SPACE_MIDDLE = 50;

	public final static int BAR_HEIGHT = 8;

	public final static int BAR_NAME_SPACE = 2;

	public final static int BARS_SPACE = 3;

	public final static int MEDAL_SPACE_X = 1;

	public final static int MEDAL_SPACE_Y = 3;

	public final static int HEIGHT_FOOTER = 20;

	/**
	 * Vertical pitch in pixels between menu rows, used both to place each row and to centre the
	 * whole list in drawMenu.
	 */
	public final static int MENU_ITEM_HEIGHT = 13;

	public final static int MARGIN = 6;

	/** Menu ids */
	public final static int MENU_MAIN = 0;

	public final static int MENU_OPTIONS = 1;

	public final static int MENU_HELP = 2;

	public final static int MENU_MORE_GAMES = 3;

	public final static int MENU_ABOUT = 4;

	public final static int MENU_PLAY = 5;

	public final static int MENU_DIFFICULTY = 6;

	public final static int MENU_BLUETOOTH = 7;

	public final static int MENU_SERVER = 8;

	public final static int MENU_CLIENT = 9;

	public final static int MENU_SERVER_SELECT = 10;

	public final static int MENU_RESUME = 11;

	public final static int MENU_CONTROLS = 12;

	public final static int MENU_LANGUAGE = 13;

	/** States */
	public final static int STATE_MENU = 0;

	public final static int STATE_CHAR_SELECT = 1;

	public final static int STATE_CHAR_INFO = 2;

	public final static int STATE_VERSUS = 3;

	public final static int STATE_ENEMY_SELECT = 4;

	/** Items */
	public final static int ITEM_PLAY = 0;

	public final static int ITEM_OPTIONS = 1;

	public final static int ITEM_HELP = 2;

	public final static int ITEM_ABOUT = 3;

	public final static int ITEM_QUIT = 4;

	public final static int ITEM_GET_MORE_GAMES = -1;

	private static final int ITEM_SOUND = 0;

	private static final int ITEM_VIBRATION = 1;

	private static final int ITEM_TIME_LIMIT = 2;

	private static final int ITEM_LANGUAGE = 3;

	/**
	 * Play-menu item indexes; buildUpMenu also uses them as elements of submenu paths.
	 */
	private static int ITEM_ARCADE = 0;

	private static int ITEM_SURVIVAL = 1;

	private static int ITEM_TRAINING = 2;

	private static int ITEM_BLUETOOTH = 3;

	/**
	 * Difficulty item indexes; the chosen index is stored directly as DataStore.difficulty, so
	 * they double as difficulty levels.
	 */
	private static final int ITEM_EASY = 0;

	private static final int ITEM_NORMAL = 1;

	private static final int ITEM_HARD = 2;

	private static final int ITEM_HOST_GAME = 0;

	private static final int ITEM_JOIN_GAME = 1;

	private static final int ITEM_RECONNECT_1 = 2;

	private static final int ITEM_RECONNECT_2 = 3;

	private static final int ITEM_RECONNECT_3 = 4;

	private static final int ITEM_RESUME = 0;

	private static final int ITEM_START_NEW_GAME = 1;

	/**
	 * Help-menu item indexes, matching the order of helpMenu in buildUpMenu.
	 */
	private static final int ITEM_INSTRUCTIONS = 0;

	private static final int ITEM_CONTROLS = 1;

	private static final int ITEM_TUTORIAL = 2;

	private static final int SELECTION_MARK_ANIM_TIME = 700;

	/** Graphics */
	public static Image[] char_icons;

	public static Image border;

	public static Image border_selected;

	public static Image disable;

	public static Image attributeBar;

	public static Image attributeJewel;

	public static Image versus;

	public static Image cross;

	public static Image arrow_vs;

	/**
	 * Award images indexed by award level minus one; levels 1 to 3 come from arcade records or
	 * from the survival thresholds.
	 */
	public static Image[] awards;

	public static Image menu_bg;

	public static Image menu_border;

	public static Image gradient;

	public static Image menu_meander;

	public static Image gladiator_logo;

	public static Image menu_eagle;

	/**
	 * Two idle frames per fighter, indexed [fighter][frame]; tick() decides which of the two
	 * frames is painted.
	 */
	public static Sprite[][] charIdles;

	public static Image shadow;

	/**
	 * Backdrop painted only in STATE_MENU, centred horizontally below the title rule.
	 */
	public static Image bg;

	// state variables
	private int currentMenu;

	/**
	 * Snapshot of the menu position taken in keyEvent before dispatch; handlers compare it against
	 * the item constants to decide what was chosen.
	 */
	private int currentItem;

	/**
	 * Play-menu item to highlight again when backing out of the difficulty or resume menu, or when
	 * goBackToMenu() returns from a fight flow.
	 */
	public int lastMenuItem;

	private int secondLastMenuItem;

	/**
	 * Pixel shift of the selection wings, cycled 0,1,2,3,4,3,2,1,0 by tick() while no message is
	 * shown.
	 */
	private int selection_mark_offset = 0;

	private int selection_mark_direction = 0;

	/**
	 * One of the STATE_ constants; setState() sets it together with music and header changes,
	 * while goToMenu and goBackToMenu assign it directly.
	 */
	public int state;

	private ChoiceWindow choiceWindow;

	/**
	 * While true, the choice window is drawn over the screen and keyEvent sends every pressed key
	 * to handleMsgWindowKeyPress.
	 */
	private boolean showMsg;

	/**
	 * Marks that the open window is the unlock notice built by displayUnlockablesIfNecessary.
	 */
	private boolean showNewUnlocked = false;

	/**
	 * Marks that the open window is the tutorial offer, so confirming starts the tutorial instead
	 * of the usual confirm action.
	 */
	private boolean showTutorialQuestion = false;

	/**
	 * Current frame, 0 or 1, of the two idle sprites: index 0 for the player side and 1 for the
	 * opponent side.
	 */
	private int[] idleFrames;

	/**
	 * Per-sprite tick counters; a sprite's frame flips whenever its counter reaches a multiple of
	 * the first idle delay.
	 */
	private int[] idleAnims;

	/**
	 * Highlighted grid slot from 0 to 8; in opponent selection it is the opponent being chosen.
	 */
	private int char_index;

	public SimpleMenu menu;

	public AnimatedHeader animHeader;

	/**
	 * Game tick of the last header rotation on the fighter selection screen.
	 */
	private int animHeaderLastChanged;

	private static boolean animHeaderTextChange;

	/**
	 * Minimum number of game ticks between two header rotations in character selection.
	 */
	private static final int ANIM_HEADER_CHANGE_TIME = 75;

	private ScrollTextBox textBox;

	/**
	 * While true, the scrolling text box covers the screen and receives all pressed keys.
	 */
	private boolean isTextBoxShowing;

	/**
	 * Displayed stat-bar fills in percent; tick() moves each one towards its target in steps of 5.
	 */
	private int[] attribs;

	/**
	 * When true, the right softkey on the versus screen returns straight to character selection
	 * instead of asking whether to save and quit.
	 */
	public boolean noQuitConfirmMessage = false;

	/**
	 * Digit sequences compared with the keys typed while the About text is open. CHAMPION unlocks
	 * all fighters and difficulties, and GLADIUS enables stepping through arcade fights.
	 */
	private static final String GLADIUS = "4523487";

	private static final String CHAMPION = "24267466";

	/**
	 * Digits typed so far in the current cheat window.
	 */
	private String cheatCode = "";

	/**
	 * Start time in ms of the current 3-second cheat window.
	 */
	private long lastCheatEntered = 0;

	/**
	 * Time in ms when the menu became active; keyEvent drops all input during the following 500
	 * ms.
	 */
	public long menuActivationTime = 0;

	/**
	 * Creates the helper objects; menu stays null until buildUpMenu() is called.
	 */
	public MainMenu() {
		showMsg = false;
		choiceWindow = new ChoiceWindow();
		animHeader = new AnimatedHeader();
		textBox = new ScrollTextBox("");
		isTextBoxShowing = false;

		char_index = 0;
		animHeaderLastChanged = 0;
		// Sized from fighter 0's attribute count, but tick() and drawStats() read only the first
		// four entries, so that count must be at least four.
		attribs = new int[DataStore.char_attributes[char_index].length];

		idleAnims = new int[2];
		// nextInt() % delay lies strictly between -delay and delay, so Math.abs gives a start
		// phase from 0 to delay-1 and the two idle animations begin at independent points of their
		// cycle.
		idleAnims[0] = Math.abs(Gladiator2D.rnd.nextInt()
				% Fighter.MAXIMUS_ANIM_DELAYS[0][0]);
		idleAnims[1] = Math.abs(Gladiator2D.rnd.nextInt()
				% Fighter.MAXIMUS_ANIM_DELAYS[0][0]);
		idleFrames = new int[2];
		idleFrames[0] = 0;
		idleFrames[1] = 0;
	}

	/**
	 * Advances one frame of animation for the header, text box, idle sprites, selection wings and
	 * stat bars; it changes no menu or game data.
	 */
	public void tick() {

		animHeader.tick();

		// Header rotation runs only on the fighter selection screen and only while nothing covers
		// it.
		if (!showMsg && !isTextBoxShowing && state == STATE_CHAR_SELECT) {
			// Example: if the last change was at tick 100, the next rotation happens once
			// Gladiator2D.tick reaches 176.
			if (animHeaderLastChanged + ANIM_HEADER_CHANGE_TIME < Gladiator2D.tick) {

				animHeaderLastChanged = Gladiator2D.tick;

				// animHeaderTextChange is static and flips on every check that finds the header
				// idle, even when no new text was set. setState() resets it so each selection
				// screen starts by showing the name.
				if (!animHeader.isAnimating()) {
					// Modes 0, 1 and 2 are set by the arcade, survival and training items in
					// handlePlayMenuKeypress. Each mode alternates its own record line with the
					// fighter name.
					switch (DataStore.g_game_mode) {
					case 0:
						if (animHeaderTextChange) {
							// The arcade best score is read from slot difficulty*2 of the
							// fighter's record row; the odd slot after it holds the award level.
							animHeader.setText(Gladiator2D.TEXT
									.getText(87)
									+ ": "
									+ DataStore.arcade_records[char_index][DataStore.difficulty
											* 2]);
						} else {
							if (!animHeader
									.getText()
									.equals(
											DataStore.FIGHTER_NAMES_MENU[char_index])) {
								animHeader
										.setText(DataStore.FIGHTER_NAMES_MENU[char_index]);
							}
						}
						break;
					case 1:
						if (animHeaderTextChange) {
							animHeader
									.setText(Gladiator2D.TEXT.getText(88)
											+ ": "
											+ DataStore.survival_records[char_index][0]
											+ " "
											+ Gladiator2D.TEXT.getText(38));
						} else {
							if (!animHeader
									.getText()
									.equals(
											DataStore.FIGHTER_NAMES_MENU[char_index])) {
								animHeader
										.setText(DataStore.FIGHTER_NAMES_MENU[char_index]);
							}
						}
						break;
					case 2:
						if (animHeaderTextChange) {
							animHeader.setText(Gladiator2D.TEXT.getText(11));
						} else {
							if (!animHeader
									.getText()
									.equals(
											DataStore.FIGHTER_NAMES_MENU[char_index])) {
								animHeader
										.setText(DataStore.FIGHTER_NAMES_MENU[char_index]);
							}
						}

						break;
					}
					animHeaderTextChange = !animHeaderTextChange;
				}
			}
		}
		textBox.tick();

		// Example: with a first delay of 10 and a start phase of 7, the frame flips on the third
		// tick and then every 10 ticks.
		for (int i = 0; i < idleAnims.length; i++) {
			idleAnims[i]++;
			if ((idleAnims[i]
					% Fighter.MAXIMUS_ANIM_DELAYS[0][0] == 0)) {
				idleFrames[i] = 1 - idleFrames[i];
			}
		}
		// tick message window clock for selection mark
		if (showMsg) {
			choiceWindow.tick();
		} // tick menu clock for selection mark
		else if (selection_mark_direction == 0) {
			selection_mark_offset++;
			if (selection_mark_offset > 3) {
				selection_mark_direction = 1;
			}
		} else {
			selection_mark_offset--;
			if (selection_mark_offset < 1) {
				selection_mark_direction = 0;
			}
		}

		// move the attributes step-wise to the right dimension
		if (state == STATE_CHAR_SELECT) {
			// The target is attribute*25 percent, so an attribute of 4 fills the bar and 3 gives
			// 75. Starting from 0, a bar reaches 75 after 15 ticks. When the highlight moves, the
			// bars slide from the old fighter's values instead of jumping.
			for (int i = 0; i < 4; i++) {
				if (attribs[i] < DataStore.char_attributes[char_index][i] * 25) {
					attribs[i] += 5;
					if (attribs[i] > DataStore.char_attributes[char_index][i] * 25) {
						attribs[i] = DataStore.char_attributes[char_index][i] * 25;
					}
				} else {
					if (attribs[i] > DataStore.char_attributes[char_index][i] * 25) {
						attribs[i] -= 5;
						if (attribs[i] < DataStore.char_attributes[char_index][i] * 25) {
							attribs[i] = DataStore.char_attributes[char_index][i] * 25;
						}
					}
				}
			}
		}
	}

	/**
	 * Drops every shared static image and sprite reference and requests garbage collection.
	 * Afterwards the draw methods would dereference null, except getMenuBorderHeight, which
	 * returns 0. The images must be assigned again before the next draw.
	 */
	public void cleanUp() {
		if (char_icons != null) {
			for (int i = 0; i < char_icons.length; i++) {
				char_icons[i] = null;
			}
		}
		char_icons = null;
		border = null;
		border_selected = null;
		disable = null;
		attributeBar = null;
		attributeJewel = null;
		versus = null;
		cross = null;
		arrow_vs = null;
		if (awards != null) {
			for (int i = 0; i < awards.length; i++) {
				awards[i] = null;
			}
		}
		awards = null;
		menu_bg = null;
		menu_border = null;
		gradient = null;
		menu_meander = null;
		gladiator_logo = null;
		menu_eagle = null;
		shadow = null;
		if (charIdles != null) {
			for (int i = 0; i < charIdles.length; i++) {
				for (int j = 0; j < charIdles[i].length; j++) {
					charIdles[i][j] = null;
				}
			}
		}
		charIdles = null;
		bg = null;

		choiceWindow.cleanUp();

		System.gc();
	}

	/**
	 * Single entry for presses and releases: after the debounce and cheat checks it maps the code
	 * and dispatches to the message window, the text box, or the handler for the state and
	 * submenu. Releases pass through the mapping but are otherwise ignored.
	 */
	public void keyEvent(int keyCode, boolean pressed) {

		// ignore all input for a short time after the menu was activated
		if (menuActivationTime + 500 > System.currentTimeMillis()) {
			return;
		}

		// cheat codes are only allowed while the about text is showing
		if (pressed && state == STATE_MENU
				&& menu.getCurrentMenu() == MENU_MAIN
				&& menu.getCurrentItem() == ITEM_ABOUT && isTextBoxShowing) {
			// The window restarts on the first key that comes more than 3000 ms after the last
			// restart. lastCheatEntered is not refreshed per key, so a whole code must be typed
			// within 3 seconds of its first digit.
			if (lastCheatEntered + 3000 < System.currentTimeMillis()) {
				lastCheatEntered = System.currentTimeMillis();
				cheatCode = "";
			}
			// MIDP codes 48 to 57 are KEY_NUM0 to KEY_NUM9; any other key adds nothing but still
			// runs the match below.
			switch (keyCode) {
			case 48:
				cheatCode += "0";
				break;
			case 49:
				cheatCode += "1";
				break;
			case 50:
				cheatCode += "2";
				break;
			case 51:
				cheatCode += "3";
				break;
			case 52:
				cheatCode += "4";
				break;
			case 53:
				cheatCode += "5";
				break;
			case 54:
				cheatCode += "6";
				break;
			case 55:
				cheatCode += "7";
				break;
			case 56:
				cheatCode += "8";
				break;
			case 57:
				cheatCode += "9";
				break;
			}

			// A full CHAMPION match marks fighter index 8 and difficulty level 2 as unlocked. It
			// also sets cheat_unlock, which leaves the Normal hint text out of the notice. It then
			// saves, closes the About text and raises the unlock notice.
			if (cheatCode.compareTo(CHAMPION) == 0) {
				cheatCode = "";

				DataStore.unlocked_character = 8;
				DataStore.unlocked_difficulty = 2;

				DataStore.cheat_unlock = true;
				// rebuild the menu to unlock all items on it
				buildUpMenu();

				DataStore.saveRecords();

				isTextBoxShowing = false;
				displayUnlockablesIfNecessary();

				return;
			} else if (cheatCode.compareTo(GLADIUS) == 0) {
				cheatCode = "";
				DataStore.cheat_fight = true;
				isTextBoxShowing = false;
			} else {
				// clear the buffer once it no longer matches the start of a
				// cheat code
				String champion = CHAMPION;
				String gladius = GLADIUS;
				// Example: 2 then 4 keeps "24" because it starts CHAMPION, but a following 9 makes
				// "249", which starts neither code, so the buffer is emptied and that 9 is lost
				// rather than starting a new attempt.
				if (!champion.startsWith(cheatCode)
						&& !gladius.startsWith(cheatCode)) {
					cheatCode = "";
				}
			}
		}

		// these raw key codes are handled directly, all others are mapped
		// to game actions
		if (keyCode == GCanvas.LEFT_SOFTKEY
				|| keyCode == GCanvas.RIGHT_SOFTKEY
				|| keyCode == 42
				|| keyCode == 52
				|| keyCode == 54
				|| keyCode == 53
				|| keyCode == 50
				|| keyCode == 56) {
		} else {
			// Codes other than the softkeys, star (42) and digits 2, 4, 5, 6 and 8 become MIDP
			// game actions here. getGameAction throws IllegalArgumentException for codes the
			// canvas does not know, and such keys are dropped. Keeping those digits raw is why
			// handlers test both forms.
			try {
				keyCode = GCanvas.getInstance().getGameAction(keyCode);
			} catch (Exception ex ) {
				return;
			}
		}

		// handle message windows, if they are activated
		if (pressed) {
			// handle displaying of some message
			if (showMsg) {
				// A message window or text box takes precedence over every state, so the screen
				// underneath receives no keys while one is open.
				handleMsgWindowKeyPress(keyCode);
				return;
			}
			if (isTextBoxShowing) {
				handleTextBoxKeyPress(keyCode);
				return;
			}
			switch (state) {
			case STATE_MENU:
				// The menu position is captured before dispatch, and handlers read these fields as
				// the item the key acted on.
				currentMenu = menu.getCurrentMenu();
				currentItem = menu.getCurrentItem();
				switch (currentMenu) {
				case MENU_MAIN:
					handleMainMenuKeypress(keyCode);
					break;
				case MENU_PLAY:
					handlePlayMenuKeypress(keyCode);
					break;
				case MENU_OPTIONS:
					handleOptionsKeyPress(keyCode);
					break;
				case MENU_DIFFICULTY:
					handleDifficultyMenuKeyPress(keyCode);
					break;
				case MENU_HELP:
					handleHelpMenuKeyPress(keyCode);
					break;
				case MENU_RESUME:
					handleResumeMenuKeypress(keyCode);
					break;
				case MENU_LANGUAGE:
					handleLanguageKeyPress(keyCode);
					break;
				}
				break;
			case STATE_CHAR_SELECT:
				handleSelectCharacterKeyPress(keyCode, true);
				break;
			case STATE_CHAR_INFO:
				// do nothing, nothing is here yet
				break;
			case STATE_VERSUS:
				handleVersusKeyPress(keyCode);
				break;
			case STATE_ENEMY_SELECT:
				handleSelectCharacterKeyPress(keyCode, false);
				break;
			}
		}
	}

	/**
	 * Softkeys need no separate path because keyEvent passes both softkey codes through without
	 * mapping them.
	 */
	public void softKeyEvent(int keyCode, boolean pressed) {
		// forward softkeys to normal method;
		keyEvent(keyCode, pressed);
	}

	/**
	 * On the versus screen, right softkey asks to save and quit, or returns to character selection
	 * when noQuitConfirmMessage is set. Fire starts the fight. With cheat_fight, left and right
	 * step g_current_fight along the ladder and reload the opponent from the player's
	 * arcade_opponents row.
	 */
	private void handleVersusKeyPress(int key) {
		switch (key) {
		case GCanvas.RIGHT_SOFTKEY:
			if (!noQuitConfirmMessage) {
				if (!showMsg) {
					choiceWindow.set(Gladiator2D.TEXT.getText(49), true);
					showMsg = true;
				}
			} else {
				setState(STATE_CHAR_SELECT);
				animHeader.setText(Gladiator2D.TEXT.getText(16));
			}
			break;
		case GCanvas.LEFT_SOFTKEY:
		case 8:
		case 53:
			Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_FIGHT, null);
			break;
		case 2:
		case 52:
			// walk through the stages manually, if in cheat mode
			if (DataStore.cheat_fight) {
				if (DataStore.g_current_fight > 0) {
					DataStore.g_current_fight--;
					DataStore.opponentChar = DataStore.arcade_opponents[DataStore.playerChar][DataStore.g_current_fight];
				}
			}
			break;
		case 5:
		case 54:
			// walk through the stages manually
			if (DataStore.cheat_fight) {
				// The upper bound uses the length of row 0, so every fighter's ladder is treated
				// as being as long as the first.
				if (DataStore.g_current_fight < DataStore.arcade_opponents[0].length - 1) {
					DataStore.g_current_fight++;
					DataStore.opponentChar = DataStore.arcade_opponents[DataStore.playerChar][DataStore.g_current_fight];
				}
			}
			break;
		}
	}

	/**
	 * Moves the highlight over the portrait grid and acts on it. char_select is true when choosing
	 * the player and false when choosing the opponent, where locked fighters may also be picked.
	 * Movement works on a local index written back to char_index at the end, and branches that
	 * start a fight or change state return early.
	 */
	private void handleSelectCharacterKeyPress(int key, boolean char_select) {
		int index = char_index;
		int start_index = char_index;
		switch (key) {
		case GCanvas.RIGHT_SOFTKEY:
			// In arcade, back always leaves to the menu; in the other modes it first steps back
			// from opponent to player selection. There the chosen player is restored after
			// setState, which zeroes char_index, and the early return keeps the last line from
			// overwriting it.
			if (DataStore.g_game_mode == 0) {
				goToMenu();
			} else {
				if (state == STATE_ENEMY_SELECT) {
					setState(STATE_CHAR_SELECT);
					char_index = DataStore.playerChar;
					animHeader.setText(Gladiator2D.TEXT.getText(16));
					return;
				} else {
					goToMenu();
				}
			}
			break;
		case GCanvas.LEFT_SOFTKEY:
			if (char_select) {
				// Opens the text box with the fighter's record and reputation for the current mode
				// and difficulty; a locked slot opens nothing.
				if (char_index <= DataStore.unlocked_character) {
					if (DataStore.g_game_mode == 0) {
						initTextBox(textBox, DataStore.FIGHTER_NAMES[char_index],
								Gladiator2D.TEXT.getText(87)
										+ ": "
										+ DataStore.arcade_records[char_index][DataStore.difficulty
												* 2]
										+ "\n"
										+ Gladiator2D.TEXT.getText(90)
										+ ": "
										+ getReputation(
												DataStore.g_game_mode,
												DataStore.difficulty, char_index)
										+ "\n\n"
										+ getDiscriptionText(char_index));
					} else if (DataStore.g_game_mode == 1) {
						initTextBox(textBox, DataStore.FIGHTER_NAMES[char_index],
								Gladiator2D.TEXT.getText(88)
										+ ": "
										+ DataStore.survival_records[char_index][0]
										+ " "
										+ Gladiator2D.TEXT.getText(38)
										+ "\n"
										+ Gladiator2D.TEXT.getText(90)
										+ ": "
										+ getReputation(
												DataStore.g_game_mode,
												DataStore.difficulty, char_index)
										+ "\n\n"
										+ getDiscriptionText(char_index));
					} else {
						initTextBox(textBox, DataStore.FIGHTER_NAMES[char_index],
								getDiscriptionText(char_index));
					}
				}
				break;
			} else {
				DataStore.opponentChar = char_index;
				Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_FIGHT, null);
				return;
			}
		case 1:
		case 6:
		case 50:
		case 56: {
			start_index = index;
			// Rows hold 5 and 4 portraits when all nine fighters are unlocked, otherwise 4 and 4,
			// as drawn by drawCharacterPortraitSelection. Example with nine: slot 4 + 5 = 9 is
			// clamped to 8, and slot 6 - 5 = 1. With eight: slot 2 + 4 = 6.
			int divider = 5;
			if (DataStore.unlocked_character < 8) {
				divider = 4;
			}
			// move to the other row; the lower row holds one portrait less
			// than the upper one while the last fighter is unlocked
			if (index < divider) {
				index += divider;
				if (index == 9) {
					index = 8;
				}
				if (index == 8 && DataStore.unlocked_character < 8) {
					index = 7;
				}
			} else {
				index -= divider;
			}

			// In player selection, a move onto a locked slot is cancelled and the highlight stays.
			// The header shows the new name only on the player screen; in opponent selection it
			// keeps text 17, set on entry.
			if ((index > DataStore.unlocked_character) && char_select) {
				index = start_index;
			} else {
				if (state == STATE_CHAR_SELECT) {
					animHeader.setText(DataStore.FIGHTER_NAMES_MENU[index]);
				}
			}
			break;
		}
		case 2:
		case 52: {
			start_index = index;
			index--;
			// Left wraps from slot 0 to the last slot: 8 with nine fighters, 7 with eight.
			if (index == -1) {
				index = 8;
			}
			if (index == 8
					&& DataStore.unlocked_character < 8) {
				index = 7;
			}

			if ((index) > DataStore.unlocked_character && char_select) {
				index = start_index;
			} else {
				if (state == STATE_CHAR_SELECT) {
					animHeader.setText(DataStore.FIGHTER_NAMES_MENU[index]);
				}
			}
			break;
		}
		case 5:
		case 54:
			// Right wraps past the last slot to 0; a locked slot in player selection cancels the
			// move by stepping back one.
			index++;
			if ((index) == 9
					|| ((index) == 8 && DataStore.unlocked_character < 8)) {
				index = 0;
			}

			if ((index) > DataStore.unlocked_character && char_select) {
				index--;
			} else {
				if (state == STATE_CHAR_SELECT) {
					animHeader.setText(DataStore.FIGHTER_NAMES_MENU[index]);
				}
			}
			break;
		case 8:
		case 53:
			switch (state) {
			case STATE_CHAR_SELECT:
				// Fire on an unlocked slot fixes the player. Training (mode 2) continues to
				// opponent selection, and survival (mode 1) prepares the run and starts the fight.
				// Arcade (mode 0) prepares the ladder and shows the versus screen.
				if (index <= DataStore.unlocked_character) {
					DataStore.playerChar = index;
					if (DataStore.g_game_mode == 2) {
						setState(STATE_ENEMY_SELECT);
						animHeader.setText(Gladiator2D.TEXT.getText(17));
					}
					if (DataStore.g_game_mode == 1) {
						Gladiator2D.fightScreen.arena.initSurvivalMode();
						Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_FIGHT, null);
					}
					if (DataStore.g_game_mode == 0) {
						Gladiator2D.fightScreen.arena.initArcadeMode();
						setState(STATE_VERSUS);
					}
				}
				break;
			case STATE_ENEMY_SELECT:
				DataStore.opponentChar = index;
				Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_FIGHT, null);
				break;
			}
			return;
		}
		// Reached only by movement keys and by the info and back keys that do not return early.
		char_index = index;
	}

	/**
	 * Only back and the scroll keys act while the text box is open; fire does nothing.
	 */
	private void handleTextBoxKeyPress(int keyCode) {
		switch (keyCode) {
		case GCanvas.RIGHT_SOFTKEY:
			// go back from the text-box screen
			isTextBoxShowing = false;
			break;
		case 1:
		case 50:
			textBox.up();
			break;
		case 6:
		case 56:
			textBox.down();
			break;
		}
	}

	/**
	 * Right softkey dismisses the window without acting. Left softkey or fire dismisses it and, if
	 * fire() reports a confirmed choice, performs the action of the question that opened it. That
	 * is starting the tutorial, saving and quitting from the versus screen, quitting from the main
	 * menu, or discarding the saved game from the resume menu.
	 */
	private void handleMsgWindowKeyPress(int keyCode) {
		switch (keyCode) {
		case GCanvas.RIGHT_SOFTKEY:
			showMsg = false;
			showNewUnlocked = false;
			break;
		case GCanvas.LEFT_SOFTKEY:
		case 8:
		case 53:
			showMsg = false;
			showNewUnlocked = false;

			// A declined tutorial offer carries on with the Play selection that raised it.
			if (showTutorialQuestion) {
				showTutorialQuestion = false;
				if (choiceWindow.fire()) {
					Gladiator2D.fightScreen.arena.initTutorial();
					Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_FIGHT, null);
				} else {
					menu.select();
					animHeader.setText(getMenuText());
				}
				return;
			}

			if (choiceWindow.fire()) {
				if (state == STATE_VERSUS) {
					if (choiceWindow.fire()) {
						saveGameDuringVersusScreen();
						goBackToMenu();
					}

					break;
				} else {
					switch (menu.getCurrentMenu()) {
					case MENU_MAIN:
						if (!showNewUnlocked) {
							Gladiator2D.getInstance().close();
						}
						break;
					case MENU_RESUME:
						// Confirming a new game from the resume menu clears the resume flag and
						// deletes the stored game of the current mode, so it cannot be resumed
						// later.
						DataStore.resume_last_game = false;
						DataStore.deleteLastGame(DataStore.g_game_mode);
						if (DataStore.g_game_mode == 0) {
							// Arcade continues to difficulty selection; survival goes straight to
							// the fighter grid.
							menu.setCurrentMenu(MENU_DIFFICULTY, 0);
							animHeader.setText(getMenuText());
						} else {
							setState(STATE_CHAR_SELECT);
							animHeader
									.setText(Gladiator2D.TEXT.getText(16));
						}
						break;
					}
				}

			}
			break;
		case 1:
		case 50:
			choiceWindow.up();
			break;
		case 6:
		case 56:
			choiceWindow.down();
			break;
		}
	}

	/**
	 * The chosen item index becomes DataStore.difficulty before the fighter grid opens; back
	 * returns to the Play menu with lastMenuItem highlighted.
	 */
	private void handleDifficultyMenuKeyPress(int keyCode) {
		String t;
		switch (keyCode) {

		case GCanvas.RIGHT_SOFTKEY:
			menu.back(lastMenuItem);
			animHeader.setText(getMenuText());
			break;
		case GCanvas.LEFT_SOFTKEY:
		case 8:
		case 53:
			DataStore.difficulty = menu.getCurrentItem();
			setState(STATE_CHAR_SELECT);
			animHeader.setText(Gladiator2D.TEXT.getText(16));
			break;
		case 1:
		case 50:

			// Landing on the Normal entry while unlocked_difficulty is 0 is undone by the opposite
			// move, so the highlight cannot rest on a locked Normal.
			menu.up();
			t = menu.getItemAt(menu.getCurrentItem()).getText();
			if (t.equals(Gladiator2D.TEXT.getText(14))
					&& DataStore.unlocked_difficulty == 0) {
				menu.down();
			}
			t = null;
			break;
		case 6:
		case 56:

			menu.down();
			t = menu.getItemAt(menu.getCurrentItem()).getText();

			if (t.equals(Gladiator2D.TEXT.getText(14))
					&& DataStore.unlocked_difficulty == 0) {
				menu.up();
			}
			t = null;
			break;
		}
	}

	/**
	 * Handles the Play menu. Arcade and survival check for a saved game of their mode before
	 * deciding which screen comes next, and each choice records its item in lastMenuItem for the
	 * way back.
	 */
	private void handlePlayMenuKeypress(int keyCode) {
		handleMenuMovementKeys(keyCode);

		switch (keyCode) {
		case GCanvas.RIGHT_SOFTKEY:
			menu.back(0);
			animHeader.setText("");
			break;
		case GCanvas.LEFT_SOFTKEY:
		case 8:
		case 53:
			// Training needs no save check and goes straight to difficulty selection with the
			// first item highlighted.
			if (currentItem == ITEM_TRAINING) {
				DataStore.g_game_mode = 2;
				lastMenuItem = currentItem;
				menu.setCurrentMenu(MENU_DIFFICULTY, 0);
				animHeader.setText(getMenuText());
			}

			if (currentItem == ITEM_ARCADE) {
				// Arcade enters the resume menu through select(). With no saved game it
				// immediately selects the resume menu's second item, which the tree in buildUpMenu
				// maps to the difficulty menu. The player then never sees the resume choices.
				boolean saveGameExists = DataStore
						.loadLastGame(0);
				DataStore.g_game_mode = 0;
				menu.select();

				lastMenuItem = currentItem;
				if (!saveGameExists) {
					menu.setCurrentMenu(menu.getCurrentMenu(), 1);
					menu.select();
					noQuitConfirmMessage = true;
				} else {
					// With a save present, the stored mode, ladder position, fighters, fame and
					// difficulty are loaded so the resume menu can continue them.
					loadGlobalFightData();
				}
				animHeader.setText(getMenuText());
			}

			if (currentItem == ITEM_SURVIVAL) {
				DataStore.g_game_mode = 1;
				lastMenuItem = currentItem;
				// Survival shows the resume menu only when a saved survival game exists; otherwise
				// it opens the fighter grid directly, with no difficulty selection.
				if (DataStore.loadLastGame(1)) {
					loadGlobalFightData();
					menu.setCurrentMenu(MENU_RESUME, 0);
					animHeader.setText(getMenuText());
				} else {
					setState(STATE_CHAR_SELECT);
					animHeader.setText(Gladiator2D.TEXT.getText(16));
				}
			}
			break;
		}
	}

	/**
	 * Handles the root menu: About opens the text box, Quit asks for confirmation, and the other
	 * items open their submenu.
	 */
	private void handleMainMenuKeypress(int keyCode) {
		handleMenuMovementKeys(keyCode);

		switch (keyCode) {
		case GCanvas.LEFT_SOFTKEY:
		case 8:
		case 53:
			switch (currentItem) {
			case ITEM_ABOUT:
				// The About box shows the MIDlet-Version property from the application descriptor
				// followed by text 32; while it is open, keyEvent also collects cheat digits.
				initTextBox(textBox, Gladiator2D.TEXT.getText(3),
						"v"
								+ GladiatorMidlet.instance
										.getAppProperty("MIDlet-Version")
								+ "\n\n"
								+ Gladiator2D.TEXT.getText(32)
								+ "\n");
				break;
			case ITEM_QUIT:
				// repainting will show the quit-confirmation screen,
				// as showMsg is true
				choiceWindow.set(Gladiator2D.TEXT.getText(48), true);
				showMsg = true;
				break;
			default:
				// The first choice of Play offers the tutorial instead of opening the menu.
				// start_tutorial is cleared and saved before asking, so the offer appears at most
				// once even if the game is closed at the question.
				if (menu.getCurrentItem() == ITEM_PLAY
						&& DataStore.start_tutorial) {
					DataStore.start_tutorial = false;
					DataStore.saveRecords();
					if (choiceWindow == null) {
						choiceWindow = new ChoiceWindow();
					}
					choiceWindow.set(Gladiator2D.TEXT.getText(156), true);
					choiceWindow.up();
					showTutorialQuestion = true;
					showMsg = true;
				} else {
					menu.select();
					// Each time Options opens, the sound and vibration toggles are reloaded from
					// DataStore, so they show the stored values even if those changed after
					// buildUpMenu read them.
					if(menu.getCurrentMenu()==MENU_OPTIONS)
					{
						menu.getItemAt(ITEM_SOUND).setToggleIndex(DataStore.opt_soundVolume);
						menu.getItemAt(ITEM_VIBRATION).setToggleIndex(DataStore.opt_vibration?0:1);
					}
					animHeader.setText(getMenuText());
				}
			}
			break;
		}
	}

	/**
	 * Item 0 resumes: arcade restores the ladder position and player from the resume fields and
	 * shows the versus screen, while survival starts the fight with resume_last_game set. Item 1
	 * first asks for confirmation, which handleMsgWindowKeyPress handles.
	 */
	private void handleResumeMenuKeypress(int keyCode) {
		handleMenuMovementKeys(keyCode);
		switch (keyCode) {
		case GCanvas.RIGHT_SOFTKEY:
			menu.back(lastMenuItem);
			animHeader.setText(getMenuText());
			break;
		case GCanvas.LEFT_SOFTKEY:
		case 8:
		case 53:
			if (menu.getCurrentItem() == 0) {
				if (DataStore.g_game_mode == 0) {
					noQuitConfirmMessage = true;
					DataStore.resume_last_game = true;
					DataStore.g_current_fight = DataStore.resume_current_fight;
					DataStore.playerChar = DataStore.resume_char_id;
					setState(STATE_VERSUS);
				}
				if (DataStore.g_game_mode == 1) {
					DataStore.resume_last_game = true;
					Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_FIGHT, null);
				}
			} else {
				choiceWindow.set(Gladiator2D.TEXT.getText(47), true);
				noQuitConfirmMessage = true;
				showMsg = true;
			}
			break;
		}
	}

	private void handleLanguageKeyPress(int keyCode) {
		handleMenuMovementKeys(keyCode);

		switch (keyCode) {
		case GCanvas.RIGHT_SOFTKEY:
			// back() takes the item to highlight in the parent menu, here the Language entry of
			// Options.
			menu.back(ITEM_LANGUAGE);
			animHeader.setText(getMenuText());
			break;
		case GCanvas.LEFT_SOFTKEY:
		case 8:
		case 53:
			// The item index is the language id, in the order of langMenu in buildUpMenu.
			DataStore.language = menu.getCurrentItem();
			// The loader's language change saves the settings.
			Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_CHANGE_LANGUAGE, this);
			break;
		}
	}

	/**
	 * Instructions and controls open text boxes, while the tutorial starts a fight at once.
	 */
	private void handleHelpMenuKeyPress(int keyCode) {
		handleMenuMovementKeys(keyCode);
		switch (keyCode) {
		case GCanvas.RIGHT_SOFTKEY:
			// The argument is an item index in the root menu.
			menu.back(ITEM_HELP);
			animHeader.setText("");
			break;
		case 53:
		case 8:
		case GCanvas.LEFT_SOFTKEY:
			switch (currentItem) {
			case ITEM_INSTRUCTIONS:
				initTextBox(textBox, Gladiator2D.TEXT.getText(24),
						Gladiator2D.TEXT.getText(46));
				break;
			case ITEM_CONTROLS:
				initTextBox(textBox, Gladiator2D.TEXT.getText(22),
						Gladiator2D.TEXT.getText(45));
				break;
			case ITEM_TUTORIAL:
				Gladiator2D.fightScreen.arena.initTutorial();
				Gladiator2D.getInstance().handleEvent(Gladiator2D.EVENT_LOADUP_FIGHT, null);
				break;
			}
		}
	}

	/**
	 * Right and left change the current toggle and apply it at once through optionsToggle. Fire
	 * toggles forward like right, except on Language, which opens the language submenu; nothing is
	 * saved here.
	 */
	private void handleOptionsKeyPress(int keyCode) {
		handleMenuMovementKeys(keyCode);
		switch (keyCode) {
		case GCanvas.RIGHT_SOFTKEY:
			menu.back(ITEM_OPTIONS);
			animHeader.setText("");
			break;
		case 53:
		case 8:
		case GCanvas.LEFT_SOFTKEY:
			if (currentItem == ITEM_LANGUAGE) {
				menu.select();
				animHeader.setText(getMenuText());
				break;
			}
			// all other items are toggled like with the right key
		case 5:
		case 54: {
			menu.right();
			optionsToggle(0, currentItem, menu.getItemAt(menu.getCurrentItem())
					.getToggleIndex());
			break;
		}
		case 2:
		case 52:
			menu.left();
			optionsToggle(0, currentItem, menu.getItemAt(menu.getCurrentItem())
					.getToggleIndex());
			break;
		}
	}

	/**
	 * Shared up and down handling for list menus; it runs before each handler's own switch, whose
	 * cases use other keys.
	 */
	private void handleMenuMovementKeys(int keyCode) {
		switch (keyCode) {
		case 1:
		case 50:
			menu.up();
			break;
		case 6:
		case 56:
			menu.down();
			break;
		}
	}

	/**
	 * Loads the title and text, restarts the fade-in and scroll position, then sets
	 * isTextBoxShowing so keyEvent routes keys to the box and drawScreen paints it.
	 */
	private void initTextBox(ScrollTextBox box, String title, String text) {
		box.setText(text);
		box.setTitle(title);
		box.fadeIn();
		box.resetScrollBar();

		isTextBoxShowing = true;
	}

	/**
	 * Returns from the fighter or versus screens to the menu: mode 4 goes back with item 0, and
	 * other modes highlight lastMenuItem. It sets state directly, so unlike setState(STATE_MENU)
	 * it neither shows unlock notices nor changes music.
	 */
	public void goBackToMenu() {
		if (DataStore.g_game_mode == 4) {
			menu.back(0);
		} else {
			menu.back(lastMenuItem);
		}
		state = STATE_MENU;
		animHeader.setText(getMenuText());
	}

	/**
	 * Switches to menu state and keeps the current submenu, also without setState's music and
	 * unlock handling.
	 */
	public void goToMenu() {
		state = STATE_MENU;
		animHeader.setText(getMenuText());
	}

	/**
	 * Header title for the current submenu; the root and any menu without an entry get an empty
	 * header.
	 */
	private String getMenuText() {
		switch (menu.getCurrentMenu()) {
		case MENU_OPTIONS:
			return Gladiator2D.TEXT.getText(1);
		case MENU_HELP:
			return Gladiator2D.TEXT.getText(2);
		case MENU_PLAY:
			return Gladiator2D.TEXT.getText(7);
		case MENU_DIFFICULTY:
			return Gladiator2D.TEXT.getText(12);
		case MENU_RESUME:
			return Gladiator2D.TEXT.getText(18);
		case MENU_LANGUAGE:
			return Gladiator2D.TEXT.getText(19);
		case MENU_BLUETOOTH:
			return Gladiator2D.TEXT.getText(59);
		case MENU_SERVER_SELECT:
			return Gladiator2D.TEXT.getText(60);
		}
		return "";
	}

	/**
	 * Maps fighter index 0 to 8 to its description text id; the ids are not in fighter order.
	 */
	private String getDiscriptionText(int id) {
		switch (id) {
		case 0:
			return Gladiator2D.TEXT.getText(70);
		case 1:
			return Gladiator2D.TEXT.getText(65);
		case 2:
			return Gladiator2D.TEXT.getText(69);
		case 3:
			return Gladiator2D.TEXT.getText(66);
		case 4:
			return Gladiator2D.TEXT.getText(73);
		case 5:
			return Gladiator2D.TEXT.getText(68);
		case 6:
			return Gladiator2D.TEXT.getText(72);
		case 7:
			return Gladiator2D.TEXT.getText(71);
		case 8:
			return Gladiator2D.TEXT.getText(67);
		}
		return "wrong id";
	}

	/**
	 * Arcade reads the award level at slot difficulty*2+1 and maps 0 to 3 onto texts 91 to 94.
	 * Survival ranks the best count: below 3 gives 91, 3 or 4 gives 92, 5 to 7 gives 93, and 8 or
	 * more gives 94. Other modes and arcade levels outside 0 to 3 fall back to 91.
	 */
	private String getReputation(int mode, int difficulty, int character) {
		// check the rating of the char
		if (mode == 0) {
			// get normal reward from arcade mode
			switch (DataStore.arcade_records[character][difficulty
					* 2 + 1]) {
			case 0:
				return Gladiator2D.TEXT.getText(91);
			case 1:
				return Gladiator2D.TEXT.getText(92);
			case 2:
				return Gladiator2D.TEXT.getText(93);
			case 3:
				return Gladiator2D.TEXT.getText(94);
			}
		} else if (mode == 1) {
			if (DataStore.survival_records[character][0] >= 3) {
				if (DataStore.survival_records[character][0] < 5) {
					return Gladiator2D.TEXT.getText(92);
				} else if (DataStore.survival_records[character][0] < 8) {
					return Gladiator2D.TEXT.getText(93);
				} else {
					return Gladiator2D.TEXT.getText(94);
				}
			}
		}
		return Gladiator2D.TEXT.getText(91);
	}

	/**
	 * Rebuilds the whole menu tree from the current texts and unlock state, replacing the old
	 * SimpleMenu and returning to the root. It is called again after unlocks change, as the cheat
	 * does, so the Hard entry appears.
	 */
	public void buildUpMenu() {
		state = STATE_MENU;
		currentMenu = 0;
		currentItem = 0;

		menu = new SimpleMenu();

		int rootItemCount = 5;
		// Root items are filled out of order, but their indexes 0 to 4 match ITEM_PLAY to
		// ITEM_QUIT.
		MenuItem[] rootMenu = new MenuItem[rootItemCount];
		rootMenu[0] = new MenuItem(Gladiator2D.TEXT.getText(0), null);
		rootMenu[1] = new MenuItem(Gladiator2D.TEXT.getText(1), null);
		rootMenu[3] = new MenuItem(Gladiator2D.TEXT.getText(3), null);
		rootMenu[2] = new MenuItem(Gladiator2D.TEXT.getText(2), null);
		rootMenu[4] = new MenuItem(Gladiator2D.TEXT.getText(4), null);

		int menu_length = 3;
		MenuItem[] playMenu = new MenuItem[menu_length];
		playMenu[ITEM_ARCADE] = new MenuItem(Gladiator2D.TEXT.getText(8), null);
		playMenu[ITEM_SURVIVAL] = new MenuItem(Gladiator2D.TEXT.getText(9), null);

		playMenu[ITEM_TRAINING] = new MenuItem(Gladiator2D.TEXT.getText(11), null);
		MenuItem[] difficultyMenu;
		// Hard is added only once unlocked_difficulty exceeds 1. Normal is always listed; the key
		// handler blocks it and drawMenu strikes it through while unlocked_difficulty is 0.
		if (DataStore.unlocked_difficulty > 1) {
			difficultyMenu = new MenuItem[3];
			difficultyMenu[ITEM_HARD] = new MenuItem(Gladiator2D.TEXT.getText(15), null);
		} else {
			difficultyMenu = new MenuItem[2];
		}
		difficultyMenu[ITEM_EASY] = new MenuItem(Gladiator2D.TEXT.getText(13), null);
		difficultyMenu[ITEM_NORMAL] = new MenuItem(Gladiator2D.TEXT.getText(14), null);

		MenuItem[] resumeMenu = new MenuItem[2];
		resumeMenu[0] = new MenuItem(Gladiator2D.TEXT.getText(20), null);
		resumeMenu[1] = new MenuItem(Gladiator2D.TEXT.getText(21), null);

		MenuItem[] moreGamesMenu = new MenuItem[1];
		moreGamesMenu[0] = new MenuItem(null, null);

		MenuItem[] aboutMenu = new MenuItem[1];
		aboutMenu[0] = new MenuItem(null, null);

		MenuItem[] helpMenu = new MenuItem[3];
		helpMenu[0] = new MenuItem(Gladiator2D.TEXT.getText(24), null);
		helpMenu[1] = new MenuItem(Gladiator2D.TEXT.getText(22), null);
		helpMenu[2] = new MenuItem(Gladiator2D.TEXT.getText(23), null);

		MenuItem[] controlsMenu = new MenuItem[1];
		controlsMenu[0] = new MenuItem(null, null);

		MenuItem[] instructionsMenu = new MenuItem[1];
		instructionsMenu[0] = new MenuItem(null, null);

		MenuItem[] optionsMenu = new MenuItem[4];

		optionsMenu[3] = new MenuItem(Gladiator2D.TEXT.getText(25), null);

		// Sound lists texts 27 then 28 and vibration the reverse, and each index is stored as is.
		// So sound index 0 is opt_soundVolume 0, which stops the music, while vibration index 0
		// means vibration on.
		optionsMenu[0] = new MenuItem(Gladiator2D.TEXT.getText(26),
				new String[] {Gladiator2D.TEXT.getText(27),Gladiator2D.TEXT.getText(28) });
		optionsMenu[1] = new MenuItem(Gladiator2D.TEXT.getText(29),
				new String[] {Gladiator2D.TEXT.getText(28),Gladiator2D.TEXT.getText(27) });
		
		// The time-limit index becomes DataStore.g_timeLimit, which saveGameDuringVersusScreen
		// uses to index round_time.
		optionsMenu[2] = new MenuItem(
				Gladiator2D.TEXT.getText(30) + ":",
				new String[] { Gladiator2D.TEXT.getText(31),
						"60s", "90s" });
		optionsMenu[2].setToggleIndex(DataStore.g_timeLimit);

		optionsMenu[0].setToggleIndex(DataStore.opt_soundVolume);
		if(DataStore.opt_vibration)
		{
			optionsMenu[1].setToggleIndex(0);
		}
		else
		{
			optionsMenu[1].setToggleIndex(1);
			
		}
		MenuItem[] langMenu = new MenuItem[5];
		// Language names are fixed strings; their positions are the ids stored in
		// DataStore.language.
		langMenu[0] = new MenuItem("English", null);
		langMenu[1] = new MenuItem("Deutsch", null);
		langMenu[2] = new MenuItem("Fran\u00e7ais", null);
		langMenu[3] = new MenuItem("Italiano", null);
		langMenu[4] = new MenuItem("Espa\u00f1ol", null);

		// Each int array lists the item indexes chosen from the root to reach that submenu. {1, 3}
		// is Options then its fourth item, Language, and {0, ITEM_ARCADE, 1} is Play, Arcade, then
		// resume item 1. The resume and difficulty item arrays are each registered under two
		// paths.
		menu.addMenu(MENU_MAIN, null, rootMenu);
		menu.addMenu(MENU_PLAY, new int[] { 0 }, playMenu);
		menu.addMenu(MENU_RESUME, new int[] { 0, ITEM_ARCADE }, resumeMenu);
		menu.addMenu(MENU_RESUME, new int[] { 0, ITEM_SURVIVAL }, resumeMenu);
		menu.addMenu(MENU_DIFFICULTY, new int[] { 0, ITEM_ARCADE, 1 },
				difficultyMenu);
		menu.addMenu(MENU_DIFFICULTY, new int[] { 0, ITEM_TRAINING },
				difficultyMenu);
		menu.addMenu(MENU_OPTIONS, new int[] { 1 }, optionsMenu);
		menu.addMenu(MENU_LANGUAGE, new int[] { 1, 3 }, langMenu);
		menu.addMenu(MENU_ABOUT, new int[] { 3 }, aboutMenu);
		menu.addMenu(MENU_HELP, new int[] { 2 }, helpMenu);
		menu.addMenu(MENU_CONTROLS, new int[] { 2, ITEM_CONTROLS },
				controlsMenu);
		menu.addMenu(MENU_CONTROLS, new int[] { 2, ITEM_INSTRUCTIONS },
				instructionsMenu);
		menu.setCurrentMenu(currentMenu, currentItem);
	}

	/**
	 * Applies a toggle change at once to DataStore and to the running sound or vibration; only the
	 * Options menu reacts.
	 */
	private void optionsToggle(int key, int currentItem, int toggleIndex) {
		switch (menu.getCurrentMenu()) {
		case MENU_OPTIONS:
			switch (currentItem) {
			case ITEM_SOUND:
				DataStore.opt_soundVolume = toggleIndex;

				// stop the music when the sound is switched off, restart it
				// when it is switched on
				if (toggleIndex == 0) {
					Gladiator2D.sound.stop();
				} else if (toggleIndex == 1) {
					Gladiator2D.sound.playMusic(17);
				}
				Gladiator2D.sound.setVolume(DataStore.opt_soundVolume);
				break;
			case ITEM_VIBRATION:
				// Index 0 turns vibration on, and the device vibrates once when it does.
				DataStore.opt_vibration = (toggleIndex ==0);
				if (DataStore.opt_vibration) {
					Gladiator2D.getInstance().vibrate();
				}
				break;
			case ITEM_TIME_LIMIT:
				DataStore.g_timeLimit = toggleIndex;

				break;
			}
			break;
		}
	}

	/**
	 * Draws a four-pixel rule ending on row y: three colours on rows y-3 to y-1 and black on y.
	 * drawBox, drawRedBox and drawMenuTop repeat the same colour sequence.
	 */
	public static void drawLines(Graphics g, int x, int y, int width) {
		g.setColor(0x311808);
		g.drawLine(x, y - 3, x + width - 1, y - 3);

		g.setColor(0x816141);
		g.drawLine(x, y - 2, x + width - 1, y - 2);

		g.setColor(0x462912);
		g.drawLine(x, y - 1, x + width - 1, y - 1);

		g.setColor(0);
		g.drawLine(x, y, x + width - 1, y);
	}

	/**
	 * Stacks a border, one row of background tiles and another border upward from bottom_y across
	 * the 240-pixel width.
	 */
	private static void drawMenuBG(Graphics g, int bottom_y) {
		for (int i = 0; i < 240; i += menu_border.getWidth()) {
			g.drawImage(menu_border, i, bottom_y - menu_border.getHeight(), 0);
		}
		for (int i = 0; i < 240; i += menu_bg.getWidth()) {
			g.drawImage(menu_bg, i, bottom_y - menu_border.getHeight()
					- menu_bg.getHeight(), 0);
		}
		for (int i = 0; i < 240; i += menu_border.getWidth()) {
			g.drawImage(menu_border, i, bottom_y - 2 * menu_border.getHeight()
					- menu_bg.getHeight(), 0);
		}
	}

	/**
	 * Fills the band from top to bottom with background tiles between a border strip at each edge,
	 * then resets the clip to the full 240 by 300 area. Example: top 100, bottom 200 and 5-pixel
	 * borders give tile rows starting at y 105 while j stays below 90.
	 */
	private static void drawMenuBG(Graphics g, int top, int bottom) {
		g.setClip(0, top, 240, bottom);
		for (int j = 0; j < bottom - top - 2 * menu_border.getHeight(); j += menu_bg
				.getHeight()) {
			for (int i = 0; i < 240; i += menu_bg.getWidth()) {
				g.drawImage(menu_bg, i, top + menu_border.getHeight() + j, 0);
			}
		}
		for (int i = 0; i < 240; i += menu_border.getWidth()) {
			g.drawImage(menu_border, i, bottom - menu_border.getHeight(), 0);
		}
		for (int i = 0; i < 240; i += menu_border.getWidth()) {
			g.drawImage(menu_border, i, top, 0);
		}
		g.setClip(0, 0, 240, 300);
	}

	/**
	 * Draws a band of one tile row plus two borders ending at y 280, the region in which drawMenu
	 * centres its items.
	 */
	private static void drawMenuBackground(Graphics g) {
		drawMenuBG(g, 280 - menu_bg.getHeight()
				- 2 * menu_border.getHeight(), 280);
	}

	/**
	 * Builds and opens a notice when fighters or difficulties were unlocked since the last notice,
	 * or a hint unlock is pending. It records what it showed, so each unlock is announced once.
	 * setState(STATE_MENU) and the cheat call it.
	 */
	private void displayUnlockablesIfNecessary() {
		if ((DataStore.last_unlocked_character != DataStore.unlocked_character)
				|| (DataStore.last_unlocked_difficulty != DataStore.unlocked_difficulty) ||
				DataStore.unlock_hint) {

			// display a string showing which character and difficulty got
			// unlocked recently

			showMsg = true;
			String text = "";
			
			// A hint unlock takes precedence over fighter unlocks and leaves
			// last_unlocked_character unchanged, so those fighters are announced on a later call.
			if(DataStore.unlock_hint)
			{
				// if this is a hidden-hint unlock:
				text += Gladiator2D.TEXT.getText(188);
				DataStore.unlock_hint = false;
			}
			else
			{
				// show the char unlocks
				if (DataStore.last_unlocked_character != DataStore.unlocked_character) {
					// Example: last 3 and now 5 uses the plural text 35 and lists fighters 4 and
					// 5.
					if ((DataStore.unlocked_character - DataStore.last_unlocked_character) == 1) {
						text += Gladiator2D.TEXT.getText(34) + ":\n\n";
					} else {
						text += Gladiator2D.TEXT.getText(35) + ":\n\n";
					}
					for (int i = DataStore.last_unlocked_character + 1; i <= DataStore.unlocked_character; i++) {
						text += " - " + DataStore.FIGHTER_NAMES[i] + "\n";
					}
					// remember last unlocked char
					DataStore.last_unlocked_character = DataStore.unlocked_character;
				}
			}

			// show difficulty unlocks
			if (DataStore.last_unlocked_difficulty != DataStore.unlocked_difficulty) {
				// A blank line separates the difficulty part when fighter text comes before it.
				if (text.length() > 2) {
					text += "\n";
				}
				text += Gladiator2D.TEXT.getText(36) + ":\n\n";

				// A rise from level 0 announces Normal and, unless it was a cheat unlock, adds
				// hint text 189; any other change announces Hard.
				if (DataStore.last_unlocked_difficulty == 0) {
					text += " - " + Gladiator2D.TEXT.getText(14) + "\n";
					if(!DataStore.cheat_unlock)
					{
						text+="\n"+Gladiator2D.TEXT.getText(189);
					}
				} else {
					text += " - " + Gladiator2D.TEXT.getText(15) + "\n";
				}
				// Recording the announced level stops the same notice from appearing again.
				DataStore.last_unlocked_difficulty = DataStore.unlocked_difficulty;
			}
			if (choiceWindow == null) {
				choiceWindow = new ChoiceWindow();
			}
			showNewUnlocked = true;
			choiceWindow.set(text, false);
		}

	}

	/**
	 * Changes the state of the MainMenu
	 * 
	 * @param state
	 *            the new state
	 */
	public void setState(int state) {
		// Enters a state and applies its side effects. The menu shows pending unlock notices, sets
		// the header and plays track 17. Selection screens reset the header rotation and highlight
		// slot 0, then play track 18 like the info state; versus sets header text 37 and track 18.
		// Tracks restart only when sound is on and another track played last, so screens sharing a
		// track do not interrupt it.
		switch (state) {
		case STATE_MENU:
			displayUnlockablesIfNecessary();
			if (DataStore.opt_soundVolume != 0) {
				if(Gladiator2D.sound.getLastMusic() != 17)
				{
				Gladiator2D.sound.stop();
				Gladiator2D.sound.playMusic(17);
				}
			}
			animHeader.setText(getMenuText());
			break;
		case STATE_CHAR_SELECT:
		case STATE_ENEMY_SELECT:
			animHeaderLastChanged = Gladiator2D.tick;
			animHeaderTextChange = false;
			// Falls through into STATE_CHAR_INFO so both selection states share the music step.
			char_index = 0;
		case STATE_CHAR_INFO:
			if (DataStore.opt_soundVolume != 0) {
				if(Gladiator2D.sound.getLastMusic() != 18)
				{
				Gladiator2D.sound.stop();
				Gladiator2D.sound.playMusic(18);
				}
			}
			break;
		case STATE_VERSUS:
			animHeader.setText(Gladiator2D.TEXT.getText(37));
			if (DataStore.opt_soundVolume != 0) {
				if(Gladiator2D.sound.getLastMusic() != 18)
				{
				Gladiator2D.sound.stop();
				Gladiator2D.sound.playMusic(18);
				}
			}
			break;
		}
		// state is assigned last, so displayUnlockablesIfNecessary and getMenuText run while the
		// old state is still set.
		this.state = state;
	}

	/**
	 * Total height of the menu band: one background tile row plus two borders.
	 */
	public static int getMenuBGHeight() {
		return 2 * menu_border.getHeight() + menu_bg.getHeight();
	}

	/**
	 * Paints the current submenu's items centred at x 120 inside the band drawn by
	 * drawMenuBackground, with wings around the selected item.
	 */
	private void drawMenu(Graphics g) {
		// menu texts
		GladFont.setFont(0);
		if (menu.currentMenuIsEmpty() == false) {

			// menu_top is the y position of the first menu item
			int menu_top = 280 - getMenuBGHeight() / 2 - menu.getCurrentLength()
					* MENU_ITEM_HEIGHT / 2 + 3;
			// menu_top centres the list on the band's middle. Example: a 100-pixel band and 5
			// items give 280 - 50 - 32 + 3 = 201, so the rows sit at 201, 214, 227 and so on.
			for (int i = 0; i < menu.getCurrentLength(); i++) {
				String t = menu.getItemAt(i).getText();
				// The wings sit selection_mark_offset pixels beyond each end of the text, so they
				// pulse in and out as tick() cycles the offset.
				if (i == menu.getCurrentItem()) {
					SharedGraphics.drawSelectionWing(g, true, 120
							- selection_mark_offset
							- GladFont.getStringWidth(t) / 2, menu_top
							+ menu.getCurrentItem() * MENU_ITEM_HEIGHT);
					SharedGraphics.drawSelectionWing(g, false, 120
							+ selection_mark_offset
							+ GladFont.getStringWidth(t) / 2, menu_top
							+ menu.getCurrentItem() * MENU_ITEM_HEIGHT);
				}
				// Text is raised by half a row so its middle lines up with the row position used
				// for the wings.
				GladFont.drawString(t, 120, menu_top + i * MENU_ITEM_HEIGHT
						- GladFont.getRowHeight() / 2, 4);

			}

			for (int i = 0; i < menu.getCurrentLength(); i++) {
				String t = menu.getItemAt(i).getText();
				// draw a line through "Normal" if normal is not unlocked yet.
				if (t.equals(Gladiator2D.TEXT.getText(14))
						&& DataStore.unlocked_difficulty == 0) {
					g.setColor(0x987440);
					g
							.drawLine(
									120 - GladFont.getStringWidth(t) / 2
											- DISABLE_DIFFICULTY_LINE_OFFSET,
									menu_top + i * MENU_ITEM_HEIGHT
											+ DISABLE_DIFFICULTY_LINE_OFFSET,
									120 + GladFont.getStringWidth(t) / 2
											+ DISABLE_DIFFICULTY_LINE_OFFSET,
									menu_top + i * MENU_ITEM_HEIGHT
											+ DISABLE_DIFFICULTY_LINE_OFFSET);
				}
			}
		}
	}

	/**
	 * Draws a dark filled box with the four-line rule along its top edge and another ending on y +
	 * height, one row below the filled area.
	 */
	public static void drawBox(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x0e0e0e);
		g.fillRect(x, y, width, height);

		g.setColor(0x311808);
		g.drawLine(x, y, x + width - 1, y);

		g.setColor(0x816141);
		g.drawLine(x, y + 1, x + width - 1, y + 1);

		g.setColor(0x462912);
		g.drawLine(x, y + 2, x + width - 1, y + 2);

		g.setColor(0);
		g.drawLine(x, y + 3, x + width - 1, y + 3);

		g.setColor(0x311808);
		g.drawLine(x, y + height - 3, x + width - 1, y + height - 3);

		g.setColor(0x816141);
		g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);

		g.setColor(0x462912);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

		g.setColor(0);
		g.drawLine(x, y + height, x + width - 1, y + height);

	}

	/**
	 * Paints the title panel at the top: a rule at rows 0 to 3, a meander at y 4, a dark panel of
	 * logo height plus 20 with the logo 10 pixels in, a second meander and the title rule. In
	 * STATE_MENU the backdrop is drawn first so the panel overdraws it.
	 */
	public void drawMenuTop(Graphics g, boolean drawEagle) {
		if (state == STATE_MENU) {
			// for smaller displays where the background image does not fill
			// the whole screen, fill the sides with black before drawing it
			if (bg.getWidth() < 240) {
				g.setColor(0);
				g.fillRect(0, 0, (240 - bg.getWidth()) / 2 + 1, bg.getHeight());
				g.fillRect((240 - bg.getWidth()) / 2 + bg.getWidth(), 0, (240 - bg
						.getWidth()) / 2 + 1, bg.getHeight());
			}

			// Anchor 17 is TOP | HCENTER, so the backdrop's top edge starts 2 pixels into the
			// title rule, which is drawn over it afterwards.
			g.drawImage(bg, 120, 4 + 2 * menu_meander.getHeight()
					+ gladiator_logo.getHeight() + 20 + 2, 17);
		}
		g.setColor(0x311808);
		g.drawLine(0, 0, 240, 0);

		g.setColor(0x816141);
		g.drawLine(0, 1, 240, 1);

		g.setColor(0x462912);
		g.drawLine(0, 2, 240, 2);

		g.setColor(0);
		g.drawLine(0, 3, 240, 3);

		g.setColor(0x0e0e0e);
		// The panel starts right below the first meander and ends where the second meander begins.
		g.fillRect(0, 4 + menu_meander.getHeight(), 240,
				gladiator_logo.getHeight() + 20);

		for (int i = 0; i < 240; i += menu_meander.getWidth()) {
			g.drawImage(menu_meander, 0 + i, 4, 0);
			g.drawImage(menu_meander, 0 + i,
					4 + menu_meander.getHeight() + gladiator_logo.getHeight()
							+ 20, 0);
		}
		g.drawImage(gladiator_logo, 120 - gladiator_logo.getWidth() / 2, 
               			menu_meander.getHeight()
               					+ 4
               					+ 10, 0);

		// draw the border lines under the main title
			g.setColor(0x311808);
			// This y, 4 + two meander heights + logo height + 20, is the value other draw code
			// calls EASE_IN_VALUE.
			g.drawLine(0, 4 + 2 * menu_meander.getHeight()
					+ gladiator_logo.getHeight() + 20, 240, 4 + 2
					* menu_meander.getHeight() + gladiator_logo.getHeight() + 20);

			g.setColor(0x816141);
			g.drawLine(0, 4 + 2 * menu_meander.getHeight()
					+ gladiator_logo.getHeight() + 20 + 1, 240, 4 + 2
					* menu_meander.getHeight() + gladiator_logo.getHeight() + 20
					+ 1);

			g.setColor(0x462912);
			g.drawLine(0, 4 + 2 * menu_meander.getHeight()
					+ gladiator_logo.getHeight() + 20 + 2, 240, 4 + 2
					* menu_meander.getHeight() + gladiator_logo.getHeight() + 20
					+ 2);

			g.setColor(0);
			g.drawLine(0, 4 + 2 * menu_meander.getHeight()
					+ gladiator_logo.getHeight() + 20 + 3, 240, 4 + 2
					* menu_meander.getHeight() + gladiator_logo.getHeight() + 20
					+ 3);
			if (drawEagle) {
				int EASE_IN_VALUE = 4 + 2 * menu_meander.getHeight()
				+ gladiator_logo.getHeight() + 20;
				// The eagle is centred at x 120 with its top one pixel above the title rule.
				g.drawImage(menu_eagle, 120, EASE_IN_VALUE
						+ EAGLE_OFFSET + 0, 17);
			}
	
	}

	/**
	 * Tiles the background image clipped to the box, restores the caller's clip, then adds the
	 * four-line rule at the bottom (ending on y + height) or at the top.
	 */
	public static void drawRedBox(Graphics g, int x, int y, int width,
			int height, boolean lower_line) {

		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipwidth = g.getClipWidth();
		int clipheight = g.getClipHeight();
		g.setClip(x, y, width, height);
		for (int i = x; i < x + width; i += menu_bg.getWidth()) {
			g.drawImage(menu_bg, i, y, 0);
		}
		g.setClip(clipx, clipy, clipwidth, clipheight);

		if (lower_line) {
			// border lines along the bottom of the box
			g.setColor(0x311808);
			g.drawLine(x, y + height - 3, x + width - 1, y + height - 3);

			g.setColor(0x816141);
			g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);

			g.setColor(0x462912);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

			g.setColor(0);
			g.drawLine(x, y + height, x + width - 1, y + height);
		} else {
			g.setColor(0x311808);
			g.drawLine(x, y, x + width - 1, y);

			g.setColor(0x816141);
			g.drawLine(x, y + 1, x + width - 1, y + 1);

			g.setColor(0x462912);
			g.drawLine(x, y + 2, x + width - 1, y + 2);

			g.setColor(0);
			g.drawLine(x, y + 3, x + width - 1, y + 3);
		}
	}

	/**
	 * Returns 0 once cleanUp has released the images, so callers get 0 instead of a
	 * NullPointerException.
	 */
	public static int getMenuBorderHeight() {
		if(menu_border==null)
		{
			return 0;
		}
		return menu_border.getHeight();
	}

	/**
	 * Public wrapper for the private band painter.
	 */
	public static void drawMenuBackground(Graphics g, int top, int bottom) {
		drawMenuBG(g, top, bottom);
	}

	// ///////////////////////////////////////////////
	// Character Portrait and Stats Draw Functions //
	// ///////////////////////////////////////////////

	private void drawCharacterPortraitSelection(Graphics g,
			boolean characterSelect) {
		// Draws the portraits and frames, adds the locked overlay in player selection, then draws
		// the highlight frame at char_index. With nine fighters the rows hold 5 and 4, and the
		// lower row shifts half a cell right to sit centred under the upper one. With eight, both
		// rows hold 4 and line up.
		int index = char_index;
		// draw character choice
		int characters_first_line = 5;
		if (DataStore.unlocked_character < 8) {
			characters_first_line = 4;
		}
		int portrait_width = char_icons[0].getWidth();
		int portrait_spacing = PORTRAIT_SPACING;
		int left = 120 - characters_first_line
				* (portrait_width + portrait_spacing) / 2;

		int char_count = 9;
		if (DataStore.unlocked_character < 8) {
			char_count = 8;
		}

		for (int i = 0; i < char_count; i++) {
			int factor_y = ((i < characters_first_line) ? 0 : 1);
			int factor_x = ((i < characters_first_line || DataStore.unlocked_character < 8) ? 0
					: 1);
			// Example: with 30-pixel portraits and 5 per row a cell is 40 wide and the row starts
			// at 120 - 100 = 20. Slot 6 is column 1 of row 2 at 20 + 40 + 5 = 65, plus the
			// 20-pixel half-cell shift.
			int x = 120 - characters_first_line
					* (portrait_width + portrait_spacing)
					/ 2
					+ ((i) % characters_first_line)
					* (portrait_width + portrait_spacing) + portrait_spacing
					/ 2;

			// Both rows are placed upward from the bottom border, leaving room for two portrait
			// heights (using the portrait width as height) and one and a half spacings.
			int y = 280
					- getMenuBorderHeight()
					- 3
					* portrait_spacing
					/ 2
					- 2
					* portrait_width;

			// Centres the larger frame image over the portrait.
			int offset = (border.getWidth() - char_icons[0].getWidth()) / 2;

			g.drawImage(char_icons[i], x + factor_x
					* (portrait_width + portrait_spacing) / 2, y + factor_y
					* (portrait_width + portrait_spacing), 0);
			g.drawImage(border, x - offset
					+ factor_x * (portrait_width + portrait_spacing) / 2, y
					+ factor_y * (portrait_width + portrait_spacing) - offset,
					0);

			if (i > DataStore.unlocked_character && characterSelect) {
				g.drawImage(disable, x + factor_x
						* (portrait_width + portrait_spacing) / 2, y + factor_y
						* (portrait_width + portrait_spacing), 0);
			}
		}
		int x = 120 - characters_first_line
				* (portrait_width + portrait_spacing) / 2
				+ (index % characters_first_line)
				* (portrait_width + portrait_spacing) + portrait_spacing / 2;

		int y = 280
				- getMenuBorderHeight()
				- 3
				* portrait_spacing
				/ 2
				- 2
				* portrait_width;

		int factor_y = ((index < characters_first_line) ? 0 : 1);
		int factor_x = ((index < characters_first_line || DataStore.unlocked_character < 8) ? 0
				: 1);
		int offset = (border_selected.getWidth() - char_icons[0].getWidth()) / 2;

		g.drawImage(border_selected, x + factor_x
				* (portrait_width + portrait_spacing) / 2 - offset, y + factor_y
				* (portrait_width + portrait_spacing) - offset, 0);

	}

	/**
	 * Draws four labelled bars for the highlighted fighter, filled to the animated attribs values,
	 * with a jewel marking the end of each fill; locked fighters get no stats.
	 */
	private void drawStats(Graphics g) {
		int portrait_width = char_icons[0].getWidth();
		int portrait_spacing = PORTRAIT_SPACING;
		int EASE_IN_VALUE = 4 + 2 * menu_meander.getHeight()
		+ gladiator_logo.getHeight() + 20;
		int left = 120 - 5 * (portrait_width + portrait_spacing) / 2;
		if (char_index <= DataStore.unlocked_character) {
			String[] attributes = new String[] {
					Gladiator2D.TEXT.getText(83),
					Gladiator2D.TEXT.getText(84),
					Gladiator2D.TEXT.getText(85),
					Gladiator2D.TEXT.getText(86)
			};

			int top = EASE_IN_VALUE + 13 + STATS_OFFSET;

			for (int i = 0; i < attributes.length; i++) {
				int fact = 20;
				// Rows are two text rows apart (fact 20 / 10), and each bar sits one row below its
				// label plus ATTR_BAR_OFFSET_Y.
				GladFont.drawString(attributes[i], left, top + i
						* GladFont.getRowHeight() * fact / 10 - 2);
				if (i < 4) {
					g.setColor(0x987440);
					g.drawImage(attributeBar, left, top + i
							* GladFont.getRowHeight() * fact / 10
							+ GladFont.getRowHeight() + ATTR_BAR_OFFSET_Y, 0);

					// outer lines of the filled part of the bar
					g.setColor(0xd33905);

					// The fill is attribs percent of the bar's inner width: with a 101-pixel bar
					// and attribs 75, the lines run from left+1 to left+75, with the brighter
					// colour on the middle line.
					g.drawLine(left + 1, top + i * GladFont.getRowHeight()
							* fact / 10 + GladFont.getRowHeight() + ATTR_BAR_OFFSET_Y
							+ 2, left + 1 + attribs[i]
							* (attributeBar.getWidth() - 1) / 100 - 1, top + i
							* GladFont.getRowHeight() * fact / 10
							+ GladFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2);

					g.drawLine(left + 1, top + i * GladFont.getRowHeight()
							* fact / 10 + GladFont.getRowHeight() + ATTR_BAR_OFFSET_Y
							+ 2 + 2, left + 1 + attribs[i]
							* (attributeBar.getWidth() - 1) / 100 - 1, top + i
							* GladFont.getRowHeight() * fact / 10
							+ GladFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2 + 2);

					// middle line of the filled part of the bar
					g.setColor(0xff7200);
					g.drawLine(left + 1, top + i * GladFont.getRowHeight()
							* fact / 10 + GladFont.getRowHeight() + ATTR_BAR_OFFSET_Y
							+ 2 + 1, left + 1 + attribs[i]
							* (attributeBar.getWidth() - 1) / 100 - 1, top + i
							* GladFont.getRowHeight() * fact / 10
							+ GladFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2 + 1);

					// draw attributeBar pointer on bar
					g.drawImage(attributeJewel, left + 1 + attribs[i]
							* (attributeBar.getWidth() - 1) / 100 - 1
							- attributeJewel.getWidth() / 2, top + i
							* GladFont.getRowHeight() * fact / 10
							+ GladFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2
							- attributeJewel.getHeight() / 2 + 1, 0);
				}
			}
		}
	}

	/**
	 * Tiles the gradient strip across the 240-pixel width at y.
	 */
	private static void drawGradient(Graphics g, int y) {
		for (int i = 0; i < 240; i += gradient.getWidth()) {
			g.drawImage(gradient, i, y, 0);
		}
	}

	/**
	 * Paints the active state back to front, so later calls overdraw earlier ones. Fighters come
	 * before the top panel and bottom band, and overlays such as the footer, text box and choice
	 * window come last.
	 */
	public void drawScreen(Graphics g) {
		int offset = 1;
		final int versusOffset = 55;
		switch (state) {
		case STATE_MENU:
			drawMenuTop(g, false);
			animHeader.draw(g);
			drawMenuBackground(g);
			drawMenu(g);
			// The text box path returns after its footer and box, so nothing else is drawn over
			// it.
			if (isTextBoxShowing) {
				SharedGraphics.drawFooter(g, null, "drawArrows()",
						Gladiator2D.TEXT.getText(6));
				textBox.draw(g);
				return;
			} else if (showMsg) {
				SharedGraphics.drawTransparentPattern(g);
				SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), null, Gladiator2D.TEXT
						.getText(6));
				choiceWindow.draw(g);
			} else {
				// Footer labels depend on the submenu; About and Controls get no footer here.
				if (menu.getCurrentMenu() == MENU_MAIN) {
					SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), "drawArrows()",
							null);
				} else if (menu.getCurrentMenu() == MENU_OPTIONS) {
					SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(44), "drawArrows()",
							Gladiator2D.TEXT.getText(6));
				} else if (menu.getCurrentMenu() != MENU_ABOUT
						&& menu.getCurrentMenu() != MENU_CONTROLS) {
					SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5),
							"drawArrows()", Gladiator2D.TEXT.getText(6));
				}
			}

			break;
		case STATE_CHAR_SELECT: {
			final int EASE_IN_VALUE = 4 + 2 * menu_meander.getHeight()
			+ gladiator_logo.getHeight() + 20 - 13
			+ 6 - EASE_OFFSET;
			drawGradient(g, EASE_IN_VALUE + 13 + 6 - 4);
			final int shadowOffset = 5;
			if (char_index <= DataStore.unlocked_character) {

				// The selected fighter's idle frame is mirrored and centred at x 204, with its
				// feet 7 pixels above the bottom band. The shadow, anchored bottom-centre, sits
				// under it.
				charIdles[char_index][idleFrames[0]].setTransform(Sprite.TRANS_MIRROR);
				charIdles[char_index][idleFrames[0]].setPosition(
						(204) - charIdles[char_index][idleFrames[0]].getWidth() / 2,
						(280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER - 2 * char_icons[0]
								.getWidth()
								- MARGIN - offset)
								- charIdles[char_index][idleFrames[0]].getHeight()
						);
				g.drawImage(shadow, charIdles[char_index][idleFrames[0]]
						.getX()
						+ charIdles[char_index][idleFrames[0]].getWidth() / 2,
						(shadowOffset + 300 - HEIGHT_FOOTER - 2 * getMenuBorderHeight()
								- HEIGHT_FOOTER - 2 * char_icons[0].getWidth() - MARGIN - offset),
						Graphics.BOTTOM | Graphics.HCENTER);

				charIdles[char_index][idleFrames[0]].paint(g);
			}
			// bottom
			drawMenuTop(g, false);
			drawMenuBackground(g, 280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER
					- 2 * char_icons[0].getWidth(), 280);

			drawCharacterPortraitSelection(g, true);
			drawStats(g);

			// draw channel header
			animHeader.draw(g);

			// The award image sits at the top right beside the header. Arcade uses the stored
			// level minus one, and survival uses the same thresholds of 3, 5 and 8 as
			// getReputation.
			if (DataStore.g_game_mode == 0) {
				if (DataStore.arcade_records[char_index][DataStore.difficulty
						* 2 + 1] > 0) {
					g
							.drawImage(
									awards[DataStore.arcade_records[char_index][DataStore.difficulty
											* 2
											+ 1]
											- 1],
									237 - awards[0].getWidth(),
									(animHeader.getOutPosition() + 2)
											, 0);
				}
			} else if (DataStore.g_game_mode == 1) {
				if (DataStore.survival_records[char_index][0] >= 3) {
					if (DataStore.survival_records[char_index][0] < 5) {
						g.drawImage(awards[0], 237
								- awards[0].getWidth(),
								(animHeader.getOutPosition() + 2)
										, 0);
					} else if (DataStore.survival_records[char_index][0] < 8) {
						g.drawImage(awards[1], 237
								- awards[0].getWidth(),
								(animHeader.getOutPosition() + 2)
										, 0);
					} else {
						g.drawImage(awards[2], 237
								- awards[0].getWidth(),
								(animHeader.getOutPosition() + 2)
										, 0);
					}
				}
			}

			// A locked slot leaves only the back label, since it can be neither inspected nor
			// chosen.
			if (isTextBoxShowing) {
				SharedGraphics.drawFooter(g, null, null, Gladiator2D.TEXT
						.getText(6));
				textBox.draw(g);
			} else if (char_index > DataStore.unlocked_character) {
				SharedGraphics.drawFooter(g, null, null, Gladiator2D.TEXT
						.getText(6));
			} else {
				SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(41), Gladiator2D.TEXT
						.getText(42), Gladiator2D.TEXT.getText(6));
			}

			break;
		}
		// Draws the player unmirrored at x 36 on the left and the highlighted opponent mirrored at
		// 204, with the versus image between them. Both names appear on a strip above the grid,
		// the opponent's right-aligned.
		case STATE_ENEMY_SELECT: {
			final int EASE_IN_VALUE = 4 + 2 * menu_meander.getHeight()
			+ gladiator_logo.getHeight() + 20 - 13
			+ 6 - EASE_OFFSET;
			drawGradient(g, EASE_IN_VALUE + 13 + 6 - BORDER_HEIGHT);
			// The versus image is centred at x 120 and raised versusOffset pixels above the name
			// strip.
			g.drawImage(versus, 120 - versus.getWidth() / 2, 280
					- 2 * getMenuBorderHeight() - HEIGHT_FOOTER - 2
					* char_icons[0].getWidth() - 13 - MARGIN + -versusOffset, 0);
			final int shadowOffset = 5;
			charIdles[DataStore.playerChar][idleFrames[0]].setTransform(0);
			charIdles[DataStore.playerChar][idleFrames[0]].setPosition(
					(36) - charIdles[DataStore.playerChar][idleFrames[0]].getWidth() / 2,
					(280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER - 2 * char_icons[0]
							.getWidth()
							- 13 - MARGIN - offset)
							- charIdles[DataStore.playerChar][idleFrames[0]]
									.getHeight()
					+ 5
					);
			g.drawImage(shadow, charIdles[DataStore.playerChar][idleFrames[0]].getX()
					+ charIdles[DataStore.playerChar][idleFrames[0]].getWidth() / 2,
					shadowOffset + 300 - 20 - 2 * getMenuBorderHeight() - 20
							- 2 * char_icons[0].getWidth() - 13 - MARGIN - offset,
					Graphics.BOTTOM | Graphics.HCENTER);

			charIdles[DataStore.playerChar][idleFrames[0]].paint(g);

			charIdles[char_index][idleFrames[1]].setTransform(Sprite.TRANS_MIRROR);
			charIdles[char_index][idleFrames[1]]
					.setPosition(
							(204) - charIdles[char_index][idleFrames[1]].getWidth() / 2,
							(280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER - 2 * char_icons[0]
									.getWidth()
									- 13 - MARGIN - offset)
									- charIdles[char_index][idleFrames[1]].getHeight()
							+ 5
							);
			g.drawImage(shadow, charIdles[char_index][idleFrames[1]].getX()
					+ charIdles[char_index][idleFrames[1]].getWidth() / 2,
					shadowOffset + 300 - 20 - 2 * getMenuBorderHeight() - 20 - 2
							* char_icons[0].getWidth() - 13 - MARGIN - offset + 5,
					Graphics.BOTTOM | Graphics.HCENTER);

			charIdles[char_index][idleFrames[1]].paint(g);

			// bottom
			drawMenuTop(g, false);
			drawMenuBackground(g, 280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER
					- 2 * char_icons[0].getWidth(), 280);
			drawCharacterPortraitSelection(g, false);
			// draw channel header
			animHeader.draw(g);

			drawRedBox(g, 0, 280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER
					- 2 * char_icons[0].getWidth() - 13 - MARGIN + 5,
					240,14 , false);

			GladFont.drawString(DataStore.FIGHTER_NAMES[DataStore.playerChar],
					MARGIN, (280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER
							- 2 * char_icons[0].getWidth() - 13 - MARGIN)
							+ (19 - GladFont
									.getRowHeight()) - offset);

			GladFont.drawString(DataStore.FIGHTER_NAMES[char_index],
					240 - MARGIN
							- GladFont.getStringWidth(DataStore.FIGHTER_NAMES[char_index]),
							(280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER - 2
									* char_icons[0].getWidth() - 13 - MARGIN)
									+ (19 - GladFont
											.getRowHeight()) - offset, 0);

			if (isTextBoxShowing) {
				SharedGraphics.drawFooter(g, null, null, Gladiator2D.TEXT
						.getText(6));
				textBox.draw(g);
			} else {
				SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), null, Gladiator2D.TEXT
						.getText(6));
			}

			break;
		}
		// Shows both fighters above the arcade ladder: a row of opponent heads, a rule with jewels
		// behind it, and the versus image, with the quit confirmation drawn over everything while
		// showMsg is set.
		case STATE_VERSUS: {
			GladFont.setFont(0);
			final int EASE_IN_VALUE = 4 + 2 * menu_meander.getHeight()
			+ gladiator_logo.getHeight() + 20 - 13
			+ 6 - EASE_OFFSET;
			drawGradient(g, EASE_IN_VALUE + 13 + 6 - BORDER_HEIGHT);
			drawMenuTop(g, false);
			final int shadowOffset = 5;
			charIdles[DataStore.playerChar][idleFrames[0]].setTransform(0);
			charIdles[DataStore.playerChar][idleFrames[0]].setPosition(
					(36) - charIdles[DataStore.playerChar][idleFrames[0]].getWidth() / 2,
					(280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER - 2 * char_icons[0]
							.getWidth()
							- 13 - MARGIN - offset)
							- charIdles[DataStore.playerChar][idleFrames[0]]
									.getHeight()
					);
			g.drawImage(shadow, charIdles[DataStore.playerChar][idleFrames[0]].getX()
					+ charIdles[DataStore.playerChar][idleFrames[0]].getWidth() / 2,
					shadowOffset + 300 - 20 - 2 * getMenuBorderHeight() - 20
							- 2 * char_icons[0].getWidth() - 13 - MARGIN - offset,
					Graphics.BOTTOM | Graphics.HCENTER);

			charIdles[DataStore.playerChar][idleFrames[0]].paint(g);
			charIdles[DataStore.opponentChar][idleFrames[1]].setTransform(Sprite.TRANS_MIRROR);
			charIdles[DataStore.opponentChar][idleFrames[1]]
					.setPosition(
							(204) - charIdles[DataStore.opponentChar][idleFrames[1]].getWidth() / 2,
							(280 - 2 * getMenuBorderHeight() - HEIGHT_FOOTER - 2 * char_icons[0]
									.getWidth()
									- 13 - MARGIN - offset)
									- charIdles[DataStore.opponentChar][idleFrames[1]].getHeight()
							);
			g.drawImage(shadow, charIdles[DataStore.opponentChar][idleFrames[1]].getX()
					+ charIdles[DataStore.opponentChar][idleFrames[1]].getWidth() / 2,
					shadowOffset + 300 - 20 - 2 * getMenuBorderHeight() - 20 - 2
							* char_icons[0].getWidth() - 13 - MARGIN - offset,
					Graphics.BOTTOM | Graphics.HCENTER);

			charIdles[DataStore.opponentChar][idleFrames[1]].paint(g);

			drawMenuBackground(g);

			animHeader.draw(g);

			drawRedBox(g, 0, 300 - getMenuBGHeight() - MENU_ITEM_HEIGHT - MARGIN - HEIGHT_FOOTER, 240,
					19, false);

			GladFont.drawString(DataStore.FIGHTER_NAMES[DataStore.playerChar],
					MARGIN, (300 - getMenuBGHeight() - MENU_ITEM_HEIGHT - MARGIN - HEIGHT_FOOTER)
							+ (19 - GladFont
									.getRowHeight()) - 1);

			GladFont.drawString(DataStore.FIGHTER_NAMES[DataStore.opponentChar], 240
					- MARGIN
					- GladFont.getStringWidth(DataStore.FIGHTER_NAMES[DataStore.opponentChar]),
					(300 - getMenuBGHeight() - MENU_ITEM_HEIGHT - MARGIN - HEIGHT_FOOTER)
					+ (19 - GladFont.getRowHeight()) - 1, 0);

			// x centres a row of five icons with 12-pixel gaps: five widths plus four gaps is 5w +
			// 48, half of which is 5w/2 + 2*SPACING.
			final int SPACING = 12;
			final int x = 120 - char_icons[0].getWidth() * 5 / 2 - 2 * SPACING;
			final int y = 300 - getMenuBGHeight() / 2 - 20 - char_icons[0].getHeight()
					/ 2;
			offset = (border.getWidth() - char_icons[0].getWidth()) / 2;
			final int cross_offset = (char_icons[0].getWidth() - cross
					.getWidth()) / 2;
			final int arrow_offset = (char_icons[0].getWidth() - arrow_vs
					.getWidth()) / 2;
			final int arrow_offset_y = 0;

			// draw selection line
			drawLines(g, x - SPACING, y + char_icons[0].getHeight()
					/ 2 + 2, 240 - 2 * (x - SPACING));
			// draw pointers on line
			g.drawImage(attributeJewel, x - SPACING - attributeJewel.getWidth()
					/ 2, y + char_icons[0].getHeight() / 2
					- attributeJewel.getHeight() / 2 + 1, 0);
			// The second jewel sits at 240 - x + SPACING, the mirror of the first, which is where
			// the rule drawn above ends.
			g.drawImage(attributeJewel, 240 - x + SPACING
					- attributeJewel.getWidth() / 2, y
					+ char_icons[0].getHeight() / 2 - attributeJewel.getHeight()
					/ 2 + 1, 0);

			// Each ladder slot shows the opponent from the player's arcade_opponents row. Slots
			// after g_current_fight are greyed out, and the current one gets the arrow above its
			// frame, anchored at the arrow's bottom. Earlier ones are crossed out.
			for (int i = 0; i < DataStore.arcade_opponents[0].length; i++) {
				g.drawImage(border, x + i
						* (char_icons[i].getWidth() + SPACING) - offset, y
						- offset, 0);
				// draw heads
				g.drawImage(char_icons[DataStore.arcade_opponents[DataStore.playerChar][i]], x + i
						* (char_icons[i].getWidth() + SPACING), y, 0);
				if (i > DataStore.g_current_fight) {
					g.drawImage(disable, x + i
							* (char_icons[i].getWidth() + SPACING), y, 0);
				} else if (i == DataStore.g_current_fight) {
					g.drawImage(arrow_vs, x + i
							* (char_icons[i].getWidth() + SPACING) + arrow_offset
							+ 0, y - offset + 1 - arrow_offset_y,
							Graphics.BOTTOM | Graphics.LEFT);
				} else {
					g.drawImage(cross, x + i
							* (char_icons[i].getWidth() + SPACING) + cross_offset, y,
							0);
				}
			}

			g.drawImage(versus, 120 - versus.getWidth() / 2, 280 - 2
					* getMenuBorderHeight() - HEIGHT_FOOTER - 2
					* char_icons[0].getWidth() - 13 - MARGIN + -versusOffset, 0);

			// show the footer
			SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), null, Gladiator2D.TEXT
					.getText(6));

			// The confirmation overlay repeats the footer above the transparent pattern so its
			// labels stay readable.
			if (showMsg) {
				SharedGraphics.drawTransparentPattern(g);

				SharedGraphics.drawFooter(g, Gladiator2D.TEXT.getText(5), null, Gladiator2D.TEXT
						.getText(6));

				choiceWindow.draw(g);
			}

			break;
		}

		}
	}

	/**
	 * A value of -1 marks a resume field with no saved value and leaves the current global
	 * unchanged.
	 */
	private void loadGlobalFightData() {
		// if we can resume the last game, load all the global data
		// for fight mode. they are saved during the vs screen and
		// only set in here
		if (DataStore.resume_game_mode != -1) {
			DataStore.g_game_mode = DataStore.resume_game_mode;
		}
		if (DataStore.resume_current_fight != -1) {
			DataStore.g_current_fight = DataStore.resume_current_fight;
		}
		if (DataStore.resume_char_id != -1) {
			DataStore.playerChar = DataStore.resume_char_id;
		}
		if (DataStore.resume_opponent_id != -1) {
			DataStore.opponentChar = DataStore.resume_opponent_id;
		}
		if (DataStore.resume_total_fame != -1) {
			DataStore.g_total_fame = DataStore.resume_total_fame;
		}
		if (DataStore.resume_difficulty != -1) {
			DataStore.difficulty = DataStore.resume_difficulty;
		}
	}

	/**
	 * Stores a save that resumes at the start of the current ladder fight: round 1, full health,
	 * zero fame and wins, and the full round time for the chosen limit. It also stores mode, fight
	 * index, fighters, total fame and difficulty. It is written to slot 0, the slot the arcade
	 * path reads with loadLastGame(0).
	 */
	public void saveGameDuringVersusScreen() {
		// reset resume game values
		DataStore.resume_time = DataStore.round_time[DataStore.g_timeLimit];
		DataStore.resume_round = 1;
		DataStore.resume_char_health = 100;
		DataStore.resume_opponent_health = 100;
		DataStore.resume_char_fame = 0;
		DataStore.resume_opponent_fame = 0;
		DataStore.resume_char_wins = 0;
		DataStore.resume_opponent_wins = 0;
		DataStore.resume_game_mode = DataStore.g_game_mode;
		DataStore.resume_current_fight = DataStore.g_current_fight;
		DataStore.resume_char_id = DataStore.playerChar;
		DataStore.resume_opponent_id = DataStore.opponentChar;
		DataStore.resume_total_fame = DataStore.g_total_fame;
		DataStore.resume_difficulty = DataStore.difficulty;

		// write this save game
		DataStore.saveLastGame(0);
	}
}
