package ru.pelvaFen.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.sd.IFile;

/**
 * The downloaded images: an in-memory cache keyed by sid of the images table's downloaded rows, kept
 * in step with those rows and the files of the downloaded folder.
 */
public class LoadedImgHelper {
    /**
     * load() swaps in a new map rather than filling this one, so a reader never sees it half
     * built.
     */
    public static HashMap<String, ImgObj> mItems = new HashMap<String, ImgObj>();

    /** Rebuilds the cache from the table off the main thread. */
    public static void load(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                HashMap<String, ImgObj> items = new HashMap<String, ImgObj>();
                for (ImgObj item : ImgObj.getDownloadImages()) {
                    items.put(item.getSid(), item);
                }
                mItems = items;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread once the new map is in place, so the badge shows the new
                // count.
                sendNotify(context);
            }
        }.execute();
    }

    public static boolean isDownloaded(ImgObj imgObj) {
        return imgObj != null && mItems.containsKey(imgObj.getSid());
    }

    /** Marks the image downloaded: in the cache at once, in its row (made if missing) after. */
    public static void downloaded(Context context, final ImgObj imgObj) {
        // The object and cache change before the row is written, so the list and badge update
        // without waiting for the database.
        imgObj.setIs_downloaded(true);
        imgObj.setDown_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
        imgObj.setUser();
        mItems.put(imgObj.getSid(), imgObj);
        sendNotify(context);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A row with this sid may already exist. Then only the two download columns are
                // written and its other columns stay as stored.
                if (new Select().from(ImgObj.class).where("sid = ?", imgObj.getSid()).executeSingle() == null) {
                    imgObj.save();
                } else {
                    imgObj.updateDb("is_downloaded = ?, down_sync_status = ?", 1, ImgObj.SYNC_STATUS_NOT_SYNC);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Registers a "<sid>.jpg" file of the downloaded folder as a downloaded image, if its row doesn't
     * say so yet; other files are left alone. Blocks, so it runs off the main thread.
     */
    public static void checkAndAddFile(DocumentFile file) {
        String name = file.getName();
        if (name == null || !name.endsWith(ImgObj.JPEG)) return;
        // The name minus the ImgObj.JPEG ending is the sid, e.g. "abc" followed by that ending
        // gives "abc".
        String sid = name.substring(0, name.length() - ImgObj.JPEG.length());
        ImgObj imgObj = new Select().from(ImgObj.class).where("sid = ?", sid).executeSingle();
        if (imgObj == null) {
            imgObj = new ImgObj();
            imgObj.setSid(sid);
            imgObj.setUser();
        } else if (imgObj.is_downloaded()) {
            return;
        }
        imgObj.setIs_downloaded(true);
        imgObj.setDown_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
        imgObj.save();
        // Runs off the main thread. startCheckingDownloaded replaces the whole map afterwards
        // through load().
        mItems.put(sid, imgObj);
    }

    /**
     * Registers the downloaded folder's pictures that have no downloaded row and marks the downloaded
     * rows whose file is gone not downloaded, then reloads the cache.
     */
    public static void startCheckingDownloaded(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                IFile dir = PathHelper.getDownloadedFolder();
                DocumentFile[] files = dir.listFilesWithFilter();
                // A null listing skips only this pass; every downloaded row is still checked
                // below.
                if (files != null) {
                    for (DocumentFile file : files) {
                        checkAndAddFile(file);
                    }
                }
                // Runs after the first pass, so rows just added for files found there are checked
                // too and stay downloaded.
                for (ImgObj item : ImgObj.getDownloadImages()) {
                    DocumentFile file = dir.getFile(item.getSid() + ImgObj.JPEG);
                    // Only is_downloaded changes here; down_sync_status keeps its value.
                    if (file == null || !file.exists()) item.updateDb("is_downloaded = ?", 0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // load() reads the table again in the background and sends the badge broadcast
                // when done.
                load(context);
            }
        }.execute();
    }

    /**
     * Deletes the image's file from the downloaded folder and marks its row not downloaded (pending a
     * sync), then runs done on the main thread.
     */
    public static void deleteDownload(Context context, final ImgObj imgObj, final Runnable done) {
        // Cache and badge change at once. The file and row follow in the background.
        imgObj.setIs_downloaded(false);
        imgObj.setDown_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
        mItems.remove(imgObj.getSid());
        sendNotify(context);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                IFile dir = PathHelper.getDownloadedFolder();
                dir.removeFile(imgObj.getSid() + ImgObj.JPEG);
                // The gallery is asked to rescan the path once the file is removed.
                GalleryScan.scan(dir.getFile(imgObj.getSid() + ImgObj.JPEG));
                imgObj.updateDb("is_downloaded = ?, down_sync_status = ?", 0, ImgObj.SYNC_STATUS_NOT_SYNC);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // done may be null.
                if (done != null) done.run();
            }
        }.execute();
    }

    /** Tells the side menu to redraw the downloaded count. */
    private static void sendNotify(Context context) {
        context.sendBroadcast(new Intent("ru.pelvaFen.ACTION.UPDATED_DOWNLOADING_BADGE"));
    }

    /** Deletes the image's small preview in the downloaded list. */
    public static void deleteImage(final String sid, final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                new File(PathHelper.getImagePreviewSmallDownloadedDir(context), sid + ImgObj.JPEG).delete();
                return null;
            }
        }.execute();
    }

    /** Keeps bitmap as the image's small preview in the downloaded list. */
    public static void saveImage(final Bitmap bitmap, final String sid) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                File file = new File(PathHelper.getImagePreviewSmallDownloadedDir(FonApplication.getInstance()), sid + ImgObj.JPEG);
                // The previews folder may not exist yet.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Quality 90 of 100. A failure is only logged.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
