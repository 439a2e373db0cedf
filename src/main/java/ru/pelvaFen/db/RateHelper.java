package ru.pelvaFen.db;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelvaFen.FonApplication;

/**
 * The ratings the user gave to images, by image id.
 */
public class RateHelper {

    /**
     * A preferences file of its own, "rates", so sids used as keys never meet the settings' keys.
     */
    private static SharedPreferences store() {
        return FonApplication.getInstance().getSharedPreferences("rates", Context.MODE_PRIVATE);
    }

    /** The user's rating of the image, 0 when not rated. */
    public static float getRate(String sid) {
        return store().getFloat(sid, 0f);
    }

    public static void setRate(String sid, float rate) {
        // apply() writes to disk in the background; a read right after already sees the value.
        store().edit().putFloat(sid, rate).apply();
    }
}
