package com.galsavel;

/**
 * getLoadSteps() should match the number of steps load() reports to progress.
 */
public interface Lifecycle {
    
    int getLoadSteps();
    boolean isLoaded();
    void load(Callback progress);
    void unload();
}
