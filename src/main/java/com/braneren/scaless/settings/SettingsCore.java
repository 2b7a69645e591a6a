package com.braneren.scaless.settings;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.alerts.AlertPreferences;
import com.braneren.scaless.alerts.notifcations.AlertScheduler;
import com.braneren.scaless.dialogs.AboutDialog;
import com.braneren.scaless.dialogs.RateMeDialog;
import com.braneren.scaless.dialogs.UnitsDialog;
import com.braneren.scaless.main.MainActivityCore;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.wizards.parameters.ParametersWizard;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.MarketToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

/**
 * Activity with main settings for the user.
 *
 */
public abstract class SettingsCore extends MenuActivity
{
    // UI.
    private CheckBox alertsToggle;
    private CheckBox ringtoneToggle;
    private CheckBox vibrationToggle;
    private CheckBox lightsToggle;
    private CheckBox goalsToggle;
    private Button ringtoneButton;
    
    // Logic.
    private AlertPreferences alertPreferences;

    // Other.
    private static final String TAG_LOGOUT = "LOGOUT";
    
    // ----------------------------------------------------------------------------------------------------------------
    // Initialization
    // ----------------------------------------------------------------------------------------------------------------

    public static Class<?> getTargetClass()
    {
        // The concrete settings activity is found through Toolkit by the name "Settings" rather
        // than referenced directly, because this class is abstract.
        return Toolkit.getExtendedClass(SettingsCore.class, "Settings");
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.settings;
    }

    @Override
    protected void initializeApplication()
    {
        // Assigned before the superclass initialization runs, so any step it triggers already
        // finds the preferences set.
        alertPreferences = AlertPreferences.getInstance(this);
        super.initializeApplication();
    }
    
    @Override
    protected void initializeUI()
    {
        super.initializeUI();
        // updateSDWarning and updateBackupButtons are supplied by subclasses.
        updateSDWarning();
        updateBackupButtons();
        updateAlertsViews();
        updateRateMeLabel();
        // Runs last, so rows hidden here are not made visible again by the earlier updates.
        updateProFeaturesVisibility();
    }

    private void updateRateMeLabel()
    {
        TextView labelView = (TextView) findViewById(R.id.category_row_subtitle_rateme);
        String rateMeText = MarketToolkit.getFullRateMeText(this, R.string.settings_about_rateme_sub);
        labelView.setText(rateMeText);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Units / Alerts.
    // ----------------------------------------------------------------------------------------------------------------

    public void showUnitSelection(View view)
    {
        UnitsDialog.showNewInstance(this, true);
    }

    public void showPrefWizard(View view)
    {
        Intent targetIntent = new Intent(SettingsCore.this, ParametersWizard.class);
        targetIntent.putExtra(ParametersWizard.TAG_DISPLAY_MODE, ParametersWizard.MODE_EDIT);
        startActivity(targetIntent);
    }

    /**
     * Draws the current state of all alert views according to the AlertPreferences class.
     */
    private void updateAlertsViews()
    {
        // Alerts.
        alertsToggle = (CheckBox) findViewById(R.id.settings_alerts_toggle);
        // The stored state is applied before the listener is attached. Otherwise drawing the view
        // would save the preferences and reschedule alerts.
        alertsToggle.setChecked(alertPreferences.alertsEnabled);
        alertsToggle.setOnCheckedChangeListener(alertChangeListener);

        // Ringtone.
        ringtoneToggle = (CheckBox) findViewById(R.id.settings_alerts_ringtone_toggle);
        ringtoneToggle.setChecked(alertPreferences.ringtoneEnabled);
        // Tags 0, 1 and 2 must match the cases in preferenceChangeListener. Each tag selects which
        // preference a toggle writes.
        ringtoneToggle.setTag(0);
        ringtoneToggle.setOnCheckedChangeListener(preferenceChangeListener);

        // Vibration.
        vibrationToggle = (CheckBox) findViewById(R.id.settings_alerts_vibration_toggle);
        vibrationToggle.setChecked(alertPreferences.vibrationEnabled);
        vibrationToggle.setTag(1);
        vibrationToggle.setOnCheckedChangeListener(preferenceChangeListener);

        // Lights.
        lightsToggle = (CheckBox) findViewById(R.id.settings_alerts_lights_toggle);
        lightsToggle.setChecked(alertPreferences.lightsEnabled);
        lightsToggle.setTag(2);
        lightsToggle.setOnCheckedChangeListener(preferenceChangeListener);

        // Ringtone Path.
        ringtoneButton = (Button) findViewById(R.id.settings_alerts_ringtone_path);
        updateRingtoneName();
    }

    /**
     * Chains the basic alert enabling toggle with a view toggler.
     * @param v Master View to toggle alert.
     */
    public void toggleAlertView(View v)
    {
        // Flipping the checkbox fires its listener, so the change is saved as if the box itself
        // were tapped.
        toggleCheckbox(alertsToggle);
    }

    /**
     * Chains the basic ringtone enabling toggle with a view toggler.
     * @param v Master View to toggle ringtone.
     */
    public void toggleRingtoneView(View v)
    {
        toggleCheckbox(ringtoneToggle);
    }

    /**
     * Chains the basic vibration enabling toggle with a view toggler.
     * @param v Master View to toggle vibration.
     */
    public void toggleVibrationView(View v)
    {
        toggleCheckbox(vibrationToggle);
    }

    /**
     * Chains the basic lights enabling toggle with a view toggler.
     * @param view Master View to toggle lights.
     */
    public void toggleLightsView(View view)
    {
        toggleCheckbox(lightsToggle);
    }

    /**
     * Chains the basic targets enabling toggle with a view toggler.
     * @param v Master View to toggle goals.
     */
    public void toggleGoalsView(View v)
    {
        toggleCheckbox(goalsToggle);
    }

    /**
     * Inverts the state of a checkbox.
     * @param checkbox Checkbox to invert.
     */
    private void toggleCheckbox(CheckBox checkbox)
    {
        // setChecked fires the attached OnCheckedChangeListener, so each toggle is saved at once.
        checkbox.setChecked(!checkbox.isChecked());
    }

    /**
     * Attempts to resolve the uri ringtone path to a name and place it onto the Button.
     */
    private void updateRingtoneName()
    {
        // Path.
        String ringtoneName = getRingtoneName(alertPreferences.ringtonePath);
        ringtoneButton.setText(ringtoneName);
    }

    /**
     * Attempts to resolve a ringtone path to a name.
     * @param ringtonePath Path to resolve.
     * @return Ringtone Name
     */
    private String getRingtoneName(String ringtonePath)
    {
        // Path.
        if(ringtonePath != null)
        {
            // A path that no longer resolves to a ringtone yields null and falls through to the
            // default label.
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtonePath));

            if(ringtone != null)
            {
                return ringtone.getTitle(this);
            }
        }

        // Default.
        return getString(R.string.settings_alerts_ringtone_default);
    }

    /**
     * Launches the ringtone picker for the alert, so that the user can select a desired ringtone.
     * @param v View that was clicked.
     */
    public void ringtoneSelectionClick(View v)
    {
        // Launches the ringtone picker.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        // Notification ringtones.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, (RingtoneManager.TYPE_NOTIFICATION));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.settings_alerts_ringtone_select_title));

        // Default.
        String previousPref = alertPreferences.ringtonePath;
        // With no stored path, no existing URI is sent, so the picker starts with nothing
        // selected.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, previousPref != null ? Uri.parse(previousPref) : null);
        startActivityForResult(intent, 7859);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results leave the stored ringtone untouched.
        if(resultCode == RESULT_OK && data != null)
        {
            // Extract the ringtone and transform to a string.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // The picker returns a null URI for its Silent choice. In that case the stored path is
            // kept.
            if(uri != null)
            {
                // Save.
                String newRingtonePath = uri.toString();
                alertPreferences.ringtonePath = newRingtonePath;
                // The preferences are saved before the label is redrawn from them.
                alertPreferences.saveValues(this);
                updateRingtoneName();
            }
        }
    }

    public void logoutClicked(View view)
    {
        ConfirmationDialog.showNewInstance(this, TAG_LOGOUT, R.string.settings_logout, R.string.settings_logout_text, true);
    }

    @Override
    public void confirmationReceived(String tag, String id)
    {
        // The tag is matched case-insensitively. Other tags go to the superclass.
        if(TAG_LOGOUT.equalsIgnoreCase(tag))
        {
            logout();
        }
        else
        {
            super.confirmationReceived(tag, id);
        }
    }

    /**
     * Logs out the user after removing all user data and returns to Main Activity.
     */
    private void logout()
    {
        // Alerts are cancelled before the user data is removed.
        cancelAllAlerts();
        UserManager.removeAllData(this);

        // Show the Main Activity
        finish();
        Intent mainActivityIntent = new Intent(this, MainActivityCore.getTargetClass());
        // REORDER_TO_FRONT brings an existing main activity forward rather than creating a new
        // one. The "logout" extra tells it why it was reopened.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainActivityIntent.putExtra("logout", true);
        startActivity(mainActivityIntent);
    }

    /**
     * Cancels all alerts for the application.
     */
    private void cancelAllAlerts()
    {
        AlertPreferences preferences = AlertPreferences.getInstance(this);
        // The flag is only changed in memory here, not saved. rescheduleAllAlerts then runs with
        // alerts disabled.
        preferences.alertsEnabled = false;
        AlertScheduler.rescheduleAllAlerts(this);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // About app.
    // ----------------------------------------------------------------------------------------------------------------

    public void aboutAppClicked(View view)
    {
        // Set version.
        String applicationVersion = Toolkit.getApplicationVersion(this);
        // Produces the about message followed by a space and the application version.
        String message = String.format("%s %s", getString(R.string.about_app_message), applicationVersion);
        AboutDialog.showNewInstance(this, message);
    }

    public void aboutDeveloperClicked(View view)
    {
        String message = getString(R.string.about_developer_message);
        AboutDialog.showNewInstance(this, message);
    }

    public void aboutRateMeClicked(View view)
    {
        RateMeDialog.navigateToMarket(this);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Pro Features.
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Hides the Pro features rows when required.
     */
    private void updateProFeaturesVisibility()
    {
        boolean hideProFeatures = MarketToolkit.hideProFeatures();

        // When hidden, the export, backup, restore, transfer and rate-me rows and their separators
        // are all removed.
        if(hideProFeatures)
        {
            // Remove the Pro features from the layout.
            int[] proFeaturesRows = {R.id.settings_export, R.id.settings_backup_store_separator, R.id.settings_backup_store, R.id.settings_backup_restore_separator, R.id.settings_backup_restore, R.id.settings_backup_transfer_separator, R.id.settings_backup_transfer, R.id.settings_logout_separator, R.id.settings_about_rateme_row, R.id.settings_about_rateme_separator};

            for(int resId : proFeaturesRows)
            {
                UIToolkit.setNotGone(this, resId, false);
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Listeners.
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Handles the master alerts toggle.
     */
    private final OnCheckedChangeListener alertChangeListener = new OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The application context is used, and the flag is saved before rescheduling so the
            // scheduler works from the new value.
            alertPreferences.alertsEnabled = isChecked;

            // Reconfirm alerts.
            Context context = getApplicationContext();
            alertPreferences.saveValues(context);
            AlertScheduler.rescheduleAllAlerts(context);
        }
    };

    /**
     * Acts accross all alert settings, except for the Alerts.
     */
    private final OnCheckedChangeListener preferenceChangeListener = new OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Update preferences.
            int tag = (Integer) buttonView.getTag();

            // An unknown tag changes nothing, but the preferences are still saved.
            switch(tag)
            {
                case 0:
                    alertPreferences.ringtoneEnabled = isChecked;
                    break;

                case 1:
                    alertPreferences.vibrationEnabled = isChecked;
                    break;

                case 2:
                    alertPreferences.lightsEnabled = isChecked;
                    break;
            }

            // Save.
            Context context = getApplicationContext();
            alertPreferences.saveValues(context);
        }
    };

    // ----------------------------------------------------------------------------------------------------------------
    // Abstract.
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Methods used to handle export and backup features.
     */
    public abstract void exportClicked(View view);

    public abstract void backupClicked(View view);

    public abstract void restoreClicked(View view);

    public abstract void transferClicked(View view);

    protected abstract void updateSDWarning();

    protected abstract void updateBackupButtons();
}
