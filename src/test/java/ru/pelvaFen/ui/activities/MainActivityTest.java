package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
