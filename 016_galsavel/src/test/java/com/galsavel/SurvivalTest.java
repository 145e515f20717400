package com.galsavel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.MainMenu;

/**
 * Survival: one opponent after the other with the health left over; the pause menu's quit saves the run,
 * which is resumed, until the player falls; the record is kept.
 */
public class SurvivalTest {

    @Test
    public void survivalCarriesHealthOnAndKeepsTheRecord() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, no tutorial
        Game.keys(new int[] {Game.DOWN, Game.FIRE}); // Survival: no saved run, straight to the fighters
        assertEquals(MainMenu.STATE_CHAR_SELECT, Gladiator2D.mainMenu.state);
        Game.key(Game.FIRE); // Mace
        Game.untilFight();
        assertEquals("Mace skips himself: the list starts at its second entry", 1, DataStore.opponentChar);

        Game.untilStatus(Arena.STATE_FIGHT);
        Fighter player = Game.arena().getPlayer();
        player.health = 60;
        player.setFame(30, false);
        Game.koOpponent();
        Game.untilStatus(Arena.STATE_ADD_FAME);
        assertEquals("60 + 30 fame / 3", 70, DataStore.survival_hp);
        Game.fireUntilLeaves(Arena.STATE_ADD_FAME);

        Game.untilFight();
        Game.untilStatus(Arena.STATE_PRE_FIGHT);
        assertEquals(2, DataStore.opponentChar);
        assertEquals(70, Game.arena().getPlayer().health);
        assertEquals(2, Game.arena().round);

        Game.key(Game.SOFT_RIGHT); // pause menu: Main menu, yes: the run is saved
        Game.keys(new int[] {Game.UP, Game.FIRE, Game.UP, Game.FIRE});
        Game.untilMenu();
        byte[] saved = Emulator.records("GD_Resume1")[0];
        assertEquals("round", 2, Game.intAt(saved, 2));
        assertEquals("player's health", 70, Game.intAt(saved, 6));
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, Survival: resume or start new
        assertEquals(MainMenu.MENU_RESUME, Gladiator2D.mainMenu.menu.getCurrentMenu());
        Game.key(Game.SOFT_RIGHT); // back to the play menu: Survival is highlighted again
        assertEquals(MainMenu.MENU_PLAY, Gladiator2D.mainMenu.menu.getCurrentMenu());
        assertEquals("Survival", 1, Gladiator2D.mainMenu.menu.getCurrentItem());
        Game.key(Game.FIRE); // Survival: resume or start new
        assertEquals(MainMenu.MENU_RESUME, Gladiator2D.mainMenu.menu.getCurrentMenu());
        Game.key(Game.FIRE);
        Game.untilFight();
        Game.untilStatus(Arena.STATE_PRE_FIGHT);
        assertEquals(2, DataStore.opponentChar);
        assertEquals(70, Game.arena().getPlayer().health);
        assertEquals(2, Game.arena().round);

        Game.koPlayer();
        Game.untilStatus(Arena.STATE_SURVIVAL_OVER);
        assertEquals(1, DataStore.survival_records[0][0]);
        byte[] records = Emulator.records("GD_Records")[0];
        assertEquals("one defeated opponent", 1, Game.intAt(records, 9 * 6));
        assertEquals("with its fame", 30, Game.intAt(records, 9 * 6 + 1));

        Game.key(Game.FIRE);
        Game.untilMenu();
        assertEquals(MainMenu.STATE_MENU, Gladiator2D.mainMenu.state);
    }
}
