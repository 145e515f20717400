/*
 * Starts the MIDlet in the emulator and checks its first screens. One test picks the language at
 * row 2, then checks the first splash, the second splash with art and sounds already loaded, and a
 * main menu whose items come from that language's translations. The other test checks that each
 * team's copy of the mole sheet is tinted from the team colour and keeps a 12 by 15 frame grid.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** Job: language choice, the two splashes, the main menu. */
public class StartupTest {

    @Test
    public void languageThenSplashesThenMenuInThatLanguage() throws Exception {
        Play.start();
        Play.waitState(App.S_LANG_SEL, 5000);
        assertEquals("English", Play.menu().items[0]);
        // Two DOWN presses from row 0 land on row 2, which SOFT_R picks; hence languageIndex 2 and
        // translations[2] below.
        Emulator.key(Play.DOWN);
        Emulator.key(Play.DOWN);
        Emulator.key(Play.SOFT_R);
        assertEquals(2, LocalizedText.languageIndex);
        assertEquals(App.S_SPLASH1, Play.state());
        assertEquals(1, Play.app().logoId);

        Play.waitState(App.S_SPLASH2, 10000);
        assertEquals(2, Play.app().logoId);
        // the art and sounds were loaded while the first splash was up
        assertTrue(Play.app().images[4] != null && Play.app().icons[4] != null);
        assertTrue(SoundPlayer.data[0].length > 0);
        Thread.sleep(2100);
        Emulator.key(Play.FIRE); // past the splash's 2 s mark a key opens the menu
        Play.waitState(App.S_MAIN_MENU, 3000);
        MenuList menu = Play.menu();
        assertEquals(LocalizedText.translations[2][8], menu.items[0]);
        assertEquals(7, menu.items.length);
        assertEquals(LocalizedText.translations[2][9], menu.items[1]);
    }

    @Test
    public void moleSheetTintedOncePerTeamFromThePalette() throws Exception {
        // loaded in startApp: /mole.plt's body colour (200, 200, 200) times team / 256
        App app = Play.start();
        assertEquals(GameConfig.teamColors.length, app.paletteImages.length);
        int[] pixel = new int[1];
        for (int team = 0; team < GameConfig.teamColors.length; team++) {
            int[] c = GameConfig.teamColors[team];
            // Reads the single pixel at (5, 5), with offset 0 and scan length 1, into pixel[0].
            app.paletteImages[team].image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
            // Alpha is forced opaque, and each channel is 200 times the team component divided by
            // 256 with integer truncation: a component of 128 gives 200 * 128 / 256 = 100.
            assertEquals(0xff000000 | (200 * c[0] / 256) << 16 | (200 * c[1] / 256) << 8 | 200 * c[2] / 256, pixel[0]);
            assertEquals(12, app.paletteImages[team].columns);
            assertEquals(15, app.paletteImages[team].rows);
        }
    }
}
