package ru.pelvaFen.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to index one file of a given type.
 */
public class MediaScannerWrapper {
    private final Context mContext;
    private final String mPath;
    private final String mMimeType;

    public MediaScannerWrapper(Context context, String path, String mimeType) {
        mContext = context;
        mPath = path;
        mMimeType = mimeType;
    }

    public void scan() {
        // No callback is given: the scan runs asynchronously and its result is not observed.
        MediaScannerConnection.scanFile(mContext, new String[]{mPath}, new String[]{mMimeType}, null);
    }
}
