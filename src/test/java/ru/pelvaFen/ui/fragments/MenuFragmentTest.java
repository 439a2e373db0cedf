/*
 * Robolectric tests of MainActivity's side menu against the local test server that ServerRule
 * provides: sorting of the sections, the no-ads switch row, pull-to-refresh, a failed section
 * request, and the Favourite and Downloaded badges. Most tests start the activity through
 * ScreenHelper and read the menu adapter back as plain "title downloads" strings, so they compare
 * what the list holds rather than what is drawn. Results that arrive later are waited for with
 * ScreenHelper.await until a condition holds.
 */
package ru.pelvaFen.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The server's sections as the menu lists them, with their downloads. */
    private static List<String> sections(MainActivity activity) {
        // Rows of any type other than 0 are skipped, and each kept row becomes its title and
        // download count joined by a space, e.g. "Space 450", so one list equality checks both the
        // order and the numbers.
        SectionAdapter adapter = (SectionAdapter) ScreenHelper.menu(activity).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Section section = adapter.getItemByPosition(i);
            if (section.getType() == 0) {
                rows.add(section.getTitle() + " " + section.getDown());
            }
        }
        return rows;
    }

    @Test
    public void sortsByDownloadsAndByName() {
        MainActivity activity = ScreenHelper.startMain();

        // Sorting by count puts the most downloads first (1385, 450, 280, 255, 58); the alphabetic
        // sort then reorders the same five rows by title, and each count stays with its own row.
        activity.findViewById(R.id.btn_sort_count).performClick();
        assertEquals(Arrays.asList("Patterns 1385", "Space 450", "Cities 280", "Nature 255", "Abstract 58"), sections(activity));
        activity.findViewById(R.id.btn_sort_alphabet).performClick();
        assertEquals(Arrays.asList("Abstract 58", "Cities 280", "Nature 255", "Patterns 1385", "Space 450"), sections(activity));
    }

    /** The side menu's menu row: "No ads", while off, leads to the settings once for a touch. */
    @Test
    public void theMenuRowsNoAdsSwitchActsOnceForATouch() {
        MainActivity activity = ScreenHelper.startMain();
        // The session counter is pushed one past AD_SHOW before the row is bound, so the binding
        // below sees it past that limit.
        FonApplication.mCountSessionApp = FonApplication.AD_SHOW + 1;
        // The popup_example layout is inflated without a parent and bound by hand through a
        // MenuHolder, so the test can touch the switch directly instead of scrolling the menu to
        // reach its row.
        View row = activity.getLayoutInflater().inflate(R.layout.popup_example, null);
        ((SectionAdapter) ScreenHelper.menu(activity).getAdapter()).bindMenu(new SectionAdapter.MenuHolder(row, activity));
        // Activities started while MainActivity came up are cleared, so the first one read below
        // can only come from the touch.
        shadowOf(activity).clearNextStartedActivities();
        // Down, move and up are sent as one gesture; the two asserts then require exactly one
        // started activity, SettingsActivity, with nothing after it.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            row.findViewById(R.id.switchRemoveAds).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        }
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshReloadsTheSectionsFromTheServer() throws Exception {
        MainActivity activity = ScreenHelper.startMain();
        // A minute later, an image of Abstract was downloaded meanwhile.
        new DataStoreEditor(activity).putLong("menu_last_updated", 0L);
        // A /down request for id 108 with img=no makes the server count one more download without
        // sending an image; the body is read to the end so the request has completed before the
        // refresh.
        try (InputStream in = new URL(server.server().address() + "/down?id=108&img=no").openStream()) {
            in.readAllBytes();
        }

        SwipeRefreshLayout swipe = activity.findViewById(R.id.menu_frame).findViewById(R.id.swipe_refresh);
        // The refresh listener sits in the private field mListener, so it is read by reflection
        // and called directly, which runs the refresh without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Abstract reads 58 before the refresh; 59 can only come from a reload that asked the
        // server again.
        ScreenHelper.await(() -> sections(activity).contains("Abstract 59"));
    }

    @Test
    public void aFailedSectionRequestTakesTheProgressAway() {
        DataStoreEditor store = new DataStoreEditor(RuntimeEnvironment.getApplication());
        // Nothing listens on port 1 of the loopback address, so the section request is bound to
        // fail.
        HttpHelper.setServer(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        View menu = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.menu_frame);
        // The request is sent (its language stored) and has failed.
        ScreenHelper.await(() -> store.getString("menu_last_lang", null) != null
                && menu.findViewById(R.id.rlProgress).getVisibility() == View.GONE);
        // After the failure the progress view is gone and the swipe layout still accepts a pull,
        // so a refresh can be tried again.
        assertTrue(menu.findViewById(R.id.swipe_refresh).isEnabled());
    }

    @Test
    public void badgesFollowLikesAndDownloadsAndARowShowsItsSection() {
        MainActivity activity = ScreenHelper.startMain();
        // Both badges start at "0"; liking image 102 and then recording it as downloaded each
        // raise their own badge to "1", and the test waits because the counts change after the
        // call returns.
        assertEquals("0", ScreenHelper.badge(activity, "Favourite"));
        ImgObj image = new ImgObj();
        image.setSid("102");
        LikeHelper.like(activity, image);
        ScreenHelper.await(() -> ScreenHelper.badge(activity, "Favourite").equals("1"));
        LoadedImgHelper.downloaded(activity, image);
        ScreenHelper.await(() -> ScreenHelper.badge(activity, "Downloaded").equals("1"));

        // Choosing Nature puts its title in the action bar and fills the grid with that section's
        // three images.
        ScreenHelper.choose(activity, "Nature");
        assertEquals("Nature", activity.getSupportActionBar().getTitle());
        assertEquals(3, ScreenHelper.grid(activity).getAdapter().getItemCount());
    }
}
