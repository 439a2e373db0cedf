/*
 * Robolectric tests that drive the settings screen and check what its controls store and what its
 * result does to the main screen. Some tests start the screen alone; others start the main screen,
 * open settings from its app menu, and hand the finished result back. Each step ends by idling the
 * main looper so posted work runs before the assertions. The helpers open and answer share the
 * request field, so answer only works after open in the same test. Because the app keeps its
 * flags, locale, billing stub and bus registration in static state, tearDown restores them after
 * every test.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ScreenHelper;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.events.ClearData;
import ru.pelvaFen.ui.events.ResolutionEvent;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.wallpapers.push.ForegroundService;
import ru.pelvaFen.wallpapers.push.PushHelper;

// A screen wider than 320 px shows the preview quality.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SettingsActivityTest {
    /**
     * The rule's server supplies the main screen's menu and the account deletion, and the deletion
     * test asks it whether the user still exists.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes and reads preferences by raw key, for values the tests seed or check without a typed
     * helper.
     */
    private final DataStoreEditor store = new DataStoreEditor(app);
    /**
     * JUnit creates a new instance for each test, so this holds the flag as it was before the
     * current test, and tearDown puts it back.
     */
    private final int adShow = FonApplication.AD_SHOW;
    private final Locale locale = Locale.getDefault();
    /**
     * Bus events in the order they arrived; the resolution test checks them by index.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * The intent that open took from the main screen; answer sends the result back under it.
     */
    private Intent request;

    @After
    public void tearDown() {
        FonApplication.AD_SHOW = adShow;
        FonApplication.SUBSCRIBED_STATUS = 0;
        // The language test changes the default locale through the app's language setting, and
        // later tests would otherwise see it.
        Locale.setDefault(locale);
        // Clears the billing stub that the paid-subscription test installs, so later purchases are
        // unpaid again.
        IabHelper.setBillingServiceForTest(null);
        // Only the resolution test registers this instance, so it is unregistered only when
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Registered through EventBus, both handlers run on the posting thread and record resolution
     * changes and data clears in one list.
     */
    @Subscribe
    public void onEvent(ResolutionEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ClearData event) {
        events.add(event);
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so the effects of clicks, selections
        // and results have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The main screen with the server's menu loaded. */
    private static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // More than five menu rows means the server's menu has arrived; ScreenHelper.await waits
        // until that holds.
        ScreenHelper.await(() -> ScreenHelper.menu(main.get()).getAdapter().getItemCount() > 5);
        return main;
    }

    /** Taps the app menu's settings row and starts the screen it asks for. */
    private SettingsActivity open(MainActivity main) {
        ScreenHelper.tapAppMenu(main, R.id.action_settings);
        // Taking the started intent also removes it from the shadow's queue; it is kept so
        // receiveResult can match it back to its request.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        idle();
        return settings;
    }

    /** Hands the finished settings' result to the main screen. */
    private void answer(ActivityController<MainActivity> main, Activity settings) {
        assertTrue(settings.isFinishing());
        // The result code and data are the ones the settings screen set before finishing, and they
        // go to the main screen under the original request.
        shadowOf(main.get()).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
    }

    /** Reports position chosen, as the spinner reports a user's choice (also where it is hidden). */
    private static void select(Activity activity, int spinner, int position) {
        Spinner view = activity.findViewById(spinner);
        // Calling the listener directly skips the spinner's own check for an unchanged position,
        // so picking the current entry or a hidden spinner still reaches the screen. A null row
        // view is passed, so the listener must not need it.
        view.getOnItemSelectedListener().onItemSelected(view, null, position, position);
        idle();
    }

    private static int selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItemPosition();
    }

    private static boolean checked(Activity activity, int box) {
        // CompoundButton covers both the check boxes and the switches looked up by these tests.
        return ((android.widget.CompoundButton) activity.findViewById(box)).isChecked();
    }

    private static void tap(Activity activity, int view) {
        activity.findViewById(view).performClick();
        idle();
    }

    private static File picture(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes make the file non-empty, so a moved copy can be told from a missing one;
            // the content is not an image.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void eachControlShowsItsStoredValueAndSavesAChange() {
        FonApplication.AD_SHOW = 3;
        // Seeds the values that the six spinners below should show, in the same order as the
        // array.
        QualityImage.setQualityPreview(app, 3);
        store.putInt("quality_wallpaper", 2);
        store.putInt("install_wallpaper", 1);
        SettingsPref.setSetWallType(app, 1);
        SettingsPref.setSetFormatPreviewType(app, 1);
        SettingsHelper.saveSyncFavMode(app, 1);
        SettingsPref.setBtnDownloadingPosition(app, true);
        SettingsHelper.setSlideShowTimer(app, 7);
        SettingsActivity activity = start();

        int[] spinners = {R.id.spinner_quality, R.id.spinner_wallpaper_quality, R.id.spinner_install,
                R.id.spinner_setting_wall, R.id.spinner_format_preview, R.id.spinner_sync_fav};
        int[] shown = new int[spinners.length];
        // The shown position is read before the entry is reset to 0, so shown holds the seeded
        // values, for example 3 for the preview quality and 2 for the wallpaper quality.
        for (int i = 0; i < spinners.length; i++) {
            shown[i] = selected(activity, spinners[i]);
            select(activity, spinners[i], 0);
        }
        assertEquals("[3, 2, 1, 1, 1, 1]", Arrays.toString(shown));
        assertEquals(0, QualityImage.getQualityPreview(app));
        assertEquals(0, store.getInt("quality_wallpaper", -1));
        assertEquals(0, store.getInt("install_wallpaper", -1));
        assertEquals(0, SettingsPref.getSetWallType(app));
        assertEquals(0, SettingsPref.getSetFormatPreviewType(app));
        assertEquals(0, SettingsHelper.getSyncFavMode(app));
        // A return to the entry the screen opened with is stored too.
        select(activity, R.id.spinner_sync_fav, 1);
        // Picking position 2 and then 0 proves that the later choice overwrites the earlier one
        // under the "resolutions" key.
        select(activity, R.id.spinner_resolution, 2);
        select(activity, R.id.spinner_resolution, 0);
        assertEquals(1, SettingsHelper.getSyncFavMode(app));
        assertEquals(0, store.getInt("resolutions", -1));

        // Stored: the download button on the left; defaults: the splash shown, the file kept.
        assertTrue(checked(activity, R.id.ch_btn_download_left));
        // The splash is unchecked by default and the file is kept by default, so one tap on each
        // box flips the stored values checked below.
        assertFalse(checked(activity, R.id.ch_splash));
        assertTrue(checked(activity, R.id.ch_save_wall));
        tap(activity, R.id.ch_btn_download_left);
        tap(activity, R.id.ch_splash);
        tap(activity, R.id.ch_save_wall);
        assertFalse(SettingsPref.isBtnDownloadingPosition(app));
        assertTrue(SettingsPref.isDisabledSplashScreen(app));
        assertFalse(SettingsHelper.isSaveFile(app));

        // From Android 10 downloads stay out of the gallery: their folder holds a .nomedia.
        File noMedia = new File(FonApplication.sPathFolder, ".nomedia");
        // The box starts unchecked. The first tap checks it and leaves no .nomedia file; the
        // second tap unchecks it and creates one.
        assertFalse(checked(activity, R.id.ch_add_to_gallery));
        tap(activity, R.id.ch_add_to_gallery);
        assertFalse(noMedia.exists());
        tap(activity, R.id.ch_add_to_gallery);
        assertTrue(noMedia.exists());

        // The slide show's steps are 3 to 10 seconds.
        SeekBar interval = activity.findViewById(R.id.interval);
        TextView count = activity.findViewById(R.id.txt_interval_count);
        // The bar's progress is the timer minus 3: a stored 7 gives progress 4, and progress 1
        // stores 4 seconds.
        assertEquals(4, interval.getProgress());
        assertEquals("7", count.getText().toString());
        interval.setProgress(1);
        assertEquals(4, SettingsHelper.getSlideShowTimer(app));
        assertEquals("4 seconds", count.getText() + " " + ((TextView) activity.findViewById(R.id.txt_interval_value)).getText());
        // Changing these settings leaves the screen open; only the later tests finish it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewLanguageComesBackFromTheMenuAndTheSectionsFollowIt() {
        ActivityController<MainActivity> main = startMain();
        SettingsActivity settings = open(main.get());
        // Position 2 selects Russian. The app's language and the default locale change at once,
        // and the result flags the change for the main screen.
        select(settings, R.id.spinner_lang, 2);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("extra_change_lang", false));
        assertEquals("ru", FonApplication.Lang);
        assertEquals("ru", Locale.getDefault().getLanguage());

        answer(main, settings);
        // After the result arrives, the main screen reloads its sections, and the test waits until
        // a row with the Russian name appears.
        ScreenHelper.await(() -> ScreenHelper.row(main.get(), "Природа") > 0);
        assertEquals("New", main.get().getSupportActionBar().getTitle());
    }

    @Test
    public void aNewLookFinishesTheScreenAndTheMainScreenIsBuiltAnew() {
        ActivityController<MainActivity> main = startMain();
        MainActivity before = main.get();
        SettingsActivity settings = open(before);
        // Simplified mode also turns the scroll bar off, and the theme flag in the result makes
        // the main screen rebuild itself.
        tap(settings, R.id.ch_simplified_mode);
        assertTrue(SettingsHelper.isSimplifiedMode(app));
        assertFalse(SettingsHelper.isShowScrollBar(app));
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("extra_change_theme", false));

        answer(main, settings);
        // Rebuilding gives the controller a new activity and destroys the old one.
        assertNotSame(before, main.get());
        assertTrue(before.isDestroyed());
    }

    @Test
    public void aPictureSizeIsStoredAndTheGridReloadsOnTheWayBack() {
        // The test registers before any screen starts, so it receives the events the settings and
        // main screens post.
        EventBus.getDefault().register(this);
        ActivityController<MainActivity> main = startMain();
        SettingsActivity settings = open(main.get());
        // After "my screen" and "all sizes" come the stored sizes.
        select(settings, R.id.spinner_resolution, 2);
        assertEquals(720, SettingsPref.getScreenWidth(app));
        assertEquals(1280, HttpHelper.mScreenHeigth);
        assertEquals(2, FonApplication.getResolutionId());
        assertEquals(1, events.size());
        // Position 1 is "all sizes", which sets the width and height to 0.
        select(settings, R.id.spinner_resolution, 1);
        assertEquals(0, HttpHelper.mScreenWidth);
        assertEquals(0, SettingsPref.getScreenHeight(app));

        // The back press finishes the screen with the resolution flag in its result.
        settings.onBackPressed();
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("extra_resolution_changes", false));
        answer(main, settings);
        // Index 2 is the third event received; the first came from the first selection. The data
        // clear comes after the result reaches the main screen.
        assertTrue(events.get(2) instanceof ClearData);
    }

    @Test
    public void theChosenFolderAfterYesGetsTheDownloadsWhichAreRegistered() throws IOException {
        File from = new File(FonApplication.sPathFolder);
        // Two downloads in the current folder, so the move has files to carry.
        picture(from, "101.jpg");
        picture(from, "102.jpg");
        File to = new File(Environment.getExternalStorageDirectory(), "Wallpapers");
        SettingsActivity activity = start();
        tap(activity, R.id.choose_folder);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileManagerActivity.class.getName(), chooser.getComponent().getClassName());
        // The folder chooser opens with folder creation allowed, and its result gives the new
        // folder in "selected_dir".
        assertTrue(chooser.getBooleanExtra("mIsAbilityCreateFolder", false));

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selected_dir", to.getPath()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The move starts only after the confirmation dialog's positive button; a progress dialog
        // then stays up while the files are copied.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        // Done means both files are registered in LoadedImgHelper and the progress dialog is
        // hidden.
        ServerRule.await(() -> LoadedImgHelper.mItems.size() == 2 && !ShadowDialog.getLatestDialog().isShowing());

        assertTrue(new File(to, "101.jpg").exists() && new File(to, "102.jpg").exists());
        // After the move, the app's download folder and the path label both show the new folder.
        assertEquals(to.getPath(), FonApplication.sPathFolder);
        assertEquals(to.getPath(), ((TextView) activity.findViewById(R.id.dirPath)).getText().toString());
    }

    @Test
    public void aMoveToAPlaceWithoutRoomForTheDownloadsIsNotMade() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File from = new File(FonApplication.sPathFolder);
        picture(from, "101.jpg");
        // Registers the files directory with 100 blocks, none of them free or available, so its
        // free space is zero.
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 0, 0);
        SettingsActivity activity = start();
        // Position 1 moves downloads into the app's files directory, which the stats above mark as
        // full.
        select(activity, R.id.spinner_place, 1);
        ServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);

        // The move is refused with a toast, and the file stays in its old folder and is not
        // copied.
        assertEquals("No memory", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(from, "101.jpg").exists());
        assertFalse(new File(app.getFilesDir(), "101.jpg").exists());
    }

    @Test
    public void removingAdsAsksForThePurchaseWhichIsUnpaidSoTheSwitchTurnsOff() {
        FonApplication.mCountSessionApp = 10;
        SettingsActivity activity = open(startMain().get());
        SwitchCompat removeAds = activity.findViewById(R.id.switchRemoveAds);
        assertTrue(activity.findViewById(R.id.box_remove_ads).isShown());
        assertFalse(removeAds.isChecked());

        // No billing stub is installed, so the purchase is not paid; the switch falls back to off
        // and the screen stays open.
        removeAds.performClick();
        assertFalse(removeAds.isChecked());
        assertEquals(0, FonApplication.SUBSCRIBED_STATUS);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPaidSubscriptionTakesTheMainScreensBannerAway() {
        FonApplication.mCountSessionApp = 10;
        ActivityController<MainActivity> main = startMain();
        main.get().showOrHideAdsIfNeed();
        ViewGroup banner = main.get().findViewById(R.id.ads_container);
        assertEquals(1, banner.getChildCount());
        SettingsActivity settings = open(main.get());
        // From here on, every purchase request returns OK, whatever SKU is asked for. The stub is
        // set after settings opens and before the switch is tapped.
        IabHelper.setBillingServiceForTest(sku -> IabHelper.BILLING_RESPONSE_RESULT_OK);

        ((SwitchCompat) settings.findViewById(R.id.switchRemoveAds)).performClick();
        // A paid purchase sets the subscribed status to 1 and flags the ad change in the result.
        assertEquals(1, FonApplication.SUBSCRIBED_STATUS);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("extra_ads_settings", false));
        answer(main, settings);
        // The banner container held before the settings opened loses its ad view once the result
        // is handled.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void deletingTheAccountDeletesItOnTheServerAndTheMenuOffersTheLoginAgain() {
        // A stored email and auth token make the app treat the user as logged in, so the main
        // screen hides its login box.
        store.putString("user_email", "user@example.org");
        store.putString("user_auch", "auth-1");
        ActivityController<MainActivity> main = startMain();
        View login = main.get().findViewById(R.id.box_login);
        assertEquals(View.GONE, login.getVisibility());
        SettingsActivity settings = open(main.get());

        // The handler is called directly with a null view; the deletion starts only after the
        // confirmation dialog's positive button.
        settings.onDeleteUser(null);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Done means the stored user is gone locally; the server is then checked to no longer know
        // the email.
        ServerRule.await(() -> User.load(app) == null);
        assertFalse(server.server().isUser("user@example.org"));
        assertEquals(app.getString(R.string.settings_account_deleted), ShadowToast.getTextOfLatestToast());

        settings.onBackPressed();
        // The main screen shows the login box again when it resumes, not from the settings result.
        main.pause().resume();
        assertEquals(View.VISIBLE, login.getVisibility());
    }

    @Test
    public void thePolicyAndTheAgreementOpenInTheLanguageOfTheApp() {
        SettingsActivity activity = start();
        // The language is read at tap time, so it is changed after the screen opens. Ukrainian
        // gets the policy without a language suffix, and German falls back to the English
        // agreement.
        FonApplication.Lang = "uk";
        tap(activity, R.id.police);
        assertEquals("https://wallapp.example/terms_of_use.php?tip=polit", shadowOf(activity).getNextStartedActivity().getDataString());
        FonApplication.Lang = "de";
        tap(activity, R.id.action_agreement);
        assertEquals("https://wallapp.example/terms_of_use.php?tip=sogl_en", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBestWallpaperSwitchesScheduleChecksThatNotifyWithTheSoundSetting() {
        SettingsActivity activity = start();
        // Turning on notifications enables the day's check and schedules two alarms, even though
        // the week's check is still off.
        tap(activity, R.id.ch_notify);
        assertTrue(new PushHelper(app).isEnabled(app, PushHelper.KEY_DAY));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // The day's check: the best rated of the newest day, with a sound.
        Notification day = check(alarms, PushHelper.KEY_DAY);
        assertEquals(app.getString(R.string.menu_best_day), day.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(day.extras.getString(Notification.EXTRA_TEXT).startsWith("ID 101 "));
        // The day's channel has a sound because the sound setting was left at its default.
        assertTrue(notifications.getNotificationChannel(day.getChannelId()).getSound() != null);

        // The week's is off until its switch is on; then it comes without a sound.
        notifications.cancelAll();
        // The week's alarm exists, but its run posts nothing while its switch is off, so check
        // returns null.
        assertNull(check(alarms, PushHelper.KEY_WEEK));
        tap(activity, R.id.ch_notify_week);
        // Tapping the sound box turns the sound off before the week's run, so its channel comes
        // without a sound.
        tap(activity, R.id.ch_sound_note);
        Notification week = check(alarms, PushHelper.KEY_WEEK);
        assertTrue(week.extras.getString(Notification.EXTRA_TEXT).startsWith("ID 106 "));
        assertNull(notifications.getNotificationChannel(week.getChannelId()).getSound());
    }

    /** Runs the alarm's check of key; the best wallpaper's notification, or null when none came. */
    private Notification check(ShadowAlarmManager alarms, String key) {
        // Only the first alarm whose saved intent has the key as its action is run; if no alarm
        // matches, the test fails with an AssertionError.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (key.equals(intent.getAction())) {
                ForegroundService service = Robolectric.buildService(ForegroundService.class, intent).create().get();
                // The service is created and started directly with the alarm's intent, and the
                // method waits until the service stops itself.
                service.onStartCommand(intent, 0, 1);
                ServerRule.await(() -> shadowOf(service).isStoppedBySelf());
                for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                    // Notifications on the "best_check" channel are skipped; the first
                    // notification on any other channel is the result.
                    if (!notification.getChannelId().equals("best_check")) {
                        return notification;
                    }
                }
                return null;
            }
        }
        throw new AssertionError("no check of " + key);
    }
}
