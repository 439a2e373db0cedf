package ru.pelvaFen.helpers;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import ru.pelvaFen.FonApplication;

/**
 * Asks the system media index to pick up saved images, so they appear in the gallery app or drop
 * out of it.
 */
public class GalleryScan {

    public static void scanFile(Context context, DocumentFile file) {
        if (file == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // The file is passed as the path of its URI with a fixed JPEG type. The broadcast below
        // sends the URI itself as a second route to the scanner.
        MediaScannerConnection.scanFile(context, new String[]{file.getUri().getPath()}, new String[]{"image/jpeg"}, null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(file.getUri());
        context.sendBroadcast(intent);
    }

    public static void scan(DocumentFile file) {
        if (file == null) {
            return;
        }
        try {
            if (FonApplication.getInstance() == null) {
                return;
            }
            if (file.isFile() && file.exists()) {
                scanFile(FonApplication.getInstance(), file);
            } else if ( file.getParentFile() != null && file.getParentFile().exists()) {
                scanFile(FonApplication.getInstance(), file.getParentFile());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A ".nomedia" file in the folder hides its images from the gallery
    public static void checkStatusNoMedia() {
        try {
            File folder = new File(FonApplication.sPathFolder);
            File noMedia = new File(folder, ".nomedia");
            // Creates or deletes the marker so that it matches the add-to-gallery setting.
            if (SettingsPref.isAddToGallery(FonApplication.getInstance())) {
                if (noMedia.exists())
                    noMedia.delete();
            } else {
                if (!noMedia.exists())
                    noMedia.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
