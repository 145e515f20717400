/*
 * Drives the main menu's Options, Help and Hall of Fame entries with key presses and checks what
 * each screen shows and stores. One MIDlet is started once for the whole class, so each test must
 * find its way from the main menu and back to it, whatever order JUnit runs them in. State is read
 * by reflection on the current screen, and also from the app's settings array, the language
 * tables, the sound player and the settings record store.
 */
package com.galsavel;

import static com.galsavel.Cricket.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** The menus reached from the main menu; each test starts and ends there. */
public class MenusTest {

    /**
     * The emulator and the MIDlet start here once, and all three tests share that running game and
     * its record stores.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        startToMenu();
    }

    /** Moves the main-menu cursor to an entry (no saved game: New game, Hall of Fame, Options, Help, Exit). */
    private static void pick(int entry) throws Exception {
        waitScreen(MainMenu.class, 5000);
        // DOWN wraps past the last of the five entries, so stepping down also reaches an entry
        // above the cursor.
        while (intField(screen(), "selectedIndex") != entry) {
            keys(DOWN);
        }
        keys(FIRE);
    }

    @Test
    public void optionsSwitchLanguageSoundAndHintsAndKeepThem() throws Exception {
        pick(2);
        waitScreen(MenuScreen.class, 5000);
        assertArrayEquals(new String[] {text(29), text(27)}, softKeys());

        // The cursor starts on the Language row. DOWN reaches the sound row, and RIGHT writes 0
        // into settings[1].
        keys(DOWN, RIGHT);                    // sound off: the menu music stops
        assertEquals(0, app().settings[1]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A currentSound of -1 means no sound is playing. The change is polled for up to
                // two seconds rather than checked at once, and 2 below is the menu music playing
                // again.
                return SoundPlayer.currentSound == -1;
            }
        }, 2000);
        keys(LEFT);                           // and on again
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SoundPlayer.currentSound == 2;
            }
        }, 2000);
        keys(DOWN, RIGHT);                    // hint arrows off
        assertEquals(0, app().settings[2]);

        // Two UPs go from the hints row back to the Language row, and FIRE there opens the list of
        // languages.
        keys(UP, UP, FIRE);                   // Language
        waitScreen(PlayMenu.class, 5000);
        assertArrayEquals(LanguageData.names, (String[]) field(screen(), "items"));
        final String[] before = Language.texts;
        // The list starts at index 0, Default, so two DOWNs select index 2, Français.
        keys(DOWN, DOWN, FIRE);               // Francais: the texts load behind a progress box
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The box counts as drawn when, while the canvas is paused, the screen buffer
                // holds opaque white at one spot and opaque black two pixels along.
                int[] rgb = Emulator.screen();
                return GameCanvas.isPaused() && rgb[160 * 240 + 15] == 0xffffffff && rgb[160 * 240 + 17] == 0xff000000;
            }
        }, 3000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !GameCanvas.isPaused();
            }
        }, 5000);
        // Loading puts a new texts array of 91 entries in place of the old one, sets the loading
        // message to the French label, and leaves languageValue at 0.
        assertNotSame(before, Language.texts);
        assertEquals(91, Language.texts.length);
        assertEquals(2, Language.langIndex);
        assertEquals(LanguageData.labels[2], GameCanvas.messageText);
        assertEquals(0, Language.languageValue);

        keys(SOFT_RIGHT);
        waitScreen(MenuScreen.class, 5000);
        keys(SOFT_RIGHT);
        waitScreen(MainMenu.class, 5000);
        // The settings record holds five ints, read once both menus are closed: language 2, sound
        // 1 after it was switched back on, and hints 0.
        int[] saved = ints(Emulator.records("IdCricketSettings")[0]);
        assertEquals(Arrays.toString(new int[] {2, 1, 0, 1, 0}), Arrays.toString(saved));
    }

    @Test
    public void helpPagesAndAboutWithTheVersion() throws Exception {
        pick(3);
        waitScreen(MainMenu2.class, 5000);
        // The help menu lists four entries, texts 37 to 40.
        assertArrayEquals(new String[] {text(37), text(38), text(39), text(40)}, (String[]) field(screen(), "items"));

        keys(FIRE);                           // How to play
        waitScreen(ScrollListScreen.class, 5000);
        assertEquals(text(37), field(screen(), "title"));
        String page = join((String[]) field(screen(), "items"));
        // join adds a space after each wrapped line, so the page can differ from text 41 where its
        // lines break. Only the first 20 characters are compared.
        assertTrue(page, page.startsWith(text(41).substring(0, 20)));
        keys(SOFT_RIGHT);
        waitScreen(MainMenu2.class, 5000);

        // From the first entry, UP wraps round to the last one, About.
        keys(UP, FIRE);                       // About, the last entry
        waitScreen(ScrollListScreen.class, 5000);
        assertEquals(text(40), field(screen(), "title"));
        String about = join((String[]) field(screen(), "items"));
        // The expected version is read from the jad.MIDlet-Version system property.
        assertTrue(about, about.contains("Version " + System.getProperty("jad.MIDlet-Version")));
        keys(SOFT_RIGHT);
        waitScreen(MainMenu2.class, 5000);
        keys(SOFT_RIGHT);
        waitScreen(MainMenu.class, 5000);
    }

    @Test
    public void digitKeysWorkAsArrowsAndFire() throws Exception {
        waitScreen(MainMenu.class, 5000);
        Object menu = screen();
        int at = intField(menu, "selectedIndex");
        keys(KEY_8);
        // KEY_8 moves down like DOWN and wraps over the five entries, so from index 4 it goes to
        // 0. KEY_2 moves back up.
        assertEquals((at + 1) % 5, intField(menu, "selectedIndex"));
        keys(KEY_2);
        assertEquals(at, intField(menu, "selectedIndex"));
        while (intField(menu, "selectedIndex") != 1) {
            keys(KEY_8);
        }
        // KEY_5 acts as FIRE, opening entry 1.
        keys(KEY_5);                          // Hall of Fame
        waitScreen(HallOfFameScreen.class, 5000);
        // The Hall of Fame draws only a right soft key, text 27.
        assertArrayEquals(new String[] {null, text(27)}, softKeys());
        keys(SOFT_RIGHT);
        waitScreen(MainMenu.class, 5000);
    }

    private static String join(String[] lines) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            all.append(lines[i]).append(' ');
        }
        return all.toString();
    }
}
