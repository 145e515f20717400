/*
 * Plays one sound resource at a time, each on its own thread, and offers vibration through the
 * MIDlet's Display. play stops any running sound, makes a new instance current and starts a thread
 * whose run builds, prefetches and starts a Player. close tears that Player down and clears the
 * shared current and playing fields. setSoundOn(false) cuts the current sound and makes later play
 * calls return at once, while enabled gates only vibrate2.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer implements Runnable {
    private static final String[] mimeTypes = {"audio/midi", "audio/x-wav", "audio/mp3", "audio/amr"};
    private static boolean enabled = true;
    private static MIDlet midlet = null;
    private static volatile boolean soundOn = false;
    private static volatile SoundPlayer current = null;
    private static volatile boolean playing = false;

    private int soundId;
    private Player player = null;
    private boolean closed = false;

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    /**
     * Returns null when the sound's priority is -1, or when opening the stream or creating the
     * Player throws; the stream is closed only on that failure path.
     */
    private static Player createPlayer(int id) {
        if (ScreenConfig.soundPriorities[id] == -1) return null;
        InputStream is = null;
        try {
            is = new Object().getClass().getResourceAsStream("/Res/" + ScreenConfig.soundFiles[id]);
            Player p = Manager.createPlayer(is, mimeTypes[ScreenConfig.soundPriorities[id]]);
            return p;
        } catch (Exception e) {
            if (is != null) {
                try { is.close(); } catch (Exception ex) {}
            }
            return null;
        }
    }

    public static void setEnabled(boolean on) { enabled = on; }

    /**
     * Does nothing until setMidlet has supplied a MIDlet, and swallows any error from the device.
     */
    public static void vibrate2(int duration) {
        try {
            if (enabled && midlet != null) {
                Display.getDisplay(midlet).vibrate(duration);
            }
        } catch (Exception e) {}
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
        if (!soundOn) stop();
    }

    /**
     * Synchronized on the class, so play and stop calls never interleave. The new thread's run
     * checks soundOn again, because it may change before run begins.
     */
    public static synchronized void play(int id) {
        if (!soundOn) return;
        if (playing) stop();
        playing = true;
        current = new SoundPlayer(id);
        Thread t = new Thread(current);
        t.start();
    }

    public static synchronized void stop() {
        try {
            if (current != null) current.close();
        } catch (Exception e) {}
    }

    private SoundPlayer(int id) {
        soundId = id;
    }

    /**
     * Checks closed first, since stop may close this instance before its thread runs. Any failure
     * while starting closes it again.
     */
    public synchronized void run() {
        if (closed) return;
        if (!soundOn) { close(); return; }
        player = createPlayer(soundId);
        if (player == null) { close(); return; }
        try {
            player.realize();
            player.prefetch();
            player.setMediaTime(0L);
            player.start();
        } catch (Exception e) {
            close();
        }
    }

    /**
     * The closed flag makes repeated calls harmless. Errors from stop and deallocate are ignored
     * so that close on the Player is still reached.
     */
    private synchronized void close() {
        if (closed) return;
        closed = true;
        if (player != null) {
            try { player.stop(); } catch (Exception e) {}
            try { player.deallocate(); } catch (Exception e) {}
            player.close();
        }
        player = null;
        current = null;
        playing = false;
    }
}
