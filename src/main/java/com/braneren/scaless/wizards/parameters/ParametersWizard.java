/*
 * Collects the user's height, birth year and gender, plus a first weight when none is recorded,
 * then saves them and moves on according to a display mode read from the launching intent.
 * parseIntentData fixes the mode and whether the weight field is needed. initializeApplication
 * loads the stored parameters and unit flags before the form is built. saveClicked validates,
 * saves, optionally inserts a first weight entry and then dispatches by mode. Across activity
 * recreation, the form survives through the instance-state bundle, which holds the serialized
 * parameters, the weight, both unit flags and the mode.
 */
package com.braneren.scaless.wizards.parameters;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.dialogs.UnitsDialog;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.user.objects.UserUnits;
import com.braneren.scaless.wizards.UnitConversionTask;
import com.braneren.scaless.wizards.dialogs.InputException;
import com.braneren.scaless.wizards.plan.PlanWizard;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

public class ParametersWizard extends ParametersWizardCore
{
//  ==================================================================================================================
//                                                               CONSTANTS
//  ==================================================================================================================
    private static final String TAG_PARAMETERS = "cachedParameters";
    /**
     * Keys for the instance-state bundle.
     */
    private static final String TAG_WEIGHT = "weight";
    private static final String TAG_IS_KG = "isKg";
    private static final String TAG_IS_CM = "isCm";
    /**
     * Tags the exit confirmation dialog, so confirmationReceived can tell its answer apart from
     * other confirmations.
     */
    private static final String TAG_EXIT = "exit";

//  ==================================================================================================================
//                                                              ATTRIBUTES
//  ==================================================================================================================
    private boolean unitDialogDisplayed = false;

//  ==================================================================================================================
//                                                           LIFECYCLE METHODS
//  ==================================================================================================================
    @Override
    public int getContentViewId()   {
        return R.layout.wizard_preferences;
    }
    //--------------------------------------------------------------------------------------------------

//  ==================================================================================================================
//                                                          INITIALIZATION
//  ==================================================================================================================
    @Override
    protected void parseIntentData()    {
        super.parseIntentData();
        // An intent without the extra is treated as plain editing.
        displayMode = getIntent().getIntExtra(TAG_DISPLAY_MODE, MODE_EDIT);
        // The weight field is required on first launch, in missing-weight mode, or whenever
        // DatabaseEntries.weightUndefined() reports true, so even edit mode can ask for a weight.
        weightUndefined = (displayMode == MODE_FIRST_LAUNCH || displayMode == MODE_MISSING_WEIGHT || DatabaseEntries.weightUndefined());
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    protected void initializeApplication()  {
        // updateFormFields dereferences cachedParameters and displayHeight reads isCm, so these
        // must be set before the form is filled.
        cachedParameters = UserManager.getUserParameters(this);
        isKg  = UserManager.unitIsKg();
        isCm  = UserManager.unitIsCm();
        super.initializeApplication();
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    protected void initializeUI()   {
        super.initializeUI();

        // Views must be looked up before the form and weight fields are written, or those calls
        // would hit null view fields.
        loadViews();
        updateFormFields();
        updateWeightFields();

        // The flag keeps this instance from opening the units dialog a second time if initializeUI
        // runs again.
        if(displayMode == MODE_FIRST_LAUNCH && !unitDialogDisplayed)
        {
            UnitsDialog.showNewInstance(this, false);
            unitDialogDisplayed = true;
        }

        // The explanatory notice is shown only on first launch.
        UIToolkit.setNotGone(this, R.id.preferences_wizard_notice, (displayMode == MODE_FIRST_LAUNCH));
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    protected void loadViews()  {
        super.loadViews();
    }
    //--------------------------------------------------------------------------------------------------

//  ==================================================================================================================
//                                                            INTERACTIONS
//  ==================================================================================================================
    private void updateWeightFields()   {
        // The weight input group is visible only while a first weight is required.
        UIToolkit.setNotGone(this, R.id.wizard_weight_wrapper, weightUndefined);
    }
    //--------------------------------------------------------------------------------------------------
    public void saveClicked(View v) {
    //Intercept all user selections, and act depending on current display mode

        try
        {
            // Weight is validated before anything is saved, so a missing or out-of-range weight
            // aborts the save. The -1 is never used, because addFirstWeightEntry runs only when
            // weightUndefined is true.
            float weight = weightUndefined ? getWeightWithLimits() : -1;
            // Copies the birth year and height from the form into cachedParameters, so the checks
            // below see what is on screen.
            updateParametersCache();
            // Clamps the height field to the violated limit and throws, so out of range heights
            // are never saved, nor a weight entry added for them.
            verifyHeightLimits(cachedParameters);
            // If the weight insert below fails, these parameters stay saved and the activity stays
            // open showing the weight error.
            UserManager.saveUserParameters(this, cachedParameters);
            // The first weight's BMI reads the height saved above.
            if(weightUndefined) addFirstWeightEntry(weight);

            // First launch may convert units before reaching the plan wizard. From-plan reports
            // success to its caller. Missing-weight goes straight to the plan wizard. Edit mode
            // simply closes.
            switch(displayMode) {
                case MODE_FIRST_LAUNCH:{performAppInitialization(); break;}
                case MODE_FROM_PLAN: {returnResult(); break;}
                case MODE_MISSING_WEIGHT: {navigateToPlanWizard(); break;}
                default: {finish(); break;}
            }
        }
        catch(InputException ie) {ie.displayErrorMessage(this);}
    }
    //--------------------------------------------------------------------------------------------------
    private void returnResult() {
        // Lets the activity that started this one for a result know the parameters were saved.
        setResult(RESULT_OK);
        finish();
    }
    //--------------------------------------------------------------------------------------------------
    private void addFirstWeightEntry(float weight) throws InputException    {
    //If weight is undefined, a first entry is required

        try
        {
            // The weight is stored in whichever unit isKg currently selects. Any exception from
            // building or inserting the entry becomes an InputException, which saveClicked shows
            // as the weight error.
            EntryWeight entry = new EntryWeight(weight, isKg);
            ContentValues contentValues = entry.getEntryCV(this);
            DatabaseEntries.insertEntry(contentValues);
        }catch(Exception e) {throw new InputException(R.string.preferences_wizard_weight_error);}
    }
    //--------------------------------------------------------------------------------------------------
    private void performAppInitialization() {
        // Compares the units held by UserManager with those chosen in this wizard through
        // updateUnits. Navigation happens directly only when they are identical. Otherwise it
        // happens after the conversion task finishes.
        UserUnits userValues = UserManager.getUserValues();

        boolean unitsNotChanged = (userValues.unitIsKg == isKg && userValues.unitIsCm == isCm);
        if(unitsNotChanged) navigateToPlanWizard();
        else {
            // The task gets this activity as its context, and the chosen units as its execute
            // arguments.
            UnitWizardConversionTask conversionTask = new UnitWizardConversionTask();
            conversionTask.context = this;
            conversionTask.execute(isKg, isCm);
        }
    }
    //--------------------------------------------------------------------------------------------------
    private class UnitWizardConversionTask extends UnitConversionTask   {
        /**
         * Delays navigation until the unit conversion has completed, by hooking the task's
         * completion callback.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            navigateToPlanWizard();
        }
        //--------------------------------------------------------------------------------------------------
    }//end UnitWizardConversionTask
    //--------------------------------------------------------------------------------------------------
    private void navigateToPlanWizard() {
        Intent navigationIntent = new Intent(this, PlanWizard.class);
        // The plan wizard gets true only on first launch. Missing-weight mode passes false.
        navigationIntent.putExtra("firstLaunch", (displayMode == MODE_FIRST_LAUNCH));

        startActivity(navigationIntent);
        // Finishing removes this wizard from the back stack, so Back from the plan wizard does not
        // return here.
        finish();
    }
    //--------------------------------------------------------------------------------------------------
    public void cancelClicked(View v) {
        // On first launch, cancelling asks for confirmation first. A positive answer arrives in
        // confirmationReceived, which then calls onBackPressed.
        if(displayMode != MODE_FIRST_LAUNCH) onBackPressed();
        else                                 ConfirmationDialog.showNewInstance(this, TAG_EXIT, R.string.exit_dialog_title, R.string.exit_dialog_message);
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public void confirmationReceived(String tag, String id)
    {
        // Tags are matched ignoring case. Any other tag is handed to the base class.
        if(TAG_EXIT.equalsIgnoreCase(tag)) onBackPressed();
        else super.confirmationReceived(tag, id);
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Missing-weight mode keeps the default Back behaviour. Every other mode finishes, and
        // from-plan also reports RESULT_CANCELED to its caller.
        if(displayMode == MODE_MISSING_WEIGHT) super.onBackPressed();
        else
        {
            if(displayMode == MODE_FROM_PLAN) setResult(RESULT_CANCELED);
            finish();
        }
    }
    //--------------------------------------------------------------------------------------------------

//  ==================================================================================================================
//                                                       INSTANCE MEMORIES
//  ==================================================================================================================
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Reads the form into the cache first, so unsaved height and birth-year edits are kept.
        updateParametersCache();

        String serializedParameters = cachedParameters.serialize();
        outState.putString(TAG_PARAMETERS, serializedParameters);

        // The weight is stored whether or not its field is visible.
        float weight = getCurrentWeight();
        outState.putFloat(TAG_WEIGHT, weight);

        outState.putBoolean(TAG_IS_KG, isKg);
        outState.putBoolean(TAG_IS_CM, isCm);

        outState.putInt(TAG_DISPLAY_MODE, displayMode);

        super.onSaveInstanceState(outState);
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)    {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved mode replaces the one read from the intent.
        displayMode = savedInstanceState.getInt(TAG_DISPLAY_MODE);

        isKg  = savedInstanceState.getBoolean(TAG_IS_KG);
        isCm  = savedInstanceState.getBoolean(TAG_IS_CM);

        String serializedParameters = savedInstanceState.getString(TAG_PARAMETERS);
        try
        {
            // If parsing fails, the exception is swallowed and the parameters loaded in
            // initializeApplication stay in the form.
            cachedParameters = UserParameters.deserializeParameters(serializedParameters);
            updateFormFields();
        } catch(Exception ex) {}

        // Only restores the weight field when the bundle carries the key.
        if(savedInstanceState.containsKey(TAG_WEIGHT)) {
            float weight = savedInstanceState.getFloat(TAG_WEIGHT);
            setCurrentWeight(weight);
        }

        // Dismisses any UnitsDialog that the fragment manager holds under UnitsDialog.TAG.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UnitsDialog.TAG);
        if(fragment != null && fragment instanceof  UnitsDialog) {
            ((UnitsDialog)fragment).dismiss();
        }
    }
    //--------------------------------------------------------------------------------------------------
}//end ParametersWizard
