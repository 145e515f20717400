package com.galsavel;

import java.io.DataInputStream;

/**
 * Localized string table.
 *
 */
public final class Strings
{
	//
	// Members
	//

	/** The string table. */
	private static String[] table = null;

	private Strings() { }

	//
	// Class Methods
	//

	/**
	 * Retrieve a string.
	 *
	 * @param	idx				The string index.
	 *
	 * @return	The string.
	 */
	public static final String get(int idx)
	{
		if(table != null)
			return table[idx];
		else
			return "???";
	}

    /**
     * Load a string table.
     *
     * @param   idx             The language index.
     * @param   bar             An optional Callback.
     */
    public static final void load(int idx, Callback bar)
    {
		DataInputStream in = null;

		try
		{
			in = new DataInputStream(new Object().getClass().getResourceAsStream("/Res/" + Labels.codes[idx] + ".lng"));

			// Dropping and collecting the old table before allocating the new one means the two
			// tables are never held at the same time.
			table = null; System.gc();
			table = new String[ 80 ];

			for(int i=0; i < 80; i++)
			{
				table[i] = in.readUTF();
				if(bar != null) bar.tick();
			}

			in.close();
		}
		catch(Exception e)
		{
			try { if(in != null) in.close(); } catch(Exception ex) { }
			// Any read failure, including a file with fewer than 80 strings, leaves no table, so
			// get() returns "???" rather than a partial set.
			table = null;
		}
    }
}
