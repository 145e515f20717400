package com.galsavel.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Static helper methods.
 *
 */
public final class Util
{
	//
	// Class members
	//

	/** CRC-32 lookup table. */
	protected static long[] crcTable;

	private Util() { }

	// Initialize the CRC-32 calculation table and create a seeded Random.
	static
	{
		initCrcTable();
		seedRandom();

		// Sine table for 0..90 degrees, scaled by 1000 (not used)
		int[] sines = {0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342,
				358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656,
				669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857, 866, 875, 883,
				891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990, 993,
				995, 996, 998, 999, 999, 1000, 1000};
	}

	//
	// Class Methods
	//

    /**
     * Load an image, retrying once after a garbage collection.
     *
     * @param   id              The filename id, from which /Res/&lt;id&gt;.png is loaded.
     *
     * @return  The new image, or null on failure.
     */
    public static final Image loadImage(String id)
    {
		String fileName;
		Image image = null;

		fileName = "/Res/" + id + ".png";

		try
		{
			// The first failure triggers a garbage collection and one retry. A second failure
			// returns null.
			try { image =  Image.createImage(fileName); }
			catch(Throwable t) { System.gc(); }

			if(image == null)
				image = Image.createImage(fileName);
		}
		catch(Throwable t)
		{
			image =  null;
		}

		return image;
    }

 	public static final int[][] errorCodes = {
 		null,
 		{-6, -7, -10, -11, -8},
 		{-1, -4, -11, -12, -1111},
 		{-21, -22, -10, -1111, -2222},
 		{-6, -7, -10, -11, -8}
		};

	/**
	 * Only the listed codes are replaced; any other code is returned unchanged.
	 */
	public static final int remapCode(int keyCode) { 	switch(keyCode) {
 		case 182 : keyCode=204; break;
 		case 144 : keyCode=208; break;
 		case 269 : keyCode=299; break;
 	}
 	return keyCode;
 }

	/**
	 * Save an object to a record store, which is opened for both read
	 * and write. The given record is overwritten if it exists,
	 * otherwise a new record is appended.
	 *
	 * @param	id				The record store name.
	 * @param	o				The Persistable object.
	 * @param	recNum			The number of the record to overwrite, or
	 *							-1 to write a new record.
	 *
	 * @return	The ID of the record written, or 0 on failure.
	 */
	public static final int saveObject(String id, Persistable o, int recNum)
	{
		try
		{
			// Save to a byte array
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The object is serialised fully in memory first, so a failing write() leaves the
			// record store untouched.
			o.write(new DataOutputStream(out));

			// Write to the record store
			if((recNum = writeRecord(id, out.toByteArray(), recNum)) == 0)
				throw new Exception();
		}
		catch(Exception e)
		{
		    return 0;
		}
		
		// This is the ID actually written, which differs from the argument when a new record was
		// appended.
		return recNum;
	}
	
	/**
	 * Check if a record store exists.
	 *
	 * @param	id				The record store name.
	 * 
	 * @return	True if exists.
	 */
	public static final boolean recordExists(String id)
	{
		boolean isOpen = false;
		
		try
		{
			// Try to open the store
			RecordStore store = RecordStore.openRecordStore(id, false);
			
			if(store != null)
			{
				isOpen = true;
				store.closeRecordStore();
			}
		}
		catch(Exception e)
		{
			isOpen = false; 
		}
		
		return isOpen;
	}
	
	/**
	 * Delete a record store.
	 *
	 * @param	id				The record store name.
	 * 
	 * @return	True if successful.
	 */
	public static final boolean deleteStore(String id)
	{
		try
		{
			RecordStore.deleteRecordStore(id);	
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Write a byte array to a record store.
	 *
	 * @param	id				The record store name.
	 * @param	data			The raw data to write.
	 * @param	recNum			ID of the record to overwrite, or -1 to add a new record.
	 * 
	 * @return	ID of the written record, or 0 on failure.
	 */
	public static final int writeRecord(String id, byte[] data, int recNum)
	{
		RecordStore store = null;

		try
		{
			// Open the store
			store = RecordStore.openRecordStore(id, true);

			// Write the record
			boolean ok = false;

			// An ID that no longer exists falls through to appending a new record.
			if(recNum != -1)
			{
				try { store.setRecord(recNum, data, 0, data.length); ok = true; }
				catch(InvalidRecordIDException e) { }
			}

			if(!ok)
				recNum = store.addRecord(data, 0, data.length);

		}
		catch(Exception e)
		{
			// RMS record IDs start at 1, so 0 cannot be mistaken for a real record.
			return 0;
		}
		finally
		{
			// Close the store
			if(store != null)
				try { store.closeRecordStore(); } catch(Exception ex) { }
		}
		
		return recNum;
	}

	/**
	 * Read into a Persistable object from the record store, which is
	 * opened for read-only.
	 *
	 * @param	id				The record store name.
	 * @param	o				The Persistable object.
	 * @param	recNum			The record to read.
	 *
	 * @return	True if successful.
	 */
	public static final boolean loadObject(String id, Persistable o, int recNum)
	{
		try
		{
			// Load the byte array
			byte[] data;
			// A missing store or record is reported as false, and o is not read.
			if((data = readRecord(id, recNum)) == null)
				throw new Exception();

			// Deserialize
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			o.read(new DataInputStream(in));
			
			return true;
		}
		catch(Exception e)
		{
			return false; 
		}
	}

	/**
	 * Read a byte array from a record of the record store.
	 *
	 * @param	id				The record store name.
	 * @param	recNum			The record to read.
	 * 
	 * @return	The raw data, or null on failure.
	 */
	public static final byte[] readRecord(String id, int recNum)
	{
		byte[] data = null;
		RecordStore store = null;

		try
		{
			// Open the store and read the record
			store = RecordStore.openRecordStore(id, false);
			data = store.getRecord(recNum);
		}
		catch(Exception e)
		{
			data = null;
		}
		finally
		{
			// Close the store
			if(store != null)
				try { store.closeRecordStore(); } catch(Exception ex) { }
		}

		return data;
	}

	//
	// Methods
	//

	/**
	 * Initialize the CRC-32 calculation table.
	 */
	protected static final void initCrcTable()
	{
		// Build the CRC-32 calculation table, using the IEEE polynomial
		crcTable = new long[256];
		long crc;

		// Reflected table-driven CRC-32. Each byte value is shifted through 8 bits, XORing
		// 0xedb88320 whenever the low bit is set; entry 1 becomes 0x77073096. A long keeps the
		// 32-bit values unsigned.
		for(int n = 0; n < 256; n++)
		{
			crc = (long)n;
			for(int k = 0; k < 8; k++)
				crc = (crc & 1L) != 0L ? (crc >> 1) ^ 0xedb88320L : crc >> 1;
			crcTable[n] = crc;
		}
	}

	/**
	 * Create a time-seeded Random; the instance is not kept.
	 */
	protected static final void seedRandom()
	{
		new Random(System.currentTimeMillis());
	}

	/**
	 * Record the device's clipping region as a 64-bit integer.
	 *
	 * @param	g				The graphics context.
	 *
	 * @return	The clipping region, packed with 16 bits each for x, y, width and height
	 *			(from the lowest bits up).
	 */
	public final static long saveClip(Graphics g)
	{
		// Each value is cut to 16 bits, so it must fit in -32768..32767. restoreClip sign-extends
		// through short casts, so an x of -5 is stored as 0xfffb and restored as -5.
		return ((g.getClipX() & 0xffffL)                     |
				 ((g.getClipY() & 0xffffL) << 16)       |
				  ((g.getClipWidth() & 0xffffL) << 32)  |
				   ((g.getClipHeight() & 0xffffL) << 48));
	}

	/**
	 * Restore the clipping region.
	 *
	 * @param	g				The graphics context.
	 * @param	region			The clipping region, as previously packed by saveClip().
	 */
	public final static void restoreClip(Graphics g, long region)
	{
		g.setClip(
				(short)(region & 0xffffL),
				(short)((region >> 16) & 0xffffL),
				(short)((region >> 32) & 0xffffL),
				(short)((region >> 48) & 0xffffL));
	}

	/**
	 * Return the adjusted x-origin of an area, given a size and anchor.
	 *
	 * @param	x				Adjusted x.
	 * @param	anchor			Anchor.
	 * @param	space			Width of the area (pixels).
	 *
	 * @return	The adjusted x-origin.
	 */
	public final static int alignX(int x, int anchor, int space)
	{
		// Set anchor
		if((anchor & Graphics.HCENTER) != 0) x -= space>>1;
		else if((anchor & Graphics.RIGHT) != 0) x -= space;

		// HCENTER takes precedence over RIGHT, and any other anchor leaves x unchanged. A 21-pixel
		// area centred on 50 starts at 50 - 10 = 40.
		return x;
	}

	/**
	 * Return the adjusted y-origin of an area, given a size and anchor.
	 *
	 * @param	y				Adjusted y.
	 * @param	anchor			Anchor.
	 * @param	space			Height of the area (pixels).
	 *
	 * @return	The adjusted y-origin.
	 */
	public final static int alignY(int y, int anchor, int space)
	{
		// Set anchor
		if((anchor & Graphics.VCENTER) != 0) y -= space>>1;
		else if((anchor & Graphics.BOTTOM) != 0) y -= space;

		// VCENTER takes precedence over BOTTOM, and any other anchor leaves y unchanged.
		return y;
	}
}
