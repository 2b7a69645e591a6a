/*
 * Stand-in for Google AdMob's InterstitialAd (com.google.android.gms.ads), written for this project's
 * build. It is not the library itself: there is no ad service, so it never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. It never loads one.
 */
public final class InterstitialAd {

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    /** The unit id only matters to a real ad service. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Each call fails once, posted to the main looper: there is no ad service.
     */
    public void loadAd(AdRequest request) {
        request.failToLoad(mAdListener);
    }

    /** Does nothing: an ad is never loaded. */
    public void show() {
    }
}
