/*
 * Plays game sounds and vibration through static state. init stores the MIDlet and preloads one
 * Player for each Layout.soundFiles entry. playSound chooses by Layout.soundPriorities: priority 5
 * is silent, 4 plays a short tone, and any other value starts the preloaded player, loading it on
 * demand. playingId and currentPlayer track the latest sound, and each new sound stops it first,
 * so only one sound is managed at a time.
 */
package com.galsavel;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SoundManager {
    
    /**
     * Indexed by a sound's Layout.soundPriorities value, so only priorities 0 to 3 have a MIME
     * type. fileExtensions is parallel and is used only in the load log.
     */
    private static final String[] mimeTypes = new String[]{
            "audio/midi",
            "audio/x-wav",
            "audio/mp3",
            "audio/amr"
    };
    private static final String[] fileExtensions = new String[]{
        ".mid", ".wav", ".mp3", ".amr"
    };
    private static MIDlet midlet = null;
    
    private static Player   currentPlayer;
    private static Player[] players;

    private static boolean soundsEnabled = false;
    private static boolean vibrationEnabled = false;

    /**
     * Index into players of the sound started last, or -1 when none is tracked. stopSound resets
     * it.
     */
    public static int  playingId = -1;

    
    public static final void init(final MIDlet midlet) {
        SoundManager.midlet = midlet;
        loadAll();
    }
    
    /**
     * Returns silently while vibration is disabled or before init has stored the MIDlet. Errors
     * from the display are swallowed.
     */
    public static final void vibrate2(final int millis) {
        try {
            if (!vibrationEnabled || midlet == null)
            {
                return;
            }
            Display.getDisplay(midlet).vibrate(millis);
            System.out.println(" V I B R R R R R . . .");
        } catch(Exception ee) { }
    }
    /**
     * Disabling also stops the current sound, so nothing keeps playing after sound is switched
     * off.
     */
    public static final void setSoundsEnabled(final boolean b) {
        System.out.println(" Enable Sounds to " + b);
        soundsEnabled = b;
        if (!soundsEnabled) {
            stopAll();
        }
    }
    public static final void setVibrationEnabled(final boolean b) {
        vibrationEnabled = b;
    }
    
    /**
     * Preloads every sound. A failure leaves a null slot, which startSound tries to load again
     * when that sound is played.
     */
    public static final void loadAll() {
        final int length = Layout.soundFiles.length;
        players = new Player[length];     
        for (int i=0; i<length; i++) {
            try {
                players[i] = loadSound(i);                
            } catch (Exception e) {
                players[i] = null;
            }
        }
    }

    /**
     * Returns null for a negative index or on any failure. For priorities 4 and 5 the four-entry
     * tables are indexed out of range, so the catch logs the error and returns null; playSound
     * never needs a player for those ids.
     */
    public static final Player loadSound(final int resource) {
        if (resource<0) return null;
        
        Player snd = null;
        InputStream is = null;
        try {
            System.out.println(" Load Sound " + Layout.soundFiles[resource] + 
                               fileExtensions[Layout.soundPriorities[resource]] + ", " + 
                               mimeTypes[Layout.soundPriorities[resource]]);
        Object t;
            is = (t = new Object()).getClass().getResourceAsStream("/Res/" + Layout.soundFiles[resource]);
            snd=Manager.createPlayer(is, mimeTypes[Layout.soundPriorities[resource]]);
        } catch (Exception e) {
            System.out.println(" >>> SoundMgr.load(" + resource + ") E:" + e);
            if (is != null) {
                try {
                    is.close();
                } catch(Exception ee) { }
            }
        }
        return snd;        
    }
    
    
    /**
     * Ignores negative ids and does nothing while sounds are disabled.
     */
    public static final void playSound(final int id) {
        if (id<0) return;

        if (!soundsEnabled) return;

        System.out.println(" PLAY ID = " + id + 
                                " sound = " + currentPlayer +
                                "; actual = " + playingId);
        System.out.println("PLAY play");
        if (Layout.soundPriorities[id]==5) {
            return;
        } else if (Layout.soundPriorities[id]==4) {
            playTone();
        } else {
            startSound(id);
        }
    }

    private static void playTone() {
        try {
            System.out.println(" -- puk --");
            stopSound();
            Manager.playTone(63, 33, 100);
        } catch (Exception e) {
            System.out.println(" >>> playpuk E: " + e);
        }
    }

    /**
     * Stops the previous sound, takes the cached player or loads and caches it, then starts it. If
     * start fails, the tracking fields are reset so stopSound treats nothing as playing.
     */
    private static void startSound(final int id) {
        System.out.println("play before stop" + id);
        stopSound();

        currentPlayer = players[id];
        if (currentPlayer == null) {
            currentPlayer = loadSound(id);
            players[id] = currentPlayer;
        }
        if (currentPlayer == null) {
            return;
        }

        try {
            playingId = id;
            players[id].start();
        } catch (Exception e) {
            System.out.println(" >>> Sound play E: " + e);
            currentPlayer = null;
            playingId = -1;
            return;
        }
    }
    
    public static final void stopAll() {
        stopSound();
    }

    /**
     * Stop and deallocate each have their own try, so a failed stop still deallocates the player.
     * playingId is then cleared.
     */
    public static final void stopSound() {
        if ((playingId == -1) && (currentPlayer==null)) return;

        System.out.println(" Stop sounds, actual = " + playingId);

        try {
            if (playingId!=-1) {
                players[playingId].stop();
            }
        } catch (Exception e) {
        }

        try {
            if (playingId!=-1) {
                players[playingId].deallocate();
            }
        } catch (Exception e) {
        }

        playingId = -1;
    }
}
