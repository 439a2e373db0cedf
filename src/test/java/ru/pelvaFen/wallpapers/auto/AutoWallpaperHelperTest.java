/*
 * Robolectric tests of the automatic wallpaper change; ShadowWallpapers records the home and lock
 * bitmaps that are set, and native graphics let the JPEGs decode to real pixels. The first test
 * drives ForegroundService's timer over sources 0, 1 and 2 and then an empty folder. The second
 * calls AutoWallpaperHelper.changeWallpaper directly to check in-turn order, random order without
 * repeats, and the double look. Each source is filled with pictures of distinct solid colours, so
 * the colour of a wallpaper tells which file was chosen.
 */
package ru.pelvaFen.wallpapers.auto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.wallpapers.auto.AutoWallpapers.assertColour;
import static ru.pelvaFen.wallpapers.auto.AutoWallpapers.jpeg;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DataStoreEditor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpapers.class)
public class AutoWallpaperHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataStoreEditor store = new DataStoreEditor(app);

    @Before
    public void setUp() {
        // ShadowWallpapers keeps the set wallpapers in static fields, so they are cleared before
        // each test and before each round.
        ShadowWallpapers.clear();
        // AsyncTask work runs at once on the thread that executes it, so a change is finished by
        // the time its call or looper idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void theServicesTimerSetsAPictureOfTheChosenSourceAndAnEmptySourceSetsNothing() throws IOException {
        File folder = new File(app.getCacheDir(), "mine");
        jpeg(new File(app.getFilesDir(), "favorite"), "7.jpg", Color.RED);
        jpeg(new File(app.getFilesDir(), "favorite"), "8.jpg", Color.YELLOW);
        // Source 0 must give red, the picture of the liked and saved favourite 7; yellow would
        // mean it took 8.jpg from the same folder. Source 1 reads sPathFolder (green) and source 2
        // the chosen folder (blue).
        jpeg(new File(FonApplication.sPathFolder), "9.jpg", Color.GREEN);
        jpeg(folder, "a.jpg", Color.BLUE);
        ImgObj favourite = new ImgObj();
        favourite.setSid("7");
        favourite.liked(true);
        favourite.save();
        // 8.jpg is a picture left from a favourite that is no more.
        store.putInt("countAutoWall", 2);
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; the same running
        // service then serves every round.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);

        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int source = 0; source < 3; source++) {
            ShadowWallpapers.clear();
            // Source and folder are changed while the service keeps running, so each round checks
            // that the next tick reads the current settings, and that home and lock get the same
            // picture.
            AutoWallpaperHelper.setSource(app, source);
            AutoWallpaperHelper.setSourceDir(app, folder.getPath());
            waitMinutes(1);
            assertNull(ShadowWallpapers.home);
            waitMinutes(1);
            assertColour(colours[source], ShadowWallpapers.home);
            assertColour(colours[source], ShadowWallpapers.lock);
        }

        ShadowWallpapers.clear();
        // A folder that holds no picture leaves nothing to choose: two minutes pass with no
        // wallpaper set, and a direct change returns false.
        AutoWallpaperHelper.setSourceDir(app, new File(app.getCacheDir(), "empty").getPath());
        waitMinutes(2);
        assertNull(ShadowWallpapers.home);
        assertFalse(AutoWallpaperHelper.changeWallpaper(app));
        // Destroyed so its timer does not outlive this test.
        service.destroy();
    }

    @Test
    public void inTurnGoesByNameRandomNeverRepeatsAndDoubleGivesTheHomeScreenItsLook() throws IOException {
        File folder = new File(app.getCacheDir(), "turns");
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colours.length; i++) {
            // Files are written in reverse, p2 blue first and p0 red last, so the in-turn order
            // red, green, blue can only come from the names, not from the order of writing.
            jpeg(folder, "p" + (2 - i) + ".jpg", colours[2 - i]);
        }
        AutoWallpaperHelper.setSource(app, 2);
        AutoWallpaperHelper.setSourceDir(app, folder.getPath());
        // With install_auto_wall at 1 only the home screen changes, as the null lock in every turn
        // shows.
        store.putInt("install_auto_wall", 1);
        // Four turns wrap round: turn % 3 gives 0, 1, 2, 0, i.e. red, green, blue, then red again.
        for (int turn = 0; turn < 4; turn++) {
            assertTrue(AutoWallpaperHelper.changeWallpaper(app));
            assertColour(colours[turn % 3], ShadowWallpapers.home);
            assertNull(ShadowWallpapers.lock);
        }

        // order_wallpapers at 1 selects random order; in six changes each stored
        // auto_wallpaper_last must differ from the one before it.
        store.putInt("order_wallpapers", 1);
        for (int turn = 0; turn < 6; turn++) {
            String shown = store.getString("auto_wallpaper_last", "");
            AutoWallpaperHelper.changeWallpaper(app);
            assertNotEquals(shown, store.getString("auto_wallpaper_last", ""));
        }

        // Look 0 of double_wallpaper is grey: the lock screen keeps the colour.
        AutoWallpaperHelper.saveAutoDouble(app, true);
        AutoWallpaperHelper.changeWallpaper(app);
        // Whichever picture comes up, it is pure red, green or blue with a spread near 255, so the
        // lock keeps its colour (over 150) while the home is grey (under 8), with room for JPEG
        // error.
        assertTrue(spread(ShadowWallpapers.lock.getPixel(10, 10)) > 150);
        assertTrue(spread(ShadowWallpapers.home.getPixel(10, 10)) < 8);
    }

    /**
     * Distance between the highest and lowest channel: pure red (255, 0, 0) gives 255 - 0 = 255,
     * and a grey (128, 128, 128) gives 0.
     */
    private static int spread(int colour) {
        int[] c = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        return Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2]));
    }

    private static void waitMinutes(int minutes) {
        // Moves the main looper's clock forward by the given minutes and runs every task that
        // falls due in that span, which is how the service's timer is made to tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }
}
