package com.galsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.galsavel.testkit.Emulator;

/**
 * The tutorial offered at the first Play: lesson texts, the demo, lesson 1 done by keys, the lesson-over
 * question, and the pause menu's lesson items (skip, select).
 */
public class TutorialTest {

    @Test
    public void firstPlayOffersTheTutorialWithItsNineLessons() throws Exception {
        Game.bootToMenu();
        Game.key(Game.FIRE); // Play: "play the tutorial first?", Yes is preselected
        Game.key(Game.FIRE);
        Game.untilFight();
        assertEquals(DataStore.MODE_TUTORIAL, DataStore.g_game_mode);
        assertFalse(DataStore.start_tutorial);
        assertEquals("start_tutorial saved", 0, Emulator.records("GD_Records")[0][9 * 6 * 4 + 9 * 2 * 4 + 8]);
        final Arena arena = Game.arena();
        assertEquals(0, arena.getPlayer().fighterId);
        assertEquals(4, arena.getOpponent().fighterId);

        readUntil(Arena.STATE_LESSON); // introduction, lesson text, demo, lesson text
        assertEquals(1, arena.round);
        moveAndWait(Game.LEFT, 2); // step back
        moveAndWait(Game.RIGHT, 3); // step forward
        moveAndWait(Game.DOWN, 5); // roll behind the opponent
        Game.untilStatus(Arena.STATE_LESSON_COMMENT);
        assertTrue(arena.tutorial1backmove && arena.tutorial1forwardmove && arena.tutorial1behindmove);

        readUntil(Arena.STATE_LESSON_OVER); // "repeat this lesson?" No is preselected
        Game.key(Game.FIRE);
        assertEquals(2, arena.round);

        Game.untilStatus(Arena.STATE_LESSON_COMMENT);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(Arena.STATE_PAUSE, arena.status);
        assertEquals("resume, sound, vibration, controls, restart, skip, select, quit", 8,
                arena.ingame_menu.getCurrentLength());
        Game.keys(new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN}); // Skip lesson
        Game.keys(new int[] {Game.FIRE, Game.UP, Game.FIRE}); // confirm: yes
        assertEquals(3, arena.round);

        Game.untilStatus(Arena.STATE_LESSON_COMMENT);
        Game.key(Game.SOFT_RIGHT);
        Game.keys(new int[] {Game.UP, Game.UP, Game.FIRE}); // Select lesson: the list of nine
        assertEquals(Arena.INGAME_PAUSE_MENU_LESSON_SELECT, arena.ingame_menu.getCurrentMenu());
        assertEquals(9, arena.ingame_menu.getCurrentLength());
        Game.keys(new int[] {Game.UP, Game.FIRE, Game.UP, Game.FIRE}); // lesson 9, confirm: yes
        assertEquals(9, arena.round);
        assertEquals("no skip item in the last lesson", 7, arena.ingame_menu.getCurrentLength());

        Game.untilStatus(Arena.STATE_LESSON_COMMENT);
        Game.key(Game.SOFT_RIGHT);
        Game.keys(new int[] {Game.UP, Game.FIRE, Game.UP, Game.FIRE}); // Main menu, confirm: yes
        Game.untilMenu();
        assertNull("the tutorial is not saved", Emulator.records("GD_Resume4"));
    }

    /** Presses FIRE through the lesson texts (the demo runs by itself) until the status is reached. */
    private static void readUntil(final int status) throws Exception {
        Game.until("arena status " + status, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Arena arena = Game.arena();
                if (arena.status == Arena.STATE_LESSON_COMMENT) {
                    Emulator.key(Game.FIRE);
                }
                Thread.sleep(150);
                return Boolean.valueOf(arena.status == status);
            }
        });
    }

    /** Presses the key until the player, idle again, stands on the position (a slow release of back blocks). */
    private static void moveAndWait(final int key, final int position) throws Exception {
        Game.until("position " + position, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Fighter player = Game.arena().getPlayer();
                if (player.currentAnim == Fighter.ANIM_IDLE && player.position != position) {
                    Emulator.key(key);
                    Thread.sleep(300);
                }
                return Boolean.valueOf(player.position == position && player.currentAnim == Fighter.ANIM_IDLE);
            }
        });
    }
}
