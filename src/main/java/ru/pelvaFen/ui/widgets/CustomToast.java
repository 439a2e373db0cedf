/*
 * Makes a standard Android toast without showing it; the caller calls show().
 */
package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts.
 */
public class CustomToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
