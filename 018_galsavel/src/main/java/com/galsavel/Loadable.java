package com.galsavel;

/**
 * getCount() should match the number of steps load() reports to progress.
 */
public interface Loadable {
    
    int getCount();
    boolean isLoaded();
    void load(ProgressBar progress);
    void unload();
}
