/*
 * Runs the game's user interface as a MIDlet: startApp builds the Display2 canvas, initGame loads
 * settings, strings, hiscores and sound, and then the splash screen opens. Navigation is a stack
 * of integer screen types. pushScreen and popScreen keep that stack, openScreen builds the widget
 * for a type, and handleEvent dispatches every widget event by switching on currentState, the type
 * opened last. Loadable screens are shown behind the shared ProgressBar while they load and are
 * unloaded when left. Shared game data lives in the Settings, Strings, Hiscores, GameState and
 * SoundManager statics.
 */
package com.galsavel;

import com.galsavel.utils.Display2;
import com.galsavel.utils.TextStyle;
import com.galsavel.utils.Util;
import com.galsavel.utils.Widget;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class App extends MIDlet {
    
    private Display display;
    private Display2 canvas;
    /**
     * Holds Integer screen types with the visible screen on top. A push with destroyAll makes the
     * new type the only entry, so popScreen can never go back past it.
     */
    private final Stack screenStack = new Stack();
    /**
     * The loading screen, reused by every loadable screen. openScreen and createScreen never
     * dispose it, so it outlives the screens shown over it.
     */
    private ProgressBar currentScreen = null;
    /**
     * True only when initGame found no stored settings, that is on a first run. It sends the
     * splash to language selection and is cleared once a language is chosen.
     */
    private boolean hasSavedGame;
    private static String versionText;    
    /**
     * Set by openScreen only after a screen was built, so handleEvent always interprets an event
     * against the last screen that really opened.
     */
    private int currentState;
    
    /**
     * One flag per menu label: ten fixed entries plus one per selectable language, kept parallel
     * to the array from buildLabels. With three languages the length is 13 and indices 10 to 12
     * belong to the languages.
     */
    private static final int flags[]  = new int[10 + Languages.selectLabels.length];
    
    private static final Image background = Util.loadImage("cmdBg");
    
    /**
     * Fills the static flags on each construction. Every language slot starts at 0.
     */
    public App() {
        flags[0] = 0;
        flags[1] = 1;
        flags[2] = 1;
        flags[3] = 0;
        flags[4] = 1;
        flags[5] = 0;
        flags[6] = 1;
        flags[7] = 0;
        flags[8] = 0;
        flags[9] = 1;
        for (int i = 0; i < Languages.selectLabels.length; i++) {
            flags[10 + i] = 0;
        }
    }
    /**
     * startApp runs again after each resume from pause. The null check on display makes the setup
     * run only on the first call.
     */
    protected final void startApp() throws MIDletStateChangeException {
        if (display == null) {
            display = Display.getDisplay(this);
            
            // RealHeight is an optional JAD property. parseInt throws when it is missing or not a
            // number, so the value stays -1 in that case.
            int realHeight = -1;
            try { 
                realHeight = Integer.parseInt(getAppProperty("RealHeight")); 
            } catch (Exception e) {
            }
            canvas = new Display2(this, -1, realHeight);
             
            // The progress bar is created before any screen, so createScreen and showScreen can
            // reuse it from the first loadable screen on.
            currentScreen = new ProgressBar(canvas);
            // initGame must run after the canvas exists, because it reads canvas.width and
            // canvas.height for Layout and installs the menu labels on the canvas.
            initGame();
            display.setCurrent(canvas);
            // The splash is pushed with destroyAll, so the stack starts as [0].
            pushScreen(0, true);
        }
    }
    
    /**
     * Nothing to release on pause, and a resume does not rebuild anything because display is
     * already set.
     */
    protected final void pauseApp() {        
    }
    protected final void destroyApp(final boolean u) throws MIDletStateChangeException {
    }
    private void exitApp() {
        notifyDestroyed();
    }
    
    /**
     * Order matters here: settings first, because they choose the language; then strings, which
     * labels and screens read; then Layout sizes before Layout.fonts is used; then sound, which
     * needs the soundEnabled setting.
     */
    private void initGame() {
        // With no stored settings they are reset to defaults, and hasSavedGame is set so the
        // splash leads to language selection.
        if (!Settings.INSTANCE.hasSettings(null)) {
            Settings.INSTANCE.reset();
            hasSavedGame = true;
        } else {
            hasSavedGame = false;
        }
        String locale;
        // A Force-Locale property overrides the language. The index found for it is stored and
        // loadSettings is called after the change.
        if ((locale=getAppProperty("Force-Locale"))!=null) {
            Settings.INSTANCE.language = Languages.indexOfLanguage(locale);
            Settings.INSTANCE.loadSettings(null);
        }
        Strings.load(Settings.INSTANCE.language, null);
        
        Hiscores.hiscoreUrl = getAppProperty("HiscoreURL");
        // Records are cleared when hasRecords reports none, which gives the hiscore screens empty
        // tables to show.
        if (!Hiscores.INSTANCE.hasRecords(null)) {
            Hiscores.INSTANCE.clearRecords();
        }
        // Kept statically for the about screen (case 14), which prints it after "V. ".
        versionText = getAppProperty("MIDlet-Version");
        
        Layout.setScreenSize(canvas.width, canvas.height);
        canvas.setMenu(buildLabels(), flags, Layout.fonts[0], 30, 1, background);
        
        SoundManager.init(this);
        SoundManager.setSoundsEnabled(Settings.INSTANCE.soundEnabled);
        // Vibration in SoundManager is switched off here whatever Settings.vibrationEnabled holds.
        SoundManager.setVibrationEnabled(false);
    }
    
    /**
     * Builds menu labels parallel to flags. Slots 0 to 9 take string ids 1 to 9 and 74, and each
     * later slot i takes Languages.selectLabels[i - 10]. With two languages the array has 12
     * entries and slots 10 and 11 hold selectLabels[0] and [1]. Strings must be loaded before this
     * runs.
     */
    private String[] buildLabels() {
        final String[] labels = new String[flags.length];
        labels[ 0] = Strings.get(1);
        labels[ 1] = Strings.get(2);
        labels[ 2] = Strings.get(3);
        labels[ 3] = Strings.get(4);
        labels[ 4] = Strings.get(5);
        labels[ 5] = Strings.get(6);
        labels[ 6] = Strings.get(7);
        labels[ 7] = Strings.get(8);
        labels[ 8] = Strings.get(9);        
        labels[ 9] = Strings.get(74);
        for (int i=10; i<labels.length; i++) {
            labels[i] = Languages.selectLabels[i-10];
        }
        return labels;
    }
    
    /**
     * Does nothing if the language is unchanged. Otherwise it reloads strings and installs a
     * rebuilt label array, so the canvas menu switches to the new language at once.
     */
    private void setLocale(final int locale) {
        if (locale == Settings.INSTANCE.language) return;
                
        Settings.INSTANCE.language = locale;
        Strings.load(locale, null);
        Settings.INSTANCE.loadSettings(null);
        
        canvas.setMenu(buildLabels(), flags, Layout.fonts[0], 30, 1, background);
    }
    /**
     * The SoundManager switch changes first, so the confirming sound 1 can play: playSound returns
     * early while sounds are disabled. Settings are touched only when the value really changes.
     */
    private void setSoundOption(final boolean b) {
        SoundManager.setSoundsEnabled(b);
        if (b) {
            SoundManager.playSound(1);
        }
        if (b != Settings.INSTANCE.soundEnabled) {
            Settings.INSTANCE.soundEnabled = b;
            Settings.INSTANCE.loadSettings(null);
        }
    }
    /**
     * Only records the setting. SoundManager's own vibration switch is not changed here.
     */
    private void setVibrateOption(final boolean b) {
        if (b != Settings.INSTANCE.vibrationEnabled) {
            Settings.INSTANCE.vibrationEnabled = b;
            Settings.INSTANCE.loadSettings(null);
        }
    }
    /**
     * The usual answer to type 1 events in handleEvent: play sound 1 and start the panel
     * scrolling.
     */
    private void runAction(final ScrollPanel caller) {
        SoundManager.playSound(1);
        caller.startScroll();
    }
    /**
     * Unloads the calling menu, then opens the game (type 7) with destroyAll, so the stack becomes
     * [7]. Leaving the game goes through handleEvent case 7 rather than popScreen.
     */
    private void showMenu(final MenuScreen owner) {
        releaseScreen(owner);
        pushScreen(7, true);
    }
    /**
     * Picks the menu with a continue entry (type 2) when a "game" record store exists, else type
     * 1. Both clear the stack, so the menu becomes the root.
     */
    private void startMainMenu() {
        if (Util.recordExists("game")) {
            pushScreen(2, true);
        } else {
            pushScreen(1, true);
        }
    }
    /**
     * Each confirm method runs a modal popup with the answer ids 5 and 6 and returns true only
     * when 5 comes back. They differ only in the string shown: 57 for exit, 45, 42, 76 and 79 for
     * the others.
     */
    private boolean confirmExit() {
        if (ProgressPopup.runModal(canvas, Strings.get(57), 5, 6) == 
                5) 
        {
            return true;
        }
        return false;
    }
    private boolean confirmRestart() {
        if (ProgressPopup.runModal(canvas, Strings.get(45), 5, 6) == 
                5) 
        {
            return true;
        }
        return false;
    }
    private boolean confirmReset() {
        if (ProgressPopup.runModal(canvas, Strings.get(42), 5, 6) == 
                5) 
        {
            return true;
        }
        return false;
    }
    private boolean confirmClear() {
        if (ProgressPopup.runModal(canvas, Strings.get(76), 5, 6) == 
                5) 
        {
            return true;
        }
        return false;
    }
    private boolean confirmPurchase() {
        if (ProgressPopup.runModal(canvas, Strings.get(79), 5, 6) == 
                5) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * Needs at least two entries, so the root is never removed. The new top is reopened directly
     * without being pushed again. With [1, 8, 9] this leaves [1, 8] and opens type 8.
     */
    private synchronized boolean popScreen() {
        if (screenStack.size()<2) return false;
        screenStack.pop();
        return openScreen(((Integer)(screenStack.peek())).intValue());
    }
    
    /**
     * Opens first and touches the stack only on success, so an unknown type leaves the stack as it
     * was. From [1, 8], pushScreen(9, false) gives [1, 8, 9], while pushScreen(2, true) gives [2].
     */
    private synchronized boolean pushScreen(final int type, final boolean destroyAll) {
        if (!openScreen(type)) {
            return false;            
        }
        if (destroyAll) {
            screenStack.removeAllElements();
        }
        screenStack.push(new Integer(type));
        return true;
    }
    
    /**
     * Restarts the shared progress bar with the current language's loading label and the given
     * step count, and makes it current. It returns the widget it replaced, or null when the
     * progress bar was already showing, so the caller knows what it may dispose.
     */
    private Widget createScreen(final int steps) {
        if (currentScreen == null) {
            currentScreen = new ProgressBar(canvas);
        }
        currentScreen.start(Languages.loadingLabels[Settings.INSTANCE.language], steps);
        
        Widget t;
        if ((t = canvas.setCurrent(currentScreen)) != currentScreen) {
            return t;
        }
        return null;
    }
    
    /**
     * Skips screens that are already loaded. When immediate is set, the old widget is swapped for
     * the progress bar and disposed, with a gc, before load starts, so the old screen's memory is
     * freed before the new one allocates. load reports its progress to currentScreen.
     */
    private void showScreen(final Loadable screen, final boolean immediate) {
        if (screen.isLoaded()) return;
        Widget t;
        if (immediate && (t = createScreen(screen.getCount())) != null) {
            t.dispose();
            System.gc();
        }
        screen.load(currentScreen);
    }
    
    /**
     * Counterpart of showScreen. The gc call lets the unloaded resources be reclaimed before the
     * next screen loads.
     */
    private void releaseScreen(final Loadable screen) {
        screen.unload();
        System.gc();
    }
        
    /**
     * Builds the widget for a screen type and makes it current. Only the main menus, the game, the
     * first-run language screen and the new-hiscore screen go through showScreen. Any other type
     * returns false and changes neither currentState nor the canvas.
     */
    private boolean openScreen(final int type) {
        Widget newScreen;
        MenuScreen menu;
        SplashScreen splash;
        GameScreen game;

        switch (type) {
            // splash
            case 0:     splash = new SplashScreen(canvas);
                splash.start(true, 1000, 3000);
                newScreen = splash;
                break;
            // main menu
            case 1: menu = new MenuScreen(canvas);
                showScreen(menu, true);
                // Option positions are the item ids that handleEvent case 1 reads: 0 new game, 1
                // hiscores, 2 options, 3 help, 4 about, and 5 exit, which shares its branch with
                // -1.
                menu.showOptions(new String[]{Strings.get(12),
                                              Strings.get(13),
                                              Strings.get(14),
                                              Strings.get(15),
                                              Strings.get(16),
                                              Strings.get(17)
                }, null, 2);
                newScreen = menu;
                break;
            // main menu when a saved game exists
            case 2: menu = new MenuScreen(canvas);
                showScreen(menu, true);
                // Same menu with a continue entry first, so every id shifts by one: 0 continue, 1
                // new game and so on, with 6 for exit (handled in handleEvent case 2).
                menu.showOptions(new String[]{Strings.get(11),
                                              Strings.get(12),
                                              Strings.get(13),
                                              Strings.get(14),
                                              Strings.get(15),
                                              Strings.get(16),
                                              Strings.get(17)
                }, null, 2);
                newScreen = menu;
                break;
            // game setup steps
            case 3: menu = new MenuScreen(canvas);
                // The three positions become GameState.selectedRow 0, 1 and 2 in handleEvent case
                // 3.
                menu.showOptions(new String[]{Strings.get(19),
                                              Strings.get(21),
                                              Strings.get(20),
                }, null, 1);
                newScreen = menu;
                break;
            case 4: menu = new MenuScreen(canvas);
                menu.showOptions(new String[]{Strings.get(22),
                                              Strings.get(23),
                }, null, 1);
                newScreen = menu;
                break;
            case 5: menu = new MenuScreen(canvas);
                menu.showOptions(new String[]{Strings.get(24),
                                              Strings.get(25),
                                              Strings.get(26),
                }, null, 1);
                newScreen = menu;
                break;
            case 6: menu = new MenuScreen(canvas);
                menu.showPrompt(Strings.get(27), 3, 1);
                newScreen = menu;
                break;
            // game
            case 7: game = new GameScreen(this, canvas);
                showScreen(game, true);
                game.begin();
                newScreen = game;
                break;
            // hiscore menu
            case 8: menu = new MenuScreen(canvas);
                // Positions 0 to 2 open tables 9 to 11. Position 3 is the clear-tables entry
                // handled on type 1 events.
                menu.showOptions(new String[]{Strings.get(19),
                                              Strings.get(21),
                                              Strings.get(20),
                                              Strings.get(34),
                }, null, 1);
                newScreen = menu;
                break;

            // hiscore tables
            case 9: menu = new MenuScreen(canvas);
                // Table indices 0 to 2 match the selectedRow values used by isHighScore and
                // addRecord.
                menu.showScores(Strings.get(37) + " - " + Strings.get(40),
                                Hiscores.INSTANCE.getScore(0),
                                Hiscores.INSTANCE.getLevel(0), -1, 1);
                newScreen = menu;
                break;
            case 10: menu = new MenuScreen(canvas);
                menu.showScores(Strings.get(37) + " " + Strings.get(40),
                                Hiscores.INSTANCE.getScore(1),
                                Hiscores.INSTANCE.getLevel(1), -1, 1);
                newScreen = menu;
                break;

            case 11: menu = new MenuScreen(canvas);
                menu.showScores(Strings.get(37) + " " + Strings.get(40),
                                Hiscores.INSTANCE.getScore(2),
                                Hiscores.INSTANCE.getLevel(2), -1, 1);
                newScreen = menu;
                break;

            // options
            case 12: menu = new MenuScreen(canvas);
                // Each toggle label is its base string plus string 48 or 49 for the current
                // setting. handleEvent case 12 rebuilds the same text after a toggle, so both
                // places must agree.
                menu.showOptions(
                    new String[]{Strings.get(47) + " " + Strings.get(
                                    Settings.INSTANCE.soundEnabled ?  
                                        48 : 49),
                                 Strings.get(53) + " " + Strings.get(
                                    Settings.INSTANCE.vibrationEnabled ?  
                                        48 : 49),
                                 Strings.get(35),
                                 Strings.get(54)
                    }, new int[]{    8,
                                     8,
                                     8,
                                     3,
                                     3
                    }, 1);
                newScreen = menu;
                break;
            // help
            case 13: menu = new MenuScreen(canvas);
                menu.showDialog(Strings.get(55), 
                        TextStyle.create(ImageCache.getImage("help"), 
                            1, 7), -1, 1);
                newScreen = menu;
                break;
            // about
            case 14: menu = new MenuScreen(canvas);
                menu.showDialog(Strings.get(0) + '|' +
                                     "V. " + versionText + '|' + '|' +
                                     Strings.get(56),
                                     (TextStyle)null,
                                     -1, 1);
                newScreen = menu;
                break;
            case 15: menu = new MenuScreen(canvas);
                menu.showDialog("ERROR", (TextStyle)null, 0, -1);
                newScreen = menu;
                break;
            // language selection
            case 16: menu = new MenuScreen(canvas);
                if (hasSavedGame) {
                    showScreen(menu, true);
                }
                // Item ids 10 + i line up with the language slots that buildLabels and flags
                // reserve after the ten fixed entries.
                int ids[] = new int[Languages.selectLabels.length];
                for (int i = 0; i < ids.length; ++i)  ids[i] = i+10;
                menu.showOptions(Languages.languageNames, ids, hasSavedGame ? -1 : 1);
                newScreen = menu;
                break;

            // new hiscore
            case 17: menu = new MenuScreen(canvas);
                showScreen(menu, true);
                // Shows the finished game's scrollOffset under string 39 and frameCount under
                // string 38. These are the same two values that handleEvent case 17 stores with
                // the entered name.
                menu.showList(Strings.get(73), 
                        new String[]{Strings.get(72),
                                     Strings.get(39) + ": " + Integer.toString(GameState.INSTANCE.scrollOffset),
                                     Strings.get(38) + ": " + Integer.toString(GameState.INSTANCE.frameCount),
                                     Strings.get(77),
                }, 0, 9);
                newScreen = menu;
                break;

            default:
                return false;
        }

        currentState = type;
        
        Widget previous;
        // The replaced widget is disposed unless it is the shared progress bar, which must survive
        // to be reused by the next loading screen.
        if ((previous=canvas.setCurrent(newScreen))!=null) {
            if (previous!=currentScreen) {
                previous.dispose();
                System.gc();
            }
        }
        return true;
    }
    
    /**
     * Every widget event comes in here and is interpreted by currentState. Type 1 events mostly
     * start a scroll through runAction, while type 2 events act on the chosen item. id is an
     * Integer item index, except in state 17 where it is the entered name. context is the sending
     * widget. The method is synchronized with the stack methods, so a transition is never
     * interleaved with another.
     */
    public final synchronized void handleEvent(final int type, final Object id, final Object context) {
        switch(currentState) {
            // splash
            case 0:
                // On a first run the language screen is pushed on top of the splash; otherwise the
                // stack is reset to the main menu.
                if (hasSavedGame) {
                    pushScreen(16, false);
                } else {
                    startMainMenu();
                }
                break;
                
            // main menu
            case 1:
                switch(type) {
                    case 1:
                        switch (((Integer)id).intValue()) {
                            // Exit asks for confirmation only before scrolling (type 1). The type
                            // 2 event that follows then exits without asking again.
                            case -1:
                            case 5:
                                if (confirmExit()) {
                                    runAction((ScrollPanel)context);
                                }
                                break;
                            default:
                                runAction((ScrollPanel)context);
                                break;
                        }
                        break;
                    case 2:                        
                        switch (((Integer)id).intValue()) {
                            case -1:
                            case 5:
                                exitApp();
                                break;
                            case 0:
                                GameState.INSTANCE.reset();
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
                                break;
                        }
                        break;        
                }                
                break;
                
            // main menu when a saved game exists
            case 2:
                switch(type) {
                    case 1:
                        switch (((Integer)id).intValue()) {
                            case -1:
                            case 6:
                                if (confirmExit()) {
                                    runAction((ScrollPanel)context);
                                }
                                break;
                            case 1:
                                // Starting a new game over a saved one needs confirmation, and the
                                // "game" record store is deleted only when the player agrees.
                                if (confirmPurchase()) {
                                    Util.deleteStore("game");
                                    runAction((ScrollPanel)context);
                                }
                                break;
                            default:
                                runAction((ScrollPanel)context);
                                break;
                        }
                        break;
                    case 2:
                        switch (((Integer)id).intValue()) {
                            case -1:
                            case 6:
                                exitApp();
                                break;
                            case 0:
                                // Continue goes straight to the game without the setup screens. It
                                // passes the panel's owning menu so showMenu can unload it.
                                GameState.INSTANCE.soundOn = true;
                                showMenu((MenuScreen)((ScrollPanel)context).menu);
                                break;
                            case 1:
                                GameState.INSTANCE.reset();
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
                                break;
                        }
                        break;       
                }                
                break;

            // game setup steps
            case 3:
                switch(type) {
                    case 1:
                        runAction((ScrollPanel)context);
                        break;
                    case 2:
                        switch (((Integer)id).intValue()) {
                            case 0:
                                // Each setup step stores the choice in GameState. Any other id
                                // clears it and returns to the main menu instead of popping.
                                GameState.INSTANCE.selectedRow = 0;
                                pushScreen(4, false);
                                break;
                            case 1:
                                GameState.INSTANCE.selectedRow = 1;
                                pushScreen(4, false);
                                break;
                            case 2:
                                GameState.INSTANCE.selectedRow = 2;
                                pushScreen(4, false);
                                break;
                            default:
                                GameState.INSTANCE.selectedRow = -1;
                                startMainMenu();
                                break;
                        }
                        break;        
                }                
                break;

            case 4:
                switch(type) {
                    case 1:
                        runAction((ScrollPanel)context);
                        break;
                    case 2:
                        switch (((Integer)id).intValue()) {
                            case 0:
                                GameState.INSTANCE.selectedCol = 0;
                                pushScreen(5, false);
                                break;

                            case 1:
                                GameState.INSTANCE.selectedCol = 1;
                                // Choosing column 1 skips screens 5 and 6 and starts the game at
                                // once.
                                showMenu((MenuScreen)((ScrollPanel)context).menu);
                                break;
                            default:
                                GameState.INSTANCE.selectedCol = -1;
                                popScreen();
                                break;
                        }
                        break;        
                }                
                break;

            case 5:
                switch(type) {
                    case 1:
                        runAction((ScrollPanel)context);
                        break;
                    case 2:
                        switch (((Integer)id).intValue()) {
                            case 0:
                                GameState.INSTANCE.selectedSetting = 0;
                                pushScreen(6, false);
                                break;
                            case 1:
                                GameState.INSTANCE.selectedSetting = 1;
                                pushScreen(6, false);
                                break;
                            case 2:
                                GameState.INSTANCE.selectedSetting = 2;
                                pushScreen(6, false);
                                break;
                            default:
                                GameState.INSTANCE.selectedSetting = -1;
                                popScreen();
                                break;
                        }
                        break;        
                }                
                break;

            case 6:
                if (type == 2) {
                    // This prompt sends its MenuScreen itself as context, not a ScrollPanel, so it
                    // is passed to showMenu directly.
                    SoundManager.playSound(1);
                    switch (((Integer)id).intValue()) {
                        case 0:
                            GameState.INSTANCE.selectedOption = 0;
                            showMenu((MenuScreen)context);
                            break;
                        case 1:
                            GameState.INSTANCE.selectedOption = 1;
                            showMenu((MenuScreen)context);
                            break;
                        default:
                            popScreen();
                            break;
                    }
                }
                break;

            // game
            case 7:
                if (type == 2) {
                    // The game screen is unloaded first. The new-hiscore screen becomes the sole
                    // stack entry only when GameState is dirty and the score and level qualify for
                    // the chosen row's table; otherwise play returns to the main menu.
                    releaseScreen((Loadable)context);
                    if (GameState.INSTANCE.dirty && 
                        Hiscores.INSTANCE.isHighScore(GameState.INSTANCE.selectedRow,
                                                      GameState.INSTANCE.scrollOffset, 
                                                      GameState.INSTANCE.frameCount)) 
                    {
                        pushScreen(17, true);
                    } else {
                        startMainMenu();
                    }
                }
                break;
                
            // hiscore menu
            case 8:
                switch(type) {
                    case 1:                        
                        switch (((Integer)id).intValue()) {                            
                            case 3:
                                if (confirmClear()) {
                                    // After confirmation the outcome depends on getStatus: 0 shows
                                    // string 44 and reloads the records, 1 shows string 75, and
                                    // any other status shows nothing.
                                    switch(Hiscores.INSTANCE.getStatus()) {
                                        case 0:
                                                ProgressPopup.runModal(canvas, Strings.get(44), 0, -1);
                                                Hiscores.INSTANCE.loadRecords(null);
                                                break;
                                        case 1:
                                                ProgressPopup.runModal(canvas, Strings.get(75), 0, -1);
                                                break;
                                    }
                                } 
                                break;
                            default:
                                runAction((ScrollPanel)context);
                                break;
                        }
                        break;
                    case 2:
                        switch (((Integer)id).intValue()) {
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
                                break;
                        }
                        break;
                }                
                break;
                
                
            // options                        
            case 12:
                switch(type) {
                    case 1:
                        switch (((Integer)id).intValue()) {
                            case -1:
                                runAction((ScrollPanel)context);
                                break;
                            case 0:
                                // Flips the setting, then rewrites the same item's label in place
                                // so the menu does not need to be rebuilt.
                                setSoundOption(!Settings.INSTANCE.soundEnabled);
                                ((ScrollPanel)context).setItem(((Integer)id).intValue(),
                                                      Strings.get(47) + " " + 
                                                      Strings.get(Settings.INSTANCE.soundEnabled ? 
                                                        48 : 
                                                        49));
                                break;
                            case 1:
                                setVibrateOption(!Settings.INSTANCE.vibrationEnabled);
                                ((ScrollPanel)context).setItem(((Integer)id).intValue(),
                                                      Strings.get(53) + " " + 
                                                      Strings.get(Settings.INSTANCE.vibrationEnabled ?  
                                                        48 : 
                                                        49));
                                break;
                            case 2:
                                // Clearing and reloading happen only after the player confirms.
                                if (confirmReset()) {
                                    Hiscores.INSTANCE.clearRecords();
                                    Hiscores.INSTANCE.loadRecords(null);
                                }
                                break;
                            default:
                                runAction((ScrollPanel)context);
                                break;
                        }
                        break;
                    case 2:
                        switch (((Integer)id).intValue()) {
                            // Position 3 opens language selection on top of options, so backing
                            // out of it returns here.
                            case 3:
                                pushScreen(16, false);
                                break;
                            default:
                                popScreen();
                                break;
                        }
                        break;
                }                
                break;
                
            // error
            case 15:
                startMainMenu();
                break;

                
            // language selection
            case 16:
                switch(type) {
                    case 1:
                        runAction((ScrollPanel)context);
                        break;
                    case 2:
                        // A negative id means back. A chosen language reloads the strings. On a
                        // first run the confirm answer (string 45) also becomes the sound setting,
                        // and hasSavedGame is cleared so later visits pop back to options instead.
                        if (((Integer)id).intValue()>=0) {
                            setLocale(((Integer)id).intValue());
                            if (hasSavedGame) {
                                setSoundOption(confirmRestart());
                                hasSavedGame = false;
                            }
                            startMainMenu();
                        } else {
                            popScreen();
                        }
                        break;
                }                
                break;
                
            // after enter score
            case 17:
                // The record uses the row chosen at setup and the same two GameState values shown
                // on the entry screen. Records are reloaded before returning to the menu.
                Hiscores.INSTANCE.addRecord(GameState.INSTANCE.selectedRow, (String)id, 
                                            GameState.INSTANCE.scrollOffset, 
                                            GameState.INSTANCE.frameCount);
                Hiscores.INSTANCE.loadRecords(null);
                startMainMenu();
                break;

             // pop screen
            default:
                // States without their own branch, such as hiscore tables 9 to 11, help and about,
                // treat any event as back.
                SoundManager.playSound(1);
                popScreen();
                break;
        
        }
    }
}
