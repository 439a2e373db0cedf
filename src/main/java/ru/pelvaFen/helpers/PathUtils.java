package ru.pelvaFen.helpers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

/**
 * The downloads folder and the entries pictures are written through there: MediaStore entries in
 * shared storage, the files themselves in the app's own folders.
 */
public class PathUtils {

    public static String getDownloadedPath() {
        return FonApplication.sPathFolder;
    }

    /** A new entry for fileName in the downloads folder, or null when none can be made. */
    public static Uri setImageContentUri(Context context, String fileName) {
        File file = new File(getDownloadedPath(), fileName);
        String relativePath = sharedRelativePath(file.getParentFile());
        if (relativePath == null) {
            // Outside shared storage no MediaStore entry is made; the plain file Uri is returned.
            // The file itself is not created here.
            return Uri.fromFile(file);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Puts the entry in the downloads folder, e.g. "Pictures/Wallpapers".
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        try {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The entry of an existing file, to write over it or hand to a viewer: the app's FileProvider
     * Uri outside shared storage, else the MediaStore one, or null when MediaStore has none.
     */
    public static Uri getImageContentUri(Context context, File file) {
        if (sharedRelativePath(file.getParentFile()) == null) {
            // The authority is the app string plus ".fileprovider" and has to match the app's
            // declared provider.
            return FileProvider.getUriForFile(context, context.getString(R.string.app) + ".fileprovider", file);
        }
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean delImageContentUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        // Plain file Uris, as setImageContentUri gives outside shared storage, are deleted
        // directly. All others go through the resolver.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).delete();
        }
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    /**
     * The Uri the set-wallpaper screen reads a downloaded picture from: below Android Q the file's
     * own Uri (that screen turns it into its provider's), from Q on a content Uri, the document's or
     * the app's FileProvider one for a plain file. Whether the picture was there before (exists) and
     * whether downloads are kept (save) don't change it.
     */
    public static Uri getDownUri(Context context, DocumentFile file, boolean exists, boolean save) {
        Uri uri = file.getUri();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !"file".equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(context, context.getString(R.string.app) + ".fileprovider", new File(uri.getPath()));
    }

    /** The folder's path in shared storage ("Pictures/Wallpapers"), or null outside it. */
    private static String sharedRelativePath(File dir) {
        // The trailing slash keeps a sibling path out: with root "/sdcard/", "/sdcard2/x" does not
        // count as inside.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String path = dir.getAbsolutePath();
        // Folders under Android/, the apps' own, count as outside shared storage.
        if (!path.startsWith(root) || path.startsWith(root + "Android/")) {
            return null;
        }
        // For example, root + "Pictures/Wallpapers" gives "Pictures/Wallpapers".
        return path.substring(root.length());
    }
}
