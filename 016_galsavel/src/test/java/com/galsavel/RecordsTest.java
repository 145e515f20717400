package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.MainMenu;

/**
 * Stores from an earlier run: settings from GD_Settings, records and unlocks from GD_Records, the arcade
 * match resumed from GD_Resume0; the phone ending the app mid-fight saves the match again.
 */
public class RecordsTest {

    @Test
    public void aLaterStartLoadsSettingsRecordsAndResumesTheMatch() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0); // sound off
        out.writeBoolean(false); // vibration
        out.writeByte(DataStore.TIME_60);
        out.writeInt(3); // Italiano
        Game.store("GD_Settings", bytes.toByteArray());

        bytes.reset();
        for (int i = 0; i < 9 * 6 + 9 * 2; i++) {
            out.writeInt(i == 2 * 6 ? 420 : i == 2 * 6 + 1 ? 1 : 0); // Juba: Easy fame record 420, bronze
        }
        out.writeInt(4); // unlocked fighters 0..4
        out.writeInt(1); // Normal unlocked
        out.writeBoolean(false); // tutorial already offered
        out.writeInt(0); // hints
        out.writeBoolean(false); // not the first start
        Game.store("GD_Records", bytes.toByteArray());

        bytes.reset();
        int[] match = {DataStore.MODE_ARCADE, 1500, 2, 3, 2, 6, 55, 70, 10, 20, 1, 0, 300, 1};
        for (int i = 0; i < match.length; i++) {
            out.writeInt(match[i]); // mode, time, round, fight, fighters, health, fame, wins, total fame, difficulty
        }
        Game.store("GD_Resume0", bytes.toByteArray());

        Game.boot();
        assertFalse("no language page", DataStore.first_start);
        assertEquals(3, Gladiator2D.TEXT.getLanguage());
        assertFalse(DataStore.opt_vibration);
        assertEquals(DataStore.TIME_60, DataStore.g_timeLimit);
        assertEquals(4, DataStore.unlocked_character);
        assertEquals(420, DataStore.arcade_records[2][0]);
        Game.key(Game.FIRE); // sound page: No
        Game.skipIntro();

        Game.keys(new int[] {Game.FIRE, Game.FIRE}); // Play (no tutorial offer), Arcade: the saved match
        MainMenu menu = Gladiator2D.mainMenu;
        assertEquals(MainMenu.MENU_RESUME, menu.menu.getCurrentMenu());
        Game.key(Game.FIRE); // Resume
        assertEquals(MainMenu.STATE_VERSUS, menu.state);
        assertEquals(3, DataStore.g_current_fight);
        assertEquals(2, DataStore.playerChar);
        assertEquals(6, DataStore.opponentChar);
        assertEquals(1, DataStore.difficulty);
        assertEquals(300, DataStore.g_total_fame);

        Game.key(Game.FIRE);
        Game.untilFight();
        Game.untilStatus(Arena.STATE_PRE_FIGHT);
        Arena arena = Game.arena();
        assertEquals(2, arena.round);
        assertEquals(55, arena.getPlayer().health);
        assertEquals(70, arena.getOpponent().health);
        assertEquals(1, arena.getPlayer().roundWons);
        assertEquals(20, arena.getOpponent().fame);

        arena.getPlayer().health = 40;
        org.microemu.MIDletBridge.getMIDletAccess(Emulator.midlet()).destroyApp(true); // the phone ends the app
        byte[] saved = Emulator.records("GD_Resume0")[0];
        assertEquals("round", 2, Game.intAt(saved, 2));
        assertEquals("player's health", 40, Game.intAt(saved, 6));
        assertEquals("total fame", 300, Game.intAt(saved, 12));
        assertNull(org.microemu.MIDletBridge.getMIDletContext(Emulator.midlet()));
    }
}
