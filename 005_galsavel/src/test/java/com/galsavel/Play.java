package com.galsavel;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.galsavel.testkit.Emulator;

/** Shared steps: the device's key codes (device.xml), the game's state and reaching the main menu. */
final class Play {

    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20;
    /** Physical soft keys: SOFT_R (-22) carries a screen's leftKey command, SOFT_L (-21) its rightKey. */
    static final int SOFT_L = -21, SOFT_R = -22;

    private Play() {
    }

    static App app() {
        return (App) Emulator.midlet();
    }

    static GameSession game() {
        return app().gameLogic;
    }

    /** The id of the screen on top, -1 while the stack is empty (App.currentState() gives 0 then). */
    static int state() {
        BaseScreen top = app().stateManager.popScreen(true);
        return top == null ? -1 : top.id;
    }

    static MenuList menu() {
        return (MenuList) app().stateManager.popScreen(true);
    }

    static void waitState(final int state, long millis) throws Exception {
        assertTrue("state " + state + " expected, was " + state(), Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(state() == state);
            }
        }, millis));
    }

    /** Waits until the play screen is on top with a round running (after the loading screen). */
    static void waitPlaying() throws Exception {
        waitUntil("round running", new Callable<Boolean>() {
            public Boolean call() {
                GameSession game = game();
                return Boolean.valueOf(state() == App.S_PLAYING && game.state == GameSession.GAME_STATE_INTRO
                        && game.terrain != null && game.activeWorm != null);
            }
        }, 5000);
    }

    static void waitUntil(String what, Callable<Boolean> condition, long millis) throws Exception {
        assertTrue(what, Emulator.waitFor(condition, millis));
    }

    /** Holds a key down until the condition holds (game keys act on the game's 100 ms ticks). */
    static void hold(int key, String what, Callable<Boolean> condition) throws Exception {
        Emulator.press(key);
        try {
            waitUntil(what, condition, 5000);
        } finally {
            Emulator.release(key);
        }
    }

    /**
     * Starts the MIDlet on the module's device.xml ("./": MicroEmulator takes the folder of the
     * descriptor to resolve the device it extends).
     */
    static App start() throws Exception {
        Emulator.init("./device.xml");
        return (App) Emulator.start(App.class);
    }

    /** Starts the MIDlet, picks the language at the given row and waits for the main menu. */
    static void toMainMenu(int languageRow) throws Exception {
        start();
        waitState(App.S_LANG_SEL, 5000);
        for (int i = 0; i < languageRow; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(SOFT_R);
        waitState(App.S_MAIN_MENU, 20000);
    }

    /** After a test: from wherever it stopped, back to the main menu (quitting a game). */
    static void backToMenu() throws Exception {
        for (int i = 0; i < 20 && state() != App.S_MAIN_MENU; i++) {
            switch (state()) {
            case App.S_PLAYING:
            case App.S_NEXT_ROUND:
            case App.S_ROUND_STATS:
            case App.S_GAME_STATS:
                Emulator.key(SOFT_R);
                break;
            case App.S_PAUSE_MENU:
                choose(3);
                break;
            case App.S_QUIT_GAME_Q:
                choose(1);
                break;
            case App.S_LOADING:
                Thread.sleep(200);
                break;
            default:
                Emulator.key(SOFT_L);
            }
        }
    }

    /** Moves a list's highlight to the row and selects it. */
    static void choose(int row) throws Exception {
        MenuList list = menu();
        while (list.selectedIndex != row) {
            Emulator.key(DOWN);
        }
        Emulator.key(SOFT_R);
    }

    /** A private field of the game (Soldier's power and angle), read for checks only. */
    static int intField(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }
}
