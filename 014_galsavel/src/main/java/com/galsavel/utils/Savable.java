package com.galsavel.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Interface for streaming objects.
 *
 */
public interface Savable
{
	/**
	 * Write an object's contents to a stream.
	 *
	 * @param	out				The output stream.
	 *
	 * @exception	IOException	On I/O failure.
	 */
	public void		saveState(DataOutputStream out) throws IOException;

	/**
	 * Read an object's contents from a stream.
	 *
	 * @param	in				The input stream.
	 *
	 * @exception	IOException		On I/O failure.
	 */
	public void		loadState(DataInputStream in) throws IOException;
}
