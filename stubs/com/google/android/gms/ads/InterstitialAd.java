/*
 * Stand-in for Google AdMob's InterstitialAd (com.google.android.gms.ads), written for this project's
 * build. It is not the library itself: there is no ad service, so it never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. It never loads one.
 */
public final class InterstitialAd {

    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Ends the way the service ends when it has no ad: onAdFailedToLoad(3) is posted to the main
     * looper, so the listener (the one set when the message runs) hears it after this returns.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Does nothing: an ad is never loaded. */
    public void show() {
    }
}
