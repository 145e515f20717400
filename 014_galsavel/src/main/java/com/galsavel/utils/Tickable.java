package com.galsavel.utils;

/**
 * Interface for callback taking a single integer argument.
 *
 */
public interface Tickable
{
	/**
	 * Callback method.
	 *
	 * @param	arg				The event argument.
	 */
	public void onAction(int arg);
}
