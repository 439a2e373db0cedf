/*
 * Tests SetWallActivity's wallpaper setting: fixed and scroll modes, the home, lock and both
 * targets, the double looks on the free and subscribed tiers, the saved mode, toggling the bars,
 * the set-as chooser, and deleting a fetched file. Each test paints a JPEG of stripes into the
 * cache dir and opens the activity through SetWallActivity.open from a host activity. It then
 * reads the bitmaps ShadowWallpapers captured for each flag. AsyncTasks run inline and idle()
 * drains the main looper, so that work finishes before the assertions; Picasso's own threads need
 * waitUntil instead.
 */
package ru.pelvaFen.ui.activities;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpapers.class)
public class SetWallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The real screen size is what the set bitmaps' height and aspect are compared against.
     */
    private final int screenWidth = SettingsPref.getRealScreenWidth(app);
    private final int screenHeight = SettingsPref.getRealScreenHeight(app);

    @Before
    public void runTasksInPlace() {
        // The captured wallpapers are static, so they are cleared before each test and again
        // between loop passes.
        clearWallpapers();
        // Each AsyncTask runs on the thread that executes it, so its result is ready after the
        // next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() {
        // The shared Picasso instance and the static subscription status would otherwise carry
        // into the next test.
        PicassoHelper.getInstance().shutdown();
        FonApplication.SUBSCRIBED_STATUS = 0;
    }

    @Test
    public void fixedModeSetsTheChosenPartOnTheButtonsTarget() throws IOException {
        // The bitmap is 900x300 with three stripes of 300 columns each: red, then green, then
        // blue.
        Uri uri = jpeg("stripes.jpg", 900, 300, Color.RED, Color.GREEN, Color.BLUE);
        int[] buttons = {R.id.screen_both, R.id.screen_home, R.id.screen_lock};
        // Each target is a bitmask, and both screens is FLAG_SYSTEM | FLAG_LOCK.
        int[] targets = {FLAG_SYSTEM | FLAG_LOCK, FLAG_SYSTEM, FLAG_LOCK};
        for (int i = 0; i < buttons.length; i++) {
            clearWallpapers();
            SetWallActivity activity = open(uri, false);
            View image = activity.findViewById(R.id.image);
            // The image view is laid out exactly one screen high.
            assertEquals(screenHeight, image.getLayoutParams().height);
            // One screen high the picture is about three screens wide: centred, its green middle shows;
            // dragged right, its red left end.
            drag(image, 2000);
            // Tapping the title opens the menu of targets.
            activity.findViewById(R.id.action_bar_title).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_install).getVisibility());
            activity.findViewById(buttons[i]).performClick();
            idle();

            assertTrue(activity.isFinishing());
            for (int which : new int[]{FLAG_SYSTEM, FLAG_LOCK}) {
                Bitmap set = wallpaper(which);
                // A flag outside the button's target must stay unset, which reads as null.
                if ((targets[i] & which) == 0) {
                    assertNull(set);
                } else {
                    assertEquals(screenHeight, set.getHeight());
                    // The expected width is the image view's width scaled to screen height. The
                    // view is one screen high, so a picture about three screens wide gives about 3
                    // × screenHeight, within 1.5 px for rounding.
                    assertEquals(image.getWidth() * screenHeight / (float) image.getHeight(), set.getWidth(), 1.5f);
                    assertColour(Color.RED, set.getPixel(set.getWidth() - 2, set.getHeight() / 2));
                }
            }
        }
    }

    @Test
    public void scrollModeSetsTheSpanUnderTheFrame() throws Exception {
        SetWallActivity activity = open(jpeg("wide.jpg", 1600, 400, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW), false);
        // Scroll mode replaces the image view with a frame, which Picasso fills asynchronously,
        // hence the wait.
        activity.findViewById(R.id.set_wall_notfix).performClick();
        View frame = activity.findViewById(R.id.frame);
        waitUntil(() -> frame.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());

        // The frame is dragged by 30% of the screen width.
        drag(frame, screenWidth * 0.3f);
        idle();
        activity.findViewById(R.id.screen_both).performClick();
        idle();

        // The frame spans two screens at the preview's scale: about 540 of the 1600 columns, here
        // from about 480, so green then blue.
        Bitmap set = wallpaper(FLAG_SYSTEM);
        // assertSame requires the very same Bitmap object for both screens, not just an equal
        // picture.
        assertSame(set, wallpaper(FLAG_LOCK));
        assertEquals(screenHeight, set.getHeight());
        // An aspect of 2 × screenWidth / screenHeight, within 0.05, means the set span is two
        // screens wide.
        assertEquals(2f * screenWidth / screenHeight, (float) set.getWidth() / set.getHeight(), 0.05f);
        // Pixels are sampled at 10% and 90% of the width, mid-height, clear of the stripe edges.
        assertColour(Color.GREEN, set.getPixel(set.getWidth() / 10, set.getHeight() / 2));
        assertColour(Color.BLUE, set.getPixel(set.getWidth() * 9 / 10, set.getHeight() / 2));
    }

    @Test
    public void scrollModeRefusesATallPicture() throws IOException {
        // A 300x600 picture is taller than wide.
        SetWallActivity activity = open(jpeg("tall.jpg", 300, 600, Color.RED), false);
        activity.findViewById(R.id.set_wall_notfix).performClick();

        assertEquals(app.getString(R.string.not_scroll_wall), ShadowToast.getTextOfLatestToast());
        // Scroll mode is refused, so the activity stays in fixed mode with the image view shown.
        assertTrue(activity.findViewById(R.id.set_wall_fix).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_type).getVisibility());
    }

    @Test
    public void doubleGreyAndSepiaGiveTheHomeScreenThatLook() throws IOException {
        // For this colour, grey gives 0.213×200 + 0.715×60 + 0.072×30 = 87.7, which rounds to 88
        // on each channel.
        int colour = Color.rgb(200, 60, 30);
        Uri uri = jpeg("plain.jpg", 300, 600, colour);
        int[] looks = {R.id.screen_double_grey, R.id.screen_double_sepia};
        // Grey weighs the channels .213/.715/.072; sepia's rows give (130, 116, 90) for this colour.
        int[] expected = {Color.rgb(88, 88, 88), Color.rgb(130, 116, 90)};
        for (int i = 0; i < looks.length; i++) {
            clearWallpapers();
            SetWallActivity activity = open(uri, false);
            activity.findViewById(R.id.action_bar_title).performClick();
            // screen_double opens the menu of double looks.
            activity.findViewById(R.id.screen_double).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_double).getVisibility());
            activity.findViewById(looks[i]).performClick();
            idle();

            Bitmap lock = wallpaper(FLAG_LOCK);
            Bitmap home = wallpaper(FLAG_SYSTEM);
            // The lock screen keeps the plain colour; only the home screen gets the look.
            assertColour(colour, lock.getPixel(lock.getWidth() / 2, lock.getHeight() / 2));
            assertColour(expected[i], home.getPixel(home.getWidth() / 2, home.getHeight() / 2));
        }
    }

    @Test
    public void onTheFreeTierTheOtherLooksOpenTheProAppOrAreHidden() throws IOException {
        Uri uri = jpeg("plain.jpg", 300, 600, Color.RED);
        SetWallActivity activity = open(uri, false);
        // With no pro app configured, the free tier hides the pro looks.
        assertEquals(View.GONE, activity.findViewById(R.id.screen_double_sketch).getVisibility());

        // Once a pro app is named, the pro looks show and open its store page instead of setting
        // anything.
        ConfigHelper.setPro("ru.pelvaFen.pro");
        activity = open(uri, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_double_pro1).getVisibility());
        activity.findViewById(R.id.screen_double_sketch).performClick();
        idle();

        assertEquals("market://details?id=ru.pelvaFen.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        // Nothing is set and the activity stays open.
        assertNull(wallpaper(FLAG_SYSTEM));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void whenSubscribedEveryOtherLookChangesTheHomeScreen() throws IOException {
        // A subscription hides the pro prompt and lets every listed look apply.
        FonApplication.SUBSCRIBED_STATUS = 1;
        Uri uri = jpeg("stripes.jpg", 300, 600, Color.RED, Color.GREEN, Color.BLUE);
        int[] looks = {R.id.screen_double_sketch, R.id.screen_double_negative, R.id.screen_double_blur,
                R.id.screen_double_blur_grey, R.id.screen_double_pixel, R.id.screen_double_pixel_grey,
                R.id.screen_double_diagonal, R.id.screen_double_out_bars};
        for (int look : looks) {
            clearWallpapers();
            SetWallActivity activity = open(uri, false);
            assertEquals(View.GONE, activity.findViewById(R.id.screen_double_pro1).getVisibility());
            activity.findViewById(look).performClick();
            idle();

            Bitmap lock = wallpaper(FLAG_LOCK);
            Bitmap home = wallpaper(FLAG_SYSTEM);
            // The look's resource name is the assertion message, so a failure names the look.
            assertNotNull(activity.getResources().getResourceEntryName(look), home);
            assertEquals(lock.getWidth(), home.getWidth());
            // Home has the lock bitmap's width but not its pixels, so the look changed the
            // picture.
            assertFalse(activity.getResources().getResourceEntryName(look), home.sameAs(lock));
        }
    }

    @Test
    public void opensInTheSavedModeTapTogglesTheBarsAndOtherOffersSetAs() throws Exception {
        // Saved type 1 makes the activity open in scroll mode.
        SettingsPref.setSetWallType(app, 1);
        Uri uri = jpeg("wide.jpg", 1600, 400, Color.RED, Color.GREEN);
        SetWallActivity activity = open(uri, false);
        assertTrue(activity.findViewById(R.id.set_wall_notfix).isSelected());
        waitUntil(() -> activity.findViewById(R.id.frame).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.set_wall_fix).performClick();
        View image = activity.findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // One tap on the image hides the toolbar and resize panel, and a second tap shows them
        // again.
        image.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rezise_panel).getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rezise_panel).getVisibility());

        // Set other offers a chooser wrapping an ATTACH_DATA intent for the same URI.
        activity.findViewById(R.id.set_other).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(uri, setAs.getData());
    }

    @Test
    public void aFileFetchedOnlyToBeSetIsDeletedUnlessFilesAreKept() throws IOException {
        // With keeping files turned off, a file fetched only to be set is removed after use.
        SettingsHelper.saveSaveFile(app, false);
        Uri picked = jpeg("picked.jpg", 300, 600, Color.RED);
        Uri fetched = jpeg("fetched.jpg", 300, 600, Color.RED);

        // The picked file is opened with downActivity false and the fetched one with true; both
        // are set on the home screen.
        open(picked, false).findViewById(R.id.screen_home).performClick();
        open(fetched, true).findViewById(R.id.screen_home).performClick();
        idle();

        assertNotNull(wallpaper(FLAG_SYSTEM));
        assertTrue(new File(picked.getPath()).exists());
        // Only the file opened with downActivity true is gone.
        assertFalse(new File(fetched.getPath()).exists());
    }

    // A JPEG of equal vertical stripes in the given colours.
    private Uri jpeg(String name, int width, int height, int... colours) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < colours.length; i++) {
            paint.setColor(colours[i]);
            // Integer division places the stripe edges. For width 900 and three colours they are
            // 0–300, 300–600 and 600–900, so the last stripe ends exactly at the width.
            canvas.drawRect(width * i / colours.length, 0, width * (i + 1) / colours.length, height, paint);
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, which is why assertColour allows 8 per channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    private SetWallActivity open(Uri uri, boolean downActivity) {
        // A bare host activity receives the start request, whose intent is then read back and used
        // to build the activity under test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SetWallActivity.open(host, uri, Color.DKGRAY, downActivity);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup() runs create, start and resume with the captured intent.
        SetWallActivity activity = Robolectric.buildActivity(SetWallActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void clearWallpapers() {
        ShadowWallpapers.clear();
    }

    private static Bitmap wallpaper(int which) {
        // Any flag other than FLAG_SYSTEM reads the lock bitmap.
        return which == FLAG_SYSTEM ? ShadowWallpapers.home : ShadowWallpapers.lock;
    }

    private static void drag(View view, float dx) {
        // Every event shares down time t, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        float x = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Four moves cover a quarter of dx each, 10 ms apart, then UP comes at +50 ms. For dx
        // 2000, x goes 510, 1010, 1510, 2010.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, x + dx * step / 4, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    private static void idle() {
        // Runs the tasks due now without moving the looper's clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Picasso decodes the scroll preview on its own threads and hands it back after a delay.
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 400 passes, each sleeping 10 ms of real time and advancing the
        // looper 50 ms, about 4 s real and 20 s looper time in all.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The final check fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    private static void assertColour(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        // Each channel may differ by up to 8; alpha is not compared.
        assertEquals(message, Color.red(expected), Color.red(actual), 8);
        assertEquals(message, Color.green(expected), Color.green(actual), 8);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 8);
    }
}
