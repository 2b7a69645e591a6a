package com.braneren.scaless.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braneren.scaless.R;
import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.exceptions.EntryException;
import com.braneren.scaless.main.dialogs.EntryDialog;
import com.braneren.scaless.main.dialogs.MeasurementInputDialog;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.toolkit.UIToolkit;

/**
 * Entry of MEASUREMENT_COUNT length values shown in ROW_COUNT rows, where double rows hold a left
 * and a right field.
 */
public class EntryMeasurements extends Entry {

	private static final long serialVersionUID = -3492821033943322868L;

	// member variables
	private float[] measurements;
	
	// number of measurement fields
	public static final int MEASUREMENT_COUNT = 15;
	
	//measurement fields within rows
	public static final boolean[] IS_DOUBLE_FIELD_ROW = // left and right, eg. arms, legs
		{false, false, true, false, true, false, false, true, true, true};
	/**
	 * ROW_COUNT must match the lengths of IS_DOUBLE_FIELD_ROW and ROW_IDS. Single rows plus two
	 * fields per double row must total MEASUREMENT_COUNT: 5 single and 5 double rows give 15.
	 */
	private static final int ROW_COUNT = 10;
	private static final int[] ROW_IDS = // row IDs for the template
		{R.id.row_00, R.id.row_01, R.id.row_02, R.id.row_03, R.id.row_04, R.id.row_05, R.id.row_06, R.id.row_07, R.id.row_08, R.id.row_09};
	
	// colors for default and disabled measurement values
	private int textColorDefault, textColorDisabled;

	
	public EntryMeasurements() { 
		measurements = new float[MEASUREMENT_COUNT];
		// -1.0F marks an empty field, and every emptiness check compares against it exactly.
		for(int i=0; i < measurements.length; i++) measurements[i] = -1.0F;
	}
	
	public EntryMeasurements(Cursor cursor) {
		super(cursor);
		// The array must exist and hold -1.0F before loadAdditionalValues writes into it.
		measurements = new float[MEASUREMENT_COUNT];
		for(int i=0; i < measurements.length; i++) measurements[i] = -1.0F;
		loadAdditionalValues(cursor);
	}
	
	/** Loads values from the given cursor */
	private void loadAdditionalValues(Cursor cursor) {
		super.loadValuesFromCursor(cursor);
		for(int i = 0; i < MEASUREMENT_COUNT; i ++) {
			int columnId = DbCol.getParameterId(i);
			// Each value is then rounded to one decimal place, e.g. 72.46 gives 724.6, which
			// rounds to 725 and becomes about 72.5. The -1.0F empty marker comes back as -1.0F, so
			// the empty checks still match after loading.
			measurements[i] = getCursorFloat(cursor, columnId);
			// round values to one decimal place
			measurements[i] = Math.round(measurements[i] * 10.0F) * 0.1F;
		}
	}
	
	@Override
	public int getEntryType() { return ID_MEASUREMENTS; }
	
	@Override
	public int getEntryNameRes(boolean shortTitle) { return R.string.entry_measurements; }
	
	@Override
	public int getDialogLayoutResource(){ return R.layout.entry_dialog_measurements; }
	
	@Override
	protected String getFirstRowText(Context context) { return context.getString(R.string.entry_measurements); }
	
	
	//// COMMON ADJUST ENTRY VIEWS ///////////////////////////////////////////////////////////////////////////

	@Override
	public void adjustDialogViews(View dialog){
		// adjustPadding moves the container padding onto its children and then zeroes it, so it
		// must run only once per dialog; a second pass would read zero padding.
		adjustPadding(dialog);
		setGenderImage(dialog);
		updateMeasurementRows(dialog);
	}
	
	private void adjustPadding(View dialog) {
		
		// datetime padding
		View containerView = dialog.findViewById(R.id.entry_content);
		View datetimeView = dialog.findViewById(R.id.entry_datetime_wrapper);
		datetimeView.setPadding(containerView.getPaddingLeft(), containerView.getPaddingTop(), containerView.getPaddingRight(), containerView.getPaddingTop());
		
		// note label padding
		View noteLabel = dialog.findViewById(R.id.entry_note_label);
		noteLabel.setPadding(
				containerView.getPaddingLeft() + noteLabel.getPaddingLeft(), 
				noteLabel.getPaddingTop(), 
				containerView.getPaddingRight() + noteLabel.getPaddingRight(), 
				noteLabel.getPaddingBottom());
		
		// note padding
		View noteView = dialog.findViewById(R.id.entry_note);
		LinearLayout.LayoutParams noteViewLP = (LinearLayout.LayoutParams) noteView.getLayoutParams();
		noteViewLP.setMargins(
				containerView.getPaddingLeft() + noteViewLP.leftMargin, 
				noteViewLP.topMargin, 
				containerView.getPaddingRight() + noteViewLP.rightMargin, 
				noteViewLP.bottomMargin);
		noteView.setLayoutParams(noteViewLP);
		
		// reset container padding
		containerView.setPadding(0, 0, 0, 0);
	}
	
	private void setGenderImage(View dialog) {
		Context context = dialog.getContext();
		UserParameters parameters = UserManager.getUserParameters(context);
		int genderRes = parameters.genderIsFemale? R.drawable.measurements_female : R.drawable.measurements_male;
		ImageView genderImage = (ImageView) dialog.findViewById(R.id.entry_measurements_gender_image);
		genderImage.setImageResource(genderRes);
	}

	private void updateMeasurementRows(View dialog){
		
		// gets colors
		Resources resources = dialog.getResources();
		// The colors are kept in fields because setMeasurementField also runs later from
		// updateInput.
		textColorDefault = resources.getColor(R.color.default_text);
		textColorDisabled = resources.getColor(R.color.disabled_text);
		
		// gets static data
		String[] rowLabels = resources.getStringArray(R.array.measurement_labels);
		String unit = UserManager.getLengthUnitLabel();
		
		// INITALIZES EACH FIELD ROW
		int fieldIndex = 0;
		// fieldIndex counts the fields of all earlier rows, so row 3 starts at field 4.
		for(int i = 0; i < ROW_COUNT; i++) {
			boolean doubleRow = IS_DOUBLE_FIELD_ROW[i];
			View view = getMeasurementRow(dialog, i, doubleRow, fieldIndex);
			String label = rowLabels[i];
			
			UIToolkit.setText(view, R.id.entry_measurements_row_label, label);
			UIToolkit.setText(view, R.id.entry_measurements_row_unit, unit);
			
			fieldIndex += doubleRow? 2 : 1;
		}
	}
	
	/**
	 * Sets measurement row label and value
	 * @param dialog Parent view object
	 * @param rowNumber Identifies row number to adjust
	 * @param doubleRow Indicates whether row renders two fields
	 * @param fieldIndex Id of the first field in the row
	 * @return View
	 */
	private View getMeasurementRow(View dialog, int rowNumber, boolean doubleRow, int fieldIndex) {
		int rowId = ROW_IDS[rowNumber];
		View view = dialog.findViewById(rowId);
		
		if(doubleRow) {
			initMeasurementField(view, fieldIndex, R.id.entry_measurements_row_value_left);
			initMeasurementField(view, fieldIndex+1, R.id.entry_measurements_row_value_right);
		} else {
			initMeasurementField(view, fieldIndex, R.id.entry_measurements_row_value);
		}
		return view;
	}
	
	private void initMeasurementField(View view, int fieldIndex, int fieldId) {
		Button field = (Button) view.findViewById(fieldId);
		setMeasurementField(field, fieldIndex);
		// addOnClickListeners and updateInput find buttons by this Integer tag, so
		// adjustDialogViews must run before either of them.
		field.setTag(fieldIndex);
	}
	
	/** Sets the value of a measurement field within a row. Shows the entered value,
	 * otherwise the most recent stored value in the disabled color, or nothing. */
	private void setMeasurementField(Button field, int fieldIndex) {
		float value = measurements[fieldIndex];
		int textColor = textColorDefault;
		
		if(value != -1.0F) { // from user input
			UIToolkit.setFormattedFloat(field, value);
		} else { // cached
			
			// An empty field shows the latest stored value in the disabled color as a hint only.
			// measurements keeps -1.0F, so the hint is never saved.
			float previousValue = getMostRecentMeasurement(fieldIndex);
			
			if(previousValue != -1.0F) {
				UIToolkit.setFormattedFloat(field, previousValue);
				textColor = textColorDisabled;
			} else {// empty
				field.setText("");
			}
		}
		field.setTextColor(textColor);
	}
	
	/** Returns the most recent measurement for the given field */
	public static float getMostRecentMeasurement(int fieldIndex) {
		String column = DbCol.getParameterColumn(fieldIndex);
		return DatabaseEntries.getMeasurementsData(column)[0];
	}

	
	//// COMMON ADD ON CLCK LISTENERS //////////////////////////////////////////////////////////////////////
	
	@Override
	public void addOnClickListeners(final View dialog, final EntryDialog parent){
		
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int fieldIndex = (Integer) v.getTag();
				v.requestFocus();
				MeasurementInputDialog.showNewInstance(parent, fieldIndex, measurements[fieldIndex]);
			}
		};
		
		// Every index from 0 to MEASUREMENT_COUNT - 1 needs a tagged Button in the dialog. A
		// missing tag gives null from findViewWithTag.
		for(int i=0; i < MEASUREMENT_COUNT; i++){
			Button field = (Button) dialog.findViewWithTag(i);
			field.setOnClickListener(listener);
		}
	}
	
	@Override
	public void updateInput(View dialog, int fieldIndex, float value, boolean moveToNext) {
		measurements[fieldIndex] = value;
		Button field = (Button) dialog.findViewWithTag(fieldIndex);
		setMeasurementField(field, fieldIndex);
		
		if(moveToNext){
			// The next field is the one tagged fieldIndex + 1. Tags only go up to
			// MEASUREMENT_COUNT - 1, so the last field has no next field.
			Button nextField = (Button) dialog.findViewWithTag(fieldIndex + 1);
			nextField.performClick();
		}
	}
	
	
	//// COMMON UDPATE ENTRY VALUES //////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void updateEntryValues(View dialog) { }
	
	
	//// APPEND ENTRY CV /////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void appendEntryCV(Context context, ContentValues entryValues) throws EntryException {
		
		// If every field still holds -1.0F, nothing was entered and saving is refused.
		if(allValuesAreEmpty()) throw new EntryException(R.string.input_empty_error);
	
		putParameters(entryValues, measurements);
		entryValues.put("lengthunit", UserManager.getLengthUnitID());
	}
	
	private boolean allValuesAreEmpty() {
		boolean result = true;
		for(float value : measurements) {
			if(value != -1.0F) { // has value 
				result = false;
				break;
			}
		}
		return result;
	}
	
	
	//// HELPER METHODS /////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets measurement label for field index
	 * @param context Interface for global information about an application environment
	 * @param fieldIndex Identifier of the field to get the label from
	 * @return String 
	 */
	public static String getFieldLabel(Context context, int fieldIndex) {
		String label = "";
		
		int rowPosition = getRowPosition(fieldIndex);
				
		if(rowPosition != -1) {
			Resources resources = context.getResources();
			String[] rowLabels = resources.getStringArray(R.array.measurement_labels);	
			label = rowLabels[rowPosition];
		}
			
		return label;
	}
	
	/**
	 * Gets position of the measurement row that contains the given field
	 * @param fieldIndex Identifier of the field to get row position of
	 * @return int
	 */
	private static int getRowPosition(int fieldIndex) {
		// rowFieldIndex is the last field index of the rows seen so far. For field 3, row 0 ends
		// at 0, row 1 at 1 and row 2 at 3, so the result is row 2. Indices above 14 give -1;
		// negative ones give row 0.
		int rowPosition = -1; // identifier for the row associated with a field
		int rowFieldIndex = -1; // index of the last field in the current row
		
		for(int i = 0; i < ROW_COUNT; i++) {
			boolean doubleRow = IS_DOUBLE_FIELD_ROW[i];
			rowFieldIndex += (doubleRow)? 2 : 1;
			if(rowFieldIndex >= fieldIndex) {
				return i;
			}
		}
		
		return rowPosition;
	}
	
	/**
	 * Gets the index of first field associated with the row
	 * @param rowPosition Identifier of the row an integer 
	 * @return int index
	 */
	public static int getFirstFieldForRow(int rowPosition) {
		// Counts one field per earlier row plus one more per earlier double row, e.g. row 5 gives
		// 5 + 2 = 7. A rowPosition above ROW_COUNT throws ArrayIndexOutOfBoundsException.
		int fieldIndex = rowPosition;
		
		for (int i = 0; i < rowPosition; i++) {
			if(IS_DOUBLE_FIELD_ROW[i]) {
				fieldIndex++;
			}
		}
		
		return fieldIndex;
	}
}
