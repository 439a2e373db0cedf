/*
 * Stand-in for Yandex Mobile Ads' BannerAdView (com.yandex.mobile.ads.banner.BannerAdView), an ad
 * service: a plain empty view that layouts can hold; it loads no ad.
 */
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends FrameLayout {
    private BannerAdEventListener mListener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        mListener = listener;
    }

    /** No ad is fetched, so the listener is never told of one. */
    public void loadAd(AdRequest request) {
    }
}
