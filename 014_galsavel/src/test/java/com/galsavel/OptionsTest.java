/*
 * Opens Options from the main menu and toggles sound, vibration and the timer, checking each
 * item's label. It deletes the hi-scores and checks both memory and the "hiscore" record. It then
 * picks a language and reads the settings record back as an int followed by three booleans.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsavel.testkit.Emulator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job: the options: sound with its test sound, vibration, the timer, deleting the hi-scores, language. */
public class OptionsTest {

    /**
     * Waits on the item's label rather than returning after FIRE, because the toggle is only
     * confirmed once the menu's items array shows the new text.
     */
    private static void toggle(final int item, final String label) throws Exception {
        final ChoiceMenu menu = (ChoiceMenu) Kit.get(Kit.screen(), "tb");
        while (menu.getSelected() != item) {
            Emulator.key(Kit.DOWN);
        }
        Emulator.key(Kit.FIRE);
        Kit.until(label, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(label.equals(((String[]) Kit.get(menu, "items"))[item]));
            }
        });
    }

    @Test
    public void toggleOptionsDeleteScoresAndChangeLanguage() throws Exception {
        Kit.options(false);
        Hiscore.instance.clear();
        Hiscore.instance.record(1, "ANN", 300, 10);
        Hiscore.instance.save(null);
        Kit.start();
        Kit.pick(1, 2);
        Kit.ready(12);
        // Turning the sound on also plays the test sound, which shows as Sound.currentSound 1.
        toggle(0, "SOUND ON");
        assertEquals("test sound", 1, Sound.currentSound);
        // Vibration is toggled off and on again, so the settings record must end with it on.
        toggle(1, "VIBRATION OFF");
        toggle(1, "VIBRATION ON");
        toggle(2, "TIMER ON");
        toggle(3, "DELETE HI-SCORES");
        Kit.answer(true);
        assertEquals("1. ..... 0/0", Hiscore.instance.getNames(1)[0]);
        DataInputStream scores = new DataInputStream(new ByteArrayInputStream(Emulator.records("hiscore")[0]));
        // Each of the 10 emptied entries of table 0 takes 7 bytes for "....." with its UTF length
        // plus 8 for two ints. Skipping 150 bytes reaches the first name of table 1, where ANN was
        // stored.
        scores.skipBytes(10 * (7 + 8));
        assertEquals("deleted in the store", ".....", scores.readUTF());

        Kit.pick(12, 4);
        // Item 4 of Options leads to the language list on screen 16. Picking item 1 there returns
        // to the main menu, and the record checked below then holds language 1.
        Kit.pick(16, 1);
        Kit.ready(1);
        DataInputStream options = new DataInputStream(new ByteArrayInputStream(Emulator.records("settings")[0]));
        assertEquals("language", 1, options.readInt());
        assertTrue("sound", options.readBoolean());
        assertTrue("vibration", options.readBoolean());
        assertTrue("timer", options.readBoolean());
    }
}
