/*
 * Drives PreviewImageActivity from a MainActivity started by ScreenHelper against ServerRule's
 * server. The tests cover opening on a tapped cell, a failed load, paging past the loaded page,
 * like, download and set, share, info, slide show and similar, shake paging, and the left-hand
 * button layout. page() reaches the fragment the pager shows, and title() reads the custom toolbar
 * title, which holds the picture's id. Static state on the activity, mItems and
 * isSlideShowRunning, is read directly after interactions.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.databinding.ActivityPreviewImageLeftBinding;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.fragments.PreviewImageFragment;
import ru.pelvaFen.ui.widgets.TouchImageView;

@RunWith(RobolectricTestRunner.class)
public class PreviewImageActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Asks the pager's adapter for the fragment at the current position; its view holds the image
     * and spinner the tests inspect.
     */
    private static PreviewImageFragment page(PreviewImageActivity preview) {
        ViewPager pager = preview.findViewById(R.id.pager);
        return (PreviewImageFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String title(PreviewImageActivity preview) {
        return ((TextView) preview.findViewById(R.id.action_bar_title)).getText().toString();
    }

    @Test
    public void aTappedCellOpensOnItsPicture() {
        // Index 2 is the third cell of the New grid, which lists 101, 106, 104 and 108, hence the
        // title 104.
        PreviewImageActivity preview = ScreenHelper.preview(ScreenHelper.startMain(), 2);
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("104", title(preview));
        TouchImageView image = page(preview).getView().findViewById(R.id.image);
        // The picture loads asynchronously, so the test waits for a drawable before checking
        // visibility.
        ScreenHelper.await(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void aPictureThatFailsToLoadStopsTheSpinnerAndSaysSo() {
        MainActivity main = ScreenHelper.startMain();
        // Requests now go to a loopback port where no server listens, so the picture load fails.
        HttpHelper.setServer(main, "http://127.0.0.1:1");
        PreviewImageActivity preview = ScreenHelper.preview(main, 0);
        ScreenHelper.await(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        // Past the delay after which a picture still loading shows the spinner.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The spinner must still be GONE after the main looper's clock has moved past its delayed
        // show.
        assertEquals(View.GONE, page(preview).getView().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void pagingPastTheLoadedPageLoadsTheNextFromTheServer() {
        MainActivity main = ScreenHelper.startMain();
        ScreenHelper.choose(main, "Patterns");
        // The server's names count from 1, so position 99 holds patterns100 and position n holds
        // patterns(n+1).
        PreviewImageActivity preview = ScreenHelper.preview(main, 99);
        assertEquals("patterns100", title(preview));

        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(100);
        ScreenHelper.await(() -> "patterns101".equals(title(preview)));
        // mItems is keyed by page from 0, so key 1 is the fetched second page, holding 50 items.
        assertEquals(50, PreviewImageActivity.mItems.get(1).size());
    }

    @Test
    public void likesDownloadsAndSetsThePicture() {
        PreviewImageActivity preview = ScreenHelper.preview(ScreenHelper.startMain(), 0);
        View like = preview.findViewById(R.id.add_favorite);
        View unlike = preview.findViewById(R.id.delete_favorite);
        // Liking hides the like button, and unliking shows it again.
        like.performClick();
        assertTrue(LikeHelper.isLiked("101"));
        assertEquals(View.GONE, like.getVisibility());
        unlike.performClick();
        assertFalse(LikeHelper.isLiked("101"));
        assertEquals(View.VISIBLE, like.getVisibility());

        // The server's count is read before the click, so the later assertion checks that exactly
        // one download was recorded.
        int downloads = server.server().downloads("101");
        preview.findViewById(R.id.download).performClick();
        ScreenHelper.await(() -> "Saved to Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh install's picture size is "My screen": the screen's own.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(PathHelper.getDownloadedFolder().getFile("101.jpg").getUri().getPath(), size);
        assertEquals("320x470", size.outWidth + "x" + size.outHeight);
        assertTrue(LoadedImgHelper.isDownloaded(page(preview).mImgObj));
        // The server recorded the download as well as the local record.
        assertEquals(downloads + 1, server.server().downloads("101"));

        preview.findViewById(R.id.ic_set_wallpaper).performClick();
        // Setting the wallpaper starts SetWallActivity with the downloaded file's URI.
        Intent set = shadowOf(preview).getNextStartedActivity();
        assertEquals(SetWallActivity.class.getName(), set.getComponent().getClassName());
        assertTrue(set.getData().toString().endsWith("101.jpg"));
    }

    @Test
    public void sharesShowsInfoAndSimilarAndRunsASlideShow() {
        MainActivity main = ScreenHelper.startMain();
        PreviewImageActivity preview = ScreenHelper.preview(main, 0);
        TouchImageView image = page(preview).getView().findViewById(R.id.image);
        ScreenHelper.await(() -> image.getDrawable() != null);

        // clickMenuItem runs the activity's menu item handler as a tap would.
        shadowOf(preview).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The picture is shared through a content URI, not a file URI.
        assertEquals("content", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());

        preview.findViewById(R.id.btn_info).performClick();
        assertEquals("ID 101 · likes 40 · downloads 120 · rating 4.7",
                ((TextView) preview.findViewById(R.id.info_text)).getText().toString());

        shadowOf(preview).clickMenuItem(R.id.action_slideshow);
        ViewPager pager = preview.findViewById(R.id.pager);
        // The slide show moves the pager on by itself, so the test waits for position 1.
        ScreenHelper.await(() -> pager.getCurrentItem() == 1);
        preview.findViewById(R.id.fab).performClick();
        // The fab stops the show and clears the static flag.
        assertFalse(PreviewImageActivity.isSlideShowRunning);

        preview.findViewById(R.id.btn_similar).performClick();
        Intent similar = shadowOf(preview).getNextStartedActivity();
        // Similar finishes the preview and returns the id to MainActivity in an intent.
        assertTrue(preview.isFinishing());
        // The slide show went on to image 106: blue like 102 and in Space like 107.
        assertEquals("106", similar.getStringExtra(MainActivity.EXTRA_SIMILAR));
        RecyclerView before = ScreenHelper.grid(main);
        // The started intent is only recorded, so it is delivered to MainActivity by calling
        // onNewIntent directly.
        main.onNewIntent(similar);
        // Similar results arrive in a new RecyclerView, so the wait needs both a different grid
        // and items in it.
        ScreenHelper.await(() -> ScreenHelper.grid(main) != before && ScreenHelper.grid(main).getAdapter().getItemCount() > 0);
        assertEquals("Similar", main.getSupportActionBar().getTitle());
        HashMap<Integer, ImgObj> similarPage = ((WeakImagesAdapter) ScreenHelper.grid(main).getAdapter()).getItems().get(0);
        // The similar page holds 102 first, then 107.
        assertEquals("102", similarPage.get(0).getSid());
        assertEquals("107", similarPage.get(1).getSid());
    }

    // SettingsActivity keeps the screen size of the first test that opens it: SettingsActivityTest's.
    @Test
    @Config(qualifiers = "xhdpi")
    public void aShakeMovesToTheNextPictureOnlyWhileTheBoxIsOn() {
        MainActivity main = ScreenHelper.startMain();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered so the preview finds one to listen to.
        shadowOf(main.getSystemService(SensorManager.class)).addSensor(accelerometer);
        // Each pass clicks the checkbox once, toggling the saved setting. The first pass turns
        // shake on, so the pager moves to 1; the second turns it off, so it stays at 0.
        for (int shaken : new int[]{1, 0}) {
            // A fresh SettingsActivity is set up in each pass to reach the checkbox.
            Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.ch_shake_mode).performClick();
            PreviewImageActivity preview = ScreenHelper.preview(main, 0);
            // One shake: two jolts half a second apart (sensor time, ns).
            for (long time : new long[]{5_000_000_000L, 5_500_000_000L}) {
                // Each event adds a z reading of 30 to gravity on y and goes to every listener
                // registered for the accelerometer.
                shadowOf(preview.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder
                        .newBuilder(accelerometer, new float[]{0, 9.8f, 30}).setTimestamp(time).build(), accelerometer);
            }
            // The expected position equals the pass value: 1 while shake is on, 0 while off.
            assertEquals(shaken, ((ViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void theButtonsGoLeftWhenTheSettingIsOn() {
        MainActivity main = ScreenHelper.startMain();
        // The setting is saved before the preview opens so that it inflates the left-hand layout.
        SettingsPref.setBtnDownloadingPosition(main, true);
        PreviewImageActivity preview = ScreenHelper.preview(main, 0);
        View root = ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        // The binding attached to the content root shows which layout was inflated.
        assertTrue(DataBindingUtil.getBinding(root) instanceof ActivityPreviewImageLeftBinding);
        View actions = preview.findViewById(R.id.btn_actions);
        // The action buttons' right edge lies in the left half of the screen.
        assertTrue(actions.getRight() < root.getWidth() / 2);

        preview.findViewById(R.id.add_favorite).performClick();
        // The like button still works in the left-hand layout.
        assertTrue(LikeHelper.isLiked("101"));
    }
}
