/*
 * Entry type for an exercise session: a type chosen from a spinner, a duration and an estimated
 * calorie count. In the dialog, adjustDialogViews fills the duration, sets up the type spinner and
 * then the calorie counter, which loads the latest weight entry and a MET value per exercise id so
 * calories are recomputed on each duration edit or type selection. updateEntryValues reads the
 * final fields and recomputes calories, relying on the weight and MET values that setup loaded.
 * appendEntryCV then writes duration and calories as parameters and the type as a modifier, with
 * -1 marking any unknown value.
 */
package com.braneren.scaless.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.braneren.scaless.R;
import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.exceptions.EntryException;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.main.entries.adapters.ModifierAdapter;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryExercise extends Entry
{
	private static final long serialVersionUID = -5126066400356016674L;

	private static final int[] SPINNER_IDS = {R.id.entry_type};
	private static final float MAX_DURATION = 600.0F;
	
	/**
	 * -1 marks unset values; currentWeight and metValues are filled only by
	 * initializeCaloriesCounter, so calories stay -1 until it has run.
	 */
	private int exerciseType = -1;
	private float duration = -1, calories = -1, currentWeight = -1;
	private SparseArray<Float> metValues = new SparseArray<Float>();
	
	@Override
	public int[] getSpinnerIds() {return SPINNER_IDS;}
	
	public EntryExercise()
	{}

	public EntryExercise(Cursor c)
	{
		super(c);
		loadAdditionalValues(c);
	}

	private void loadAdditionalValues(Cursor c)
	{
		super.loadValuesFromCursor(c);
		// Columns are read by their DbCol index, so the query must return them in table order.
		// Duration is read as an integer.
		duration = getCursorInt(c, DbCol.E_PARAM01);
		calories = getCursorFloat(c, DbCol.E_PARAM02);
		exerciseType = getCursorInt(c, DbCol.E_MOD1);
	}
	
	@Override
	public int getEntryType()
	{
		return ID_EXERCISE;
	}

	@Override
	public int getEntryNameRes(boolean shortEntryName)
	{
		return shortEntryName ? R.string.entry_exercise_short : R.string.entry_exercise;
	}

	@Override
	public int getDialogLayoutResource()
	{
		return R.layout.entry_dialog_exercise;
	}

	@Override
	protected int getFirstRowTextSizeId()
	{
		return TEXT_SIZE_MEDIUM;
	}

	@Override
	protected String getFirstRowText(Context context)
	{
		String exerciseName = "-";
		if (exerciseType != -1)
		{
    		exerciseName = getExcerciseName(context);
		}
		return exerciseName;
	}

	@Override
	protected String[] getThirdRowTexts(Context context)
	{
		String[] values = {"-", "-"};
		if (duration != -1)
			values[0] = String.format(Toolkit.getLocale(), "%1.0f", duration);
		values[0] += " " + context.getString(R.string.entry_physical_duration_unit);
		
		if (calories != -1)
			values[1] = Toolkit.getShortFormattedFloat(calories);
		values[1] += " " + context.getString(R.string.entry_physical_calories_unit);
		
		return values;
	}

	private String getExcerciseName(Context context)
	{
		return ModifierAdapter.getStringLabel(context, exerciseType, R.array.exercise_type, R.array.exercise_type_ids);
	}

	@Override
	public void adjustDialogViews(View dialog)
	{
		if (duration != -1)
		{
			UIToolkit.setText(dialog, R.id.entry_duration, duration);
		}

		initializeSpinners(dialog);
		initializeCaloriesCounter(dialog);
	}
	
	private void initializeSpinners(View dialog)
	{
		initializeSelection(dialog);
	}
	
	private void initializeSelection(View dialog)
	{
		Spinner spinner = (Spinner) dialog.findViewById(R.id.entry_type);
		
		ModifierAdapter adapter = getModifierAdapter(dialog);
		spinner.setAdapter(adapter);
		setSpinnerSelection(spinner, adapter);
		setOnClickUpdate(spinner);
	}
	
	private ModifierAdapter getModifierAdapter(View dialog)
	{
		Context context = dialog.getContext();
		return new ModifierAdapter(R.array.exercise_type, R.array.exercise_type_ids, context);
	}

	private void setSpinnerSelection(Spinner spinner, ModifierAdapter adapter)
	{
		// An id missing from the array, including -1, falls back to the first exercise type.
		int selectionPosition = adapter.getPositionFromId(exerciseType);
		spinner.setSelection(selectionPosition);
	}

	private void setOnClickUpdate(Spinner spinner)
	{
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onNothingSelected(AdapterView<?> parent){}
			
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The item id is the exercise id from ModifierAdapter.getItemId, not the spinner
				// position.
				EntryExercise.this.exerciseType = (int) id;
			}
		});
	}	

	private void initializeCaloriesCounter(final View dialog)
	{
		updateCurrentWeight();
		loadMetValues(dialog);
		// Recomputes from the loaded duration and type rather than showing the stored calories;
		// with no weight entry the display shows "-".
		updateCaloriesCount(dialog, false);
		updateCaloriesDisplay(dialog);
		initializeCaloriesListeners(dialog);
	}
	
	private void updateCurrentWeight()
	{
		EntryWeight weightEntry = DatabaseEntries.getMostRecentWeightEntry();
		currentWeight = weightEntry != null ? weightEntry.weight : -1;
	}

	private void loadMetValues(View dialog)
	{
		Resources resources = dialog.getResources();
		
		int[] ids = resources.getIntArray(R.array.exercise_type_ids);
		TypedArray rawMetValues = resources.obtainTypedArray(R.array.exercise_type_met);
		
		// Ids and MET values are paired by index, so the ids array must be at least as long as the
		// MET array.
		int length = rawMetValues.length();
		metValues = new SparseArray<Float>(length);
		
		for(int i = 0; i < length; i++)
		{
			int id = ids[i];
			// A missing MET value is stored as -1, which later suppresses the calorie estimate.
			float value = rawMetValues.getFloat(i, -1f);
			metValues.put(id, value);
		}
		
		rawMetValues.recycle();
	}

	private void updateCaloriesDisplay(View dialog)
	{
		if (calories >= 0)
		{UIToolkit.setText(dialog, R.id.entry_calories, calories);}
		
		else
		{UIToolkit.setText(dialog, R.id.entry_calories, "-");}
	}

	private void updateCaloriesCount(View dialog, boolean updateValue)
	{
		// Reset first, so any missing input (no weight, no type, no duration) leaves the result at
		// -1.
		calories = -1;
		if (currentWeight != -1)
		{
			if (updateValue)
			{
				duration = UIToolkit.getFloat(dialog, R.id.entry_duration);
				exerciseType = getSelection(dialog, R.id.entry_type);
			}
			
			float met = -1;
			if (exerciseType != -1)
			{
				// An id absent from the map gives 0, which produces 0 calories rather than no
				// estimate.
				met = metValues.get(exerciseType, 0f);
			}
		
			if (duration != -1 && met != -1)
			{
				// Example: a weight of 70, MET 8 and 30 minutes give 70 * 8 * 30 / 60 = 280.
				calories = (currentWeight * met * duration) / 60; //(weight * met * duration in minutes) / 60 = KCal 
			}
		}
	}

	private void initializeCaloriesListeners(final View dialog)
	{	
		final EditText durationField = (EditText) dialog.findViewById(R.id.entry_duration);
		durationField.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}				

			public void afterTextChanged(Editable s)
			{
				updateCaloriesCount(dialog, true);
				updateCaloriesDisplay(dialog);
			}
		});
	
		Spinner spinner = (Spinner) dialog.findViewById(R.id.entry_type);
		// This replaces the listener set in setOnClickUpdate, since a Spinner holds one; the type
		// is still refreshed because updateCaloriesCount re-reads the selection.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onNothingSelected(AdapterView<?> parent){}
			
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				updateCaloriesCount(dialog, true);
				updateCaloriesDisplay(dialog);
			}
		});
	}

	@Override
	public void updateEntryValues(View dialog)
	{
		// Capped as appendEntryCV does, so the calories match the stored duration.
		duration = Math.min(UIToolkit.getFloat(dialog, R.id.entry_duration), MAX_DURATION);
		exerciseType = getSelection(dialog, R.id.entry_type);
		// false keeps the capped duration just set instead of re-reading the uncapped field.
		updateCaloriesCount(dialog, false);
	}
	
	@Override
	protected void appendEntryCV(Context context, ContentValues updateValues) throws EntryException
	{
		// Caps duration at MAX_DURATION. A value of -1 passes through unchanged.
		duration = Math.min(duration, MAX_DURATION);
		
		putParameters(updateValues, duration, calories);
		putModifiers(updateValues, exerciseType);
	}
}
