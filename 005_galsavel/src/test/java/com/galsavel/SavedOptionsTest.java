/*
 * Writes an "Options" record into the emulator's record store, starts the MIDlet, then checks the
 * sound mode, first selection, rounds, moles per team and the sound switch that the App read from
 * it. It does this twice: once with five ints, whose values come back as written, and once with
 * only two, where every checked value is a default.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** The "Options" record read at start: a full one is taken, a short one gives the defaults. */
public class SavedOptionsTest {

    @Test
    public void fullRecordIsReadShortRecordFallsBackToDefaults() throws Exception {
        // Set up before save, so its RecordStore calls run on the emulator's store.
        Emulator.init("./device.xml");
        save(new int[] { App.SND_OFF, 1, 0, 7, 2 });
        App app = Play.start();
        assertEquals(App.SND_OFF, app.options.soundMode);
        assertEquals(0, app.options.selections[0]);
        assertEquals(7, app.options.rounds);
        assertEquals(2, app.options.wormsPerTeam);
        assertFalse(SoundPlayer.enabled);

        // addRecord appends, so without this reset the store would still hold the full record next
        // to the short one.
        Emulator.resetRms();
        // a record cut after two ints: what was read before the end is dropped as well
        save(new int[] { App.SND_VIBRA, 1 });
        app = Play.start();
        assertEquals(App.SND_ON, app.options.soundMode);
        assertEquals(1, app.options.selections[0]);
        assertEquals(3, app.options.rounds);
        assertEquals(5, app.options.wormsPerTeam);
        assertTrue(SoundPlayer.enabled);
    }

    /**
     * Each value goes out as a 4-byte big-endian int, so five values make a 20-byte record and two
     * make 8 bytes; openRecordStore with true creates the store when it is missing.
     */
    private static void save(int[] values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
        RecordStore rs = RecordStore.openRecordStore(App.OPTS_NAME, true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
    }
}
