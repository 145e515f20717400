/*
 * The MIDlet that runs the game. On first start it builds the canvas, loads settings, strings and
 * high scores, and opens the splash screen. Screens are integer ids: openScreen builds a fresh
 * layer for an id and installs it on the canvas, while pushScreen and popScreen keep a stack of
 * ids so that going back rebuilds the earlier screen. Commands from screens arrive through
 * onCommand, which branches on currentScreen, then on the command id and chosen index, and updates
 * Settings, Progress or Hiscores before it navigates. Confirmation prompts block the calling
 * thread inside BlockingDialog until a key is pressed.
 */
package com.galsavel;

import com.galsavel.utils.DeviceKeys;
import com.galsavel.utils.GameCanvas;
import com.galsavel.utils.Layer;
import com.galsavel.utils.TextFormat;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class App extends MIDlet {
    private Display display;
    private GameCanvas canvas;

    /**
     * Stack of Integer screen ids with the current screen on top; popScreen needs at least two
     * entries to have something to return to.
     */
    private final Stack history = new Stack();
    /**
     * Created in startApp and recreated on demand in createBanner; the same instance is reused as
     * the loading layer for every screen that loads resources.
     */
    private ProgressBar progressBar = null;
    /**
     * True when stored settings could not be loaded. It sends the splash screen to the language
     * list (16), makes that list load with a progress bar, and makes the first language choice
     * also ask about sound; it is then cleared.
     */
    private boolean needSetup;

    private static String version;

    /**
     * Ten fixed slots plus one per level; its length sizes the label array in buildMenuLabels, so
     * both stay at 10 + levels.length.
     */
    private final static int[] menuIds = new int[10 + GameData.levels.length];

    private static final Image backgroundImage = DeviceKeys.loadImage("cmdBg");

    /**
     * Id most recently opened by openScreen; onCommand branches on it, so it must change together
     * with the layer on the canvas.
     */
    private int currentScreen;

    /**
     * Fills the ten fixed slots with a set 0/1 pattern and gives every level slot 0.
     */
    public App() {
        menuIds[0] = 0;
        menuIds[1] = 1;
        menuIds[2] = 1;
        menuIds[3] = 0;
        menuIds[4] = 1;
        menuIds[5] = 0;
        menuIds[6] = 1;
        menuIds[7] = 0;
        menuIds[8] = 0;
        menuIds[9] = 1;

        for (int i = 0; i < GameData.levels.length; ++i) {
            menuIds[10 + i] = 0;
        }
    }

    /**
     * The display == null guard makes every later startApp call (for example a resume after
     * pauseApp) do nothing, so state is built once.
     */
    protected final void startApp() throws MIDletStateChangeException {
        if (display == null) {
            display = Display.getDisplay(this);
            // Stays -1 when the RealHeight property is missing or not a number; the parse
            // exception is ignored and -1 goes to the canvas.
            int realHeight = -1;

            try {
                realHeight = Integer.parseInt(((MIDlet)this).getAppProperty("RealHeight"));
            }
            catch (Exception e) {
            }
            canvas = new GameCanvas(this, -1, realHeight);
            progressBar = new ProgressBar(canvas);

            // Must run after the canvas exists, because initSettings reads canvas.width and
            // canvas.height and sets the canvas soft keys.
            initSettings();

            display.setCurrent(canvas);

            // The splash screen opens as a fresh context, so history holds only id 0.
            pushScreen(0, true);
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    private void exitApp() {
        ((MIDlet)this).notifyDestroyed();
    }

    /**
     * The order matters: settings decide the language, the language decides which strings load,
     * and the strings are needed before buildMenuLabels. Layout.setScreenSize runs before the soft
     * keys are set from Layout.menuFonts.
     */
    private void initSettings() {
        // If loading fails, defaults are restored and first-run setup is flagged; if it succeeds,
        // setup is skipped.
        if (!Settings.instance.load((ProgressBar)null)) {
            Settings.instance.reset();
            needSetup = true;
        }
        else {
            needSetup = false;
        }

        // When the Force-Locale property is present it overrides the stored language and is saved
        // at once, so every launch with the property applies it again.
        String forcedLocale = ((MIDlet)this).getAppProperty("Force-Locale");

        if (forcedLocale != null) {
            Settings.instance.language = GameData.parseLocale(forcedLocale);

            Settings.instance.save((ProgressBar)null);
        }

        Strings.load(Settings.instance.language, (ProgressBar)null);

        // Stored as returned, so it is null when the HiscoreURL property is absent.
        Hiscores.url = ((MIDlet)this).getAppProperty("HiscoreURL");

        // If the table cannot be loaded it starts empty, not half-read.
        if (!Hiscores.instance.load((ProgressBar)null)) {
            Hiscores.instance.clear();
        }

        version = ((MIDlet)this).getAppProperty("MIDlet-Version");

        Layout.setScreenSize(canvas.width, canvas.height);

        canvas.setSoftKeys(buildMenuLabels(), Layout.menuFonts[0], 30, 1, backgroundImage);

        MusicPlayer.init(this);
        MusicPlayer.setSoundEnabled(Settings.instance.soundEnabled);
        MusicPlayer.setVibrationEnabled(Settings.instance.vibrationEnabled);
    }

    /**
     * Entries 0–9 come from fixed string ids and the rest are level names in order. For example,
     * with three levels it returns 13 labels, and labels 10–12 are levels[0]–levels[2].
     */
    private static String[] buildMenuLabels() {
        String[] menuLabels = new String[menuIds.length];

        menuLabels[0] = Strings.get(1);
        menuLabels[1] = Strings.get(2);
        menuLabels[2] = Strings.get(3);
        menuLabels[3] = Strings.get(4);
        menuLabels[4] = Strings.get(5);
        menuLabels[5] = Strings.get(6);
        menuLabels[6] = Strings.get(7);
        menuLabels[7] = Strings.get(8);
        menuLabels[8] = Strings.get(9);
        menuLabels[9] = Strings.get(74);

        for (int i = 10; i < menuLabels.length; ++i) {
            menuLabels[i] = GameData.levels[i - 10];
        }

        return menuLabels;
    }

    /**
     * Does nothing when the locale is already active. Otherwise the strings are reloaded before
     * the soft-key labels are rebuilt, so the labels appear in the new language.
     */
    private void setLanguage(int locale) {
        if (locale != Settings.instance.language) {
            Settings.instance.language = locale;

            Strings.load(locale, (ProgressBar)null);

            Settings.instance.save((ProgressBar)null);

            canvas.setSoftKeys(buildMenuLabels(), Layout.menuFonts[0], 30, 1, backgroundImage);
        }
    }

    /**
     * Enabling plays cue 1 straight away as audible feedback. The settings record is written only
     * when the value actually changes.
     */
    private static void setSoundEnabled(boolean soundEnabled) {
        MusicPlayer.setSoundEnabled(soundEnabled);

        if (soundEnabled) {
            MusicPlayer.play(1);
        }

        if (soundEnabled != Settings.instance.soundEnabled) {
            Settings.instance.soundEnabled = soundEnabled;

            Settings.instance.save((ProgressBar)null);
        }
    }

    /**
     * Same pattern as setSoundEnabled: a 600-unit vibration confirms enabling, and the setting is
     * saved only on change.
     */
    private static void setVibrationEnabled(boolean vibrationEnabled) {
        MusicPlayer.setVibrationEnabled(vibrationEnabled);

        if (vibrationEnabled) {
            MusicPlayer.vibrate2(600);
        }

        if (vibrationEnabled != Settings.instance.vibrationEnabled) {
            Settings.instance.vibrationEnabled = vibrationEnabled;

            Settings.instance.save((ProgressBar)null);
        }
    }

    /**
     * Saves only when the value differs from the stored one.
     */
    private static void setHintsEnabled(boolean hintsEnabled) {
        if (hintsEnabled != Settings.instance.hintsEnabled) {
            Settings.instance.hintsEnabled = hintsEnabled;

            Settings.instance.save((ProgressBar)null);
        }
    }

    /**
     * Plays the selection cue and then closes the given menu.
     */
    private static void dismissDialog(ChoiceMenu menu) {
        MusicPlayer.play(1);

        menu.close();
    }

    /**
     * Unloads the menu's resources and opens the game screen (7) as a fresh context, so history
     * then holds only the game.
     */
    private void showMenu(MenuScreen menu) {
        activateScreen(menu);

        pushScreen(7, true);
    }

    /**
     * Chooses menu 2, which has an extra first entry, when a "game" record exists, and otherwise
     * menu 1; either way history is reset to that menu.
     */
    private void showMainMenu() {
        if (DeviceKeys.exists("game")) {
            pushScreen(2, true);
        }
        else {
            pushScreen(1, true);
        }
    }

    /**
     * Like the other confirm methods, it blocks until the dialog closes and returns true only when
     * the result is 5, the first key index passed.
     */
    private boolean confirmExit() {
        if (BlockingDialog.showBlockingDialog(canvas, Strings.get(57), 5, 6) == 5) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean confirmRestart() {
        if (BlockingDialog.showBlockingDialog(canvas, Strings.get(45), 5, 6) == 5) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean confirmDelete() {
        if (BlockingDialog.showBlockingDialog(canvas, Strings.get(42), 5, 6) == 5) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean confirmClearScores() {
        if (BlockingDialog.showBlockingDialog(canvas, Strings.get(76), 5, 6) == 5) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean confirmStartGame() {
        if (BlockingDialog.showBlockingDialog(canvas, Strings.get(79), 5, 6) == 5) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Drops the current id and reopens the one below without pushing it again, so that id becomes
     * the top. Returns false when fewer than two entries remain.
     */
    private synchronized boolean popScreen() {
        if (history.size() < 2) {
            return false;
        }

        history.pop();

        return openScreen(((Integer)history.peek()).intValue());
    }

    /**
     * Opens first and changes history only on success, so an unknown id leaves the stack as it
     * was. With isFreshContext the stack ends up holding only this id, so back cannot go past it.
     */
    private synchronized boolean pushScreen(int screenId, boolean isFreshContext) {
        if (!openScreen(screenId)) {
            return false;
        }

        if (isFreshContext) {
            history.removeAllElements();
        }

        history.push(new Integer(screenId));

        return true;
    }

    /**
     * Starts the progress bar with the localized mode caption, using the passed value as its step
     * total, then makes the bar the canvas layer. Returns the layer it replaced, or null when the
     * bar was already showing.
     */
    private Layer createBanner(int fontIndex) {
        Layer banner;
        if (progressBar == null) {
            progressBar = new ProgressBar(canvas);
        }

        progressBar.start(GameData.modes[Settings.instance.language], fontIndex);

        // Shows the progress bar and returns the layer it replaced
        banner = canvas.setLayer(progressBar);

        if (banner != progressBar) {
            return banner;
        }
        else {
            return null;
        }
    }

    /**
     * Does nothing for an already loaded screen. With loadResources, the progress bar is shown and
     * the replaced layer hidden before load runs, so load can report its steps through
     * progressBar.
     */
    private void showScreen(MenuListener screen, boolean loadResources) {
        Layer banner;
        if (screen.isLoaded()) {
            return;
        }

        if (loadResources && (banner = createBanner(screen.getId())) != null) {
            banner.hide();
        }

        screen.load(progressBar);
    }

    /**
     * Releases the screen's resources through unload.
     */
    private static void activateScreen(MenuListener screen) {
        screen.unload();
    }

    /**
     * Every call builds a new layer. An unknown id returns false before currentScreen or the
     * canvas change. Otherwise the id is recorded and the layer installed, and the replaced layer
     * is hidden unless it is the progress bar.
     */
    private boolean openScreen(int screenId) {
        Layer banner;
        Layer screen;
        switch (screenId) {
            default: {
                return false;
            }

            case 0: {
                screen = new SplashScreen(canvas);
                ((SplashScreen)screen).start(true, 1000, 3000);

                break;
            }

            // Screens 1 and 2 differ only in the extra first entry (string 11) on screen 2, so
            // onCommand's indices shift by one. For example, settings is index 2 on screen 1 but
            // index 3 on screen 2.
            case 1: {
                screen = new MenuScreen(canvas);

                showScreen((MenuListener)screen, true);

                ((MenuScreen)screen).showChoices(new String[] { Strings.get(12), Strings.get(13), Strings.get(14), Strings.get(15), Strings.get(16), Strings.get(17) }, null, 2);

                break;
            }

            case 2: {
                screen = new MenuScreen(canvas);

                showScreen((MenuListener)screen, true);

                ((MenuScreen)screen).showChoices(new String[] { Strings.get(11), Strings.get(12), Strings.get(13), Strings.get(14), Strings.get(15), Strings.get(16), Strings.get(17) }, null, 2);

                break;
            }

            // Choice list whose three indices onCommand stores as Progress.difficulty 0–2.
            case 3: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showChoices(new String[] { Strings.get(19), Strings.get(21), Strings.get(20) }, null, 1);

                break;
            }

            // Two entries, handled as Progress.pace 0 and 1.
            case 4: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showChoices(new String[] { Strings.get(22), Strings.get(23) }, null, 1);

                break;
            }

            // Three entries, handled as Progress.style 0–2.
            case 5: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showChoices(new String[] { Strings.get(24), Strings.get(25), Strings.get(26) }, null, 1);

                break;
            }

            case 6: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showMessage(Strings.get(27), 3, 1);

                break;
            }

            case 7: {
                screen = new GameScreen(this, canvas);

                showScreen((MenuListener)screen, true);

                ((GameScreen)screen).begin();

                break;
            }

            // The same three labels as screen 3 plus a fourth; onCommand opens score tables 9–11
            // for indices 0–2.
            case 8: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showChoices(new String[] { Strings.get(19), Strings.get(21), Strings.get(20), Strings.get(34) }, null, 1);

                break;
            }

            // Screens 9–11 show the high-score table for difficulty 0, 1 and 2. They have no case
            // in onCommand, so any command goes back.
            case 9: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showInfo(Strings.get(37) + " - " + Strings.get(40), Hiscores.instance.getNames(0), Hiscores.instance.getScores(0), -1, 1);

                break;
            }

            case 10: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showInfo(Strings.get(37) + " " + Strings.get(40), Hiscores.instance.getNames(1), Hiscores.instance.getScores(1), -1, 1);

                break;
            }

            case 11: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showInfo(Strings.get(37) + " " + Strings.get(40), Hiscores.instance.getNames(2), Hiscores.instance.getScores(2), -1, 1);

                break;
            }

            // Labels are built from the current settings each time the screen opens; onCommand
            // rewrites a single label after a toggle.
            case 12: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showChoices(new String[] { Strings.get(47) + " " + Strings.get(Settings.instance.soundEnabled ? 48 : 49), Strings.get(50) + " " + Strings.get(Settings.instance.vibrationEnabled ? 51 : 52), Strings.get(53) + " " + Strings.get(Settings.instance.hintsEnabled ? 48 : 49), Strings.get(35), Strings.get(54) }, new int[] { 8, 8, 8, 3, 3 }, 1);

                break;
            }

            case 13: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showInput(Strings.get(55), TextFormat.create(ImageLoader.load("help"), 1, 7), -1, 1);

                break;
            }

            case 14: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showInput(Strings.get(0) + '|' + "V. " + version + '|' + '|' + Strings.get(56), (TextFormat)null, -1, 1);

                break;
            }

            case 15: {
                screen = new MenuScreen(canvas);

                ((MenuScreen)screen).showInput("ERROR", (TextFormat)null, 0, -1);

                break;
            }

            case 16: {
                screen = new MenuScreen(canvas);

                // Loads with a progress bar only during first-run setup.
                if (needSetup) {
                    showScreen((MenuListener)screen, true);
                }

                // Ids 10 + i match the positions of the level names in buildMenuLabels.
                int[] ids = new int[GameData.levels.length];

                for (int i = 0; i < ids.length; ++i) {
                    ids[i] = 10 + i;
                }

                ((MenuScreen)screen).showChoices(GameData.options, ids, needSetup ? -1 : 1);

                break;
            }

            // Name entry for a new high score, showing the final score and level; the entered name
            // comes back as the command parameter.
            case 17: {
                screen = new MenuScreen(canvas);

                showScreen((MenuListener)screen, true);

                ((MenuScreen)screen).showCharPicker(Strings.get(73), new String[] {
                    Strings.get(72),
                    Strings.get(39) + ": " + Integer.toString(Progress.instance.score),
                    Strings.get(38) + ": " + Integer.toString(Progress.instance.level),
                    Strings.get(77)
                }, 0, 9);

                break;
            }
        }

        // Set before the layer is installed, so any command from the new screen is handled under
        // its own id.
        currentScreen = screenId;

        if ((banner = canvas.setLayer(screen)) != null && banner != progressBar) {
            banner.hide();
        }

        return true;
    }

    /**
     * Synchronized like pushScreen and popScreen, so a command and a navigation step never run at
     * once. Screens 9, 10, 11, 13 and 14 have no case, so any command from them plays the cue and
     * goes back. Command 2 carries the chosen index as an Integer; command 1 handlers usually
     * close the source ChoiceMenu.
     */
    public final synchronized void onCommand(int commandId, Object param, Object source) {
        switch (currentScreen) {
            default: {
                MusicPlayer.play(1);
                popScreen();

                break;
            }

            // Any command leaves the splash screen. On first run the language list is pushed
            // without clearing history, so history becomes [0, 16] and backing out reopens the
            // splash.
            case 0: {
                if (needSetup) {
                    pushScreen(16, false);
                    break;
                }

                showMainMenu();

                break;
            }

            case 1: {
                switch (commandId) {
                    // Indices 5 and -1 both exit the application at once.
                    case 2: {
                        switch (((Integer)param).intValue()) {
                            case 5:
                            case -1: {
                                exitApp();

                                break;
                            }

                            // Clears the run's progress before difficulty selection starts.
                            case 0: {
                                Progress.instance.reset();

                                pushScreen(3, false);

                                break;
                            }

                            case 1: {
                                pushScreen(8, false);

                                break;
                            }

                            case 2: {
                                pushScreen(12, false);

                                break;
                            }

                            case 3: {
                                pushScreen(13, false);

                                break;
                            }

                            case 4: {
                                pushScreen(14, false);

                                break;
                            }
                        }

                        break;
                    }

                    // For indices 5 and -1 the menu closes only if exit is confirmed; any other
                    // index closes it directly.
                    case 1: {
                        switch (((Integer)param).intValue()) {
                            case 5:
                            case -1: {
                                if (confirmExit()) {
                                    dismissDialog((ChoiceMenu)source);
                                }

                                break;
                            }

                            default: {
                                dismissDialog((ChoiceMenu)source);

                                break;
                            }
                        }

                        break;
                    }
                }

                break;
            }

            case 2: {
                switch (commandId) {
                    case 2: {
                        switch (((Integer)param).intValue()) {
                            case 6:
                            case -1: {
                                exitApp();

                                break;
                            }

                            // Continue: marks the run as resumed and goes straight into the game
                            // screen.
                            case 0: {
                                Progress.instance.resumed = true;

                                showMenu((MenuScreen)((ChoiceMenu)source).owner);

                                break;
                            }

                            case 1: {
                                Progress.instance.reset();

                                pushScreen(3, false);

                                break;
                            }

                            case 2: {
                                pushScreen(8, false);

                                break;
                            }

                            case 3: {
                                pushScreen(12, false);

                                break;
                            }

                            case 4: {
                                pushScreen(13, false);

                                break;
                            }

                            case 5: {
                                pushScreen(14, false);

                                break;
                            }
                        }

                        break;
                    }

                    case 1: {
                        switch (((Integer)param).intValue()) {
                            case 6:
                            case -1: {
                                if (confirmExit()) {
                                    dismissDialog((ChoiceMenu)source);
                                }

                                break;
                            }

                            // After confirmation the saved "game" record is deleted, so later
                            // calls to showMainMenu pick menu 1.
                            case 1: {
                                if (confirmStartGame()) {
                                    DeviceKeys.delete("game");
                                    dismissDialog((ChoiceMenu)source);
                                }

                                break;
                            }

                            default: {
                                dismissDialog((ChoiceMenu)source);

                                break;
                            }
                        }

                        break;
                    }
                }

                break;
            }

            // Indices 0–2 set the difficulty and move on to pace (4). Any other index stores -1
            // and returns to the main menu, which clears history.
            case 3: {
                switch (commandId) {
                    case 2: {
                        switch (((Integer)param).intValue()) {
                            case 0: {
                                Progress.instance.difficulty = 0;

                                pushScreen(4, false);

                                return;
                            }

                            case 1: {
                                Progress.instance.difficulty = 1;

                                pushScreen(4, false);

                                return;
                            }

                            case 2: {
                                Progress.instance.difficulty = 2;

                                pushScreen(4, false);

                                return;
                            }

                            default: {
                                Progress.instance.difficulty = -1;

                                showMainMenu();

                                return;
                            }
                        }
                    }

                    case 1: {
                        dismissDialog((ChoiceMenu)source);

                        break;
                    }
                }

                break;
            }

            // Pace 0 goes on to style (5), and pace 1 starts the game at once, skipping style and
            // variant. Any other index stores -1 and goes back.
            case 4: {
                switch (commandId) {
                    case 2: {
                        switch (((Integer)param).intValue()) {
                            case 0: {
                                Progress.instance.pace = 0;

                                pushScreen(5, false);

                                return;
                            }

                            case 1: {
                                Progress.instance.pace = 1;

                                showMenu((MenuScreen)((ChoiceMenu)source).owner);

                                return;
                            }

                            default: {
                                Progress.instance.pace = -1;

                                popScreen();

                                return;
                            }
                        }
                    }

                    case 1: {
                        dismissDialog((ChoiceMenu)source);

                        break;
                    }
                }

                break;
            }

            // Style 0–2 leads to the message screen 6; any other index stores -1 and goes back.
            case 5: {
                switch (commandId) {
                    case 2: {
                        switch (((Integer)param).intValue()) {
                            case 0: {
                                Progress.instance.style = 0;

                                pushScreen(6, false);

                                return;
                            }

                            case 1: {
                                Progress.instance.style = 1;

                                pushScreen(6, false);

                                return;
                            }

                            case 2: {
                                Progress.instance.style = 2;

                                pushScreen(6, false);

                                return;
                            }

                            default: {
                                Progress.instance.style = -1;

                                popScreen();

                                return;
                            }
                        }
                    }

                    case 1: {
                        dismissDialog((ChoiceMenu)source);

                        break;
                    }
                }

                break;
            }

            // Here source is the MenuScreen itself, not a ChoiceMenu as on the other screens.
            // Variants 0 and 1 start the game; anything else goes back.
            case 6: {
                if (commandId == 2) {
                    MusicPlayer.play(1);

                    switch (((Integer)param).intValue()) {
                        case 0: {
                            Progress.instance.variant = 0;

                            showMenu((MenuScreen)source);

                            return;
                        }

                        case 1: {
                            Progress.instance.variant = 1;

                            showMenu((MenuScreen)source);

                            return;
                        }

                        default: {
                            popScreen();

                            return;
                        }
                    }
                }

                break;
            }

            // When the game ends, its resources are released. A finished run that qualifies opens
            // name entry (17) as a fresh context; every other case returns to the main menu.
            case 7: {
                if (commandId == 2) {
                    activateScreen((MenuListener)source);

                    if (Progress.instance.finished && Hiscores.instance.qualifies(Progress.instance.difficulty, Progress.instance.score, Progress.instance.level)) {
                        pushScreen(17, true);

                        break;
                    }

                    showMainMenu();
                }

                break;
            }

            case 8: {
                switch (commandId) {
                    case 2: {
                        switch (((Integer)param).intValue()) {
                            case 0: {
                                pushScreen(9, false);

                                break;
                            }

                            case 1: {
                                pushScreen(10, false);

                                break;
                            }

                            case 2: {
                                pushScreen(11, false);

                                break;
                            }

                            default: {
                                popScreen();

                                break;
                            }
                        }

                        break;
                    }

                    case 1: {
                        switch (((Integer)param).intValue()) {
                            // Index 3 first asks for confirmation, then branches on the table
                            // status. Status 0 shows message 44 and saves, status 1 shows message
                            // 75, and any other status does nothing.
                            case 3: {
                                if (confirmClearScores()) {
                                    switch (Hiscores.instance.status()) {
                                        case 0: {
                                            BlockingDialog.showBlockingDialog(canvas, Strings.get(44), 0, -1);

                                            Hiscores.instance.save((ProgressBar)null);

                                            break;
                                        }

                                        case 1: {
                                            BlockingDialog.showBlockingDialog(canvas, Strings.get(75), 0, -1);

                                            break;
                                        }

                                        default: {
                                            break;
                                        }
                                    }
                                }

                                break;
                            }

                            default: {
                                dismissDialog((ChoiceMenu)source);

                                break;
                            }
                        }

                        break;
                    }
                }

                break;
            }

            // Index 4 pushes the language list on top of settings, so going back returns here;
            // every other selection goes back.
            case 12: {
                switch (commandId) {
                    case 2: {
                        switch (((Integer)param).intValue()) {
                            case 4: {
                                pushScreen(16, false);

                                break;
                            }

                            default: {
                                popScreen();

                                break;
                            }
                        }

                        break;
                    }

                    // Each toggle flips the stored flag and rewrites that entry's label. For
                    // example, turning sound off calls setSoundEnabled(false), which saves, and
                    // the label becomes string 47 + " " + string 49.
                    case 1: {
                        switch (((Integer)param).intValue()) {
                            case 0: {
                                setSoundEnabled(!Settings.instance.soundEnabled);

                                ((ChoiceMenu)source).setLabel(((Integer)param).intValue(), Strings.get(47) + " " + Strings.get(Settings.instance.soundEnabled ? 48 : 49));

                                break;
                            }

                            case 1: {
                                setVibrationEnabled(!Settings.instance.vibrationEnabled);

                                ((ChoiceMenu)source).setLabel(((Integer)param).intValue(), Strings.get(50) + " " + Strings.get(Settings.instance.vibrationEnabled ? 51 : 52));

                                break;
                            }

                            case 2: {
                                setHintsEnabled(!Settings.instance.hintsEnabled);

                                ((ChoiceMenu)source).setLabel(((Integer)param).intValue(), Strings.get(53) + " " + Strings.get(Settings.instance.hintsEnabled ? 48 : 49));

                                break;
                            }

                            // Deletes all high scores only after confirmation, then writes the
                            // empty table.
                            case 3: {
                                if (confirmDelete()) {
                                    Hiscores.instance.clear();

                                    Hiscores.instance.save((ProgressBar)null);
                                }

                                break;
                            }

                            default: {
                                dismissDialog((ChoiceMenu)source);

                                break;
                            }
                        }

                        break;
                    }
                }

                break;
            }

            // Any command on the error screen goes to the main menu.
            case 15: {
                showMainMenu();

                break;
            }

            // A non-negative index is used as the locale. On first run, the restart prompt's
            // answer sets sound (confirming with 5 enables it) and needSetup is cleared. A
            // negative index goes back.
            case 16: {
                switch (commandId) {
                    case 2: {
                        if (((Integer)param).intValue() >= 0) {
                            setLanguage(((Integer)param).intValue());

                            if (needSetup) {
                                setSoundEnabled(confirmRestart());

                                needSetup = false;
                            }

                            showMainMenu();
                        }
                        else {
                            popScreen();
                        }

                        break;
                    }

                    case 1: {
                        dismissDialog((ChoiceMenu)source);

                        break;
                    }
                }

                break;
            }

            // The parameter is the entered name; it is stored with the run's difficulty, score and
            // level and saved before the main menu opens.
            case 17: {
                Hiscores.instance.add(Progress.instance.difficulty, (String)param, Progress.instance.score, Progress.instance.level);

                Hiscores.instance.save((ProgressBar)null);

                showMainMenu();

                break;
            }
        }
    }
}
