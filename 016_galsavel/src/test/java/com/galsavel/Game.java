package com.galsavel;

import java.util.concurrent.Callable;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.GScreen;
import com.galsavel.utils.MainMenu;

/** Starts the gladiator MIDlet in the emulator and drives it with keys; shared by this module's tests. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22;
    static final int STAR = '*';

    private Game() {
    }

    static int num(int digit) {
        return '0' + digit;
    }

    /** Sets up the emulator with the module's device profile. */
    static void init() {
        // the descriptor needs a path with a '/' (MicroEmulator takes its base folder from it)
        Emulator.init("./device.xml");
    }

    /** Starts the MIDlet (first start: empty record stores unless a test wrote some). */
    static void boot() throws Exception {
        init();
        Emulator.start(GladiatorMidlet.class);
        until("intro screen", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(screen() == Gladiator2D.intro && Gladiator2D.intro != null);
            }
        });
    }

    static GScreen screen() {
        return Gladiator2D.getInstance().getScreen();
    }

    static void key(int code) throws Exception {
        Emulator.key(code);
    }

    static void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            Emulator.key(codes[i]);
        }
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        if (!Emulator.waitFor(condition, 30000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Waits for the screen, then lets the menu's 500 ms key guard pass. */
    static void untilMenu() throws Exception {
        until("main menu", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Gladiator2D.mainMenu != null && screen() == Gladiator2D.mainMenu);
            }
        });
        final MainMenu menu = Gladiator2D.mainMenu;
        until("menu key guard", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(menu.menuActivationTime + 600 < System.currentTimeMillis());
            }
        });
        Emulator.settle();
    }

    /** From the intro: presses FIRE (skip) until the main menu shows. */
    static void skipIntro() throws Exception {
        until("main menu", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (Gladiator2D.mainMenu != null && screen() == Gladiator2D.mainMenu) {
                    return Boolean.TRUE;
                }
                if (screen() == Gladiator2D.intro) {
                    Emulator.key(FIRE);
                }
                Thread.sleep(300);
                return Boolean.FALSE;
            }
        });
        untilMenu();
    }

    /** First start: English, sound off, intro skipped; ends on the main menu. */
    static void bootToMenu() throws Exception {
        boot();
        key(FIRE); // language page: English
        key(FIRE); // sound page: No
        skipIntro();
    }

    static void untilFight() throws Exception {
        until("fight screen", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(screen() == Gladiator2D.fightScreen);
            }
        });
    }

    static void untilStatus(final int status) throws Exception {
        until("arena status " + status, new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(screen() == Gladiator2D.fightScreen && Gladiator2D.fightScreen.arena.status == status);
            }
        });
    }

    static Arena arena() {
        return Gladiator2D.fightScreen.arena;
    }

    /** The opponent's health runs out: the AI's own check starts its death, the player wins the round. */
    static void koOpponent() throws Exception {
        untilStatus(Arena.STATE_FIGHT);
        arena().getOpponent().health = 0;
        untilStatus(Arena.STATE_POST_FIGHT);
    }

    /** The player's health runs out and his death starts; the opponent wins the round. */
    static void koPlayer() throws Exception {
        untilStatus(Arena.STATE_FIGHT);
        final Fighter player = arena().getPlayer();
        until("player death", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (player.currentAnim != Fighter.ANIM_DEATH) {
                    player.health = 0;
                    player.stopAnim();
                    player.startAnim(Fighter.ANIM_DEATH);
                    Thread.sleep(50);
                }
                return Boolean.valueOf(player.currentAnim == Fighter.ANIM_DEATH);
            }
        });
        untilStatus(Arena.STATE_POST_FIGHT);
    }

    /** Stops the game loop, so a test can tick the arena itself. */
    static void freeze() throws Exception {
        final Gladiator2D game = Gladiator2D.getInstance();
        game.stopThread();
        until("game loop stopped", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(game.thread == null);
            }
        });
    }

    /** From the main menu: Play, no tutorial, Training on Easy, Mace against the given opponent; ends in the fight. */
    static void training(int opponent) throws Exception {
        keys(new int[] {FIRE, DOWN, FIRE, UP, FIRE, FIRE, FIRE});
        for (int i = 0; i < opponent; i++) {
            key(RIGHT);
        }
        key(FIRE);
        untilFight();
        untilStatus(Arena.STATE_FIGHT);
    }

    /** Presses FIRE until the arena leaves the given status. */
    static void fireUntilLeaves(final int status) throws Exception {
        until("leaving arena status " + status, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (screen() == Gladiator2D.fightScreen && arena().status == status) {
                    Emulator.key(FIRE);
                    Thread.sleep(100);
                }
                return Boolean.valueOf(screen() != Gladiator2D.fightScreen || arena().status != status);
            }
        });
    }

    /** Reads a field the class keeps private. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The index-th int of a record written with DataOutputStream.writeInt. */
    static int intAt(byte[] record, int index) throws Exception {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record));
        in.skipBytes(index * 4);
        return in.readInt();
    }

    /** Writes a record store holding one record, as a phone would keep it from an earlier run. */
    static void store(String name, byte[] record) throws Exception {
        init();
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
        rs.addRecord(record, 0, record.length);
        rs.closeRecordStore();
    }

    /** RGB of one screen pixel. */
    static int pixel(int x, int y) {
        return Emulator.screen()[y * Emulator.screenWidth() + x] & 0xFFFFFF;
    }

    /** Number of pixels of the given colour inside the rectangle. */
    static int count(int colour, int x, int y, int w, int h) {
        int[] px = Emulator.screen();
        int width = Emulator.screenWidth();
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if ((px[j * width + i] & 0xFFFFFF) == colour) {
                    n++;
                }
            }
        }
        return n;
    }
}
