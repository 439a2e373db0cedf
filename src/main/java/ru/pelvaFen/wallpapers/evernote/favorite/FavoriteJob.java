package ru.pelvaFen.wallpapers.evernote.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.fragments.FavoriteListGridFragment;
import ru.pelvaFen.ui.utils.NetworkUtils;

/**
 * The favourites' sync with the server: the likes and unlikes not sent yet go to the server, then
 * the server's list of the user's favourites marks the images table's rows. When it is done the
 * like cache is read again and the favourites list hears ACTION_FAVORITE_SYNC.
 */
public class FavoriteJob {

    /** Runs the sync in the background. */
    public static void start() {
        final Context context = FonApplication.getInstance();
        // doInBackground runs off the main thread and onPostExecute on it. With no connection the
        // sync is skipped, but the reload and broadcast still happen.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (NetworkUtils.isInternetConnection(context)) {
                    try {
                        sync();
                    } catch (Exception e) {
                        // Rows not yet sent stay pending for the next sync.
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This runs whether the sync succeeded, failed or was skipped.
                LikeHelper.load(context);
                context.sendBroadcast(new Intent(FavoriteListGridFragment.ACTION_FAVORITE_SYNC));
            }
        }.execute();
    }

    private static void sync() {
        HttpService http = HttpHelper.getInstance().getHttpService();
        // As in LikeHelper, a like stays pending while no account is signed in, so it is sent again
        // under the account once there is one.
        boolean signedIn = FonApplication.getInstance().getSignedInUser() != null;

        // These rows are both likes and unlikes still waiting to be sent.
        List<ImgObj> pending = new Select().from(ImgObj.class)
                .where("like_sync_status = ?", ImgObj.SYNC_STATUS_NOT_SYNC).execute();
        for (ImgObj img : pending) {
            ImagesRes result = http.favorite(RequestHelper.getFavoritData(img.isLiked() ? "add" : "del", img.getSid(), 0));
            // Only an unlike confirmed by "del" is finished here. A sent like becomes synced
            // through the server's list below.
            if (result != null && !img.isLiked() && "del".equals(result.getMass())) {
                markUnliked(img);
            }
        }

        // The server's favourites, page by page.
        Set<String> liked = new HashSet<>();
        // spn is the offset: the count of favourites read so far. For example, pages of 30 with
        // max 70 read at 0, 30 and 60, and 90 ≥ 70 stops.
        int spn = 0;
        while (true) {
            ImagesRes page = http.favorite(RequestHelper.getFavoritData("list", "", spn));
            // A missing or empty page ends the loop even before max, so a short answer can't loop
            // forever.
            if (page == null || page.getId() == null || page.getId().length == 0) {
                break;
            }
            for (ImgObj img : page.getId()) {
                liked.add(img.getSid());
                int status = signedIn ? ImgObj.SYNC_STATUS_SYNC : ImgObj.SYNC_STATUS_NOT_SYNC;
                ImgObj row = new Select().from(ImgObj.class).where("sid = ?", img.getSid()).executeSingle();
                // A favourite not stored here is saved from the server's own object.
                if (row == null) {
                    img.setIs_liked(true);
                    img.setLike_sync_status(status);
                    img.setUser();
                    img.save();
                } else if (!row.isLiked() || signedIn) {
                    row.updateDb("is_liked = ?, like_sync_status = ?", 1, status);
                }
            }
            spn += page.getId().length;
            if (spn >= page.getMax()) {
                break;
            }
        }

        // A synced like the server no longer lists was taken back elsewhere.
        for (ImgObj img : LikeHelper.getFavoriteImages()) {
            // Pending likes are skipped because the server may not have them yet.
            if (img.getLike_sync_status() == ImgObj.SYNC_STATUS_SYNC && !liked.contains(img.getSid())) {
                img.setIs_liked(false);
                markUnliked(img);
            }
        }
    }

    /** The unlike is known to the server: the row goes, unless a download still needs it. */
    private static void markUnliked(ImgObj img) {
        img.setLike_sync_status(ImgObj.SYNC_STATUS_SYNC);
        if (img.canDelete()) {
            img.deleteFromDb();
        } else {
            img.updateDb("like_sync_status = ?, is_liked = ?", ImgObj.SYNC_STATUS_SYNC, 0);
        }
    }
}
