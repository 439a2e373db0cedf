package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    /**
     * The drawable resource the context's theme sets for the attribute, or 0 when it sets none.
     */
    public static int getDrawableByAttrId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        // With true the lookup follows references, so resourceId is the final resource.
        return context.getTheme().resolveAttribute(attrId, value, true) ? value.resourceId : 0;
    }

    public static Drawable getDrawableById(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColorById(Context context, int id) {
        // On newer platforms the colour is resolved against the context's theme.
        return ContextCompat.getColor(context, id);
    }
}
