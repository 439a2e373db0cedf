/*
 * Tints a view's background through ViewCompat with one colour for every state of the view.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

public class DrawableUtils {

    /** Tints the view's background with the colour resource. */
    public static void setTint(Context context, int colorId, View view) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(ResourceUtils.getColorById(context, colorId)));
    }
}
