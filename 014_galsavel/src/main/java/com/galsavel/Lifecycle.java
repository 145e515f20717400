package com.galsavel;

/**
 * getScreenId() should match the number of steps load() reports to progress.
 */
public interface Lifecycle {
    
    int getScreenId();
    boolean isLoaded();
    void load(Callback progress);
    void unload();
}
