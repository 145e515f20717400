/*
 * Keeps the active language and its strings in static state shared by the program. resolveLang
 * turns the value 0 into a language index detected once from the device locale. loadLang reads the
 * chosen language's string table from /Res/<code>.lng and, on success, sets currentLang, langFlag
 * and langValue from the tables in LangData.
 */
package com.galsavel;

import java.io.DataInputStream;
import java.io.InputStream;

public final class LangManager {

    public static int currentLang = 0;
    public static boolean langFlag = false;
    public static int langValue = 0;
    public static final String[] langNames = LangData.names;
    public static final String[] langCodes = (String[]) LangData.codes;
    public static boolean[] langFlags = LangData.flags;
    public static int[] langValues = LangData.values;
    public static String[] langLabels = LangData.labels;
    public static int loadProgress = 0;
    private static int detectedLang = -1;
    public static String[] strings;

    public LangManager() {
    }

    /**
     * Index 0 means automatic. The first two letters of microedition.locale are matched against
     * langCodes, and the result is cached in detectedLang for later calls.
     */
    public static final int resolveLang(int lang) {
        if (lang == 0) {
            if (detectedLang == -1) {
                String locale = null;
                boolean founded = false;

                if ((locale = System.getProperty("microedition.locale")) != null && locale.length() >= 2) {
                    locale = locale.substring(0, 2).toLowerCase();

                    for (int i = 0; i < langCodes.length; i++) {
                        // There is no break, so if two codes match, the later index wins.
                        if (langCodes[i].equals(locale)) {
                            founded = true;
                            detectedLang = i;
                        }
                    }
                }

                if (!founded) {
                    Debug.log(new StringBuffer().append("default not founded:").append(locale).toString());
                    // Falls back to index 1 when the locale is missing, shorter than two
                    // characters, or matches no code.
                    detectedLang = 1;
                }
            }

            return detectedLang;
        } else {
            return lang;
        }
    }

    /**
     * The requested index is kept as currentLang and used for the flag and value tables, while the
     * resolved index picks the file.
     */
    public static final void loadLang(int lang) {
        Debug.log(new StringBuffer().append("loadLang:").append(langCodes[lang]).toString());

        int resolved = resolveLang(lang);

        InputStream in = null;
        try {
            in = new Object().getClass().getResourceAsStream(new StringBuffer().append("/Res/").append(langCodes[resolved]).append(".lng").toString());

            // A missing resource only logs, and any strings already loaded stay in place.
            if (in != null) {
                DataInputStream din = new DataInputStream(in);

                strings = null;
                System.gc();
                // The file must hold exactly 91 strings in readUTF format; a shorter file throws,
                // which leaves strings null.
                strings = new String[91];

                for (int i = 0; i < 91; i++) {
                    strings[i] = din.readUTF();
                    // Holds the index of the last string read, so it ends at 90 rather than 91.
                    loadProgress = i;
                    // Every tenth string the loader yields and sleeps 100 ms, giving other threads
                    // time to run, such as a progress display reading loadProgress.
                    if (i % 10 == 0) {
                        Thread.yield();
                        try {
                            Thread.sleep(100);
                        } catch (Exception ex) {
                        }
                    }
                }

                Thread.yield();
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }

                currentLang = lang;
                langFlag = langFlags[lang];
                langValue = langValues[lang];
                Debug.log("LangOK");

            } else {

                Debug.log("loadLanguage StreamNull");
            }
        } catch (Exception e) {
            strings = null;
            Debug.error("loadLanguage:", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }

    }
}
