/*
 * Tests ImageGridFragment inside MainActivity against the ServerRule server. The grid's
 * WeakImagesAdapter keeps loaded pages in a map keyed by page number. The tests check that
 * scrolling, or direct loadNext and loadData calls, put each page under its own key even when a
 * later page is asked for before an earlier page's answer arrives. Other tests cover a warning
 * delivered after the fragment is removed, the AI setting leaving pictures out, the like and rate
 * actions, and the offline error box with retry.
 */
package ru.pelvaFen.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;

import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.Warning;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;

@RunWith(RobolectricTestRunner.class)
public class ImageGridFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void loadsTheNextPageAsTheListScrolls() {
        MainActivity activity = ScreenHelper.startMain();
        ScreenHelper.choose(activity, "Patterns");
        WeakImagesAdapter adapter = (WeakImagesAdapter) ScreenHelper.grid(activity).getAdapter();
        // The count covers the whole section, 150, while only page 0 is loaded.
        assertEquals(150, adapter.getItemCount());
        assertEquals(Collections.singleton(0), adapter.getItems().keySet());

        // Bringing cell 120 up makes the grid ask for page 1, which arrives later.
        ScreenHelper.cell(ScreenHelper.grid(activity), 120);
        ScreenHelper.await(() -> adapter.getItems().containsKey(1));
        // Newest first: the 121st of the section is its 121st picture.
        assertEquals("patterns121", adapter.getItems().get(1).get(120).getSid());
        // Page 1 holds the last 50 of the 150. Its items are looked up by their position in the
        // whole list, 120, not by their place within the page.
        assertEquals(50, adapter.getItems().get(1).size());
    }

    @Test
    public void pagesAskedBeforeTheFirstAnswerComeLandInTheirOwnPlaces() {
        MainActivity activity = ScreenHelper.startMain();
        ScreenHelper.choose(activity, "Patterns");
        // Looked up by tag so that its loading methods can be called directly.
        ImageGridFragment grid = (ImageGridFragment) activity.getSupportFragmentManager().findFragmentByTag(ImageGridFragment.TAG);
        WeakImagesAdapter adapter = (WeakImagesAdapter) ScreenHelper.grid(activity).getAdapter();
        // Page 1 (items 100 to 149) is asked for, then the empty page 2 before page 1's answer.
        for (Runnable page1 : new Runnable[]{() -> grid.loadNext(1), () -> grid.loadData(1)}) {
            // Removing page 1 in each round makes both loadNext(1) and loadData(1) fetch it again.
            adapter.getItems().remove(1);
            page1.run();
            grid.loadNext(2);
            // Page 2 is empty, yet its key still appears once its answer lands.
            ScreenHelper.await(() -> adapter.getItems().containsKey(1) && adapter.getItems().containsKey(2));
            assertEquals("patterns121", adapter.getItems().get(1).get(120).getSid());
        }
    }

    @Test
    public void aWarningThatComesAfterTheGridIsGoneIsKept() {
        MainActivity activity = ScreenHelper.startMain();
        ImageGridFragment grid = (ImageGridFragment) activity.getSupportFragmentManager().findFragmentByTag(ImageGridFragment.TAG);
        List<Callback<ImagesRes>> answers = new ArrayList<>();
        // Replaces the HTTP service with a proxy that records each request's callback, the call's
        // second argument, and never answers, so the test decides when replies arrive.
        ReflectionHelpers.setField(HttpHelper.getInstance(), "mHttpService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpService.class}, (proxy, method, args) -> {
                    answers.add((Callback<ImagesRes>) args[1]);
                    return null;
                }));
        grid.loadData(0);
        grid.loadNext(1);
        // commitNow removes the fragment synchronously, before any answer comes.
        activity.getSupportFragmentManager().beginTransaction().remove(grid).commitNow();
        // Both answers come after the grid is gone, each with a warning.

        ImagesRes res = new ImagesRes();
        // An empty image array with a warning serves as the answer to both requests.
        res.id = new ImgObj[0];
        res.warning = new Warning();
        for (Callback<ImagesRes> answer : answers) {
            answer.success(res, null);
        }
        // The warning lands in the static MainActivity.mWarning, which is cleared so later tests
        // start without it.
        assertEquals(res.warning, MainActivity.mWarning);
        MainActivity.mWarning = null;
    }

    // SettingsActivity keeps the screen size of the first test that opens it: SettingsActivityTest's.
    @Test
    @Config(qualifiers = "xhdpi")
    public void theAIBoxLeavesTheAIPicturesOutOfTheGrid() {
        // Newest first, the "new" grid holds 101, 106, 104 and 108, which is made by AI.
        for (String last : new String[]{"104", "108"}) {
            // Each round clicks the AI box once more and starts a new main screen. The first click
            // leaves 108 out, so 104 is last, and the second click brings 108 back.
            Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.ch_AI).performClick();
            WeakImagesAdapter adapter = (WeakImagesAdapter) ScreenHelper.grid(ScreenHelper.startMain()).getAdapter();
            assertEquals(last, adapter.getItems().get(0).get(adapter.getItemCount() - 1).getSid());
        }
    }

    @Test
    public void theLikeToggleLikesAndUnlikes() {
        MainActivity activity = ScreenHelper.startMain();
        String user = RequestHelper.getIdentificator(activity);
        // Cell 0 of the first grid is image 101.
        View toggle = ScreenHelper.cell(ScreenHelper.grid(activity), 0).findViewById(R.id.tgl_favorite);

        toggle.performClick();
        assertTrue(LikeHelper.isLiked("101"));
        ScreenHelper.await(() -> server.server().favorites(user).contains("101"));
        toggle.performClick();
        assertFalse(LikeHelper.isLiked("101"));
        ScreenHelper.await(() -> server.server().favorites(user).isEmpty());
    }

    @Test
    public void theRateDialogRatesTheImage() {
        MainActivity activity = ScreenHelper.startMain();
        ScreenHelper.cell(ScreenHelper.grid(activity), 1).findViewById(R.id.box_rate).performClick();
        // The dialog appears later, so the test waits for it.
        ScreenHelper.await(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Image 106 has votes, so the dialog shows its rating.
        assertEquals("Its rating: 4.9", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The rating bar is the first child of the dialog's custom view area, where findRatingBar
        // reads it.
        findRatingBar(dialog).setRating(4f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen rating is stored locally for image 106.
        assertEquals(4f, RateHelper.getRate("106"), 0f);
    }

    private static RatingBar findRatingBar(AlertDialog dialog) {
        return (RatingBar) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    @Test
    public void offlineShowsTheErrorBoxAndRetryLoads() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network and the server set to port 1 on the local machine, the first load
        // fails and shows the error box.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HttpHelper.setServer(app, "http://127.0.0.1:1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View error = activity.findViewById(R.id.content_frame).findViewById(R.id.error_box);
        ScreenHelper.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No connection", ((TextView) error.findViewById(R.id.error_message)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Both the network and the test server's address are restored before the retry, so the
        // retry loads the four images of the new grid.
        HttpHelper.setServer(app, server.server().address());
        error.findViewById(R.id.btn_retry).performClick();
        ScreenHelper.await(() -> ScreenHelper.grid(activity).getAdapter().getItemCount() == 4);
        // The error box is hidden once the grid has its items.
        assertEquals(View.GONE, error.getVisibility());
    }
}
