/*
 * Drives a fresh start through the splash stages to the main menu, then exits from it.
 * NAME_ASCENDING makes test1 run first, and test2 relies on the menu it leaves open and on nothing
 * having been saved yet. The checks cover the menu texts, the soft keys, the menu music, the drawn
 * screen, the exit question with its crack animation, and the settings record written on exit.
 */
package com.galsavel;

import static com.galsavel.Cricket.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.galsavel.testkit.Emulator;

/** The start (splash screens to the main menu) and the exit from the main menu, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartExitTest {

    @Test
    public void test1SplashLeadsToMainMenuWithMusic() throws Exception {
        start();
        // The splash starts at stage 0 with the logo and reaches stage 1 only once the language
        // texts are loaded, which the assertion below relies on.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return screen() instanceof SplashScreen && intField(screen(), "stage") == 0;
            }
        }, 5000);
        final Object splash = screen();
        // the logo first, then the animated splash once the texts are loaded
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return intField(splash, "stage") == 1;
            }
        }, 6000);
        assertTrue(Language.texts != null);
        waitScreen(MainMenu.class, 10000);

        assertArrayEquals(new String[] {text(4), text(5), text(6), text(9), text(11)}, (String[]) field(screen(), "items"));
        assertArrayEquals(new String[] {text(29), text(30)}, softKeys());
        // Sound id 2 is the menu music; the exit test later checks that the player is gone.
        assertEquals("menu music", 2, SoundPlayer.currentSound);
        assertTrue("the menu is drawn", Emulator.colours() > 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the soft-key labels, in gold, along the bottom edge
                int[] rgb = Emulator.screen();
                // Scans the screen buffer from index 300 * 240 to its end for the gold of the
                // soft-key labels.
                for (int i = 300 * 240; i < rgb.length; i++) {
                    if (rgb[i] == 0xfff4bd46) {
                        return true;
                    }
                }
                return false;
            }
        }, 2000);
    }

    @Test
    public void test2ExitAsksThenCracksTheScreenAndSaves() throws Exception {
        waitScreen(MainMenu.class, 20000);
        final Object menu = screen();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits for the cursor to settle on the first entry, so that one UP wraps round to
                // the last entry.
                return intField(menu, "cursor") == 0;
            }
        }, 10000);
        // The settings store must be empty here, so the single record found after the exit is the
        // one the exit wrote.
        assertEquals("nothing saved yet", 0, Emulator.records("IdCricketSettings").length);

        keys(UP, FIRE);                       // the last entry, Exit
        assertEquals(1, intField(menu, "menuState"));
        assertArrayEquals(new String[] {text(32), text(33)}, softKeys());
        keys(SOFT_RIGHT);                     // no
        assertEquals(0, intField(menu, "menuState"));

        // Reopens the question from the exit soft key and answers yes with FIRE; menuState 3 is
        // the crack animation.
        keys(SOFT_RIGHT, FIRE);               // the exit soft key, then yes
        assertEquals(3, intField(menu, "menuState"));
        assertEquals("four crack frames", 4, ((AnimatedSprite) field(menu, "crackSprite")).getFrameCount());
        // the flash on a black screen closes the animation
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int[] rgb = Emulator.screen();
                // Only the colour bits of the first pixel are tested, so alpha is ignored.
                return rgb.length > 0 && (rgb[0] & 0xffffff) == 0;
            }
        }, 3000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits until the canvas has stopped and exactly one settings record exists.
                return Boolean.valueOf(GameCanvas.stopped && Emulator.records("IdCricketSettings").length == 1);
            }
        }, 5000);
        // The saved record holds the sound flags as they stand at exit.
        assertArrayEquals(GameConfig.soundFlags, ints(Emulator.records("IdCricketSettings")[0]));
        assertNull("no music after the exit", field(SoundPlayer.class, "player"));
    }
}
