package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.MainMenu;

/** Short records from an earlier run: what they hold is used, the rest keeps its defaults, and a cut resume is ignored. */
public class StoresErrorPathTest {

    @Test
    public void shortRecordsLoadWhatTheyHoldAndACutResumeIsNotOffered() throws Exception {
        Game.store("GD_Settings", new byte[] {1, 0, DataStore.TIME_60}); // the language int is missing
        Game.store("GD_Records", new byte[] {0, 0, 1, (byte) 244, 0, 0, 0, 3}); // Mace: 500 fame, gold; then cut
        Game.store("GD_Resume1", new byte[] {0, 0, 0, 1, 0, 0}); // cut inside its second int

        Game.boot();
        assertEquals(1, DataStore.opt_soundVolume);
        assertFalse(DataStore.opt_vibration);
        assertEquals(DataStore.TIME_60, DataStore.g_timeLimit);
        assertEquals("language default", 0, DataStore.language);
        assertEquals(500, DataStore.arcade_records[0][0]);
        assertEquals(3, DataStore.arcade_records[0][1]);
        assertEquals("unlock default", 1, DataStore.unlocked_character);
        assertTrue("so the language page comes", DataStore.first_start);

        Game.keys(new int[] {Game.FIRE, Game.FIRE}); // English, sound
        // the language page saved settings and records: each store now holds only the new record
        assertEquals(1, Emulator.records("GD_Settings").length);
        assertEquals(1, Emulator.records("GD_Records").length);
        Game.skipIntro();
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, no tutorial
        Game.keys(new int[] {Game.DOWN, Game.FIRE}); // Survival: the cut save is not offered
        assertEquals(MainMenu.STATE_CHAR_SELECT, Gladiator2D.mainMenu.state);
    }
}
