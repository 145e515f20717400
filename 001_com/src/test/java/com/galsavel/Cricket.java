package com.galsavel;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import com.galsavel.testkit.Emulator;

/** Starts the cricket MIDlet in the emulator and reads its state for the tests. */
final class Cricket {

    // raw key codes of the device profile; GameCanvas maps them through GameConfig.idPairs
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_2 = '2', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8';

    private Cricket() {
    }

    /** Starts the MIDlet and waits through the splash screens until the main menu shows. */
    static App startToMenu() throws Exception {
        App app = start();
        waitScreen(MainMenu.class, 20000);
        // the first menu slides its rows in; keys are ignored until that ends
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Integer.valueOf(0).equals(field(screen(), "cursor"));
            }
        }, 10000);
        return app;
    }

    static App start() throws Exception {
        // the module's device profile, named with a folder part as MicroEmulator's loader needs
        Emulator.init("./device.xml");
        return (App) Emulator.start(App.class);
    }

    /** Leaves the match with the right soft key, once it takes keys (it drops them until it has painted). */
    static void leaveMatch() throws Exception {
        final Object match = screen();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.FALSE.equals(field(match, "dirty"));
            }
        }, 5000);
        keys(SOFT_RIGHT);
        waitScreen(MainMenu.class, 10000);
    }

    /** Main menu, Continue: the saved match opens at a new ball. */
    static CricketScreen continueMatch() throws Exception {
        if (screen() instanceof CricketScreen) {
            leaveMatch();
        }
        waitScreen(MainMenu.class, 10000);
        while (intField(screen(), "selectedIndex") != 0) {
            keys(UP);
        }
        keys(FIRE);
        waitScreen(CricketScreen.class, 10000);
        final CricketScreen match = (CricketScreen) screen();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.FALSE.equals(field(match, "dirty"));
            }
        }, 5000);
        return match;
    }

    /** Waits for the match to reach a state. */
    static void waitState(final CricketScreen match, final int state, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return intField(match, "state") == state;
            }
        }, millis);
    }

    /**
     * Makes the bat meet the ball now, as the batting code does when a swing lands in time (the
     * swing's timing window is shorter than the emulator's event latency can promise).
     */
    static void contact(CricketScreen match) throws Exception {
        int[] at = (int[]) field(match, "savedPos");
        at[0] = GameConfig.panelAnchor[1] - 300;
        at[1] = 1000;
        at[2] = GameConfig.panelAnchor[0];
        set(match, "ballMode", Integer.valueOf(2));
    }

    /** Lets the struck ball come to rest on the ground where it is. */
    static CoinTrajectory stopBall(CricketScreen match) throws Exception {
        CoinTrajectory ball = (CoinTrajectory) field(match, "ball");
        ball.landed = true;
        ball.power = 0;
        ball.current[1] = 0;
        return ball;
    }

    static App app() {
        return (App) Emulator.midlet();
    }

    /** The screen the canvas shows. */
    static Object screen() throws Exception {
        return field(app().engine, "currentScreen");
    }

    static void waitScreen(final Class type, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return type.isInstance(screen()) && !GameCanvas.isPaused();
            }
        }, millis);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        assertTrue("timed out", Emulator.waitFor(condition, millis));
    }

    /** Presses and releases each key in turn. */
    static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            Emulator.key(codes[i]);
        }
    }

    /** The left and right soft-key labels the canvas draws. */
    static String[] softKeys() {
        return new String[] {app().engine.messageTop, app().engine.messageBottom};
    }

    static String text(int id) {
        return Language.texts[id];
    }

    /** A field of an object, or a static field when the target is a class. */
    static Object field(Object target, String name) throws Exception {
        if (target instanceof Class) {
            return locate((Class) target, name).get(null);
        }
        return locate(target.getClass(), name).get(target);
    }

    static int intField(Object target, String name) throws Exception {
        return ((Integer) field(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        locate(target.getClass(), name).set(target, value);
    }

    private static Field locate(Class type, String name) throws Exception {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The ints of one record. */
    static int[] ints(byte[] record) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        int[] out = new int[record.length / 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = in.readInt();
        }
        return out;
    }

    /** Writes one record of ints into a record store, as the game stores its settings and matches. */
    static void writeRecord(String store, int[] values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
    }
}
