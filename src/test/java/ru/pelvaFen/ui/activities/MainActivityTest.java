package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.ui.adapters.SectionAdapter;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;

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

        assertEquals("New", activity.getSupportActionBar().getTitle());
        RecyclerView grid = ScreenHelper.grid(activity);
        WeakImagesAdapter images = (WeakImagesAdapter) grid.getAdapter();
        // The catalogue's images of the last 30 days, newest first.
        assertEquals(4, images.getItemCount());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ids.add(images.getItems().get(0).get(i).getSid());
        }
        assertEquals(Arrays.asList("101", "106", "104", "108"), ids);
    }

    /** The rows of the app's menu that this screen answers (SectionAdapter's menu rows). */
    @Test
    public void theMenuRowsOpenWhatTheyName() {
        MainActivity activity = ScreenHelper.startMain();
        View row = new View(activity);
        row.setId(R.id.action_website);
        activity.selectMenuItem(row);
        assertEquals("https://wallpapers.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The server's section list named the pro app and the developer's page.
        row.setId(R.id.action_pro);
        activity.selectMenuItem(row);
        assertEquals("market://details?id=ru.pelvaFen.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        row.setId(R.id.action_developer_link);
        activity.selectMenuItem(row);
        assertEquals("https://wallapp.example/developer", shadowOf(activity).getNextStartedActivity().getDataString());
        // Shown while R.bool.is_show_autochange is on.
        row.setId(R.id.action_auto_wallpaper);
        activity.selectMenuItem(row);
        assertEquals(SettingsAutoWallpaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The Premium row leads to the subscription on the settings screen.
        ScreenHelper.cell(ScreenHelper.menu(activity), ScreenHelper.row(activity, "Premium")).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row.setId(R.id.action_exit);
        activity.selectMenuItem(row);
        assertTrue(activity.isFinishing());
    }
}
