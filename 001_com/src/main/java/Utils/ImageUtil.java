/*
 * Loads a PNG resource into a byte buffer, overwrites some entries of its PLTE chunk with
 * caller-supplied RGB triples, recomputes that chunk's CRC-32 and builds an Image from the patched
 * bytes. The CRC table is built once in the static initializer. crc32 wraps updateCrc with the
 * usual all-ones preset and final inversion. Logging is gated by the bit mask logLevel, and type 0
 * always prints.
 */
package Utils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ImageUtil {
    protected static int       logLevel;
    protected static long[]    crcTable;

    static {
        initCrcTable();
    }

    public static final void log(int type, String msg) {
        if ((logLevel & type) != 0 || type == 0)
            System.out.println(msg);
    }

    public static final void logException(int type, String loc, Exception exc) {
        if ((logLevel & type) != 0 || type == 0) {
            System.out.println(loc);
            System.out.println("EXCEPTION " + exc + ", " + exc.getMessage());
            exc.printStackTrace();
        }
    }

    public static final Image loadPaletteImage(String res, int fci,
            byte[] palette) {
        log(16, "loadFlaworedImage: name = " + res + ", fci = " + fci
                + ", p.l = " + palette.length);
        // Only the first 16384 bytes of the resource are read into this buffer, and the PNG is
        // rebuilt from these same bytes.
        byte[] buf = new byte[16384];
        DataInputStream dis;
        Image img = null;
        try {
            dis = new DataInputStream(res
                    .getClass()
                    .getResourceAsStream(
                            "/Res/" + res + ".png"));
            int cnt = 0, r;
            while ((r = dis.read(buf, cnt, buf.length - cnt)) >= 1)
                cnt += r;
            dis.close();
            // Starting at 40 keeps i-8, where the chunk length sits, inside the buffer. When the
            // loop breaks, i points just past the 'PLTE' tag, at the first palette byte.
            int i = 40;
            while (i < cnt) {
                if (buf[i - 4] == 'P' && buf[i - 3] == 'L' && buf[i - 2] == 'T'
                        && buf[i - 1] == 'E')
                    break;
                i++;
            }
            if (i == cnt)
                throw new Exception("No palette");
            // big-endian length of the PLTE chunk, bytes read as unsigned
            int palLen = ((buf[i - 8] & 0xFF) << 24) | ((buf[i - 7] & 0xFF) << 16)
                    | ((buf[i - 6] & 0xFF) << 8) | (buf[i - 5] & 0xFF);
            // fci is a palette entry index and each entry is 3 bytes. For example, fci 2 with 6
            // new bytes writes entries 2 and 3 and needs palLen of at least 12.
            if (fci * 3 + palette.length > palLen)
                throw new Exception("Palette too short");
            System.arraycopy(palette, 0, buf, i + fci * 3, palette.length);
            // The PNG chunk CRC covers the 4-byte type plus the data, hence start i-4 and length
            // palLen+4. It is stored big-endian directly after the data.
            long crc = crc32(buf, i - 4, palLen + 4);
            buf[i + palLen + 0] = (byte) ((crc >> 24) & 0xFF);
            buf[i + palLen + 1] = (byte) ((crc >> 16) & 0xFF);
            buf[i + palLen + 2] = (byte) ((crc >> 8) & 0xFF);
            buf[i + palLen + 3] = (byte) (crc & 0xFF);
            img = Image.createImage(buf, 0, cnt);
        } catch (Exception exc) {
            logException(16, "loadFlaworedImage EXCEPTION", exc);
            return null;
        }
        log(16, "loadFlaworedImage ok: image = " + img);
        return img;
    }

    protected static final void initCrcTable() {
        long c, poly = 0xEDB88320L;
        crcTable = new long[256];
        for (int i = 0; i < 256; i++) {
            c = i;
            for (int j = 0; j < 8; j++) {
                if ((c & 1) != 0)
                    c = poly ^ (c >> 1);
                else
                    c >>= 1;
            }
            crcTable[i] = c;
        }
    }

    protected static final long updateCrc(long crc, byte[] buf, int start,
            int len) {
        int n;
        for (n = 0; n < len; n++)
            crc = crcTable[(int) ((crc ^ buf[n + start]) & 0xFF)] ^ (crc >> 8);
        log(0x00000001, "compCRC: crc = " + crc);
        return crc;
    }

    public static final long crc32(byte[] buf, int start, int len) {
        return updateCrc(0xFFFFFFFFL, buf, start, len) ^ 0xFFFFFFFFL;
    }
}
