/*
 * Keeps five alert settings in one shared object, loaded from and written back to the preference
 * store that UserManager provides. getInstance builds the object on its first call and returns
 * that same object afterwards; resetInstance replaces it with a fresh load, so values written to
 * the store by other code show up only after a reset. Callers change the public fields directly
 * and then call saveValues to persist them.
 */
package com.braneren.scaless.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.scaless.user.UserManager;

/**
 * Storage class for alert preferences. We use a singleton so that the same
 * settings are shared by all activities.
 */
public class AlertPreferences {

    public boolean alertsEnabled = true;
    public boolean ringtoneEnabled = true;
    public boolean vibrationEnabled = true;
    public boolean lightsEnabled = true;
    public String ringtonePath = null;

    /**
     * Null until the first call to getInstance or resetInstance.
     */
    private static AlertPreferences SELF = null;

    private AlertPreferences(Context context) {
        loadValues(context);
    }

    public static AlertPreferences getInstance(Context context) {
        if (SELF == null) {
            SELF = new AlertPreferences(context);
        }
        return SELF;
    }

    /**
     * Reinitialize the Singleton, reloading the values from the preferences.
     * 
     * @param context
     *            the context from which we load the preferences
     */
    public static void resetInstance(Context context) {
        SELF = new AlertPreferences(context);
    }

    /**
     * The defaults match the field initializers, so missing keys leave every switch on and no
     * ringtone path.
     */
    private void loadValues(Context context) {
        SharedPreferences prefs = UserManager.getPreferences(context);
        alertsEnabled = prefs.getBoolean("alertsEnabled", true);
        ringtoneEnabled = prefs.getBoolean("ringtoneEnabled", true);
        vibrationEnabled = prefs.getBoolean("vibrationEnabled", true);
        lightsEnabled = prefs.getBoolean("lightsEnabled", true);
        ringtonePath = prefs.getString("ringtonePath", null);
    }

    public void saveValues(Context context) {
        SharedPreferences prefs = UserManager.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("alertsEnabled", alertsEnabled);
        editor.putBoolean("ringtoneEnabled", ringtoneEnabled);
        editor.putBoolean("vibrationEnabled", vibrationEnabled);
        editor.putBoolean("lightsEnabled", lightsEnabled);
        // A null path removes the key instead of storing null, so the next load falls back to the
        // null default.
        if (ringtonePath != null) {
            editor.putString("ringtonePath", ringtonePath);
        } else {
            editor.remove("ringtonePath");
        }
        editor.commit();
    }

}
