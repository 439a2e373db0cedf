package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.DataStoreEditor;

/**
 * The user's choices on the settings screens, kept in the app's store.
 */
public class SettingsHelper {

    /** Keep the full picture file after it is set as wallpaper. */
    public static boolean isSaveFile(Context context) {
        // Each key string is the name the value is stored under. Renaming one loses what the user
        // chose before.
        return new DataStoreEditor(context).getBoolean("save_file", true);
    }

    public static void saveSaveFile(Context context, boolean save) {
        new DataStoreEditor(context).putBoolean("save_file", save);
    }

    /** How favourites are kept in sync: 0 only the list, above 0 their pictures are downloaded too. */
    public static int getSyncFavMode(Context context) {
        // 0 until the user picks a mode.
        return new DataStoreEditor(context).getInt("sync_fav_mode", 0);
    }

    public static void saveSyncFavMode(Context context, int mode) {
        new DataStoreEditor(context).putInt("sync_fav_mode", mode);
    }

    public static boolean isSimplifiedMode(Context context) {
        return new DataStoreEditor(context).getBoolean("simplified_mode", false);
    }

    public static void saveSimplifiedMode(Context context, boolean simplified) {
        new DataStoreEditor(context).putBoolean("simplified_mode", simplified);
    }

    public static boolean isShowScrollBar(Context context) {
        return new DataStoreEditor(context).getBoolean("show_scrollbar", true);
    }

    public static void setShowScrollbar(Context context, boolean show) {
        new DataStoreEditor(context).putBoolean("show_scrollbar", show);
    }

    /** Show each image's rating in the grid. */
    public static boolean isViewRate(Context context) {
        return new DataStoreEditor(context).getBoolean("view_rate", true);
    }

    public static void saveViewRate(Context context, boolean view) {
        new DataStoreEditor(context).putBoolean("view_rate", view);
    }

    /** Hide the rating controls. */
    public static boolean isHRate(Context context) {
        // Stored apart from view_rate, and neither setter changes the other.
        return new DataStoreEditor(context).getBoolean("hide_rate", false);
    }

    public static void saveHRate(Context context, boolean hide) {
        new DataStoreEditor(context).putBoolean("hide_rate", hide);
    }

    /** Hide the pictures made by AI. */
    public static boolean isGoneAI(Context context) {
        return new DataStoreEditor(context).getBoolean("gone_ai", false);
    }

    public static void saveGoneAI(Context context, boolean gone) {
        new DataStoreEditor(context).putBoolean("gone_ai", gone);
    }

    public static boolean isSoundNote(Context context) {
        // Sound is on until the user turns it off. Shake mode, below, is off until the user turns
        // it on.
        return new DataStoreEditor(context).getBoolean("sound_note", true);
    }

    public static void saveSoundNote(Context context, boolean sound) {
        new DataStoreEditor(context).putBoolean("sound_note", sound);
    }

    public static boolean isShakeMode(Context context) {
        return new DataStoreEditor(context).getBoolean("shake_mode", false);
    }

    public static void saveShakeMode(Context context, boolean shake) {
        new DataStoreEditor(context).putBoolean("shake_mode", shake);
    }

    /** Seconds between the pictures of the preview's slide show. */
    public static int getSlideShowTimer(Context context) {
        // 5 until the user sets another value. The stored value is in seconds, not milliseconds.
        return new DataStoreEditor(context).getInt("slide_show_timer", 5);
    }

    public static void setSlideShowTimer(Context context, int seconds) {
        new DataStoreEditor(context).putInt("slide_show_timer", seconds);
    }

    /** Whether the server offers a newer version of the app. */
    public static void setNewVersion(Context context, boolean isNewVersion) {
        new DataStoreEditor(context).putBoolean("new_version", isNewVersion);
    }

    /**
     * The res value downloads send for a resolution entry (FonApplication.getResolutionId()): empty
     * for "all sizes" (1), which asks for the picture as it is, else the entry's number.
     */
    public static String getResolution(int resolutionId) {
        // For example, id 1 gives "" and id 12 gives "12".
        return resolutionId == 1 ? "" : String.valueOf(resolutionId);
    }
}
