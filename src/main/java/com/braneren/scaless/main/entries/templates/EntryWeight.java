/*
 * Holds one weight entry: it loads from a database cursor or from the entry dialog, caps the value
 * at a maximum, and writes it into ContentValues together with a BMI. In the dialog,
 * adjustDialogViews shows the unit label and the current weight, then wires the decrease and
 * increase buttons. Each button first reads the text field through updateEntryValues, then steps
 * by 0.1 and re-caps through setWeight. On save, appendEntryCV picks the effective unit, rejects
 * non-positive input, caps the value and computes BMI. The last weight is cached in shared
 * preferences, and a weight of -1 means none is known.
 */
package com.braneren.scaless.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.braneren.scaless.R;
import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.exceptions.EntryException;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.user.objects.UserUnits;
import com.braneren.scaless.wizards.plan.BMICalculator;
import com.braneren.scaless.wizards.plan.BMIData;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.toolkit.UnitToolkit;

public class EntryWeight extends Entry
{
    /**
     * -1 means no weight is known: getFirstRowText shows "-" for it, and the dialog and button
     * handlers leave the field alone.
     */
    public        float   weight             = -1;
    /**
     * Compared against UserUnits.UNIT_NONE in appendEntryCV and getMaxWeight; any other value
     * replaces the user's configured weight unit for this entry.
     */
    private       int     unitOverride       = 0;
    /**
     * The cap is in kilograms; getMaxWeight converts it to pounds when the effective unit is
     * pounds.
     */
    private static final  float   MAX_WEIGHT_IN_KG   = 300.0f;

    private final static  float   WEIGHT_CHANGE_STEP  = 0.1f;
    private static final  long    serialVersionUID    = -5126066400356016674L;
    /**
     * Shared-preferences key under which storeCachedTemplate keeps the last weight typed into the
     * dialog.
     */
    public  static final  String  KEY_WEIGHT          = "defaultWeight";

    public EntryWeight()
    {
    }

    /**
     * Stamps the entry with the current date and time; byKg is turned into a unit id, so this
     * entry ignores the user's unit setting.
     */
    public EntryWeight(float weight, boolean byKg)
    {
        this.unitOverride   = UserUnits.getWeightUnitID(byKg);
        this.weight         = weight;
        this.date           = DateToolkit.getCurrentDate();
        this.time           = DateToolkit.getCurrentTimeString();
    }

    public EntryWeight(Cursor cursor)
    {
        super(cursor);
        loadAdditionalValues(cursor);
    }

    /**
     * The weight is read from the generic parameter column E_PARAM01 after the shared entry values
     * are loaded.
     */
    private void loadAdditionalValues(Cursor cursor)
    {
        super.loadValuesFromCursor(cursor);
        weight  = getCursorFloat(cursor, DbCol.E_PARAM01);
    }

    @Override
    public int getEntryType()
    {
        return ID_WEIGHT;
    }

    @Override
    public int getEntryNameRes(boolean singular)
    {
        return R.string.entry_weight;
    }

    @Override
    public int getDialogLayoutResource()
    {
        return R.layout.entry_dialog_weight;
    }

    @Override
    protected String getFirstRowText(Context context)
    {
        return weight != -1?Toolkit.getFormattedWeightWithUnit(weight):"-";
    }


    // Dialog

    @Override
    public void adjustDialogViews(final View parent)
    {
        String  unitLabel   = UserManager.getWeightUnitLabel();

        UIToolkit.setText(parent, R.id.entry_weight_unit, unitLabel);

        if(weight != -1)
        {
            setWeight(parent, weight);
        }

        initWeightButtons(parent);
    }

    /**
     * Values of zero or below are ignored, so a step below zero changes nothing: 0.05 minus 0.1
     * gives -0.05 and the field keeps 0.05. The cursor is moved to the end of the new text.
     */
    private void setWeight(final View   parent, float weight)
    {
        if(weight > 0)
        {
            float absoluteMaxWeightInBase   = getMaxWeight();
            this.weight         = Math.min(weight, absoluteMaxWeightInBase);

            EditText editText   = (EditText) UIToolkit.setText(parent, R.id.entry_weight, this.weight);
            editText.setSelection(editText.getText().length());
        }
    }

    private void initWeightButtons(final View parent)
    {
        View     editDecrease     = parent.findViewById(R.id.entry_weight_decrease);

        editDecrease.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The field is read before stepping so a value typed by hand is the base; a typed
                // 70.0 followed by increase shows 70.1.
                updateEntryValues(parent);
                if(weight != -1) setWeight(parent, weight - WEIGHT_CHANGE_STEP);
            }
        });

        View     editIncrease     = parent.findViewById(R.id.entry_weight_increase);

        editIncrease.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateEntryValues(parent);
                if(weight != -1) setWeight(parent, weight + WEIGHT_CHANGE_STEP);
            }
        });
    }

    @Override
    public void updateEntryValues(View parent)
    {
        this.weight   =   UIToolkit.getFloat(parent, R.id.entry_weight);
    }

    @Override
    protected void appendEntryCV(Context context, ContentValues cv)
    throws EntryException
    {
        // The effective unit is the override when one is set, otherwise the user's current weight
        // unit; the same unit id is stored with the row.
        int     weightUnitID     = unitOverride != UserUnits.UNIT_NONE?unitOverride:UserManager.getWeightUnitID();
        cv.put("weightunit", weightUnitID);

        float absoluteMaxWeightInBase   = getMaxWeight();       // kg or lb
        float    bmi;

        // This catches both an empty field (-1) and zero or negative input, and reports them as an
        // empty-input error.
        if(weight <= 0)
        {
            throw new EntryException(R.string.input_empty_error);
        }
        else
        {
            // The cap is in the entry's own unit; for example, 350 entered in kg is saved as 300,
            // and BMI is computed from the capped value in that unit.
            weight  = Math.min(weight, absoluteMaxWeightInBase);
            UserParameters userParameters   = UserManager.getUserParameters(context);
            // The boolean is true for every unit except pounds, so BMI is computed as kilograms
            // unless pounds are stated.
            BMIData              bmiData          = BMICalculator.calculateBMI(userParameters, weight, weightUnitID != UserUnits.UNIT_POUND);
            bmi     = bmiData.bmi;
        }

        putParameters(cv, weight, bmi);
    }

    /**
     * Returns 300 in kilograms, or 300 kg converted to pounds when the effective unit is pounds.
     */
    private float getMaxWeight()
    {
        float    absoluteMaxWeightInBase    = MAX_WEIGHT_IN_KG;
        int      weightUnitID               = unitOverride != UserUnits.UNIT_NONE?unitOverride:UserManager.getWeightUnitID();

        if(weightUnitID == UserUnits.UNIT_POUND)                                                   // get maximums in kg / lb
            absoluteMaxWeightInBase = UnitToolkit.kgToPound(absoluteMaxWeightInBase);

        return absoluteMaxWeightInBase;
    }

    @Override
    public void storeCachedTemplate(Context context)
    {
        SharedPreferences   prefs   = UserManager.getPreferences(context);
        SharedPreferences.Editor editor  = prefs.edit();

        editor.putFloat(KEY_WEIGHT, this.weight);

        // commit writes synchronously, so the cached value is on disk before this method returns.
        editor.commit();
    }

    @Override
    public void restoreCachedTemplate(Context context)
    {
        SharedPreferences   prefs   = UserManager.getPreferences(context);

        this.weight               = prefs.getFloat(KEY_WEIGHT, -1);

        // With no cached value, the most recent weight entry in the database is used; if none
        // exists, the weight stays -1.
        if(this.weight == -1)
        {
            EntryWeight     entryWeight = DatabaseEntries.getMostRecentWeightEntry();
            this.weight                 = entryWeight != null?entryWeight.weight:-1;
        }
    }
}
