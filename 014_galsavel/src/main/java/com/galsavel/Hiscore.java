package com.galsavel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

import com.galsavel.utils.ResourceLoader;
import com.galsavel.utils.Savable;

/**
 * Holds three game types, each with ten top entries plus the player's last best entry and its
 * rank. A rank of -2 means no score for that type yet. A rank of -1 means a score kept with no
 * known rank, shown as "?". Any other rank is a 1-based position.
 */
public final class Hiscore implements Savable
{
	/** Top scores. */
	private ScoreEntry[][] tops;

	/** Last high scores. */
	private ScoreEntry[] lastEntries;

	/** Ranks of last high scores. */
	private int[] lastRanks;

	/** Remote server URL. */
	public static String url = "";

	/** Singleton instance. */
	public static final Hiscore instance = new Hiscore();

	/** Conversion between local and server game type numbers. */
	public static final int[] typeIndex = new int[] {
		0, 2, 1
	};

	/** Progress listener used while reading or writing. */
	private Callback listener = null;


	// Singleton
	private Hiscore()
	{
		// Rows hold nulls until clear() or loadState() fills them; the line and ranking methods
		// need them filled.
		this.tops = new ScoreEntry[3][10];

		this.lastEntries = new ScoreEntry[] {
			new ScoreEntry(Hiscore.this, 0, 0, ""),
			new ScoreEntry(Hiscore.this, 0, 0, ""),
			new ScoreEntry(Hiscore.this, 0, 0, "") };

		this.lastRanks = new int[] { -2, -2, -2 };
	}

	/** Reset all hi-scores. */
	public final void clear()
	{
		for (int i = 0; i < 10; ++i)
		{
			tops[0][i] = new ScoreEntry(Hiscore.this, 0, 0, ".....");
			tops[1][i] = new ScoreEntry(Hiscore.this, 0, 0, ".....");
			tops[2][i] = new ScoreEntry(Hiscore.this, 0, 0, ".....");
		}

		for (int i = 0; i < 3; ++i)
		{
			lastEntries[i] = new ScoreEntry(Hiscore.this, 0, 0, "");
			lastRanks[i] = -2;
		}
	}

	/**
	 * Retrieves lines of the list of hi-scores.
	 * 
	 * @param gameType
	 *            game type
	 * 
	 * @return array of strings, representing all hi-scores for particular game
	 *         type
	 */
	public final String[] getNames(int gameType)
	{
		final String[] lines = new String[10];

		for (int i = 0; i < 10; ++i)
			lines[i] = new StringBuffer().append("").append(i + 1).append(". ").append(tops[gameType][i].name).append(" ").append(
				tops[gameType][i].score).append("/").append(tops[gameType][i].count).toString();

		return lines;
	}

	/**
	 * Returns last-score line of particular game type.
	 * 
	 * @param gameType
	 *            game type
	 * 
	 * @return string
	 */
	public final String getDetail(int gameType)
	{
		if (lastRanks[gameType] == -2) return null;

		final String ranking = (lastRanks[gameType] != -1) ? (new StringBuffer().append("").append(lastRanks[gameType]).toString()) : "?";

		return new String(new StringBuffer().append("").append(ranking).append(". ").append(lastEntries[gameType].name).append(" ").append(
			lastEntries[gameType].score).append("/").append(lastEntries[gameType].count).toString());
	}

	/**
	 * Checks if score qualifies as top-score.
	 * 
	 * @param gameType
	 *            game type
	 * @param points
	 *            score
	 * @param count
	 *            count the score is divided by
	 * 
	 * @return is true if qualifies
	 */
	public final boolean qualifies(int gameType, int points, int count)
	{
		// Without a last score any result qualifies. A count of 0 divides as 1; 37 points over 4
		// gives 1000 * 37 / 4 = 9250.
		if (lastRanks[gameType] == -2) return true;

		final ScoreEntry entry = lastEntries[gameType];
		final int divisor = (count != 0 ? count : 1);
		final int score = 1000 * points / divisor;

		// Beating either the player's own last entry or the tenth top entry is enough.
		if ((score > entry.rating) || (score > tops[gameType][10 - 1].rating)) return true;

		return false;
	}

	/**
	 * Save entry if it qualifies as top-score for given game type.
	 * 
	 * @param gameType
	 *            game type
	 * @param name
	 *            player's nick
	 * @param value
	 *            score
	 * @param count
	 *            count the score is divided by
	 */
	public final void record(int gameType, String name, int value, int count)
	{
		if (!qualifies(gameType, value, count))
		{
			return;
		}

		ScoreEntry entry = new ScoreEntry(Hiscore.this, value, count, name);
		boolean isNewBest = false;

		// The last entry is replaced only by a better rating, and its rank stays -1 unless the top
		// list places it.
		if ((lastRanks[gameType] == -2) || (entry.rating > lastEntries[gameType].rating))
		{
			lastEntries[gameType] = new ScoreEntry(Hiscore.this, value, count, name);
			lastRanks[gameType] = -1;
			isNewBest = true;
		}

		// the submitted entry
		ScoreEntry temp = entry;

		// Insertion by swapping: once the entry beats slot i it takes that slot and the displaced
		// entry carries on down. The list stays sorted and the tenth entry drops off.
		for (int i = 0; i < 10; ++i)
		{
			if (entry.rating > tops[gameType][i].rating)
			{
				if (temp.equals(entry) && isNewBest)
				{
					lastRanks[gameType] = i + 1;
				}

				final ScoreEntry previous = tops[gameType][i];
				tops[gameType][i] = entry;
				entry = previous;
			}
		}
	}

	/**
	 * Submit all unfinished game types to web service. Replaces the top scores
	 * and the ranks of last scores with the ones in the server's response.
	 * 
	 * @return if failed, returns 1, otherwise - 0
	 */
	public final int getStatus()
	{
		String scores = "";

		// Only game types with a last score are sent, as s, m and u parameters suffixed with the
		// server type number. A space in a name is sent as '+', which a query can carry.
		for (int i = 0; i < 3; ++i)
		{
			if (lastRanks[i] != -2)
			{
				if (scores != "")
				{
					scores = new StringBuffer().append(scores).append("&").toString();
				}

				// typeIndex swaps types 1 and 2 and is its own inverse, so the same table maps
				// both ways.
				int j = typeIndex[i];
				scores = new StringBuffer().append(scores).append("s").append(j).append("=").append(lastEntries[i].score).append("&m").append(j).append(
					"=").append(lastEntries[i].count).append("&u").append(j).append("=").append(lastEntries[i].name.trim().replace(' ', '+')).toString();
			}
		}

		String amp = "";

		if (scores != "")
		{
			amp = "&";
		}

		// With no scores the query holds only the key parameter.
		final String url = new StringBuffer().append(Hiscore.url).append('?').append(scores).append(amp).append("key=").append(hashSha1Base64(
			new StringBuffer().append(scores).append("SCORE_KEY_SALT").toString())).toString();

		final String response = fetch(url);

		if (parseResponse(response))
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * Restores scores from persistent storage.
	 * 
	 * @param listener
	 *            progress listener
	 * 
	 * @return true, if operation succeeded
	 */
	public final boolean load(Callback listener)
	{
		this.listener = listener;

		// The listener is set only for the load so loadState can report progress.
		final boolean restored = ResourceLoader.preloadGroup("hiscore", Hiscore.this, 1);
		this.listener = null;

		return restored;
	}

	/**
	 * Saves scores to persistent storage.
	 * 
	 * @param listener
	 *            progress listener
	 * 
	 * @return true, if operation succeeded
	 */
	public final boolean save(Callback listener)
	{
		this.listener = listener;

		final boolean stored = (ResourceLoader.loadGroup("hiscore", Hiscore.this, 1) == 1);
		this.listener = null;

		return stored;
	}

	/**
	 * Field order must match saveState exactly: 30 top entries as name, score and count, then three
	 * last entries, then three ranks. Progress is reported six times in total.
	 */
	public final void loadState(DataInputStream is) throws IOException
	{
		for (int i = 0; i < 3; ++i)
		{
			for (int j = 0; j < 10; ++j)
			{
				final String di = is.readUTF();
				final int ai = is.readInt();
				final int bi = is.readInt();
				tops[i][j] = new ScoreEntry(Hiscore.this, ai, bi, di);
			}

			if (listener != null)
				listener.tick();
		}

		for (int i = 0; i < 3; ++i)
		{
			final String di = is.readUTF();
			final int ai = is.readInt();
			final int bi = is.readInt();
			lastEntries[i] = new ScoreEntry(Hiscore.this, ai, bi, di);
		}

		if (listener != null)
			listener.tick();

		for (int i = 0; i < 3; ++i)
		{
			lastRanks[i] = is.readInt();
		}

		if (listener != null)
			listener.tick();

		if (listener != null)
			listener.tick();
	}

	/**
	 * Mirrors loadState. Changing the layout here breaks reading of data already stored.
	 */
	public final void saveState(DataOutputStream os) throws IOException
	{
		for (int i = 0; i < 3; ++i)
		{
			for (int j = 0; j < 10; ++j)
			{
				os.writeUTF(tops[i][j].name);
				os.writeInt(tops[i][j].score);
				os.writeInt(tops[i][j].count);
			}

			if (listener != null)
				listener.tick();
		}

		for (int i = 0; i < 3; ++i)
		{
			os.writeUTF(lastEntries[i].name);
			os.writeInt(lastEntries[i].score);
			os.writeInt(lastEntries[i].count);
		}

		if (listener != null)
			listener.tick();

		for (int i = 0; i < 3; ++i)
		{
			os.writeInt(lastRanks[i]);
		}

		if (listener != null)
			listener.tick();

		if (listener != null)
			listener.tick();
	}

	/**
	 * Performs an HTTP request and returns the response body, or null on
	 * failure.
	 */
	private static String fetch(String url)
	{
		HttpConnection hcon = null;
		InputStream is = null;
		InputConnection ci = null;

		try
		{
			// Any failure, including I/O errors, yields null.
			hcon = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			ci = (InputConnection) hcon;
			is = ci.openInputStream();

			// The body is collected in a fixed 2048-byte buffer and decoded with the platform
			// default encoding.
			byte response[] = new byte[2048];
			int index = 0;

			int length = (int) hcon.getLength();

			if (length > 0)
			{
				int bytesRead;
				int fragment = 256;

				while ((bytesRead = is.read(response, index, fragment)) != -1)
					index += bytesRead;
			} else
			{
				int bytesRead;

				while ((bytesRead = is.read()) != -1)
					response[index++] = (byte) bytesRead;
			}

			return new String(response, 0, index);

		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			ci = null;

			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
				}
			}

			is = null;

			if (hcon != null)
			{
				try
				{
					hcon.close();
				} catch (IOException e)
				{
				}
			}
		}
	}

	private boolean parseResponse(String response)
	{
		// Expected reply: an "OK" line, then three sections. Each section has a "GameType n" line,
		// ten "name score count" lines and an optional rank line. A space ends each field, so
		// names cannot hold spaces.
		if ((response == null) || (!response.startsWith("OK"))) return false;

		// Results go into new arrays and are committed only after the whole reply has parsed, so a
		// malformed reply leaves the scores unchanged.
		final ScoreEntry newTops[][] = new ScoreEntry[3][10];
		final int newLastRanks[] = { -1, -1, -1 };

		int i = response.indexOf('\n') + 1;	//end of first line
		int gt = 0;		// game type

		try
		{
			for (int j = 0; j < 3; ++j)
			{
				// find new game type
				if (!response.startsWith("GameType", i)) return false;

				// find the number
				final int start = response.indexOf(' ', i) + 1;
				final int eol = response.indexOf('\n', start);

				// eol - 1 drops the character before the newline, which is the CR of a CR LF line
				// end.
				final int num = Integer.parseInt(response.substring(start, eol - 1).trim());

				gt = typeIndex[num];

				// pointer to the beginning of the line
				i = eol + 1;

				// parse lines until the end of file
				for (int k = 0; k < 10; ++k)
				{
					int end = response.indexOf(' ', i);
					final String u = response.substring(i, end).trim();
					i = end + 1;

					end = response.indexOf(' ', i);
					final String s = response.substring(i, end).trim();
					i = end + 1;

					end = response.indexOf('\n', i);

					final String m;

					if (end != -1)
					{
						m = response.substring(i, end).trim();
						i = end + 1;
					} else
					{
						m = response.substring(i).trim();
						i = response.length() - 1;
					}

					// store the value
					newTops[gt][k] = new ScoreEntry(Hiscore.this, Integer.parseInt(s), Integer.parseInt(m), u);

				}

				// get rank of the last score if it's there
				int end;

				if ((i < response.length()) && (!response.startsWith("GameType", i)) && ((end = response.indexOf('\n', i)) != -1))
				{
					final int rank = Integer.parseInt(response.substring(i, end - 1).trim());
					i = end + 1;
					newLastRanks[gt] = rank;
				}
			}

		} catch (Exception e)
		{
			// something was wrong in response string
			e.printStackTrace();
			return false;
		}

		// everything is OK
		tops = newTops;

		// A -1 here means the reply had no rank line for that type, so the old rank stays.
		for (i = 0; i < 3; ++i)
		{
			if (newLastRanks[i] != -1)
			{
				lastRanks[i] = newLastRanks[i];
			}
		}

		// report success
		return true;
	}

	/**
	 * Rotates a word left by the given number of bits.
	 */

	private static int rotateLeft(final int a, final int b)
	{
		return (a << b) | (a >>> (32 - b));
	}

	/**
	 * SHA-1 hash of the string, encoded in Base64.
	 */
	private static String hashSha1Base64(String str)
	{
		int blockstart;
		int i, j;
		final int W[] = new int[80];
		int H0 = 0x67452301;
		int H1 = 0xefcdab89;
		int H2 = 0x98badcfe;
		int H3 = 0x10325476;
		int H4 = 0xc3d2e1f0;
		int A, B, C, D, E;
		int temp;
		byte[] arr = str.getBytes();

		// Padded length in 32-bit words, in whole 64-byte blocks with room for the 0x80 byte and
		// the length. For example, 10 bytes give 16 words and 56 bytes give 32.
		final int[] msg = new int[((((arr.length + 8) >> 6) + 1) << 4)];

		for (i = 0; i < arr.length; ++i)
		{
			msg[i >> 2] |= arr[i] << (24 - (i % 4) * 8);
		}

		msg[i >> 2] |= 0x80 << (24 - (i % 4) * 8);
		// Only the low 32 bits of the bit length are stored.
		msg[msg.length - 1] = arr.length * 8;

		for (blockstart = 0; blockstart < msg.length; blockstart += 16)
		{
			// H0 to H4 serve as the working variables of the rounds; A to E keep the block's input
			// so it can be added back afterwards.
			A = H0;
			B = H1;
			C = H2;
			D = H3;
			E = H4;

			for (i = 0; i < 80; i++)
			{
				W[i] = (i < 16) ? msg[blockstart + i] : rotateLeft(W[i - 3] ^ W[i - 8] ^ W[i - 14] ^ W[i - 16], 1);
				temp = rotateLeft(H0, 5) + H4 + W[i] + ((i < 20) ? (0x5a827999 + ((H1 & H2) | (~H1 & H3))) : (i < 40) ? (0x6ed9eba1 + (H1 ^ H2 ^ H3)) : (i < 60) ? (0x8f1bbcdc + ((H1 & H2) | (H1 & H3) | (H2 & H3))) : (0xca62c1d6 + (H1 ^ H2 ^ H3)));

				H4 = H3;
				H3 = H2;
				H2 = rotateLeft(H1, 30);
				H1 = H0;
				H0 = temp;
			}

			H0 = H0 + A;
			H1 = H1 + B;
			H2 = H2 + C;
			H3 = H3 + D;
			H4 = H4 + E;
		}

		// The trailing zero gives the last character a following word. 27 six-bit characters cover
		// the 160 hash bits plus two zero bits, and '=' pads the result to 28.
		final int hexArr[] = new int[] { H0, H1, H2, H3, H4, 0 };

		str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		arr = str.getBytes();

		final byte[] base64 = new byte[28];

		for (i = 0; i < 27; i++)
		{
			blockstart = i * 6;
			j = blockstart >> 5;
			blockstart = blockstart & 31;

			// Offsets step by 6 within a 32-bit word. Up to 26 the group lies in one word; at 28
			// and 30 it takes 4 or 2 low bits here and the rest from the next word.
			if (blockstart <= 26)			// block inside _32-bit of int
			{
				base64[i] = arr[(hexArr[j] >> (26 - (blockstart))) & 63];
			} else if (blockstart == 28)	// last bits of int + first bits of
			{
				// next one(if exists)
				base64[i] = arr[((hexArr[j] & 15) << 2) | ((hexArr[j + 1] >> 30) & 3) & 63];
			} else							// last bits of int + first bits of
			{
				// next one(if exists)
				base64[i] = arr[((hexArr[j] & 3) << 4) | ((hexArr[j + 1] >> 28) & 15) & 63];
			}
		}

		base64[27] = '=';
		return new String(base64);
	}
}
