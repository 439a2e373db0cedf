/*
 * Keeps the set of liked images in memory and in the database, and mirrors each like or unlike to
 * the server. load() fills mItems on a background thread from rows with is_liked = 1. isLiked()
 * reads only that map. like() and unLike() first change the object and mItems on the caller's
 * thread and broadcast the badge intent. They then write the row and call the favorite endpoint in
 * an AsyncTask. A row keeps like_sync_status NOT_SYNC when offline, when the request throws or
 * when the server does not echo the action.
 */
package ru.pelvaFen.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.RateAppHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sync.ImageLoaderService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.NetworkUtils;

public class LikeHelper {
    public static final String TAG = "LoadedImgHelper";
    /**
     * Written from background threads in load() and from the calling thread in like() and
     * unLike(), so each call on it holds the map's lock.
     */
    public static Map<String, ImgObj> mItems = Collections.synchronizedMap(new HashMap<String, ImgObj>());

    /**
     * Clears mItems before the query runs, so isLiked() can return false for a liked image while
     * the reload is in progress. A database error leaves the map empty or partly filled. The badge
     * broadcast is still sent on the main thread afterwards.
     */
    public static void load(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                mItems.clear();
                try {
                    List<ImgObj> items = new Select().from(ImgObj.class).where("is_liked = 1").execute();
                    for (ImgObj item : items) {
                        if (item != null) {
                            mItems.put(item.getSid(), item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                sendNotify(context);

            }
        }.execute();
    }



    /**
     * Picks the owner the same way ImgObj.setUser() does: the signed-in user's email, else the
     * device identificator. An empty owner drops the user filter and returns every liked row. The
     * query runs on the calling thread.
     */
    public static List<ImgObj> getFavoriteImages() {
        String user = FonApplication.getInstance().getIdentificator();
        if (FonApplication.getInstance().getSignedInUser() != null) {
            user = FonApplication.getInstance().getSignedInUser().getEmail();
        }

        if (user.isEmpty()) {
            return new Select().from(ImgObj.class).where("is_liked = 1").execute();

        } else {
            return new Select().from(ImgObj.class).where("is_liked = 1").and("user = ?", user).execute();
        }

    }

    /**
     * Reads only the in-memory map, never the database, so an unknown sid, or any sid before
     * load() finishes, gives false.
     */
    public static boolean isLiked(String sid) {
        return mItems.get(sid) != null && mItems.get(sid).isLiked();
    }

    /**
     * A null context or image does nothing. Memory state and the badge change at once. The
     * full-size file in the favorite folder is removed only when canDeleteFromFav() holds, meaning
     * the image is not marked downloaded and its download status is 1 or 0.
     */
    public static void unLike(final Context context, final ImgObj imgObj) {
        if (context == null || imgObj == null) return;
        imgObj.setIs_liked(false);
        imgObj.setLike_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
        mItems.remove(imgObj.getSid());
        sendNotify(context);
        if (imgObj.canDeleteFromFav()) {
            deleteFullImage(imgObj.getSid());
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The row is saved as unliked and not synced before any network call, so the
                // unlike is kept even offline or when the request fails.
                imgObj.updateDb("like_sync_status = ?, is_liked = ?", ImgObj.SYNC_STATUS_NOT_SYNC, 0);

                try {
                    if (NetworkUtils.isInternetConnection(context)) {
                        Map<String, String> data = RequestHelper.getFavoritData("del", imgObj.getSid(), 0);

                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);

                        ImagesRes response = HttpHelper.getInstance().getHttpService().favorite(data);

                        if (response != null) {
                            // The row is finished only when the server answers "del". It is kept
                            // and marked synced when canDelete() is false, otherwise it is
                            // deleted.
                            if (response.getMass().equals("del")) {
                                if (!imgObj.canDelete()) {
                                    imgObj.updateDb("like_sync_status = ?, is_liked = ?", ImgObj.SYNC_STATUS_SYNC, 0);
                                    Log.d(TAG, "unlike update db" + " sid = " + imgObj.getSid() + " down=" + imgObj.is_downloaded() + " sync=" + imgObj.down_sync_status + " like=" + imgObj.is_liked() + " sync=" + imgObj.like_sync_status);

                                } else {
                                    imgObj.deleteFromDb();
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

    }

    /**
     * Logs a rate-app event, then marks the object liked, not synced and owned by the current
     * user. It is put in mItems before the broadcast, so the badge count already includes it. A
     * favorite sync mode above zero also records the image as downloaded and queues a full
     * download.
     */
    public static void like(final Context context, final ImgObj imgObj) {
        if (context == null || imgObj == null) return;
        RateAppHelper.logEvent(1, context);
        imgObj.setIs_liked(true);
        imgObj.setLike_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
        imgObj.setUser();
        mItems.put(imgObj.getSid(), imgObj);
        sendNotify(context);

        if (SettingsHelper.getSyncFavMode(context) > 0) {
            LoadedImgHelper.downloaded(context, imgObj);
            ImageLoaderService.download(ImageLoaderService.FAVORITE, imgObj.getSid());
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //create or update db
                ImgObj obj = new Select().from(ImgObj.class).where("sid = ?", imgObj.getSid()).executeSingle();
                // No row exists for this sid yet, so the whole object is inserted with its liked
                // flags.
                if (obj == null) {
                    imgObj.setIs_liked(true);
                    imgObj.setLike_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
                    imgObj.setUser();
                    imgObj.save();
                } else {
                    // An existing row keeps its stored crop unless that is 0, in which case the
                    // passed object's crop is written. For example, stored 0 and passed 2 writes
                    // 2, while stored 3 writes 3 whatever was passed.
                    int crop = obj.getCrop();
                    if (crop == 0) {
                        crop = imgObj.getCrop();
                    }
                    imgObj.updateDb("like_sync_status = ?, is_liked = ?, crop = ?", ImgObj.SYNC_STATUS_NOT_SYNC, 1, crop);
                }

                if (NetworkUtils.isInternetConnection(context)) {
                    //network call
                    Map<String, String> data = RequestHelper.getFavoritData("add", imgObj.getSid(), 0);

                    try {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);

                        ImagesRes response = HttpHelper.getInstance().getHttpService().favorite(data);

                        if (response != null) {
                            if (response.getMass().equals("add")) {
                                // Even after the server confirms "add", the row counts as synced
                                // only for a signed-in user. An anonymous like stays NOT_SYNC.
                                if (FonApplication.getInstance().getSignedInUser() == null) {
                                    imgObj.updateDb("like_sync_status = ?, is_liked = ?", ImgObj.SYNC_STATUS_NOT_SYNC, 1);
                                } else {
                                    imgObj.updateDb("like_sync_status = ?, is_liked = ?", ImgObj.SYNC_STATUS_SYNC, 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                return null;
            }
        }.execute();
    }

    /**
     * The intent carries no extras, only the action telling receivers the favorites count changed.
     */
    private static void sendNotify(Context context) {
        context.sendBroadcast(new Intent("ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE"));
    }

    /**
     * Does nothing when ConfigHelper.isShowAutoChange() is true. The bitmap is taken from the view
     * on the calling thread. Only a BitmapDrawable yields one, and for any other drawable the
     * background task writes nothing.
     */
    public static void saveImage(ImageView iv, final String sid, final Context context) {
        if (ConfigHelper.isShowAutoChange(context)) return;
        final Bitmap bm;
        if (iv.getDrawable() instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        } else {
            bm = null;
        }
        new AsyncTask<Bitmap, Void, Void>() {

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Bitmap... params) {
                Bitmap bm = params[0];
                if (bm == null) return null;
                try {
                    // Writes <sid>.jpg at JPEG quality 90 into the small favorite preview folder,
                    // creating the folder when needed and overwriting an existing file. Errors are
                    // only printed.
                    String dir = PathHelper.getImagePreviewSmallFavoriteDir(context);
                    File file = new File(dir, sid + ImgObj.JPEG);
                    file.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                return null;
            }
        }.execute(bm);

    }

    /**
     * Deletes the small preview <sid>.jpg on a background thread, then passes the same path to
     * GalleryScan. A missing file raises nothing, because File.delete() just returns false.
     */
    public static void deleteImage(final String sid) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... params) {
                String dir = PathHelper.getImagePreviewSmallFavoriteDir(FonApplication.getInstance());
                File file = new File(dir, sid + ImgObj.JPEG);
                file.getParentFile().mkdirs();
                file.setWritable(true);
                file.delete();

                GalleryScan.scan(DocumentFile.fromFile(file));
                return null;
            }
        }.execute();
    }



    /**
     * Removes <sid>.jpg from the favorite folder through IFile, then passes that name to
     * GalleryScan. Any exception is printed and ignored.
     */
    public static void deleteFullImage(final String sid) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                IFile dir = PathHelper.getFavoriteFolder();
                try {
                    dir.removeFile(sid + ImgObj.JPEG);
                    GalleryScan.scan(dir.getFile(sid + ImgObj.JPEG));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

}
