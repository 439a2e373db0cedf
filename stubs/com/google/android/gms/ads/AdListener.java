/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener): the ad events
 * an AdView reports; the stand-in AdView reports none.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
