/*
 * Maps the JVM default locale to a one-byte language ID. getLanguageId compares the locale's
 * language code, and for three languages its country code, against the private code strings, then
 * picks a LanguageId constant. Any language not listed, including English itself, yields
 * LanguageId.ENGLISH. The class holds no mutable state, so calls can be made in any order.
 */
package com.yf.gattlib.utils;

import java.util.Locale;

public class LocaleUtil {
    // country
    private static final String BRAZIL_COUNTRY = "BR";
    /**
     * Country codes are upper case to match Locale.getCountry(); equals is case-sensitive, so a
     * lower-case code here would never match.
     */
    private static final String CANADA_COUNTRY = "CA";
    private static final String MEXICO_COUNTRY = "MX";
    // language
    private static final String BULGARIAN_LANGUAGE = "bg";
    /**
     * Language codes are lower case to match Locale.getLanguage().
     */
    private static final String CHINESE_LANGUAGE = "zh";
    private static final String CROATIAN_LANGUAGE = "hr";
    private static final String CZECH_LANGUAGE = "cs";
    private static final String ENGLISH_LANGUAGE = "en";
    private static final String ESTONIAN_LANGUAGE = "et";
    private static final String FRENCH_LANGUAGE = "fr";
    private static final String GERMAN_LANGUAGE = "de";
    private static final String GREEK_LANGUAGE = "el";
    private static final String HUNGARIAN_LANGUAGE = "hu";
    private static final String ITALIAN_LANGUAGE = "it";
    private static final String LATVIAN_LANGUAGE = "lv";
    private static final String LITHUANIAN_LANGUAGE = "lt";
    private static final String POLISH_LANGUAGE = "pl";
    private static final String PORTUGUESE_LANGUAGE = "pt";
    private static final String ROMANIAN_LANGUAGE = "ro";
    private static final String RUSSIAN_LANGUAGE = "ru";
    private static final String SERBIAN_LANGUAGE = "sr";
    private static final String SLOVAK_LANGUAGE = "sk";
    private static final String SLOVENE_LANGUAGE = "sl";
    private static final String SPANISH_LANGUAGE = "es";
    private static final String UKRAINIAN_LANGUAGE = "uk";

    /**
     * Byte codes returned by getLanguageId. They are spaced unevenly, so code reading them must
     * use these constants and not treat them as a dense index; the regional variants sit next to
     * their base language, e.g. FRENCH 0x02 and FRENCH_CANADA 0x03.
     */
    public static class LanguageId {
        public static final byte ENGLISH = 0x00;

        public static final byte CHINESE = 0x01;

        public static final byte FRENCH = 0x02;

        public static final byte FRENCH_CANADA = 0x03;

        public static final byte GERMAN = 0x04;

        public static final byte ITALIAN = 0x09;

        public static final byte SPANISH = 0x0a;

        public static final byte SPANISH_MEXICO = 0x0b;

        public static final byte PORTUGUESE_BRAZIL = 0x0d;

        public static final byte PORTUGUESE = 0x0e;

        public static final byte RUSSIAN = 0x13;

        public static final byte POLISH = 0x14;

        public static final byte UKRAINIAN = 0x16;

        public static final byte CROATIAN = 0x18;

        public static final byte CZECH = 0x19;

        public static final byte GREEK = 0x1a;

        public static final byte ROMANIAN = 0x1c;

        public static final byte SLOVAK = 0x1d;

        public static final byte HUNGARIAN = 0x25;

        public static final byte SERBIAN = 0x28;

        public static final byte SLOVENE = 0x29;

        public static final byte ESTONIAN = 0x2a;

        public static final byte LITHUANIAN = 0x2f;

        public static final byte LATVIAN = 0x30;

        public static final byte BULGARIAN = 0x32;
    }

    /**
     * Get language id including region code; unknown languages map to English.
     *
     * @return {@link LanguageId} value.
     */
    public static byte getLanguageId() {
        // Starts as ENGLISH so that a language missing from the chain below, or an empty language
        // string, falls through to English.
        byte languageId = LanguageId.ENGLISH;

        String language = Locale.getDefault().getLanguage();
        // getCountry() may be empty when the default locale has no region, which then takes the
        // non-regional branch below.
        String country = Locale.getDefault().getCountry();

        // Most branches look only at the language, so zh_CN and zh_TW both give CHINESE and every
        // Serbian region gives SERBIAN.
        if (CHINESE_LANGUAGE.equals(language)) {
            languageId = LanguageId.CHINESE;
        } else if (FRENCH_LANGUAGE.equals(language)) {
            // Example: fr_CA gives FRENCH_CANADA (0x03), while fr_FR, fr_BE or plain fr give
            // FRENCH (0x02).
            if (CANADA_COUNTRY.equals(country)) {
                languageId = LanguageId.FRENCH_CANADA;
            } else {
                languageId = LanguageId.FRENCH;
            }
        } else if (GERMAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.GERMAN;
        } else if (ITALIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.ITALIAN;
        } else if (SPANISH_LANGUAGE.equals(language)) {
            // Only Mexico gets SPANISH_MEXICO; es_AR or es_US still give SPANISH.
            if (MEXICO_COUNTRY.equals(country)) {
                languageId = LanguageId.SPANISH_MEXICO;
            } else {
                languageId = LanguageId.SPANISH;
            }
        } else if (PORTUGUESE_LANGUAGE.equals(language)) {
            // pt_BR gives PORTUGUESE_BRAZIL (0x0d); pt_PT and any other Portuguese region give
            // PORTUGUESE (0x0e).
            if (BRAZIL_COUNTRY.equals(country)) {
                languageId = LanguageId.PORTUGUESE_BRAZIL;
            } else {
                languageId = LanguageId.PORTUGUESE;
            }
        } else if (RUSSIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.RUSSIAN;
        } else if (POLISH_LANGUAGE.equals(language)) {
            languageId = LanguageId.POLISH;
        } else if (UKRAINIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.UKRAINIAN;
        } else if (CROATIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.CROATIAN;
        } else if (CZECH_LANGUAGE.equals(language)) {
            languageId = LanguageId.CZECH;
        } else if (GREEK_LANGUAGE.equals(language)) {
            languageId = LanguageId.GREEK;
        } else if (ROMANIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.ROMANIAN;
        } else if (SLOVAK_LANGUAGE.equals(language)) {
            languageId = LanguageId.SLOVAK;
        } else if (HUNGARIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.HUNGARIAN;
        } else if (SERBIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.SERBIAN;
        } else if (SLOVENE_LANGUAGE.equals(language)) {
            languageId = LanguageId.SLOVENE;
        } else if (ESTONIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.ESTONIAN;
        } else if (LITHUANIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.LITHUANIAN;
        } else if (LATVIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.LATVIAN;
        } else if (BULGARIAN_LANGUAGE.equals(language)) {
            languageId = LanguageId.BULGARIAN;
        }

        return languageId;
    }
}
