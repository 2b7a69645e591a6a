package com.braneren.scaless.charts;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.elements.ChartSeries;
import com.braneren.scaless.charts.subview.ChartsEntryListAdapter;
import com.braneren.scaless.database.sub.DatabaseCharts;
import com.braneren.scaless.main.entries.templates.EntryMeasurements;
import com.braneren.toolkit.UIToolkit;

/**
 * Extension of the {@link ChartsCore} that include extra functionality backed by the use of a 
 * list used to display all the measurement values for the current timespan.
 * 
 */
public class Charts extends ChartsCore {
	
	private ChartsEntryListAdapter entryListAdapter;
	private ChartSeries secondaryMeasurementsSeries;
	/**
	 * Index into measurement_labels used until the user picks another row or saved state is
	 * restored. Must stay a valid index into IS_DOUBLE_FIELD_ROW.
	 */
	private int selectedMeasurement = 5;
	
	/**
	 * Prepares the selection pannel with the base implementation of the {@link ChartsCore} and 
	 * the extension required implementation.
	 */
	@Override
	protected void prepareSelection() {
		super.prepareSelection();
		initSubSelection();
		initEntryList();
	}

	/**
	 * Initializes the sub measurement selection spinner included in the extension of the 
	 * {@link ChartsCore} selection row.
	 */
	private void initSubSelection() {
		final Spinner subSelectionSpinner = (Spinner) findViewById(R.id.graph_subselection);
		ArrayAdapter<String> subSelectionAdapter = getSubSelectionAdapter();
		subSelectionSpinner.setAdapter(subSelectionAdapter);
		if(selectedMeasurement != -1)
			subSelectionSpinner.setSelection(selectedMeasurement);
		subSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also reports its initial selection; this guard avoids reloading data
				// for the already selected row.
				if(selectedMeasurement != position)
					switchMeasurementsTypeTo(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Prepares the adapter for the measurement selection spinner.
	 * @return the measurement selection spinner adapter
	 */
	private ArrayAdapter<String> getSubSelectionAdapter() {
		Resources resources = getResources();
		String[] rowLabels = resources.getStringArray(R.array.measurement_labels);
		ArrayAdapter<String> selectionAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, rowLabels);
		selectionAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		return selectionAdapter;
	}
	
	/**
	 * Changes the displayed measurement type to the one specified in the parameter.
	 * @param position the position in the measurement list of the desired measurement
	 */
	private void switchMeasurementsTypeTo(int position) {
		selectedMeasurement = position;
		// Series parameters must be updated before refreshing, so the charts query the new fields.
		updateSeriesParameters();
		refreshCharts();
		updateLegend();
	}
	
	/**
	 * Checks if a measurement that is composed of two values is selected.
	 * @return true if a two-value measurement is selected, otherwise false
	 */
	private boolean isDoubleRowSelected() {
		// Throws for a selectedMeasurement outside the array, including -1.
		return EntryMeasurements.IS_DOUBLE_FIELD_ROW[selectedMeasurement];
	}

	/**
	 * Updates the measurements selection visibility according to the modality provided.
	 * @param type the charting modality that determines the measurements row visibility
	 */
	@Override
	protected void switchTo(int type) {
		// Type 1 is the measurements modality, the only one with a measurement row.
		updateMeasurementsVisibility(type == CHART_MEASUREMENTS);
		super.switchTo(type);
	}

	/**
	 * Updates the visibility of the measurement selection row in the selection panel.
	 * @param visible if true, the measurement selection row is shown; if false, it is hidden
	 */
	private void updateMeasurementsVisibility(boolean visible) {
		UIToolkit.setNotGone(this, R.id.graph_subselection_wrapper, visible);
		updateListTitleVisibility();
	}

	/**
	 * Updates the current displayed series according to the charting modality and refreshes the 
	 * charting view.
	 * 
	 * @param type the desired charting modality.
	 */
	@Override
	protected void switchSeries(int type) {
		super.switchSeries(type);
		updateSeriesParameters();
	}
	
	/**
	 * Passes the database data field position and filtering condition to the series used to 
	 * display the data according to the selected charting modality and measurement.
	 */
	private void updateSeriesParameters() {
		// Only the measurements modality reads fields by position. In that modality a double row
		// charts the first field and the following one, and -1 disables the secondary series.
		if(selectedType == CHART_MEASUREMENTS) {
			int fieldPosition = EntryMeasurements.getFirstFieldForRow(selectedMeasurement);
			primarySeries.setParameterPosition(fieldPosition);
			fieldPosition = isDoubleRowSelected()? fieldPosition + 1 : -1;
			secondarySeries.setParameterPosition(fieldPosition);
			String filterCondition = getFilterCondition();
			primarySeries.update(filterCondition);
			secondarySeries.update(filterCondition);
		}
	}
	
	/**
	 * Provides the series corresponding to the charting modality passed as parameters to the 
	 * selection view.
	 * @param type the selected charting modality used to determine which series to take
	 * @return the series that corresponds to the desired charting modality
	 */
	@Override
	protected ChartSeries getSecondarySeries(int type) {
		// The measurements secondary series is created once and then reused for type 1.
		return (type == CHART_MEASUREMENTS)?
				(secondaryMeasurementsSeries == null)?
				secondaryMeasurementsSeries = new ChartSeries(type, true) :
				secondaryMeasurementsSeries : 
					super.getSecondarySeries(type);
	}
	
	/**
	 * Initializes the entry list adapter and supplies it to the entry list view.
	 */
	private void initEntryList() {
		Cursor cursor = getEntryListCursor();
		entryListAdapter = new ChartsEntryListAdapter(this, cursor);
		ListView listView = (ListView) findViewById(R.id.graph_list);
		listView.setAdapter(entryListAdapter);
	}

	/**
	 * Update all the displayed charts to reflect recent changes.
	 */
	@Override
	protected void refreshCharts() {
		super.refreshCharts();
		// The entry list is reloaded after the charts with the same filter condition, so both show
		// one timespan.
		updateEntryList();
	}

	/**
	 * Updates the title visibility and updates the list data and current modality, selected measurement.
	 */
	private void updateEntryList() {
		updateListTitleVisibility();
		Cursor cursor = getEntryListCursor();
		entryListAdapter.changeCursor(cursor);
	}
	
	/**
	 * Prepares a database cursor that contains the measurements data chosen by the user.
	 * @return a database cursor containing the requested measurements data
	 */
	private Cursor getEntryListCursor() {
		int fieldPosition = EntryMeasurements.getFirstFieldForRow(selectedMeasurement);
		// As in updateSeriesParameters, a double row uses two consecutive fields, and -1 marks a
		// single-value row.
		int secondFieldPosition = isDoubleRowSelected()? fieldPosition + 1 : -1;
		String condition = getFilterCondition();
		return DatabaseCharts.getMeasurementsDataCursor(fieldPosition, secondFieldPosition, condition);
	}
	
	/**
	 * Updates the entry list title visibility according to the current charting modality and measurement 
	 * selected by the user.
	 */
	private void updateListTitleVisibility() {
		boolean doubleRowSelected = isDoubleRowSelected();
		UIToolkit.setNotGone(this, R.id.chart_list_left_label, doubleRowSelected);
		UIToolkit.setNotGone(this, R.id.chart_list_right_label, doubleRowSelected);
		UIToolkit.setNotGone(this, R.id.chart_list_value_label, !doubleRowSelected);
	}
	
	/**
	 * Checks whether the chart legend is visible.
	 * Enhances the base class behaviour by checking whether the current charting modality is measurements.
	 * In that case, it does not allow the legend to be displayed unless a measurement composed of two values 
	 * is selected.
	 * @return true if the legend is visible, otherwise false
	 */
	@Override
	protected boolean legendIsVisible() {
		return (selectedType == CHART_MEASUREMENTS)?
				isDoubleRowSelected() : 
					super.legendIsVisible();
	}
	
	/**
	 * Provides the labels to be displayed in the charting legend corresponding to the series that are 
	 * currently visible according to the system charting modality and the measurements selected by the 
	 * user.
	 * @return the labels corresponding to the visible charts
	 */
	@Override
	protected String[] getLegendLabels() {
		if(selectedType == CHART_MEASUREMENTS){
			Resources resources = getResources();
			String[] labels = resources.getStringArray(R.array.measurement_labels_export);
			int fieldPosition = EntryMeasurements.getFirstFieldForRow(selectedMeasurement);
			// Reads two consecutive labels. This is valid only for a double row, which is the only
			// case where legendIsVisible is true in type 1.
			return new String[] {labels[fieldPosition], labels[fieldPosition + 1]};
		} else {
			return super.getLegendLabels();
		}
	}
	
	/**
	 * Saves several {@link Charts} class attributes.
	 *
	 * @param outState the out state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedMeasurement", selectedMeasurement);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Restores several {@link Charts} class attributes.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getInt returns 0 when the key is missing.
		selectedMeasurement = savedInstanceState.getInt("selectedMeasurement");
	}
	
}
