/*
 * Base for the plan wizard. It keeps the plan being edited in userPlanCache, shows its dates and
 * weights in editable fields, and recomputes the weekly and total weight change whenever a weight
 * or date changes. Subclasses must set currentWeight and bmiData before calcualteNewPlan, and must
 * set userPlanCache before initializeUI binds the fields. The weight fields hold the live values:
 * updateWeightCache copies them into the cache before each rate calculation. daysCount caches the
 * plan length in days and is cleared whenever a date changes.
 */
package com.braneren.scaless.wizards.plan;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.wizards.dialogs.InputException;
import com.braneren.scaless.wizards.parameters.ParametersWizard;
import com.braneren.scaless.wizards.plan.dialogs.PlanWizardDateDialog;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public abstract class PlanWizardCore extends DefaultActivity {

  public static final int MINIMUM_PLAN_LENGHT = 1;
  /**
   * BMICalculator multiplies weekly changes by this value, so it counts weeks. It also sets how
   * far ahead the default finish date lies.
   */
  public static final int DEFAULT_PLAN_LENGTH = 4;

  /**
   * A weekly change below this, e.g. -1.5, turns the rate text red; a change of exactly -1 per
   * week is not flagged.
   */
  private static final float DANGEROUS_WEIGHT_LOSS_RATE = -1;

  protected EntryWeight currentWeight;
  protected BMIData bmiData;
  protected UserPlan userPlanCache;

  private TextView startDateField;
  private TextView finishDateField;
  private EditText startWeightField;
  private EditText finishWeightField;

  protected boolean firstLaunch = false;
  protected boolean planIsVisible = false;

  private TextView weightChangeRateField;
  private TextView weightChangeRateTotalField;

  private TextWatcher weightTextWatcher;

  private String weightChangeRateLabel;
  private String weightChangeRateTotalLabel;

  private int defaultColor;
  private int warningColor;
  /**
   * -1 marks the day count as not yet computed for the current dates.
   */
  private long daysCount = -1;

  protected void calcualteNewPlan() {
    userPlanCache = new UserPlan();
    // The new plan starts from the latest entry's weight and date and aims for the BMI target,
    // with the finish date DEFAULT_PLAN_LENGTH ahead.
    userPlanCache.startWeight = currentWeight.weight;
    userPlanCache.finishWeight = bmiData.targetWeight;
    userPlanCache.startDate = currentWeight.date;
    userPlanCache.finishDate = DateToolkit.getFutureDatetime(DEFAULT_PLAN_LENGTH);
  }

  //Initialization

  @Override
  protected void initializeUI() {

    super.initializeUI();

    // The watcher recomputes the rate after any edit of either weight field. It is attached to
    // each field through safeSetWeight.
    weightTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        updateWeightChangeRate();
      }
    };

    // The fields are filled from userPlanCache, so it must already be set when this runs.
    updatePlanFields();
  }

  protected void updatePlanFields() {

    displayPlanDates();
    displayPlanWeights();
    String weighUnit = UserManager.getWeightUnitLabel();
    displayPlanUnits(weighUnit);
    displayWeightChangeRate(weighUnit);
  }

  //Dates

  private void displayPlanDates() {

    startDateField = (TextView) findViewById(R.id.plan_wizard_start_date);
    setFormattedDate(startDateField, userPlanCache.startDate);

    finishDateField = (TextView) findViewById(R.id.plan_wizard_finish_date);
    setFormattedDate(finishDateField, userPlanCache.finishDate);
  }

  public void setFormattedDate(TextView textView, String date) {
    String formattedDate = DateToolkit.getFormattedDate(date, this, false);
    textView.setText(formattedDate);
  }

  //Weights / Fields

  private void displayPlanWeights() {

    startWeightField = (EditText) findViewById(R.id.plan_wizard_start_weight);
    safeSetWeight(startWeightField, userPlanCache.startWeight);

    finishWeightField = (EditText) findViewById(R.id.plan_wizard_finish_weight);
    safeSetWeight(finishWeightField, userPlanCache.finishWeight);
  }

  private void safeSetWeight(EditText field, float weight) {
    // The watcher is detached while writing, so filling the start field does not run a rate
    // update. That update would read the finish field before it is filled or bound. Removing it
    // first also keeps repeated calls from attaching the watcher twice.
    field.removeTextChangedListener(weightTextWatcher);
    ParametersWizard.setWeight(field, weight);
    field.addTextChangedListener(weightTextWatcher);
  }

  private void displayPlanUnits(String weightUnit) {
    UIToolkit.setText(this, R.id.plan_wizard_start_weight_unit, weightUnit);
    UIToolkit.setText(this, R.id.plan_wizard_finish_weight_unit, weightUnit);
  }

  private void displayWeightChangeRate(String weightUnit) {

    weightChangeRateField = (TextView) findViewById(R.id.plan_wizard_weight_change_rate);
    weightChangeRateLabel = " " + weightUnit + getString(R.string.weight_weekly_change_rate);
    weightChangeRateTotalField = (TextView) findViewById(R.id.plan_wizard_weight_change_total);
    // %d is later filled with the day count; e.g. with kg and 28 days the label begins " kg/28 ".
    weightChangeRateTotalLabel = " " + weightUnit + "/%d " + getString(R.string.weight_weekly_change_total_rate);

    //Colors

    defaultColor = getResColor(R.color.default_text);
    warningColor = getResColor(R.color.red);

    // This runs last because it needs the fields, labels and colours set above.
    updateWeightChangeRate();
  }

  private void updateWeightChangeRate() {

    updateWeightCache();

    // A weight of -1 in either field is treated as unusable. In that case the error text replaces
    // the rate and the total is hidden.
    if (userPlanCache.startWeight != -1
      && userPlanCache.finishWeight != -1) {

      //Weekly rate

      float weightChange = userPlanCache.finishWeight - userPlanCache.startWeight;

      //Day count maintained between the updates.

      if (daysCount == -1) daysCount = DateToolkit.getDaysBetweenDates(userPlanCache.startDate, userPlanCache.finishDate);

      // The weekly rate is the total change divided by the number of weeks; e.g. 80 to 76 over 28
      // days gives -4 / 4 = -1 per week.
      float weightChangeRate = weightChange / ((float) daysCount / 7);

      String label = Toolkit.getShortFormattedFloat(weightChangeRate) + weightChangeRateLabel;
      weightChangeRateField.setText(label);

      weightChangeRateField.setTextColor(weightChangeRate<DANGEROUS_WEIGHT_LOSS_RATE ? warningColor : defaultColor);

      UIToolkit.setNotGone(weightChangeRateTotalField, true);

      //Total

      String totalChangeLabel = Toolkit.getShortFormattedFloat(weightChange) + String.format(weightChangeRateTotalLabel, daysCount);
      weightChangeRateTotalField.setText(totalChangeLabel);
    }
    else {
      weightChangeRateField.setText(R.string.plan_wizard_weight_change_rate_error);
      weightChangeRateField.setTextColor(warningColor);
      UIToolkit.setNotGone(weightChangeRateTotalField, false);
    }
  }

  protected void updateWeightCache() {
    userPlanCache.startWeight = Toolkit.safeFloatParse(startWeightField);
    userPlanCache.finishWeight = Toolkit.safeFloatParse(finishWeightField);
  }

  //Callbacks

  public void displayStartDateSelection(View v) {
    // The flag tells which date is being chosen, matching the flag that updateSelectedDate takes.
    PlanWizardDateDialog.showNewInstance(userPlanCache, true, this);
  }

  public void displayFinishDateSelection(View v) {
    PlanWizardDateDialog.showNewInstance(userPlanCache, false, this);
  }

  public void updateSelectedDate(boolean startDate, String date) {

    if (startDate) {
      userPlanCache.startDate = date;
      setFormattedDate(startDateField, date);
    }
    else {
      userPlanCache.finishDate = date;
      setFormattedDate(finishDateField, date);
    }

    // Clearing daysCount makes the next rate update count the days between the new dates.
    daysCount = -1;
    updateWeightChangeRate();
  }

  //Plan properties

  protected void savePlan() {

    try {

      // The weights are re-read with limit checks instead of through updateWeightCache. An
      // out-of-range value throws before anything is stored, and the wizard stays open with the
      // error shown.
      userPlanCache.startWeight = getWeightWithLimits(startWeightField);
      userPlanCache.finishWeight = getWeightWithLimits(finishWeightField);

      UserManager.saveUserPlan(this, userPlanCache);
      onBackPressed();
    }
    catch (InputException ie) {
      ie.displayErrorMessage(this);
    }
  }

  protected float getWeightWithLimits(EditText field) throws InputException {

    boolean isKg = UserManager.unitIsKg();
    return ParametersWizard.getWeightWithLimits(field, isKg);
  }

  protected void removePlan() {
    // Removing the stored plan closes the wizard at once.
    UserManager.removeUserPlan(this);
    onBackPressed();
  }
}
