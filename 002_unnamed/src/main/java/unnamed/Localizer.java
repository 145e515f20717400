/*
 * Loads a table of 211 interface strings for one of nine languages from a bundled .lang resource
 * and serves them by index through the static getString. The table is static, so loadLanguage on
 * any instance changes the text every caller sees, and getString returns null until the first
 * load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class Localizer {
    public static final int LANG_GB = 0;
    public static final int LANG_DE = 1;
    public static final int LANG_FR = 2;
    public static final int LANG_IT = 3;
    public static final int LANG_ES = 4;
    public static final int LANG_CZ = 5;
    public static final int LANG_RU = 6;
    public static final int LANG_PL = 7;
    public static final int LANG_PT = 8;

    private static String pathPrefix = "/";

    /**
     * The resource is read as exactly 211 strings in DataInputStream.readUTF format; any data
     * after them is ignored.
     */
    private static String[] strings = new String[211];

    private static int language = 0;

    public Localizer() {
    }

    public final void loadLanguage(int lang) {
        language = lang;

        // Old strings are dropped first so they can be collected before the new set is read.
        for (int i = 0; i < strings.length; i++) {
            strings[i] = null;
        }

        System.gc();
        InputStream langInputStream = null;

        try {
            // An unknown code leaves the stream null; readUTF then throws, and the catch fills
            // every entry with the error marker.
            switch (lang) {
                case LANG_GB:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("gb.lang"));
                    break;
                case LANG_DE:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("de.lang"));
                    break;
                case LANG_FR:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("fr.lang"));
                    break;
                case LANG_IT:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("it.lang"));
                    break;
                case LANG_ES:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("es.lang"));
                    break;
                case LANG_CZ:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("cz.lang"));
                    break;
                case LANG_RU:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("ru.lang"));
                    break;
                case LANG_PL:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("pl.lang"));
                    break;
                case LANG_PT:
                    langInputStream = getClass().getResourceAsStream(pathPrefix.concat("pt.lang"));
            }

            DataInputStream dataStream = new DataInputStream(langInputStream);

            for (int i = 0; i < strings.length; i++) {
                strings[i] = dataStream.readUTF();
            }

            langInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();

            // A short or unreadable file also overwrites strings already read, so the table never
            // mixes loaded text with nulls.
            for (int i = 0; i < strings.length; i++) {
                strings[i] = "<ERROR|LANG>";
            }
        }

    }

    /**
     * No range check: ids outside 0 to 210 throw ArrayIndexOutOfBoundsException.
     */
    public static String getString(int stringId) {
        return strings[stringId];
    }
}
