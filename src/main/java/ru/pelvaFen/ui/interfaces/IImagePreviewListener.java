package ru.pelvaFen.ui.interfaces;

import android.content.Intent;

/**
 * Host of a grid that opens the preview screen with the given intent.
 */
public interface IImagePreviewListener {
    /**
     * The grid hands over a ready intent; the host only starts the preview screen with it.
     */
    void showImagePreview(Intent intent);
}
