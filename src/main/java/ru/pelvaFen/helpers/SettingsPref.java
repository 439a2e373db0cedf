/*
 * Static helpers that save app settings and counters and answer questions about the device for the
 * rest of the app. Most methods build a new DataStoreEditor from the given context and read or
 * write one named key, passing a fixed default (false, 0, an empty string, or true for a few
 * keys). Some readers depend on an earlier writer: isXiaomi and isMIUI need setXiaomi, and
 * getPercentNavigationBar needs setRealScreenHeight. The other methods compute values from system
 * resources, window metrics or the package version, or pass calls straight on to activities and
 * services.
 */
package ru.pelvaFen.helpers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.LocaleList;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.activeandroid.Cache;

import java.util.Locale;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.util.RomUtil;
import ru.pelvaFen.wallpapers.auto.ForegroundService;
import ru.pelvaFen.wallpapers.auto.ForegroundServiceLook;

public class SettingsPref {

    /**
     * Reads the flag that disabledSplashScreen writes, with false as the default.
     */
    public static boolean isDisabledSplashScreen(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getBoolean("splash_screen", false);
    }

    public static void disabledSplashScreen(Context ctx, boolean disabled) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putBoolean("splash_screen", disabled);
    }

    /**
     * The reader and savePlaceDownload must both keep the exact key spelling place_downloadd, or a
     * saved choice is not found.
     */
    public static int placeDownload(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("place_downloadd", 0);
    }

    public static void savePlaceDownload(Context ctx, int place) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("place_downloadd", place);
    }

    /**
     * Stores two flags from RomUtil: MIUI is true for a Huawei or a MIUI ROM, and isMIUI is true
     * only for MIUI. So once this has run, isXiaomi also returns true on Huawei ROMs. Before it
     * runs, both readers report false.
     */
    public static void setXiaomi(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putBoolean("MIUI", RomUtil.isHuaweiRom() || RomUtil.isMiuiRom());
        sp.putBoolean("isMIUI", RomUtil.isMiuiRom());
    }

    public static boolean isXiaomi(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getBoolean("MIUI", false);
    }

    public static boolean isMIUI(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getBoolean("isMIUI", false);
    }

    /**
     * On Android 10 (Q) and above this always returns an empty string, whatever was saved,
     * although setCustomPathFolder still stores the path on any version.
     */
    public static String getCustomPathFolder(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getString("custom_path_folder", "");
    }

    public static void setCustomPathFolder(Context ctx, String path) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putString("custom_path_folder", path);
    }

    public static int getSetWallType(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("set_wall_type", 0);
    }

    public static void setSetWallType(Context ctx, int type) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("set_wall_type", type);
    }

    public static boolean isShowedSuggestion(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getBoolean("is_showed_suggestions_sdcard", false);
    }

    public static void setShowedSuggestion(Context ctx, boolean showed) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putBoolean("is_showed_suggestions_sdcard", showed);
    }

    /**
     * Uses the same version gate as getCustomPathFolder: from Q on the answer is always false, and
     * below Q an unset value counts as true.
     */
    public static boolean isAddToGallery(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getBoolean("add_to_gallery", true);
    }

    public static void setAddToGallery(Context ctx, boolean addToGallery) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putBoolean("add_to_gallery", addToGallery);
    }

    public static String developerLink(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getString("developer_link", "");
    }

    public static void saveDeveloperLink(Context ctx, String link) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putString("developer_link", link);
    }

    /**
     * Defaults to true, so it reports a first start until setFirstStart(false) has been called.
     */
    public static boolean isFirstStart(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getBoolean("first_start_app", true);
    }

    public static void setFirstStart(Context ctx, boolean firstStart) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putBoolean("first_start_app", firstStart);
    }

    /**
     * count_start_app, count_down and rate_app are separate int values that no method here
     * increments, so a change means reading, adjusting and writing back through the matching pair.
     */
    public static int getCountStart(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("count_start_app", 0);
    }

    public static void setCountStart(Context ctx, int count) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("count_start_app", count);
    }

    public static int getCountDown(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("count_down", 0);
    }

    public static void setRateApp(Context ctx, int rate) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("rate_app", rate);
    }

    public static int getRateApp(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("rate_app", 0);
    }

    public static void setCountDown(Context ctx, int count) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("count_down", count);
    }

    /**
     * The new_screen_* keys, the real_screen_* keys and the *_for_search keys are stored
     * separately. Setting one pair does not update the others, and each reads 0 until it is
     * written.
     */
    public static int getScreenWidth(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("new_screen_width", 0);
    }

    public static void setScreenWidth(Context ctx, int width) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("new_screen_width", width);
    }

    public static int getScreenHeight(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("new_screen_height", 0);
    }

    public static void setScreenHeight(Context ctx, int height) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("new_screen_height", height);
    }

    public static int getRealScreenWidth(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("real_screen_width", 0);
    }

    public static void setRealScreenWidth(Context ctx, int width) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("real_screen_width", width);
    }

    public static int getRealScreenHeight(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("real_screen_height", 0);
    }

    /**
     * Looks up the platform dimension navigation_bar_height by name. getIdentifier returns 0 when
     * no such resource exists, and then this returns 0. Calls made with a value typed as Context,
     * as in getPercentNavigationBar, resolve to this overload.
     */
    public static int getHeightNavigationBar(Context ctx) {
        Resources resources = ctx.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * An argument whose static type is Activity selects this overload over the Context one. From
     * Android 11 (R) it returns the bottom navigation-bar inset of the current window, which can
     * differ from the resource height. On older versions it returns 0.
     */
    public static int getHeightNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        }
        return 0;
    }

    /**
     * Gives the navigation bar height as a percentage of the stored real screen height, since 100
     * / (real / nav) equals 100 * nav / real. For real 2400 and nav 120, 2400 / 120 = 20 and 100 /
     * 20 = 5.0. Returns 0 when either value is 0, which includes the case where
     * setRealScreenHeight has not run yet.
     */
    public static float getPercentNavigationBar(Context ctx) {
        float nav = getHeightNavigationBar(ctx);
        float real = getRealScreenHeight(ctx);
        float percent = 0;
        if (nav > 0 && real > 0) {
            percent = 100F / (real / nav);
        }
        return percent;
    }

    public static void setRealScreenHeight(Context ctx, int height) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("real_screen_height", height);
    }

    public static int getScreenWidthForSearch(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("new_screen_width_for_search", 0);
    }

    public static void setScreenWidthForSearch(Context ctx, int width) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("new_screen_width_for_search", width);
    }

    public static int getScreenHeightForSearch(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("new_screen_height_for_search", 0);
    }

    public static void setScreenHeightForSearch(Context ctx, int height) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("new_screen_height_for_search", height);
    }

    public static boolean isBtnDownloadingPosition(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getBoolean("btn_downloading_position", false);
    }

    public static void setBtnDownloadingPosition(Context ctx, boolean pos) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putBoolean("btn_downloading_position", pos);
    }

    public static int getSetFormatPreviewType(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("set_format_preview_type", 0);
    }

    public static void setSetFormatPreviewType(Context ctx, int formatPreviewType) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("set_format_preview_type", formatPreviewType);
    }

    public static int getOldVersion(Context ctx) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        return sp.getInt("OldVersion", 0);
    }

    public static void setOldVersion(Context ctx, int oldVersion) {
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("OldVersion", oldVersion);
    }

    /**
     * Maps a language code, ignoring case, to a search spinner position: ru is 1 and so on through
     * ko at 9, in the order below. Any other code, such as en, maps to 0. lang must not be null,
     * because equalsIgnoreCase is called on it.
     */
    public static void setDefSearchLang(Context ctx, String lang) {
        int index = 0;
        if (lang.equalsIgnoreCase("ru")) {
            index = 1;
        } else if (lang.equalsIgnoreCase("uk")) {
            index = 2;
        } else if (lang.equalsIgnoreCase("pt")) {
            index = 3;
        } else if (lang.equalsIgnoreCase("de")) {
            index = 4;
        } else if (lang.equalsIgnoreCase("es")) {
            index = 5;
        } else if (lang.equalsIgnoreCase("fr")) {
            index = 6;
        } else if (lang.equalsIgnoreCase("it")) {
            index = 7;
        } else if (lang.equalsIgnoreCase("ja")) {
            index = 8;
        } else if (lang.equalsIgnoreCase("ko")) {
            index = 9;
        }
        DataStoreEditor sp = new DataStoreEditor(ctx);
        sp.putInt("search_lang_spinner_pos", index);
    }

    /**
     * Has a side effect: when the installed versionCode differs from the stored OldVersion, it
     * stores the new code. So only the first call after an install or update returns true, and
     * later calls return false. A fresh install has OldVersion 0, so with any nonzero versionCode
     * the first call there is true. If the package lookup fails, it returns false and stores
     * nothing.
     */
    public static boolean isFirstStartAfterUpdate(Context ctx) {
        try {
            int version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            if (version != getOldVersion(ctx)) {
                setOldVersion(ctx, version);
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the ActiveAndroid Cache context rather than a passed one, so ActiveAndroid must be
     * initialised first. The real size is sorted into a long side and a short side so the answer
     * does not depend on rotation: 1080 x 2400 and 2400 x 1080 both give 2400 for mode h and 1080
     * for mode w. Any other mode gives 0.
     */
    public static int getRealSizeDisplay(String mode, int saveDisplaySize) {
        WindowManager windowManager = (WindowManager) Cache.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        int longSide = 0;
        int shortSide = 0;
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        if (point.y > point.x) {
            longSide = point.y;
            shortSide = point.x;
        } else {
            longSide = point.x;
            shortSide = point.y;
        }
        // The raw point, unsorted and therefore in the current orientation, is saved to
        // FonApplication whenever saveDisplaySize is 1, even when mode is not recognised.
        if (saveDisplaySize == 1) {
            FonApplication.getInstance().setDisplaySize(point);
        }
        if (mode.equals("h")) {
            return longSide;
        }
        if (mode.equals("w")) {
            return shortSide;
        }
        return 0;
    }

    /**
     * Each wrapper from here on passes one call to a platform method that exists only on newer
     * Android levels: checkSelfPermission, requestPermissions and getSystemService(Class) from API
     * 23, LocaleList from 24, NotificationChannel and registerReceiver with flags from 26, and
     * startForeground with a type from 29. They must be reached only after the matching SDK check.
     */
    public static int checkSelfPermission(FileManagerActivity fileManagerActivity, String permission) {
        return fileManagerActivity.checkSelfPermission(permission);
    }

    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * All four registerReceiver overloads behave the same. The one used depends on the static type
     * of the first argument.
     */
    public static Intent registerReceiver(FragmentActivity fragmentActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return fragmentActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(MainActivity mainActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return mainActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(PreviewImageActivity previewImageActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return previewImageActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static Intent registerReceiver(ForegroundServiceLook foregroundServiceLook, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return foregroundServiceLook.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    public static LocaleList newLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }

    public static Object getSystemService(ForegroundService foregroundService, Class cls) {
        return foregroundService.getSystemService(cls);
    }

    public static Object getSystemService(ForegroundServiceLook foregroundServiceLook, Class cls) {
        return foregroundServiceLook.getSystemService(cls);
    }

    /**
     * This overload takes the ForegroundService from the push package, which is a different class
     * from the wallpapers.auto one above.
     */
    public static Object getSystemService(ru.pelvaFen.wallpapers.push.ForegroundService foregroundService, Class cls) {
        return foregroundService.getSystemService(cls);
    }

    public static void m() {
    }

    public static void requestPermissions(FileManagerActivity fileManagerActivity, String[] permissions, int requestCode) {
        fileManagerActivity.requestPermissions(permissions, requestCode);
    }

    public static void startForeground(ForegroundService foregroundService, int id, Notification notification, int type) {
        foregroundService.startForeground(id, notification, type);
    }

    public static void startForeground(ForegroundServiceLook foregroundServiceLook, int id, Notification notification, int type) {
        foregroundServiceLook.startForeground(id, notification, type);
    }

    public static void startForeground(ru.pelvaFen.wallpapers.push.ForegroundService foregroundService, int id, Notification notification, int type) {
        foregroundService.startForeground(id, notification, type);
    }

    public static void m$1() {
    }
}
