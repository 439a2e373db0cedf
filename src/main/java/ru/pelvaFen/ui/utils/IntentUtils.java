/*
 * Builds view, attach-data and share intents. The methods that start an activity catch
 * ActivityNotFoundException, so a missing handler falls back to the web store page or is only
 * logged.
 */
package ru.pelvaFen.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.pelvaFen.helpers.ConfigHelper;

public class IntentUtils {

    /**
     * Opens the app's page in the store of this build's market, or on the web when no store app
     * answers.
     */
    public static void openAppInMarket(Context context, String packageName, boolean newTask) {
        // The market link from ConfigHelper is joined directly to the package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigHelper.getLinkMarket() + packageName));
        if (newTask) {
            // A context that is not an activity needs this flag to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The browser fallback swallows its own ActivityNotFoundException, so a second failure
            // is only logged.
            openInBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openInBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Android's "set as" for the picture at the Uri. */
    public static Intent createIntentSetWallpaper(Uri uri) {
        // The type is sent both as the intent's data type and in a "mimeType" extra.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/jpeg");
        intent.putExtra("mimeType", "image/jpeg");
        return intent;
    }

    /**
     * Only builds the intent; the caller starts it.
     */
    public static Intent createShareIntent(Uri uri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
