/*
 * Reports sizes of the default display and of the system bars for layout. Display sizes and
 * metrics come from the WindowManager's default display. Status and action bar heights come from
 * resources and the theme, and each falls back to 0 when nothing is found.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import ru.pelvaFen.R;

public class DisplayUtils {

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** The size of the screen the app can draw on. */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }

    /** The whole screen, system bars included. */
    public static Point getRealDisplaySize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size;
    }

    /**
     * Fills the metrics from the display itself rather than from the context's resources.
     */
    public static DisplayMetrics getDensity(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getMetrics(metrics);
        return metrics;
    }

    /**
     * Reads a boolean resource, so the answer follows the resource qualifiers the device matches.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's dimension by name; an id of 0 means there is none, giving height
        // 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getSizeActionBar(Context context) {
        TypedValue value = new TypedValue();
        // resolveAttribute is false when the theme sets no action bar size; otherwise the
        // dimension is converted to pixels with the current metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
