/*
 * Activity where the user reviews their latest weight, profile and BMI and then sets or edits a
 * weight plan. Initialization loads the profile and the most recent weight entry and computes BMI
 * data. It then either clones the stored plan or builds a new one before the base class continues.
 * With no weight entry it hands over to the parameters wizard and closes. planIsVisible switches
 * between an add-goal prompt and the plan editor and decides whether saving stores or removes the
 * plan. Both the flag and the plan cache are carried across recreation through the instance state.
 */
package com.braneren.scaless.wizards.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.wizards.parameters.ParametersWizard;
import com.braneren.scaless.wizards.plan.dialogs.PlanWarningDialog;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Calendar;

public class PlanWizard extends PlanWizardCore {

  private static final int PARAMETERS_REQUEST_CODE = 42;

  private static final String TAG_PLAN_IS_VISIBLE = "planIsVisible";
  private static final String TAG_USER_PLAN = "serializedPlan";

  private UserParameters userParameters;

  @Override
  public int getContentViewId() {
    return R.layout.wizard_plan;
  }

  //Intent tag

  @Override
  protected void parseIntentData() {

    super.parseIntentData();

    Intent intent = getIntent();

    // firstLaunch changes only when the extra is present. On a first launch the editor is opened
    // at once and the warning dialog is shown.
    if (intent.hasExtra("firstLaunch")) {
      firstLaunch = intent.getBooleanExtra("firstLaunch", false);
      if (firstLaunch) {
        planIsVisible = true;
        displayWarningDialog(null);
      }
    }
  }

  public void displayWarningDialog(View v) {

    // Looking the dialog up by its tag keeps a second copy from opening while one is already
    // attached.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(PlanWarningDialog.TAG);

    if (fragment == null) PlanWarningDialog.showNewInstance(this);
  }

  //Initialization

  @Override
  protected void initializeApplication() {

    userParameters = UserManager.getUserParameters(this);
    currentWeight = DatabaseEntries.getMostRecentWeightEntry();

    if (currentWeight != null) {
      // bmiData and currentWeight must be set before calcualteNewPlan and before the base
      // initialization, because the new plan reads both.
      bmiData = BMICalculator.calculateBMI(userParameters, currentWeight.weight);
      userPlanCache = UserManager.getClonedUserPlan();

      if (userPlanCache == null) {
        // With no stored plan, a fresh one is prepared from the BMI target. planIsVisible stays
        // false, so only the add-goal prompt shows until the user opens the editor.
        calcualteNewPlan();
      }
      else {
        planIsVisible = true;
      }

      super.initializeApplication();
    }
    else {
      // Without a weight entry there is nothing to compute a BMI from. The user is sent to enter
      // one, and this activity finishes without running the base initialization.
      Intent intent = new Intent(this, ParametersWizard.class);
      intent.putExtra(ParametersWizard.TAG_DISPLAY_MODE, ParametersWizard.MODE_MISSING_WEIGHT);
      intent.setAction(Intent.ACTION_EDIT);
      startActivity(intent);
      finish();
    }
  }

  @Override
  protected void initializeUI() {

    super.initializeUI();

    displayCurrentWeight();
    updateUserParameters();
    updateBMI();
    updatePlanOverlay();
  }

  //Fill data

  private void displayCurrentWeight() {

    String formattedDate = DateToolkit.getFormattedDate(currentWeight.date, this, false);
    String formattedTime = DateToolkit.getFormattedTime(currentWeight.time, this);
    String datetime = formattedDate + " " + formattedTime;
    UIToolkit.setText(this, R.id.plan_wizard_datetime, datetime);

    String value = Toolkit.getFormattedWeightWithUnit(currentWeight.weight);
    UIToolkit.setText(this, R.id.plan_wizard_weight, value);
  }

  private void updateUserParameters() {

    //Gender

    ImageView genderField = (ImageView) findViewById(R.id.wizard_gender);

    genderField.setImageResource((userParameters.genderIsFemale) ? R.drawable.wizard_gender_female_on : R.drawable.wizard_gender_male_on);

    //Height

    String formattedHeight = userParameters.getFormattedHeight(this, UserManager.unitIsCm());
    UIToolkit.setText(this, R.id.wizard_height, formattedHeight);

    //Birthdate

    String textValue = Integer.toString(userParameters.birthdate);
    UIToolkit.setText(this, R.id.wizard_birthdate, textValue);

    //Warning

    Calendar calendar = Calendar.getInstance();

    // birthdate holds a year here, so age is the difference of years only. A difference of 17 or
    // more passes; exactly 16 shows both warnings.
    boolean ageOver16 = (calendar.get(Calendar.YEAR) - userParameters.birthdate > 16);

    UIToolkit.setNotGone(this, R.id.plan_wizard_bmi_warning, !ageOver16);
    UIToolkit.setNotGone(this, R.id.plan_wizard_warning, !ageOver16);
  }

  private void updateBMI() {

    //BMI

    String formattedBMI = bmiData.getFormattedBMI();
    UIToolkit.setText(this, R.id.plan_wizard_bmi, formattedBMI);

    //BMI description

    String bmiDescription = bmiData.getBMIDescription(this);
    int bmiDescriptionColor = bmiData.getBMIDescriptionColor(this);

    TextView bmiDescriptionView = (TextView) findViewById(R.id.plan_wizard_bmi_description);
    bmiDescriptionView.setText(bmiDescription);
    bmiDescriptionView.setTextColor(bmiDescriptionColor);

    //Suggested weight

    String suggestedWeight = bmiData.getSuggestedWeightText();
    UIToolkit.setText(this,R.id.plan_wizard_recommended_weight, suggestedWeight);
  }

  private void updatePlanOverlay() {
    UIToolkit.setNotGone(this, R.id.plan_wizard_add_new_goal, !planIsVisible);
    UIToolkit.setNotGone(this, R.id.plan_wizard_goal, planIsVisible);
  }

  //Plan

  public void hidePlanOverlay(View v) {
    // Opening the editor rebuilds the plan from the current BMI data, replacing any edits made
    // before it was hidden.
    planIsVisible = true;
    updatePlan();
    updatePlanOverlay();
  }

  private void updatePlan() {
    calcualteNewPlan();
    updatePlanFields();
  }

  public void showPlanOverlay(View v) {
    planIsVisible = false;
    updatePlanOverlay();
  }

  public void saveClicked(View v) {

    // If the editor is open, the plan is saved. If it is hidden on a later visit, the stored plan
    // is deleted. If it is hidden on the first launch, the wizard just closes without storing
    // anything.
    if (planIsVisible) {
      savePlan();
    }
    //Only if the plan was left blank and its not the first access to the wizard.
    else if (!firstLaunch) {
      removePlan();
    }
    else {
      onBackPressed();
    }
  }

  public void cancelClicked(View v) {
    onBackPressed();
  }

  //Profile parameters

  public void navigateToUserParameters(View v) {

    Intent navigationIntent = new Intent(this, ParametersWizard.class);
    navigationIntent.putExtra(ParametersWizard.TAG_DISPLAY_MODE, ParametersWizard.MODE_FROM_PLAN);

    startActivityForResult(navigationIntent, PARAMETERS_REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    //Settings were changed.
    if (requestCode == PARAMETERS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      reloadUserParameters();
    }
  }

  private void reloadUserParameters() {

    //Recalculate BMI
    //The height and gender values are relevant for the BMI data

    userParameters = UserManager.getUserParameters(this);
    // Only profile fields change here. currentWeight is kept from initialization and feeds the new
    // BMI, since height and gender change the range and target.
    bmiData = BMICalculator.calculateBMI(userParameters, currentWeight.weight);

    updateUserParameters();
    updateBMI();

    //Update the plan if visible and no plan has been saved.

    if (planIsVisible && !UserManager.userPlanPresent()) {
      updatePlan();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    outState.putBoolean(TAG_PLAN_IS_VISIBLE, planIsVisible);

    // Values typed into the weight fields are copied into the cache first, so unsaved edits
    // survive recreation.
    updateWeightCache();

    String serializedPlan = userPlanCache.serialize();
    outState.putString(TAG_USER_PLAN, serializedPlan);

    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {

    // The base class restores view state first. The saved visibility and plan are then applied on
    // top, overwriting whatever the restored fields showed.
    super.onRestoreInstanceState(savedInstanceState);

    planIsVisible = savedInstanceState.getBoolean(TAG_PLAN_IS_VISIBLE);
    updatePlanOverlay();

    String serializedPlan = savedInstanceState.getString(TAG_USER_PLAN);

    // A missing or unparsable string leaves the current cache and fields as they are.
    try {
      userPlanCache = UserPlan.deserializePlan(serializedPlan);
      updatePlanFields();
    }
    catch (Exception e) {
      //no data in the cache.
    }
  }
}
