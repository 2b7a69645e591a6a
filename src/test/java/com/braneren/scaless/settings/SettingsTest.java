/*
 * Robolectric tests for the general rows of the settings screen, each opened through the main
 * activity's menu with stored parameters. One test walks the logout row through its confirmation
 * dialog, first declining and then accepting. It checks everything the wipe removes and then
 * simulates a new process. The other test opens both about dialogs and the rate row and checks
 * their texts and the market intent. Rows are found by their label text and clicked through their
 * parent view.
 */
package com.braneren.scaless.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.Scaless;
import com.braneren.scaless.main.MainActivity;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.wizards.parameters.ParametersWizard;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void logoutWipesAllDataAfterConfirmation() throws Exception {
        Settings settings = openSettings();
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        // Precondition: opening the app with stored parameters has scheduled at least one alarm,
        // so the empty check after logout shows the alarms were cancelled.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        clickRow(settings, R.string.settings_logout);
        // Declining leaves the database file in place and starts no activity.
        click(dialogView(settings, "LOGOUT").findViewById(R.id.button_no));
        assertTrue(settings.getDatabasePath("database").exists());
        assertNull(shadowOf(settings).getNextStartedActivity());

        clickRow(settings, R.string.settings_logout);
        click(dialogView(settings, "LOGOUT").findViewById(R.id.button_yes));

        assertTrue(settings.isFinishing());
        // Accepting finishes settings and hands control back to MainActivity with the logout extra
        // set.
        Intent closing = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), closing.getComponent().getClassName());
        assertTrue(closing.getBooleanExtra("logout", false));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(settings.getDatabasePath("database").exists());
        // An empty getAll() means every preference key was removed, not just the user objects.
        assertTrue(UserManager.getPreferences(settings).getAll().isEmpty());

        // The app closes (System.exit); started again, it is a first launch.
        freshProcess();
        // After the wipe and a fresh process, the launcher activity leads to the parameters
        // wizard, as on a first launch.
        assertEquals(ParametersWizard.class, follow(launch(Scaless.class)).getClass());
    }

    @Test
    public void aboutAndRate() throws Exception {
        Settings settings = openSettings();

        clickRow(settings, R.string.label_about_app);
        View about = dialogView(settings, "aboutDialog");
        assertEquals(string(R.string.app_name), text(about, R.id.dialog_title));
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        // The about-app text is the message resource, then one space, then the package's
        // versionName.
        assertEquals(string(R.string.about_app_message) + " " + version, text(about, R.id.dialog_text));
        click(about.findViewById(R.id.button_yes));

        clickRow(settings, R.string.label_about_developer);
        assertEquals(string(R.string.about_developer_message), text(dialogView(settings, "aboutDialog"), R.id.dialog_text));
        click(dialogView(settings, "aboutDialog").findViewById(R.id.button_yes));

        clickRow(settings, R.string.label_rateme);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.braneren.scaless", market.getDataString());
    }

    private static Settings openSettings() throws Exception {
        storeUserParameters();
        MainActivity main = launch(MainActivity.class);
        // The assertion requires that the main activity handled menu item 5; follow then picks up
        // the activity it started.
        assertTrue(shadowOf(main).clickMenuItem(5));
        return (Settings) follow(main);
    }

    /** Clicks the row that shows the label. */
    private static void clickRow(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects, in view-tree order, the views whose text contains the label,
        // ignoring case. The first match is taken and its parent, the row, is clicked; with no
        // match, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        click((View) found.get(0).getParent());
    }

}
