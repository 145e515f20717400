/*
 * Plays one sound at a time through a single shared MMAPI Player. playSound releases the previous
 * player, opens the resource /Res/ plus GameConfig.soundFiles[index], then realizes and prefetches
 * it and plays it once at volume 50, recording currentSound. Instances wrap playSound as a
 * Runnable for running on another thread, and setEnabled(false) stops playback and makes playSound
 * return at once.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {

    private static String[] mimeTypes = new String[]{"audio/midi", "audio/x-wav", "audio/mp3"};
    private static Player player;
    private static boolean enabled = true;
    /**
     * Holds -1 when no player is tracked; releasePlayer checks it before touching player.
     */
    public static int currentSound = -1;
    private int soundId;

    public SoundPlayer(int soundId) {
        this.soundId = soundId;
    }

    public static final void setEnabled(boolean value) {
        enabled = value;
        if (!enabled) {
            SoundPlayer.stopAll();
        }
    }

    public static final boolean openPlayer(int index) {
        InputStream stream = null;
        try {
            Object obj = new Object();
            stream = obj.getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(GameConfig.soundFiles[index]).toString());
            // GameConfig.soundLoops[index] selects the MIME type from mimeTypes: 0 MIDI, 1 WAV, 2
            // MP3.
            player = Manager.createPlayer(stream, SoundPlayer.mimeTypes[GameConfig.soundLoops[index]]);
            return true;
        } catch (Exception exception) {
            // If the stream was never opened, close throws and the inner catch swallows it.
            try {
                stream.close();
            } catch (Exception exception2) {
            }
            player = null;
            return false;
        }
    }

    public static final void playSound(int index) {
        if (!enabled) {
            return;
        }
        SoundPlayer.releasePlayer();
        if (!SoundPlayer.openPlayer(index)) {
            return;
        }
        try {
            // Set before realize so that releasePlayer will free this player on the next call.
            currentSound = index;
            player.realize();
            player.prefetch();
            player.setLoopCount(1);
            VolumeControl control = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            if (control != null) {
                control.setLevel(50);
            }
            player.start();
            return;
        } catch (Exception exception) {
            try {
                player.deallocate();
            } catch (Exception exception2) {
            }
            try {
                player.close();
            } catch (Exception exception2) {
            }
            player = null;
            currentSound = -1;
            return;
        }
    }

    public final void run() {
        try {
            SoundPlayer.playSound(this.soundId);
        } catch (Exception exception) {
        }
    }

    public static final void stopAll() {
        SoundPlayer.releasePlayer();
    }

    /**
     * Each step has its own catch, so a failing stop still lets deallocate and close run.
     */
    public static final void releasePlayer() {
        if (currentSound == -1) {
            return;
        }
        try {
            player.stop();
        } catch (Exception ex) {
        }
        try {
            player.deallocate();
        } catch (Exception ex) {
        }
        try {
            player.close();
        } catch (Exception ex) {
        }
        player = null;
        currentSound = -1;
    }
}
