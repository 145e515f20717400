package com.galsavel.utils;

/**
 * IntCallback is a very simple asynchronous callback mechanism used by
 * the scheduler to deliver timer events. The integer ID parameter is provided
 * to allow sharing this one callback between different timed events.
 */
public interface IntCallback {

	/** Called by the TaskScheduler when a timed event occurs */
	void onTimer(int id);
}
