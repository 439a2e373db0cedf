/*
 * Runs one best-wallpaper check per start. onStartCommand first enters the foreground with a
 * silent "waiting" notification. It then drops out if the key's switch is off; otherwise it asks
 * the server asynchronously. The Retrofit callback posts the result under a second notification id
 * and stops the service. Because the result uses its own id, it stays visible after the foreground
 * notification goes away with the service.
 */
package ru.pelvaFen.wallpapers.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;

/**
 * A check of a best wallpaper, the intent's action (PushHelper.KEY_DAY or KEY_WEEK): in the
 * foreground, while that switch is on, it asks the server for the best rated wallpaper of the last
 * day or week and posts it as a notification, with a sound if the settings want one.
 */
public class ForegroundService extends Service {
    static final int NOTIFICATION_ID = 401;
    static final int NOTIFICATION_BEST_ID = 402;
    private static final String CHANNEL_CHECK = "best_check";
    /** The notifications' channels, with and without a sound. */
    static final String CHANNEL_SOUND = "best";
    static final String CHANNEL_SILENT = "best_silent";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or any action but KEY_WEEK, means the day's check. For example,
        // "bestWeek" gives days 7, and anything else gives days 1.
        String key = intent != null && PushHelper.KEY_WEEK.equals(intent.getAction()) ? PushHelper.KEY_WEEK : PushHelper.KEY_DAY;
        Notification checking = notification(CHANNEL_CHECK, NotificationManager.IMPORTANCE_MIN)
                .setContentTitle(getString(R.string.settings_best_channel))
                .setContentText(getString(R.string.waiting))
                .build();
        // A service started with startForegroundService must call startForeground soon, even when
        // it then stops. That is why this comes before the switch check. From Android Q on, the
        // data sync type is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, checking, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, checking);
        }
        // The switch is read at each check, so turning it off silences the notifications while the
        // alarms keep running.
        if (!new PushHelper(this).isEnabled(this, key)) {
            // stopSelf(startId) stops the service only if no later start has come in. An
            // overlapping day and week check therefore don't end each other.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The new wallpapers of the period, best rated first (tab 2)
        Map<String, String> query = RequestHelper.getSearchData("", 2, "", 0, "new", "", 0, "0", "0", "0");
        query.put("days", key.equals(PushHelper.KEY_WEEK) ? "7" : "1");
        HttpHelper.getInstance().getHttpService().getImages(query, new Callback<ImagesRes>() {
            @Override
            public void success(ImagesRes imagesRes, Response response) {
                // Only the first image is posted. An empty or missing list posts nothing, but the
                // service still stops.
                if (imagesRes.getId() != null && imagesRes.getId().length > 0) {
                    notifyBest(key, imagesRes.getId()[0]);
                }
                // Stopping here, in the callback, keeps the service in the foreground while the
                // request runs.
                stopSelf(startId);
            }

            @Override
            public void failure(RetrofitError error) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void notifyBest(String key, ImgObj img) {
        boolean sound = SettingsHelper.isSoundNote(this);
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Sound and silence use separate channel ids because a channel's importance and sound are
        // fixed once it exists.
        Notification best = notification(sound ? CHANNEL_SOUND : CHANNEL_SILENT,
                sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW)
                .setContentTitle(getString(key.equals(PushHelper.KEY_WEEK) ? R.string.menu_best_week : R.string.menu_best_day))
                .setContentText(getString(R.string.image_info, img.getSid(), img.getLike(), img.getDown(), img.getTop()))
                .setDefaults(sound ? NotificationCompat.DEFAULT_ALL : NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), immutable))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_BEST_ID, best);
    }

    /** A notification of channel, made with importance if it is new; it has no sound below the default importance. */
    private NotificationCompat.Builder notification(String channel, int importance) {
        // Channels exist from Android O on. Creating an existing one again leaves its settings as
        // they were, so the importance given here applies only the first time each id is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, getString(R.string.settings_best_channel), importance);
            // Below the default importance, the channel's sound is cleared, so the check
            // notification and the silent channel make no sound.
            if (importance < NotificationManager.IMPORTANCE_DEFAULT) {
                notificationChannel.setSound(null, null);
            }
            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
        return new NotificationCompat.Builder(this, channel).setSmallIcon(R.drawable.ic_menu_best);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
