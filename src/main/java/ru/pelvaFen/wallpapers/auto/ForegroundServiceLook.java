/*
 * Changes the wallpaper on screen events: onCreate puts the service in the foreground and
 * registers one receiver for screen-off and user-present broadcasts, and onDestroy unregisters it.
 * The receiver reads the lock or unlock setting at each broadcast, so a changed setting applies
 * without restarting the service.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

/**
 * In the foreground, with its notification, it changes the wallpaper when the screen locks or
 * the phone is unlocked, as the lock and unlock settings say.
 */
public class ForegroundServiceLook extends Service {
    static final int NOTIFICATION_ID = 302;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_USER_PRESENT marks an unlock; the only other action the filter lets in is
            // ACTION_SCREEN_OFF, which counts as a lock.
            boolean unlock = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
            if (unlock ? AutoWallpaperHelper.getUnlockChangeWall(context) : AutoWallpaperHelper.getLockChangeWall(context)) {
                AutoWallpaperHelper.changeWallpaper(context);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AutoWallpaperHelper.startForeground(this, NOTIFICATION_ID);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, while system broadcasts such
            // as these still arrive.
            registerReceiver(mScreenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mScreenReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it recreates it, and onCreate registers the receiver
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
