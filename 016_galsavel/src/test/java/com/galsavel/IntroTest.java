/*
 * Starts with empty stores and tells the pages apart by screen pixels. It counts font-coloured
 * pixels in a band to find text, and compares single pixels against the LOGO and INTRO_PICTURE
 * colours. Picking Deutsch writes GD_Settings and GD_Records at once, which the test reads back.
 * After the sound page, skipUntil presses FIRE until each later page shows, and Game.skipIntro
 * reaches the main menu.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.GCanvas;

/** First start: language page, sound page, the three splashes, a quote and the intro story, then the main menu. */
public class IntroTest {

    /**
     * Compared against Game.pixel, which masks each pixel to 24-bit RGB.
     */
    private static final int LOGO = 0x404040, INTRO_PICTURE = 0x303030;

    @Test
    public void firstStartAsksLanguageAndSoundThenPlaysTheIntroToTheMenu() throws Exception {
        Game.boot();
        assertTrue(DataStore.first_start);
        Game.until("language list", new Callable<Boolean>() {
            public Boolean call() {
                // More than 20 font-coloured pixels in the 240x80 band at y = 200 means text is
                // drawn there.
                return Boolean.valueOf(Game.count(GCanvas.COLOR_FONT, 0, 200, 240, 80) > 20);
            }
        });

        Game.keys(new int[] {Game.DOWN, Game.FIRE}); // Deutsch
        assertEquals(1, DataStore.language);
        assertEquals(1, Gladiator2D.TEXT.getLanguage());
        DataInputStream settings = new DataInputStream(new ByteArrayInputStream(Emulator.records("GD_Settings")[0]));
        // The three bytes skipped are sound, vibration and time limit, so the int that follows is
        // the language.
        settings.skipBytes(3);
        assertEquals(1, settings.readInt());
        byte[] records = Emulator.records("GD_Records")[0];
        // The last byte of GD_Records is the first_start boolean, and 0 means false.
        assertEquals("first_start saved as false", 0, records[records.length - 1]);

        Game.keys(new int[] {Game.UP, Game.FIRE}); // "Enable sounds?" Yes
        assertEquals(1, DataStore.opt_soundVolume);

        Game.until("a splash logo", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.pixel(120, 150) == LOGO);
            }
        });
        skipUntil("the quote", new Callable<Boolean>() {
            public Boolean call() {
                // The quote counts as shown once the logo pixel has changed and text fills the
                // middle band.
                return Boolean.valueOf(Game.pixel(120, 150) != LOGO && Game.count(GCanvas.COLOR_FONT, 0, 100, 240, 100) > 20);
            }
        });
        skipUntil("the intro story", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.pixel(120, 100) == INTRO_PICTURE);
            }
        });
        Game.skipIntro();
        assertFalse(DataStore.first_start);
        assertEquals("main menu items", 5, Gladiator2D.mainMenu.menu.getCurrentLength());
    }

    /**
     * The condition is checked before pressing FIRE, so a page that is already shown gets no
     * press. The 400 ms sleep gives each press time to change the page before the next check.
     */
    private static void skipUntil(String what, final Callable<Boolean> shown) throws Exception {
        Game.until(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (shown.call().booleanValue()) {
                    return Boolean.TRUE;
                }
                Emulator.key(Game.FIRE);
                Thread.sleep(400);
                return Boolean.FALSE;
            }
        });
    }
}
