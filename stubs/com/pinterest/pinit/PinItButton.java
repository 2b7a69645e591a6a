/*
 * Stand-in for Pinterest's PinIt SDK button (com.pinterest.pinit), written for this project's build.
 * It is not the library itself: it only hands the pin to the Pinterest app, if there is one.
 */
package com.pinterest.pinit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * A button that, when clicked, asks the Pinterest app to pin the image with its description. It
 * handles its own clicks, so performClick() works on a button that is not in a layout.
 */
public class PinItButton extends ImageView {

    private static final String TAG = "PinItButton";

    private static final String ACTION_PIN_IT = "com.pinterest.action.PIN_IT";
    private static final String EXTRA_URI = "com.pinterest.EXTRA_URI";
    private static final String EXTRA_DESCRIPTION = "com.pinterest.EXTRA_DESCRIPTION";
    private static final String EXTRA_PARTNER_ID = "com.pinterest.EXTRA_PARTNER_ID";
    private static final String EXTRA_PARTNER_PACKAGE = "com.pinterest.EXTRA_PARTNER_PACKAGE";

    private static String sPartnerId;
    private static boolean sDebugMode;

    private Uri mImageUri;
    private String mDescription;

    public PinItButton(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinIt();
            }
        });
    }

    public static void setPartnerId(String partnerId) {
        sPartnerId = partnerId;
    }

    /**
     * @param debugMode true logs each pin request
     */
    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public void setImageUri(Uri imageUri) {
        mImageUri = imageUri;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Starts the Pinterest app's pin screen. Without the Pinterest app nothing happens.
     */
    private void pinIt() {
        Context context = getContext();

        Intent intent = new Intent(ACTION_PIN_IT);
        intent.putExtra(EXTRA_URI, mImageUri);
        intent.putExtra(EXTRA_DESCRIPTION, mDescription);
        intent.putExtra(EXTRA_PARTNER_ID, sPartnerId);
        intent.putExtra(EXTRA_PARTNER_PACKAGE, context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (sDebugMode) {
            Log.d(TAG, "Pin it: " + intent + " " + intent.getExtras());
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (sDebugMode) {
                Log.d(TAG, "Pinterest app not found", e);
            }
        }
    }
}
