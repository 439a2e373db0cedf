/*
 * Hands out one lazily built Picasso on the application instance, loading through
 * UrlConnectionDownloader. shutdown stops it and clears the field, so the next getPicasso builds a
 * fresh one.
 */
package ru.pelvaFen.net;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import ru.pelvaFen.FonApplication;

/**
 * The app's one Picasso, built again after shutdown().
 */
public class PicassoHelper {
    private static PicassoHelper sInstance;
    private Picasso mPicasso;

    public static synchronized PicassoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PicassoHelper();
        }
        return sInstance;
    }

    /**
     * Synchronized on the holder, so a build and a shutdown never interleave.
     */
    public synchronized Picasso getPicasso() {
        if (mPicasso == null) {
            mPicasso = new Picasso.Builder(FonApplication.getInstance())
                    .downloader(new UrlConnectionDownloader(FonApplication.getInstance()))
                    .build();
        }
        return mPicasso;
    }

    public synchronized void shutdown() {
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
    }
}
