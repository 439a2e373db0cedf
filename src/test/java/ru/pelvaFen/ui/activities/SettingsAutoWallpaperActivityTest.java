/*
 * Robolectric tests of the auto-wallpaper settings screen. They cover how its switches start or
 * stop the two foreground services or enqueue and cancel the unique work "auto_wallpaper", how the
 * source and interval are stored, and what the help icons show. Each test gets a test WorkManager
 * from setUp, and tearDown removes it. The helper open checks that opening the screen starts no
 * service. The helper names drains the shadow's queue of started or stopped services, so each call
 * sees only what happened since the previous call.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpapers;
import ru.pelvaFen.wallpapers.auto.ForegroundService;
import ru.pelvaFen.wallpapers.auto.ForegroundServiceLook;

@RunWith(RobolectricTestRunner.class)
public class SettingsAutoWallpaperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installs a WorkManager that the tests can query, so the work state can be read back
        // through WorkManager.getInstance.
        AutoWallpapers.useTestWorkManager(app);
    }

    @After
    public void tearDown() {
        // Clearing the delegate keeps this test's WorkManager from leaking into the next test;
        // setUp installs a fresh one.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void turningOnSchedulesByTheChosenServiceAndOffCancelsAndStopsEverything() throws Exception {
        SettingsAutoWallpaperActivity activity = open();
        View favourite = activity.findViewById(R.id.ch_auto_wallpaper_favorite);
        View interval = activity.findViewById(R.id.interval);
        // While auto wallpaper is off, the favourites box and the interval bar are disabled.
        assertFalse(favourite.isEnabled());
        assertFalse(interval.isEnabled());

        activity.findViewById(R.id.ch_auto_wallpaper).performClick();
        // Turning it on with the default service type starts only ForegroundService and shows the
        // not-working notice.
        idle(0);
        assertTrue(AutoWallpaperHelper.isEnabled(app));
        assertEquals(Set.of(ForegroundService.class.getName()), names(shadowOf(app)::getNextStartedService));
        assertTrue(favourite.isEnabled());
        assertTrue(interval.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_work).getVisibility());

        activity.findViewById(R.id.ch_WorkManager).performClick();
        // Switching to WorkManager sets service type 2, stops both services, and enqueues the
        // unique work instead of starting any service. idle(100) advances the clock 100 ms so
        // delayed tasks run.
        idle(100);
        assertEquals(2, AutoWallpaperHelper.getTypeOfService(app));
        assertEquals(Set.of(ForegroundService.class.getName(), ForegroundServiceLook.class.getName()), names(shadowOf(app)::getNextStoppedService));
        assertEquals(List.of(WorkInfo.State.ENQUEUED), work());
        assertEquals(Set.of(), names(shadowOf(app)::getNextStartedService));

        // Changing on lock needs the screen service beside the timer.
        activity.findViewById(R.id.ch_change_lock).performClick();
        idle(100);
        assertEquals(Set.of(ForegroundServiceLook.class.getName()), names(shadowOf(app)::getNextStartedService));
        // Drains the stop that came with this change, so the assertion after turning off sees only
        // the stops that turning off causes.
        names(shadowOf(app)::getNextStoppedService);

        activity.findViewById(R.id.ch_auto_wallpaper).performClick();
        // Turning off cancels the work, stops both services, disables the controls and greys the
        // interval label.
        idle(0);
        assertFalse(AutoWallpaperHelper.isEnabled(app));
        assertEquals(List.of(WorkInfo.State.CANCELLED), work());
        assertEquals(Set.of(ForegroundService.class.getName(), ForegroundServiceLook.class.getName()), names(shadowOf(app)::getNextStoppedService));
        assertFalse(favourite.isEnabled());
        assertFalse(interval.isEnabled());
        assertEquals(app.getColor(R.color.disabled_dark), ((TextView) activity.findViewById(R.id.lbl_interval)).getCurrentTextColor());
    }

    @Test
    public void theChosenSourceFolderAndIntervalAreStored() {
        SettingsAutoWallpaperActivity activity = open();
        activity.findViewById(R.id.ch_auto_wallpaper_downloaded).performClick();
        // The downloaded-wallpapers source is stored as 1.
        assertEquals(1, AutoWallpaperHelper.getSource(app));

        // Position 23 is the first of the hours.
        ((SeekBar) activity.findViewById(R.id.interval)).setProgress(23);
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_interval_count)).getText().toString());
        assertEquals("hour", ((TextView) activity.findViewById(R.id.txt_interval_value)).getText().toString());
        // One hour is stored in milliseconds: 60 × 60 × 1000 = 3,600,000.
        assertEquals(3_600_000L, AutoWallpaperHelper.getInterval(app));
        // A return to the sync mode the screen opened with is stored too.
        Spinner sync = activity.findViewById(R.id.spinner_sync_fav);
        for (int mode : new int[]{1, 0}) {
            sync.getOnItemSelectedListener().onItemSelected(sync, null, mode, mode);
        }
        assertEquals(0, SettingsHelper.getSyncFavMode(app));

        // From API 29 the folder source is hidden, but its path stays.
        activity.findViewById(R.id.ch_auto_wallpaper_custom).performClick();
        // Choosing the custom source opens the folder chooser; the chosen folder comes back in
        // "selected_dir".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selected_dir", "/sdcard/Pictures"));
        // The folder source is stored as 2 along with its path, and the two source boxes exclude
        // each other.
        assertEquals(2, AutoWallpaperHelper.getSource(app));
        assertEquals("/sdcard/Pictures", AutoWallpaperHelper.getSourceDir(app));
        assertEquals("/sdcard/Pictures", ((TextView) activity.findViewById(R.id.dirPath)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.ch_auto_wallpaper_custom)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.ch_auto_wallpaper_downloaded)).isChecked());
    }

    @Test
    public void theHelpIconsOpenTheirHelp() {
        AutoWallpaperHelper.enabled(app, true);
        SettingsAutoWallpaperActivity activity = open();
        // The icons and the texts are parallel arrays: the icon at index i must open a dialog with
        // the text at index i.
        int[] icons = {R.id.help_setting, R.id.help_interval, R.id.help_service};
        int[] texts = {R.string.autowall_help_setting, R.string.autowall_help_interval, R.string.autowall_help_service};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            idle(0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(texts[i]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Each dialog is dismissed before the next icon is tapped, so only one is open at a
            // time.
            dialog.dismiss();
        }
    }

    private SettingsAutoWallpaperActivity open() {
        SettingsAutoWallpaperActivity activity = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get();
        idle(0);
        // The shadow's queue must be empty: opening the screen must not start a service.
        assertNull(shadowOf(app).getNextStartedService());
        return activity;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that is due; 0 runs only
        // the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The services of the intents that next gives until it has none.
    private static Set<String> names(Supplier<Intent> next) {
        // A set ignores order and repeats, so a service started or stopped twice counts once.
        Set<String> names = new HashSet<>();
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private List<WorkInfo.State> work() throws Exception {
        List<WorkInfo.State> states = new ArrayList<>();
        // get() blocks until the query for every work item under the unique name completes.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("auto_wallpaper").get()) {
            states.add(info.getState());
        }
        return states;
    }
}
