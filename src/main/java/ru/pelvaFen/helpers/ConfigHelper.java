/*
 * Answers build and market questions from three sources: letters in FonApplication.mVersion,
 * boolean resources, and values kept in DataStoreEditor. getMarket maps the version string to one
 * market letter, and getAds bases its default on that market; AdsController reads getAds to pick
 * Yandex or AdMob codes and to allow AdMob banners. The stored pro value gates the PRO and
 * subscribe options, while the stored new_app id, together with a flag kept per id, drives
 * isNewApp.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.Cache;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

public class ConfigHelper {
    public static boolean isShowAutoChange(Context context) {
        return context.getResources().getBoolean(R.bool.is_show_autochange);
    }

    /**
     * Returns false for any version containing h, a, n or r. Other versions, s included, show PRO
     * only when a non-empty pro value is stored.
     */
    public static boolean isShowPRO() {
        if (FonApplication.mVersion.contains("h")) {
            return false;
        } else if (FonApplication.mVersion.contains("a")) {
            return false;
        } else if (FonApplication.mVersion.contains("n")) {
            return false;
        } else if (FonApplication.mVersion.contains("r")) {
            return false;
        } else {
            return !TextUtils.isEmpty(getPro());
        }

    }

    //h - Хуавей
    //a - Амазон
    //g - Гугл (по умолчанию)
    public static String getMarket() {
        // The first letter found in the order h, a, s, n, r wins, so a version holding both a and
        // r yields a; a version with none of them yields g.
        if (FonApplication.mVersion.contains("h")) {
            return "h";
        } else if (FonApplication.mVersion.contains("a")) {
            return "a";
        } else if (FonApplication.mVersion.contains("s")) {
            return "s";
        } else if (FonApplication.mVersion.contains("n")) {
            return "n";
        } else if (FonApplication.mVersion.contains("r")) {
            return "r";
        } else {
            return "g";
        }
    }

    public static String getLinkMarket() {
        if (getMarket().equals("h")) {
            return "appmarket://details?id=";
        } else if (getMarket().equals("a")) {
            return "amzn://apps/android?p=";
        } else {
            return "market://details?id=";
        }
    }

    /**
     * True only when Play services report SUCCESS; any other status, such as an update being
     * required, counts as unavailable.
     */
    public static boolean isGoogleService() {
        int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FonApplication.getInstance());
        return isAvailable == ConnectionResult.SUCCESS;
    }


    /**
     * Applies the same market exclusions as isShowPRO, then also needs a non-empty pro value and
     * the is_show_subscribe resource.
     */
    public static boolean isShowSubscribe() {
        if (FonApplication.mVersion.contains("h")) {
            return false;
        } else if (FonApplication.mVersion.contains("a")) {
            return false;
        } else if (FonApplication.mVersion.contains("n")) {
            return false;
        } else if (FonApplication.mVersion.contains("r")) {
            return false;
        } else {
            if (TextUtils.isEmpty(getPro()))
                return false;
            else
                return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_show_subscribe);
        }
    }

    /**
     * Stays hidden while the developer link setting, read through ActiveAndroid's cached context,
     * is empty; otherwise the resource decides.
     */
    public static boolean isShowDeveloperLink() {
        if (TextUtils.isEmpty(SettingsPref.developerLink(Cache.getContext())))
            return false;
        else
            return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_show_developer_link);
    }

    public static boolean isEnableSettingsMenu() {
        return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.enable_settings_menu);
    }


    public static boolean isShowColorIconsInfo() {
        return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_show_color_icon_info);
    }

    /**
     * A null or empty name is ignored and never clears the stored value, so the previous value
     * stays in force, or the package name when none was set.
     */
    public static void setAppRequest(String packageName) {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        if (packageName != null && !packageName.isEmpty() ) {
            dataStoreEditor.putString("app", packageName);
        }
    }

    //идентификатор приложения для запросов, по умолчанию имя пакета
    public static String getAppRequest() {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        return dataStoreEditor.getString("app", FonApplication.getInstance().getApplicationContext().getPackageName());
    }

    public static void setNewAppRequest(String packageName) {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        if (packageName != null && !packageName.isEmpty()) {
            dataStoreEditor.putString("new_app", packageName);
        }
    }

    /**
     * Returns the empty string when no new app id was stored.
     */
    public static String getNewAppRequest() {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        return dataStoreEditor.getString("new_app", "");
    }

    /**
     * The flag key embeds the current new_app id, so the mark is per id: storing a different id
     * makes isNewApp true again until this is called for that id.
     */
    public static void setNewAppOld() {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        dataStoreEditor.putBoolean("NewAppOld" + getNewAppRequest(), true);
    }

    public static boolean getNewAppOld() {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        return dataStoreEditor.getBoolean("NewAppOld" + getNewAppRequest(), false);
    }

    /**
     * True while a non-empty new app id is stored and setNewAppOld has not marked it.
     */
    public static boolean isNewApp() {
        String app = getNewAppRequest();
        return (app != null && !app.isEmpty())
                && !getNewAppOld();
    }


    public static boolean isShowInstruction() {
        return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_show_instruction);
    }

    // показывает в меню иконку Premium
    public static boolean isShowPremiumItemMenu() {
        return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_show_premium_item_menu);
    }

    public static boolean isShowTagsInfo() {
        return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_show_tags_info);
    }

    public static boolean isShowCategoryInfo() {
        return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_show_category_info);
    }

    //показывает в меню новых обоев клавишу total обоев
    public static boolean isShowMaxCountInNewItemMenu() {
        return FonApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.is_show_max_count_in_new_item_menu);
    }

    /**
     * Ignores null or empty input, so pro cannot be cleared through this method.
     */
    public static void setPro(String pro) {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        if (pro != null && !pro.isEmpty() ) {
            dataStoreEditor.putString("pro", pro);
        }
    }

    public static String getPro() {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        return dataStoreEditor.getString("pro", "");
    }

    //Глобальное отключение/включение рекламы, значение по умолчанию зависит от маркета
    public static void setAds(int ads) {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        dataStoreEditor.putInt("ads", ads);
    }

    /**
     * Until setAds stores a value, this defaults to 1 on markets r and n and 0 elsewhere. In
     * AdsController, 1 selects Yandex codes and keeps AdMob banners hidden.
     */
    public static int getAds() {
        DataStoreEditor dataStoreEditor = new DataStoreEditor(FonApplication.getInstance().getApplicationContext());
        return dataStoreEditor.getInt("ads", getMarket().equals("r") || getMarket().equals("n") ? 1 : 0);
    }
}
