package com.galsavel;

/**
 * reset() returns every field to its starting value except timerEnabled.
 */
public final class Config {

    // Singleton instance
    public static final Config settings = new Config();

    public boolean restoring = false;
    public boolean timerEnabled = false;

    public int mode = -1;
    public int playerCount = -1;
    public int cpuLevel = -1;
    public int humanTeam = -1;
    public int points = 0;
    public int moves = 0;

    public boolean challenge = false;

    private Config() {
    }

    public final void reset() {
        restoring = false;
        // timerEnabled takes the timer option rather than false.
        timerEnabled = GameOptions.current.timer;
        mode = -1;
        playerCount = -1;
        cpuLevel = -1;
        humanTeam = -1;
        points = 0;
        moves = 0;
        challenge = false;
    }
}
