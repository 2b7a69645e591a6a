/*
 * Stand-in for Google AdMob's AdView (com.google.android.gms.ads), written for this project's build.
 * It is not the library itself: there is no ad service, so it never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner ad view, created from a layout. It stays empty.
 */
public class AdView extends View {

    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Ends the way the service ends when it has no ad: onAdFailedToLoad(3) is posted to the main
     * looper, so the listener (the one set when the message runs) hears it after this returns.
     * Each call posts one failure.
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

    /** Does nothing. */
    public void pause() {
    }

    /** Does nothing. */
    public void resume() {
    }

    /** Does nothing. */
    public void destroy() {
    }
}
