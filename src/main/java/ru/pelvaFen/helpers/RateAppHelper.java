package ru.pelvaFen.helpers;

import android.content.Context;

/**
 * What leads to asking the user to rate the app: the weight of their actions so far, and whether
 * they have rated it.
 */
public class RateAppHelper {
    private static final String KEY_EVENTS = "rate_events";

    /** Adds an action's weight (a like weighs 1). */
    public static void logEvent(int weight, Context context) {
        DataStoreEditor store = new DataStoreEditor(context);
        // The stored total grows by weight; three likes make 3.
        store.putInt(KEY_EVENTS, store.getInt(KEY_EVENTS, 0) + weight);
    }

    /** Marks the app as not rated yet, so the user is asked again. */
    public static void setWasNotRate(Context context) {
        SettingsPref.setRateApp(context, 0);
    }
}
