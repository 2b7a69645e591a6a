/*
 * Shows a read-only table of pressure ranges, one row for each range reported by PressureRanges.
 * Each row takes the range's background color, info icon and long label, plus its systolic and
 * diastolic values formatted as short floats. The dialog has no target fragment and returns
 * nothing; its OK button only closes it.
 */
package com.braneren.scaless.main.dialogs.pressure;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.braneren.scaless.R;
import com.braneren.scaless.user.ranges.PressureRanges;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;

public class PressureInfoDialog extends FormDialog
{
	public static final String TAG = "pressureInfoDialog";
	
	public static void showNewInstance( FragmentActivity parent )
	{
		PressureInfoDialog dialog = new PressureInfoDialog();
		dialog.show( parent, TAG );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View dialog = inflater.inflate( R.layout.pressure_info_dialog, container, false );
		
		initDialogRows( dialog, inflater );
		initDialogButtons( dialog );
		
		return dialog;
	}
	
	private void initDialogRows( View dialog, LayoutInflater inflater )
	{
		// Rows are added in range order, from 0 up to count - 1, so the table lists ranges in the
		// order PressureRanges indexes them.
		LinearLayout container = (LinearLayout) dialog.findViewById( R.id.pressure_info_rows );
		int count = PressureRanges.getRangeCount();
		
		for( int i = 0; i < count; i++ )
		{
			View view = getPressureRowView( inflater, i, container );
			container.addView( view );
		}
	}
	
	private View getPressureRowView( LayoutInflater layoutInflater, int position, LinearLayout container )
	{
		// Inflating against the container with attachToRoot false gives the row the container's
		// layout parameters without attaching it; initDialogRows adds it afterwards.
		View view = layoutInflater.inflate( R.layout.pressure_info_row, container, false );
		
		int rangeColor = PressureRanges.getColorForRange( position );
		TableRow row = (TableRow) view.findViewById( R.id.pressure_info_row );
		row.setBackgroundColor( rangeColor );
		
		int rangeIcon = PressureRanges.getInfoIconForRange( position );
		ImageView iconView = (ImageView) view.findViewById( R.id.pressure_info_row_image );
		iconView.setImageResource( rangeIcon );
		
		String rangeLabel = PressureRanges.getLongLabelForRange( position );
		UIToolkit.setText( view, R.id.pressure_info_row_label, rangeLabel );
		
		// These are the systolic and diastolic numbers PressureRanges returns for this range, only
		// formatted here.
		float systolic = PressureRanges.getSystolicForRange( position );
		String systolicLabel = Toolkit.getShortFormattedFloat( systolic );
		UIToolkit.setText( view, R.id.pressure_info_row_sys, systolicLabel );
		
		float diastolic = PressureRanges.getDiastolicForRange( position );
		String diastolicLabel = Toolkit.getShortFormattedFloat( diastolic );
		UIToolkit.setText( view, R.id.pressure_info_row_dia, diastolicLabel );
		
		return view;
	}
	
	private void initDialogButtons( View dialog )
	{
		Button okButton = (Button) dialog.findViewById( R.id.button_ok );
		// OK uses the negative listener because there is no input to save.
		okButton.setOnClickListener( getNegativeOnClickListener() ); 
	}
}
