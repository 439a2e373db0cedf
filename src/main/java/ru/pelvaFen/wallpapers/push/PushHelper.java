package ru.pelvaFen.wallpapers.push;

import android.app.Activity;
import android.content.Context;

import ru.pelvaFen.helpers.DataStoreEditor;

/**
 * The "best wallpaper of the day / of the week" notifications: the switches of the side menu turn
 * them on and off ("best" the day's, "bestWeek" the week's). Scheduling the notifications is not
 * part of this class yet.
 */
public class PushHelper {
    private final DataStoreEditor mStore;

    public PushHelper(Context context) {
        mStore = new DataStoreEditor(context);
    }

    /** Both notifications are offered in this build. */
    public static boolean isEnableBestDayWallpaper(Context context) {
        return true;
    }

    public static boolean isEnableBestWeekWallpaper(Context context) {
        return true;
    }

    public boolean isEnabled(Context context, String key) {
        return mStore.getBoolean("push_" + key, false);
    }

    public void enabled(Context context, boolean enabled, String key) {
        mStore.putBoolean("push_" + key, enabled);
    }

    /** Whether the user, not a default, set the switch. */
    public void setChangedByUser(Context context, boolean changed, String key) {
        mStore.putBoolean("push_changed_" + key, changed);
    }

    /** Starts the notifications' schedule; nothing is scheduled yet. */
    public void start(Context context, Activity activity, boolean force) {
    }
}
