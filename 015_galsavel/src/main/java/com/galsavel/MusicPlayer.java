/*
 * Plays one bundled audio track at a time through the MIDP media API, keeping a single static
 * Player and the playing index in currentTrack, which is -1 when nothing plays. playTrack stops
 * any current track before creating and starting the next, and stopPlayer tears the player down.
 * setEnabled(false) both stops playback and blocks later calls. An instance only carries a track
 * index so playTrack can run on whichever thread runs it.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐播放器
 */
public final class MusicPlayer implements Runnable {

    /**
     * GameData.mimeIndexes picks one of these content types per track, in this order: MIDI, WAV,
     * MP3.
     */
    private static String[] mimeTypes = {"audio/midi", "audio/x-wav", "audio/mp3"};
    private static Player player;
    private static boolean enabled = true;
    public static int currentTrack = -1;
    private int trackIndex;

    public MusicPlayer(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public static final void setEnabled(boolean enabled) {
        MusicPlayer.enabled = enabled;
        if (!MusicPlayer.enabled) {
            stopMusic();
        }
    }

    public static final boolean createPlayer(int index) {
        InputStream stream = null;
        try {
            Class currentClass = new Object().getClass();
            // The track is read from an absolute resource path under /Res/; on success the stream
            // stays open because the player reads from it, and on failure it is closed and player
            // cleared.
            stream = currentClass.getResourceAsStream("/Res/" + GameData.trackFiles[index]);
            player = Manager.createPlayer(stream, mimeTypes[GameData.mimeIndexes[index]]);
            return true;
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            player = null;
            return false;
        }
    }

    public static final void playTrack(int trackIndex) {

        if (!enabled) {
            return;
        }

        stopPlayer();

        if (!createPlayer(trackIndex)) {
            return;
        }

        try {
            currentTrack = trackIndex;
            player.realize();
            player.prefetch();
            // The track plays once, and its volume is set to 75 on the 0 to 100 scale when the
            // player offers a VolumeControl.
            player.setLoopCount(1);
            VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(75);
            }
            player.start();
        } catch (Exception e) {
            // Any failure tears the player down and marks nothing playing.
            try {
                player.deallocate();
            } catch (Exception ignored) {
            }
            try {
                player.close();
            } catch (Exception ignored) {
            }
            player = null;
            currentTrack = -1;
        }
    }

    public final void run() {
        try {
            playTrack(this.trackIndex);
        } catch (Exception ignored) {
        }
    }

    public static final void stopMusic() {
        stopPlayer();
    }

    public static final void stopPlayer() {
        // Teardown is keyed on currentTrack, so it returns early at -1 even if createPlayer left a
        // player set.
        if (currentTrack == -1) {
            return;
        }
        // Each teardown step has its own try, so a failing stop or deallocate still lets close and
        // the reset run.
        try {
            player.stop();
        } catch (Exception ignored) {
        }
        try {
            player.deallocate();
        } catch (Exception ignored) {
        }
        try {
            player.close();
        } catch (Exception ignored) {
        }
        player = null;
        currentTrack = -1;
    }
}
