/*
 * Starts after only Kit.init, so there is no settings record yet and the first-run path is taken:
 * splash, language list on screen 16, the sound question, then the main menu. It checks the menu's
 * labels. It then reads the settings record as an int language followed by a boolean sound.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsavel.testkit.Emulator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Job: the splash, then on the first run the language list and the sound question, then the main menu. */
public class FirstRunTest {

    @Test
    public void splashThenLanguageThenSoundQuestionThenMainMenu() throws Exception {
        Kit.init();
        Emulator.start(App.class);
        assertTrue(Kit.screen() instanceof SplashScreen);
        assertNull(Emulator.records("settings"));
        Kit.ready(16);
        // More than three colours on screen is taken as the sign that the language list's text was
        // drawn, not just its background.
        assertTrue("menu text drawn", Emulator.colours() > 3);
        Kit.pick(16, 3);
        assertEquals("TURN THE SOUND ON?", Kit.dialog());
        Kit.answer(true);
        Kit.ready(1);
        assertEquals("NEW GAME HI-SCORES OPTIONS HELP ABOUT EXIT",
                Kit.join((String[]) Kit.get(Kit.get(Kit.screen(), "tb"), "items")));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emulator.records("settings")[0]));
        assertEquals("language", 3, in.readInt());
        assertTrue("sound on", in.readBoolean());
    }
}
