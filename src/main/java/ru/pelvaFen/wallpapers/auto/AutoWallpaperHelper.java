package ru.pelvaFen.wallpapers.auto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.wallpapers.entities.Interval;

/**
 * The stored settings of the automatic wallpaper change, and the change itself: the next picture of
 * the chosen source (0 favourites, 1 downloaded, 2 a folder) set as wallpaper through WallpaperHelper.
 */
public class AutoWallpaperHelper {
    private static final String CHANNEL = "auto_wallpaper";
    /**
     * One shared generator, so it is not seeded again on each change.
     */
    private static final Random sRandom = new Random();

    public static boolean isEnabled(Context ctx) {
        return new DataStoreEditor(ctx).getBoolean("auto_wallpaper", false);
    }

    public static void enabled(Context ctx, boolean enabled) {
        new DataStoreEditor(ctx).putBoolean("auto_wallpaper", enabled);
    }

    public static int getSource(Context ctx) {
        // Favourites (0) until the user picks another source.
        return new DataStoreEditor(ctx).getInt("auto_wallpaper_source", 0);
    }

    public static void setSource(Context ctx, int source) {
        new DataStoreEditor(ctx).putInt("auto_wallpaper_source", source);
    }

    /** The folder of source 2: a path or a document tree's content URI. */
    public static String getSourceDir(Context ctx) {
        // Empty means no folder has been chosen, and source 2 then has no pictures.
        return new DataStoreEditor(ctx).getString("auto_wallpaper_dir", "");
    }

    public static void setSourceDir(Context ctx, String dir) {
        new DataStoreEditor(ctx).putString("auto_wallpaper_dir", dir);
    }

    /** 0 the app's own foreground service, 1 AlarmManager, 2 WorkManager. */
    public static int getTypeOfService(Context ctx) {
        return new DataStoreEditor(ctx).getInt("auto_wallpaper_service", 0);
    }

    public static void setTypeOfService(Context ctx, int type) {
        new DataStoreEditor(ctx).putInt("auto_wallpaper_service", type);
    }

    /** Change on each unlock instead of on a timer. */
    public static boolean getUnlockChangeWall(Context ctx) {
        return new DataStoreEditor(ctx).getBoolean("auto_wallpaper_unlock", false);
    }

    public static void setUnlockChangeWall(Context ctx, boolean change) {
        new DataStoreEditor(ctx).putBoolean("auto_wallpaper_unlock", change);
    }

    /** Change each time the screen locks. */
    public static boolean getLockChangeWall(Context ctx) {
        return new DataStoreEditor(ctx).getBoolean("auto_wallpaper_lock", false);
    }

    public static void setLockChangeWall(Context ctx, boolean change) {
        new DataStoreEditor(ctx).putBoolean("auto_wallpaper_lock", change);
    }

    /** Set double wallpapers: the home screen gets the look chosen in "double_auto_wallpaper". */
    public static boolean isAutoDouble(Context ctx) {
        return new DataStoreEditor(ctx).getBoolean("auto_double", false);
    }

    public static void saveAutoDouble(Context ctx, boolean isDouble) {
        new DataStoreEditor(ctx).putBoolean("auto_double", isDouble);
    }

    /** The interval chosen on the settings screen, in milliseconds. */
    public static long getInterval(Context ctx) {
        DataStoreEditor store = new DataStoreEditor(ctx);
        // A stored 0 is read as the default count too.
        int count = store.getInt("countAutoWall", SettingsAutoWallpaperActivity.DEFAULT_COUNT);
        return new Interval(count == 0 ? SettingsAutoWallpaperActivity.DEFAULT_COUNT : count,
                store.getInt("valueAutoWall", 0)).toMillis();
    }

    /**
     * Sets the source's next picture (in turn, or at random with "order_wallpapers" 1) on the
     * screens of "install_auto_wall", or as a double wallpaper. False when the source is empty.
     */
    public static boolean changeWallpaper(Context ctx) {
        // The pictures are listed afresh on each change, so files added or removed count at once.
        List<DocumentFile> pictures = getPictures(ctx);
        if (pictures.isEmpty()) {
            // When the source is empty, nothing is stored and the wallpaper stays as it is.
            return false;
        }
        DataStoreEditor store = new DataStoreEditor(ctx);
        // The last picture set, by Uri. If it is empty or gone from the source, last stays at -1
        // and the order starts again at the first picture.
        String shown = store.getString("auto_wallpaper_last", "");
        int last = -1;
        // There is no break, so when the same Uri appears twice the later match wins.
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).getUri().toString().equals(shown)) {
                last = i;
            }
        }
        // For example, with 5 pictures and last at 4, next is 0, so the order wraps around.
        int next = (last + 1) % pictures.size();
        if (store.getInt("order_wallpapers", 0) == 1 && pictures.size() > 1) {
            // Any picture but the one shown now.
            next = (last + 1 + sRandom.nextInt(pictures.size() - 1)) % pictures.size();
        }
        DocumentFile picture = pictures.get(next);
        // Saved before the wallpaper is set, so a failed set still moves the order on.
        store.putString("auto_wallpaper_last", picture.getUri().toString());
        // With double wallpapers the value passed is 11 plus the chosen look, so look 2 passes 13.
        int wallpaper = isAutoDouble(ctx) ? 11 + store.getInt("double_auto_wallpaper", 0) : store.getInt("install_auto_wall", 0);
        try {
            // Type 1 sets the picture uncropped; any other type centres it.
            if (SettingsPref.getSetWallType(ctx) == 1) {
                WallpaperHelper.setWallpaperWithoutCrop(ctx, picture.getUri(), wallpaper, true);
            } else {
                WallpaperHelper.setWallpaperCentre(ctx, picture.getUri(), wallpaper, true);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The source's pictures: favourites whose picture is kept, oldest first; a folder's by name. */
    private static List<DocumentFile> getPictures(Context ctx) {
        List<DocumentFile> pictures = new ArrayList<>();
        int source = getSource(ctx);
        if (source == 0) {
            IFile folder = PathHelper.getFavoriteFolder();
            for (ImgObj img : ImgObj.getFavoritesImages()) {
                // A favourite counts only when its file, named sid plus ImgObj.JPEG, is in the
                // favourites folder.
                DocumentFile file = folder.getFile(img.getSid() + ImgObj.JPEG);
                if (file != null && file.exists()) {
                    pictures.add(file);
                }
            }
            return pictures;
        }
        IFile folder = source == 1 ? PathHelper.getDownloadedFolder()
                : TextUtils.isEmpty(getSourceDir(ctx)) ? null : FHelper.parse(getSourceDir(ctx));
        // With no folder or no listing, the list stays empty.
        DocumentFile[] files = folder == null ? null : folder.listFilesWithFilter();
        if (files != null) {
            pictures.addAll(Arrays.asList(files));
            // String.valueOf turns a null name into "null", so the sort never throws. The order is
            // by character code, so "B" comes before "a" and "10" before "9".
            Collections.sort(pictures, (a, b) -> String.valueOf(a.getName()).compareTo(String.valueOf(b.getName())));
        }
        return pictures;
    }

    /** Puts a service of the change in the foreground, with the change's notification. */
    static void startForeground(Service service, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every start; an existing id does not make a second channel.
            service.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL,
                    service.getString(R.string.title_settings_auto_wallpaper), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(service, CHANNEL)
                .setSmallIcon(R.drawable.autowall_notification)
                .setContentTitle(service.getString(R.string.title_settings_auto_wallpaper))
                .setContentText(service.getString(R.string.autowall_running))
                .setOngoing(true)
                .build();
        // id must not be 0, or the service is not put in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on a type is passed, and it must match a type the manifest declares for the
            // service.
            service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            service.startForeground(id, notification);
        }
    }
}
