package ru.pelvaFen;

import android.app.Application;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.work.Configuration;

import com.activeandroid.ActiveAndroid;
import com.test.a7fon.BuildConfig;

import java.io.File;
import java.util.Locale;

import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.Rezerv;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.ui.settings.DomainHelper;

/**
 * The application: opens the database and loads the stored state the rest of the app reads.
 */
public class FonApplication extends Application implements Configuration.Provider {
    /**
     * Set in onCreate. It is null before that.
     */
    private static FonApplication sInstance;

    public static String mVersion = BuildConfig.VERSION_NAME;
    /** The language the app shows. */
    public static String Lang = "en";
    /** The folder downloaded wallpapers are saved in. */
    public static String sPathFolder;

    private Point mDisplaySize;

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because getResolutionId and the helpers called below reach the app through
        // getInstance().
        sInstance = this;
        // The database is opened before anything loads rows such as User or ImgObj.
        ActiveAndroid.initialize(this);
        Lang = Locale.getDefault().getLanguage();
        // Keeps the device's language before changeLang can replace both Lang and the default
        // locale.
        mLangDef = Lang;
        // The language chosen in the settings, if one is
        String chosenLang = LangHelper.getLang(this, null);
        if (chosenLang != null) {
            changeLang(chosenLang);
        }
        sPathFolder = defaultPathFolder();
        SettingsPref.setXiaomi(this);
        SettingsPref.setRealScreenWidth(this, SettingsPref.getRealSizeDisplay("w", 1));
        SettingsPref.setRealScreenHeight(this, SettingsPref.getRealSizeDisplay("h", 0));
        // The "Picture size" entry "My screen" means the screen's own size, as the settings store it.
        if (getResolutionId() == 0 && SettingsPref.getScreenWidth(this) == 0 && SettingsPref.getScreenHeight(this) == 0) {
            SettingsPref.setScreenWidth(this, SettingsPref.getRealScreenWidth(this));
            SettingsPref.setScreenHeight(this, SettingsPref.getRealScreenHeight(this));
        }
        GalleryScan.checkStatusNoMedia();
        // This launch's number is the stored count plus one, and it is stored back at once.
        mCountSessionApp = SettingsPref.getCountStart(this) + 1;
        SettingsPref.setCountStart(this, mCountSessionApp);
        TIME_APP_RUNNING = new DataStoreEditor(this).getLong("app_time_running", 0L);
        HttpHelper.init(this);
        mIsTablet = getResources().getBoolean(R.bool.isTablet);
    }

    private String defaultPathFolder() {
        String custom = SettingsPref.getCustomPathFolder(this);
        if (!TextUtils.isEmpty(custom)) {
            return custom;
        }
        // Place 1 is internal storage and any other place uses the external files dir. That dir is
        // null when shared storage is unavailable, hence the fallback below.
        File dir = SettingsPref.placeDownload(this) == 1 ? getFilesDir() : getExternalFilesDir("fon");
        if (dir == null) {
            dir = getFilesDir();
        }
        // Made here so later writes find the folder.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The signed-in user, or null.
     */
    public User getSignedInUser() {
        return User.load(this);
    }

    /**
     * This install's identifier, made once and kept.
     */
    public String getIdentificator() {
        return RequestHelper.getIdentificator(this);
    }

    public void setDisplaySize(Point size) {
        mDisplaySize = size;
    }

    public Point getDisplaySize() {
        return mDisplaySize;
    }

    /** Sessions before the first banner when AD_STOP is 0. */
    public static int AD_SHOW;
    /** Seconds after TIME_APP_RUNNING before the first banner; 0 counts sessions instead. */
    public static int AD_STOP;
    /** 1 while the no-ads subscription is paid. */
    public static int SUBSCRIBED_STATUS;
    /** This launch's number, counted at each start. */
    public static int mCountSessionApp;
    /** The server's time, in seconds, at the app's first menu load. */
    public static long TIME_APP_RUNNING;
    public static String BANNER_CODE_LIST_ADS_ID;
    public static String BANNER_CODE_PREVIEW_ADS_ID;
    /** The server's reserve download hosts. */
    public static Rezerv mReserv;

    /** The resolution entry chosen in the settings: 0 the screen's, 1 all sizes, then the listed sizes. */
    public static int getResolutionId() {
        // Read on each call rather than cached, so a change in the settings applies at once.
        return new DataStoreEditor(getInstance()).getInt("resolutions", 0);
    }

    /** The size of the grids' previews, "WxH" (QualityImage). */
    public static String imageQuality = "240x426";
    public static boolean mIsTablet;
    /** The device's language: the settings' "default" entry, and the fallback of section titles. */
    public static String mLangDef = "en";
    /** The server asked to have the app rated. */
    public static boolean mNeedRate;
    /** The image host of the grids' previews. */
    public final DomainHelper mDomain = new DomainHelper();

    /** WorkManager (a service of the automatic wallpaper change) starts with this when first used. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static void setResolutionId(int resolutionId) {
        new DataStoreEditor(getInstance()).putInt("resolutions", resolutionId);
    }

    /** Shows the app in lang from now on: requests ask for it, the resources answer in it. */
    @SuppressWarnings("deprecation")
    public void changeLang(String lang) {
        Lang = lang;
        Locale locale = new Locale(lang);
        // The default locale changes too, so code that formats with Locale.getDefault() follows
        // the choice.
        Locale.setDefault(locale);
        // Works on a copy; the resources change only through updateConfiguration.
        android.content.res.Configuration config = new android.content.res.Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
