/*
 * Plays one sound resource at a time through a single shared MIDP Player. playTrack releases any
 * current player, builds a new one from a /Res/ file whose content type comes from Tables, then
 * realizes, prefetches, sets the volume and starts it; on failure it frees the player and resets
 * currentTrack. currentTrack is -1 whenever no player is held, which lets releasePlayer return
 * early. setEnabled(false) stops playback and makes playTrack return at once.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable {

    private static Player musicPlayer;
    private int track;
    /**
     * Content types, indexed by each track's Tables.soundTypes entry.
     */
    private static String midiTypes[] = {
        "audio/midi", "audio/x-wav", "audio/mp3"
    };
    private static boolean enabled = true;
    public static int currentTrack = -1;

    public MusicPlayer(int p_num) {
        track = p_num;
    }

    public final static void setEnabled(boolean p_on) {
        enabled = p_on;
        if (!enabled) {
            stop();
        }
    }
    /**
     * Opens "/Res/" plus the track's file name and builds a player for its type; on any failure it
     * closes the stream, clears musicPlayer and returns false.
     */
    public static final boolean createPlayer(int p_num) {
        InputStream is = null;
        try {
            is = new Object().getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(Tables.soundFiles[p_num]).toString());
            musicPlayer = Manager.createPlayer(is, midiTypes[Tables.soundTypes[p_num]]);
        } catch (Exception e) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {}
            }
            musicPlayer = null;
            return false;
        }
        return true;
    }

    public static final void playTrack(int p_num) {
        if (!enabled) {
            return;
        }
        // The old player is released before the shared field is replaced.
        releasePlayer();
        if (!createPlayer(p_num)) {
            return;
        }
        try {
            currentTrack = p_num;
            musicPlayer.realize();
            musicPlayer.prefetch();
            // A loop count of 1 plays the track once.
            musicPlayer.setLoopCount(1);

            // getControl returns null when no volume control is offered; the level is then
            // left as it is and the track still plays.
            VolumeControl vc = (VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(100);
            }
            musicPlayer.start();
        } catch (Exception e) {
            try {
                musicPlayer.deallocate();
            } catch (Exception e2) {}
            try {
                musicPlayer.close();
            } catch (Exception e2) {}
            musicPlayer = null;
            currentTrack = -1;
        }
    }

    /**
     * Lets a track start on its own thread; exceptions are dropped.
     */
    public final void run() {
        try {
            playTrack(track);
        } catch (Exception e) {}
    }

    public final static void stop() {
        releasePlayer();
    }

    /**
     * Stops, deallocates and closes in that order, each step in its own try so that one failure
     * does not skip the rest.
     */
    public final static void releasePlayer() {
        if (currentTrack == -1) {
            return;
        }
        try {
            musicPlayer.stop();
        } catch (Exception e) {}
        try {
            musicPlayer.deallocate();
        } catch (Exception e) {}
        try {
            musicPlayer.close();
        } catch (Exception e) {}
        musicPlayer = null;
        currentTrack = -1;
    }
}
