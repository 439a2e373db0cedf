package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.helpers.AdsController;
import ru.pelvaFen.net.entities.AdsEntity;
import ru.pelvaFen.ui.adapters.SectionAdapter;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.wallpapers.push.PushHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void opensWithTheServersSectionsAfterTheFixedRowsAndTheNewImages() {
        MainActivity activity = ScreenHelper.startMain();

        SectionAdapter sections = (SectionAdapter) ScreenHelper.menu(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sections.getItemCount(); i++) {
            titles.add(sections.getItemByPosition(i).getTitle());
        }
        // The server names a pro app, so the subscription's Premium row leads.
        assertEquals(Arrays.asList("Premium", "Favourite", "Downloaded", "Best", "New",
                "Abstract", "Cities", "Nature", "Patterns", "Space"), titles);

        // The New section is the one open at launch.
        assertEquals("New", activity.getSupportActionBar().getTitle());
        RecyclerView grid = ScreenHelper.grid(activity);
        WeakImagesAdapter images = (WeakImagesAdapter) grid.getAdapter();
        // The catalogue's images of the last 30 days, newest first.
        assertEquals(4, images.getItemCount());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Page 0 of the adapter's pages, keyed by position.
            ids.add(images.getItems().get(0).get(i).getSid());
        }
        assertEquals(Arrays.asList("101", "106", "104", "108"), ids);
    }

    /** The toolbar's app menu (popup_example): a row opens what it names and closes the menu. */
    @Test
    public void theAppMenuRowsOpenWhatTheyName() {
        MainActivity activity = ScreenHelper.startMain();
        // tapAppMenu opens the popup, clicks the row and returns the popup.
        PopupWindow popup = ScreenHelper.tapAppMenu(activity, R.id.action_website);
        assertFalse(popup.isShowing());
        assertEquals("https://wallpapers.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The server's section list named the pro app and the developer's page.
        ScreenHelper.tapAppMenu(activity, R.id.action_pro);
        assertEquals("market://details?id=ru.pelvaFen.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        ScreenHelper.tapAppMenu(activity, R.id.action_developer_link);
        assertEquals("https://wallapp.example/developer", shadowOf(activity).getNextStartedActivity().getDataString());
        // Shown while R.bool.is_show_autochange is on.
        popup = ScreenHelper.tapAppMenu(activity, R.id.action_auto_wallpaper);
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.action_auto_wallpaper).getVisibility());
        assertEquals(SettingsAutoWallpaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ScreenHelper.tapAppMenu(activity, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A best-wallpaper switch keeps its state and the menu open.
        popup = ScreenHelper.tapAppMenu(activity, R.id.switchBestImageDay);
        assertTrue(popup.isShowing());
        assertTrue(new PushHelper(activity).isEnabled(activity, PushHelper.KEY_DAY));
        // The Premium row leads to the subscription on the settings screen.
        ScreenHelper.cell(ScreenHelper.menu(activity), ScreenHelper.row(activity, "Premium")).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // "No ads", shown off from the launch past the server's AD_SHOW, leads to the purchase on
        // the settings screen once for a touch.
        FonApplication.mCountSessionApp = FonApplication.AD_SHOW + 1;
        popup = ScreenHelper.openAppMenu(activity);
        SwitchCompat noAds = popup.getContentView().findViewById(R.id.switchRemoveAds);
        assertFalse(noAds.isChecked());
        // Clears earlier starts, so the null check after the touch proves that only one screen was
        // opened.
        shadowOf(activity).clearNextStartedActivities();
        // A raw down/up touch rather than performClick, because the touch is what leads to the
        // purchase.
        noAds.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        noAds.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(popup.isShowing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second start here would mean the switch's toggle opened the screen as well as the
        // touch.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Billing here answers unpaid: the menu shows it off again.
        popup = ScreenHelper.tapAppMenu(activity, R.id.action_exit);
        assertFalse(((SwitchCompat) popup.getContentView().findViewById(R.id.switchRemoveAds)).isChecked());
        assertTrue(activity.isFinishing());
    }

    /** The server's ads settings reach the list's banner while the list shows. */
    @Test
    public void anAdsUpdateShowsAndTakesAwayTheBanner() {
        MainActivity activity = ScreenHelper.startMain();
        ViewGroup banner = activity.findViewById(R.id.ads_container);
        // No banner before any ads settings arrive.
        assertEquals(0, banner.getChildCount());
        AdsController.handleAdsSettings(activity, ads("1"), 0, 0);
        // The banner is added and removed asynchronously, so the count is polled.
        ScreenHelper.await(() -> banner.getChildCount() == 1);
        AdsController.handleAdsSettings(activity, ads("0"), 0, 0);
        ScreenHelper.await(() -> banner.getChildCount() == 0);
    }

    private static HashMap<String, AdsEntity> ads(String state) {
        // Gson's lenient parsing accepts the single quotes, which saves escaping. The map is keyed
        // by "1".
        return new Gson().fromJson("{'1': {'cod': 'list', 'state': '" + state + "'}}",
                new TypeToken<HashMap<String, AdsEntity>>() {}.getType());
    }
}
