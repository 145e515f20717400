/*
 * Runs the game as a MIDlet that moves between numbered screens. startApp builds the canvas and
 * loading callback, and initialize restores options, strings, high scores and the canvas menu.
 * pushScreen and popScreen keep a stack of screen ids; openScreen builds the screen for an id,
 * swaps it into the canvas and records the id in state. The screens call back into onCommand,
 * which switches on state to update GameOptions.current, Config.settings or Hiscore.instance and
 * to pick the next screen.
 */
package com.galsavel;

import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.GameView;
import com.galsavel.utils.ResourceLoader;
import com.galsavel.utils.TextBlock;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class App extends MIDlet {
	private Display display;
	private GameView canvas;
	/**
	 * Integer screen ids, oldest first. The top is the screen being shown, and a push with reset
	 * makes the new id the only entry.
	 */
	private final Stack history;
	/**
	 * Shown in the canvas while a screen loads. It is reused rather than destroyed when a newer
	 * screen replaces it.
	 */
	private Callback loader;
	/**
	 * Set when saved options could not be loaded. It sends the splash screen to language selection
	 * and makes the sound question appear once.
	 */
	private boolean freshInstall;
	private static String version;
	/**
	 * Id of the screen openScreen last built; onCommand decides what a command means from this
	 * value.
	 */
	private int state;
	/**
	 * The first 10 slots are for the fixed menu labels; after them comes one slot per entry of
	 * Labels.selectLabels, so the array always matches buildMenuLabels() in length.
	 */
	private static final int[] menuFlags = new int[10 + Labels.selectLabels.length];
	private static final Image background = ResourceLoader.loadImage("cmdBg");

	/**
	 * Of the ten fixed slots, 1, 2, 4, 6 and 9 get flag 1 and the rest 0; every selectable-label
	 * slot starts at 0.
	 */
	public App() {
		this.history = new Stack();
		this.loader = null;

		menuFlags[0] = 0;
		menuFlags[1] = 1;
		menuFlags[2] = 1;
		menuFlags[3] = 0;
		menuFlags[4] = 1;
		menuFlags[5] = 0;
		menuFlags[6] = 1;
		menuFlags[7] = 0;
		menuFlags[8] = 0;
		menuFlags[9] = 1;

		for (int i = 0; i < Labels.selectLabels.length; ++i) {
			menuFlags[10 + i] = 0;
		}
	}

	protected final void startApp()
			throws MIDletStateChangeException {
		// A display that already exists means the MIDlet is resuming, so nothing is built again.
		if (this.display == null) {
			this.display = Display.getDisplay(this);
			int height = 0;

			// A missing or non-numeric RealHeight property raises an exception that is ignored
			// here.
			try {
				Integer.parseInt(getAppProperty("RealHeight"));
			} catch (Exception e) {
			}

			this.canvas = new GameView(this, 240, 304);
			// The loader and canvas must exist before initialize, which sizes the layout from the
			// canvas and installs its menu.
			this.loader = new Callback(this.canvas);
			initialize();
			this.display.setCurrent(this.canvas);
			// Opening the splash screen with reset leaves it as the only history entry.
			pushScreen(0, true);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	private void exit() {
		notifyDestroyed();
	}

	private void initialize() {
		// A failed load means no usable saved options, so defaults are applied and the run is
		// treated as a first install.
		if (!GameOptions.current.load(null)) {
			GameOptions.current.reset();
			this.freshInstall = true;
		} else {
			this.freshInstall = false;
		}

		String localeOverride = getAppProperty("Force-Locale");

		// A Force-Locale property wins over the stored locale and is saved, so later runs start in
		// it too.
		if (localeOverride != null) {
			GameOptions.current.locale = Labels.parseLocale(localeOverride);
			GameOptions.current.save(null);
		}

		// Strings must be loaded for the final locale before buildMenuLabels reads them below.
		Strings.load(GameOptions.current.locale, null);
		Hiscore.url = getAppProperty("HiscoreURL");

		// Unreadable high scores are replaced by an empty table instead of stopping start-up.
		if (!Hiscore.instance.load(null)) {
			Hiscore.instance.clear();
		}

		version = getAppProperty("MIDlet-Version");
		// Layout metrics are set from the canvas size before anything reads them.
		Layout.setScreenSize(this.canvas.width, this.canvas.height);
		ScreenSize.setView(this.canvas);
		this.canvas.setMenu(buildMenuLabels(), menuFlags, Layout.fonts[0], 30, 1, background);
		Sound.setMidlet(this);
		Sound.setSoundEnabled(GameOptions.current.sound);
		Sound.setVibrateEnabled(GameOptions.current.vibration);
	}

	/**
	 * Labels 0-8 come from string ids 1-9 and label 9 from id 74; the remaining labels are
	 * Labels.selectLabels in order, at the same indices as their menuFlags slots.
	 */
	private String[] buildMenuLabels() {
		String[] labels = new String[menuFlags.length];
		labels[0] = Strings.get(1);
		labels[1] = Strings.get(2);
		labels[2] = Strings.get(3);
		labels[3] = Strings.get(4);
		labels[4] = Strings.get(5);
		labels[5] = Strings.get(6);
		labels[6] = Strings.get(7);
		labels[7] = Strings.get(8);
		labels[8] = Strings.get(9);
		labels[9] = Strings.get(74);

		for (int i = 10; i < labels.length; ++i) {
			labels[i] = Labels.selectLabels[i - 10];
		}

		return labels;
	}

	private void setLocale(int locale) {
		// Selecting the current locale again does nothing. A new locale reloads the strings and
		// rebuilds the menu, because the fixed labels come from Strings.
		if (locale != GameOptions.current.locale) {
			GameOptions.current.locale = locale;
			Strings.load(locale, null);
			GameOptions.current.save(null);
			this.canvas.setMenu(buildMenuLabels(), menuFlags, Layout.fonts[0], 30, 1, background);
		}
	}

	private void setSound(boolean enabled) {
		// Takes effect at once. When sound is turned on, sound 1 plays as feedback, which needs
		// soundEnabled already true. Options are saved only if the stored value changes.
		Sound.setSoundEnabled(enabled);

		if (enabled) {
			Sound.playSound(1);
		}

		if (enabled != GameOptions.current.sound) {
			GameOptions.current.sound = enabled;
			GameOptions.current.save(null);
		}
	}

	private void setVibration(boolean enabled) {
		// When vibration is turned on, a 600 ms vibration confirms it. As with sound, the options
		// are written only on a real change.
		Sound.setVibrateEnabled(enabled);

		if (enabled) {
			Sound.vibrate(600);
		}

		if (enabled != GameOptions.current.vibration) {
			GameOptions.current.vibration = enabled;
			GameOptions.current.save(null);
		}
	}

	private void setTimer(boolean enabled) {
		if (enabled != GameOptions.current.timer) {
			GameOptions.current.timer = enabled;
			GameOptions.current.save(null);
		}
	}

	private void runAction(ChoiceMenu menu) {
		// Plays the click sound, then calls finish on the menu that sent the command.
		Sound.playSound(1);
		menu.finish();
	}

	private void openMenu(MenuScreen game) {
		// The menu's resources are released and collected before the game screen loads. History is
		// reset, so the game becomes the only entry.
		releaseScreen((Lifecycle) game);
		pushScreen(7, true);
	}

	private void showMainMenu() {
		// With a saved game, screen 2 is used, which adds a continue entry. Both choices clear the
		// history.
		if (ResourceLoader.hasSave("game")) {
			pushScreen(2, true);
		} else {
			pushScreen(1, true);
		}
	}

	/**
	 * Each confirm helper shows a dialog with options 5 and 6 and returns true only when 5 comes
	 * back.
	 */
	private boolean confirmExit() {
		return Dialog.show(this.canvas, Strings.get(57), 5, 6) == 5;
	}

	private boolean confirmReset() {
		return Dialog.show(this.canvas, Strings.get(45), 5, 6) == 5;
	}

	private boolean confirmDelete() {
		return Dialog.show(this.canvas, Strings.get(42), 5, 6) == 5;
	}

	private boolean confirmPurchase() {
		return Dialog.show(this.canvas, Strings.get(76), 5, 6) == 5;
	}

	private boolean confirmStart() {
		return Dialog.show(this.canvas, Strings.get(79), 5, 6) == 5;
	}

	private synchronized boolean popScreen() {
		// The current screen cannot be left with nothing beneath it. Example: history [1, 8, 9]
		// pops 9 and reopens 8, leaving [1, 8]; an unknown id returns false after the pop.
		if (this.history.size() < 2) {
			return false;
		}

		this.history.pop();
		return openScreen(((Integer) this.history.peek()).intValue());
	}

	private synchronized boolean pushScreen(int id, boolean reset) {
		// History changes only after openScreen succeeds, so an unknown id leaves it as it was.
		// Example: from [1], pushScreen(3, false) gives [1, 3], and pushScreen(7, true) gives [7].
		if (!openScreen(id)) {
			return false;
		}

		if (reset) {
			this.history.removeAllElements();
		}

		this.history.push(new Integer(id));
		return true;
	}

	private BaseScreen createScreen(int id) {
		BaseScreen screen;

		if (this.loader == null) {
			this.loader = new Callback(this.canvas);
		}

		// Sound stops and the loader is primed with the loading text for the current locale and
		// the given count. It returns the screen the loader displaced, or null if the loader was
		// already showing.
		Sound.stopAll();
		this.loader.load(Labels.loadingLabels[GameOptions.current.locale], id);
		if ((screen = this.canvas.replace(this.loader)) != this.loader) {
			return screen;
		}
		return null;
	}

	private void showScreen(Lifecycle screen, boolean lowMemory) {
		// A screen that is already loaded is left alone, so calling this twice is harmless.
		if (screen.isLoaded()) {
			return;
		}

		BaseScreen old;

		// In low-memory mode the loader takes the canvas first, and the old screen is destroyed
		// and collected before the new one loads. This keeps both screens' resources from being
		// held at once.
		if (lowMemory) {
			if ((old = createScreen(screen.getLoadSteps())) != null) {
				old.destroy();
				System.gc();
			}
		}

		// The loader is passed to the screen for its load.
		screen.load(this.loader);
	}

	private void releaseScreen(Lifecycle screen) {
		screen.unload();
		System.gc();
	}

	private boolean openScreen(int id) {
		// Unknown ids return false before state or the canvas change. Screens 1, 2, 7 and 17, and
		// 16 on a first install, are loaded through showScreen before they are set up.
		BaseScreen newScreen;

		switch (id) {
			case 0:
				newScreen = new SplashScreen(this.canvas);
				((SplashScreen) newScreen).show(true, 1000, 3000);
				break;
			case 1:
				newScreen = new MenuScreen(this.canvas);
				showScreen((Lifecycle) newScreen, true);
				((MenuScreen) newScreen).showChoices(new String[] {
						Strings.get(12), Strings.get(13), Strings.get(14),
						Strings.get(15), Strings.get(16), Strings.get(17) }, null, 2);
				break;
			// Same as screen 1 with string 11 in front, so each row index in onCommand's case 2 is
			// one higher than in case 1; exit is 6 instead of 5.
			case 2:
				newScreen = new MenuScreen(this.canvas);
				showScreen((Lifecycle) newScreen, true);
				((MenuScreen) newScreen).showChoices(new String[] {
						Strings.get(11), Strings.get(12), Strings.get(13), Strings.get(14),
						Strings.get(15), Strings.get(16), Strings.get(17) }, null, 2);
				break;
			case 3:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showChoices(new String[] {
						Strings.get(19), Strings.get(21), Strings.get(20) }, null, 1);
				break;
			case 4:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showChoices(new String[] {
						Strings.get(22), Strings.get(23) }, null, 1);
				break;
			case 5:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showChoices(new String[] {
						Strings.get(24), Strings.get(25), Strings.get(26) }, null, 1);
				break;
			case 6:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showSelection(Strings.get(27), 3, 1);
				break;
			case 7:
				newScreen = new GameScreen(this, this.canvas);
				showScreen((Lifecycle) newScreen, true);
				((GameScreen) newScreen).initLevel();
				break;
			case 8:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showChoices(new String[] {
						Strings.get(19), Strings.get(21), Strings.get(20),
						Strings.get(34) }, null, 1);
				break;
			case 9:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showLevelList(new StringBuffer().append(Strings.get(37)).append(" - ").append(Strings.get(40)).toString(),
						Hiscore.instance.getNames(0), Hiscore.instance.getDetail(0), -1, 1);
				break;
			case 10:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showLevelList(new StringBuffer().append(Strings.get(37)).append(" ").append(Strings.get(40)).toString(),
						Hiscore.instance.getNames(1), Hiscore.instance.getDetail(1), -1, 1);
				break;
			case 11:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showLevelList(new StringBuffer().append(Strings.get(37)).append(" ").append(Strings.get(40)).toString(),
						Hiscore.instance.getNames(2), Hiscore.instance.getDetail(2), -1, 1);
				break;
			// Each of the first three rows shows a setting with its current on/off text; onCommand
			// case 12 changes these rows in place.
			case 12:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showChoices(
						new String[] {
								new StringBuffer().append(Strings.get(47)).append(" ").append(Strings.get(GameOptions.current.sound ? 48 : 49)).toString(),
								new StringBuffer().append(Strings.get(50)).append(" ").append(Strings.get(GameOptions.current.vibration ? 51 : 52)).toString(),
								new StringBuffer().append(Strings.get(53)).append(" ").append(Strings.get(GameOptions.current.timer ? 48 : 49)).toString(),
								Strings.get(35), Strings.get(54) },
						new int[] { 8, 8, 8, 3, 3 }, 1);
				break;
			case 13:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showPrompt(Strings.get(55), TextBlock.split(Images.get("help"), 1, 7), -1, 1);
				break;
			case 14:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showPrompt(new StringBuffer().append(Strings.get(0)).append('|').append("V. ").append(version).append('|').append('|').append(Strings.get(56)).toString(), null, -1, 1);
				break;
			case 15:
				newScreen = new MenuScreen(this.canvas);
				((MenuScreen) newScreen).showPrompt("ERROR", null, 0, -1);
				break;
			case 16:
				newScreen = new MenuScreen(this.canvas);

				// On a first install the menu is loaded here and shown with -1 instead of 1 as its
				// last argument.
				if (this.freshInstall) {
					showScreen((Lifecycle) newScreen, true);
				}

				// Each language row uses flag index 10 + i, which points at its slot in menuFlags
				// after the ten fixed slots.
				int[] flags = new int[Labels.selectLabels.length];

				for (int i = 0; i < flags.length; ++i) {
					flags[i] = (10 + i);
				}

				((MenuScreen) newScreen).showChoices(Labels.choices, flags, this.freshInstall ? -1 : 1);
				break;
			case 17:
				newScreen = new MenuScreen(this.canvas);
				// Name entry shows the points and moves of the game just played, taken from
				// Config.settings.
				showScreen((Lifecycle) newScreen, true);
				((MenuScreen) newScreen).showNameEntry(Strings.get(73), new String[] {
						Strings.get(72),
						new StringBuffer().append(Strings.get(39)).append(": ").append(Integer.toString(Config.settings.points)).toString(),
						new StringBuffer().append(Strings.get(38)).append(": ").append(Integer.toString(Config.settings.moves)).toString(), Strings.get(77) }, 0, 9);
				break;
			default:
				return false;
		}

		// Recorded only once the id is known to be valid, so onCommand always sees a screen that
		// exists.
		this.state = id;

		BaseScreen old;

		// The displaced screen is destroyed unless it is the loader, which is kept for reuse; a
		// null means nothing was showing.
		if (((old = this.canvas.replace(newScreen)) != null) && (old != this.loader)) {
			old.destroy();
			System.gc();
		}

		return true;
	}

	public final synchronized void onCommand(int command, Object arg, Object sender) {
		// In every state that reads arg, arg is the selected row index as an Integer, with -1
		// treated as back or exit. Command 1 gets confirmations, toggles or runAction, and command
		// 2 moves to the next screen.
		switch (this.state) {
			case 0:
				// Any command leaves the splash. On a first install, language selection is pushed
				// without reset, so the splash stays beneath it.
				if (this.freshInstall) {
					pushScreen(16, false);
				} else {
					showMainMenu();
				}
				break;
			case 1:
				switch (command) {
					case 1:
						switch (((Integer) arg).intValue()) {
							case -1:
							case 5:
								if (confirmExit()) {
									runAction((ChoiceMenu) sender);
								}
								break;
							default:
								runAction((ChoiceMenu) sender);
						}
						break;
					case 2:
						switch (((Integer) arg).intValue()) {
							case -1:
							case 5:
								exit();
								break;
							case 0:
								// Choices are reset before a new game so values from an earlier
								// game don't carry over.
								Config.settings.reset();
								pushScreen(3, false);
								break;
							case 1:
								pushScreen(8, false);
								break;
							case 2:
								pushScreen(12, false);
								break;
							case 3:
								pushScreen(13, false);
								break;
							case 4:
								pushScreen(14, false);
						}
				}

				break;
			case 2:
				switch (command) {
					case 1:
						switch (((Integer) arg).intValue()) {
							case -1:
							case 6:
								if (confirmExit()) {
									runAction((ChoiceMenu) sender);
								}
								break;
							case 1:
								// Starting over with a saved game needs confirmation, and the
								// "game" save is cleared before the menu finishes.
								if (confirmStart()) {
									ResourceLoader.clearSave("game");
									runAction((ChoiceMenu) sender);
								}
								break;
							default:
								runAction((ChoiceMenu) sender);
						}
						break;
					case 2:
						switch (((Integer) arg).intValue()) {
							case -1:
							case 6:
								exit();
								break;
							case 0:
								// Continue sets the restoring flag and goes straight to the game
								// screen.
								Config.settings.restoring = true;
								openMenu((MenuScreen) ((ChoiceMenu) sender).menu);
								break;
							case 1:
								Config.settings.reset();
								pushScreen(3, false);
								break;
							case 2:
								pushScreen(8, false);
								break;
							case 3:
								pushScreen(12, false);
								break;
							case 4:
								pushScreen(13, false);
								break;
							case 5:
								pushScreen(14, false);
						}
				}

				break;
			case 3:
				switch (command) {
					case 1:
						runAction((ChoiceMenu) sender);
						break;
					case 2:
						switch (((Integer) arg).intValue()) {
							case 0:
								Config.settings.mode = 0;
								pushScreen(4, false);
								break;
							case 1:
								Config.settings.mode = 1;
								pushScreen(4, false);
								break;
							case 2:
								Config.settings.mode = 2;
								pushScreen(4, false);
								break;
							// Back clears the mode and returns to the main menu, which also clears
							// history.
							default:
								Config.settings.mode = -1;
								showMainMenu();
						}
				}

				break;
			case 4:
				switch (command) {
					case 1:
						runAction((ChoiceMenu) sender);
						break;
					case 2:
						switch (((Integer) arg).intValue()) {
							case 0:
								Config.settings.playerCount = 0;
								pushScreen(5, false);
								break;
							case 1:
								Config.settings.playerCount = 1;
								// Two players skips the CPU strength and team screens and goes
								// straight to the game.
								openMenu((MenuScreen) ((ChoiceMenu) sender).menu);
								break;
							// Back clears the player count, so a partly made choice is not left
							// behind.
							default:
								Config.settings.playerCount = -1;
								popScreen();
						}
				}

				break;
			case 5:
				switch (command) {
					case 1:
						runAction((ChoiceMenu) sender);
						break;
					case 2:
						switch (((Integer) arg).intValue()) {
							case 0:
								Config.settings.cpuLevel = 0;
								pushScreen(6, false);
								break;
							case 1:
								Config.settings.cpuLevel = 1;
								pushScreen(6, false);
								break;
							case 2:
								Config.settings.cpuLevel = 2;
								pushScreen(6, false);
								break;
							default:
								Config.settings.cpuLevel = -1;
								popScreen();
						}
				}

				break;
			case 6:
				// This screen is answered only on command 2, and its sender is the MenuScreen
				// itself, not a ChoiceMenu.
				if (command == 2) {
					Sound.playSound(1);

					switch (((Integer) arg).intValue()) {
						case 0:
							Config.settings.humanTeam = 0;
							openMenu((MenuScreen) sender);
							break;
						case 1:
							Config.settings.humanTeam = 1;
							openMenu((MenuScreen) sender);
							break;
						default:
							popScreen();
					}
				}

				break;
			case 7:
				switch (command) {
					case 2:
						// The game's resources are released before choosing what comes next. A
						// challenge game with a qualifying score opens name entry with a fresh
						// history; any other game returns to the main menu.
						releaseScreen((Lifecycle) sender);

						if ((Config.settings.challenge) && (Hiscore.instance.qualifies(Config.settings.mode, Config.settings.points, Config.settings.moves))) {
							pushScreen(17, true);
						} else {
							showMainMenu();
						}
				}

				break;
			case 8:
				switch (command) {
					case 1:
						switch (((Integer) arg).intValue()) {
							case 3:
								if (confirmPurchase()) {
									// Status 0 shows message 44 and saves the scores, and status 1
									// shows message 75; any other status shows nothing.
									switch (Hiscore.instance.getStatus()) {
										case 0:
											Dialog.show(this.canvas, Strings.get(44), 0, -1);
											Hiscore.instance.save(null);
											break;
										case 1:
											Dialog.show(this.canvas, Strings.get(75), 0, -1);
									}

								}

								break;
							default:
								runAction((ChoiceMenu) sender);
						}
						break;
					case 2:
						switch (((Integer) arg).intValue()) {
							case 0:
								pushScreen(9, false);
								break;
							case 1:
								pushScreen(10, false);
								break;
							case 2:
								pushScreen(11, false);
								break;
							default:
								popScreen();
						}
				}

				break;
			case 12:
				switch (command) {
					case 1:
						switch (((Integer) arg).intValue()) {
							case 0:
								// Each toggle flips and saves the setting, then rebuilds only its
								// own row's label, so the menu shows the new state without opening
								// the screen again.
								setSound(GameOptions.current.sound ? false : true);
								((ChoiceMenu) sender).update(((Integer) arg).intValue(),
										new StringBuffer().append(Strings.get(47)).append(" ").append(Strings.get(GameOptions.current.sound ? 48 : 49)).toString());
								break;
							case 1:
								setVibration(GameOptions.current.vibration ? false : true);
								((ChoiceMenu) sender).update(((Integer) arg).intValue(),
										new StringBuffer().append(Strings.get(50)).append(" ").append(Strings.get(GameOptions.current.vibration ? 51 : 52)).toString());
								break;
							case 2:
								setTimer(GameOptions.current.timer ? false : true);
								((ChoiceMenu) sender).update(((Integer) arg).intValue(),
										new StringBuffer().append(Strings.get(53)).append(" ").append(Strings.get(GameOptions.current.timer ? 48 : 49)).toString());
								break;
							case 3:
								// Clearing the scores is saved at once, so the empty table
								// persists.
								if (confirmDelete()) {
									Hiscore.instance.clear();
									Hiscore.instance.save(null);
								}
								break;
							default:
								runAction((ChoiceMenu) sender);
						}
						break;
					case 2:
						switch (((Integer) arg).intValue()) {
							case 4:
								pushScreen(16, false);
								break;
							default:
								popScreen();
						}
				}

				break;
			case 15:
				showMainMenu();
				break;
			case 16:
				switch (command) {
					case 1:
						runAction((ChoiceMenu) sender);
						break;
					case 2:
						// A language choice of zero or more applies and saves it. On a first
						// install the sound setting is taken from the confirm dialog's answer and
						// the flag is cleared, so the question is asked only once. A negative
						// choice goes back.
						if (((Integer) arg).intValue() >= 0) {
							setLocale(((Integer) arg).intValue());

							if (this.freshInstall) {
								setSound(confirmReset());
								this.freshInstall = false;
							}

							showMainMenu();
						} else {
							popScreen();
						}
				}

				break;
			case 17:
				// arg is the entered name. The score is filed under the mode played and saved
				// before returning to the menu.
				Hiscore.instance.record(Config.settings.mode, (String) arg, Config.settings.points, Config.settings.moves);
				Hiscore.instance.save(null);
				showMainMenu();
				break;
			default:
				// Other screens, such as the score tables, help and about, go back one step on any
				// command.
				Sound.playSound(1);
				popScreen();
		}
	}
}
