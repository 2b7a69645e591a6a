package com.braneren.scaless;

import com.braneren.scaless.version.lite.ads.AdManagerActivity;

/**
 * Android launch screen for free application version only. The splash screen is
 * loaded, the database is initialized and variables loaded. If the first
 * instance of the app is running, then the wizard is shown, otherwise the app
 * skips directly to the MainActivity. Extends ScalessCore to inherit primary
 * functionalities.
 */
public class Scaless extends ScalessCore {

    @Override
    protected void handleFirstTimeLaunch() {
        // delay the first advertisment on first app instance
        AdManagerActivity.setInitialInterstatialAdDelay(this);
        // Set the ad delay before the superclass call, because that call starts the wizard and
        // finishes this activity.
        super.handleFirstTimeLaunch();
    }

}
