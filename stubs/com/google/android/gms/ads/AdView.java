/*
 * Stand-in for Google AdMob's AdView (com.google.android.gms.ads), written for this project's build.
 * It is not the library itself: there is no ad service, so it never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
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
     * Each call fails once, posted to the main looper: there is no ad service.
     */
    public void loadAd(AdRequest request) {
        request.failToLoad(mAdListener);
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
