package com.galsavel;

/**
 * All arrays here are parallel and indexed by language: 0 is "Default", 1 to 5 the listed
 * languages. loadedFlags and loadedCounts start cleared, and loadingTexts holds each language's
 * loading message.
 */
public final class LanguageTable
{
    // languages
    public final static String[] languageNames = { 
                                "Default", 
                                "English",
                                "Fran\u00e7ais",
                                "Deutsch",
                                "Espa\u00f1ol",
                                "Italian" 
    };
    
    public final static String[] languageCodes = { 
                                " ", 
                                "en", 
                                "fr", 
                                "de",
                                "es",
                                "it" 
    };

    static
    {
        (new String[1])[0] = "texts";
    }
    
    public static boolean[] loadedFlags = { false, false, false, false, false, false };
    public static int[] loadedCounts = { 0, 0, 0, 0, 0, 0 };

    public static String[] loadingTexts = { "Loading...",
                                            "Loading...",
                                            "Chargement...",
                                            "Laden...",
                                            "Cargando...",
                                            "Caricamento..." };    
    
}
