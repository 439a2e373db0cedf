package ru.pelvaFen.helpers;

import android.content.Context;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.utils.ExternalStorage;

/**
 * Where pictures are kept: downloads in the chosen folder (FonApplication.sPathFolder), the full
 * pictures of favourites and all previews in the app's own storage.
 */
public class PathHelper {

    public static IFile getDownloadedFolder() {
        // sPathFolder is read on each call, so a change of folder applies to the next lookup.
        return FHelper.parse(FonApplication.sPathFolder);
    }

    public static IFile getFavoriteFolder() {
        return new SimpleFile(new File(getAppFolder(FonApplication.getInstance()), "favorite").getAbsolutePath());
    }

    public static String getAppFolder(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getImagePreviewSmallFavoriteDir(Context context) {
        return previewDir(context, "favorite_small");
    }

    public static String getImagePreviewBigFavoriteDir(Context context) {
        return previewDir(context, "favorite_big");
    }

    public static String getImagePreviewSmallDownloadedDir(Context context) {
        return previewDir(context, "downloaded_small");
    }

    public static String getImagePreviewBigDownloadedDir(Context context) {
        return previewDir(context, "downloaded_big");
    }

    private static String previewDir(Context context, String name) {
        // For example, <filesDir>/previews/downloaded_small.
        return new File(new File(getAppFolder(context), "previews"), name).getAbsolutePath();
    }

    /**
     * The downloads folder of a place of the settings: 0 the app's folder in shared storage, 1 its
     * internal one, 2 its folder on the SD card; null where the place has none.
     */
    public static String getFolderDownload(Context context, int place) {
        File dir;
        if (place == 1) {
            dir = context.getFilesDir();
        } else if (place == 2) {
            File sdCard = ExternalStorage.getExternalSDCard();
            // Built from the card's root in the layout of an app-specific folder:
            // Android/data/<package>/files/fon.
            dir = sdCard == null ? null : new File(sdCard, "Android/data/" + context.getPackageName() + "/files/fon");
        } else {
            // Place 0 and any unknown place. Null when shared storage is unavailable.
            dir = context.getExternalFilesDir("fon");
        }
        return dir == null ? null : dir.getAbsolutePath();
    }
}
