/*
 * Runs the game's front-end screens: a nested text menu, a character grid with animated stat
 * gauges, a matchup view with a row of slots, and an opponent grid, all drawn for a 240-wide
 * canvas whose content ends around y 300. The host calls tick() every frame to advance the info
 * text, sprite frames, arrow swing and gauges, pressKey() for input, and paint2() to draw
 * whichever screenState is current. Keys go first to an open dialog, then to an open popup, then
 * to the handler for the current screenState and menu id. Most choices are written into static App
 * fields and persisted through App.save(). initMenus() must run before any key or paint call, and
 * paint2() needs the static images to be non-null.
 */
package unnamed;

import com.galsavel.App;
import com.galsavel.Fighter;
import com.galsavel.Game;
import com.galsavel.GladiatorMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The image and sprite fields are static, so every instance shares them and they outlive any one
 * screen, while menu and cursor state belongs to the instance.
 */
public final class MenuScreen extends Panel {

    private static int firstIndex = 0;
    /**
     * Positions of the second and third entries of the game-mode menu. pressKey compares the
     * chosen index against them, and initMenus uses them both as array slots and as menu paths, so
     * the two uses must stay in step.
     */
    private static int secondIndex = 1;
    private static int thirdIndex = 2;
    /**
     * One picture per grid cell. drawMenuItems indexes it by cell 0..8 and the matchup row by
     * values from App.slotNumbers. The width of entry 0 sets the grid pitch (size + 10) and the
     * layout of every screen.
     */
    public static Image[] slotImages;
    public static Image slotFrame;
    /**
     * Drawn over the cell at selectedLevel and centred on it by half the width difference between
     * this image and a slot image.
     */
    public static Image cursorImage;
    /**
     * Covers grid cells above App.maxLevel on the character grid, and slots after App.selectedSlot
     * in the matchup row.
     */
    public static Image lockedImage;
    /**
     * Gauge track. Its width minus one is the fill length for a gauge value of 100.
     */
    public static Image barImage;
    /**
     * Drawn at the end of each gauge fill, and at both ends of the separator on the matchup
     * screen.
     */
    public static Image sliderKnob;
    public static Image footerImage;
    public static Image normalIcon;
    public static Image selectedIcon;
    /**
     * Status icons, indexed by a status code minus one or by a score band 0..2. paint2 reads
     * entries up to index 2.
     */
    public static Image[] levelIcons;
    public static Image tileImage;
    public static Image borderImage;
    public static Image stripeImage;
    public static Image edgeImage;
    public static Image titleImage;
    public static Image spareImage;
    /**
     * Sprites indexed as [character][frame], where the frame is 0 or 1 and comes from arrowFrames.
     * paint2 moves and re-transforms these shared sprites on every paint, so each draw has to set
     * its own position and transform first.
     */
    public static Sprite[][] spriteGrid;
    public static Image pointerImage;
    public static Image logoImage;

    /**
     * Snapshot of the menu id and position taken before a key is handled on the menu screen. The
     * switch in pressKey is keyed on this snapshot, not on where navigation leaves the menu.
     */
    private int currentMenuId;
    private int currentItemIndex;
    /**
     * Position chosen in the game-mode menu. The back keys of the difficulty and continue menus
     * pass it to menu.backTo, which returns to that position.
     */
    private int savedItemIndex;

    /**
     * NORMAL is the text menu, GAME the character grid, INFO the matchup screen and INFO2 the
     * opponent grid. PAUSED has no key or paint case here; setScreenState only switches the music
     * for it.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_GAME = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_INFO = 3;
    static final int STATE_INFO2 = 4;

    /**
     * Swings between 0 and 4 in tick and pushes the two selection arrows outward by that many
     * pixels.
     */
    private int arrowOffset = 0;
    /**
     * 0 while arrowOffset grows, 1 while it shrinks.
     */
    private int arrowDirection = 0;
    public int screenState;
    /**
     * Yes/no message box. While dialogOpen is set it takes every key and is painted over the
     * current screen.
     */
    private MessageBox dialog;
    private boolean dialogOpen;
    /**
     * Set when showUnlockMessage loads the dialog. Any key that closes the dialog clears it.
     */
    private boolean messageShown = false;
    /**
     * Set when the main-menu notice is shown. The next confirm key then either leaves for screen 5
     * or enters the submenu, instead of running the normal dialog handling.
     */
    private boolean confirmPending = false;
    /**
     * Sprite frame (0 or 1) for the left and right figures. The two counters start at random
     * phases, so the figures do not flip frames together.
     */
    private int[] arrowFrames;
    private int[] arrowCounters;

    /**
     * Cursor cell on the grids, from 0 to 8. Cells above App.maxLevel count as locked on the
     * character grid.
     */
    private int selectedLevel;

    public MenuNavigator menu;

    public ScrollBox infoBar;
    /**
     * Game.currentTime of the last info-bar refresh on the grid. The bar is refreshed at most once
     * every 75 units.
     */
    private int lastUpdateTime;
    /**
     * Static, so it alternates between the stat line and the character label across instances.
     */
    private static boolean blinkPhase;
    private TextScroller popup;
    private boolean popupOpen;
    /**
     * Displayed gauge values on a 0..100 scale. tick moves them toward App.levelValues × 25.
     */
    private int[] gaugeValues;

    /**
     * When set, the back key on the matchup screen goes to the character grid instead of asking
     * whether to leave.
     */
    public boolean unlockPending = false;

    /**
     * Digits typed for the hidden codes, together with the time at which the current buffer was
     * started.
     */
    private String cheatInput = "";
    private long cheatInputTime = 0;
    /**
     * pressKey ignores keys that arrive within 500 ms of this time.
     */
    public long lastKeyTime = 0;

    /**
     * Builds the dialog, info bar and popup but not the menu tree; initMenus must follow before
     * input or painting.
     */
    public MenuScreen() {
        dialogOpen = false;
        dialog = new MessageBox();
        infoBar = new ScrollBox();
        popup = new TextScroller("");
        popupOpen = false;
        selectedLevel = 0;
        lastUpdateTime = 0;
        // Sized from the value count of character 0. tick and paint2 use entries 0..3, so that
        // count must be at least four.
        gaugeValues = new int[App.levelValues[selectedLevel].length];
        // arrows
        arrowCounters = new int[2];
        // A random starting phase from 0 up to one less than the animation speed: with a speed of
        // 6, nextInt −13 gives −13 % 6 = −1 and abs gives 1.
        arrowCounters[0] = Math.abs(Game.random.nextInt() % Fighter.animationSpeeds[0][0]);
        arrowCounters[1] = Math.abs(Game.random.nextInt() % Fighter.animationSpeeds[0][0]);
        arrowFrames = new int[2];
        arrowFrames[0] = 0;
        arrowFrames[1] = 0;
    }

    /**
     * Per-frame update. It refreshes the grid's info text, flips sprite frames, swings the menu or
     * dialog arrows, and moves the gauges one step.
     */
    public final void tick() {
        // Runs on every frame, so the bar keeps scrolling even under a dialog or popup.
        infoBar.update();
        // The blinking text only runs on the character grid when no dialog or popup is open.
        if (!dialogOpen && !popupOpen && screenState == STATE_GAME) {
            // Throttle. With lastUpdateTime 1000, the next refresh happens once currentTime passes
            // 1075.
            if (lastUpdateTime + 75 < Game.currentTime) {
                lastUpdateTime = Game.currentTime;
                // New text is only pushed after the bar has finished its current text, so a
                // message is never cut short.
                if (!infoBar.isActive()) {
                    // menuType picks what alternates with the character label: an option value for
                    // 0, a score for 1, and for 2 the same localized string as the mode menu's
                    // third entry.
                    switch (App.menuType) {
                        case 0:
                            if (blinkPhase) {
                                // App.selectedOption << 1 indexes value pairs in optionValues: the
                                // even slot is the number shown here, and the odd slot is the
                                // status code that getLevelStatus reads. Option 1 uses slots 2 and
                                // 3.
                                infoBar.show(Localizer.getString(87) + ": "
                                        + App.optionValues[selectedLevel][App.selectedOption << 1]);
                            } else {
                                // The label is re-shown only when different from the current text,
                                // so a matching label is not restarted.
                                if (!infoBar.getCurrentText().equals(App.optionLabels[selectedLevel])) {
                                    infoBar.show(App.optionLabels[selectedLevel]);
                                }
                            }
                            break;

                        case 1:
                            if (blinkPhase) {
                                infoBar.show(Localizer.getString(88) + ": " + App.levelScores[selectedLevel][0] + " " + Localizer.getString(38));
                            } else if (!infoBar.getCurrentText().equals(App.optionLabels[selectedLevel])) {
                                infoBar.show(App.optionLabels[selectedLevel]);
                            }
                            break;

                        case 2:
                            if (blinkPhase) {
                                infoBar.show(Localizer.getString(11));
                            } else if (!infoBar.getCurrentText().equals(App.optionLabels[selectedLevel])) {
                                infoBar.show(App.optionLabels[selectedLevel]);
                            }
                            break;
                    }
                    // Flips only after a refresh, so stat line and label alternate once per
                    // refresh.
                    blinkPhase = !blinkPhase;
                }
            }
        }
        // The popup updates whether or not it is open.
        popup.update();
        // Each counter counts ticks. Its frame flips whenever the counter is a multiple of the
        // animation speed: with speed 4, the frame flips at counts 4, 8, 12 and so on.
        for (int i = 0; i < arrowCounters.length; i++) {
            arrowCounters[i]++;
            if (arrowCounters[i] % Fighter.animationSpeeds[0][0] == 0) {
                arrowFrames[i] = 1 - arrowFrames[i];
            }
        }
        // The dialog animates its own arrows. Otherwise the menu arrow offset bounces: 0,1,2,3,4
        // then back down 3,2,1,0.
        if (dialogOpen) {
            dialog.animateArrows();
        } else {
            // the menu arrows swing back and forth
            if (arrowDirection == 0) {
                arrowOffset++;
                if (arrowOffset > 3) {
                    arrowDirection = 1;
                }
            } else {
                arrowOffset--;
                if (arrowOffset < 1) {
                    arrowDirection = 0;
                }
            }
        }
        // gauges move towards the values of the selected character
        {
            // Each of the four gauges steps 5 toward its target and is clamped to land on it
            // exactly. For a target value of 3 (75), 62 goes to 67, 72, then 77, which is clamped
            // to 75. Gauges only move on the grid and otherwise keep their last value.
            if (screenState == STATE_GAME) {
                for (int i = 0; i < 4; i++) {
                    if (gaugeValues[i] < App.levelValues[selectedLevel][i] * 25) {
                        gaugeValues[i] += 5;
                        if (gaugeValues[i] > App.levelValues[selectedLevel][i] * 25) {
                            gaugeValues[i] = App.levelValues[selectedLevel][i] * 25;
                        }
                    } else if (gaugeValues[i] > App.levelValues[selectedLevel][i] * 25) {
                        gaugeValues[i] -= 5;
                        if (gaugeValues[i] < App.levelValues[selectedLevel][i] * 25) {
                            gaugeValues[i] = App.levelValues[selectedLevel][i] * 25;
                        }
                    }
                }
            }
        }

    }

    /**
     * Drops every static image and sprite reference so memory can be reclaimed. paint2
     * dereferences them, so they must be assigned again before the next paint.
     */
    public final void releaseImages() {
        // The arrays are public and static, so elements are cleared before the arrays are dropped.
        // This releases the images even where another reference still holds the array.
        if (slotImages != null) {
            for (int i = 0; i < slotImages.length; i++) {
                slotImages[i] = null;
            }
            slotImages = null;
        }
        slotFrame = null;
        cursorImage = null;
        lockedImage = null;
        barImage = null;
        sliderKnob = null;
        footerImage = null;
        normalIcon = null;
        selectedIcon = null;
        if (levelIcons != null) {
            for (int i = 0; i < levelIcons.length; i++) {
                levelIcons[i] = null;
            }
        }
        levelIcons = null;
        tileImage = null;
        borderImage = null;
        stripeImage = null;
        edgeImage = null;
        titleImage = null;
        spareImage = null;
        pointerImage = null;
        if (spriteGrid != null) {
            for (int i = 0; i < spriteGrid.length; i++) {
                for (int j = 0; j < spriteGrid[i].length; j++) {
                    spriteGrid[i][j] = null;
                }
            }
        }
        spriteGrid = null;
        logoImage = null;

        // Clears the dialog's own resources, then asks the VM for a collection now that the
        // references are gone.
        dialog.clear();
        System.gc();
    }

    /**
     * Main input handler. Apart from the debounce, the code-digit capture and the mapping to a
     * game action, it only acts when repeated is true. -22 is handled as a back key throughout,
     * and -21 usually acts like FIRE.
     */
    public final void pressKey(int key, boolean repeated) {
        // Debounce: keys are dropped while lastKeyTime + 500 is still ahead of the clock.
        if ((lastKeyTime + 500) > System.currentTimeMillis()) {
            return;
        }
        // cheat codes can be typed while the popup of main menu entry 3 is open
        if (repeated && screenState == STATE_NORMAL && menu.getCurrentId() == 0 && menu.getIndex() == 3 && popupOpen) {
            // The buffer is emptied if more than 3000 ms have passed since it was last started, so
            // a whole code must be typed within that window.
            if (cheatInputTime + 3000 < System.currentTimeMillis()) {
                cheatInputTime = System.currentTimeMillis();
                cheatInput = "";
            }
            // Keys other than 0..9 leave the buffer unchanged.
            switch (key) {
                case Canvas.KEY_NUM0:
                    cheatInput = cheatInput + "0";
                    break;
                case Canvas.KEY_NUM1:
                    cheatInput = cheatInput + "1";
                    break;
                case Canvas.KEY_NUM2:
                    cheatInput = cheatInput + "2";
                    break;
                case Canvas.KEY_NUM3:
                    cheatInput = cheatInput + "3";
                    break;
                case Canvas.KEY_NUM4:
                    cheatInput = cheatInput + "4";
                    break;
                case Canvas.KEY_NUM5:
                    cheatInput = cheatInput + "5";
                    break;
                case Canvas.KEY_NUM6:
                    cheatInput = cheatInput + "6";
                    break;
                case Canvas.KEY_NUM7:
                    cheatInput = cheatInput + "7";
                    break;
                case Canvas.KEY_NUM8:
                    cheatInput = cheatInput + "8";
                    break;
                case Canvas.KEY_NUM9:
                    cheatInput = cheatInput + "9";
                    break;
            }
            // A match on the first digit sequence raises App.maxLevel to 8 and App.difficulty to
            // 2, and sets App.introSeen. It then rebuilds the menus (difficulty 2 adds the third
            // difficulty entry), saves, and opens the unlock message.
            if (cheatInput.compareTo("24267466") == 0) {
                cheatInput = "";
                App.maxLevel = 8;
                App.difficulty = 2;
                App.introSeen = true;
                // initMenus resets the screen to the main menu at position 0, so the popup's menu
                // context is gone after this.
                initMenus();
                App.save();
                popupOpen = false;
                showUnlockMessage();
                return;
            }
            // The second sequence sets App.cheatFound, which enables LEFT/RIGHT slot stepping on
            // the matchup screen.
            if (cheatInput.compareTo("4523487") == 0) {
                cheatInput = "";
                App.cheatFound = true;
                popupOpen = false;
            } else {
                // The buffer is kept while it is still a prefix of either sequence and is cleared
                // otherwise. A first digit that starts neither sequence empties it at once. The
                // length guard keeps substring in range for the seven-digit sequence, and no
                // buffer grows past eight digits.
                if ((cheatInput.compareTo("24267466".substring(0, cheatInput.length())) != 0) && (cheatInput.length() > 7 || cheatInput.compareTo("4523487".substring(0, cheatInput.length())) != 0)) {
                    cheatInput = "";
                }
            }
        }
        int keyAction;
        // -21, -22, star and the digit keys 2, 4, 5, 6 and 8 are passed through raw, so the
        // switches below can match them directly. Other keys are mapped with getGameAction, and a
        // key whose mapping throws is dropped.
        if (key != -21 && key != -22 && key != Canvas.KEY_STAR && key != Canvas.KEY_NUM4 && key != Canvas.KEY_NUM6
                && key != Canvas.KEY_NUM5 && key != Canvas.KEY_NUM2 && key != Canvas.KEY_NUM8) {
            try {
                keyAction = MainCanvas.getInstance().getGameAction(key);
            } catch (Exception e) {
                return;
            }
        } else {
            keyAction = key;
        }
        // Every action below requires repeated to be true.
        if (repeated) {
            // An open dialog takes every key before the popup or the screen sees it.
            if (dialogOpen) {
                switch (keyAction) {
                    // Back closes the dialog without acting on its answer.
                    case -22:
                        dialogOpen = false;
                        messageShown = false;
                        break;
                    case -21:
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        dialogOpen = false;
                        messageShown = false;
                        // Answer to the main-menu notice. A confirmation stops the music and
                        // switches to screen 5; otherwise the submenu at the current position is
                        // entered as usual.
                        if (confirmPending) {
                            confirmPending = false;
                            if (dialog.isConfirmed()) {
                                Game.mainScreen.music.stopMusic();
                                Game.getCanvas().changeScreen(5, null);
                            } else {
                                menu.enter();
                                infoBar.show(getMenuTitle());
                            }
                            break;
                        }
                        // Nothing further happens unless the dialog's current choice is the
                        // confirming one.
                        if (dialog.isConfirmed()) {
                            // confirmation of leaving the tournament
                            if (screenState == STATE_INFO) {
                                if (dialog.isConfirmed()) {
                                    saveSettings();
                                    returnToMenu();
                                }
                            } else {
                                // Otherwise the prompt depends on the menu. In menu 0 it is the
                                // exit question; in menu 11 it is the restart question.
                                switch (menu.getCurrentId()) {
                                    case 0:
                                        // exit from the game.
                                        if (!messageShown) {
                                            Game.getCanvas().exitToMenu();
                                        }
                                        break;
                                    // Restart clears App.confirmFlag and reloads data for the
                                    // mode. Mode 0 then goes to the difficulty menu; other modes
                                    // go straight to the character grid.
                                    case 11:
                                        App.confirmFlag = false;
                                        App.loadMenu(App.menuType);
                                        if (App.menuType == 0) {
                                            menu.selectChild(6, 0);
                                            infoBar.show(getMenuTitle());
                                            break;
                                        }
                                        setScreenState(STATE_GAME);
                                        infoBar.show(Localizer.getString(16));
                                        break;
                                }
                            }
                        }
                        break;
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        // toggle selected option.
                        dialog.toggleSelection();
                        break;
                }

            } else if (popupOpen) {
                // While the popup is open, back closes it, up and down scroll it, and all other
                // keys are ignored.
                switch (keyAction) {
                    case -22:
                        popupOpen = false;
                        break;
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        popup.scrollUp();
                        break;
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        popup.scrollDown();
                        break;
                }

            } else {
                switch (screenState) {

                    case STATE_NORMAL:
                        // The menu is read before handleNavKey moves it, so FIRE acts on the entry
                        // that was highlighted.
                        currentMenuId = menu.getCurrentId();
                        currentItemIndex = menu.getIndex();
                        switch (currentMenuId) {

                            // Main menu entries: 3 shows a popup with the MIDlet-Version property,
                            // 4 asks to exit, and the others enter their submenu.
                            case 0:
                                // navigation in the main menu.
                                handleNavKey(keyAction);
                                switch (keyAction) {
                                    case -21:
                                    case Canvas.FIRE:
                                    case Canvas.KEY_NUM5:
                                        switch (currentItemIndex) {
                                            case 3:
                                                showPopup(popup, Localizer.getString(3),
                                                        "v" + GladiatorMidlet.instance.getAppProperty("MIDlet-Version")
                                                        + "\n\n" + Localizer.getString(32) + "\n");
                                                break;
                                            case 4:
                                                // exit from the game.
                                                dialog.setText(Localizer.getString(48), true);
                                                // The answer is handled in the dialog branch under
                                                // menu id 0.
                                                dialogOpen = true;
                                                break;
                                            default:
                                                // The notice for entry 0 is shown once: its flag is
                                                // cleared and saved before the dialog opens, and
                                                // confirmPending routes the answer.
                                                if (menu.getIndex() == 0 && App.unlockNotice) {
                                                    App.unlockNotice = false;
                                                    App.save();
                                                    if (dialog == null) {
                                                        dialog = new MessageBox();
                                                    }
                                                    dialog.setText(Localizer.getString(156), true);
                                                    dialog.toggleSelection();
                                                    confirmPending = true;
                                                    dialogOpen = true;
                                                    break;
                                                }
                                                menu.enter();
                                                // The music option is set from App.musicSetting each
                                                // time the settings menu is entered, so it matches
                                                // the saved value.
                                                if (menu.getCurrentId() == 1) {
                                                    // synchronizes the music option with the setting
                                                    menu.getItem(0).setSelectedIndex(App.musicSetting);
                                                }
                                                infoBar.show(getMenuTitle());
                                                break;
                                        }
                                        break;
                                }
                                break;

                            // Settings menu. Back returns to the main menu at entry 1. FIRE on
                            // entry 2 opens the language menu; on the other entries it falls
                            // through and acts like RIGHT, moving the option forward.
                            case 1:
                                // navigation in the sound settings menu.
                                handleNavKey(keyAction);
                                switch (keyAction) {
                                    case -22:
                                        menu.backTo(1);
                                        infoBar.show("");
                                        break;
                                    case -21:
                                    case Canvas.FIRE:
                                    case Canvas.KEY_NUM5:
                                        if (currentItemIndex == 2) {
                                            menu.enter();
                                            infoBar.show(getMenuTitle());
                                            break;
                                        }
                                    // fall through
                                    case Canvas.RIGHT:
                                    case Canvas.KEY_NUM6:
                                        // increase the selected index.
                                        menu.nextOption();
                                        // applyMenuSetting takes the row from the snapshot and the
                                        // new option from the item now highlighted.
                                        applyMenuSetting(currentItemIndex, menu.getItem(menu.getIndex()).getSelectedIndex());
                                        break;
                                    case Canvas.LEFT:
                                    case Canvas.KEY_NUM4:
                                        // decrease the selected index.
                                        menu.previousOption();
                                        applyMenuSetting(currentItemIndex, menu.getItem(menu.getIndex()).getSelectedIndex());
                                        break;
                                }
                                break;

                            // Information menu. Entries 0 and 1 show text popups. Entry 2 stops
                            // the music and switches to screen 5. Back returns to main entry 2.
                            case 2:
                                handleNavKey(keyAction);
                                switch (keyAction) {
                                    case -22:
                                        // back to the main menu.
                                        menu.backTo(2);
                                        infoBar.show("");
                                        break;
                                    case -21:
                                    case Canvas.FIRE:
                                    case Canvas.KEY_NUM5:
                                        switch (currentItemIndex) {
                                            case 0:
                                                showPopup(popup,
                                                        Localizer.getString(24),
                                                        Localizer.getString(46));
                                                break;
                                            case 1:
                                                showPopup(popup,
                                                        Localizer.getString(22),
                                                        Localizer.getString(45));
                                                break;
                                            case 2:
                                                Game.mainScreen.music.stopMusic();
                                                Game.getCanvas().changeScreen(5, null);
                                                break;
                                        }
                                        break;
                                }
                                break;

                            // Game-mode menu. Back returns to main entry 0. Each choice sets
                            // App.menuType and records savedItemIndex so deeper menus can come
                            // back here.
                            case 5:
                                // choice of the game mode.
                                handleNavKey(keyAction);
                                switch (keyAction) {
                                    case -22:
                                        // back to the main menu.
                                        menu.backTo(0);
                                        infoBar.show("");
                                        break;
                                    case -21:
                                    case Canvas.FIRE:
                                    case Canvas.KEY_NUM5:
                                        // The third mode skips the continue menu and goes straight
                                        // to difficulty menu 6, found under path [0, thirdIndex].
                                        if (currentItemIndex == thirdIndex) {
                                            App.menuType = 2;
                                            savedItemIndex = currentItemIndex;
                                            menu.selectChild(6, 0);
                                            infoBar.show(getMenuTitle());
                                        }
                                        // Mode 0 enters the continue menu. When App.isUnlocked(0)
                                        // is false, it moves on to entry 1 and enters again,
                                        // reaching the difficulty menu under [0, 0, 1], and sets
                                        // unlockPending.
                                        if (currentItemIndex == 0) {
                                            boolean isUnlocked = App.isUnlocked(0);
                                            App.menuType = 0;
                                            menu.enter();
                                            savedItemIndex = currentItemIndex;

                                            // isUnlocked was read before menu.enter, so the result
                                            // applies to the state before entering.
                                            if (isUnlocked == false) {
                                                menu.selectChild(menu.getCurrentId(), 1);
                                                menu.enter();
                                                unlockPending = true;
                                            } else {
                                                restoreSettings();
                                            }

                                            infoBar.show(getMenuTitle());
                                        }
                                        // The second mode offers continue/restart when
                                        // App.isUnlocked(1) is true; otherwise it opens the
                                        // character grid at once.
                                        if (currentItemIndex == secondIndex) {
                                            App.menuType = 1;
                                            savedItemIndex = currentItemIndex;

                                            if (App.isUnlocked(1)) {
                                                restoreSettings();
                                                menu.selectChild(11, 0);
                                                infoBar.show(getMenuTitle());
                                            } else {
                                                setScreenState(STATE_GAME);
                                                infoBar.show(Localizer.getString(16));
                                            }
                                            break;
                                        }
                                        break;
                                }
                                break;

                            // Difficulty menu. It does its own up/down handling so that it can
                            // step over the entry labelled with localized string 14 while
                            // App.difficulty is 0.
                            case 6:
                                // choice of the difficulty; locked entries are skipped.
                                switch (keyAction) {
                                    // Back returns to the mode-menu entry this menu was reached
                                    // from.
                                    case -22:
                                        menu.backTo(savedItemIndex);
                                        infoBar.show(getMenuTitle());
                                        break;
                                    case -21:
                                    case Canvas.FIRE:
                                    case Canvas.KEY_NUM5:
                                        // The menu position becomes App.selectedOption, which also
                                        // picks the value pair read from App.optionValues.
                                        App.selectedOption = menu.getIndex();
                                        setScreenState(STATE_GAME);
                                        infoBar.show(Localizer.getString(16));
                                        break;
                                    case Canvas.UP:
                                    case Canvas.KEY_NUM2:
                                        // Moving onto the barred entry is undone at once. From
                                        // entry 0, down lands on entry 1 and steps back to 0 when
                                        // difficulty is 0.
                                        menu.previous();
                                        String item = menu.getItem(menu.getIndex()).getDisplayText();
                                        if (item.equals(Localizer.getString(14)) && App.difficulty == 0) {
                                            menu.next();
                                        }
                                        break;
                                    case Canvas.DOWN:
                                    case Canvas.KEY_NUM8:
                                        menu.next();
                                        item = menu.getItem(menu.getIndex()).getDisplayText();
                                        if (item.equals(Localizer.getString(14)) && App.difficulty == 0) {
                                            menu.previous();
                                        }
                                        break;
                                }
                                break;

                            // Continue/restart menu. Entry 0 continues and entry 1 asks for
                            // confirmation, which the dialog branch handles under menu id 11.
                            case 11:
                                // continue or restart a saved game.
                                handleNavKey(keyAction);
                                switch (keyAction) {
                                    case -22:
                                        menu.backTo(savedItemIndex);
                                        infoBar.show(getMenuTitle());
                                        break;
                                    case -21:
                                    case Canvas.FIRE:
                                    case Canvas.KEY_NUM5:
                                        // In mode 0, continuing copies the saved slot choices back
                                        // into the live fields and opens the matchup screen with
                                        // unlockPending set. In mode 1 it goes straight to screen
                                        // 5.
                                        if (menu.getIndex() == 0) {
                                            if (App.menuType == 0) {
                                                unlockPending = true;
                                                App.confirmFlag = true;
                                                App.selectedSlot = App.savedSlot;
                                                App.activeSlot = App.savedActiveSlot;
                                                setScreenState(STATE_INFO);
                                            }
                                            if (App.menuType == 1) {
                                                App.confirmFlag = true;
                                                Game.getCanvas().changeScreen(5, null);
                                                break;
                                            }
                                        } else {
                                            // The restart question. Its confirmation runs the
                                            // menu-11 case of the dialog branch.
                                            dialog.setText(Localizer.getString(47), true);
                                            unlockPending = true;
                                            dialogOpen = true;
                                            break;
                                        }
                                        break;
                                }
                                break;

                            // Language menu. Back returns to settings entry 2.
                            case 13:
                                handleNavKey(keyAction);
                                switch (keyAction) {
                                    case -22:
                                        menu.backTo(2);
                                        infoBar.show(getMenuTitle());
                                        break;
                                    case -21:
                                    case Canvas.FIRE:
                                    case Canvas.KEY_NUM5:
                                        // The chosen row is stored in App.currentLevel. The screen
                                        // is changed to 10 before App.startGame runs.
                                        App.currentLevel = menu.getIndex();
                                        Game.getCanvas().changeScreen(10, this);
                                        App.startGame();
                                        break;
                                }
                                break;
                        }
                        break;

                    // On the character grid, locked cells cannot be chosen.
                    case STATE_GAME:
                        // character selection screen.
                        handleGridKey(keyAction, true);
                        break;

                    // Matchup screen. Select goes to screen 5. Back asks before leaving unless
                    // unlockPending is set, in which case it returns to the grid. LEFT and RIGHT
                    // step the selected slot once App.cheatFound is set.
                    case STATE_INFO:
                        switch (keyAction) {
                            // The dialog is only set up when it is not already open; this prompt
                            // is answered in the STATE_INFO branch of the dialog handling.
                            case -22:
                                if (!unlockPending) {
                                    if (!dialogOpen) {
                                        dialog.setText(Localizer.getString(49), true);
                                        dialogOpen = true;
                                    }
                                } else {
                                    setScreenState(STATE_GAME);
                                    infoBar.show(Localizer.getString(16));
                                }
                                break;
                            case -21:
                            case Canvas.FIRE:
                            case Canvas.KEY_NUM5:
                                Game.getCanvas().changeScreen(5, null);
                                break;
                            case Canvas.LEFT:
                            case Canvas.KEY_NUM4:
                                // Steps stay within 0..slotNumbers[0].length − 1, and the
                                // right-hand figure follows the slot's entry for the active
                                // character.
                                if (App.cheatFound && App.selectedSlot > 0) {
                                    App.selectedSlot--;
                                    App.displaySlot = App.slotNumbers[App.activeSlot][App.selectedSlot];
                                }
                                break;
                            case Canvas.RIGHT:
                            case Canvas.KEY_NUM6:
                                if (App.cheatFound && App.selectedSlot < App.slotNumbers[0].length - 1) {
                                    App.selectedSlot++;
                                    App.displaySlot = App.slotNumbers[App.activeSlot][App.selectedSlot];
                                }
                                break;
                        }
                        break;

                    // The opponent grid allows locked cells, so every character can be picked as
                    // the opponent.
                    case STATE_INFO2:
                        // opponent selection screen.
                        handleGridKey(keyAction, false);
                        break;

                }

            }

        }

    }

    /**
     * Releases go through the same path with the same repeated flag, so they are debounced and
     * filtered just like presses.
     */
    public final void releaseKey(int key, boolean repeated) {
        pressKey(key, repeated);
    }

    /**
     * Handles a key on the character grid. When pressed is set, characters
     * above the unlocked level can't be selected.
     */
    private void handleGridKey(int id, boolean pressed) {
        // The cursor works on a local copy and is written back at the end. Branches that return
        // skip that write, which keeps the cursor set by setScreenState. With App.maxLevel 8 the
        // grid has 9 cells (rows of 5 and 4); otherwise 8 cells (two rows of 4).
        int selectedL = selectedLevel;
        switch (id) {
            // Back leaves for the menu, except on the opponent grid outside mode 0, where it
            // returns to the character grid with the cursor on the active character.
            // setScreenState first zeroes the cursor, then this line sets it.
            case -22:
                if (App.menuType == 0) {
                    goToMainMenu();
                } else if (screenState == STATE_INFO2) {
                    setScreenState(STATE_GAME);
                    selectedLevel = App.activeSlot;
                    infoBar.show(Localizer.getString(16));
                    return;
                } else {
                    goToMainMenu();
                }
                break;
            // On the character grid, -21 shows a popup about an unlocked character, with text that
            // depends on the mode. On the opponent grid it picks the opponent at once.
            case -21:
                if (pressed) {
                    if (selectedLevel <= App.maxLevel) {
                        if (App.menuType == 0) {
                            showPopup(popup, App.levelNames[selectedLevel],
                                    Localizer.getString(87) + ": "
                                    + App.optionValues[selectedLevel][App.selectedOption << 1] + "\n"
                                    + Localizer.getString(90) + ": "
                                    + getLevelStatus(App.menuType, App.selectedOption, selectedLevel) + "\n\n"
                                    + getItemLabel(selectedLevel));
                        } else if (App.menuType == 1) {
                            showPopup(popup, App.levelNames[selectedLevel],
                                    Localizer.getString(88) + ": "
                                    + App.levelScores[selectedLevel][0] + " " + Localizer.getString(38) + "\n"
                                    + Localizer.getString(90) + ": "
                                    + getLevelStatus(App.menuType, App.selectedOption, selectedLevel) + "\n\n"
                                    + getItemLabel(selectedLevel));
                        } else {
                            showPopup(popup, App.levelNames[selectedLevel],
                                    getItemLabel(selectedLevel));
                        }
                    }
                    break;
                }
                // The opponent shown on the matchup screen is the cell under the cursor.
                App.displaySlot = selectedL;
                Game.getCanvas().changeScreen(5, null);
                return;
            // Up and down move between rows by the row length. With 9 cells, 3 goes to 8, 4 goes
            // to 9 (clamped to 8) and 7 goes back to 2. With 8 cells, 3 goes to 7 and 5 goes to 1.
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8:
                // switch between the two rows.
                int lastSelectedL = selectedL;
                int levels = 5;
                if (App.maxLevel < 8) {
                    levels = 4;
                }
                if (selectedL < levels) {
                    selectedL += levels;
                    if (selectedL == 9) {
                        selectedL = 8;
                    }
                    if (selectedL == 8 && App.maxLevel < 8) {
                        selectedL = 7;
                    }
                } else {
                    selectedL -= levels;
                }
                // On the character grid, a move onto a locked cell is undone.
                if (selectedL > App.maxLevel && pressed) {
                    selectedL = lastSelectedL;
                    break;
                }
                if (screenState == STATE_GAME) {
                    infoBar.show(App.optionLabels[selectedL]);
                }
                break;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                // select the previous entry.
                lastSelectedL = selectedL;
                // Left wraps from cell 0 to the last cell: 8, or 7 when only eight cells are
                // shown.
                selectedL--;
                if (selectedL == -1) {
                    selectedL = 8;
                }
                if (selectedL == 8 && App.maxLevel < 8) {
                    selectedL = 7;
                }

                if (selectedL > App.maxLevel && pressed) {
                    selectedL = lastSelectedL;
                    break;
                }
                if (screenState == STATE_GAME) {
                    infoBar.show(App.optionLabels[selectedL]);
                }
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                // select the next entry.
                selectedL++;
                // Right wraps past the last cell to 0. With App.maxLevel 3, right from cell 3
                // reaches 4, which is locked, and is stepped back to 3.
                if (selectedL == 9 || (selectedL == 8 && App.maxLevel < 8)) {
                    selectedL = 0;
                }
                if (selectedL > App.maxLevel && pressed) {
                    selectedL--;
                    break;
                }
                if (screenState == STATE_GAME) {
                    infoBar.show(App.optionLabels[selectedL]);
                }
                break;
            // FIRE on the character grid makes the cursor cell App.activeSlot when unlocked. Mode
            // 2 then opens the opponent grid, mode 1 pauses the music and leaves for screen 5, and
            // mode 0 resumes the music and opens the matchup screen.
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                switch (screenState) {

                    case STATE_GAME:
                        if (selectedL <= App.maxLevel) {
                            App.activeSlot = selectedL;
                            // setScreenState(STATE_INFO2) resets the cursor to 0, and the return
                            // below keeps that reset.
                            if (App.menuType == 2) {
                                setScreenState(STATE_INFO2);
                                infoBar.show(Localizer.getString(17));
                            }
                            if (App.menuType == 1) {
                                Game.mainScreen.music.pauseMusic();
                                Game.getCanvas().changeScreen(5, null);
                            }
                            if (App.menuType == 0) {
                                Game.mainScreen.music.resumeMusic();
                                setScreenState(STATE_INFO);
                                return;
                            }
                        }
                        break;

                    // On the opponent grid, FIRE records the opponent and leaves for screen 5.
                    case STATE_INFO2:
                        App.displaySlot = selectedL;
                        Game.getCanvas().changeScreen(5, null);
                        break;
                }
                // Returning here skips the write-back, so the cursor changes made by
                // setScreenState stand.
                return;
        }
        // The cursor is committed for moves, for rejected moves (where it holds the old value) and
        // for the popup case.
        selectedLevel = selectedL;
    }

    /**
     * Handles up and down only. Other keys pass through untouched so the caller's own switch can
     * act on them.
     */
    private void handleNavKey(int id) {
        switch (id) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                menu.previous();
                return;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                menu.next();
                break;
        }
    }

    /**
     * Show the information popup
     */
    private void showPopup(TextScroller popup, String t, String s) {
        // Setting popupOpen sends later keys to the popup and makes paint2 draw it over the
        // screen.
        popup.setText(s);
        popup.setTitle(t);
        popup.startSlide();
        popup.resetScroll();
        popupOpen = true;
    }

    /**
     * Go back to the menu the screen was entered from.
     */
    public final void returnToMenu() {
        // menuType 4 returns to position 0; every other mode returns to the mode-menu entry saved
        // in savedItemIndex.
        if (App.menuType == 4) {
            menu.backTo(0);
        } else {
            menu.backTo(savedItemIndex);
        }

        // Assigned directly rather than through setScreenState, so no unlock message or music
        // change happens here.
        screenState = STATE_NORMAL;
        infoBar.show(getMenuTitle());
    }

    /**
     * Go back to the current menu.
     */
    private void goToMainMenu() {
        // Leaves the menu at whatever position it already had and, like returnToMenu, does not go
        // through setScreenState.
        screenState = STATE_NORMAL;
        infoBar.show(getMenuTitle());
    }

    /**
     * Gets the proper menu title depending on current menu.
     * 
     * @return the displayed title.
     */
    private String getMenuTitle() {
        // Menus without a case here, such as 0, 4 and 12, get an empty title.
        switch (menu.getCurrentId()) {
            case 1:
                return Localizer.getString(1);
            case 2:
                return Localizer.getString(2);
            case 5:
                return Localizer.getString(7);
            case 6:
                return Localizer.getString(12);
            case 7:
                return Localizer.getString(59);
            case 10:
                return Localizer.getString(60);
            case 11:
                return Localizer.getString(18);
            case 13:
                return Localizer.getString(19);
            default:
                return "";
        }
    }

    /**
     * Gets the description text of a character.
     * 
     * @param item
     *            the character id.
     * @return the text corresponding with the given id.
     */
    private static String getItemLabel(int item) {
        // Ids outside 0..8 return the literal "wrong id" instead of failing.
        switch (item) {
            case 0:
                return Localizer.getString(70);
            case 1:
                return Localizer.getString(65);
            case 2:
                return Localizer.getString(69);
            case 3:
                return Localizer.getString(66);
            case 4:
                return Localizer.getString(73);
            case 5:
                return Localizer.getString(68);
            case 6:
                return Localizer.getString(72);
            case 7:
                return Localizer.getString(71);
            case 8:
                return Localizer.getString(67);
            default:
                return "wrong id";
        }
    }

    /**
     * Gets the status text of a character.
     * 
     * @param addon
     *            the game mode.
     * @param menu
     *            the selected difficulty.
     * @param id
     *            the character id.
     * @return the status.
     */
    private static String getLevelStatus(int addon, int menu, int id) {
        // In mode 0 the status is the odd slot of the option pair, (menu << 1) + 1, with codes
        // 0..3 mapped to four localized strings. Any other code falls through to the first string.
        if (addon == 0) {
            switch (App.optionValues[id][(menu << 1) + 1]) {
                case 0:
                    return Localizer.getString(91);
                case 1:
                    return Localizer.getString(92);
                case 2:
                    return Localizer.getString(93);
                case 3:
                    return Localizer.getString(94);
            }
        } else {
            // In mode 1 the first score decides the status: below 3 gives the default, 3–4 the
            // second string, 5–7 the third, and 8 or more the fourth. paint2 uses the same bands
            // when choosing an icon.
            if (addon == 1 && App.levelScores[id][0] >= 3) {
                if (App.levelScores[id][0] < 5) {
                    return Localizer.getString(92);
                }
                if (App.levelScores[id][0] < 8) {
                    return Localizer.getString(93);
                }
                return Localizer.getString(94);
            }
        }
        return Localizer.getString(91);
    }

    /**
     * Rebuilds the whole menu tree from the current App settings and selects main-menu entry 0 on
     * the menu screen, without the music or message side effects of setScreenState.
     */
    public final void initMenus() {
        screenState = STATE_NORMAL;
        currentMenuId = 0;
        currentItemIndex = 0;

        // create the menus and populate them.
        menu = new MenuNavigator();

        // Main menu entries 0..4, filled out of order.
        OptionItem[] items = new OptionItem[5];
        items[0] = new OptionItem(Localizer.getString(0), null);
        items[1] = new OptionItem(Localizer.getString(1), null);
        items[3] = new OptionItem(Localizer.getString(3), null);
        items[2] = new OptionItem(Localizer.getString(2), null);
        items[4] = new OptionItem(Localizer.getString(4), null);

        OptionItem[] versionItems = new OptionItem[3];
        versionItems[0] = new OptionItem(Localizer.getString(8), null);
        versionItems[secondIndex] = new OptionItem(Localizer.getString(9), null);
        versionItems[thirdIndex] = new OptionItem(Localizer.getString(11), null);

        OptionItem[] levelItems;
        // The third difficulty entry exists only when App.difficulty is above 1, so a rebuild is
        // needed after difficulty changes.
        if (App.difficulty > 1) {
            levelItems = new OptionItem[3];
            levelItems[2] = new OptionItem(Localizer.getString(15), null);
        } else {
            levelItems = new OptionItem[2];
        }
        levelItems[0] = new OptionItem(Localizer.getString(13), null);
        levelItems[1] = new OptionItem(Localizer.getString(14), null);

        // Continue and restart. The same array is attached under two parents below, so both places
        // share these item objects.
        OptionItem[] confirmItems = new OptionItem[]{new OptionItem(Localizer.getString(20), null),
                    new OptionItem(Localizer.getString(21), null)
                };
        OptionItem[] spareItems = new OptionItem[]{new OptionItem(null, null)};
        OptionItem[] aboutItems = new OptionItem[]{new OptionItem(null, null)};
        OptionItem[] characterItems = new OptionItem[]{new OptionItem(Localizer.getString(24), null),
                    new OptionItem(Localizer.getString(22), null),
                    new OptionItem(Localizer.getString(23), null)
                };
        OptionItem[] secondInfoItems = new OptionItem[]{new OptionItem(null, null)};
        OptionItem[] firstInfoItems = new OptionItem[]{new OptionItem(null, null)};

        // Settings rows: music on/off, a three-way time choice, and the entry that opens the
        // language menu.
        OptionItem[] soundItems = new OptionItem[3];
        soundItems[2] = new OptionItem(Localizer.getString(25), null);
        soundItems[0] = new OptionItem(Localizer.getString(26),
                new String[]{Localizer.getString(27), Localizer.getString(28)});
        soundItems[1] = new OptionItem(Localizer.getString(30) + ":",
                new String[]{Localizer.getString(31), "60s", "90s"});
        // Both choices are restored from the saved settings each time the tree is built.
        soundItems[1].setSelectedIndex(App.timeSetting);
        soundItems[0].setSelectedIndex(App.musicSetting);

        OptionItem[] languageItems = new OptionItem[]{new OptionItem("English", null),
                    new OptionItem("Deutsch", null),
                    new OptionItem("Fran\u00e7ais", null),
                    new OptionItem("Italiano", null),
                    new OptionItem("Espa\u00f1ol", null)
                };

        // Each call attaches items under a path of positions from the root. The tree is: mode menu
        // 5 under main 0; continue 11 under mode 0 and 1; difficulty 6 under [0,0,1] and mode 2;
        // settings 1 under main 1 with languages 13 under its entry 2; menu 4 under main 3;
        // information 2 under main 2 with two one-item menus 12 under its entries.
        menu.addItems(0, null, items);
        menu.addItems(5, new int[]{0}, versionItems);
        menu.addItems(11, new int[]{0, 0}, confirmItems);
        menu.addItems(11, new int[]{0, secondIndex}, confirmItems);
        menu.addItems(6, new int[]{0, 0, 1}, levelItems);
        menu.addItems(6, new int[]{0, thirdIndex}, levelItems);
        menu.addItems(1, new int[]{1}, soundItems);
        menu.addItems(13, new int[]{1, 2}, languageItems);
        menu.addItems(4, new int[]{3}, aboutItems);
        menu.addItems(2, new int[]{2}, characterItems);
        menu.addItems(12, new int[]{2, 1}, secondInfoItems);
        menu.addItems(12, new int[]{2, 0}, firstInfoItems);
        // Starts on the main menu at entry 0, because both snapshot fields were just zeroed.
        menu.selectChild(currentMenuId, currentItemIndex);
    }

    /**
     * Only the settings menu has effects. Row 0 stores the music choice and stops sound or starts
     * track 17 at once. Row 1 stores the time choice, which saveSettings later uses to pick the
     * player template.
     */
    private void applyMenuSetting(int id, int chosenOption) {

        switch (menu.getCurrentId()) {

            case 1:
                switch (id) {
                    case 0:
                        App.musicSetting = chosenOption;
                        if (chosenOption == 0) {
                            Game.sound.stop();
                        } else if (chosenOption == 1) {
                            Game.sound.play(17);
                        }
                        break;
                    case 1:
                        App.timeSetting = chosenOption;
                        break;
                }
                break;
        }
    }

    /**
     * Draws four one-pixel lines in fixed RGB colours, ending on row y. The rule covers rows y − 3
     * to y and columns x to x + w − 1.
     */
    public static void drawSeparator(Graphics g, int x, int y, int w) {
        g.setColor(0x311808);
        g.drawLine(x, y - 3, x + w - 1, y - 3);

        g.setColor(0x816141);
        g.drawLine(x, y - 2, x + w - 1, y - 2);

        g.setColor(0x462912);
        g.drawLine(x, y - 1, x + w - 1, y - 1);

        g.setColor(0);
        g.drawLine(x, y, x + w - 1, y);
    }

    /**
     * Fills rows of tiles between the two borders, then draws the borders last so they cover any
     * tile overrun. With top 200, bottom 300, border 8 and tile 16, tile rows start at 208 through
     * 288 and the lower border sits at 292. The clip is then reset to the full 240×320.
     */
    private static void drawBottomBackground(Graphics g, int top, int bottom) {
        g.setClip(0, top, 240, bottom);
        for (int y = 0; y < bottom - top - borderImage.getHeight() * 2; y += tileImage.getHeight()) {
            for (int x = 0; x < 240; x += tileImage.getWidth()) {
                g.drawImage(tileImage, x, top + borderImage.getHeight() + y, 0);
            }
        }
        for (int x = 0; x < 240; x += borderImage.getWidth()) {
            g.drawImage(borderImage, x, bottom - borderImage.getHeight(), 0);
        }
        for (int x = 0; x < 240; x += borderImage.getWidth()) {
            g.drawImage(borderImage, x, top, 0);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The top is chosen so that exactly one tile row fits between the two borders; this is the
     * same height getFooterHeight reports.
     */
    private static void drawBackground(Graphics g) {
        drawBottomBackground(g, 300 - tileImage.getHeight() - borderImage.getHeight() * 2, 300);
    }

    /**
     * Opens the dialog only when the shown level or difficulty lags behind the real one, or a
     * pending message is flagged. It records what it reports, so each unlock is announced once.
     */
    private void showUnlockMessage() {

        if (App.shownLevel != App.maxLevel || App.shownDifficulty != App.difficulty || App.pendingMessage) {
            dialogOpen = true;
            String message = "";

            // A pending message replaces the level list for this call; the level list will still
            // be reported on a later call, because shownLevel stays unchanged.
            if (App.pendingMessage) {
                message += Localizer.getString(188);
                App.pendingMessage = false;
            } else if (App.shownLevel != App.maxLevel) {
                // A singular or plural heading is chosen by how many levels are new. From
                // shownLevel 3 to maxLevel 5, two names are listed under the plural heading.
                if (App.maxLevel - App.shownLevel == 1) {
                    message += Localizer.getString(34) + ":\n\n";
                } else {
                    message += Localizer.getString(35) + ":\n\n";
                }
                for (int i = App.shownLevel + 1; i <= App.maxLevel; i++) {
                    message += " - " + App.levelNames[i] + "\n";
                }

                App.shownLevel = App.maxLevel;
            }

            // A difficulty change adds its own section, after a blank line when text is already
            // present.
            if (App.shownDifficulty != App.difficulty) {
                if (message.length() > 2) {
                    message += "\n";
                }
                message += Localizer.getString(36) + ":\n\n";
                if (App.shownDifficulty == 0) {
                    message += " - " + Localizer.getString(14) + "\n";
                    if (!App.introSeen) {
                        message += "\n" + Localizer.getString(189);
                    }
                } else {
                    message += " - " + Localizer.getString(15) + "\n";
                }
                App.shownDifficulty = App.difficulty;
            }

            if (dialog == null) {
                dialog = new MessageBox();
            }
            // The box is filled in its informational form, with false passed instead of the yes/no
            // form used elsewhere.
            messageShown = true;
            dialog.setText(message, false);
        }
    }

    /**
     * Runs the side effects of entering a state, then stores the state. Track 17 plays on the menu
     * and track 18 elsewhere; a track is restarted only when music is on and that track is not
     * already current.
     */
    public final void setScreenState(int state) {

        switch (state) {
            case STATE_NORMAL:
                showUnlockMessage();
                // Any pending unlock message is shown on every return to the menu.
                if (App.musicSetting != 0 && Game.sound.current() != 17) {
                    Game.sound.stop();
                    Game.sound.play(17);
                }
                infoBar.show(getMenuTitle());
                break;

            // The grids restart the blink on the character label and put the cursor on cell 0.
            // Callers that want another cell set it afterwards.
            case STATE_GAME:
            case STATE_INFO2:
                lastUpdateTime = Game.currentTime;
                blinkPhase = false;
                selectedLevel = 0;
                // fall through
            case STATE_PAUSED:
                if (App.musicSetting != 0 && Game.sound.current() != 18) {
                    Game.sound.stop();
                    Game.sound.play(18);
                }
                break;
            // The matchup screen also puts its own localized line in the info bar.
            case STATE_INFO:
                infoBar.show(Localizer.getString(37));
                if (App.musicSetting != 0 && Game.sound.current() != 18) {
                    Game.sound.stop();
                    Game.sound.play(18);
                }
                break;
        }
        // Assigned last, so the side effects above run while the previous state is still current.
        this.screenState = state;
    }

    /**
     * The height of the bottom band: one tile row plus two borders.
     */
    public static int getFooterHeight() {
        return borderImage.getHeight() * 2 + tileImage.getHeight();
    }

    /**
     * Fills the rectangle, then draws the four-line rule inside its top rows. The lower rule ends
     * on row y + height, one pixel below the filled area.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {

        g.setColor(0x0e0e0e);
        g.fillRect(x, y, width, height);

        g.setColor(0x311808);
        g.drawLine(x, y, x + width - 1, y);
        g.setColor(0x816141);
        g.drawLine(x, y + 1, x + width - 1, y + 1);
        g.setColor(0x462912);
        g.drawLine(x, y + 2, x + width - 1, y + 2);
        g.setColor(0x000000);
        g.drawLine(x, y + 3, x + width - 1, y + 3);

        g.setColor(0x311808);
        g.drawLine(x, y + height - 3, x + width - 1, y + height - 3);
        g.setColor(0x816141);
        g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
        g.setColor(0x462912);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.setColor(0x000000);
        g.drawLine(x, y + height, x + width - 1, y + height);
    }

    /**
     * Draws the top header: a four-line rule, a strip of edge tiles, a dark band of title height +
     * 20 holding the centred title, a second edge strip, and a closing rule. On the menu screen
     * the logo is drawn first, just under the header.
     */
    private void drawHeader(Graphics g, boolean time) {

        if (screenState == STATE_NORMAL) {

            // Black side bars fill the space beside a logo narrower than 240. For a 200-wide logo,
            // each bar is (240 − 200) / 2 + 1 = 21 wide, at x 0 and x 220; the extra pixel covers
            // rounding.
            if (logoImage.getWidth() < 240) {
                g.setColor(0x000000);
                g.fillRect(0, 0, (240 - logoImage.getWidth()) / 2 + 1, logoImage.getHeight());
                g.fillRect((240 - logoImage.getWidth()) / 2 + logoImage.getWidth(), 0, (240 - logoImage.getWidth()) / 2 + 1, logoImage.getHeight());
            }

            g.drawImage(logoImage, 120, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 + 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0x311808);
        g.drawLine(0, 0, 240, 0);
        g.setColor(0x816141);
        g.drawLine(0, 1, 240, 1);
        g.setColor(0x462912);
        g.drawLine(0, 2, 240, 2);
        g.setColor(0x000000);
        g.drawLine(0, 3, 240, 3);

        g.setColor(0x0e0e0e);
        // The header's lower edge lies at 4 + 2 × edge height + title height + 20; the rule and
        // the grid screens' stripe positions are measured from it.
        g.fillRect(0, 4 + edgeImage.getHeight(), 240, titleImage.getHeight() + 20);
        for (int i = 0; i < 240; i += edgeImage.getWidth()) {
            g.drawImage(edgeImage, i + 0, 4, 0);
            g.drawImage(edgeImage, i + 0, 4 + edgeImage.getHeight() + titleImage.getHeight() + 20, 0);
        }

        // The title is centred on x 120 and placed 10 pixels into the dark band.
        g.drawImage(titleImage, 120 - titleImage.getWidth() / 2, edgeImage.getHeight() + 4 + 10, 0);

        g.setColor(0x311808);
        g.drawLine(0, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20, 240, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20);
        g.setColor(0x816141);
        g.drawLine(0, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 + 1, 240, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 + 1);
        g.setColor(0x462912);
        g.drawLine(0, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 + 2, 240, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 + 2);
        g.setColor(0x000000);
        g.drawLine(0, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 + 3, 240, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 + 3);
    }

    /**
     * The caller's clip is saved and restored around the tile row, so drawing the band does not
     * change the clip. The rule goes along the bottom edge when upper is set and along the top
     * edge otherwise.
     */
    public static void drawBand(Graphics g, int x, int y, int width, int height, boolean upper) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(0, y, 240, height);
        for (int xx = 0; xx < 240; xx += tileImage.getWidth()) {
            g.drawImage(tileImage, xx, y, 0);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        if (upper) {
            g.setColor(0x311808);
            g.drawLine(0, y + height - 3, 239, y + height - 3);
            g.setColor(0x816141);
            g.drawLine(0, y + height - 2, 239, y + height - 2);
            g.setColor(0x462912);
            g.drawLine(0, y + height - 1, 239, y + height - 1);
            g.setColor(0x000000);
            g.drawLine(0, y + height, 239, y + height);
        } else {
            g.setColor(0x311808);
            g.drawLine(0, y, 239, y);
            g.setColor(0x816141);
            g.drawLine(0, y + 1, 239, y + 1);
            g.setColor(0x462912);
            g.drawLine(0, y + 2, 239, y + 2);
            g.setColor(0x000000);
            g.drawLine(0, y + 3, 239, y + 3);
        }
    }

    /**
     * Returns 0 while the border image is null, for example after releaseImages.
     */
    private static int getBorderHeight() {
        return borderImage == null ? 0 : borderImage.getHeight();
    }

    /**
     * Fills from top down to y 300 using drawBottomBackground.
     */
    public static void tileBackground(Graphics g, int top, int bottom) {
        drawBottomBackground(g, top, 300);
    }

    /**
     * Lays out the grid cells centred on x 120 with a pitch of size + 10, then draws the cursor
     * over selectedLevel. With 9 cells the second row is shifted half a pitch, so its four cells
     * sit between the five above.
     */
    private void drawMenuItems(Graphics g, boolean fill) {
        int item = selectedLevel;
        int maxLevel = 5;
        if (App.maxLevel < 8) {
            maxLevel = 4;
        }
        // All cells are assumed to share the width of slot 0.
        int size = slotImages[0].getWidth();

        int maxLevels = 9;
        if (App.maxLevel < 8) {
            maxLevels = 8;
        }

        for (int i = 0; i < maxLevels; i++) {

            int row = i < maxLevel ? 0 : 1;
            int rowOffset = i >= maxLevel && App.maxLevel >= 8 ? 1 : 0;

            // With size 30 and five per row, the pitch is 40 and the first x is 120 − 100 + 5 =
            // 25, so the cells sit at 25, 65, 105, 145 and 185, and the shifted second row starts
            // at 45.
            int x = 120 - maxLevel * (size + 10) / 2 + i % maxLevel * (size + 10) + 5;
            // Two rows plus a 15-pixel gap sit just above the bottom border.
            int y = 300 - getBorderHeight() - 15 - size * 2;
            // The frame is larger than a cell, and this offset centres it around the cell.
            int fix = (slotFrame.getWidth() - slotImages[0].getWidth()) / 2;
            g.drawImage(slotImages[i], x + rowOffset * (size + 10) / 2, y + row * (size + 10), 0);
            g.drawImage(slotFrame, x - fix + rowOffset * (size + 10) / 2, y + row * (size + 10) - fix, 0);
            // Only the character grid (fill set) marks locked cells; the opponent grid shows every
            // cell open.
            if (i > App.maxLevel && fill) {
                g.drawImage(lockedImage, x + rowOffset * (size + 10) / 2, y + row * (size + 10), 0);
            }
        }

        int x = 120 - maxLevel * (size + 10) / 2 + item % maxLevel * (size + 10) + 5;
        int y = 300 - getBorderHeight() - 15 - size * 2;
        int row = item < maxLevel ? 0 : 1;
        int rowOffset = item >= maxLevel && App.maxLevel >= 8 ? 1 : 0;
        int fix = (cursorImage.getWidth() - slotImages[0].getWidth()) / 2;
        g.drawImage(cursorImage, x + rowOffset * (size + 10) / 2 - fix, y + row * (size + 10) - fix, 0);
    }

    /**
     * Repeats the stripe image across the full 240 width at row y.
     */
    private static void drawStripe(Graphics g, int y) {
        for (int i = 0; i < 240; i += stripeImage.getWidth()) {
            g.drawImage(stripeImage, i, y, 0);
        }
    }

    /**
     * Draws the current screen. Popups and dialogs are painted last and end the method, so nothing
     * is drawn over them.
     */
    public final void paint2(Graphics g) {

        switch (screenState) {
            // Menu screen: header, info bar and bottom band, then the current menu's entries
            // centred in that band.
            case STATE_NORMAL:
                drawHeader(g, false);
                infoBar.paint(g);
                drawBackground(g);

                BitmapFont.setFont(0);
                if (!menu.isLeaf()) {
                    // Rows are 13 pixels apart and centred in the band. With a 60-pixel footer and
                    // 5 entries: 300 − 30 − 32 + 3 = 241 for the first row.
                    int top = 300 - getFooterHeight() / 2 - menu.getCount() * 13 / 2 + 3;
                    for (int i = 0; i < menu.getCount(); i++) {
                        String label = menu.getItem(i).getDisplayText();
                        if (i == menu.getIndex()) {
                            // The arrows sit half the label width out from the centre plus the
                            // swing offset from tick, so they bounce outward and back.
                            Overlay.drawArrow(g, true, 120 - arrowOffset - BitmapFont
                                    .textWidth(label) / 2, top + menu.getIndex() * 13);
                            Overlay.drawArrow(g, false, 120 + arrowOffset + BitmapFont
                                    .textWidth(label) / 2, top + menu.getIndex() * 13);
                        }
                        BitmapFont.drawText(label, 120, top + i * 13 - BitmapFont.lineHeight() / 2, 4);
                    }

                    // locked entries are struck through.
                    for (int i = 0; i < menu.getCount(); i++) {
                        String label;
                        if ((label = menu.getItem(i).getDisplayText()).equals(Localizer.getString(14)) && App.difficulty == 0) {
                            g.setColor(0x987440);
                            g.drawLine(120 - BitmapFont
                                    .textWidth(label) / 2 - 2, top + i * 13 + 2, 120 + BitmapFont
                                    .textWidth(label) / 2 + 2, top + i * 13 + 2);
                        }
                    }
                }
                // Popup and dialog get their own soft keys. Otherwise the soft keys depend on the
                // menu id, and menus 4 and 12 get none.
                if (popupOpen) {
                    Overlay.drawSoftKeys(g, null, "drawArrows()", Localizer.getString(6));
                    popup.paint(g);
                    return;
                }
                if (dialogOpen) {
                    Overlay.drawBackground(g);
                    Overlay.drawSoftKeys(g, Localizer.getString(5), null, Localizer.getString(6));
                    dialog.paint(g);
                    return;
                }
                if (menu.getCurrentId() == 0) {
                    Overlay.drawSoftKeys(g, Localizer.getString(5), "drawArrows()", null);
                } else if (menu.getCurrentId() == 1) {
                    Overlay.drawSoftKeys(g, Localizer.getString(44), "drawArrows()", Localizer.getString(6));
                } else if (menu.getCurrentId() != 4 && menu.getCurrentId() != 12) {
                    Overlay.drawSoftKeys(g, Localizer.getString(5), "drawArrows()", Localizer.getString(6));
                }
                return;

            // Character grid: the chosen character's sprite, mirrored, is centred on x 204 above
            // the grid, with the pointer image anchored five pixels below its feet; locked cells
            // show no sprite. The header and bottom band are drawn after it, so they cover any
            // overlap.
            case STATE_GAME: {
                // character selection screen
                drawStripe(g, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 - 13 + 6 - 9 + 13 + 6 - 4);

                if (selectedLevel <= App.maxLevel) {
                    spriteGrid[selectedLevel][arrowFrames[0]]
                            .setTransform(Sprite.TRANS_MIRROR);
                    spriteGrid[selectedLevel][arrowFrames[0]].setPosition(
                            204 - spriteGrid[selectedLevel][arrowFrames[0]].getWidth() / 2,
                            300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 6 - 1 - spriteGrid[selectedLevel][arrowFrames[0]].getHeight());
                    g.drawImage(pointerImage, spriteGrid[selectedLevel][arrowFrames[0]].getX()
                            + spriteGrid[selectedLevel][arrowFrames[0]].getWidth() / 2,
                            305 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 6 - 1,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    spriteGrid[selectedLevel][arrowFrames[0]].paint(g);
                }

                drawHeader(g, false);
                tileBackground(g, 300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2, 300);
                drawMenuItems(g, true);

                // The gauge block is left-aligned with a five-cell grid row, whatever the current
                // row length is.
                int w = slotImages[0].getWidth();
                int y = 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20;
                int x = 120 - 5 * (w + 10) / 2;
                if (selectedLevel <= App.maxLevel) {
                    String[] labels = new String[]
                    {
                        Localizer.getString(83),
                        Localizer.getString(84),
                        Localizer.getString(85),
                        Localizer.getString(86),
                    };
                    // Each gauge takes two line heights: the label, then its bar below.
                    int hy = y + 13 + 12;
                    for (int i = 0; i < labels.length; i++) {
                        BitmapFont.drawText(labels[i], x, hy + i * BitmapFont
                                .lineHeight() * 20 / 10 - 2);
                        if (i < 4) {
                            g.setColor(0x987440);
                            g.drawImage(barImage, x,
                                    hy + i * BitmapFont.lineHeight() * 20 / 10 + BitmapFont.lineHeight() + 3, 0);
                            // The fill length is value × (bar width − 1) / 100. For a 61-wide bar
                            // at 75, that is 45 pixels, from x + 1 to x + 45, drawn as three
                            // one-pixel lines with a brighter middle line.
                            g.setColor(0xd33905);
                            g.drawLine(x + 1,
                                    hy + i * BitmapFont.lineHeight() * 20 / 10 + BitmapFont.lineHeight() + 3 + 2,
                                    x + 1 + (gaugeValues[i] * (barImage.getWidth() - 1)) / 100 - 1,
                                    hy + i * BitmapFont.lineHeight() * 20 / 10 + BitmapFont.lineHeight() + 3 + 2);
                            g.drawLine(x + 1,
                                    hy + i * BitmapFont.lineHeight() * 20 / 10 + BitmapFont.lineHeight() + 3 + 2 + 2,
                                    x + 1 + (gaugeValues[i] * (barImage.getWidth() - 1)) / 100 - 1,
                                    hy + i * BitmapFont.lineHeight() * 20 / 10 + BitmapFont.lineHeight() + 3 + 2 + 2);
                            g.setColor(0xff7200);
                            g.drawLine(x + 1,
                                    hy + i * BitmapFont.lineHeight() * 20 / 10 + BitmapFont.lineHeight() + 3 + 2 + 1,
                                    x + 1 + (gaugeValues[i] * (barImage.getWidth() - 1)) / 100 - 1,
                                    hy + i * BitmapFont.lineHeight() * 20 / 10 + BitmapFont.lineHeight() + 3 + 2 + 1);

                            // The knob is centred on the end of the fill.
                            g.drawImage(sliderKnob,
                                    x + 1 + (gaugeValues[i] * (barImage.getWidth() - 1)) / 100 - 1 - sliderKnob.getWidth() / 2,
                                    hy + i * BitmapFont.lineHeight() * 20 / 10 + BitmapFont.lineHeight() + 3 + 2 - sliderKnob.getHeight() / 2 + 1, 0);
                        }
                    }
                }

                infoBar.paint(g);
                // A status icon sits right of the info bar. In mode 0 it is indexed by status code
                // minus one, with code 0 showing none. In mode 1 it uses the same score bands as
                // getLevelStatus.
                if (App.menuType == 0) {
                    if (App.optionValues[selectedLevel][(App.selectedOption << 1) + 1] > 0) {
                        g.drawImage(levelIcons[App.optionValues[selectedLevel][(App.selectedOption << 1) + 1] - 1], 237 - levelIcons[0]
                                .getWidth(), infoBar.getBottomY() + 2, 0);
                    }
                } else if (App.menuType == 1 && App.levelScores[selectedLevel][0] >= 3) {
                    if (App.levelScores[selectedLevel][0] < 5) {
                        g.drawImage(levelIcons[0], 237 - levelIcons[0]
                                .getWidth(), infoBar.getBottomY() + 2, 0);
                    } else if (App.levelScores[selectedLevel][0] < 8) {
                        g.drawImage(levelIcons[1], 237 - levelIcons[0]
                                .getWidth(), infoBar.getBottomY() + 2, 0);
                    } else {
                        g.drawImage(levelIcons[2], 237 - levelIcons[0]
                                .getWidth(), infoBar.getBottomY() + 2, 0);
                    }
                }

                if (popupOpen) {
                    Overlay.drawSoftKeys(g, null, null, Localizer.getString(6));
                    popup.paint(g);
                    return;
                }
                // A locked cell gets only the right soft key, matching pressKey, which refuses to
                // select it.
                if (selectedLevel > App.maxLevel) {
                    Overlay.drawSoftKeys(g, null, null, Localizer.getString(6));
                    return;
                }
                Overlay.drawSoftKeys(g, Localizer.getString(41), Localizer.getString(42), Localizer.getString(6));
                return;
            }

            // Matchup screen: the active character at left (centred on x 36, unmirrored) and the
            // shown opponent at right (centred on 204, mirrored), each with its own frame index.
            // Below them is a band with both names, then a row of slots.
            case STATE_INFO: {
                BitmapFont.setFont(0);
                drawStripe(g, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 - 13 + 6 - 9 + 13 + 6 - 4);
                drawHeader(g, false);

                spriteGrid[App.activeSlot][arrowFrames[0]]
                        .setTransform(Sprite.TRANS_NONE);
                spriteGrid[App.activeSlot][arrowFrames[0]].setPosition(
                        36 - spriteGrid[App.activeSlot][arrowFrames[0]].getWidth() / 2,
                        300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2
                        - 13 - 6 - 1 - spriteGrid[App.activeSlot][arrowFrames[0]].getHeight());
                g.drawImage(pointerImage,
                        spriteGrid[App.activeSlot][arrowFrames[0]].getX()
                        + spriteGrid[App.activeSlot][arrowFrames[0]].getWidth() / 2,
                        305 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 1,
                        Graphics.BOTTOM | Graphics.HCENTER);
                spriteGrid[App.activeSlot][arrowFrames[0]].paint(g);

                spriteGrid[App.displaySlot][arrowFrames[1]]
                        .setTransform(Sprite.TRANS_MIRROR);
                spriteGrid[App.displaySlot][arrowFrames[1]].setPosition(
                        204 - spriteGrid[App.displaySlot][arrowFrames[1]].getWidth() / 2,
                        300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 1
                        - spriteGrid[App.displaySlot][arrowFrames[1]].getHeight());
                g.drawImage(pointerImage, spriteGrid[App.displaySlot][arrowFrames[1]].getX()
                        + spriteGrid[App.displaySlot][arrowFrames[1]].getWidth() / 2,
                        305 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 1,
                        Graphics.BOTTOM | Graphics.HCENTER);
                spriteGrid[App.displaySlot][arrowFrames[1]].paint(g);

                drawBackground(g);
                infoBar.paint(g);

                // The name band is 19 high and sits 39 pixels above the footer; the names are
                // right-aligned on 234 and left-aligned on 6.
                drawBand(g, 0, 320 - getFooterHeight() - 13 - 6 - 20, 240, 19, false);
                BitmapFont.drawText(App.levelNames[App.activeSlot], 6,
                        320 - getFooterHeight() - 13 - 6 - 20 + (19 - BitmapFont
                        .lineHeight()) - 1);
                BitmapFont.drawText(App.levelNames[App.displaySlot],
                        234 - BitmapFont.textWidth(App.levelNames[App.displaySlot]),
                        320 - getFooterHeight() - 13 - 6 - 20 + (19 - BitmapFont
                        .lineHeight()) - 1, 0);

                // Slots are 12 pixels apart, starting about two and a half slot widths plus 24
                // left of centre.
                int startX = 120 - slotImages[0].getWidth() * 5 / 2 - 24;
                int startY = 320 - getFooterHeight() / 2 - 20 - slotImages[0].getHeight() / 2;

                int fix = (slotFrame.getWidth() - slotImages[0].getWidth()) / 2;

                int fix2 = (slotImages[0].getWidth() - normalIcon.getWidth()) / 2;
                int fix3 = (slotImages[0].getWidth() - selectedIcon.getWidth()) / 2;
                // The separator is symmetric: it starts at startX − 12 and is 240 − 2 × (startX −
                // 12) wide, with a knob on each end.
                drawSeparator(g, startX - 12, startY + slotImages[0].getHeight() / 2 + 2,
                        240 - 2 * (startX - 12));
                g.drawImage(sliderKnob, startX - 12 - sliderKnob.getWidth() / 2,
                        startY + slotImages[0].getHeight() / 2 - sliderKnob.getHeight() / 2 + 1, 0);
                g.drawImage(sliderKnob, 240 - startX + 12 - sliderKnob.getWidth() / 2,
                        startY + slotImages[0].getHeight() / 2 - sliderKnob.getHeight() / 2 + 1, 0);
                // Slot i shows the picture from slotNumbers[activeSlot][i]. Slots after
                // App.selectedSlot are covered as locked, the selected one carries selectedIcon
                // above it, and earlier ones carry normalIcon.
                for (int i = 0; i < App.slotNumbers[0].length; i++) {
                    g.drawImage(slotFrame, startX + i * (slotImages[i].getWidth() + 12) - fix, startY - fix, 0);

                    g.drawImage(slotImages[App.slotNumbers[App.activeSlot][i]], startX + i * (slotImages[i]
                            .getWidth() + 12), startY, 0);
                    if (i > App.selectedSlot) {
                        g.drawImage(lockedImage, startX + i
                                * (slotImages[i].getWidth() + 12), startY, 0);
                    } else if (i == App.selectedSlot) {
                        g.drawImage(selectedIcon, startX + i
                                * (slotImages[i].getWidth() + 12) + fix3, startY - fix + 1, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.drawImage(normalIcon, startX + i
                                * (slotImages[i].getWidth() + 12) + fix2, startY, 0);
                    }
                }
                g.drawImage(footerImage, 120 - footerImage.getWidth() / 2,
                        300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 55, 0);
                Overlay.drawSoftKeys(g, Localizer.getString(5), null, Localizer.getString(6));
                // The dialog is drawn over the finished screen together with its own soft keys.
                if (dialogOpen) {
                    Overlay.drawBackground(g);
                    Overlay.drawSoftKeys(g, Localizer.getString(5), null, Localizer.getString(6));
                    dialog.paint(g);
                    return;
                }
                break;
            }

            // Opponent grid: like the matchup figures, but the right figure follows the grid
            // cursor and both sit five pixels lower. The grid is drawn without locks, and the name
            // band is 14 high.
            case STATE_INFO2:
                // opponent selection screen
                drawStripe(g, 4 + edgeImage.getHeight() * 2 + titleImage.getHeight() + 20 - 13 + 6 - 9 + 13 + 6 - 4);
                g.drawImage(footerImage, 120 - footerImage.getWidth() / 2,
                        300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 55, 0);

                spriteGrid[App.activeSlot][arrowFrames[0]]
                        .setTransform(Sprite.TRANS_NONE);
                spriteGrid[App.activeSlot][arrowFrames[0]].setPosition(
                        36 - spriteGrid[App.activeSlot][arrowFrames[0]].getWidth() / 2,
                        300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 1
                        - spriteGrid[App.activeSlot][arrowFrames[0]].getHeight() + 5);
                g.drawImage(pointerImage,
                        spriteGrid[App.activeSlot][arrowFrames[0]].getX()
                        + spriteGrid[App.activeSlot][arrowFrames[0]].getWidth() / 2,
                        305 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 1,
                        Graphics.BOTTOM | Graphics.HCENTER);
                spriteGrid[App.activeSlot][arrowFrames[0]].paint(g);

                spriteGrid[selectedLevel][arrowFrames[1]]
                        .setTransform(Sprite.TRANS_MIRROR);
                spriteGrid[selectedLevel][arrowFrames[1]].setPosition(
                        204 - spriteGrid[selectedLevel][arrowFrames[1]].getWidth() / 2,
                        300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 1
                        - spriteGrid[selectedLevel][arrowFrames[1]].getHeight() + 5);
                g.drawImage(pointerImage, spriteGrid[selectedLevel][arrowFrames[1]].getX()
                        + spriteGrid[selectedLevel][arrowFrames[1]].getWidth() / 2,
                        305 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 - 1 + 5,
                        Graphics.BOTTOM | Graphics.HCENTER);
                spriteGrid[selectedLevel][arrowFrames[1]].paint(g);

                drawHeader(g, false);
                tileBackground(g, 300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2, 300);
                drawMenuItems(g, false);
                infoBar.paint(g);
                drawBand(g, 0, 300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 + 5, 240, 14, false);
                BitmapFont.drawText(App.levelNames[App.activeSlot], 6,
                        300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 + (19 - BitmapFont
                        .lineHeight()) - 1);
                BitmapFont.drawText(App.levelNames[selectedLevel],
                        234 - BitmapFont.textWidth(App.levelNames[selectedLevel]),
                        300 - getBorderHeight() * 2 - 20 - slotImages[0].getWidth() * 2 - 13 - 6 + (19 - BitmapFont
                        .lineHeight()) - 1, 0);
                if (popupOpen) {
                    Overlay.drawSoftKeys(g, null, null, Localizer.getString(6));
                    popup.paint(g);
                    return;
                }
                Overlay.drawSoftKeys(g, Localizer.getString(5), null, Localizer.getString(6));
                return;
        }
    }

    /**
     * Copies each saved choice back into its live field. A saved value of −1 means nothing was
     * stored, and the current value is kept.
     */
    private static void restoreSettings() {
        if (App.savedMenuType != -1) {
            App.menuType = App.savedMenuType;
        }
        if (App.savedSlot != -1) {
            App.selectedSlot = App.savedSlot;
        }
        if (App.savedActiveSlot != -1) {
            App.activeSlot = App.savedActiveSlot;
        }
        if (App.savedDisplaySlot != -1) {
            App.displaySlot = App.savedDisplaySlot;
        }
        if (App.savedIcon != -1) {
            App.activeIcon = App.savedIcon;
        }
        if (App.savedItemGroup != -1) {
            App.selectedOption = App.savedItemGroup;
        }
    }

    /**
     * Starts a fresh player: the template is picked by App.timeSetting (0..2 from the settings
     * menu), the level is 1, health and mana are 100, and the other stats are 0. The current
     * choices are saved so restoreSettings can bring them back.
     */
    public static void saveSettings() {
        App.playerTemplate = App.playerTemplates[App.timeSetting];
        App.playerLevel = 1;

        App.playerHealth = 100;
        App.playerMana = 100;
        App.playerStrength = 0;
        App.playerAgility = 0;
        App.playerDefense = 0;
        App.playerLuck = 0;

        App.savedMenuType = App.menuType;
        App.savedSlot = App.selectedSlot;
        App.savedActiveSlot = App.activeSlot;
        App.savedDisplaySlot = App.displaySlot;
        App.savedIcon = App.activeIcon;
        App.savedItemGroup = App.selectedOption;

        // Called after the saved fields are written, so App.applyDefaults(0) runs on the new
        // player values.
        App.applyDefaults(0);
    }
}
