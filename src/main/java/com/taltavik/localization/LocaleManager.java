/*
 * Holds the current language, loads its translation table from a semicolon-separated file read by
 * FileLineReader in a language-specific charset, and caches each loaded table per language.
 * setLanguage loads or reuses the table, then tells every registered listener the language and its
 * font name. localize looks up a whole string, while localizeMultiline rebuilds each line from
 * translated word runs and untouched digits. English needs no table, and both lookups return their
 * input for it. init must run first, since it creates the maps and listener list that the other
 * methods use.
 */
package com.taltavik.localization;

import com.taltavik.bitmap.FileLineReader;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.debug.DebugErrors;
import com.taltavik.debug.DebugManager;

public class LocaleManager {


    /**
     * Display names of the selectable languages; loadTranslations maps each one to itself.
     */
    public static ItemList<String> languageNames;
    private static FileLineReader translationReader;
    private static MapWrapper<String, String> identityMap;

    public static String lookupIdentity(String s) {
        return identityMap.get(s);
    }

    private static void fillIdentityMap() {
        // Maps each of "0" to "9999" to itself, logging once when "999" is reached.
        for (int i = 0; i < 10000; i++) {
            if(i == 999)
                DebugManager.logDevice("Inside no mapping");
            identityMap.put("" + i, "" + i);
        }
    }

    /**
     * listeners is created in init, so listeners can only be added after init.
     */
    public static void addListener(LocaleListener l) {
        listeners.add(l);
    }

    public enum Language {
        english,
        portuguese,
        russian,
        french,
        german,
        chinese,
        spanish,
    }

    private static Language language = Language.english;
    private static MapWrapper<String, String> translations;
    private static ItemList<LocaleListener> listeners;
    /**
     * Tables that loaded successfully, keyed by language, so returning to a language reuses its
     * table without rereading the file.
     */
    private static MapWrapper<Language, MapWrapper<String, String>> translationCache;

    public static void init(Language defaultLanguage) {
        translations = new MapWrapper<String, String>();
        translationCache = new MapWrapper<Language, MapWrapper<String, String>>();
        listeners = new ItemList<LocaleListener>();
        languageNames = new ItemList<String>();
        addLanguageNames();
        identityMap = new MapWrapper<String, String>();
        fillIdentityMap();

        // Runs last because it needs the maps and listener list created above.
        setLanguage(defaultLanguage);
    }


    public static String getFontFile(Language lang) {
        String fontFile;

        // French, German, Spanish and Portuguese share the "portuguese" font; an unexpected value
        // reports an error and falls back to English's "A".
        switch (lang) {

            case russian:
                fontFile = "russian";
                break;

            case french:
            case german:
            case spanish:
            case portuguese:
                fontFile = "portuguese";
                break;


            case english:
                fontFile = "A";
                break;

            case chinese:
                fontFile = "chinese";
                break;

            default:
                DebugErrors.reportError("FONT FILE NOT FOUND");
                fontFile = "A";
                break;
        }
        return fontFile;
    }

    public static String localize(String strings) {
        if (language == Language.english) {
            return strings;
        }
        // Tabs are removed before the lookup; a string with no entry yields null.
        String l = strings.replaceAll("\t", "");
        strings = translations.get(l);

        return strings;
    }

    private static void addLanguageNames() {
        languageNames.add("ENGLISH");
        languageNames.add("PORTUGU?S");
        languageNames.add("ESPA?OL");
        languageNames.add("???????");
        languageNames.add("FRAN?AIS");
        languageNames.add("DEUTSCHE");
        languageNames.add("??");
    }

    public static String localizeMultiline(String strings) {

        String remove = "";
        // A string starting with "\n" or " \n" loses everything up to and including its first
        // newline.
        if (strings.startsWith(" \n") || strings.startsWith("\n")) {
            remove = strings.substring(strings.indexOf('\n') + 1, strings.length());
            strings = remove;
        }

        String words[] = strings.split("\n");
        String lines[] = new String[words.length];

        // English returns here, with only the leading newline removed.
        if (language == Language.english) {
            return strings;
        }

        for (int j = 0; j < words.length; j++) {
            String temp = "";
            String temp2 = "";
            String line = "";
            for (int i = 0; i < words[j].length(); i++) {

                // A line containing LEVEL is translated whole at its first character and the scan
                // stops; an empty line is not scanned at all.
                if (words[j].contains("LEVEL")) {
                    line = translations.get(words[j]);
                    break;
                } else if (Character.isLetter(words[j].charAt(i))) {
                    temp += words[j].charAt(i);
                } else if (Character.isDigit(words[j].charAt(i))) {
                    temp2 += words[j].charAt(i);
                } else if (!Character.isDigit((words[j].charAt(i)))
                        && (!Character.isDigit((words[j].charAt(i))))
                        && (!Character.isSpaceChar(words[j].charAt(i)))) {
                    temp += words[j].charAt(i);
                }


                // The word is emitted as soon as it matches a key, so a shorter key that is a
                // prefix wins; with LIVES as the only matching key, "LIVES 3" gives its
                // translation followed by "3" with no space between.
                if (translations.get(temp) == null) {
                    if (temp.equals(":")) {
                        line += ":";
                        temp = "";
                    } else if (temp2 != "") {
                        line += temp2;
                        temp2 = "";
                    }
                } else {
                    line += (String) translations.get(temp);
                    temp = "";
                }
            }

            if (line != null) {
                lines[j] = line;
            }
        }
        String fullString = "";
        for (int i = 0; i < words.length; i++) {
            // Empty and single-space lines are skipped; a newline follows each kept line except
            // the last entry of words.
            if (!(words[i].equals("")) && !(words[i].equals(" ")) && (words[i] != null)) {
                fullString += lines[i];

                if (i != (words.length - 1)) {
                    fullString += "\n";
                }
            }
        }
        return fullString;
    }

    private static void loadTranslations() {

        String line;

        while ((line = translationReader.readLine()) != null) {
            // Only lines with exactly two fields are used; trim strips the "\n" that
            // FileLineReader appends and any padding around key and value.
            String splits[] = line.split(";");

            if (splits.length == 2) {
                System.out.println("Added " + splits[0] + " -> " + splits[1]);
            }
            if (splits.length == 2) {
                translations.put(splits[0].trim(), splits[1].trim());
            }
        }

        // Each language name maps to itself, so menus show the names unchanged in every language.
        for (int i = 0; i < languageNames.size(); i++) {
            String name = languageNames.get(i);
            translations.put(name, name);
        }
    }


    public static void setLanguage(Language l) {
        applyLanguage(l);
        language = l;
    }

//region loading

    private static String translationFilePath(Language lang) {
        // English falls to the default branch, but loadLocale returns before opening a file for
        // it.
        String filePath;
        switch (lang) {

            case russian:
                filePath = "locale/Russian";
                break;

            case spanish:
                filePath = "locale/Spanish";
                break;

            case german:
                filePath = "locale/German";
                break;

            case portuguese:
                filePath = "locale/Portuguese";
                break;

            case french:
                filePath = "locale/French";
                break;

            case chinese:
                filePath = "locale/Chinese";
                break;

            default:
                DebugErrors.reportError("TRANSLATION FILE NOT FOUND");
                filePath = "locale/en-de";
                break;
        }
        return filePath;
    }

    private static void closeReader() {
        try {
            translationReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static String charsetFor(Language lang) {
        String encoding;
        // These are Java charset names passed to the file reader; English again reaches only the
        // default branch, which loadLocale never triggers.
        switch (lang) {

            case russian:
                encoding = "Unicode";
                break;

            case french:
                encoding = "UTF-8";
                break;

            case spanish:
            case portuguese:
            case german:
                encoding = "ISO8859_1";
                break;

            case chinese:
                encoding = "GB2312";
                break;

            default:
                DebugErrors.reportError("TRANSLATION FILE NOT FOUND");
                encoding = "UTF-16";
                break;
        }
        return encoding;
    }

    private static void notifyListeners() {
        // len is read once, so a listener added during notification is not called in this round.
        for (int i = 0, len = listeners.size(); i < len; i++) {
            listeners.get(i).onLocaleChanged(language, getFontFile(language));
        }
    }

    private static void loadLocale(Language l) {
        // English leaves translations holding the previous table; localize and localizeMultiline
        // return early for English, so that table is not read.
        if (l == Language.english) {
            return;
        }

        translations = translationCache.get(l);
        if (translations == null) {
            translations = new MapWrapper<>();
            openReader(l);
            try {
                loadTranslations();
                // The table is cached only after loadTranslations returns, so a failed load is
                // retried the next time the language is chosen; the reader is closed in either
                // case.
                translationCache.put(l, translations);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            closeReader();
        }
    }


    private static void openReader(Language language) {

        try {
            translationReader = new FileLineReader(LocaleManager.translationFilePath(language) + ".csv", LocaleManager.charsetFor(language));

        } catch (Exception e) {
            DebugManager.logDevice("Locale file not found");
            e.printStackTrace();

        }

    }

//endregion

    private static void applyLanguage(Language l) {
        // The table is loaded before language changes, so the listeners notified next already see
        // the new table.
        loadLocale(l);

        language = l;
        notifyListeners();
    }
}
