/*
 * A settings screen that loads stored preferences into checkboxes, spinners and a seek bar and
 * writes each change back through preference helpers as soon as the user makes it. onCreate binds
 * the views and adjusts padding and width for tablets and newer Android versions. It then runs
 * setup, which builds the spinner adapters, selections and listeners plus the slideshow interval
 * list, and after it setupUI, which sets checkbox states, their listeners and row visibility from
 * the ad and subscription flags. Several toggles close the screen with a result extra telling the
 * caller what to rebuild, and some also post EventBus events. Moving downloads to another storage
 * place or to a folder picked in a file manager runs on AsyncTask threads behind progress dialogs.
 * A static task reference lets onStart show the dialog again while a move is still running.
 */
package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.Cache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.MediaScannerWrapper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.StorageHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.adapters.SpinnerAdapter;
import ru.pelvaFen.ui.dialogs.deleteUserDialogFragment;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.events.ResolutionEvent;
import ru.pelvaFen.ui.events.SimplifiedEvent;
import ru.pelvaFen.ui.helpers.ProgressDialogHelper;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.helpers.ResPrefHelpers;
import ru.pelvaFen.ui.helpers.SubsHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.utils.ExternalStorage;
import ru.pelvaFen.wallpapers.entities.Interval;
import ru.pelvaFen.wallpapers.push.PushHelper;

public class SettingsActivity extends BaseBillingActivity {

    /**
     * Both real screen sizes are read once, when the class is first initialized, from the
     * ActiveAndroid Cache context rather than from an activity. The resolution spinner uses them
     * for its "my screen" entry, and setup uses the shorter of the two to decide whether the
     * preview quality box is shown.
     */
    private final static int REL_HEIGHT = SettingsPref.getRealScreenHeight(Cache.getContext());
    private final static int REL_WIDTH = SettingsPref.getRealScreenWidth(Cache.getContext());
    /**
     * Passed as the second argument of every Interval built here, and used by updateIntervalUI as
     * the count to show when the item is null or its count is 0.
     */
    public static final int DEFAULT_COUNT = 3;
    /**
     * Static, so other classes can read it after this screen closes. The resolution listener sets
     * it to whether the chosen entry differs from the one stored when the screen opened.
     */
    public static boolean mResolutionWasChanged;

    /**
     * Filled by initInterval. The seek bar progress is an index into this list, so the bar's max
     * must stay equal to size minus one.
     */
    List<Interval> mListInterval = new ArrayList<>();

    LinearLayout mLLChooseFolder;
    TextView mDirPath;
    TextView lbl_choose_folder;
    LinearLayout mBoxPlace;
    LinearLayout mBoxRemoveAds;
    LinearLayout ll_add_to_gallery;
    LinearLayout mBoxQualitySpinner;
    View mDividerSave;
    LinearLayout mBoxSettingWall;
    ImageView mIconFolder;



    /**
     * Count the selection callbacks of the resolution and language spinners. Their listeners act
     * only from the second callback on, so the callback a spinner fires for its initial selection
     * changes nothing.
     */
    int checkSpRes = 0;
    int checkSpLang = 0;

    Spinner mSpinnerSettingWall;


    Spinner mSpinnerQuality;
    Spinner mSpinnerInstall;
    Spinner mSpinnerResolution;
    Spinner mSpinnerWallpaperQuality;
    /**
     * Labels of the resolution spinner: index 0 is the device screen, index 1 is all sizes, and
     * from index 2 on the entries are "WxH" strings that the resolution listener splits on "x".
     */
    private String[] dataHeight;
    /**
     * Static, so it outlives the activity instance. It is non-null only while a storage-place move
     * runs, and onStart uses that to show the waiting dialog again on a new instance.
     */
    private static AsyncTask<Void, Void, Integer> mAsyncTask;

    SpinnerAdapter mLangAdapter;
    Spinner mSpLang;

    SpinnerAdapter mQualityAdapter;
    SpinnerAdapter mResolutionAdapter;
    SpinnerAdapter mInstallAdapter;
    SpinnerAdapter mWallpaperQualityAdapter;
    SpinnerAdapter mSettingWallAdapter;

    SpinnerAdapter mPlaceAdapter;
    Spinner mSpinnerPlace;

    /**
     * Static and shared by all instances, because the move task can finish after the activity that
     * started it has stopped. changeDownloaderFolder and onStart show it, while onStop and the
     * task's onPostExecute dismiss it through hideProgress.
     */
    private static final ProgressDialogHelper mProgressPlaceDownload = new ProgressDialogHelper();
    /**
     * Per-instance dialog used only while files are copied to a folder chosen in the file manager.
     */
    private final ProgressDialogHelper mProgressDialogHelper = new ProgressDialogHelper();

    LinearLayout llShakeMode;



    /**
     * Handles the folder returned by the file manager. FonApplication.sPathFolder takes the new
     * value at once, but the preference, the label and the file copy wait for the user's answer in
     * the confirmation dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_DIRECTORY && resultCode == RESULT_OK) {
            // A null downloads path, or picking the folder already in use, leaves everything
            // unchanged and shows no dialog.
            String dir = data.getStringExtra("selected_dir");
            String pathDownloaded = PathUtils.getDownloadedPath();
            if (pathDownloaded != null && !pathDownloaded.equalsIgnoreCase(dir)) {
                FonApplication.sPathFolder = dir;

                // FHelper.parse decides the kind of path. For a URI-backed DocFIle the dialog
                // shows its formatted full path instead of the raw string, while the raw string is
                // still what gets stored.
                IFile iFile = FHelper.parse(dir);
                if(iFile.isUri()) {
                    DocFIle docFIle = (DocFIle) iFile;
                    showAlertDialogChangeCustomFolder(pathDownloaded, dir, docFIle.getFormattedFullPath());
                } else {
                    showAlertDialogChangeCustomFolder(pathDownloaded, dir, dir);
                }
            }
        }
    }

    /**
     * from is the current download path, to is the raw selection, and newPath is only the display
     * text. On Yes the preference is saved and the label is updated before the asynchronous copy
     * starts, so both show the new folder while the copy is still running. Cancel changes nothing.
     */
    private void showAlertDialogChangeCustomFolder(String from, String to, String newPath) {
        new AlertDialog.Builder(this, R.style.DialogDarkStyle)
                .setTitle(getString(R.string.lbl_change_folder_of_downloading))
                .setMessage(getString(R.string.lbl_you_want_change_folder_for_downloading) + " " + newPath)
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    setCustomPathFolder(to);
                    updateCustomPath(to);
                    changeCustomFolder(from, to);
                }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel()).create().show();
    }

    /**
     * Created in setupUI; the notification checkboxes use it to store their flags and to start
     * push handling.
     */
    PushHelper mPushHelper;


    Toolbar mToolbar;
    LinearLayout mFakeToolbar;
    LinearLayout mFakeNav;

    AppCompatCheckBox mChBxBestWallpaper;
    AppCompatCheckBox mChBxBestWallpaperWeek;
    AppCompatCheckBox mChBxSplashScreen;
    AppCompatCheckBox mChBxSimplifiedMode;
    AppCompatCheckBox mChBxViewRate;
    AppCompatCheckBox mChBxHRate;
    AppCompatCheckBox mChBxAI;
    AppCompatCheckBox mChBxScrollbar;
    AppCompatCheckBox mChBxShakeMode;

    LinearLayout llBestDay;
    LinearLayout llBestWeek;
    LinearLayout llScrollbar;
    LinearLayout llGoneHRate;
    LinearLayout llChBxHRate;
    LinearLayout llGoneAI;
    LinearLayout llChBxAI;
    LinearLayout llWievWallQ;
    LinearLayout llGoneWallQ;
    LinearLayout llGoneSFav;
    LinearLayout llinstall;
    AppCompatCheckBox mChBxSNote;
    LinearLayout boxSyncFav;
    Spinner mSpinnerSyncFav;

    LinearLayout llChBxViewRate;
    LinearLayout llRAds;

    AppCompatCheckBox mChAddToGallery;
    AppCompatCheckBox mChAddSaveWall;

    AppCompatCheckBox mChBtnDownloadPosition;

    Spinner mSpinnerFormatPreview;
    SpinnerAdapter mSettingFormatPreview;
    LinearLayout mBoxFormatPreview;

    TextView lbl_interval;
    AppCompatSeekBar mSeekBarInterval;
    TextView mTxtIntervalCount, mTxtIntervalValue;
    View mDividerQuality;

    SpinnerAdapter mSyncFavAdapter;

    SwitchCompat switchRemoveAds;

    /**
     * Last place index seen by the place spinner. It starts at the stored place, so the initial
     * callback matches it and moves nothing, and it is the "old place" passed to
     * changeDownloaderFolder on a real change.
     */
    private int mPlaceDownload;

    LinearLayout policeTv;
    LinearLayout actionAgreement;
    TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored sync mode above 1 is reset to 0 before the sync spinner later uses the stored
        // value as its selected position.
        if(SettingsHelper.getSyncFavMode(Cache.getContext()) > 1) {
            SettingsHelper.saveSyncFavMode(Cache.getContext(), 0);
        }


        setContentView(R.layout.activity_settings);


        if(DisplayUtils.isTablet(this)) {
            // Caps the content width at 600 dp on tablets, converted to pixels with rounding. With
            // density 2.0 this gives 600 * 2.0 + 0.5 = 1200.5, cast to 1200 px.
            int maxWidthPixels = (int) (600 * Cache.getContext().getResources().getDisplayMetrics().density + 0.5f);
            View main_layout = findViewById(R.id.main_layout);
            ViewGroup.LayoutParams params = main_layout.getLayoutParams();
            params.width = maxWidthPixels;
            main_layout.setLayoutParams(params);
        }


        mSpLang = findViewById(R.id.spinner_lang);
        mToolbar = findViewById(R.id.toolbar);
        mFakeToolbar = findViewById(R.id.fake_bar);
        mFakeNav = findViewById(R.id.fake_nav);
        mChBxBestWallpaper = findViewById(R.id.ch_notify);
        mChBxBestWallpaperWeek = findViewById(R.id.ch_notify_week);
        mChBxSplashScreen = findViewById(R.id.ch_splash);
        mChBxSimplifiedMode = findViewById(R.id.ch_simplified_mode);
        mChBxViewRate = findViewById(R.id.ch_ViewRate);
        mChBxHRate = findViewById(R.id.ch_HRate);
        mChBxAI = findViewById(R.id.ch_AI);
        mChBxScrollbar = findViewById(R.id.ch_scrollbar);
        mChBxShakeMode = findViewById(R.id.ch_shake_mode);
        mChBxSNote = findViewById(R.id.ch_sound_note);
        mSpinnerQuality = findViewById(R.id.spinner_quality);
        mSpinnerResolution = findViewById(R.id.spinner_resolution);
        mSpinnerInstall = findViewById(R.id.spinner_install);
        mSpinnerWallpaperQuality = findViewById(R.id.spinner_wallpaper_quality);

        mSpinnerPlace = findViewById(R.id.spinner_place);
        mBoxQualitySpinner = findViewById(R.id.box_quality_settings);

        llBestWeek = findViewById(R.id.llBestWeek);
        llScrollbar = findViewById(R.id.llScrollbar);

        llBestDay = findViewById(R.id.llBestDay);
        llGoneHRate = findViewById(R.id.llGoneHRate);
        llChBxHRate = findViewById(R.id.llChBxHRate);
        llGoneAI = findViewById(R.id.llGoneAI);
        llChBxAI = findViewById(R.id.llChBxAI);
        llWievWallQ = findViewById(R.id.llWievWallQ);
        llGoneWallQ = findViewById(R.id.llGoneWallQ);
        llGoneSFav = findViewById(R.id.llGoneSFav);
        llinstall = findViewById(R.id.llinstall);
        llChBxViewRate = findViewById(R.id.llChBxViewRate);
        llRAds = findViewById(R.id.llRAds);

        ll_add_to_gallery = findViewById(R.id.ll_add_to_gallery);

        switchRemoveAds = findViewById(R.id.switchRemoveAds);
        mBoxRemoveAds = findViewById(R.id.box_remove_ads);
        mDividerSave = findViewById(R.id.divider_save);
        mDividerQuality = findViewById(R.id.divider_quality);
        mBoxPlace = findViewById(R.id.box_place);

        mSpinnerSyncFav = findViewById(R.id.spinner_sync_fav);


        lbl_interval = findViewById(R.id.lbl_interval);
        mSeekBarInterval = findViewById(R.id.interval);
        mTxtIntervalCount = findViewById(R.id.txt_interval_count);
        mTxtIntervalValue = findViewById(R.id.txt_interval_value);

        mLLChooseFolder = findViewById(R.id.choose_folder);
        lbl_choose_folder = findViewById(R.id.lbl_choose_folder);
        mDirPath = findViewById(R.id.dirPath);

        versionTv = findViewById(R.id.version);
        policeTv = findViewById(R.id.police);
        actionAgreement = findViewById(R.id.action_agreement);
        boxSyncFav = findViewById(R.id.box_sync_fav);

        mIconFolder = findViewById(R.id.icon);

        mSpinnerSettingWall = findViewById(R.id.spinner_setting_wall);

        mBoxSettingWall = findViewById(R.id.box_setting_wall);



        //Format Prewiew
        mSpinnerFormatPreview = findViewById(R.id.spinner_format_preview);
        mBoxFormatPreview = findViewById(R.id.box_format_preview);

        mChAddToGallery = findViewById(R.id.ch_add_to_gallery);
        mChAddSaveWall = findViewById(R.id.ch_save_wall);

        mChBtnDownloadPosition = findViewById(R.id.ch_btn_download_left);

        llShakeMode = findViewById(R.id.llShakeMode);

        // From Android 10 on, the add-to-gallery option, the manual folder chooser and their
        // divider are hidden.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ll_add_to_gallery.setVisibility(View.GONE);
            mLLChooseFolder.setVisibility(View.GONE);
            mDividerSave.setVisibility(View.GONE);

            // On Android 15 the fake toolbar is padded by the status bar height minus 5 dp, and
            // the fake navigation view by the navigation bar height. For example, a 72 px status
            // bar at density 3 gives 72 - 15 = 57 px of top padding.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {//android 15
                float density = getResources().getDisplayMetrics().density;
                mFakeToolbar.setPadding(0, DisplayUtils.getStatusBarHeight(this) - (int) (5 * density), 0, 0);
                mFakeNav.setPadding(0, 0, 0, SettingsPref.getHeightNavigationBar(this));
            }

        }

        getWindow().setNavigationBarColor(getResources().getColor(R.color.primaryDarkTheme));

        // Hidden by default; setup shows it again together with the quality box when the shorter
        // screen side is larger than 320.
        mDividerQuality.setVisibility(View.GONE);

        // Order matters. setup calls requireNonNull on getSupportActionBar, so the toolbar must be
        // installed first. setup also runs initInterval, which fills the interval list and sets
        // the seek bar max that setupUI then reads.
        setupToolbar(mToolbar);
        setup();
        setupUI();
    }

    /**
     * Runs after setup, so any visibility it sets wins over setup's settings for the same views,
     * such as the remove-ads box being hidden when subscriptions are not offered.
     */
    private void setupUI() {

        if(!ConfigHelper.isShowSubscribe()) {
            mBoxRemoveAds.setVisibility(View.GONE);
        }


        // A missing package only gets logged, and the version label then keeps the text from the
        // layout.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionTv.setText("ver. " + version);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // The policy and agreement rows each open one of two pages, chosen by FonApplication.Lang:
        // ru and uk share one variant and every other language gets the other.
        policeTv.setOnClickListener(v-> {
            if(FonApplication.Lang.equalsIgnoreCase("ru") || FonApplication.Lang.equalsIgnoreCase("uk")) {
                IntentUtils.openInBrowser(this, "https://wallapp.example/terms_of_use.php?tip=polit");
            } else {
                IntentUtils.openInBrowser(this, "https://wallapp.example/terms_of_use.php?tip=polit_en");
            }
        });



        actionAgreement.setOnClickListener(v-> {
            if(FonApplication.Lang.equalsIgnoreCase("ru") || FonApplication.Lang.equalsIgnoreCase("uk")) {
                IntentUtils.openInBrowser(this, "https://wallapp.example/terms_of_use.php?tip=sogl");
            } else {
                IntentUtils.openInBrowser(this, "https://wallapp.example/terms_of_use.php?tip=sogl_en");
            }
        });

        mPushHelper = new PushHelper(this);

        // Read before the checkbox listeners are attached. Each checkbox here gets setChecked
        // before its listener, so loading the stored state does not write it back or trigger side
        // effects.
        boolean enabled = mPushHelper.isEnabled(this, "best");
        boolean enabledWeek = mPushHelper.isEnabled(this, "bestWeek");

        mChAddToGallery.setChecked(SettingsPref.isAddToGallery(this));

        // Unchecking creates a .nomedia file in the download folder and checking deletes it and
        // scans its path. Errors from these file steps are only logged, and the folder scan
        // broadcast below is still sent in both cases.
        mChAddToGallery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsPref.setAddToGallery(this, isChecked);

            //Make or remove (.nomedia)
            String pathDownloaded = PathUtils.getDownloadedPath();
            File file = new File(pathDownloaded, ".nomedia");
            try {
                if(!isChecked) {
                    file.createNewFile();
                } else {
                    file.delete();
                    //Scan
                    MediaScannerWrapper mediaScannerWrapper = new MediaScannerWrapper(
                            this, file.getAbsolutePath(), "*/*");
                    mediaScannerWrapper.scan();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            //Update UI in gallery or don`t
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The broadcast carries a file Uri of the download directory itself, not of a single
            // image.
            File downloadedDir = new File(pathDownloaded);
            Uri contentUri = Uri.fromFile(downloadedDir);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

        });

        mChBtnDownloadPosition.setChecked(SettingsPref.isBtnDownloadingPosition(this));
        mChBtnDownloadPosition.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsPref.setBtnDownloadingPosition(this, isChecked);
        });

        mChBxSplashScreen.setChecked(SettingsPref.isDisabledSplashScreen(this));
        mChBxScrollbar.setChecked(SettingsHelper.isShowScrollBar(this));
        mChBxShakeMode.setChecked(SettingsHelper.isShakeMode(this));

        // The simplified mode hides the scrollbar and view-rate rows, and the same rule is applied
        // again whenever the simplified checkbox changes.
        mChBxSimplifiedMode.setChecked(SettingsHelper.isSimplifiedMode(this));

        if(SettingsHelper.isSimplifiedMode(this)) {
            llScrollbar.setVisibility(View.GONE);
            llChBxViewRate.setVisibility(View.GONE);
        } else {
            llScrollbar.setVisibility(View.VISIBLE);
            llChBxViewRate.setVisibility(View.VISIBLE);
        }

        mChBxViewRate.setChecked(SettingsHelper.isViewRate(this));

        // True only when AD_SHOW, AD_STOP and SUBSCRIBED_STATUS are all zero. In that case the
        // premium checkboxes are hidden, and their placeholder rows either open the PRO app's
        // store page or are hidden too, depending on ConfigHelper.isShowPRO. Otherwise the real
        // checkboxes get their stored state and every placeholder is hidden.
        boolean isGone = FonApplication.AD_SHOW == 0 && FonApplication.AD_STOP == 0 && FonApplication.SUBSCRIBED_STATUS == 0;
        if(isGone) {
            llChBxHRate.setVisibility(View.GONE);
            llChBxAI.setVisibility(View.GONE);
            llWievWallQ.setVisibility(View.GONE);
            boxSyncFav.setVisibility(View.GONE);
            if (ConfigHelper.isShowPRO()) {
                llGoneHRate.setOnClickListener(v -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));
                llGoneAI.setOnClickListener(v -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));
                llRAds.setOnClickListener(v -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));
                llGoneWallQ.setOnClickListener(v -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));
                llGoneSFav.setOnClickListener(v -> IntentUtils.openAppInMarket(this, ConfigHelper.getPro(), false));

            } else {
                llGoneSFav.setVisibility(View.GONE);
                llGoneHRate.setVisibility(View.GONE);
                llGoneAI.setVisibility(View.GONE);
                llRAds.setVisibility(View.GONE);
                llGoneWallQ.setVisibility(View.GONE);
            }
        } else {
            mChBxHRate.setChecked(SettingsHelper.isHRate(this));
            mChBxAI.setChecked(SettingsHelper.isGoneAI(this));
            llChBxAI.setVisibility(View.VISIBLE);
            llChBxHRate.setVisibility(View.VISIBLE);
            llWievWallQ.setVisibility(View.VISIBLE);
            boxSyncFav.setVisibility(View.VISIBLE);
            llGoneHRate.setVisibility(View.GONE);
            llGoneAI.setVisibility(View.GONE);
            llRAds.setVisibility(View.GONE);
            llGoneWallQ.setVisibility(View.GONE);
            llGoneSFav.setVisibility(View.GONE);

        }

        // This resource flag is checked after the branch above, so when it is false both AI rows
        // stay hidden whatever the ad flags were.
        boolean isShowGoneAI = getResources().getBoolean(R.bool.is_show_gone_ai);
        if(!isShowGoneAI) {
            llGoneAI.setVisibility(View.GONE);
            llChBxAI.setVisibility(View.GONE);
        }

        mChBxBestWallpaper.setChecked(enabled);
        // Stores the enabled flag and marks it as set by the user. Push handling is started only
        // when the box is turned on; turning it off only stores the flag.
        mChBxBestWallpaper.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPushHelper.enabled(this, isChecked, "best");
            mPushHelper.setChangedByUser(this, true, "best");
            if(isChecked) {
                mPushHelper.start(this, this, true);
            }
        });

        mChBxBestWallpaperWeek.setChecked(enabledWeek);
        mChBxBestWallpaperWeek.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPushHelper.enabled(this, isChecked, "bestWeek");
            mPushHelper.setChangedByUser(this, true, "bestWeek");
            if(isChecked) {
                mPushHelper.start(this, this, true);
            }
        });

        mChAddSaveWall.setChecked(SettingsHelper.isSaveFile(this));
        mChAddSaveWall.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveSaveFile(this, isChecked);
        });

        mChBxSNote.setChecked(SettingsHelper.isSoundNote(this));
        mChBxSNote.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveSoundNote(this, isChecked);
            // Unlike the notification boxes, the sound option restarts push handling whether it is
            // turned on or off.
            mPushHelper.start(this, this, true);
        });

        mChBxSplashScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsPref.disabledSplashScreen(this, isChecked);
        });

        // Ends the screen with extra_change_theme so the caller can rebuild its list with the new
        // scrollbar setting.
        mChBxScrollbar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.setShowScrollbar(this, isChecked);
            Intent intent = new Intent();
            intent.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, intent);
            finish();
        });


        mChBxShakeMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveShakeMode(this, isChecked);
        });

        // The scrollbar preference is forced to the opposite of simplified mode, off when
        // simplified is on and on when it is off. finish only schedules the close, so the
        // SimplifiedEvent posted after it is still delivered.
        mChBxSimplifiedMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveSimplifiedMode(this, isChecked);

            if(isChecked) {
                llScrollbar.setVisibility(View.GONE);
                llChBxViewRate.setVisibility(View.GONE);
                SettingsHelper.setShowScrollbar(this, false);

            } else {
                llScrollbar.setVisibility(View.VISIBLE);
                llChBxViewRate.setVisibility(View.VISIBLE);
                SettingsHelper.setShowScrollbar(this, true);
            }


            Intent intent = new Intent();
            intent.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, intent);
            finish();
            EventBus.getDefault().post(new SimplifiedEvent());

        });

        // View-rate, hide-rate and AI toggles follow the same pattern: save the flag, return
        // extra_change_theme, finish and post SimplifiedEvent.
        mChBxViewRate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveViewRate(this, isChecked);

            Intent intent = new Intent();
            intent.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, intent);
            finish();
            EventBus.getDefault().post(new SimplifiedEvent());

        });


        mChBxHRate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveHRate(this, isChecked);

            Intent intent = new Intent();
            intent.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, intent);
            finish();
            EventBus.getDefault().post(new SimplifiedEvent());

        });

        mChBxAI.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsHelper.saveGoneAI(this, isChecked);

            Intent intent = new Intent();
            intent.putExtra("extra_change_theme", true);
            setResult(RESULT_OK, intent);
            finish();
            EventBus.getDefault().post(new SimplifiedEvent());

        });

        // The stored timer value is shown at once through a fresh Interval. The seek bar position
        // is set afterwards from the matching list entry.
        int interval = SettingsHelper.getSlideShowTimer(this);
        updateIntervalUI(new Interval(interval, DEFAULT_COUNT));
        mSeekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress values beyond the list are ignored. The callback also runs when
                // setProgress below changes the bar, and then it saves the count the bar already
                // reflects.
                if (mListInterval.size() > progress) {
                    Interval item = mListInterval.get(progress);
                    updateIntervalUI(item);
                    SettingsHelper.setSlideShowTimer(SettingsActivity.this, item.getCount());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // If the stored timer matches no entry, the bar falls back to position 0. Because the bar
        // also starts at 0, no callback fires in that case and the stored value is left as it is.
        int pos = getPositionOfIntervalSlideShow(interval);
        mSeekBarInterval.setProgress(pos);

        // The label shows the current download path: the formatted form for DocFIle paths and the
        // literal text "null" when the path is empty.
        updateCustomPath(PathUtils.getDownloadedPath());
        mIconFolder.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_folder_white));


    }

    /**
     * Linear search returning the index of the first entry whose getCount equals the given value,
     * or 0 when none does.
     */
    private int getPositionOfIntervalSlideShow(int count) {
        for(int i = 0; i < mListInterval.size(); i++) {
            Interval item = mListInterval.get(i);
            if(item.getCount() == count) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A null item falls back to DEFAULT_COUNT with type 3, and a count of 0 is replaced by
     * DEFAULT_COUNT. Type 3 picks the seconds plural, 0 minutes, 1 hours and 2 days; any other
     * type leaves the unit text empty. getQuantityString chooses the plural form from the count,
     * so in English a count of 1 uses the singular form and 3 the plural.
     */
    private void updateIntervalUI(Interval item) {
        int count = DEFAULT_COUNT;
        int type = 3;
        if (item != null) {
            type = item.getValue();
            count = item.getCount();
        }

        if (count == 0) {
            count = DEFAULT_COUNT;
        }

        String strType = "";
        mTxtIntervalCount.setText(String.valueOf(count));

        if(type == 3) {
            strType = getResources().getQuantityString(R.plurals.interval_sec, count);
        } else if (type == 0) {
            strType = getResources().getQuantityString(R.plurals.interval_minute, count);
        } else if (type == 1) {
            strType = getResources().getQuantityString(R.plurals.interval_hour, count);
        } else if (type == 2) {
            strType = getResources().getQuantityString(R.plurals.interval_day, count);
        }

        mTxtIntervalValue.setText(strType);

    }

    /**
     * Builds the adapters and wires every spinner. Each spinner position is an index into its
     * string array and is stored as a plain int, so reordering an array changes what stored values
     * mean.
     */
    private void setup() {
        initInterval();

        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.title_settings));

        mBoxSettingWall.setVisibility(View.VISIBLE);

        mLangAdapter = new SpinnerAdapter(this, Objects.requireNonNull(getResources().getStringArray(R.array.lang_list)));
        mQualityAdapter = new SpinnerAdapter(this, Objects.requireNonNull(getResources().getStringArray(R.array.quality_preview_list_1)));

        mSettingWallAdapter = new SpinnerAdapter(this, Objects.requireNonNull(getResources().getStringArray(R.array.set_wall_list)));
        mSettingFormatPreview = new SpinnerAdapter(this, Objects.requireNonNull(getResources().getStringArray(R.array.set_format_preview)));

        // The resolution list is two fixed entries plus whatever sizes ResPrefHelpers stores. With
        // three stored sizes the array has 5 entries, and indexes 2 to 4 take the stored list's
        // entries 0 to 2. A null list leaves only the two fixed entries.
        List<String> data = ResPrefHelpers.load(Cache.getContext()).getRes();
        int resCount = 2;
        if(data != null) {
            resCount = data.size() + 2;
        }

        dataHeight = new String[resCount];
        dataHeight[0] = getString(R.string.my_screen);
        dataHeight[1] = getString(R.string.all_sizes);

        if(data != null) {
            for (int i = 2; i < dataHeight.length; i++) {
                dataHeight[i] = Objects.requireNonNull(ResPrefHelpers.load(Cache.getContext()).getRes()).get(i - 2);
            }
        }
        mResolutionAdapter = new SpinnerAdapter(this, dataHeight);
        mWallpaperQualityAdapter = new SpinnerAdapter(this, Objects.requireNonNull(getResources().getStringArray(R.array.wallpaper_qualities)));
        mInstallAdapter = new SpinnerAdapter(this, Objects.requireNonNull(getResources().getStringArray(R.array.install_wallpaper)));

        String[] arrayPlace = Objects.requireNonNull(getResources().getStringArray(R.array.place_list));
        if(ExternalStorage.isExternalSDCard()) {
            arrayPlace = new String[] {arrayPlace[0], arrayPlace[1], "External SD-Card"};
        }

        if(!PushHelper.isEnableBestDayWallpaper(this)) {
            llBestDay.setVisibility(View.GONE);
        }

        if(!PushHelper.isEnableBestWeekWallpaper(this)) {
            llBestWeek.setVisibility(View.GONE);
        }

        mPlaceAdapter = new SpinnerAdapter(this, Objects.requireNonNull(getResources().getStringArray(R.array.place_sync_fav)));
        mSyncFavAdapter = new SpinnerAdapter(this, Objects.requireNonNull(getResources().getStringArray(R.array.place_sync_fav)));

        mSpLang.setAdapter(mLangAdapter);
        mSpinnerQuality.setAdapter(mQualityAdapter);
        mSpinnerResolution.setAdapter(mResolutionAdapter);
        mSpinnerWallpaperQuality.setAdapter(mWallpaperQualityAdapter);
        mSpinnerInstall.setAdapter(mInstallAdapter);
        mSpinnerPlace.setAdapter(mPlaceAdapter);
        mSpinnerSettingWall.setAdapter(mSettingWallAdapter);
        mSpinnerFormatPreview.setAdapter(mSettingFormatPreview);
        mSpinnerSyncFav.setAdapter(mSyncFavAdapter);

        final DataStoreEditor store = new DataStoreEditor(this);

        // The stored language position is selected before the listener is attached, and the
        // counter in the listener skips the callback that this initial selection causes.
        int selectedPos = store.getInt("langPos", 0);

        mSpLang.setSelection(selectedPos);

        // From the second callback on, the position is stored and mapped to a language code.
        // Position 0 uses FonApplication.mLangDef, or "en" when it is null, positions 1 to 13 map
        // to fixed codes, and anything else gives null. The code becomes the default search
        // language and the app language, then the screen closes with extra_change_lang.
        mSpLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ++checkSpLang;
                if (checkSpLang > 1) {
                    LangHelper.getLang(SettingsActivity.this, FonApplication.mLangDef);
                    store.putInt("langPos", position);

                    String lang = "en";
                    if( position == 0) {
                        if(FonApplication.mLangDef != null) {
                            lang = FonApplication.mLangDef;
                        }
                    } else if (position == 1) {
                        lang = "en";
                    } else if (position == 2) {
                        lang = "ru";
                    } else if (position == 3) {
                        lang = "uk";
                    } else if (position == 4) {
                        lang = "pt";
                    } else if (position == 5) {
                        lang = "de";
                    } else if (position == 6) {
                        lang = "es";
                    } else if (position == 7) {
                        lang = "fr";
                    } else if (position == 8) {
                        lang = "it";
                    } else if (position == 9) {
                        lang = "zh";
                    } else if (position == 10) {
                        lang = "pl";
                    } else if (position == 11) {
                        lang = "tr";
                    } else if (position == 12) {
                        lang = "ja";
                    } else if (position == 13) {
                        lang = "ko";
                    } else {
                        lang = null;
                    }

                    SettingsPref.setDefSearchLang(SettingsActivity.this, lang);
                    FonApplication.getInstance().changeLang(lang);

                    Intent intent = new Intent();
                    intent.putExtra("extra_change_lang", true);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Uses the shorter screen side. For a 720x1600 display wt is 720, so the quality box is
        // shown with the stored preview quality; at 320 or below the box and its divider stay
        // hidden.
        int wt = Math.min(REL_WIDTH, REL_HEIGHT);

        if (wt > 320) {
            mBoxQualitySpinner.setVisibility(View.VISIBLE);
            mDividerQuality.setVisibility(View.VISIBLE);
            if (wt > 420) {
                mSpinnerQuality.setAdapter(mQualityAdapter);
            }

            mSpinnerQuality.setSelection(QualityImage.getQualityPreview(this));

        } else {
            mBoxQualitySpinner.setVisibility(View.GONE);
            mDividerQuality.setVisibility(View.GONE);
        }

        // Saves on every callback, including the initial one, which writes back the value that was
        // just selected.
        mSpinnerQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                QualityImage.setQualityPreview(SettingsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final int setWallType = SettingsPref.getSetWallType(this);
        mSpinnerSettingWall.setSelection(setWallType);

        mSpinnerSettingWall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsPref.setSetWallType(SettingsActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preview format is offered only on phones. On tablets the box is hidden and no listener
        // is attached.
        if(!DisplayUtils.isTablet(this)) {
            mBoxFormatPreview.setVisibility(View.VISIBLE);
            final int formatPreviewType = SettingsPref.getSetFormatPreviewType(this);
            mSpinnerFormatPreview.setSelection(formatPreviewType);

            mSpinnerFormatPreview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SettingsPref.setSetFormatPreviewType(SettingsActivity.this, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            mBoxFormatPreview.setVisibility(View.GONE);
        }

        // The block below always sets visibility again, so it alone decides whether the box shows.
        // It is visible only when there is no subscription and the session count exceeds AD_SHOW,
        // for example 6 sessions with AD_SHOW 5. The switch gets its state before its listener
        // exists, so no purchase starts on load.
        if(FonApplication.AD_SHOW != 0 || FonApplication.AD_STOP != 0) {
            mBoxRemoveAds.setVisibility(View.GONE);
        }

        if(FonApplication.SUBSCRIBED_STATUS == 0 && FonApplication.mCountSessionApp > FonApplication.AD_SHOW) {
            mBoxRemoveAds.setVisibility(View.VISIBLE);
            switchRemoveAds.setChecked(false);
        } else {
            mBoxRemoveAds.setVisibility(View.GONE);
            switchRemoveAds.setChecked(true);
        }


        // Only turning the switch on starts the purchase flow; turning it off does nothing.
        switchRemoveAds.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            if(isCheck) {
                startRemoveAds();
            }
        });



        // The wallpaper quality defaults to position 1 and the install mode to position 0 when
        // nothing is stored; both are saved on every callback.
        int pos = store.getInt("quality_wallpaper", 1);
        mSpinnerWallpaperQuality.setSelection(pos);
        mSpinnerWallpaperQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                store.putInt("quality_wallpaper", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int install = store.getInt("install_wallpaper", 0);
        mSpinnerInstall.setSelection(install);
        mSpinnerInstall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                store.putInt("install_wallpaper", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The initial and selected resolution both start at the stored position. onBackPressed
        // compares them later, and mResolutionWasChanged is set from the same comparison.
        int resolution = store.getInt("resolutions", 0);
        mInitResolution = resolution;
        mSelectedResolution = mInitResolution;

        mSpinnerResolution.setSelection(resolution);
        mSpinnerResolution.setOnItemSelectedListener(null);

        mSpinnerResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ++checkSpRes;
                if (checkSpRes > 1) {

                    mSelectedResolution = position;
                    SettingsActivity.mResolutionWasChanged = mInitResolution != mSelectedResolution;

                    // Position 0 stores the real screen size and position 1 stores 0 x 0 for all
                    // sizes. Other positions parse the "WxH" label, so "1080x1920" stores width
                    // 1080 and height 1920. A parse error is only logged, which leaves the
                    // previous size in place while the rest of the handler still runs.
                    if(position == 0) {//my size
                        SettingsPref.setScreenWidth(SettingsActivity.this, REL_WIDTH);
                        SettingsPref.setScreenHeight(SettingsActivity.this, REL_HEIGHT);
                    } else if(position == 1) {//all size
                        SettingsPref.setScreenWidth(SettingsActivity.this, 0);
                        SettingsPref.setScreenHeight(SettingsActivity.this, 0);
                    } else {
                        if (position < dataHeight.length) {
                            try {
                                String size = dataHeight[position];
                                String[] wh = size.split("x");
                                SettingsPref.setScreenWidth(SettingsActivity.this, Integer.parseInt(wh[0]));
                                SettingsPref.setScreenHeight(SettingsActivity.this, Integer.parseInt(wh[1]));
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The position is persisted only when it differs from the stored one, so a
                    // return to the entry the screen opened with is stored too.
                    if(store.getInt("resolutions", 0) != position) {
                        saveResolution(position);
                    }

                    // The static size fields used for requests are refreshed from the preferences,
                    // so they match what was just stored, and a ResolutionEvent tells listeners to
                    // reload.
                    HttpHelper.mScreenWidth = SettingsPref.getScreenWidth(SettingsActivity.this);
                    HttpHelper.mScreenHeigth = SettingsPref.getScreenHeight(SettingsActivity.this);

                    EventBus.getDefault().post(new ResolutionEvent());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A new position is saved, the downloads are moved from the previous place and
        // FonApplication.sPathFolder is pointed at the new place. Positions 0, 1 and 2 are the
        // app's external files folder, its internal files folder and the app folder on the
        // removable SD card. mPlaceDownload is updated on every callback.
        int place = SettingsPref.placeDownload(this);
        mPlaceDownload = place;
        mSpinnerPlace.setSelection(place);
        mSpinnerPlace.setOnItemSelectedListener(null);
        mSpinnerPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mPlaceDownload != position) {
                    SettingsPref.savePlaceDownload(SettingsActivity.this, position);
                    if (position == 0) {//external
                        changeDownloaderFolder(mPlaceDownload, 0);
                        try {
                            FonApplication.sPathFolder = Objects.requireNonNull(getExternalFilesDir("fon")).getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (position == 1) {//internal folder

                        changeDownloaderFolder(mPlaceDownload, 1);

                        try {
                            FonApplication.sPathFolder = getFilesDir().getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (position == 2) {//external sdcard

                        changeDownloaderFolder(mPlaceDownload, 2);

                        try {
                            FonApplication.sPathFolder = ExternalStorage.getExternalSDCard().getAbsolutePath() + "/Android/data/ru.pelvaFen/files/fon/";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                mPlaceDownload = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mBoxPlace.setVisibility(View.GONE);

        // When the resource flag enables it, the sync spinner shows the stored mode. When it is
        // disabled, the box is hidden and the mode is reset to 0.
        boolean isShowAutochange = getResources().getBoolean(R.bool.is_show_autochange);

        if(isShowAutochange) {
            boxSyncFav.setVisibility(View.VISIBLE);
            final int syncFavMode = SettingsHelper.getSyncFavMode(this);
            mSpinnerSyncFav.setSelection(syncFavMode);
            mSpinnerSyncFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The comparison is against the stored mode, so the initial callback is not
                    // saved again while a return to the original entry is.
                    if (SettingsHelper.getSyncFavMode(SettingsActivity.this) != position) {
                        SettingsHelper.saveSyncFavMode(SettingsActivity.this, position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            boxSyncFav.setVisibility(View.GONE);
            SettingsHelper.saveSyncFavMode(this, 0);
        }

        // The install and set-wallpaper rows are kept only on tablets running Android 7.0 or
        // later, and they are also hidden when the device check in SettingsPref reports true.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !DisplayUtils.isTablet(this) || SettingsPref.isXiaomi(this)) {
            llinstall.setVisibility(View.GONE);
            mBoxSettingWall.setVisibility(View.GONE);
        }

        mLLChooseFolder.setOnClickListener(v -> openSelectManualFolder());

    }


    /**
     * Returns early with a toast when StorageHelper reports no mounted SD card, for every pair of
     * places. Otherwise source and target folders come from PathHelper for indices 0 to 2, and an
     * index outside that range leaves its path null. The free-space figure is assigned again for
     * the target, so the last assignment wins: external free memory for place 0 and internal for
     * places 1 and 2.
     */
    private void changeDownloaderFolder(int oldPlace, int newPlace) {
        if (!StorageHelper.isSDCardMounted()) {
            try {
                CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), "SD card isn't mounted", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        mProgressPlaceDownload.show(this, getString(R.string.waiting), false);


        String pathFrom = null;
        String pathTo = null;

        long avMemory = 0;
        if (oldPlace == 0) {
            pathFrom = PathHelper.getFolderDownload(this, 0);
            avMemory = StorageHelper.getFreeMemoryExternal(this);
        } else if (oldPlace == 1) {
            pathFrom = PathHelper.getFolderDownload(this, 1);
            avMemory = StorageHelper.getFreeMemoryInternal(this);
        }
        if(oldPlace == 2) {
            pathFrom = PathHelper.getFolderDownload(this, 2);
            avMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        if (newPlace == 0) {
            pathTo = PathHelper.getFolderDownload(this, 0);
            avMemory = StorageHelper.getFreeMemoryExternal(this);
        } else if (newPlace == 1) {
            pathTo = PathHelper.getFolderDownload(this, 1);
            avMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        if(newPlace == 2) {
            pathTo = PathHelper.getFolderDownload(this, 2);
            avMemory = StorageHelper.getFreeMemoryInternal(this);
        }

        final String finalPathFrom = pathFrom;
        final String finalPathTo = pathTo;
        final int STATUS_NOT_MEMORY = 0;
        final int STATUS_SUCCESS = 1;
        final int STATUS_ERROR = 2;
        final long finalAvMemory = avMemory;
        // The task is kept in the static field so that onStart on any instance can tell a move is
        // still running.
        mAsyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int status;
                try {

                    // mkdir creates only the last path segment, so the target's parent folder must
                    // already exist.
                    File targetDir = new File(finalPathTo);
                    if (!targetDir.exists()) {
                        targetDir.mkdir();
                    }

                    long bytesMove = StorageHelper.dirSize(new File(finalPathFrom));

                    // The move needs 10 % headroom: moving 100 MB requires at least 110 MB free on
                    // the target, or the task ends with STATUS_NOT_MEMORY before anything is
                    // copied.
                    if (finalAvMemory < bytesMove * 1.1) {
                        status = STATUS_NOT_MEMORY;
                        return status;
                    }

                    // The source is deleted only after copyFolder returns. An IOException from
                    // either step gives STATUS_ERROR, and any files already copied stay in the
                    // target.
                    StorageHelper.copyFolder(new File(finalPathFrom), new File(finalPathTo));
                    StorageHelper.delete(new File(finalPathFrom));
                    status = STATUS_SUCCESS;
                } catch (IOException e) {
                    e.printStackTrace();
                    status = STATUS_ERROR;
                }
                return status;
            }

            @Override
            protected void onPostExecute(Integer status) {
                super.onPostExecute(status);
                // Only the out-of-memory result shows a toast; error and success end silently. In
                // every case the dialog is then dismissed.
                switch (status) {
                    case STATUS_NOT_MEMORY: {
                        try {
                            CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), "No memory", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case STATUS_ERROR: {
                        break;
                    }
                    case STATUS_SUCCESS: {
                        break;
                    }
                }
                try {
                    hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the static reference stops onStart from showing the waiting dialog
                // again.
                mAsyncTask = null;
            }
        }.execute();

    }

    /**
     * Dismisses the shared static dialog, so it closes whichever instance showed it.
     */
    private void hideProgress() {
        mProgressPlaceDownload.dismiss();
    }

    /**
     * mInitResolution holds the stored position when the screen opened, and mSelectedResolution
     * the latest user choice. Their difference becomes extra_resolution_changes on back press.
     */
    int mInitResolution;
    int mSelectedResolution;


    /**
     * Updates the application-wide resolution id and the stored spinner position together, so both
     * agree on the next start.
     */
    private void saveResolution(int resolution) {
        FonApplication.setResolutionId(resolution);

        final DataStoreEditor store = new DataStoreEditor(this);
        store.putInt("resolutions", resolution);
    }

    /**
     * A move started by an earlier instance may still be running. Its dialog was dismissed in
     * onStop, so it is shown again for this instance.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(mAsyncTask != null) {
            mProgressPlaceDownload.show(this, getString(R.string.waiting), false);
        }
    }

    /**
     * The dialog is dismissed on every stop so it is not left attached to a window that is going
     * away.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller is told whether the resolution entry differs from the one in effect when the
        // screen opened. The result is set before super finishes the screen, which sends it.
        intent.putExtra("extra_resolution_changes", mInitResolution != mSelectedResolution);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        // The static task reference is cleared, so a later onStart shows no waiting dialog even if
        // that move is still running in the background.
        mAsyncTask = null;
        finish();
    }

    /**
     * Builds eight entries for 3 through 10, each with DEFAULT_COUNT as the second argument, and
     * sets the seek bar max to 7 so progress 0 to 7 indexes the list directly.
     */
    private void initInterval() {
        mListInterval.clear();
        for (int i = 3; i <= 10; i++) {
            mListInterval.add(new Interval(i, DEFAULT_COUNT));
        }

        mSeekBarInterval.setMax(mListInterval.size() - 1);
    }


    /**
     * Public wrapper that stores the chosen folder through SettingsPref; the confirmation dialog
     * calls it before the label update and the copy.
     */
    public void setCustomPathFolder(String path) {
        SettingsPref.setCustomPathFolder(this, path);
    }

    /**
     * Only the label changes here; nothing is stored. DocFIle paths show their formatted full
     * path, any other non-empty path shows as it is, and an empty or null path shows the literal
     * text "null".
     */
    private void updateCustomPath(String path) {

        if (!TextUtils.isEmpty(path)) {

            IFile fFile = FHelper.parse(path);
            if (fFile instanceof DocFIle) {
                DocFIle docFIle = (DocFIle) fFile;
                String formatFullPath = docFIle.getFormattedFullPath();
                mDirPath.setText(formatFullPath);
            } else {
                mDirPath.setText(path);
            }

        } else {
            mDirPath.setText("null");
        }
    }

    /**
     * Opens the file manager with folder creation allowed. The chosen directory comes back as the
     * selected_dir extra in onActivityResult under REQUEST_DIRECTORY.
     */
    private void openSelectManualFolder() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("mIsAbilityCreateFolder", true);
        startActivityForResult(intent, REQUEST_DIRECTORY);
    }

    private static final int REQUEST_DIRECTORY = 1;



    /**
     * Public and taking a View, it shows the delete-user dialog fragment under the tag "dialog".
     */
    public void onDeleteUser(View view) {
        deleteUserDialogFragment dialog = new deleteUserDialogFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Copies the filtered files of the old folder into the new one on a background thread and
     * leaves the source files in place. Every file then listed in the target is registered with
     * LoadedImgHelper and passed to a gallery scan, and a failure on one file is logged without
     * stopping the loop. Afterwards the dialog is dismissed and the loaded list is reloaded on the
     * UI thread.
     */
    private void changeCustomFolder(String from, String to) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialogHelper.show(SettingsActivity.this, getString(R.string.waiting), false);
            }

            @Override
            protected Void doInBackground(Void... voids) {

                IFile iFileFrom = FHelper.parse(from);
                IFile iFileTo = FHelper.parse(to);
                DocumentFile[] fileFrom = iFileFrom.listFilesWithFilter();
                // A null listing is only logged; the copy still gets the null array, and any
                // exception it throws is caught below.
                if (fileFrom == null) {
                    Log.e("TEST_TRANSFER_FILES", "From is null");
                }

                try {
                    StorageHelper.copyFilesToDir(fileFrom, iFileTo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //add new files to loaded
                //rescan
                DocumentFile[] fileFinal = iFileTo.listFilesWithFilter();

                if (fileFinal != null && fileFinal.length > 0) {
                    for (DocumentFile file : fileFinal) {
                        try {
                            LoadedImgHelper.checkAndAddFile(file);

                            GalleryScan.scan(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                mProgressDialogHelper.dismiss();
                LoadedImgHelper.load(SettingsActivity.this);

            }
        }.execute();

    }

    /**
     * Connects to billing and, on a successful connection, starts the subscription purchase flow
     * with request code 1111. A successful purchase marks the subscription as pro, returns
     * extra_ads_settings and closes the screen. A failed purchase turns the switch back off, and
     * that does not start the flow again because the switch listener ignores the off state.
     */
    public void startRemoveAds() {

        IabHelper iabHelper = getIabHelper();

        connect(result -> {
            if (result != null && result.isSuccess()) {

                iabHelper.launchSubscriptionPurchaseFlow(SettingsActivity.this, "padpiska", 1111, (result1, info) -> {
                    if (result1.isSuccess()) {
                        SubsHelper.setSubscritionPro(1);

                        Intent intent = new Intent();
                        intent.putExtra("extra_ads_settings", true);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        switchRemoveAds.setChecked(false);
                    }
                });
            }
        });

    }


}
