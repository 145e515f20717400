package com.galsavel;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import com.galsavel.testkit.Emulator;

/**
 * One emulated phone running the game: this JVM's own, or a second JVM started by spawn, whose
 * main runs the MIDlet in-process on its own emulated device and obeys one command a line on
 * stdin ("key N", "press N", "release N", "get PATH"), answering one line. A path names fields
 * from the App down, e.g. "gameLogic.players.1.score"; "top" is the screen on top.
 */
final class Phone {

    private final Process process;
    private final BufferedReader answers;
    private final PrintStream commands;

    private Phone(Process process) {
        this.process = process;
        answers = process == null ? null : new BufferedReader(new InputStreamReader(process.getInputStream()));
        commands = process == null ? null : new PrintStream(process.getOutputStream(), true);
    }

    /** The phone of this JVM (the in-process emulator). */
    static Phone local() {
        return new Phone(null);
    }

    /** A second JVM on the same classpath and settings; it reaches the main menu while this one does. */
    static Phone spawn(String log, String[] properties) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-Djava.awt.headless=true");
        command.add("-Duser.home=" + System.getProperty("user.home"));
        command.add("--patch-module");
        command.add("java.base=" + new File("src/main/resources").getAbsolutePath());
        for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.startsWith("jad.")) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        for (int i = 0; i < properties.length; i++) {
            command.add("-D" + properties[i]);
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(Phone.class.getName());
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectError(new File("target", log));
        return new Phone(builder.start());
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        System.setOut(System.err);
        Play.toMainMenu(0);
        out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            out.println(run(line));
        }
        System.exit(0);
    }

    private static String run(String line) {
        try {
            String[] word = line.split(" ", 2);
            if ("get".equals(word[0])) {
                return String.valueOf(eval(Play.app(), word[1]));
            }
            int code = Integer.parseInt(word[1]);
            if ("key".equals(word[0])) {
                Emulator.key(code);
            } else if ("press".equals(word[0])) {
                Emulator.press(code);
            } else {
                Emulator.release(code);
            }
            return "ok";
        } catch (Exception e) {
            return "! " + e;
        }
    }

    private static Object eval(Object o, String path) throws Exception {
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length && o != null; i++) {
            if (Character.isDigit(names[i].charAt(0))) {
                int index = Integer.parseInt(names[i]);
                o = o instanceof Vector ? ((Vector) o).elementAt(index) : Array.get(o, index);
            } else if ("top".equals(names[i])) {
                o = ((App) o).stateManager.top;
            } else if ("length".equals(names[i]) && o.getClass().isArray()) {
                o = Integer.valueOf(Array.getLength(o));
            } else {
                Class c = o.getClass();
                Field f = null;
                for (; f == null; c = c.getSuperclass()) {
                    try {
                        f = c.getDeclaredField(names[i]);
                    } catch (NoSuchFieldException e) {
                        if (c.getSuperclass() == null) {
                            throw e;
                        }
                    }
                }
                f.setAccessible(true);
                o = f.get(o);
            }
        }
        return o;
    }

    /** Waits for the second JVM's main menu. */
    void awaitReady() throws Exception {
        assertTrue("second phone at the main menu", "ready".equals(answers.readLine()));
    }

    /** The answer to a command, run here or sent to the second JVM. */
    synchronized String send(String line) throws Exception {
        if (process == null) {
            return run(line);
        }
        commands.println(line);
        String answer = answers.readLine();
        assertTrue(line + ": " + answer, answer != null && !answer.startsWith("!"));
        return answer;
    }

    String get(String path) throws Exception {
        return send("get " + path);
    }

    int getInt(String path) throws Exception {
        return Integer.parseInt(get(path));
    }

    void key(int code) throws Exception {
        send("key " + code);
    }

    void press(int code) throws Exception {
        send("press " + code);
    }

    void release(int code) throws Exception {
        send("release " + code);
    }

    int state() throws Exception {
        String id = get("top.id");
        return "null".equals(id) ? -1 : Integer.parseInt(id);
    }

    /** Polls until the path shows the value; fails with its last value when the time runs out. */
    void waitFor(String path, String value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        String now;
        while (!value.equals(now = get(path))) {
            assertTrue(path + " = " + value + " expected, was " + now, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    void waitState(int state, long millis) throws Exception {
        waitFor("top.id", String.valueOf(state), millis);
    }

    /** Moves a list's highlight to the row and selects it. */
    void choose(int row) throws Exception {
        for (int i = 0; getInt("top.selectedIndex") != row; i++) {
            assertTrue("row " + row + " on screen " + state(), i < 10);
            key(Play.DOWN);
        }
        key(Play.SOFT_R);
    }

    /** From wherever a test stopped, back to the main menu (leaving any game). */
    void backToMenu() throws Exception {
        for (int i = 0; i < 20 && state() != App.S_MAIN_MENU; i++) {
            switch (state()) {
            case App.S_PAUSE_MENU:
                choose(3);
                break;
            case App.S_QUIT_GAME_Q:
                choose(1);
                break;
            case App.S_PLAYING:
            case App.S_NEXT_ROUND:
            case App.S_ROUND_STATS:
            case App.S_GAME_STATS:
            case App.S_C_KICKED:
            case App.S_C_CONNERR:
                key(Play.SOFT_R);
                break;
            default:
                key(Play.SOFT_L);
                Thread.sleep(200);
            }
        }
    }

    void close() throws Exception {
        if (process != null) {
            commands.close();
            process.destroy();
            process.waitFor();
        }
    }
}
