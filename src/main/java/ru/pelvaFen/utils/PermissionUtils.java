package ru.pelvaFen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The storage permission the downloads folder needs: below Android Q writing there takes
 * WRITE_EXTERNAL_STORAGE; from Q on the app's own folders and MediaStore need none.
 */
public class PermissionUtils {
    /**
     * The request code the activity matches the permission answer by.
     */
    public static final int REQUEST_STORAGE = 1;

    /** Asks for the storage permission when this Android version needs it and it isn't held. */
    public static void checkPermissions(Activity activity) {
        // From Q on nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer comes to the activity's onRequestPermissionsResult with REQUEST_STORAGE.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }
}
