package ru.pelvaFen;

import android.app.Application;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.test.a7fon.BuildConfig;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.entities.User;

/**
 * The application: opens the database and loads the stored state the rest of the app reads.
 */
public class FonApplication extends Application {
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
        sInstance = this;
        ActiveAndroid.initialize(this);
        Lang = Locale.getDefault().getLanguage();
        sPathFolder = defaultPathFolder();
        SettingsPref.setXiaomi(this);
        SettingsPref.setRealScreenWidth(this, SettingsPref.getRealSizeDisplay("w", 1));
        SettingsPref.setRealScreenHeight(this, SettingsPref.getRealSizeDisplay("h", 0));
        GalleryScan.checkStatusNoMedia();
    }

    private String defaultPathFolder() {
        String custom = SettingsPref.getCustomPathFolder(this);
        if (!TextUtils.isEmpty(custom)) {
            return custom;
        }
        File dir = SettingsPref.placeDownload(this) == 1 ? getFilesDir() : getExternalFilesDir("fon");
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The signed-in user, or null.
     */
    public User getUser_2() {
        return User.load(this);
    }

    /**
     * This install's identifier, made once and kept.
     */
    public String getIdentificator() {
        DataStoreEditor store = new DataStoreEditor(this);
        String id = store.getString("identificator", "");
        if (id.isEmpty()) {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            store.putString("identificator", id);
        }
        return id;
    }

    public void setDisplaySize(Point size) {
        mDisplaySize = size;
    }

    public Point getDisplaySize() {
        return mDisplaySize;
    }

    /** The ad and subscription state the screens read; all 0 is the free tier. */
    public static int AD_SHOW;
    public static int AD_STOP;
    public static int SUBSCRIBED_STATUS;
}
