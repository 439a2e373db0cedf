/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize): a banner's width and
 * height in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** A banner as wide as asked, 50 dp high as the smallest anchored banner is. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Google's SDK sizes height per device.
        return new AdSize(width, 50);
    }
}
