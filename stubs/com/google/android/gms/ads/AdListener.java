/*
 * Stand-in for Google AdMob's AdListener (com.google.android.gms.ads), written for this project's
 * build. It is not the library itself: it keeps only the callbacks the app overrides.
 */
package com.google.android.gms.ads;

/**
 * Hears what happens to an ad. Every callback does nothing unless overridden. Callbacks come on
 * the main thread.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    /**
     * @param errorCode why no ad was loaded; the stand-ins always give 3, no fill
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
