/*
 * Holds three prebuilt Nokia Sound objects and records the one last started in currentIndex, which
 * is -1 when none is. play2 stops that sound before starting the next, and setEnabled(false) stops
 * it and makes play2 return at once.
 */
package com.galsavel;

import com.nokia.mid.sound.Sound;

import javax.microedition.midlet.MIDlet;

/**
 * Plays the game's sound effects through the Nokia sound API.
 */
public final class SoundPlayer {
    private static final byte[] tone1Data = { 2, 74, 58, 64, 4, 0, -103, 36, -125, 72, 33, 2, 20, 73, 90, 16, -127, 86, 16, 97, 88, -112, -95, 10, 22, 105, 8, 16, -95, 86, -112, -95, 10, 19, 65, 6, 21, 66, 13, 52, -123, 18, 86, 4, 32, 86, 4, 32, 66, -123, 90, 66, 4, 40, 86, 4, 40, 66, -123, -102, 66, 5, 90, 66, 4, -48, 85, -124, 24, 69, -124, 24, 86, 4, 40, 66, -123, 96, 66, 5, 90, 66, 5, 98, 66, -123, -112, 85, 4, 40, 77, 37, 80, -125, 72, 73, 88, 16, -95, 88, 16, -127, 86, -112, -127, 88, -106, 65, 52, 21, 97, 8, 16, -95, 22, 0, 0 };

    private static final byte[] tone2Data = { 2, 74, 58, 64, 4, 0, 11, 24, -126, 48, 43, 3, 16, 0 };

    private static final byte[] tone3Data = { 2, 74, 58, 64, 4, 0, 7, 24, -126, 48, 0 };
    private static int currentIndex;
    /**
     * Index 0 plays tone3Data, 1 plays tone2Data and 2 plays tone1Data, the reverse of the field
     * order.
     */
    private static Sound[] sounds = new Sound[]{
                                    new com.nokia.mid.sound.Sound(SoundPlayer.tone3Data, 1),
                                    new com.nokia.mid.sound.Sound(SoundPlayer.tone2Data, 1),
                                    new com.nokia.mid.sound.Sound(SoundPlayer.tone1Data, 1)};

    private static boolean enabled = true;

    private static Object lock = new Object();

    public static final void reset(MIDlet midlet) {
        // Forgets the current sound without stopping it.
        currentIndex = -1;
    }

    public static final void setEnabled(boolean value) {
        enabled = value;

        if (!enabled) {
            stopCurrent();
        }
    }

    public static final void play2(int index) {
        if (!enabled) {
            return;
        }

        stopCurrent();

        synchronized (lock) {
            try {
                // Plays once. On failure the exception is dropped and currentIndex stays at -1
                // from stopCurrent.
                sounds[index].play(1);
                currentIndex = index;
            } catch (Exception error) {
            }
        }
    }

    public static final void stop2() {
        stopCurrent();
    }

    public static final void stopCurrent() {
        if (currentIndex < 0) {
            return;
        }

        synchronized (lock) {
            try {
                // A failed stop is ignored, and currentIndex is still cleared below.
                sounds[currentIndex].stop();
            } catch (Exception error) {
            }
        }

        currentIndex = -1;
    }
}
