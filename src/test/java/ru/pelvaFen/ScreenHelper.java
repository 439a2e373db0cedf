package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;

/**
 * Drives the main screen in tests: waits with the clock moving, finds the menu, the grid and their
 * rows.
 */
public final class ScreenHelper {

    /**
     * Runs the main looper until condition holds, at most 20 s; the clock moves on as it runs,
     * since Picasso hands its pictures over after a delay.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline uses the real clock, not the looper's, so the limit holds however far the
        // shadow clock moves.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                // fail throws, which ends the loop and the test.
                fail("timed out");
            }
            // This moves the paused main looper's clock 50 ms and runs whatever falls due.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The short sleep gives background threads, such as network calls and image
                // loading, real time to finish.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The main screen with its menu and the first section's images loaded. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the menu and the first page of the grid must be filled before tests use them.
        await(() -> menu(activity).getAdapter().getItemCount() > 5 && grid(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    public static RecyclerView menu(MainActivity activity) {
        return activity.findViewById(R.id.menu_frame).findViewById(R.id.recycler_view);
    }

    public static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.content_frame).findViewById(R.id.recycler_view);
    }

    /** The position of the menu row with that title. */
    public static int row(MainActivity activity, String title) {
        SectionAdapter adapter = (SectionAdapter) menu(activity).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (title.equals(adapter.getItemByPosition(i).getTitle())) {
                return i;
            }
        }
        // The error names the missing title, so the failure shows which row wasn't found.
        throw new AssertionError("no row " + title);
    }

    /** Taps the menu row with that title and waits for the section's first page. */
    public static void choose(MainActivity activity, String title) {
        RecyclerView before = grid(activity);
        cell(menu(activity), row(activity, title)).performClick();
        // Choosing a section brings a new grid view, so the identity check keeps the old grid's
        // items from counting as the new page.
        await(() -> grid(activity) != before && grid(activity).getAdapter().getItemCount() > 0);
    }

    /** The view of the list's item at position, scrolled to and laid out. */
    public static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout; the holder exists only after the looper has run
        // it.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the app's menu from the toolbar and taps its row (or switch) with that id. */
    public static PopupWindow tapAppMenu(MainActivity activity, int id) {
        PopupWindow popup = openAppMenu(activity);
        popup.getContentView().findViewById(id).performClick();
        return popup;
    }

    /** Opens the app's menu from the toolbar. */
    public static PopupWindow openAppMenu(MainActivity activity) {
        ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_app_menu, 0);
        // Robolectric records the last popup the application showed, which is the menu just
        // opened.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    /** The badge of the menu row with that title. */
    public static String badge(MainActivity activity, String title) {
        return ((TextView) cell(menu(activity), row(activity, title)).findViewById(R.id.badge)).getText().toString();
    }

    /** Taps the main list's cell at position and opens the preview the tap asks for. */
    public static PreviewImageActivity preview(MainActivity main, int position) {
        cell(grid(main), position).performClick();
        // Robolectric records the started intent instead of opening the activity, so the preview
        // is built from that intent here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
    }
}
