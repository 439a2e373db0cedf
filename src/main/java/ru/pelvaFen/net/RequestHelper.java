package ru.pelvaFen.net;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.ui.settings.SettingsHelper;

/**
 * The parameters of the server's calls. Each call names this install (user), the signed-in account
 * (email, auch), the app, its version and language, and whether the pictures made by AI are hidden
 * (noai, the settings' SettingsHelper.isGoneAI).
 */
public class RequestHelper {

    /** This install's identifier, made once and kept. */
    public static String getIdentificator(Context context) {
        // The identifier is kept under "identificator", so every later call returns the same
        // value.
        DataStoreEditor store = new DataStoreEditor(context);
        String id = store.getString("identificator", "");
        if (id.isEmpty()) {
            // ANDROID_ID is used first, and a random UUID where it is empty. Storing it keeps the
            // UUID the same across calls.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            store.putString("identificator", id);
        }
        return id;
    }

    /**
     * A favourite call: act is "add" or "del" for image sid; the answer lists the user's favourites
     * from offset spn.
     */
    public static Map<String, String> getFavoritData(String act, String sid, int spn) {
        Map<String, String> map = base();
        map.put("act", act);
        map.put("id", sid);
        map.put("spn", String.valueOf(spn));
        return map;
    }

    /** The section list with its titles in lang, or in langDef where lang has none. */
    public static Map<String, String> getSectionData(String lang, String langDef) {
        Map<String, String> map = base();
        // A non-null lang replaces the app language that base put; a null lang keeps it.
        put(map, "lang", lang);
        put(map, "langdef", langDef);
        return map;
    }

    /**
     * A page of 100 images from offset spn. tip "sch" searches for sch, "color" lists a colour,
     * "similar" the images like image sch, anything else section rzr ("new" and "nice" included);
     * top is the tab (0 new, 1 popular, 2 best, 3 random) and sort, when not "0", orders the same
     * way instead; size "1" keeps the pictures at least as large as the screen (mScreenWidth x
     * mScreenHeigth) and rate the ones rated at least that.
     */
    public static Map<String, String> getSearchData(String tip, int top, String sch, int spn, String rzr, String color,
                                                    int nrzr, String size, String sort, String rate) {
        Map<String, String> map = base();
        // Null strings are left out. top, spn and nrzr always go, since they are numbers.
        put(map, "tip", tip);
        put(map, "top", String.valueOf(top));
        put(map, "sch", sch);
        put(map, "spn", String.valueOf(spn));
        put(map, "rzr", rzr);
        put(map, "color", color);
        put(map, "nrzr", String.valueOf(nrzr));
        put(map, "size", size);
        put(map, "sort", sort);
        put(map, "rate", rate);
        // These stay 0 until HttpHelper.init or the settings screen has set the screen size.
        put(map, "wd", String.valueOf(HttpHelper.mScreenWidth));
        put(map, "hd", String.valueOf(HttpHelper.mScreenHeigth));
        return map;
    }

    /**
     * "user" is always sent; email and auch go only while an account is signed in.
     */
    private static Map<String, String> base() {
        FonApplication app = FonApplication.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("user", app.getIdentificator());
        User user = app.getSignedInUser();
        if (user != null) {
            put(map, "email", user.getEmail());
            put(map, "auch", user.getAuch());
        }
        put(map, "app", ConfigHelper.getAppRequest());
        put(map, "ver", FonApplication.mVersion);
        put(map, "lang", FonApplication.Lang);
        put(map, "noai", SettingsHelper.isGoneAI(app) ? "1" : "0");
        return map;
    }

    /** Leaves out null values, which a query can't carry. */
    private static void put(Map<String, String> map, String key, String value) {
        // Only null is skipped; an empty string is still sent as an empty parameter.
        if (value != null) {
            map.put(key, value);
        }
    }
}
