/*
 * Gives the auto wallpaper tests fixed input and a tolerant colour check: every picture is a
 * solid-colour JPEG, so a wallpaper made from it can be judged by one pixel within a small margin.
 * The setup helpers put AsyncTask and WorkManager work on the calling thread, so results are there
 * as soon as the triggering call or looper idle returns.
 */
package ru.pelvaFen.wallpapers.auto;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import ru.pelvaFen.ShadowWallpapers;

/** What the auto change's tests share: pictures of one colour, and WorkManager run in place. */
public class AutoWallpapers {

    public static void jpeg(File dir, String name, int colour) throws IOException {
        // 120 by 240 bitmap filled with the one colour; the folder is created if missing, and a
        // file of the same name is overwritten.
        Bitmap bitmap = Bitmap.createBitmap(120, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // JPEG is lossy, so the decoded channels can differ slightly from the colour;
            // assertColour allows for that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Wallpapers are recorded afresh and set in place; the source is a folder of one picture. */
    public static void oneFolderPicture(Context context, int colour) throws IOException {
        ShadowWallpapers.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = new File(context.getCacheDir(), "pictures");
        jpeg(folder, "a.jpg", colour);
        // Source 2 takes its pictures from the folder given by setSourceDir.
        AutoWallpaperHelper.setSource(context, 2);
        AutoWallpaperHelper.setSourceDir(context, folder.getPath());
    }

    /** A WorkManager with an in-memory database that runs its work on the calling thread. */
    public static void useTestWorkManager(Context context) {
        Executor now = Runnable::run;
        Configuration config = new Configuration.Builder().setExecutor(now).setTaskExecutor(now)
                .setDefaultProcessName(context.getPackageName()).build();
        // setDelegate makes this instance the one WorkManager.getInstance returns, so a test that
        // calls this must set the delegate back to null afterwards, as WallTaskServiceTest's
        // tearDown does.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(now), true));
    }

    public static void assertColour(int expected, Bitmap wallpaper) {
        // Only the centre pixel is read, and each channel may be off by up to 8: expected blue (0,
        // 0, 255) passes with a read of (3, 5, 249).
        int actual = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 8);
        assertEquals(message, Color.green(expected), Color.green(actual), 8);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 8);
    }
}
