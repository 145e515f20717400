package com.galsavel;

/**
 * reset() returns every field to its starting value except musicOn.
 */
public final class GameState {

    // Singleton instance
    public static final GameState INSTANCE = new GameState();

    public boolean soundOn = false;
    public boolean musicOn = false;

    public int selectedRow = -1;
    public int selectedCol = -1;
    public int hoverItem = -1;
    public int focusItem = -1;
    public int scrollOffset = 0;
    public int frameCount = 0;

    public boolean dirty = false;

    private GameState() {
    }

    public final void reset() {
        soundOn = false;
        // musicOn takes the vibration setting rather than false.
        musicOn = Settings.INSTANCE.vibrationEnabled;
        selectedRow = -1;
        selectedCol = -1;
        hoverItem = -1;
        focusItem = -1;
        scrollOffset = 0;
        frameCount = 0;
        dirty = false;
    }
}
