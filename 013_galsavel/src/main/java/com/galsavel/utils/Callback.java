/*
 * Interface through which TaskScheduler fires a due entry, passing its id.
 */
package com.galsavel.utils;

public interface Callback {
    public void fire(int key);
}
