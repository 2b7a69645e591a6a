/*
 * Shows a dialog for entering one measurement as a whole number plus one decimal digit, using two
 * number pickers. showNewInstance puts the field index in the arguments and the starting value in
 * a field, then shows the dialog with the calling dialog as its target fragment. onCreateView then
 * sets up the title, pickers, statistics and buttons. Save and Next read the pickers back into a
 * float and hand it to the target EntryDialog's updateInput, with a flag that says whether to move
 * on to the next field. A value of -1 means "no value" throughout.
 */
package com.braneren.scaless.main.dialogs;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.braneren.scaless.R;
import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.entries.templates.EntryMeasurements;
import com.braneren.scaless.user.UserManager;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.toolkit.UnitToolkit;
import com.braneren.ui.FormDialog;

@SuppressWarnings("deprecation")
public class MeasurementInputDialog extends FormDialog
{
	/**
	 * Fragment tag passed to show() when the dialog is opened.
	 */
	public static final String TAG = "measurementInputDialog";
	
	/**
	 * Starting value for the pickers, set by showNewInstance; -1 makes initNumberPickers fall back
	 * to the most recent stored measurement.
	 */
	private float value = -1;
	
	/**
	 * The target fragment is set after show(); saveInput later checks that this target is an
	 * EntryDialog before it passes any input back.
	 */
	public static void showNewInstance( DialogFragment dialogFragment, int fieldIndex, float value )
	{
		FragmentActivity parent = dialogFragment.getActivity();
		MeasurementInputDialog inputDialog = new MeasurementInputDialog();
		
		Bundle parameters = new Bundle();
		parameters.putInt( "fieldIndex", fieldIndex );
		inputDialog.setArguments( parameters );
		
		inputDialog.value = value;
		inputDialog.show( parent, TAG );
		inputDialog.setTargetFragment( dialogFragment, 0 );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View dialog = inflater.inflate( R.layout.measurement_input_dialog, container, false );
		int fieldIndex = getArguments().getInt( "fieldIndex" );
		
		initTitle( dialog, fieldIndex );
		initNumberPickers( dialog, fieldIndex );
		initStatistics( dialog, fieldIndex );
		initDialogButtons( dialog, fieldIndex );
		
		return dialog;
	}
	
	private void initTitle( final View dialog, int fieldIndex )
	{
		Context parent = getActivity();
		String title = EntryMeasurements.getFieldLabel( parent, fieldIndex );
		UIToolkit.setText( dialog, R.id.dialog_title, title );
	}
	
	private void initNumberPickers( final View dialog, int fieldIndex )
	{
		int integerMaxValue = getMaxValueForIndex( fieldIndex );
		
		int integerValue = 0, fractionValue = 0;
		// The pickers start at half the range unless a value is found, so field 1 in cm starts at
		// 199 / 2 = 99 and 0.
		integerValue = integerMaxValue / 2;
		
		if( value == -1 )
			value = EntryMeasurements.getMostRecentMeasurement( fieldIndex );
		
		if( value != -1 )
		{
			// The fraction picker holds one decimal digit. The value is rounded to tenths first, so
			// 72.5 gives 72 and 5, and a stored 1.3 that reads back as 1.2999999 gives 1 and 3.
			int tenths = Math.round( value * 10f );
			integerValue = tenths / 10;
			fractionValue = tenths % 10;
		}
		
		// The platform NumberPicker exists only from Honeycomb on, so older versions use the
		// library picker under the same view ids; getValue must branch the same way.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			NumberPicker integerPicker = (NumberPicker) dialog.findViewById( R.id.measurement_value_integer );
			NumberPicker fractionPicker = (NumberPicker) dialog.findViewById( R.id.measurement_value_fraction );
			
			// The whole-number picker starts at 1, so values below 1 can't be entered.
			integerPicker.setMinValue( 1 );
			integerPicker.setMaxValue( integerMaxValue );
			fractionPicker.setMinValue( 0 );
			fractionPicker.setMaxValue( 9 );
			
			integerPicker.setValue( integerValue );
			fractionPicker.setValue( fractionValue );
			
			UIToolkit.adjustNumberPicker( this, integerPicker );
			UIToolkit.adjustNumberPicker( this, fractionPicker );
		}
		else
		{
			net.simonvt.numberpicker.NumberPicker integerPicker = (net.simonvt.numberpicker.NumberPicker) dialog.findViewById( R.id.measurement_value_integer );
			net.simonvt.numberpicker.NumberPicker fractionPicker = (net.simonvt.numberpicker.NumberPicker) dialog.findViewById( R.id.measurement_value_fraction );
			
			integerPicker.setMinValue( 1 );
			integerPicker.setMaxValue( integerMaxValue );
			fractionPicker.setMinValue( 0 );
			fractionPicker.setMaxValue( 9 );
			
			integerPicker.setValue( integerValue );
			fractionPicker.setValue( fractionValue );
		}
	}
	
	/**
	 * Limit in the user's display unit: the cm limit is used as is, or converted to inches and
	 * rounded to a whole number.
	 */
	private int getMaxValueForIndex( int fieldIndex )
	{
		int maxValue = getMaxCmValueForIndex( fieldIndex );
		
		if( ! UserManager.unitIsCm() )
			maxValue = Math.round( UnitToolkit.cmToInch( maxValue ) );
		
		return maxValue;
	}
	
	/**
	 * Field 1 allows up to 199, fields 4, 7 and 8 allow up to 299, and every other index allows
	 * 99.
	 */
	private int getMaxCmValueForIndex( int fieldIndex )
	{
		switch( fieldIndex )
		{
			case 1: return 199;
			case 4:
			case 7:
			case 8:	return 299;
		}
		
		return 99;
	}
	
	/**
	 * The first three entries of data fill the previous, minimum and maximum labels in that order,
	 * so data needs at least three entries; an entry of -1 shows as "-".
	 */
	private void initStatistics( final View dialog, int fieldIndex )
	{
		String column = DbCol.getParameterColumn( fieldIndex );
		float[] data = DatabaseEntries.getMeasurementsData( column );
		int[] fields = { R.id.measurement_prev, R.id.measurement_min, R.id.measurement_max };
		
		for( int i = 0; i < fields.length; i++ )
		{
			String s = data[i] != -1 ? Toolkit.getShortFormattedFloat( data[i] ) : "-";
			UIToolkit.setText( dialog, fields[i], s );
		}
	}
	
	private void initDialogButtons( View dialog, int fieldIndex )
	{
		Button saveButton = (Button) dialog.findViewById( R.id.button_save );
		// The input is saved before the dialog is dismissed, so getView() still returns the
		// pickers.
		saveButton.setOnClickListener(
			new View.OnClickListener() { @Override public void onClick( View v ) { saveInput( false ); dismissDialog(); } }
		);
		
		Button nextButton = (Button) dialog.findViewById( R.id.button_next );
		
		// the last measurement field has no "next" step
		boolean isFinalEntry = fieldIndex == 14;
		
		// For the final field the Next button gets no click listener.
		if( isFinalEntry )
			UIToolkit.setNotGone( nextButton, false );
		else
			nextButton.setOnClickListener(
				new View.OnClickListener() { @Override public void onClick( View v ) { saveInput( true ); dismissDialog(); } }
			);
		
		Button cancelButton = (Button) dialog.findViewById( R.id.button_cancel );
		// Cancel uses the inherited negative listener and never calls saveInput, so nothing is
		// passed back.
		cancelButton.setOnClickListener( getNegativeOnClickListener() ); 
	}
	
	/**
	 * If the target is not an EntryDialog, the input is dropped without any message. The field
	 * index is read again from the arguments.
	 */
	private void saveInput( boolean moveToNext )
	{
		Fragment targetFragment = getTargetFragment();
		
		if( targetFragment instanceof EntryDialog )
		{
			int fieldIndex = getArguments().getInt( "fieldIndex" );
			View dialog = getView();
			float value = getValue( dialog );
			
			EntryDialog entryDialog = (EntryDialog) targetFragment;
			entryDialog.updateInput( fieldIndex, value, moveToNext );
		}
	}
	
	private float getValue( final View dialog )
	{
		int integer;
		int fraciton;
		
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			NumberPicker integerPicker = (NumberPicker) dialog.findViewById( R.id.measurement_value_integer );
			NumberPicker fractionPicker = (NumberPicker) dialog.findViewById( R.id.measurement_value_fraction );
			
			integer = integerPicker.getValue();
			fraciton = fractionPicker.getValue();
			
		}
		else
		{
			net.simonvt.numberpicker.NumberPicker integerPicker = (net.simonvt.numberpicker.NumberPicker) dialog.findViewById( R.id.measurement_value_integer );
			net.simonvt.numberpicker.NumberPicker fractionPicker = (net.simonvt.numberpicker.NumberPicker) dialog.findViewById( R.id.measurement_value_fraction );
			
			integer = integerPicker.getValue();
			fraciton = fractionPicker.getValue();
		}
		
		// Reverses the split in initNumberPickers: 72 and 5 give 72 + 0.5 = 72.5f.
		return integer + (fraciton / 10f);
	}	
}
