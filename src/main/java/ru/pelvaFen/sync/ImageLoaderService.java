/*
 * Performs image downloads one intent at a time on the IntentService worker thread. The static
 * download helpers pack a type code, an image sid and optionally a URL into an intent and start
 * the service. onHandleIntent maps the type code to a destination folder. For the two full-image
 * types it passes the work to InstallImageHelper with the real display size and, when needed, a
 * reserve download domain. For the four preview types it fetches the URL through Picasso and
 * writes the bitmap as a JPEG named after the sid. Nothing happens without an internet connection.
 */
package ru.pelvaFen.sync;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.DomainReserveHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.InstallImageHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;

/**
 * An {@link IntentService} that downloads images and their previews
 * into the favorite or downloaded folders.
 */
public class ImageLoaderService extends IntentService {
    /**
     * Extra keys shared by the download helpers and onHandleIntent.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_IMAGE_SID = "image_sid";
    public static final String EXTRA_URL = "url";
    /**
     * Type codes that select both the destination folder and the download path. A value outside 0
     * to 5 leaves the favorite folder chosen but matches neither branch below, so nothing is
     * downloaded.
     */
    public static final int DOWNLOADED = 1;
    public static final int FAVORITE = 0;
    public static final int DOWNLOADED_PREVIEW_SMALL = 2;
    public static final int DOWNLOADED_PREVIEW_BIG = 3;

    public static final int FAVORITE_PREVIEW_SMALL = 4;
    public static final int FAVORITE_PREVIEW_BIG = 5;
    public static final String TAG = "ImageLoaderService";

    /**
     * Does not set EXTRA_URL, so it suits the DOWNLOADED and FAVORITE types. The preview types
     * read the URL, which would then be null.
     */
    public static void download(int type, String sid){
        Intent intent = new Intent(FonApplication.getInstance(), ImageLoaderService.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_IMAGE_SID, sid);
        FonApplication.getInstance().startService(intent);
    }

    /**
     * Form for the preview types, which download straight from the given URL.
     */
    public static void download(int type, String sid, String url){
        Intent intent = new Intent(FonApplication.getInstance(), ImageLoaderService.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_IMAGE_SID, sid);
        intent.putExtra(EXTRA_URL, url);
        FonApplication.getInstance().startService(intent);
    }

    public ImageLoaderService() {
        super("ImageLoaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system can deliver a null intent when it restarts the service.
        if (intent == null) return;
        // Without a connection the request is dropped, not queued for later.
        if(!NetworkUtils.isInternetConnection(getApplicationContext()))  return;
        // A missing type extra is treated as FAVORITE.
        final int type = intent.getIntExtra(EXTRA_TYPE, FAVORITE);
        final String imageSid = intent.getStringExtra(EXTRA_IMAGE_SID);
        final String url = intent.getStringExtra(EXTRA_URL);
        IFile dstDir = PathHelper.getFavoriteFolder();
        if(type == DOWNLOADED){
            dstDir = PathHelper.getDownloadedFolder();
        }else if(type == DOWNLOADED_PREVIEW_SMALL){
            dstDir = new SimpleFile(PathHelper.getImagePreviewSmallDownloadedDir(getBaseContext()));
        }else if(type == DOWNLOADED_PREVIEW_BIG){
            dstDir = new SimpleFile(PathHelper.getImagePreviewBigDownloadedDir(getBaseContext()));
        }else if(type == FAVORITE){
            dstDir = PathHelper.getFavoriteFolder();
        }else if(type == FAVORITE_PREVIEW_SMALL){
            dstDir = new SimpleFile(PathHelper.getImagePreviewSmallFavoriteDir(getBaseContext()));
        }else if(type == FAVORITE_PREVIEW_BIG){
            dstDir = new SimpleFile(PathHelper.getImagePreviewBigFavoriteDir(getBaseContext()));
        }

        if(type == DOWNLOADED || type == FAVORITE) {

            InstallImageHelper installImageHelper = new InstallImageHelper();
            installImageHelper.setListener(new InstallImageHelper.DownloadedImageListener() {
                @Override
                public void fail(boolean isCancel) {

                }

                @Override
                public void success() {
                }
            });

            // Full images are requested only once the application reports a display size;
            // otherwise the intent is dropped.
            if (FonApplication.getInstance() != null && FonApplication.getInstance().getDisplaySize() != null) {
                // Stays empty unless reserve domains are needed. Then the domain at
                // getNextDomainIndex in getDown() is used. Any exception, such as an index out of
                // range, leaves the empty value.
                String location = "";
                try {
                    if (DomainReserveHelper.getInstance(getBaseContext()).needSupportDomain()) {
                        location = FonApplication.mReserv.getDown()[DomainReserveHelper.getInstance(getBaseContext()).getNextDomainIndex()];
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The file is named after the sid plus ".jpg". The real display width and height
                // are passed separately, and the last argument is true when the sync favorite mode
                // setting is above 0.
                installImageHelper.downloadImage(getBaseContext(), location, imageSid,
                        dstDir, imageSid + ".jpg", "down", DisplayUtils.getRealDisplaySize(getBaseContext()).x, DisplayUtils.getRealDisplaySize(getBaseContext()).y, SettingsHelper.getSyncFavMode(getBaseContext()) > 0);
            }
        }else if(type == DOWNLOADED_PREVIEW_SMALL || type == DOWNLOADED_PREVIEW_BIG || type == FAVORITE_PREVIEW_SMALL || type == FAVORITE_PREVIEW_BIG){
            // The cast holds because each of these four types assigned a SimpleFile as dstDir
            // above.
            File dstFile = new File(((SimpleFile)dstDir).getCurrentDir(), imageSid + ".jpg");
            Bitmap bitmap = null;
            try {
                // Picasso's get() blocks until the bitmap loads, which is acceptable here because
                // onHandleIntent runs off the main thread.
                bitmap = Picasso.with(getApplicationContext()).load(url).get();
                if(bitmap != null) {
                    try {
                        // Creates the preview directory if needed; FileOutputStream truncates any
                        // earlier preview with the same name.
                        dstFile.getParentFile().mkdirs();
                        try (FileOutputStream stream = new FileOutputStream(dstFile)) {
                            // Written at quality 100. The try-with-resources closes the stream,
                            // and an IOException from closing is caught by the outer catch.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
