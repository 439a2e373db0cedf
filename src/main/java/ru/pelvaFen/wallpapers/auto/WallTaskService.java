package ru.pelvaFen.wallpapers.auto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the automatic change by the chosen service (AutoWallpaperHelper.getTypeOfService):
 * 0 the app's ForegroundService, 1 a repeating alarm, 2 WorkManager. While the wallpaper changes
 * on unlock there is no timer; ForegroundServiceLook runs while a lock or unlock change is on.
 */
public class WallTaskService {
    static final String WORK_NAME = "auto_wallpaper";

    /**
     * Does nothing while auto change is off. Restart cancels the alarm and WorkManager changes
     * first, so a change of service or interval leaves no old schedule behind.
     */
    public static void startTaskService(Context context, boolean restart) {
        if (!AutoWallpaperHelper.isEnabled(context)) {
            return;
        }
        if (restart) {
            cancelAllTasks(context);
        }
        boolean onUnlock = AutoWallpaperHelper.getUnlockChangeWall(context);
        if (onUnlock || AutoWallpaperHelper.getLockChangeWall(context)) {
            // The lock and unlock service starts independently of the timer below, so a lock
            // change and a timed change can both run.
            ContextCompat.startForegroundService(context, new Intent(context, ForegroundServiceLook.class));
        }
        // A lock-only setting goes on to schedule the timer as well; only the unlock setting skips
        // it.
        if (onUnlock) {
            return;
        }
        long interval = AutoWallpaperHelper.getInterval(context);
        int type = AutoWallpaperHelper.getTypeOfService(context);
        if (type == 1) {
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first change comes one interval from now. Elapsed time ignores clock changes,
            // and the alarm wakes the device.
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, alarm(context));
        } else if (type == 2) {
            // KEEP leaves an already queued chain alone, so a new interval takes effect only
            // through restart, which cancels the chain first.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, next(interval));
        } else {
            // Type 0 and any unknown type land here; starting the running service again counts the
            // interval anew from now.
            ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class));
        }
    }

    /** Cancels the alarm and the WorkManager changes; the foreground services are stopped by the caller. */
    public static void cancelAllTasks(Context context) {
        cancelAllTasksAlarm(context);
        // This cancels the whole unique chain, including a worker that is running.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    public static void cancelAllTasksAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(context));
    }

    private static PendingIntent alarm(Context context) {
        // FLAG_IMMUTABLE exists only from API 23.
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The same request code and intent give the same PendingIntent on each call, which is how
        // cancel finds the alarm that was set.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | immutable);
    }

    private static OneTimeWorkRequest next(long interval) {
        // The delay is in milliseconds, the unit of getInterval.
        return new OneTimeWorkRequest.Builder(WallWorker.class).setInitialDelay(interval, TimeUnit.MILLISECONDS).build();
    }

    /** The alarm's change. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AutoWallpaperHelper.changeWallpaper(context);
        }
    }

    /** WorkManager's change; each one queues the next after the interval. */
    public static class WallWorker extends Worker {
        public WallWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            Context context = getApplicationContext();
            AutoWallpaperHelper.changeWallpaper(context);
            // Once auto change is off, no next work is queued and the chain ends after this
            // change.
            if (AutoWallpaperHelper.isEnabled(context)) {
                // While this worker runs it still belongs to the unique chain, so KEEP would drop
                // the next one; APPEND_OR_REPLACE queues it after this one.
                WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE,
                        next(AutoWallpaperHelper.getInterval(context)));
            }
            return Result.success();
        }
    }
}
