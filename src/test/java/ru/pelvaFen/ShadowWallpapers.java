package ru.pelvaFen;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the bitmap set on each screen. Robolectric's own ShadowWallpaperManager names a class
 * of SDK 36 and does not load on SDK 35.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpapers {
    public static Bitmap home;
    public static Bitmap lock;

    /**
     * The fields are static and outlive a test, so call this between tests to keep one test's
     * wallpapers out of the next.
     */
    public static void clear() {
        home = null;
        lock = null;
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        // which is a bit mask, so one call with both flags sets home and lock.
        if ((which & FLAG_SYSTEM) != 0) {
            home = bitmap;
        }
        if ((which & FLAG_LOCK) != 0) {
            lock = bitmap;
        }
        return 1;
    }
}
