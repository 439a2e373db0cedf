package ru.pelvaFen.ui.helpers;

import android.content.Context;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.DataStoreEditor;

/**
 * The sizes of the pictures the screens ask the server for.
 */
public class QualityImage {
    /** Widths of the grid previews, smallest first; their height is 16:9 of the width. */
    private static final int[] WIDTHS = {160, 240, 320, 480};

    /**
     * Picks the grid preview fitting a cell of a screen whose shorter side is size pixels and keeps
     * it in FonApplication.imageQuality, e.g. "240x426" for 720 pixels in three columns.
     */
    public static void getImageQuality(Context context, int size) {
        // Cell width, e.g. 720 pixels in three columns gives 240.
        int cell = size / context.getResources().getInteger(R.integer.count_column);
        // Cells wider than every entry get the widest, 480.
        int width = WIDTHS[WIDTHS.length - 1];
        for (int w : WIDTHS) {
            // Takes the smallest width at least as wide as the cell, e.g. a cell of 250 gets 320.
            if (w >= cell) {
                width = w;
                break;
            }
        }
        // Integer maths truncates, e.g. 320 * 16 / 9 = 568.
        FonApplication.imageQuality = width + "x" + width * 16 / 9;
    }

    /** The preview quality chosen in the settings: 0 by the screen, 1 horizontal, 3 tablet. */
    public static int getQualityPreview(Context context) {
        // 0 while nothing is stored.
        return new DataStoreEditor(context).getInt("quality_preview", 0);
    }

    public static void setQualityPreview(Context context, int quality) {
        new DataStoreEditor(context).putInt("quality_preview", quality);
    }
}
