package com.galsavel;

import static org.junit.Assert.assertTrue;

import com.galsavel.testkit.Emulator;
import com.galsavel.utils.BaseScreen;
import com.galsavel.utils.GameView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

/** Drives the llama puzzle inside the emulator: keys, screens, menus, dialogs, saved state. */
final class Kit {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            CLEAR = -8, STAR = 42;

    private Kit() {
    }

    /** The emulator with this game's device profile (the relative path lets it find the one it extends). */
    static void init() {
        Emulator.init("./device.xml");
    }

    static App app() {
        return (App) Emulator.midlet();
    }

    static Object get(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int getInt(Object o, String name) throws Exception {
        return ((Integer) get(o, name)).intValue();
    }

    static int state() throws Exception {
        return getInt(app(), "state");
    }

    static GameView view() throws Exception {
        return (GameView) get(app(), "canvas");
    }

    static BaseScreen screen() throws Exception {
        return (BaseScreen) get(view(), "background");
    }

    static BaseScreen overlay() throws Exception {
        return (BaseScreen) get(view(), "overlay");
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        assertTrue(what, Emulator.waitFor(condition, 30000));
    }

    static void waitState(final int id) throws Exception {
        until("screen " + id, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(state() == id);
            }
        });
    }

    /** Writes the options record, so the start skips the language page and the sound question. */
    static void options(boolean sound) throws Exception {
        init();
        GameOptions.current.reset();
        GameOptions.current.sound = sound;
        GameOptions.current.save(null);
    }

    /** Starts the game and passes the splash pictures with a key that no later screen uses. */
    static void start() throws Exception {
        init();
        Emulator.start(App.class);
        until("splash ends", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (state() != 0) {
                    return Boolean.TRUE;
                }
                Emulator.key(STAR);
                Thread.sleep(150);
                return Boolean.FALSE;
            }
        });
    }

    /** Waits until screen id's menu or text has settled and takes keys. */
    static void ready(int id) throws Exception {
        waitState(id);
        until("menu of screen " + id + " takes keys", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                BaseScreen s = screen();
                if (!(s instanceof MenuScreen) || get(s, "tb") == null) {
                    return Boolean.FALSE;
                }
                Object tb = get(s, "tb");
                return Boolean.valueOf(getInt(tb, "state") == (tb instanceof ChoiceMenu ? 3 : 2));
            }
        });
    }

    /** Moves the selection of screen id's menu to the item and picks it with FIRE. */
    static void pick(int id, int item) throws Exception {
        ready(id);
        ChoiceMenu menu = (ChoiceMenu) get(screen(), "tb");
        while (menu.getSelected() != item) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
    }

    /** Waits until a question or message is up and waiting for a key; answers its text, lines joined. */
    static String dialog() throws Exception {
        until("dialog waits for a key", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(overlay() instanceof Dialog && dialogWaiting());
            }
        });
        return join((String[]) get(get(overlay(), "panel"), "items"));
    }

    /** Waits for a question or message, then answers it. */
    static void answer(boolean yes) throws Exception {
        dialog();
        final BaseScreen answered = overlay();
        Emulator.key(yes ? FIRE : SOFT_RIGHT);
        until("dialog closed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(overlay() != answered);
            }
        });
    }

    static String join(String[] lines) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(i > 0 ? " " : "").append(lines[i]);
        }
        return b.toString();
    }

    private static boolean dialogWaiting() {
        for (Iterator it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Thread t = (Thread) e.getKey();
            StackTraceElement[] stack = (StackTraceElement[]) e.getValue();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals(Dialog.class.getName()) && stack[i].getMethodName().equals("show")
                        && t.getState() == Thread.State.WAITING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes a saved game the way GameScreen.saveState does, with the board given as rows from the
     * top (mode 0 kinds, mode 1 colours, mode 2 cards; 0 empty) and the queue of next pieces.
     */
    static void savedGame(int mode, int cpu, int players, int team, int moves, int score0, int score1, int player,
            int cursor, int[][] rowsFromTop, int[] queue) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(cpu);
        out.writeInt(mode);
        out.writeInt(moves);
        out.writeInt(players);
        out.writeInt(team);
        out.writeBoolean(false);
        out.writeInt(score0);
        out.writeInt(score1);
        out.writeInt(player);
        out.writeInt(cursor);
        out.writeInt(mode);
        out.writeInt(cpu);
        out.writeInt(0);
        for (int i = 0; i < queue.length; i++) {
            out.writeByte(queue[i]);
        }
        int h = rowsFromTop.length;
        for (int x = 0; x < rowsFromTop[0].length; x++) {
            for (int y = 0; y < h; y++) {
                out.writeByte(rowsFromTop[h - 1 - y][x]);
            }
        }
        init();
        RecordStore rs = RecordStore.openRecordStore("game", true);
        byte[] data = bytes.toByteArray();
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }
}
