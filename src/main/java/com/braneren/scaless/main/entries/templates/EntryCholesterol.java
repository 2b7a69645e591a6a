/*
 * Entry type holding four cholesterol readings (the tc, ldl, hdl and tri fields), each with its
 * own unit toggle. Values come from the cursor, are edited in the dialog through text fields and
 * toggle buttons, and are clamped before being written as parameters and modifiers. A value of -1
 * marks a reading left blank, so it is skipped in the list rows and in the clamp. The list row
 * shows the first two readings on one line and the last two on the next. The unit choices are kept
 * in shared preferences and put back into metric by restoreCachedTemplate.
 */
package com.braneren.scaless.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braneren.scaless.R;
import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.exceptions.EntryException;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.user.UserManager;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryCholesterol extends Entry
{
	private static final long serialVersionUID = -5126066400356016674L;
	/**
	 * Index 3, the last field, is the triglyceride reading, which gets its own unit label and a
	 * lower cap.
	 */
	public static final int FIELD_COUNT = 4, TRIGLYCERIDE_POSITION = FIELD_COUNT - 1;
	private static final String [] DEFAULT_STATE_KEYS = {
		"defaultCholesterolUnitTC",
		"defaultCholesterolUnitLDL",
		"defaultCholesterolUnitHDL",
		"defaultCholesterolUnitTRI"};
	
	/**
	 * This array, the next two, DEFAULT_STATE_KEYS, values and metric all share one index order: 0
	 * to 3 for tc, ldl, hdl and tri.
	 */
	private int[] valueLabelIds =
		{
			R.string.entry_cholesterol_tc,
			R.string.entry_cholesterol_ldl,
			R.string.entry_cholesterol_hdl,
			R.string.entry_cholesterol_tri};

	private int[] valueFieldIds =
		{
			R.id.entry_cholesterol_tc,
			R.id.entry_cholesterol_ldl,
			R.id.entry_cholesterol_hdl,
			R.id.entry_cholesterol_tri};

	private int[] unitFieldIds =
		{
			R.id.entry_cholesterol_tc_unit,
			R.id.entry_cholesterol_ldl_unit,
			R.id.entry_cholesterol_hdl_unit,
			R.id.entry_cholesterol_tri_unit};
	
	/**
	 * -1 means not entered; metric holds the unit toggle state for each reading.
	 */
	private float[] values = {-1, -1, -1, -1};
	private boolean[] metric = new boolean[FIELD_COUNT];

	public EntryCholesterol()
	{}

	public EntryCholesterol(Cursor c)
	{
		super(c);
		loadAdditionalValues(c);
	}

	private void loadAdditionalValues(Cursor c)
	{
		super.loadValuesFromCursor(c);
		
		int length = values.length;
		for (int i = 0; i < length; i++)
		{
			// DbCol maps reading index i to its parameter and modifier columns, so the column
			// order follows the arrays above.
			values[i] = getCursorFloat(c, DbCol.getParameterId(i));
			metric[i] = getCursorBoolean(c, DbCol.getModifierId(i));
		}
	}

	@Override
	public int getEntryType()
	{
		return ID_CHOLESTEROL;
	}

	@Override
	public int getEntryNameRes(boolean shortEntryName)
	{
		return R.string.entry_cholesterol;
	}

	@Override
	public int getDialogLayoutResource()
	{
		return R.layout.entry_dialog_cholesterol;
	}

	@Override
	protected int getFirstRowTextSizeId()
	{
		return TEXT_SIZE_SMALL;
	}

	@Override
	protected String getFirstRowText(Context context)
	{
		return getRowText(context, 0);
	}
	/**
	 * Joins two consecutive readings starting at startPosition, skipping any at -1; with only the
	 * second present the text has no leading comma, and with neither it is empty.
	 */
	private String getRowText(Context context, int startPosition)
	{
		String entryRowText = "";
		if (values[startPosition + 0] != -1)
		{
			entryRowText = getValueDescription(context, startPosition + 0);
		}
		if (values[startPosition + 1] != -1)
		{
			if (Toolkit.valueNotEmpty(entryRowText)) entryRowText += ", ";
			entryRowText += getValueDescription(context, startPosition + 1);
		}
				
		return entryRowText;
	}

	private String getValueDescription(Context context, int indexPosition)
	{
		String fieldLabel = context.getString(valueLabelIds[indexPosition]);
		String value = Toolkit.getShortFormattedFloat(values[indexPosition]);
		// The unit label depends on the toggle and on whether this is the triglyceride index.
		String unit = UserManager.getCholesterolUnitLabel(metric[indexPosition], indexPosition == TRIGLYCERIDE_POSITION);
		return String.format("%s %s %s", fieldLabel, value, unit);
	}

	@Override
	protected String getSecondRowText(Context context)
	{
		return getRowText(context, 2);
	}

	@Override
	public void adjustDialogViews(View dialog)
	{
		int length = values.length;
		for (int i = 0; i < length; i++)
		{
			if (values[i] != -1) UIToolkit.setText(dialog, valueFieldIds[i], values[i]);
			ToggleButton toggle = (ToggleButton) dialog.findViewById(unitFieldIds[i]);
			toggle.setChecked(metric[i]);
		}
	}
 
	@Override
	public void updateEntryValues(View dialog)
	{
		int length = values.length;
		for (int i = 0; i < length; i++)
		{
			TextView field = (TextView) dialog.findViewById(valueFieldIds[i]);
			String value = field.getText().toString();
			// A blank or unparseable field becomes -1, the not-entered marker.
			values[i] = Toolkit.safeFloatParse(value, -1);
			ToggleButton toggle = (ToggleButton) dialog.findViewById(unitFieldIds[i]);
			metric[i] = toggle.isChecked();
		}
	}

	@Override
	protected void appendEntryCV(Context context, ContentValues updateValues) throws EntryException
	{
		//Trim overflow in edit fields:
		int length = values.length;
		for (int i = 0; i < length; i++)
		{
			// Example: a triglyceride of 1500 is stored as 999, a total of 12000 as 9999, and 0.5
			// as 1; readings at -1 are left alone so they stay blank.
			float maxValue = i == TRIGLYCERIDE_POSITION ? 999 : 9999;
			if (values[i] != -1)
			{
				values[i] = Math.min(values[i], maxValue);
				values[i] = Math.max(values[i], 1);
			}
		}
		
		putParameters(updateValues, values);
		putModifiers(updateValues, metric);
	}

	@Override
	public void storeCachedTemplate(Context context)
	{
		SharedPreferences preferences = UserManager.getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		int length = DEFAULT_STATE_KEYS.length;
		for(int i = 0; i < length; i++)
		{editor.putBoolean(DEFAULT_STATE_KEYS[i], metric[i]);}
		
		editor.commit();
	}
	
	@Override
	public void restoreCachedTemplate(Context context)
	{
		this.metric = getMostRecentCholesterolUnits(context);
	}
	public static boolean[] getMostRecentCholesterolUnits(Context context)
	{
		SharedPreferences preferences = UserManager.getPreferences(context);
		int length = DEFAULT_STATE_KEYS.length;
		boolean[] units = new boolean[FIELD_COUNT];
		// Readings with no saved choice default to the general unit setting from
		// UserManager.unitIsCm.
		boolean weightIsMetric = UserManager.unitIsCm();
		
		for(int i = 0; i < length; i++)
		{units[i] = preferences.getBoolean(DEFAULT_STATE_KEYS[i], weightIsMetric);}
		
		return units;
	}
}
