package ru.pelvaFen.ui.settings;

import android.content.Context;
import android.text.TextUtils;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.utils.Constants;

/**
 * Addresses of the grids' small previews, on the image host the server names with its sections
 * (the app's one DomainHelper is FonApplication.mDomain).
 */
public class DomainHelper {
    private static final String KEY_DOMAIN = "image_domain";
    private String mDomain;

    /** Keeps the server's image host; an empty answer keeps the one before. */
    public void saveDomain(Context context, String domain) {
        if (!TextUtils.isEmpty(domain)) {
            new DataStoreEditor(context).putString(KEY_DOMAIN, domain);
        }
    }

    /** Takes the kept host into use. */
    public void fetch(Context context) {
        mDomain = new DataStoreEditor(context).getString(KEY_DOMAIN, "");
    }

    /**
     * The address of image sid's preview of the given size, "WxH" (FonApplication.imageQuality),
     * on the server's image host, or on the default one before the server named it.
     */
    public static String getUrl(Context context, String quality, String sid) {
        DomainHelper helper = FonApplication.getInstance().mDomain;
        // mDomain is null only before the first fetch, so the store is read once. A host saved
        // later is not seen until fetch runs again.
        if (helper.mDomain == null) {
            helper.fetch(context);
        }
        String host = helper.mDomain.isEmpty() ? Constants.IMAGE_HOST : helper.mDomain;
        return host + "/preview/" + quality + "/" + sid + ".jpg";
    }
}
