package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.galsavel.testkit.Emulator;

/** The fight's keys, then the pause menu on the right soft key; the opponent is kept from acting. */
public class FightControlsTest {

    private Fighter player;

    @Test
    public void fightKeysMoveAndAttackAndTheRightSoftKeyPauses() throws Exception {
        Game.bootToMenu();
        Game.keys(new int[] {Game.FIRE, Game.DOWN, Game.FIRE}); // Play, no tutorial
        Game.keys(new int[] {Game.UP, Game.FIRE, Game.FIRE, Game.FIRE}); // Training, Easy, Mace
        Game.keys(new int[] {Game.RIGHT, Game.FIRE}); // against Amazon
        Game.untilFight();
        Game.untilStatus(Arena.STATE_FIGHT);
        Arena arena = Game.arena();
        player = arena.getPlayer();
        Fighter opponent = arena.getOpponent();
        opponent.recoveryTime = Long.MAX_VALUE; // the AI can start no move
        assertEquals(3, player.position);
        assertEquals(5, opponent.position);

        Game.key(Game.num(6));
        untilIdle();
        assertEquals(4, player.position);

        Game.key(Game.FIRE);
        untilIdle();
        assertEquals("(3 + 4 / 2) - 2 / 2", 96, opponent.health);
        assertEquals(2, player.fame);
        Game.key(Game.UP); // cheering right after a hit doubles its fame
        untilIdle();
        assertEquals(6, player.fame);

        Game.key(Game.STAR);
        Emulator.press(Game.num(5)); // * then held 5: heavy attack
        Game.until("heavy attack past its first frame", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(player.currentAnim == Fighter.ANIM_HEAVY_ATTACK && player.currentFrame > 0);
            }
        });
        Emulator.release(Game.num(5)); // the attack goes on: released after its first frame
        untilIdle();
        assertTrue("the heavy attack hit", opponent.health < 96);

        Emulator.press(Game.num(4)); // holding back blocks
        Game.until("block", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(player.currentAnim == Fighter.ANIM_BLOCK);
            }
        });
        Emulator.release(Game.num(4));
        assertEquals(Fighter.ANIM_IDLE, player.currentAnim);

        Game.key(Game.num(8)); // roll behind the opponent next to him
        untilIdle();
        assertEquals(6, player.position);
        assertFalse(player.isOnLeft);

        Game.key(Game.SOFT_RIGHT);
        assertEquals(Arena.STATE_PAUSE, arena.status);
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        assertEquals("sound switched on", 1, DataStore.opt_soundVolume);
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        assertFalse("vibration switched off", DataStore.opt_vibration);
        Game.keys(new int[] {Game.DOWN, Game.FIRE});
        assertTrue("controls text", arena.showBox);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(arena.showBox);
        Game.keys(new int[] {Game.UP, Game.UP, Game.UP, Game.FIRE}); // Resume
        assertEquals(Arena.STATE_FIGHT, arena.status);
    }

    private void untilIdle() throws Exception {
        Game.until("player idle", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(player.currentAnim == Fighter.ANIM_IDLE);
            }
        });
    }
}
