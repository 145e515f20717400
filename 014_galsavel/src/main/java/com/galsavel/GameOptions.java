package com.galsavel;

import com.galsavel.utils.ResourceLoader;
import com.galsavel.utils.Savable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Singleton stored through ResourceLoader under the record name "settings" with version 1.
 */
public final class GameOptions implements Savable {
    
    public static final GameOptions current = new GameOptions();
    
    public int     locale;
    public boolean sound;
    public boolean vibration;
    public boolean timer;
    
    private Callback owner = null;
    
    private GameOptions() {
    }
    
    public final void reset() {
        locale = 0;
        vibration = true;
        sound = false;
        timer = false;
    }
    
    /**
     * Reads the stored record into this instance and returns ResourceLoader.preloadGroup's result. While an
     * owner is set, it gets one step per field read.
     */
    public final boolean load(final Callback owner) {
        this.owner = owner;
        
        final boolean res = ResourceLoader.preloadGroup("settings", this, 1);
        
        this.owner = null;
        return res;
    }

    /**
     * Writes the current fields through ResourceLoader.loadGroup and returns true only when it returns 1.
     */
    public final boolean save(final Callback owner) {
        this.owner = owner;
        
        final boolean res = ResourceLoader.loadGroup("settings", this, 1) == 1;
        
        this.owner = null;
        return res;
    }
    
    /**
     * Field order must match saveState: one int, then three booleans. Changing either side alone
     * breaks existing records. Each call gives the owner 4 steps.
     */
    public final void loadState(final DataInputStream s) throws IOException {
        locale = s.readInt();
        if (owner!=null) {
            owner.tick();
        }
        sound = s.readBoolean();
        if (owner!=null) {
            owner.tick();
        }
        vibration = s.readBoolean();
        if (owner!=null) {
            owner.tick();
        }
        timer = s.readBoolean();
        if (owner!=null) {
            owner.tick();
        }
    }
    
    public final void saveState(final DataOutputStream s) throws IOException {
        s.writeInt(locale);
        if (owner!=null) {
            owner.tick();
        }
        s.writeBoolean(sound);
        if (owner!=null) {
            owner.tick();
        }
        s.writeBoolean(vibration);
        if (owner!=null) {
            owner.tick();
        }
        s.writeBoolean(timer);
        if (owner!=null) {
            owner.tick();
        }
    }
}
