package ru.pelvaFen.wallpapers.auto;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * The app's own service of the automatic change (type 0): in the foreground, with its
 * notification, it changes the wallpaper each interval while it runs.
 */
public class ForegroundService extends Service {
    static final int NOTIFICATION_ID = 301;

    /**
     * Posting on the main looper keeps every change and every reschedule on the main thread, so
     * they never overlap.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mChange = new Runnable() {
        @Override
        public void run() {
            AutoWallpaperHelper.changeWallpaper(ForegroundService.this);
            // The interval is read again on each run, so a new setting applies from the next
            // change without a restart.
            mHandler.postDelayed(this, AutoWallpaperHelper.getInterval(ForegroundService.this));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground promptly; doing
        // it in onCreate makes it once per instance.
        AutoWallpaperHelper.startForeground(this, NOTIFICATION_ID);
    }

    /** Each start counts the interval from now. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this removal, each extra start would add another chain of changes.
        mHandler.removeCallbacks(mChange);
        mHandler.postDelayed(mChange, AutoWallpaperHelper.getInterval(this));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mChange);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
