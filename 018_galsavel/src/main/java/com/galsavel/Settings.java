package com.galsavel;

import com.galsavel.utils.Persistable;
import com.galsavel.utils.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Singleton stored through Util under the record name "settings" with version 1.
 */
public final class Settings implements Persistable {
    
    public static final Settings INSTANCE = new Settings();
    
    public int     language;
    public boolean soundEnabled;
    public boolean firstRun;
    public boolean vibrationEnabled;
    
    private ProgressBar owner = null;
    
    private Settings() {
    }
    
    public final void reset() {
        language = 0;
        firstRun = true;
        soundEnabled = false;
        vibrationEnabled = false;
    }
    
    /**
     * Reads the stored record into this instance and returns Util.loadObject's result. While an
     * owner is set, it gets one step per field read.
     */
    public final boolean hasSettings(final ProgressBar owner) {
        this.owner = owner;
        
        final boolean res = Util.loadObject("settings", this, 1);
        
        this.owner = null;
        return res;
    }

    /**
     * Writes the current fields through Util.saveObject and returns true only when it returns 1.
     */
    public final boolean loadSettings(final ProgressBar owner) {
        this.owner = owner;
        
        final boolean res = Util.saveObject("settings", this, 1) == 1;
        
        this.owner = null;
        return res;
    }
    
    /**
     * Field order must match write: one int, then three booleans. Changing either side alone
     * breaks existing records. Each call gives the owner 4 steps.
     */
    public final void read(final DataInputStream s) throws IOException {
        language = s.readInt();
        if (owner!=null) {
            owner.step();
        }
        soundEnabled = s.readBoolean();
        if (owner!=null) {
            owner.step();
        }
        firstRun = s.readBoolean();
        if (owner!=null) {
            owner.step();
        }
        vibrationEnabled = s.readBoolean();
        if (owner!=null) {
            owner.step();
        }
    }
    
    public final void write(final DataOutputStream s) throws IOException {
        s.writeInt(language);
        if (owner!=null) {
            owner.step();
        }
        s.writeBoolean(soundEnabled);
        if (owner!=null) {
            owner.step();
        }
        s.writeBoolean(firstRun);
        if (owner!=null) {
            owner.step();
        }
        s.writeBoolean(vibrationEnabled);
        if (owner!=null) {
            owner.step();
        }
    }
}
