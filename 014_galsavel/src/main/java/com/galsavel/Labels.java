package com.galsavel;

/**
 * All arrays are parallel and indexed by the language index from parseLocale().
 */
public final class Labels {

    // Language display names (shown in language menu)
    public static final String[] choices = {
        "ENGLISH", "FRANÇAIS", "ITALIANO", "DEUTSCH", "ESPAÑOL", "ČEŠTINA"
    };

    // ISO language codes
    public static final String[] codes = {
        "en", "fr", "it", "de", "es", "cs"
    };

    // "Select" button label in each language
    public static final String[] selectLabels = {
        "SELECT",    // en
        "CHOISIR",   // fr
        "SELEZIONA", // it
        "WÄHLEN",    // de
        "SELEC.",    // es
        "VYBER"      // cs
    };

    // "Loading..." label in each language
    public static final String[] loadingLabels = {
        "LOADING...",     // en
        "CHARGEMENT...",  // fr
        "CARICAMENTO...", // it
        "LADE...",        // de
        "CARGANDO...",    // es
        "NAHRÁVÁM..."     // cs
    };

    // Prevent instantiation
    private Labels() { }

    /** Find the language index for a given ISO code (e.g. "en"). Returns 0 if not found. */
    public static final int parseLocale(String code) {
        // The code must have at least two characters. Only the prefix is compared, so "en-US"
        // gives 0 and "cs" gives 5.
        String lang = code.substring(0, 2);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(lang)) {
                return i;
            }
        }
        return 0;
    }

}
