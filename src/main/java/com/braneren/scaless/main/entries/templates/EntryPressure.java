/*
 * Holds one blood pressure reading: systolic, diastolic and pulse values, a measurement location
 * and body position, and an arrhythmia flag, with -1 marking an unset number or selection. Values
 * arrive from a database cursor or, for location and position alone, from cached preferences.
 * adjustDialogViews copies them into the dialog, the spinner listeners and updateEntryValues copy
 * the user's edits back into the fields, and appendEntryCV validates them before writing them into
 * ContentValues. storeCachedTemplate saves the chosen location and position so that
 * restoreCachedTemplate can preselect them for the next entry.
 */
package com.braneren.scaless.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.braneren.scaless.R;
import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.exceptions.EntryException;
import com.braneren.scaless.main.dialogs.pressure.PressureInfoDialog;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.main.entries.adapters.ModifierAdapter;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.ranges.PressureRanges;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryPressure extends Entry{

	private static final long serialVersionUID = -5126066400356016674L;
	
	// cached user location and position selection
	private static final String KEY_MEASURE_LOCATION = "defaultMeasureLocation";
	private static final String KEY_MEASURE_POSITION = "defaultMeasurePosition";
	
	// spinner constants for the template
	private static final int[] SPINNER_IDS = {R.id.entry_location, R.id.entry_position};
	
	@Override
	public int[] getSpinnerIds() { return SPINNER_IDS; }
	
	// member variables
	private float systolic = -1.0F;
	private float diastolic = -1.0F;
	private float pulse = -1.0F;
	/**
	 * Location and position keep the id taken from the ids array, not the spinner row index, so
	 * the stored value stays the same even if the label order changes.
	 */
	private int measureLocation = -1;
	private int measurePosition = -1;
	private boolean arrhythmia = false;
	
	public EntryPressure(){ }
	
	public EntryPressure(Cursor cursor) { 
		super(cursor);
		loadAdditionalValues(cursor);
	}
	
	/** Loads values from the given cursor */
	private void loadAdditionalValues(Cursor cursor) {
		super.loadValuesFromCursor(cursor);
		// Columns are read by their DbCol index, so the cursor's column order must match the table.
		systolic = getCursorFloat(cursor, DbCol.E_PARAM01);
		diastolic = getCursorFloat(cursor, DbCol.E_PARAM02);
		pulse = getCursorFloat(cursor, DbCol.E_PARAM03);
		measureLocation = getCursorInt(cursor, DbCol.E_MOD1);
		measurePosition = getCursorInt(cursor, DbCol.E_MOD2);
		arrhythmia = getCursorBoolean(cursor, DbCol.E_MOD3);
	}
	
	@Override
	public int getEntryType() { return ID_PRESSURE; }
	
	@Override
	public int getEntryNameRes(boolean shortTitle) { return R.string.entry_pressure; }
	
	@Override
	public int getDialogLayoutResource(){ return R.layout.entry_dialog_pressure; }
	
	@Override
	protected int getFirstRowTextSizeId() { return TEXT_SIZE_MEDIUM; }
	
	@Override
	protected String getFirstRowText(Context context) {
		String label = getPressureValue();
		// Pulse is appended only when set, so with a pulse the label reads as the pressure text,
		// then " P ", then the formatted pulse; without one it is the pressure text alone.
		if(pulse != -1.0F){
			
			String pulseValue = Toolkit.getShortFormattedFloat(pulse);
			label = String.format(Toolkit.getLocale(), "%s P %s", label, pulseValue);
		}
		return label;
	}
	
	@Override
	protected String getSecondRowText(Context context){
		String measureText = "";
		
		// The separator is added only when a location label is already present, so a lone position
		// shows no leading comma.
		if(measureLocation != -1) {
			measureText = getMeasureLocation(context);
		}
		
		if(measurePosition != -1) {
			if(Toolkit.valueNotEmpty(measureText)) measureText += ", ";
			measureText += getMeasurePosition(context);
		}
		
		return measureText;
	}
	
	@Override
	protected int getFirstRowDrawable(Context context){
		// A flagged arrhythmia replaces the default drawable from the base class; otherwise that
		// drawable is used unchanged.
		return arrhythmia? R.drawable.icon_arrhythmia : super.getFirstRowDrawable(context);
	}
	@Override
	protected int getSecondRowDrawable(Context context){ return getPressureDrawableRes(context); }
	
	@Override
	protected View.OnClickListener getSecondRowDrawableClickListener(final Context context){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The info dialog needs a DefaultActivity as its parent, so a click from any other
				// kind of context does nothing.
				if(context instanceof DefaultActivity) {
					DefaultActivity parent = (DefaultActivity) context;
					PressureInfoDialog.showNewInstance(parent);
				}
			}
		};
	}
	
	// HELPERS
	
	/** Returns the display label of the measureLocation id */
	private String getMeasureLocation(Context context){
		return ModifierAdapter.getStringLabel(context, measureLocation, R.array.measure_location, R.array.measure_location_ids);
	}
	
	/** Returns the display label of the measurePosition id */
	private String getMeasurePosition(Context context){		
		return ModifierAdapter.getStringLabel(context, measurePosition, R.array.measure_position, R.array.measure_position_ids);
	}
	
	/** Returns the pressure drawable resource according to the pressure range */
	private int getPressureDrawableRes(Context context){
		// The range is worked out from both values together, and the icon is then chosen from that
		// range.
		int pressureRange = PressureRanges.getRange(systolic, diastolic);
		return PressureRanges.getIconForRange(pressureRange);
	}
	
	/** Returns the pressure value as formatted for display */
	private String getPressureValue() {
		// An unset value shows as "-", so a reading with only systolic 120 entered comes out as
		// the formatted 120 followed by "/-".
		String systolicValue = "-";
		if(systolic != -1.0F){
			systolicValue = Toolkit.getShortFormattedFloat(systolic);
		}
		String diastolicValue = "-";
		if(diastolic != -1.0F){
			diastolicValue =  Toolkit.getShortFormattedFloat(diastolic);
		}
		return String.format(Toolkit.getLocale(), "%s/%s", systolicValue, diastolicValue);
	}
	
	
	//// COMMON ADJUST ENTRY VIEWS ///////////////////////////////////////////////////////////////////////////

	@Override
	public void adjustDialogViews(View dialog){
		
		// Only values that are set are written, so empty fields stay blank instead of showing -1.
		if(systolic != -1.0F) UIToolkit.setText(dialog, R.id.entry_systolic, systolic);
		if(diastolic != -1.0F) UIToolkit.setText(dialog, R.id.entry_diastolic, diastolic);
		if(pulse != -1.0F) UIToolkit.setText(dialog, R.id.entry_pulse, pulse);
		
		initModifierSelection(dialog, true);
		initModifierSelection(dialog, false);
		
		initArrhythmiaToggle(dialog);
	}
	
	// ENTRY SELECTIONS
	
	/** Sets the options for location and position selection */
	private void initModifierSelection(View dialog, boolean isLocation){
		
		// One method serves both spinners; the flag chooses the view, the label and id arrays, and
		// the field it reads and writes.
		Spinner spinner = (Spinner) dialog.findViewById(isLocation? R.id.entry_location : R.id.entry_position);
		ModifierAdapter adapter = getModifierAdapter(dialog, isLocation);
		spinner.setAdapter(adapter);
		
		// sets the spinner selection to the current location/position parameter
		setSpinnerSelection(spinner, adapter, isLocation);
		// The listener keeps measureLocation or measurePosition in step with each new selection,
		// writing back the row's id rather than its position.
		setOnClickUpdate(spinner, isLocation);
	} 
	
	/**
	 * Returns an adapter for location and position reference
	 * @param dialog View of the dialog
	 * @param isLocation Indicates whether the adapter should be initialized for location or position
	 * @return ModifierAdapter
	 */
	private ModifierAdapter getModifierAdapter(View dialog, boolean isLocation) {
		Context context = dialog.getContext();
		int labelsArray = isLocation? R.array.measure_location : R.array.measure_position;
		int idsArray = isLocation? R.array.measure_location_ids: R.array.measure_position_ids;
		
		return new ModifierAdapter(labelsArray, idsArray, context);
	}
	
	/**
	 * Sets the spinner selection position
	 * @param spinner Spinner holding the modifiers
	 * @param adapter Adapter for the modifiers held by the spinner
	 * @param isLocation Indicates whether reference values are for location or position
	 */
	private void setSpinnerSelection(Spinner spinner, ModifierAdapter adapter, boolean isLocation) {
		int selectionPosition;
		
		if(isLocation) {
			selectionPosition = adapter.getPositionFromId(measureLocation);
		} else {
			selectionPosition = adapter.getPositionFromId(measurePosition);
		}
		
		spinner.setSelection(selectionPosition);
	}
	
	// Updates location and position fields when the user selects value
	private void setOnClickUpdate(Spinner spinner, final boolean isLocation){
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				if(isLocation) {
					// The long id from the adapter is narrowed to int to match the field, whose
					// default is the -1 sentinel.
					measureLocation = (int) id;
				} else {
					measurePosition = (int) id;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) { }
		});
	}
	
	
	// ARRHYTHMIA /////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void initArrhythmiaToggle(View dialog){
		ToggleButton arrhythmiaButton = (ToggleButton) dialog.findViewById(R.id.entry_arrhythmia);
		arrhythmiaButton.setChecked(arrhythmia);
	}
	
	
	
	//// COMMON UDPATE ENTRY VALUES //////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void updateEntryValues(View dialog) {
		// Every field is read back from the dialog, so this replaces any values set earlier,
		// including selections the spinner listeners already recorded.
		systolic = UIToolkit.getFloat(dialog, R.id.entry_systolic);
		diastolic = UIToolkit.getFloat(dialog, R.id.entry_diastolic);
		pulse = UIToolkit.getFloat(dialog, R.id.entry_pulse);
		
		measureLocation = getSelection(dialog, R.id.entry_location);
		measurePosition = getSelection(dialog, R.id.entry_position);
		
		ToggleButton arrhythmiaButton = (ToggleButton) dialog.findViewById(R.id.entry_arrhythmia);
		arrhythmia = arrhythmiaButton.isChecked();
	}
	
	
	//// APPEND ENTRY CV /////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void appendEntryCV(Context context, ContentValues entryValues) throws EntryException{
		
		// An unset value of -1 or a zero fails this check, so both pressures must be entered.
		// Equal systolic and diastolic values pass the next check; only a diastolic above systolic
		// is rejected.
		boolean bothValuesArePositive = systolic > 0 && diastolic > 0;
		if(!bothValuesArePositive) throw new EntryException(R.string.entry_error_pressure_empty);
		if(diastolic > systolic) throw new EntryException(R.string.entry_error_pressure_incorrect);
		
		// Values are capped rather than rejected, so a systolic of 620 is saved as 500. An unset
		// pulse of -1 stays -1, because min(-1, 400) is -1.
		systolic  = Math.min(systolic, 500);
		diastolic = Math.min(diastolic, 500);
		pulse = Math.min(pulse, 400);
		
		putParameters(entryValues, systolic, diastolic, pulse);
		// The arrhythmia flag is stored as 1 or 0 in the third modifier slot, matching
		// getCursorBoolean on E_MOD3 when the entry is loaded.
		putModifiers(entryValues, measureLocation, measurePosition, arrhythmia? 1 : 0);
	}
	
	
	//// CACHE TEMPLATE VALUES //////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void storeCachedTemplate(Context context){
		SharedPreferences preferences = UserManager.getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Only the two modifier selections are cached; the pressure and pulse readings are not
		// kept for the next entry.
		editor.putInt(KEY_MEASURE_LOCATION, measureLocation);
		editor.putInt(KEY_MEASURE_POSITION, measurePosition);
		// commit writes synchronously, so the values are saved before this method returns.
		editor.commit();
	}
	
	@Override
	public void restoreCachedTemplate(Context context){
		SharedPreferences preferences = UserManager.getPreferences(context);
		// The default of -1 applies when nothing has been cached yet and means no location or
		// position is selected.
		measureLocation = preferences.getInt(KEY_MEASURE_LOCATION, -1);
		measurePosition = preferences.getInt(KEY_MEASURE_POSITION, -1);
	}
}
