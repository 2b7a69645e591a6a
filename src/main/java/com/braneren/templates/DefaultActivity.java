package com.braneren.templates;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.braneren.scaless.database.Database;
import com.braneren.scaless.main.MainActivityCore;
import com.braneren.scaless.user.UserManager;

/**
 * Base of every screen. onCreate sets the content view, then parseIntentData runs, then
 * initializeApplication, which loads the data and builds the UI unless the activity is finishing.
 * Back returns to the main screen.
 */
public abstract class DefaultActivity extends FragmentActivity {

    private static final String TRACKING_TAG = "tracking";

    public abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A screen opened without the splash (a notification, a restored task, after logout)
        // still finds the database and the user values open.
        Database.openDatabase(this);
        UserManager.verifyUserValues(this);

        setContentView(getContentViewId());
        parseIntentData();
        initializeApplication();
    }

    /**
     * Reads the extras of the starting intent; it runs after the content view is set.
     */
    protected void parseIntentData() {
    }

    protected void initializeApplication() {

        initializeData();
        // initializeData may close the activity, and then no UI is built.
        if (!isFinishing()) {
            initializeUI();
        }
    }

    protected void initializeData() {
    }

    protected void initializeUI() {
    }

    @Override
    public void onBackPressed() {

        navigateBack();
        super.onBackPressed();
    }

    /**
     * Brings the main screen forward, as the screen that is left closes.
     */
    protected void navigateBack() {

        Intent intent = new Intent(this, MainActivityCore.getTargetClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /* Dialog callbacks: each screen overrides the ones its dialogs report to. */

    public void confirmationReceived(String tag, String id) {
    }

    public void updateInput(String tag, String value) {
    }

    public void insertElementViaDialog(Object element) {
    }

    public void updateElementViaDialog(Object element) {
    }

    public void deleteElementViaDialog(Object element) {
    }

    public int getResColor(int colorRes) {
        return getResources().getColor(colorRes);
    }

    /**
     * No analytics service is part of the app; the tracked name is logged.
     */
    protected void trackButton(String trackingName) {
        Log.i(TRACKING_TAG, String.valueOf(trackingName));
    }

    /**
     * Opens the page in the device's browser; without one, nothing happens.
     */
    protected void navigateToWebpage(String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) { }
    }
}
