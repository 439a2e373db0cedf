package ru.pelvaFen.utils;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;

/**
 * Colours of the app's drawables.
 */
public class DrawableHelper {

    /** Tints the button's box or switch drawable with color. */
    public static void setTint(CompoundButton button, int color) {
        // One colour for every state, so checked and unchecked share it.
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color));
    }
}
