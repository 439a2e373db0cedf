package ru.pelvaFen.utils;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

import ru.pelvaFen.FonApplication;

/**
 * The removable SD card, where the phone has one.
 */
public class ExternalStorage {

    public static boolean isExternalSDCard() {
        return getExternalSDCard() != null;
    }

    /** The card's root (the part of the app's folder there before "/Android/data"), or null. */
    public static File getExternalSDCard() {
        // Listed afresh on each call. An entry is null where that volume is not mounted.
        File[] dirs = ContextCompat.getExternalFilesDirs(FonApplication.getInstance(), null);
        // The first folder is the one in the primary shared storage
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])) {
                String path = dirs[i].getAbsolutePath();
                // For example, "/storage/1234-5678/Android/data/ru.pelvaFen/files" gives
                // "/storage/1234-5678".
                return new File(path.substring(0, path.indexOf("/Android/data")));
            }
        }
        return null;
    }
}
