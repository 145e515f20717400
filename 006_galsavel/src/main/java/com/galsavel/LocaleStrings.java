/*
 * Loads 80 UTF strings for one locale from /Res/<code>.lng and serves them by index. Before a load
 * succeeds, or after one fails, getString returns "???".
 */
package com.galsavel;

import java.io.DataInputStream;

public final class LocaleStrings {
    private static String[] strings;

    private LocaleStrings() {
    }

    public static String getString(int index) {
        return (strings != null) ? strings[index] : "???";
    }

    public static void loadStrings(int localeId, Callback p) {
        DataInputStream in = null;
        try {
            in = new DataInputStream((new Object()).getClass().getResourceAsStream("/Res/" + LanguageCodes.codes[localeId] + ".lng"));
            // The old table is dropped and collected before the new 80-entry array is filled.
            strings = null;
            System.gc();
            strings = new String[80];
            for (int i = 0; i < 80; i++) {
                strings[i] = in.readUTF();
                // The callback fires once per string, 80 times on a full load.
                if (p != null)
                    p.onProgress();
            }
            in.close();
        } catch (Exception ex) {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ig) {
            }
            strings = null;
        }
    }
}
