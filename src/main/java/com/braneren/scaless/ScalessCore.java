package com.braneren.scaless;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braneren.scaless.database.Database;
import com.braneren.scaless.main.MainActivityCore;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.UserManagerGetters;
import com.braneren.scaless.user.ranges.PressureRangesResources;
import com.braneren.scaless.wizards.parameters.ParametersWizard;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.Toolkit;

/**
 * Core class for the Android launch screen, handles essential functionalities
 * across all application versions. The splash screen is loaded, the database is
 * initialized and variables loaded. If the first instance of the app is
 * running, then the wizard is shown, otherwise the app skips directly to the
 * MainActivity.
 */
public class ScalessCore extends DefaultActivity {

    /**
     * Gets the class that should be launched from this activity, loads the
     * associated core class if no extended version is available.
     * 
     * @return the launch target class
     */
    public static Class<?> getTargetClass() {
        // Looks up a class named "Scaless" related to this core class, so a version-specific
        // subclass can become the launch target.
        return Toolkit.getExtendedClass(ScalessCore.class, "Scaless");
    }

    @Override
    public int getContentViewId() {
        return R.layout.splash;
    }

    @Override
    protected void initializeApplication() {
        // Data must be prepared first: displayNextScreen reads the user preferences that
        // loadUserData fills in.
        prepareApplicationData(this);
        super.initializeApplication();
        displayNextScreen();
    }

    /**
     * Prepare database and shared preferences so that the all main parts of the
     * app can be launched, also from places that don't go through this splash
     * screen.
     * 
     * @param context
     *            the context in which preferences and the database are prepared
     */
    public static void prepareApplicationData(Context context) {
        // Cached language data is cleared before the user values are reloaded, so a
        // reinitialization never mixes old and new values.
        clearStaticData();
        // The application context is passed on because this activity finishes right after
        // navigating, while the database and user data outlive it.
        Context applicationContext = context.getApplicationContext();
        Database.initializeDatabase(applicationContext);
        loadUserData(applicationContext);
    }

    /**
     * Clear all static value caches to ensure the data is fresh and current on
     * reinitialization.
     */
    private static void clearStaticData() {
        UserManagerGetters.clearLanguageData();
        PressureRangesResources.clearLanguageData();
    }

    /**
     * Loads static user manager variables via shared preferences.
     * 
     * @param context
     *            the context that we use to acquire the preferences
     */
    private static void loadUserData(Context context) {
        UserManager.loadValues(context);
    }

    /**
     * Checks if the first instance of the app is running and hands it to
     * appropriate display function if necessary.
     */
    private void displayNextScreen() {
        SharedPreferences prefs = UserManager.getPreferences(this);
        boolean firstTimeLaunch = UserManager.userParametersAreUndefined(prefs);
        if (firstTimeLaunch) {
            handleFirstTimeLaunch();
        } else {
            launchMainActivity();
        }
    }

    /**
     * Should be called on first time launch. Here we usually launch the wizard.
     */
    protected void handleFirstTimeLaunch() {
        navigateTo(ParametersWizard.class);
    }

    /**
     * Launch the main activity. If this activity was brought to the front, it
     * is just finished instead.
     */
    protected void launchMainActivity() {
        Intent intent = getIntent();
        int flags = intent.getFlags();
        // The flag is set when an existing task was brought forward rather than freshly launched.
        // Finishing then shows the screen already under the splash, instead of stacking a second
        // main activity.
        boolean broughtToFront = (flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (broughtToFront) {
            finish();
        } else {
            Class<?> targetActivity = MainActivityCore.getTargetClass();
            navigateTo(targetActivity);
        }
    }

    /**
     * Starts the passed activity with redirect flags.
     * 
     * @param targetActivity
     *            the activity that handles the display
     */
    protected void navigateTo(Class<?> targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        // The target activity reads this extra to know it was opened from the splash screen.
        intent.putExtra("fromSplash", true);
        if (targetActivity == ParametersWizard.class) {
            // Only the wizard gets a display mode, here always the first launch.
            intent.putExtra(ParametersWizard.TAG_DISPLAY_MODE, ParametersWizard.MODE_FIRST_LAUNCH);
        }
        // Reorders an existing instance of the target to the front instead of creating a new one.
        // The splash is then finished so Back never returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

}
