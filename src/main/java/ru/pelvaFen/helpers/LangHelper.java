package ru.pelvaFen.helpers;

import android.content.Context;

/**
 * The language chosen in the settings: the entry "langPos" of the list R.array.lang_list.
 */
public class LangHelper {
    /** The languages of the list's entries; entry 0 is the default language. */
    private static final String[] LANGS = {null, "en", "ru", "uk", "pt", "de", "es", "fr", "it", "zh", "pl", "tr", "ja", "ko"};

    /** The chosen language, or def while the default entry is chosen. */
    public static String getLang(Context context, String def) {
        int pos = new DataStoreEditor(context).getInt("langPos", 0);
        // Entry 0 and out-of-range positions (e.g. -1 or 14) both give def.
        return pos > 0 && pos < LANGS.length ? LANGS[pos] : def;
    }
}
