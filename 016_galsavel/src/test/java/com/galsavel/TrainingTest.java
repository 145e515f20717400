package com.galsavel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galsavel.utils.MainMenu;

/** Training: difficulty, own fighter, then any opponent, locked ones included; two won rounds end it. */
public class TrainingTest {

    @Test
    public void trainingLetsThePlayerPickAnyOpponent() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, no tutorial
        Game.keys(new int[] {Game.UP, Game.FIRE}); // Training
        MainMenu menu = Gladiator2D.mainMenu;
        assertEquals(MainMenu.MENU_DIFFICULTY, menu.menu.getCurrentMenu());
        Game.keys(new int[] {Game.FIRE, Game.RIGHT, Game.FIRE}); // Easy, Amazon
        assertEquals(MainMenu.STATE_ENEMY_SELECT, menu.state);
        assertEquals(1, DataStore.playerChar);

        Game.key(Game.LEFT); // from Mace it wraps to the last fighter shown, Maximus (locked for the player)
        Game.key(Game.FIRE);
        Game.untilFight();
        assertEquals(7, DataStore.opponentChar);
        assertEquals(1, Game.arena().getPlayer().fighterId);
        assertEquals(7, Game.arena().getOpponent().fighterId);

        Game.koOpponent();
        Game.untilStatus(Arena.STATE_PRE_FIGHT);
        assertEquals(2, Game.arena().round);
        Game.koOpponent();
        Game.untilMenu();
        assertEquals(MainMenu.STATE_MENU, menu.state);
        assertEquals(0, menu.menu.getCurrentMenu());
    }
}
