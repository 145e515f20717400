package com.galsavel;

/**
 * All arrays here are parallel and indexed by language: 0 is "Default", 1 to 5 the listed
 * languages. flags and values start cleared, and labels holds each language's
 * loading message.
 */
public final class LanguageData
{
    // languages
    public final static String[] names = { 
                                "Default", 
                                "English",
                                "Fran\u00e7ais",
                                "Deutsch",
                                "Espa\u00f1ol",
                                "Italian" 
    };
    
    public final static String[] codes = { 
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
    
    public static boolean[] flags = { false, false, false, false, false, false };
    public static int[] values = { 0, 0, 0, 0, 0, 0 };

    public static String[] labels = { "Loading...",
                                            "Loading...",
                                            "Chargement...",
                                            "Laden...",
                                            "Cargando...",
                                            "Caricamento..." };    
    
}
