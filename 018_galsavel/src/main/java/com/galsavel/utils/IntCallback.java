package com.galsavel.utils;

/**
 * Interface for callback taking a single integer argument.
 *
 */
public interface IntCallback
{
	/**
	 * Callback method.
	 *
	 * @param	arg				The event argument.
	 */
	public void invoke(int arg);
}
