/*
 * Plays background tracks listed in Layout.trackFiles and wraps device vibration. init creates one
 * Player per track up front. play starts a new MusicPlayer on its own thread, which realizes,
 * prefetches and starts that cached Player at full volume. The static current and busy fields
 * refer to the most recently started instance. Closing, either from stopPlayback or at end of
 * media, stops and deallocates the Player and clears both fields. init must run before play.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class MusicPlayer implements Runnable, PlayerListener {
    private static final String[] mimeTypes = { "audio/midi", "audio/x-wav", "audio/mp3", "audio/amr" };

    private static boolean vibrationEnabled = true;

    private static MIDlet midlet = null;

    private static volatile boolean soundEnabled = false;

    private static volatile MusicPlayer current = null;

    private static volatile boolean busy = false;

    private static Player[] players = new Player[Layout.trackFiles.length];

    private int trackIndex;

    private Player player = null;

    private boolean closed = false;

    public static void init(MIDlet midlet) {
        MusicPlayer.midlet = midlet;
        int len = Layout.trackFiles.length;
        for (int i = 0; i < len; ++i) {
            players[i] = createPlayer(i);
        }
    }

    /**
     * Loads "/Res/" plus the track file name. For index 0, thunder.mid with trackLoops 0, the MIME
     * type is "audio/midi". On any exception the stream is closed and null is returned.
     */
    private static Player createPlayer(int index) {
        if (Layout.trackLoops[index] == -1) {
            return null;
        }
        Player p = null;
        InputStream is = null;
        try {
            is = new Object().getClass().getResourceAsStream("/Res/" + Layout.trackFiles[index]);
            p = Manager.createPlayer(is, mimeTypes[Layout.trackLoops[index]]);
        } catch (Exception e) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }
        return p;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    /**
     * Does nothing when vibration is disabled or init has not run, and swallows any exception from
     * the display.
     */
    public static void vibrate2(int duration) {
        try {
            if (vibrationEnabled && midlet != null) {
                Display.getDisplay(midlet).vibrate(duration);
            }
        } catch (Exception e) {
        }
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!soundEnabled) {
            stopPlayback();
        }
    }

    /**
     * When a track is already playing it is closed first. Nothing happens while sound is disabled.
     */
    public static synchronized void play(int trackIndex) {
        if (!soundEnabled) {
            return;
        }
        if (busy) {
            stopPlayback();
        }
        busy = true;
        current = new MusicPlayer(trackIndex);
        Thread t = new Thread(current);
        t.start();
    }

    public static synchronized void stopPlayback() {
        try {
            if (current != null) {
                current.close();
            }
        } catch (Exception e) {
        }
    }

    private MusicPlayer(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    /**
     * Returns at once if stopPlayback closed this instance before the thread started. Cached
     * Players are reused across plays, so setMediaTime(0) rewinds before start. Any failure closes
     * the instance.
     */
    public final synchronized void run() {
        if (closed) {
            return;
        }
        if (!soundEnabled) {
            close();
            return;
        }
        player = players[trackIndex];
        if (player == null) {
            close();
            return;
        }
        try {
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            vc.setLevel(100);
            player.setMediaTime(0L);
            player.start();
        } catch (Exception e) {
            close();
        }
    }

    /**
     * The closed flag makes repeat calls harmless. The listener is removed before stopping. The
     * Player stays in the players array, so a later play can realize it again.
     */
    private synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (player != null) {
            player.removePlayerListener(this);
            try {
                player.stop();
            } catch (Exception e) {
            }
            try {
                player.deallocate();
            } catch (Exception e) {
            }
        }
        player = null;
        current = null;
        busy = false;
    }

    /**
     * Events from other Players are ignored. Closing on END_OF_MEDIA means each play runs its
     * track once.
     */
    public final synchronized void playerUpdate(Player player, String event, Object data) {
        if (player != this.player) {
            return;
        }
        if (event == PlayerListener.END_OF_MEDIA) {
            close();
        }
    }
}
