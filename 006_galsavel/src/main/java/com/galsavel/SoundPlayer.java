/*
 * Plays one short sound at a time from /Res, each on its own thread. play stops any current sound,
 * then starts a new instance whose run builds a Player with the MIME type from
 * GameSettings.soundModes. End of media or stop leads to release, and the CLOSED event clears
 * current and busy. Nothing plays while soundOn is false.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer implements Runnable, PlayerListener {
    private static final String[] mimeTypes = { "audio/midi", "audio/x-wav", "audio/mp3", "audio/amr" };
    private static boolean vibrationEnabled = true;
    private static MIDlet midlet = null;
    private static volatile boolean soundOn = false;
    private static volatile SoundPlayer current = null;
    private static volatile boolean busy = false;
    private int trackIndex;
    private Player player = null;
    private boolean closed = false;

    public static void setMidlet(MIDlet owner) {
        midlet = owner;
    }

    private static Player createPlayer(int track) {
        // Mode -1 disables the track; any other mode indexes mimeTypes.
        if (GameSettings.soundModes[track] == -1)
            return null;

        InputStream stream = null;
        try {
            stream = (new Object()).getClass().getResourceAsStream("/Res/" + GameSettings.soundFiles[track]);
            return Manager.createPlayer(stream, mimeTypes[GameSettings.soundModes[track]]);
        } catch (Exception ex) {
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    public static void vibrate2(int duration) {
        try {
            // Does nothing until setMidlet is called, and swallows any error from vibrate.
            if (vibrationEnabled && midlet != null)
                Display.getDisplay(midlet).vibrate(duration);
        } catch (Exception ex) {
        }
    }

    public static void setSoundOn(boolean enabled) {
        soundOn = enabled;
        if (!soundOn)
            stop();
    }

    public static synchronized void play(int track) {
        if (!soundOn)
            return;

        // The previous sound is stopped before busy is set and the new instance replaces current.
        if (busy)
            stop();

        busy = true;
        current = new SoundPlayer(track);
        Thread thread = new Thread(current);
        thread.start();
    }

    public static synchronized void stop() {
        try {
            if (current != null)
                current.release();
        } catch (Exception e) {
        }
    }

    private SoundPlayer(int track) {
        trackIndex = track;
    }

    public final synchronized void run() {
        // stop may release this instance before its thread runs, and then no player is built.
        if (closed)
            return;

        // Sound may have been switched off between play and this thread starting.
        if (!soundOn) {
            release();
            return;
        }

        player = createPlayer(trackIndex);
        if (player == null) {
            release();
            return;
        }

        try {
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            player.setMediaTime(0L);
            player.start();
        } catch (Exception e) {
            release();
        }
    }

    private synchronized void release() {
        if (closed)
            return;

        closed = true;
        // With a player present, busy and current are left for playerUpdate to clear on the CLOSED
        // event. Without a player, they are cleared below.
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            try {
                player.deallocate();
            } catch (Exception e) {
            }
            player.close();
            return;
        }

        player = null;
        current = null;
        busy = false;
    }

    public final synchronized void playerUpdate(Player source, String event, Object value) {
        if (source != player)
            return;

        // Events from an earlier player are ignored. End of media releases the player, and closing
        // it leads to the CLOSED branch.
        if (event == PlayerListener.END_OF_MEDIA)
            release();

        if (event == PlayerListener.CLOSED) {
            player = null;
            // Cleared only if current still points here, so a newer sound is left alone.
            if (current == this) {
                current = null;
                busy = false;
            }
        }
    }
}
