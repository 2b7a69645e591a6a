/*
 * Abstract activity base for the parameters form: gender images, a birth-year spinner, a weight
 * field, and height fields in either centimetres or feet and inches. cachedParameters is the
 * working copy shared with subclasses. updateFormFields and displayHeight write it to the views,
 * and updateParametersCache and updateHeight read the views back into it. isKg and isCm select
 * which fields and limits apply, and updateUnits switches them while carrying entered values
 * across. The validation methods clamp an out-of-range field to the violated limit, focus that
 * field and throw InputException. loadViews must run before any method that touches the views.
 */
package com.braneren.scaless.wizards.parameters;

import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.braneren.scaless.R;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.wizards.dialogs.InputException;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.EditTextLimitFilter;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.toolkit.UnitToolkit;

import java.util.Calendar;

public abstract class ParametersWizardCore extends DefaultActivity
{
//  ==================================================================================================================
//                                                               CONSTANTS
//  ==================================================================================================================
    public static final String TAG_DISPLAY_MODE = "displayMode";

    /**
     * Display modes, passed in the intent extra named by TAG_DISPLAY_MODE.
     */
    public static final int MODE_FIRST_LAUNCH = 0;
    public static final int MODE_MISSING_WEIGHT = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_FROM_PLAN = 3;

    /**
     * Inclusive [minimum, maximum] ranges. A weight exactly at a limit passes, because the checks
     * use strict comparisons.
     */
    public static final float[] WEIGHT_LIMITS_KG = {3, 300};
    public static final float[] WEIGHT_LIMITS_LB = {5, 650};

    /**
     * Only centimetre heights have both bounds. Feet and inches get a lower check in
     * verifyHeightLimits, plus the input filters on the inch field.
     */
    private static final float[] HEIGHT_LIMITS_CM = {3, 300};
    /**
     * Cap on the inch field's value, enforced by EditTextLimitFilter as the user types.
     */
    private static final float MAX_HEIGHT_INCH_VALUE = 12;
    /**
     * Maximum number of characters accepted by the inch field.
     */
    private static final int MAX_HEIGHT_INCH_LENGTH = 5;

    /**
     * Number of years offered by the spinner, from currentYear down to currentYear minus 109.
     */
    private static final int BIRTHDAY_YEARS_LIMIT = 110;

//  ==================================================================================================================
//                                                              ATTRIBUTES
//  ==================================================================================================================
    protected UserParameters cachedParameters = null;

    /**
     * cachedParameters is null until a subclass loads it. Every form method dereferences it, so it
     * must be set before updateFormFields runs.
     */
    protected int displayMode = MODE_EDIT;
    protected boolean weightUndefined = false;
    /**
     * Spinner position p holds the year currentYear - p. updateBirthdate relies on that mapping.
     */
    protected int currentYear;
    /**
     * Each flag is true for metric units. Both default to metric until a subclass or updateUnits
     * changes them.
     */
    protected boolean isKg = true, isCm = true;

//  UI
    private ImageView genderFemaleField, genderMaleField;
    private Spinner birthdateField;
    private EditText weightField;
    private EditText heightFieldCm, heightFieldFt, heightFieldInch;

//  ==================================================================================================================
//                                                          INITIALIZATION
//  ==================================================================================================================
    protected void loadViews()  {
        initHeightFields();

        genderFemaleField     = (ImageView)findViewById(R.id.wizard_gender_female);
        genderMaleField       = (ImageView)findViewById(R.id.wizard_gender_male);
        weightField           = (EditText)findViewById(R.id.wizard_weight);
        birthdateField        = (Spinner)findViewById(R.id.wizard_birthdate);

        // Needs birthdateField, so it must follow the lookups above.
        initBirthdateSelection();

    //Initial focus (prompt keyboard)
        weightField.requestFocus();
    }
    //--------------------------------------------------------------------------------------------------
    private void initHeightFields() {
        // Both height groups are always loaded. displayHeight only toggles which group is visible.
        heightFieldCm   = (EditText)findViewById(R.id.wizard_height_cm);
        heightFieldFt   = (EditText)findViewById(R.id.wizard_height_ft);
        heightFieldInch = (EditText)findViewById(R.id.wizard_height_inch);

    //Inches limits (not more than 12, max. length)
        heightFieldInch.setFilters(new InputFilter[]{
            new InputFilter.LengthFilter(MAX_HEIGHT_INCH_LENGTH),
            new EditTextLimitFilter(MAX_HEIGHT_INCH_VALUE)
        });
    }
    //--------------------------------------------------------------------------------------------------
    private void initBirthdateSelection() {
        // Fills the spinner newest first. For example, position 0 is currentYear and position 109
        // is currentYear - 109.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayAdapter<Integer> birthdateAdapter = new ArrayAdapter<Integer>(this, R.layout.wizard_preferences_birthdate_selection);
        birthdateAdapter.setDropDownViewResource(R.layout.wizard_preferences_birthdate_row);

        for(int i = 0; i < BIRTHDAY_YEARS_LIMIT; ++i) birthdateAdapter.add(currentYear-i);
        birthdateField.setAdapter(birthdateAdapter);
    }
    //--------------------------------------------------------------------------------------------------
    protected void updateFormFields() {
        // Requires loadViews to have run and cachedParameters to be non-null.
        displayHeight(cachedParameters);
        updateBirthdate(cachedParameters.birthdate);
        updateGenderFields();
        updateFormUnitLabels();
    }
    //--------------------------------------------------------------------------------------------------

//  ==================================================================================================================
//                                                            INTERACTIONS
//  ==================================================================================================================
    public void toggleGender(View v)    {
        // Changes only the cache. Nothing is persisted until the subclass saves.
        cachedParameters.genderIsFemale = !cachedParameters.genderIsFemale;
        updateGenderFields();
    }
    //--------------------------------------------------------------------------------------------------
    private void updateGenderFields()   {
    //Female
        genderFemaleField.setBackgroundResource(cachedParameters.genderIsFemale ? R.drawable.frame_green : android.R.color.transparent);
        // The selected gender gets the green frame and the "on" image, and the other gets a
        // transparent background and the "off" image.
        genderFemaleField.setImageResource(cachedParameters.genderIsFemale ? R.drawable.wizard_gender_female_on : R.drawable.wizard_gender_female_off);

    //Male
        genderMaleField.setBackgroundResource(!cachedParameters.genderIsFemale ? R.drawable.frame_green : android.R.color.transparent);
        genderMaleField.setImageResource(!cachedParameters.genderIsFemale ? R.drawable.wizard_gender_male_on : R.drawable.wizard_gender_male_off);
    }
    //--------------------------------------------------------------------------------------------------
    protected void updateFormUnitLabels()   {
    //Weight
        String unitLabel = UserManager.getWeightUnitLabel(isKg);
        // Only weight has a unit label. The height unit shows through which field group is
        // visible.
        UIToolkit.setText(this, R.id.wizard_weight_unit, unitLabel);
    }
    //--------------------------------------------------------------------------------------------------
    public void updateUnits(boolean isKg, boolean isCm) {
        // Height is re-read and re-rendered only when the height unit really changes. It is read
        // from the old unit's fields, before the flag switches.
        if(this.isCm != isCm) {
            updateHeight();
            this.isCm = isCm;
            // Writes all three height fields from the cache, and shows the group for the new unit.
            displayHeight(cachedParameters);
        }

        // Weight units change here only while the weight field is in use. Otherwise isKg keeps its
        // current value.
        if(weightUndefined && this.isKg != isKg)  {
            this.isKg = isKg;

          //If weight is already defined by the user
            if(weightField.getText().length() > 0) recalculateWeight();
            // Refreshes the label, whether or not a value was converted.
            updateFormUnitLabels();
        }
    }
    //--------------------------------------------------------------------------------------------------
    private void recalculateWeight()    {
        // The field still holds the old unit, while isKg already holds the new one. If isKg is now
        // true, the value is read as pounds and converted to kilograms, and vice versa.
        float weight = Toolkit.safeFloatParse(weightField);

        if(isKg) weight = UnitToolkit.poundToKg(weight);
        else  weight = UnitToolkit.kgToPound(weight);

        setCurrentWeight(weight);
    }
    //--------------------------------------------------------------------------------------------------
    protected void updateParametersCache()  {
        // Only birth year and height come from the views. Gender is already kept in the cache by
        // toggleGender.
        cachedParameters.birthdate = getBirthdate();
        updateHeight();
    }
    //--------------------------------------------------------------------------------------------------
    protected void verifyHeightLimits(UserParameters parameters) throws InputException    {
    //Relies only on parsed values
        if(isCm) {
            // Example: 2 cm is clamped to 3 and reported as too low. 301 cm is clamped to 300 and
            // reported as too high.
            if(parameters.heightCm < HEIGHT_LIMITS_CM[0]) {
                parameters.setHeight(HEIGHT_LIMITS_CM[0]);
                displayHeight(parameters);
                heightFieldCm.requestFocus();
                throw new InputException(R.string.preferences_wizard_height_too_low);
            } else if(parameters.heightCm > HEIGHT_LIMITS_CM[1]) {
                parameters.setHeight(HEIGHT_LIMITS_CM[1]);
                displayHeight(parameters);
                heightFieldCm.requestFocus();
                throw new InputException(R.string.preferences_wizard_height_too_high);
            }
        } else {
            // Only feet and inches both below 1 fails, for example 0 ft 0.5 in, which becomes 0 ft
            // 1 in. There is no upper bound here.
            if(parameters.heightFt < 1 && parameters.heightInch < 1) {
                parameters.setHeight(0, 1);
                displayHeight(parameters);
                heightFieldInch.requestFocus();
                throw new InputException(R.string.preferences_wizard_height_too_low);
            }
        }
    }
    //--------------------------------------------------------------------------------------------------
    private void updateHeight() {
        if(isCm)  {
            // In metric mode only the centimetre field is read. In imperial mode the feet field is
            // parsed as an integer and the inch field as a float.
            float heightCm = Toolkit.safeFloatParse(heightFieldCm);
            cachedParameters.setHeight(heightCm);
        }
        else {
            int heightFt = Toolkit.safeIntParse(heightFieldFt);
            float heightInch = Toolkit.safeFloatParse(heightFieldInch);
            cachedParameters.setHeight(heightFt, heightInch);
        }
    }
    //--------------------------------------------------------------------------------------------------
    private void displayHeight(UserParameters userParameters)   {
        // Exactly one height group is visible at a time.
        UIToolkit.setNotGone(this, R.id.wizard_height_for_cm, isCm);
        UIToolkit.setNotGone(this, R.id.wizard_height_for_inch, !isCm);

        String cmHeight = "";
        // A negative stored value leaves its field empty rather than displaying the number. The
        // feet and inch fields below follow the same rule.
        if(userParameters.heightCm >= 0)
            cmHeight = Toolkit.getFormattedLength(userParameters.heightCm);
        heightFieldCm.setText(cmHeight);

        String ftHeight = "";
        if(userParameters.heightFt >= 0)
            ftHeight = Integer.toString(userParameters.heightFt);
        heightFieldFt.setText(ftHeight);

        String inchHeight = "";
        if(userParameters.heightInch >= 0)
            inchHeight = Toolkit.getFormattedLength(userParameters.heightInch);
        heightFieldInch.setText(inchHeight);
    }
    //--------------------------------------------------------------------------------------------------
    public void updateBirthdate(int value)    {
        // Example: a birth year of currentYear - 30 selects position 30.
        int position = currentYear - value;
        birthdateField.setSelection(position);
    }
    //--------------------------------------------------------------------------------------------------
    public int getBirthdate()
    {
        // Returns the year shown at the selected spinner position.
        return (Integer)birthdateField.getSelectedItem();
    }
    //--------------------------------------------------------------------------------------------------
    protected float getCurrentWeight()   {
        return Toolkit.safeFloatParse(weightField);
    }
    //--------------------------------------------------------------------------------------------------
    protected float getWeightWithLimits() throws InputException {
        // Checks the weight against the limits for the unit isKg currently selects.
        return getWeightWithLimits(weightField, isKg);
    }
    //--------------------------------------------------------------------------------------------------
    protected void setCurrentWeight(float weight)  {
        setWeight(weightField, weight);
    }
    //--------------------------------------------------------------------------------------------------
    public static float getWeightWithLimits(EditText field, boolean isKg) throws InputException    {
        // Shared validation that takes the field and unit as arguments, so callers outside this
        // class can use it too.
        float weight = Toolkit.safeFloatParse(field);

    //Validation
        if(!(weight > 0))  {
            // The negated comparison also rejects a value that is not a number, as well as zero
            // and negatives.
            field.requestFocus();
            throw new InputException(R.string.preferences_wizard_missing_weight);
        }

    //Check range
        float[] weightLimits = isKg ? WEIGHT_LIMITS_KG : WEIGHT_LIMITS_LB;
        if(weight < weightLimits[0]) {
            // Example, in kilograms: 2 becomes 3 and is reported as too low, and 301 becomes 300
            // and is reported as too high.
            setWeight(field, weightLimits[0]);
            field.requestFocus();
            throw new InputException(R.string.preferences_wizard_weight_too_low);
        }
        if(weight > weightLimits[1]) {
            setWeight(field, weightLimits[1]);
            field.requestFocus();
            throw new InputException(R.string.preferences_wizard_weight_too_high);
        }

        return weight;
    }
    //--------------------------------------------------------------------------------------------------
    public static void setWeight(EditText field, float weight)   {
        String formattedValue = "";
        // A negative weight clears the field, while zero and above are formatted.
        if(weight >= 0) formattedValue = Toolkit.getFormattedLength(weight);
        field.setText(formattedValue);
    }
    //--------------------------------------------------------------------------------------------------


}//end ParametersWizardCore
