/*
 * Shows and edits the automatic wallpaper change settings: enabling, image source and folder,
 * interval, scheduling service, order, double and lock-screen options. onCreate binds the views
 * and reads the stored service type, then initInterval fills the interval list before setup loads
 * stored values into the widgets and attaches listeners. Each listener writes its value through
 * AutoWallpaperHelper, SettingsPref, SettingsHelper or a DataStoreEditor key and usually calls
 * restartAutoWallpapers. That queues a delayed handler message which, if auto change is enabled,
 * stops both foreground services and starts WallTaskService again. setParameters and
 * colorIsSetLock enable, tint and recolor the controls that depend on the main switch and the
 * unlock option.
 */
package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.activeandroid.Cache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.adapters.SpinnerAdapter;
import ru.pelvaFen.ui.dialogs.HelpDialogFragment;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.utils.DrawableHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.ForegroundService;
import ru.pelvaFen.wallpapers.auto.ForegroundServiceLook;
import ru.pelvaFen.wallpapers.auto.WallTaskService;
import ru.pelvaFen.wallpapers.entities.Interval;

/**
 * Most listeners are attached after updateUI has pushed stored values into the widgets, so its
 * setChecked calls do not write settings back or queue restarts. The seek bar is the exception:
 * its listener is set first.
 */
public class SettingsAutoWallpaperActivity extends BaseActivity {

    public static final String TAG = "SettingsAutoWallpaperActivity";
    /**
     * Fallback count when none is stored or the stored count is 0; with unit code 0 it reads as 15
     * minutes.
     */
    public static final int DEFAULT_COUNT = 15;
    /**
     * Seek bar position used when none is stored. In mListInterval, indices 0–13 are 1–14 minutes
     * and index 14 is 15 minutes, so index 15 is 20 minutes.
     */
    public static final int DEFAULT_PROGRESS = 15;
    /**
     * Request code for the folder picker, matched in onActivityResult.
     */
    private static final int REQUEST_DIRECTORY = 1;
    /**
     * Seek bar positions in order: each index maps to one Interval(count, unit code). Filled by
     * initInterval before the seek bar is used.
     */
    List<Interval> mListInterval = new ArrayList<>();

    SwitchCompat mChBxIsEnabledAuto;
    SwitchCompat mChBxIsEnabledDouble;
    AppCompatCheckBox mChBxAutoWallpaperFavorite;
    AppCompatCheckBox mChBxAutoWallpaperDownloaded;
    AppCompatCheckBox mChBxAutoWallpaperCustom;
    AppCompatCheckBox mChAlarmManager;
    AppCompatCheckBox mChWorkManager;
    AppCompatCheckBox mCh7FonManager;

    TextView mTxtIntervalCount;
    TextView mTxtIntervalValue;
    TextView mTxtAutoChangeNotWorking;
    SpinnerAdapter mChangeAdapter;
    SpinnerAdapter mSyncFavAdapter;
    SpinnerAdapter mSettingWallAdapter;
    SpinnerAdapter mInstallAdapter;
    SpinnerAdapter mDoubleAdapter;
    LinearLayout mMainLayout;
    AppCompatSpinner mSpinnerSyncFav;
    AppCompatSpinner mSpOrderChangeWallpaper;
    AppCompatSpinner mSpInstall;
    AppCompatSpinner spinner_wallpaper_double;
    AutoWallpaperHelper mHelper;
    AppCompatSeekBar mSeekBarInterval;
    /**
     * Set only from the folder picker result, so it stays null until a folder is picked in this
     * activity instance.
     */
    String mCustomFolder;
    File mDefaultCustomFolder;
    TextView mDirPath;
    /**
     * Counts order spinner callbacks so that only the second and later ones are treated as user
     * choices.
     */
    int countSpOrder = 0;
    TextView lbl_favorite_folder;
    TextView lbl_choose_folder;
    TextView lbl_downloaded_folder;
    TextView lbl_ch_double_wallpaper;
    TextView lbl_interval;
    TextView lbl_order_change_wallpaper;
    TextView lbl_order_double_wallpaper;
    TextView lbl_download_fav;
    TextView lbl_service;
    TextView lbl_WorkManager;
    TextView lbl_AlarmManager;
    TextView lbl_7FonManager;
    LinearLayout lbl_change_on_dis, llInstall;
    LinearLayout svc_AlarmManager;
    View mBoxWarning;
    TextView pm_min;
    TextView ttGoneDouble;
    TextView ttGoneDoublePRO;
    TextView ttGoneSFav;
    TextView ttGoneSFavPRO;
    LinearLayout llGoneDouble;
    LinearLayout llGoneSFav;
    View divider1;
    View divider2;
    View dividerD;
    View dividerT;
    /**
     * Color last picked by setParameters: white while auto change is enabled, the disabled grey
     * otherwise.
     */
    int mTextColor = 0;
    ImageView mWarningSetting;
    ImageView mWarningSettingNo;
    ImageView mWarningService;
    ImageView mWarningServiceNo;
    ImageView mWarningInterval;
    ImageView mWarningIntervalNo;
    TextView lbl_setting_wall;
    TextView lbl_install;
    DataStoreEditor dataStoreEditor;
    TextView lbl_change_wall_unlock;
    AppCompatCheckBox ch_change_wall_unlock;
    AppCompatCheckBox ch_scroll_wall;
    TextView lbl_change_lock;
    AppCompatCheckBox ch_change_lock;
    LinearLayout boxSyncFav;
    LinearLayout mBoxSettingWall;
    LinearLayout mLLChooseFolder;
    LinearLayout ll_double_wallpaper;
    LinearLayout llViewDouble;
    LinearLayout mFakeToolbar;
    LinearLayout mFakeNav;
    Toolbar mToolbar;
    /**
     * Set to true each time the source listener runs; nothing in this class resets it.
     */
    boolean isChangeAutoWallpaperSettings;
    /**
     * Cached service type code: 0 for mCh7FonManager, 1 for mChAlarmManager, 2 for mChWorkManager.
     * updateIntervalUI reads it to pick the tolerance text, so it must change together with the
     * stored type.
     */
    int services;
    /**
     * Performs the delayed restart queued by restartAutoWallpapers. It is created with the
     * no-argument Handler constructor, so it runs on the looper of the thread that builds the
     * activity.
     */
    Handler mHandlerRestartAutoWallpapers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checked when the message runs, not when it is queued, so a restart queued just
            // before the main switch is turned off does nothing.
            if (AutoWallpaperHelper.isEnabled(SettingsAutoWallpaperActivity.this)) {
                stopService(new Intent(SettingsAutoWallpaperActivity.this, ForegroundService.class));
                stopService(new Intent(SettingsAutoWallpaperActivity.this, ForegroundServiceLook.class));
                WallTaskService.startTaskService(SettingsAutoWallpaperActivity.this, true);
            }
        }
    };
    /**
     * Makes the three source checkboxes behave like radio buttons and stores the source code: 0
     * favorites, 1 downloaded, 2 custom folder. Clicking the box that is already checked re-checks
     * it, so exactly one box stays checked.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Listeners are detached while the other boxes are changed. Otherwise each setChecked
            // below would re-enter this listener and repeat the store and restart.
            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(null);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(null);
            int src = 0;
            if (compoundButton.getId() == R.id.ch_auto_wallpaper_favorite) {
                mChBxAutoWallpaperFavorite.setChecked(true);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(false);
                src = 0;
            } else if (compoundButton.getId() == R.id.ch_auto_wallpaper_downloaded) {
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(true);
                mChBxAutoWallpaperCustom.setChecked(false);
                src = 1;
            } else if (compoundButton.getId() == R.id.ch_auto_wallpaper_custom) {
                // The picker runs asynchronously; the chosen folder arrives later in
                // onActivityResult, which stores it and shows it.
                openSelectManualFolder();
                mChBxAutoWallpaperFavorite.setChecked(false);
                mChBxAutoWallpaperDownloaded.setChecked(false);
                mChBxAutoWallpaperCustom.setChecked(true);
                src = 2;
            }
            mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);
            AutoWallpaperHelper.setSource(SettingsAutoWallpaperActivity.this, src);
            // The folder is written only if one was picked earlier in this instance. Otherwise the
            // stored folder is left as it was.
            if (!TextUtils.isEmpty(mCustomFolder)) {
                AutoWallpaperHelper.setSourceDir(SettingsAutoWallpaperActivity.this, mCustomFolder);
            }
            isChangeAutoWallpaperSettings = true;
            restartAutoWallpapers(100);
        }
    };
    /**
     * Makes the three service checkboxes mutually exclusive and stores the chosen type code. The
     * same click also updates the cached services field.
     */
    private final CompoundButton.OnCheckedChangeListener mChServiceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            mChWorkManager.setOnCheckedChangeListener(null);
            mChAlarmManager.setOnCheckedChangeListener(null);
            mCh7FonManager.setOnCheckedChangeListener(null);

            // Compares against the fields' own ids, so it follows whatever ids the layout gives
            // these views.
            if (compoundButton.getId() == mCh7FonManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 0);
                mCh7FonManager.setChecked(true);
                mChWorkManager.setChecked(false);
                mChAlarmManager.setChecked(false);
                services = 0;
            } else if (compoundButton.getId() == mChWorkManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 2);
                mChWorkManager.setChecked(true);
                mCh7FonManager.setChecked(false);
                mChAlarmManager.setChecked(false);
                services = 2;
            } else if (compoundButton.getId() == mChAlarmManager.getId()) {
                mHelper.setTypeOfService(SettingsAutoWallpaperActivity.this, 1);
                mCh7FonManager.setChecked(false);
                mChWorkManager.setChecked(false);
                mChAlarmManager.setChecked(true);
                services = 1;
            }
            mChWorkManager.setOnCheckedChangeListener(mChServiceListener);
            mChAlarmManager.setOnCheckedChangeListener(mChServiceListener);
            mCh7FonManager.setOnCheckedChangeListener(mChServiceListener);
            // Reloads the stored interval and redraws it because the tolerance text in pm_min
            // depends on services. A missing unit reads as 0, minutes.
            dataStoreEditor = new DataStoreEditor(SettingsAutoWallpaperActivity.this);
            int count = dataStoreEditor.getInt("countAutoWall", DEFAULT_COUNT);
            int value = dataStoreEditor.getInt("valueAutoWall", 0);
            Interval interval = new Interval(count, value);
            updateIntervalUI(interval);
            restartAutoWallpapers(100);
        }
    };

    /**
     * Handles the folder picker result. A cancelled or failed pick changes nothing, so the display
     * and the stored folder keep their previous values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_DIRECTORY && resultCode == RESULT_OK) {
            mCustomFolder = intent.getStringExtra("selected_dir");
            updateCustomPath(mCustomFolder);
            AutoWallpaperHelper.setSourceDir(this, mCustomFolder);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored sync-favorites mode above 1 is reset to 0, so the spinner selection later
        // stays within 0 or 1.
        if (SettingsHelper.getSyncFavMode(Cache.getContext()) > 1) {
            SettingsHelper.saveSyncFavMode(Cache.getContext(), 0);
        }
        setContentView(R.layout.activity_settings_auto_wallpaper);

        dataStoreEditor = new DataStoreEditor(this);
        mToolbar = findViewById(R.id.toolbar);
        mFakeToolbar = findViewById(R.id.fake_bar);
        mFakeNav = findViewById(R.id.fake_nav);
        mMainLayout = findViewById(R.id.main_layout);
        mSeekBarInterval = findViewById(R.id.interval);
        mTxtIntervalCount = findViewById(R.id.txt_interval_count);
        mTxtIntervalValue = findViewById(R.id.txt_interval_value);
        mLLChooseFolder = findViewById(R.id.choose_folder);
        mDirPath = findViewById(R.id.dirPath);
        mChBxIsEnabledAuto = findViewById(R.id.ch_auto_wallpaper);
        mChBxIsEnabledDouble = findViewById(R.id.ch_double_wallpaper);
        mChBxAutoWallpaperFavorite = findViewById(R.id.ch_auto_wallpaper_favorite);
        mChBxAutoWallpaperDownloaded = findViewById(R.id.ch_auto_wallpaper_downloaded);
        mChBxAutoWallpaperCustom = findViewById(R.id.ch_auto_wallpaper_custom);
        lbl_favorite_folder = findViewById(R.id.lbl_favorite_folder);
        lbl_downloaded_folder = findViewById(R.id.lbl_downloaded_folder);
        lbl_choose_folder = findViewById(R.id.lbl_choose_folder);
        lbl_change_on_dis = findViewById(R.id.lbl_change_on_dis);
        mSpOrderChangeWallpaper = findViewById(R.id.spinner_order_change_wallpapers);
        mSpInstall = findViewById(R.id.spinner_install);
        spinner_wallpaper_double = findViewById(R.id.spinner_wallpaper_double);
        lbl_interval = findViewById(R.id.lbl_interval);
        lbl_order_change_wallpaper = findViewById(R.id.lbl_order_change_wallpaper);
        lbl_order_double_wallpaper = findViewById(R.id.lbl_order_double_wallpaper);
        lbl_ch_double_wallpaper = findViewById(R.id.lbl_ch_double_wallpaper);
        lbl_install = findViewById(R.id.lbl_install);
        svc_AlarmManager = findViewById(R.id.svc_AlarmManager);
        pm_min = findViewById(R.id.pm_min);
        ttGoneDouble = findViewById(R.id.ttGoneDouble);
        ttGoneDoublePRO = findViewById(R.id.ttGoneDoublePRO);
        ttGoneSFav = findViewById(R.id.ttGoneSFav);
        ttGoneSFavPRO = findViewById(R.id.ttGoneSFavPRO);
        llGoneSFav = findViewById(R.id.llGoneSFav);
        llGoneDouble = findViewById(R.id.llGoneDouble);
        llViewDouble = findViewById(R.id.llViewDouble);
        ll_double_wallpaper = findViewById(R.id.ll_double_wallpaper);
        llInstall = findViewById(R.id.llInstall);
        divider1 = findViewById(R.id.divider_1);
        divider2 = findViewById(R.id.divider_2);
        dividerD = findViewById(R.id.divider_d);
        dividerT = findViewById(R.id.divider_t);
        ch_change_wall_unlock = findViewById(R.id.ch_change_wall_unlock);
        lbl_change_wall_unlock = findViewById(R.id.lbl_change_wall_unlock);
        ch_scroll_wall = findViewById(R.id.ch_scroll_wall);
        ch_change_lock = findViewById(R.id.ch_change_lock);
        lbl_change_lock = findViewById(R.id.lbl_change_lock);
        mBoxSettingWall = findViewById(R.id.box_setting_wall);
        lbl_setting_wall = findViewById(R.id.lbl_setting_wall);
        lbl_download_fav = findViewById(R.id.lbl_download_fav);
        mTxtAutoChangeNotWorking = findViewById(R.id.txt_autochange_not_working);
        boxSyncFav = findViewById(R.id.box_sync_fav);
        mSpinnerSyncFav = findViewById(R.id.spinner_sync_fav);
        mChWorkManager = findViewById(R.id.ch_WorkManager);
        mChAlarmManager = findViewById(R.id.ch_AlarmManager);
        mCh7FonManager = findViewById(R.id.ch_7FonManager);
        lbl_service = findViewById(R.id.lbl_service);
        lbl_WorkManager = findViewById(R.id.lbl_WorkManager);
        lbl_AlarmManager = findViewById(R.id.lbl_AlarmManager);
        lbl_7FonManager = findViewById(R.id.lbl_7FonManager);

        mWarningSetting = findViewById(R.id.help_setting);
        mWarningSettingNo = findViewById(R.id.WarningSettingNo);
        mWarningInterval = findViewById(R.id.help_interval);
        mWarningIntervalNo = findViewById(R.id.WarningIntervalNo);
        mWarningService = findViewById(R.id.help_service);
        mWarningServiceNo = findViewById(R.id.WarningServiceNo);

        mBoxWarning = findViewById(R.id.not_work);
        // Read before setup because setup may migrate it and updateIntervalUI reads it.
        services = AutoWallpaperHelper.getTypeOfService(this);
        // On API 35 and later, pads the fake bars by the system bar sizes. For example, a status
        // bar of 96 px at density 3 gives 96 − 15 = 81 px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            float density = getResources().getDisplayMetrics().density;
            int paddingTop = DisplayUtils.getStatusBarHeight(this) - (int) (5 * density);
            mFakeToolbar.setPadding(0, paddingTop, 0, 0);
            mFakeNav.setPadding(0, 0, 0, SettingsPref.getHeightNavigationBar(this));
        }
        Window window = getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.primaryDarkTheme));
        // On tablets, the content width is fixed at 600 dp converted to pixels and rounded by
        // adding 0.5; at density 2.0 that is 1200.5, so 1200 px.
        if (DisplayUtils.isTablet(this)) {
            float density = Cache.getContext().getResources().getDisplayMetrics().density;
            int w = (int) (600.0f * density + 0.5f);
            ViewGroup.LayoutParams lp = mMainLayout.getLayoutParams();
            lp.width = w;
            mMainLayout.setLayoutParams(lp);
        }
        // On Android 10 and later, the custom folder choice and its folder row are hidden, leaving
        // only the favorites and downloaded sources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mChBxAutoWallpaperCustom.setVisibility(View.GONE);
            mLLChooseFolder.setVisibility(View.GONE);
        }
        mTextColor = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.white);
        setupToolbar(mToolbar);
        // Must run before setup, which calls updateUI; updateUI sets the seek bar progress and
        // reads the interval list through the seek bar listener.
        initInterval();
        setup();
    }

    private void openSelectManualFolder() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }

    private void setup() {
        dataStoreEditor = new DataStoreEditor(this);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.title_settings_auto_wallpaper));
        // Below Android 7.0 the install choice row is hidden, except on Xiaomi devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !SettingsPref.isXiaomi(this)) {
            llInstall.setVisibility(View.GONE);
        }

        lbl_change_on_dis.setVisibility(View.GONE);
        // Path shown in the folder row when no source folder is stored.
        mDefaultCustomFolder = new File(Environment.getExternalStorageDirectory().getPath());

        mLLChooseFolder.setOnClickListener((v) -> openSelectManualFolder());
        mHelper = new AutoWallpaperHelper();

        // AlarmManager option is hidden on newer Android; switch such users to WorkManager
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            svc_AlarmManager.setVisibility(View.GONE);
            if (services == 1) {
                // Existing alarm tasks are cancelled before the switch, but only on API 33
                // exactly.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    WallTaskService.cancelAllTasksAlarm(this);
                }
                mHelper.setTypeOfService(this, 2);
                services = 2;
                updateUI();
            }
        }
        mSettingWallAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.set_wall_list));

        // Attached before updateUI, so updateUI's setProgress can also fire it when the stored
        // position differs from the current one. That writes the selected interval back and queues
        // a restart.
        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress stays within the list, since max is its last index.
                if (mListInterval.size() > progress) {
                    Interval interval = mListInterval.get(progress);
                    updateIntervalUI(interval);
                    dataStoreEditor.putInt("progressAutoWall", progress);
                    dataStoreEditor.putInt("countAutoWall", interval.getCount());
                    dataStoreEditor.putInt("valueAutoWall", interval.getValue());
                }
                // The longer delay lets a drag produce one restart: each step removes the pending
                // message, so only the last step's message, 3 s after release, runs.
                restartAutoWallpapers(3000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Loads stored state into the widgets while the checkbox and switch listeners are still
        // detached.
        updateUI();

        mChBxIsEnabledAuto.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            // When the switch is turned on, sends a broadcast with this app's package name under
            // action "ru.pelvaFen.autochange".
            if (isChecked) {
                Intent intent = new Intent("ru.pelvaFen.autochange");
                intent.putExtra("extra_package_name", getApplicationContext().getPackageName());
                sendBroadcast(intent);
            }
            if (isChecked) {
                mBoxWarning.setVisibility(View.VISIBLE);
                ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
            } else {
                mBoxWarning.setVisibility(View.GONE);
                ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
            }
            // The enabled flag is stored first, so the handler's isEnabled check and later
            // restarts see the new state.
            AutoWallpaperHelper.enabled(SettingsAutoWallpaperActivity.this, isChecked);
            if (isChecked) {
                // Turning on starts the task service at once rather than through the delayed
                // handler.
                WallTaskService.startTaskService(this, true);
                setParameters(true);
            } else {
                // Turning off cancels scheduled tasks and stops both foreground services. Restarts
                // queued later do nothing because the flag is already off.
                WallTaskService.cancelAllTasks(this);
                stopService(new Intent(this, ForegroundService.class));
                stopService(new Intent(this, ForegroundServiceLook.class));
                setParameters(false);
            }
        });

        mChBxAutoWallpaperFavorite.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperDownloaded.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mChBxAutoWallpaperCustom.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Plain adapters are set first; setParameters below replaces all four with adapters
        // colored for the enabled state.
        mChangeAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.order_change_wallpapers_list));
        mSyncFavAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.place_sync_fav));
        mInstallAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.install_wallpaper));
        mDoubleAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.double_wallpaper));
        mSpOrderChangeWallpaper.setAdapter(mChangeAdapter);
        mSpInstall.setAdapter(mInstallAdapter);
        spinner_wallpaper_double.setAdapter(mDoubleAdapter);
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();
        boolean enabled = AutoWallpaperHelper.isEnabled(this);
        setParameters(enabled);

        // Restores the stored order before attaching the listener; the counter below keeps the
        // callback this causes from being counted as a user choice.
        mSpOrderChangeWallpaper.setSelection(dataStoreEditor.getInt("order_wallpapers", 0));
        mSpOrderChangeWallpaper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the first call comes from the initial selection, not from the user
                countSpOrder++;
                if (countSpOrder > 1) {
                    dataStoreEditor.putInt("order_wallpapers", i);
                    restartAutoWallpapers(100);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Every callback saves the position, including the first, which writes back the stored
        // value. No restart is queued for this setting.
        mSpInstall.setSelection(dataStoreEditor.getInt("install_auto_wall", 0));
        mSpInstall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                dataStoreEditor.putInt("install_auto_wall", i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Set before the listener is attached, so loading the stored flag does not save it again
        // or queue a restart.
        boolean isAutoDouble = AutoWallpaperHelper.isAutoDouble(this);
        mChBxIsEnabledDouble.setChecked(isAutoDouble);
        mChBxIsEnabledDouble.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The double options row and the install choice row are never shown together: turning
            // double on shows the first and hides the second.
            if (isChecked) {
                llViewDouble.setVisibility(View.VISIBLE);
                llInstall.setVisibility(View.GONE);
            } else {
                llViewDouble.setVisibility(View.GONE);
                llInstall.setVisibility(View.VISIBLE);
            }
            AutoWallpaperHelper.saveAutoDouble(SettingsAutoWallpaperActivity.this, isChecked);
            restartAutoWallpapers(100);
        });

        // When all three flags are 0, the sync-favorites and double wallpaper controls are hidden.
        // If ConfigHelper.isShowPRO() is true, teaser rows take their place, colored by the
        // enabled state.
        if (FonApplication.AD_SHOW == 0 && FonApplication.AD_STOP == 0
                && FonApplication.SUBSCRIBED_STATUS == 0) {
            boxSyncFav.setVisibility(View.GONE);
            llViewDouble.setVisibility(View.GONE);
            ll_double_wallpaper.setVisibility(View.GONE);
            if (!ConfigHelper.isShowPRO()) {
                llGoneDouble.setVisibility(View.GONE);
                dividerD.setVisibility(View.GONE);
                llGoneSFav.setVisibility(View.GONE);
            } else {
                llGoneDouble.setVisibility(View.VISIBLE);
                llGoneSFav.setVisibility(View.VISIBLE);
                if (enabled) {
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.accentDarkTheme));
                } else {
                    ttGoneDoublePRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                    ttGoneSFavPRO.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.disabled_dark));
                }

            }
        } else {
            // Otherwise the teasers are hidden and the stored double flag decides which of the
            // double and install rows is visible.
            llGoneDouble.setVisibility(View.GONE);
            llGoneSFav.setVisibility(View.GONE);
            if (isAutoDouble) {
                llViewDouble.setVisibility(View.VISIBLE);
                llInstall.setVisibility(View.GONE);
            } else {
                llViewDouble.setVisibility(View.GONE);
                llInstall.setVisibility(View.VISIBLE);
            }
        }
        // Both teaser rows open the store page of the app named by ConfigHelper.getPro().
        llGoneDouble.setOnClickListener(v -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));
        llGoneSFav.setOnClickListener(v -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));
        // No counter guards this spinner, so the callback after this setSelection also saves the
        // stored position and queues a restart.
        spinner_wallpaper_double.setSelection(dataStoreEditor.getInt("double_auto_wallpaper", 0));
        spinner_wallpaper_double.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                dataStoreEditor.putInt("double_auto_wallpaper", position);
                restartAutoWallpapers(100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mChWorkManager.setOnCheckedChangeListener(mChServiceListener);
        mChAlarmManager.setOnCheckedChangeListener(mChServiceListener);
        mCh7FonManager.setOnCheckedChangeListener(mChServiceListener);
        ch_scroll_wall.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Stores the set-wall type as 1 when checked and 0 when unchecked.
            SettingsPref.setSetWallType(SettingsAutoWallpaperActivity.this, (isChecked) ? 1 : 0);
            restartAutoWallpapers(100);
        });
        ch_change_wall_unlock.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            AutoWallpaperHelper.setUnlockChangeWall(SettingsAutoWallpaperActivity.this, isChecked);
            // While change-on-unlock is on, the interval and service controls are greyed and
            // disabled. This box can only be toggled while auto change is enabled, so this matches
            // what setParameters computes.
            colorIsSetLock(!isChecked);
            restartAutoWallpapers(100);
        });
        ch_change_lock.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            AutoWallpaperHelper.setLockChangeWall(SettingsAutoWallpaperActivity.this, isChecked);
            restartAutoWallpapers(100);
        });

        mTxtAutoChangeNotWorking.setTextColor(ContextCompat.getColor(SettingsAutoWallpaperActivity.this, R.color.white));

        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);
        // The stored sync mode is loaded and listened to only when the is_show_autochange resource
        // is true. Otherwise the spinner keeps the selection setParameters gave it.
        if (getResources().getBoolean(R.bool.is_show_autochange)) {
            int syncFavMode = SettingsHelper.getSyncFavMode(this);
            // The listener compares against the stored mode, so the initial callback is not saved
            // while a later return to that same position is.
            mSpinnerSyncFav.setSelection(syncFavMode);
            mSpinnerSyncFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (SettingsHelper.getSyncFavMode(SettingsAutoWallpaperActivity.this) != position) {
                        SettingsHelper.saveSyncFavMode(SettingsAutoWallpaperActivity.this, position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void updateUI() {
        // Pushes stored settings into the widgets. It calls setChecked freely, so it relies on the
        // caller having detached or not yet attached the change listeners.
        boolean enabled = AutoWallpaperHelper.isEnabled(this);
        mChBxIsEnabledAuto.setChecked(enabled);
        if (enabled) {
            mBoxWarning.setVisibility(View.VISIBLE);
        } else {
            mBoxWarning.setVisibility(View.GONE);
        }
        boolean isChecked = SettingsPref.getSetWallType(this) == 1;
        ch_scroll_wall.setChecked(isChecked);
        ch_change_wall_unlock.setChecked(AutoWallpaperHelper.getUnlockChangeWall(this));
        ch_change_lock.setChecked(AutoWallpaperHelper.getLockChangeWall(this));
        // A stored source outside 0–2 leaves all three boxes as they were.
        if (AutoWallpaperHelper.getSource(this) == 1) {
            mChBxAutoWallpaperDownloaded.setChecked(true);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(false);
        } else if (AutoWallpaperHelper.getSource(this) == 0) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(true);
            mChBxAutoWallpaperCustom.setChecked(false);
        } else if (AutoWallpaperHelper.getSource(this) == 2) {
            mChBxAutoWallpaperDownloaded.setChecked(false);
            mChBxAutoWallpaperFavorite.setChecked(false);
            mChBxAutoWallpaperCustom.setChecked(true);
        }

        // An empty stored folder counts as none and shows the default external storage path.
        String path = null;
        if (!TextUtils.isEmpty(AutoWallpaperHelper.getSourceDir(this))) {
            path = AutoWallpaperHelper.getSourceDir(this);
        }
        if (path != null) {
            updateCustomPath(AutoWallpaperHelper.getSourceDir(this));
        } else {
            mDirPath.setText(mDefaultCustomFolder.getAbsolutePath());
        }
        dataStoreEditor = new DataStoreEditor(this);
        int count = dataStoreEditor.getInt("countAutoWall", DEFAULT_COUNT);
        // Here a missing unit defaults to 900, which matches none of the codes 0–2, so
        // updateIntervalUI leaves the unit text empty and pm_min unchanged.
        int value = dataStoreEditor.getInt("valueAutoWall", 900);
        updateIntervalUI(new Interval(count, value));
        // This can trigger the seek bar listener, which then rewrites the count and unit from
        // mListInterval. For example, position 15 stores 20 minutes.
        mSeekBarInterval.setProgress(dataStoreEditor.getInt("progressAutoWall", DEFAULT_PROGRESS));
        Log.d("WallForegroundService", "interval2 " + dataStoreEditor.getInt("progressAutoWall", 0));
        int typeOfService = AutoWallpaperHelper.getTypeOfService(this);

        // Type 0 and type 2 have their own boxes; any other stored value, including 1, checks the
        // AlarmManager box.
        if (typeOfService == 0) {
            mCh7FonManager.setChecked(true);
            mChWorkManager.setChecked(false);
            mChAlarmManager.setChecked(false);
        } else if (typeOfService == 2) {
            mCh7FonManager.setChecked(false);
            mChWorkManager.setChecked(true);
            mChAlarmManager.setChecked(false);
        } else {
            mCh7FonManager.setChecked(false);
            mChWorkManager.setChecked(false);
            mChAlarmManager.setChecked(true);
        }
    }

    /**
     * Debounces restarts with one message code, 301: a new call cancels any pending one. For
     * example, two changes 50 ms apart with delay 100 give a single restart 100 ms after the
     * second change.
     */
    private void restartAutoWallpapers(int delay) {
        mHandlerRestartAutoWallpapers.removeMessages(301);
        mHandlerRestartAutoWallpapers.sendEmptyMessageDelayed(301, delay);
    }

    /**
     * Shows the count, the plural unit name and a tolerance text in pm_min. A null interval or a
     * count of 0 falls back to 15 minutes.
     */
    private void updateIntervalUI(Interval interval) {
        int value = 0;
        int count = DEFAULT_COUNT;
        if (interval != null) {
            value = interval.getValue();
            count = interval.getCount();
        }
        if (count == 0) count = DEFAULT_COUNT;
        mTxtIntervalCount.setText(String.valueOf(count));

        String unit = "";
        // Minutes tolerance: none for type 0; ±5 from 15 minutes up; on WorkManager above API 32,
        // ±10 for 5–14 minutes and ±20 below 5; otherwise ±2. For example, 10 minutes on
        // WorkManager under Android 13 shows ±10, and on AlarmManager it shows ±2.
        if (value == 0) {
            unit = getResources().getQuantityString(R.plurals.interval_minute, count);
            if (services == 0) {
                pm_min.setText("");
            } else if (count >= 15) {
                pm_min.setText("± 5 " + getResources().getQuantityString(R.plurals.interval_minute, 5));
            } else if (count >= 5 && services == 2
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                pm_min.setText("± 10 " + getResources().getQuantityString(R.plurals.interval_minute, 5));
            } else if (count > 0 && services == 2
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                pm_min.setText("± 20 " + getResources().getQuantityString(R.plurals.interval_minute, 5));
            } else if (count > 0) {
                pm_min.setText("± 2 " + getResources().getQuantityString(R.plurals.interval_minute, 2));
            }
        } else if (value == 1) {
            unit = getResources().getQuantityString(R.plurals.interval_hour, count);
            if (services == 0) {
                pm_min.setText("");
            } else if (services == 2) {
                pm_min.setText("± 15 " + getResources().getQuantityString(R.plurals.interval_minute, 15));
            } else {
                pm_min.setText("± 10 " + getResources().getQuantityString(R.plurals.interval_minute, 10));
            }
        } else if (value == 2) {
            unit = getResources().getQuantityString(R.plurals.interval_day, count);
            if (services == 0) {
                pm_min.setText("");
            } else {
                pm_min.setText("± 20 " + getResources().getQuantityString(R.plurals.interval_minute, 20));
            }
        }
        mTxtIntervalValue.setText(unit);
    }

    /**
     * Builds 53 positions: indices 0–13 are 1–14 minutes, 14–22 are 15–55 minutes in steps of 5,
     * 23–45 are 1–23 hours and 46–52 are 1–7 days.
     */
    private void initInterval() {
        // Clearing first keeps a repeated call from appending a second set of positions.
        mListInterval.clear();
        for (int i = 1; i < 15; i++) {
            mListInterval.add(new Interval(i, 0));
        }
        for (int i = 15; i < 60; i += 5) {
            mListInterval.add(new Interval(i, 0));
        }
        for (int i = 1; i < 24; i++) {
            mListInterval.add(new Interval(i, 1));
        }
        for (int i = 1; i <= 7; i++) {
            mListInterval.add(new Interval(i, 2));
        }

        // Max is the last index, so the top position 52 is 7 days.
        mSeekBarInterval.setMax(mListInterval.size() - 1);
    }

    /**
     * Shows a document-backed folder through its formatted full path and any other folder as the
     * raw string. An empty path leaves the current text unchanged.
     */
    private void updateCustomPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            IFile dir = FHelper.parse(path);
            if (dir instanceof DocFIle) {
                mDirPath.setText(((DocFIle) dir).getFormattedFullPath());
            } else {
                mDirPath.setText(path);
            }
        }
    }

    /**
     * Greys or restores the interval and service controls and shows one icon of each warning pair:
     * the normal icon when active, the "No" variant when not.
     */
    private void colorIsSetLock(boolean isSetLock) {
        int textColor = 0;
        if (isSetLock) {
            textColor = ContextCompat.getColor(this, R.color.white);
        } else {
            textColor = ContextCompat.getColor(this, R.color.disabled_dark);
        }
        int visInterval = View.GONE;
        int vNoInterval = View.GONE;
        int visService = View.GONE;
        int vNoService = View.GONE;

        if (isSetLock) {
            visInterval = View.VISIBLE;
            visService = View.VISIBLE;
        } else {
            vNoInterval = View.VISIBLE;
            vNoService = View.VISIBLE;
        }
        mWarningInterval.setVisibility(visInterval);
        mWarningIntervalNo.setVisibility(vNoInterval);
        mWarningService.setVisibility(visService);
        mWarningServiceNo.setVisibility(vNoService);

        DrawableHelper.setTint(mChAlarmManager, textColor);
        DrawableHelper.setTint(mChWorkManager, textColor);
        DrawableHelper.setTint(mCh7FonManager, textColor);
        lbl_service.setTextColor(textColor);
        lbl_7FonManager.setTextColor(textColor);
        lbl_WorkManager.setTextColor(textColor);
        lbl_AlarmManager.setTextColor(textColor);
        // Disabling the boxes and the seek bar, not just recoloring them, blocks changes while the
        // controls are inactive.
        mChAlarmManager.setEnabled(isSetLock);
        mChWorkManager.setEnabled(isSetLock);
        mCh7FonManager.setEnabled(isSetLock);
        mSeekBarInterval.setEnabled(isSetLock);
        lbl_interval.setTextColor(textColor);
        pm_min.setTextColor(textColor);
        mTxtIntervalCount.setTextColor(textColor);
        mTxtIntervalValue.setTextColor(textColor);
    }

    /**
     * Enables or disables every control that depends on the main switch and tints it white or grey
     * to match.
     */
    private void setParameters(boolean enabled) {
        int colorRes;
        if (enabled) {
            colorRes = R.color.white;
        } else {
            colorRes = R.color.disabled_dark;
        }
        mTextColor = ContextCompat.getColor(SettingsAutoWallpaperActivity.this, colorRes);
        mChBxAutoWallpaperFavorite.setEnabled(enabled);
        mChBxAutoWallpaperDownloaded.setEnabled(enabled);
        mChBxIsEnabledDouble.setEnabled(enabled);
        mChBxAutoWallpaperCustom.setEnabled(enabled);
        mSpOrderChangeWallpaper.setEnabled(enabled);
        mSpInstall.setEnabled(enabled);
        spinner_wallpaper_double.setEnabled(enabled);
        mLLChooseFolder.setEnabled(enabled);
        mSpinnerSyncFav.setEnabled(enabled);
        ch_scroll_wall.setEnabled(enabled);
        ch_change_wall_unlock.setEnabled(enabled);
        ch_change_lock.setEnabled(enabled);
        DrawableHelper.setTint(mChBxAutoWallpaperFavorite, mTextColor);
        DrawableHelper.setTint(mChBxAutoWallpaperDownloaded, mTextColor);
        DrawableHelper.setTint(mChBxAutoWallpaperCustom, mTextColor);
        DrawableHelper.setTint(ch_scroll_wall, mTextColor);
        DrawableHelper.setTint(ch_change_wall_unlock, mTextColor);
        DrawableHelper.setTint(ch_change_lock, mTextColor);
        lbl_favorite_folder.setTextColor(mTextColor);
        lbl_downloaded_folder.setTextColor(mTextColor);
        lbl_choose_folder.setTextColor(mTextColor);
        mDirPath.setTextColor(mTextColor);
        lbl_order_change_wallpaper.setTextColor(mTextColor);
        lbl_order_double_wallpaper.setTextColor(mTextColor);
        lbl_ch_double_wallpaper.setTextColor(mTextColor);
        lbl_install.setTextColor(mTextColor);
        pm_min.setTextColor(mTextColor);
        lbl_setting_wall.setTextColor(mTextColor);
        lbl_download_fav.setTextColor(mTextColor);
        lbl_change_wall_unlock.setTextColor(mTextColor);
        lbl_change_lock.setTextColor(mTextColor);
        // Exactly one of the two setting warning icons is visible at a time.
        int visSetting = View.GONE;
        int vNoSetting = View.GONE;
        if (enabled) {
            visSetting = View.VISIBLE;
        } else {
            vNoSetting = View.VISIBLE;
        }
        mWarningSetting.setVisibility(visSetting);
        mWarningSettingNo.setVisibility(vNoSetting);
        Drawable orderBackground = mSpOrderChangeWallpaper.getBackground();
        orderBackground.setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        Drawable installBackground = mSpInstall.getBackground();
        installBackground.setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        Drawable doubleBackground = spinner_wallpaper_double.getBackground();
        doubleBackground.setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        Drawable syncFavBackground = mSpinnerSyncFav.getBackground();
        syncFavBackground.setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        // New adapters are built with the color resource so spinner item text matches the enabled
        // state.
        mChangeAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.order_change_wallpapers_list), colorRes);
        mInstallAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.install_wallpaper), colorRes);
        mDoubleAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.double_wallpaper), colorRes);
        mSyncFavAdapter = new SpinnerAdapter(this, getResources().getStringArray(R.array.place_sync_fav), colorRes);
        mSpOrderChangeWallpaper.setAdapter(mChangeAdapter);
        mSpInstall.setAdapter(mInstallAdapter);
        spinner_wallpaper_double.setAdapter(mDoubleAdapter);
        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);
        mChangeAdapter.notifyDataSetChanged();
        mInstallAdapter.notifyDataSetChanged();
        mDoubleAdapter.notifyDataSetChanged();
        mSyncFavAdapter.notifyDataSetChanged();
        // Setting a new adapter resets the selection, so each spinner's stored position is
        // restored here.
        dataStoreEditor = new DataStoreEditor(this);
        mSpOrderChangeWallpaper.setSelection(dataStoreEditor.getInt("order_wallpapers", 0));
        spinner_wallpaper_double.setSelection(dataStoreEditor.getInt("double_auto_wallpaper", 0));
        mSpInstall.setSelection(dataStoreEditor.getInt("install_auto_wall", 0));
        mSpinnerSyncFav.setSelection(SettingsHelper.getSyncFavMode(this));

        // Interval and service controls are active only when auto change is on and
        // change-on-unlock is off.
        boolean isSetLock = enabled && !AutoWallpaperHelper.getUnlockChangeWall(this);
        colorIsSetLock(isSetLock);
    }

    /**
     * Public and taking the clicked View, the form used by layout onClick handlers. The clicked
     * view's id resource name is used as the dialog's fragment tag.
     */
    public void HelpService(View view) {
        HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
        helpDialogFragment.show(getSupportFragmentManager(), getResources().getResourceEntryName(view.getId()));
    }
}
