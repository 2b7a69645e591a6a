/*
 * Stand-in for Google AdMob's AdRequest (com.google.android.gms.ads), written for this project's
 * build. It is not the library itself: there is no ad service, so no request is ever filled.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A request for one ad, made with {@link Builder}.
 */
public class AdRequest {

    /** The id that marks the emulator as a test device. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    /** The error code of a request the service had no ad for. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Ends the way the service ends when it has no ad: onAdFailedToLoad(3) is posted to the main
     * looper, so the listener hears it after the load call returns.
     */
    void failToLoad(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {

        /** Test devices only matter to a real ad service. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
