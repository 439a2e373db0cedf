/*
 * Checks the Favourite section of MainActivity against the ServerRule server. Likes made from the
 * main grid or from a preview show in the list, latest first, and a tap opens a preview over the
 * whole list. Unliking from the list empties it, shows the empty box and removes the like on the
 * server. With an e-mail and an auth value stored through DataStoreEditor, likes go to the server
 * under that e-mail. Offline changes and changes made directly on the server are then merged by
 * pull-to-refresh, which broadcasts ACTION_FAVORITE_SYNC.
 */
package ru.pelvaFen.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListGridFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Taps the like toggle of the list's cell at position. */
    private static void toggle(RecyclerView list, int position) {
        ScreenHelper.cell(list, position).findViewById(R.id.tgl_favorite).performClick();
    }

    /**
     * Maps images to their sids so that list order can be compared with plain strings.
     */
    private static List<String> sids(List<ImgObj> images) {
        List<String> sids = new ArrayList<>();
        for (ImgObj image : images) {
            sids.add(image.getSid());
        }
        return sids;
    }

    @Test
    public void likesOfTheGridAndThePreviewShowAndOpenThePreview() {
        MainActivity main = ScreenHelper.startMain();
        // Likes image 101, the first cell of the main grid.
        toggle(ScreenHelper.grid(main), 0);
        // Likes the second image of the grid, 106, through its preview's add button.
        ScreenHelper.preview(main, 1).findViewById(R.id.add_favorite).performClick();

        ScreenHelper.choose(main, "Favourite");
        assertEquals("Favourite", main.getSupportActionBar().getTitle());
        assertEquals(2, ScreenHelper.grid(main).getAdapter().getItemCount());
        // The latest first: 101 is newer than 106.
        PreviewImageActivity preview = ScreenHelper.preview(main, 1);
        assertEquals(Arrays.asList("101", "106"), sids(PreviewImageActivity.mItemsArray));
        // The pager opens on the tapped cell's index, one, among the list's two items.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
        // The title bar shows the sid of the current page.
        assertEquals("106", ((TextView) preview.findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void theToggleUnlikesAndTheEmptyListShowsTheEmptyBox() {
        MainActivity main = ScreenHelper.startMain();
        // The server files this device's likes under the identifier RequestHelper returns.
        String user = RequestHelper.getIdentificator(main);
        toggle(ScreenHelper.grid(main), 0);
        // Waits until the server has the like before switching sections.
        ScreenHelper.await(() -> server.server().favorites(user).contains("101"));
        ScreenHelper.choose(main, "Favourite");
        assertEquals("1", ScreenHelper.badge(main, "Favourite"));

        RecyclerView list = ScreenHelper.grid(main);
        toggle(list, 0);
        assertFalse(LikeHelper.isLiked("101"));
        // Unliking inside the Favourite list removes the row at once.
        assertEquals(0, list.getAdapter().getItemCount());
        View content = main.findViewById(R.id.content_frame);
        assertEquals(View.VISIBLE, content.findViewById(R.id.empty_box).getVisibility());
        ScreenHelper.await(() -> "0".equals(ScreenHelper.badge(main, "Favourite")));
        // The unlike also reaches the server, leaving this user with no favourites.
        ScreenHelper.await(() -> server.server().favorites(user).isEmpty());
    }

    @Test
    public void pullToRefreshSyncsWithTheServerAndReloads() throws Exception {
        String email = "user@example.org";
        DataStoreEditor store = new DataStoreEditor(RuntimeEnvironment.getApplication());
        // With values stored under user_email and user_auch before startup, likes are filed under
        // the e-mail, as the server checks below show.
        store.putString("user_email", email);
        store.putString("user_auch", "auth");
        MainActivity main = ScreenHelper.startMain();
        RecyclerView grid = ScreenHelper.grid(main);
        toggle(grid, 0);
        toggle(grid, 1);
        // Grid cells 0 and 1 are 101 and 106, and both reach the server.
        ScreenHelper.await(() -> server.server().favorites(email).size() == 2);

        // Offline, 106 is unliked and 104 liked: both wait for the sync.
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, these toggles stay local. The online value is kept so it can be
        // restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        toggle(grid, 1);
        toggle(grid, 2);
        // Meanwhile another device of the account unliked 101 and liked 105 and 103.
        for (String call : new String[]{"act=del&id=101", "act=add&id=105", "act=add&id=103"}) {
            // Calls the server's favorite API directly, as another client would, so the app's
            // local store does not see these changes.
            try (InputStream in = new URL(server.server().address() + "/api/favorite?email=" + email + "&" + call).openStream()) {
                in.readAllBytes();
            }
        }
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ScreenHelper.choose(main, "Favourite");
        // Before the sync the list reflects only local state: 101 and 104, since 106 was unliked
        // offline.
        assertEquals(2, ScreenHelper.grid(main).getAdapter().getItemCount());

        // A one-element array lets the anonymous receiver set a flag that the wait lambda below
        // can read.
        boolean[] synced = {false};
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter(FavoriteListGridFragment.ACTION_FAVORITE_SYNC), Context.RECEIVER_EXPORTED);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        View swipe = main.findViewById(R.id.content_frame).findViewById(R.id.swipe_refresh);
        // Waits for the sync broadcast and for the refresh layout to be shown again.
        ScreenHelper.await(() -> synced[0] && swipe.getVisibility() == View.VISIBLE);

        // Server before: 101 and 106. The other device removes 101 and adds 105 and 103, and the
        // offline changes remove 106 and add 104, leaving 103, 104 and 105.
        assertEquals(new HashSet<>(Arrays.asList("103", "104", "105")), server.server().favorites(email));
        // The grid draws the reloaded list: 105, the third, has its cell on screen.
        RecyclerView favourites = ScreenHelper.grid(main);
        ScreenHelper.cell(favourites, 2);
        ScreenHelper.cell(favourites, 0).performClick();
        // The started intent is launched by hand, since Robolectric does not start the next
        // activity itself.
        ActivityController<PreviewImageActivity> preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("104", "103", "105"), sids(PreviewImageActivity.mItemsArray));
        // The badge counts all three merged likes.
        ScreenHelper.await(() -> "3".equals(ScreenHelper.badge(main, "Favourite")));
        assertTrue(LikeHelper.isLiked("105"));

        // Unliked in the preview, 104 leaves the grid on the way back.
        preview.get().findViewById(R.id.delete_favorite).performClick();
        // The unlike in the preview lowers the badge before the grid itself changes.
        ScreenHelper.await(() -> "2".equals(ScreenHelper.badge(main, "Favourite")));
        preview.get().onBackPressed();
        // Delivering the preview's canceled result to MainActivity lets the grid reload, dropping
        // 104's cell.
        shadowOf(main).receiveResult(preview.pause().stop().destroy().getIntent(), Activity.RESULT_CANCELED, null);
        ScreenHelper.await(() -> favourites.getChildCount() == 2);
    }
}
