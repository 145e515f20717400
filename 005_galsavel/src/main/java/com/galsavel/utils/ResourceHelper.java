package com.galsavel.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * ResourceHelper is static class containing useful methods for obtaining
 * resource handles and reading resource files in various formats.
 */
public final class ResourceHelper {

	/** A list of CRC values for each byte from 0 to 255 */
	protected static long[] crcTable;
	/** The resource index to be used with findRow() method */
	protected static int[][] indexTable;

	/** A random number generator seeded with the current time */
	protected static Random random;

	static {
		// The CRC table must be filled before any crc32() call, which the static initializer
		// guarantees ahead of every static method.
		initCrcTable();
		initRandom();
	}

	/**
	 * Creates and returns a new Image object for the given resource file.
	 */
	public static final Image loadImage(String fileName) {
		try {
			// The leading slash resolves the name from the resource root, and ".png" is appended,
			// so callers pass a bare name; a missing file gives null.
			return Image.createImage("/" + fileName + ".png");
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Loads a PNG file and replaces the palette entries starting at
	 * <code>index</code> with the colors in the given <code>RGB
	 * </code> byte array.
	 */
	public static final Image loadImageWithPalette(String fileName, int index,
			byte RGB[]) {
		// Only the first 8 KB of the resource are read into this buffer.
		int size = 8 * 1024;
		int length;
		byte data[] = new byte[size];

		try {
			// open the resource stream
			InputStream s = fileName.getClass().getResourceAsStream(
					"/" + fileName + ".png");
			DataInputStream ds = new DataInputStream(s);

			// read the whole resource into the buffer
			length = 0;
			// The loop ends on end of stream (-1) and also once the buffer is full, because read()
			// then returns 0.
			for (int read; (read = ds.read(data, length, size - length)) >= 1; length += read)
				;
			ds.close();

			// locate the palette segment
			int i = 40;
			// The match tests the four bytes before i, so on exit i indexes the first palette
			// byte, just past the "PLTE" type.
			while (i < length) {
				if (data[i - 4] == 'P' && data[i - 3] == 'L'
						&& data[i - 2] == 'T' && data[i - 1] == 'E')
					break;
				i++;
			}

			// if at the end of the data, throw an exception
			if (i == length)
				throw new Exception("No palette");

			// replace the palette entry at the index parameter
			int paletteLength = (int) (((data[i - 4 - 4] & 0xFF) << 24)
					| ((data[i - 4 - 3] & 0xFF) << 16)
					| ((data[i - 4 - 2] & 0xFF) << 8) | (data[i - 4 - 1] & 0xFF));
			// Each entry is 3 bytes. For example, index 2 with 6 RGB bytes writes data[i+6..i+11],
			// which needs a paletteLength of at least 12.
			if (index * 3 + RGB.length > paletteLength)
				throw new Exception("Palette too short");
			System.arraycopy(RGB, 0, data, i + index * 3, RGB.length);

			// recompute the CRC for the palette chunk
			long crc = crc32(data, i - 4, paletteLength + 4);

			// store the CRC to the palette chunk
			data[i + 0 + paletteLength] = (byte) ((crc >> 24) & 0xFF);
			data[i + 1 + paletteLength] = (byte) ((crc >> 16) & 0xFF);
			data[i + 2 + paletteLength] = (byte) ((crc >> 8) & 0xFF);
			data[i + 3 + paletteLength] = (byte) (crc & 0xFF);

			// create the image form the data array
			return Image.createImage(data, 0, length);
		} catch (Exception e) {
			// quietly return null on any failure
			return null;
		}
	}

	/** Parses a string into substrings delimited by the given character */
	public static final String[] split(String s, char c) {
		// if given null, return null
		if (s == null) {
			return null;
		}

		// find the number of substrings
		int count = 1;
		// count is the number of delimiters plus one. For example, "a,b," gives 3 and splits into
		// {"a", "b", ""}, and "" gives {""}.
		for (int i = 0; (i = s.indexOf(c, i)) != -1; count++)
			i++;

		// allocate space for the results and split the string
		String[] substrings = new String[count];
		int lastIndex = 0;
		int index = 0;
		for (int i = 0; (i = s.indexOf(c, lastIndex)) != -1; lastIndex = i + 1)
			substrings[index++] = s.substring(lastIndex, i);

		// find the last remainder
		substrings[index] = s.substring(lastIndex);
		return substrings;
	}

	/**
	 * Sets the index table used with findRow(). The table is two-dimensional,
	 * first element enumerates the int[]s, each of which holds the IDs
	 * belonging to that row.
	 */
	public static final void setIndexTable(int[][] indexTable) {
		ResourceHelper.indexTable = indexTable;
	}

	/**
	 * Given an integer ID, this method finds the first row in the static index
	 * table which contains the ID.
	 */
	public static final int findRow(int value) {
		// if the table is empty or null, return the default value
		if (indexTable == null || indexTable.length == 0) {
			return -1;
		}

		// scan the whole to find the first instance of the ID
		for (int i = 0; i < indexTable.length; i++) {
			for (int j = 0; j < indexTable[i].length; j++) {
				if (indexTable[i][j] == value) {
					return i;
				}
			}
		}

		// if not found, return the default value
		return -1;
	}

	/**
	 * Writes the given StreamPersistable to the record identified by recordId
	 * in the RMS record store recordStore. If there are any errors, the return
	 * value is 0. If a new empty record was created, the newly assigned ID
	 * is returned. Otherwise, the recordId parameter is returned.
	 */
	public static final int saveStreamRecord(String recordStore,
			StreamPersistable object, int recordId) {
		try {
			// create a new array output stream
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			// use a data output stream to write the object data to a byte array
			object.writeTo(new DataOutputStream(bytes));

			// persist the byte array to the specified RMS record store with
			// given record ID
			if ((recordId = saveRecordBytes(recordStore, bytes.toByteArray(),
					recordId)) == 0) {
				throw new Exception();
			}

			// if everything went fine, return record ID
			return recordId;
		} catch (Exception e) {
		}

		// return 0 if any errors occur
		return 0;
	}

	/**
	 * Writes the given byte[] to the record identified by recordId in the RMS
	 * record store recordStore. If recordId is -1 or invalid, the method
	 * allocates a new record. The record ID of the new (or supplied) record is
	 * returned, or 0 on errors.
	 */
	public static final int saveRecordBytes(String recordStore, byte[] data,
			int recordId) {
		RecordStore rs = null;
		try {
			// open the given record store
			rs = RecordStore.openRecordStore(recordStore, true);

			// update the existing record if the id was given
			if (recordId != -1) {
				try {
					rs.setRecord(recordId, data, 0, data.length);
				} catch (InvalidRecordIDException e) {
					recordId = -1;
				}
			}

			// if the id was not provided or invalid, allocate a new record
			if (recordId == -1) {
				recordId = rs.addRecord(data, 0, data.length);
			}

			// return record id used
			return recordId;
		} catch (Exception e) {
		} finally {
			// close the record store if it was opened
			try {
				// The store is closed on both success and failure; close errors are ignored so the
				// result already chosen stands.
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Reads the RMS record store recordStore and loads the given object using
	 * its readFrom() method.
	 */
	public static final boolean loadStreamRecord(String recordStore,
			StreamPersistable object, int recordId) {
		byte[] data;
		try {
			// read the record bytes and verify success
			if ((data = readRecordBytes(recordStore, recordId)) == null) {
				throw new Exception();
			}

			// create an array input stream wrapper of the byte[] data
			ByteArrayInputStream bytes = new ByteArrayInputStream(data);

			// load the data to the persistable object using readFrom()
			object.readFrom(new DataInputStream(bytes));

			// return success
			return true;
		} catch (Exception e) {
		}

		// return failure
		return false;
	}

	/**
	 * Loads the given record ID from the given RMS record store and returns as
	 * byte array.
	 */
	public static final byte[] readRecordBytes(String recordStore,
			int recordId) {
		RecordStore rs = null;
		try {
			// open the given record store without creating it
			rs = RecordStore.openRecordStore(recordStore, false);

			// return the record bytes
			return rs.getRecord(recordId);

		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/* -------- CRC32 implementation ------------ */

	/** Prepares the normalized crcTable values */
	protected static final void initCrcTable() {
		crcTable = new long[256];
		for (int n = 0; n < 256; n++) {
			long c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 0x1) != 0) {
					// This is the CRC-32 polynomial in LSB-first bit order, as used for PNG chunk
					// CRCs.
					c = 0xedb88320L ^ (c >> 1);
				} else {
					c = c >> 1;
				}
			}
			crcTable[n] = c;
		}
	}

	/**
	 * Used internally to update the 32-bit CRC value incrementally using
	 * crcTable[].
	 */
	protected static final long crcUpdate(final long crc,
			final byte buf[], final int off, final int len) {
		long c = crc;
		for (int n = 0; n < len; n++) {
			// Values stay within 32 bits inside the long, so the unsigned >> is not needed.
			c = crcTable[(int) ((c ^ buf[n + off]) & 0xFF)] ^ (c >> 8);
		}
		return c;
	}

	/** Computes the CRC-32 value of the given byte array slice */
	public static final long crc32(final byte buffer[], final int off,
			final int len) {
		// The register is preset to all ones and inverted at the end, per the CRC-32 definition.
		return crcUpdate(0xFFFFFFFFL, buffer, off, len) ^ 0xFFFFFFFFL;
	}
	
	/* -- Java.util.Random limited support for CLDC-->MIDP ------ */

	/**
	 * Seeds Random with the current system time.
	 */
	protected static final void initRandom() {
		random = new Random(System.currentTimeMillis());
	}

	/** Returns a random integer in the interval [0; upperBound) */
	public static final int nextRandom(final int upperBound) {
		// A value is drawn even when the bound is not positive, so the generator still advances.
		int random = ResourceHelper.random.nextInt();
		if (upperBound <= 0) return 0;
		// make the value non-negative before taking the remainder
		if (random < 0) random = -(random + 1);
		return random % upperBound;
	}
}
