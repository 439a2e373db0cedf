package ru.pelvaFen.wallpapers.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import ru.pelvaFen.helpers.DataStoreEditor;

/**
 * The "best wallpaper of the day / of the week" notifications: the switches of the side menu and
 * of the settings turn them on and off ("best" the day's, "bestWeek" the week's). Alarms start
 * the checks (ForegroundService) each day and each week.
 */
public class PushHelper {
    public static final String KEY_DAY = "best";
    public static final String KEY_WEEK = "bestWeek";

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
        // Stored under "push_best" or "push_bestWeek"; a switch never set is off.
        return mStore.getBoolean("push_" + key, false);
    }

    public void enabled(Context context, boolean enabled, String key) {
        mStore.putBoolean("push_" + key, enabled);
    }

    /** Whether the user, not a default, set the switch. */
    public void setChangedByUser(Context context, boolean changed, String key) {
        mStore.putBoolean("push_changed_" + key, changed);
    }

    /**
     * Schedules the daily and the weekly check, unless they are scheduled already; force schedules
     * them anew from now. A check posts its notification only while its switch is on. From
     * Android 13 on, activity asks for the permission to post notifications.
     */
    public void start(Context context, Activity activity, boolean force) {
        schedule(context, KEY_DAY, AlarmManager.INTERVAL_DAY, force);
        // A week is 7 × 86,400,000 = 604,800,000 ms.
        schedule(context, KEY_WEEK, AlarmManager.INTERVAL_DAY * 7, force);
        // Only a caller with an activity can ask for the permission. The alarms are scheduled with
        // or without it.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    private static void schedule(Context context, String key, long interval, boolean force) {
        // FLAG_NO_CREATE gives null while no matching PendingIntent exists; otherwise the alarm is
        // kept and its timing isn't pushed back.
        if (!force && check(context, key, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact alarms on the wall clock: the system may batch them, and the first one comes one
        // interval from now.
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                check(context, key, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** The start of the check of key's best wallpaper. */
    private static PendingIntent check(Context context, String key, int flags) {
        // PendingIntents compare by action, so the two keys give two separate alarms despite
        // sharing request code 0.
        Intent intent = new Intent(context, ForegroundService.class).setAction(key);
        flags |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // From Android 8 a background app can't start a plain service; this one starts as a
        // foreground service, which then must call startForeground.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.getForegroundService(context, 0, intent, flags)
                : PendingIntent.getService(context, 0, intent, flags);
    }
}
