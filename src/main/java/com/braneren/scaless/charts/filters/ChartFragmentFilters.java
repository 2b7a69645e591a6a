/*
 * Fragment base class that limits how far back its charts reach, using a spinner with 7, 14, 30
 * and 60 day options plus a final by-date entry. setupFilters needs the fragment's view to exist;
 * it fills the spinner, corrects the selection, wires the listeners and builds filterCondition, an
 * SQL fragment on the date column. Choosing a day span rebuilds the condition and calls the
 * subclass's refreshCharts, while choosing the by-date entry opens a DateDialog tagged
 * FILTER_DATE_TAG whose result comes back through updateFilterDate. saveFilterState and
 * restoreFilterState carry the selection and date through a Bundle.
 */
package com.braneren.scaless.charts.filters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.braneren.scaless.R;
import com.braneren.scaless.dialogs.dates.DateDialog;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.ui.SelectableSpinner;

public abstract class ChartFragmentFilters extends Fragment
{
	public static final int		FILTER_UNDEFINED	= -1;
	public static final String	FILTER_DATE_TAG		= "filterDate";
	
	/**
	 * Spinner positions 0 to 3 index this array, and the by-date entry sits at position
	 * FILTER_VALUES.length, which is 4.
	 */
	protected static final int[]	FILTER_VALUES	= { 7, 14, 30, 60 };
	private String					filterDate		= "";
	protected String				filterCondition	= "";
	protected int					filterSelection	= FILTER_UNDEFINED;
	
	protected void setupFilters()
	{
		View view = getView();
		SelectableSpinner filterSelectionSpinnerView = view.findViewById(R.id.graph_filter_selection);
		
		ArrayAdapter<String> adapter = getFilterAdapter();
		filterSelectionSpinnerView.setAdapter(adapter);
		// The selection is corrected before setSelection, because FILTER_UNDEFINED (-1) is not a
		// valid spinner position.
		updateSelection(adapter);
		filterSelectionSpinnerView.setSelection(filterSelection);
		
		AdapterView.OnItemSelectedListener listener = getFilterSelectionListener();
		filterSelectionSpinnerView.setOnItemSelectedListener(listener);
		
		// The by-date label is the last item added by getFilterAdapter, so its position is the
		// item count minus one (4 here).
		int filterByDatePosition = adapter.getCount() - 1;
		filterSelectionSpinnerView.setMultiSelectPosition(filterByDatePosition);
		
		Button filterSelectionLabel = view.findViewById(R.id.graph_filter_selection_label);
		filterSelectionLabel.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				displayChartFilterSelection();
			}
		});
		
		updateFilterCondition();
	}
	
	private void displayChartFilterSelection()
	{
		View view = getView();
		SelectableSpinner filterSelectionSpinnerView = view.findViewById(R.id.graph_filter_selection);
		filterSelectionSpinnerView.performClick();
	}
	
	private ArrayAdapter<String> getFilterAdapter()
	{
		Activity parent = getActivity();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(parent, R.layout.spinner_element);
		adapter.setDropDownViewResource(R.layout.spinner_choice_centered);
		
		for (int element : FILTER_VALUES)
		{
			String label = getString(R.string.chart_filter_template, element);
			adapter.add(label);
		}
		
		String byDateLabel = getString(R.string.chart_filter_date);
		adapter.add(byDateLabel);
		
		return adapter;
	}
	
	private void updateSelection(ArrayAdapter<String> adapter)
	{
		int elementsCount = adapter.getCount();
		int maxPosition = elementsCount - 1;
		
		if (filterSelection == FILTER_UNDEFINED)
		{
			// With four values this gives 2, so the 30-day option is the default.
			filterSelection = FILTER_VALUES.length / 2;
		}
		else if (filterSelection > maxPosition)
		{
			// A stored position past the end of the list is clamped to the last entry, the by-date
			// option.
			filterSelection = maxPosition;
		}
	}
	
	private AdapterView.OnItemSelectedListener getFilterSelectionListener()
	{
		return new AdapterView.OnItemSelectedListener()
		{
			@Override public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
			{
				filterSelection = position;
				
				// The check reads filterSelection, so it has to be assigned first.
				if (filterByDateSelected())
				{
					FragmentActivity parent = getActivity();
					DateDialog.showNewInstance(filterDate, FILTER_DATE_TAG, parent);
				}
				else
				{
					updateFilters();
				}
			}
			
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		};
	}
	
	protected boolean filterByDateSelected()
	{
		// Any position from 4 upward counts as the by-date entry.
		return filterSelection >= FILTER_VALUES.length;
	}
	
	private void updateFilters()
	{
		updateFilterCondition();
		refreshCharts();
	}
	
	private void updateFilterCondition()
	{
		filterCondition = "";
		
		if (filterByDateSelected())
		{
			// With no date chosen yet, the condition stays empty, so the date is not restricted.
			if (Toolkit.valueNotEmpty(filterDate))
			{
				filterCondition = "date(date) >= date('" + filterDate + "')";
			}
		}
		else if (filterSelection != FILTER_UNDEFINED)
		{
			int daysPast = FILTER_VALUES[filterSelection];
			// For example, position 1 yields "date(date) >= date('now','-14 day')".
			filterCondition = "date(date) >= date('now','-" + daysPast + " day')";
		}
	}
	
	public abstract void refreshCharts();
	
	public void updateFilterDate(String newFilterDate)
	{
		filterDate = newFilterDate;
		updateFilters();
	}
	
	protected int getFilterDaysCount()
	{
		// 30 days is the result when nothing is selected.
		int n = 30;
		
		if (filterByDateSelected())
		{
			String today = DateToolkit.getCurrentDate();
			long daysCount = DateToolkit.getDaysBetweenDates(filterDate, today);
			// The span runs from the chosen date to today and is never less than 7, so a date
			// three days back still gives 7.
			n = (int) Math.max(daysCount, 7);
		}
		else if (filterSelection != FILTER_UNDEFINED)
		{
			n = FILTER_VALUES[filterSelection];
		}
		
		return n;
	}
	
	public void saveFilterState(Bundle bundle)
	{
		bundle.putInt("filterSelection", filterSelection);
		bundle.putString(FILTER_DATE_TAG, filterDate);
	}
	
	public void restoreFilterState(Bundle bundle)
	{
		// A null bundle leaves the current selection and date unchanged.
		if (bundle != null)
		{
			if (bundle.containsKey(FILTER_DATE_TAG))
			{
				filterDate = bundle.getString(FILTER_DATE_TAG);
			}
			
			if (bundle.containsKey("filterSelection"))
			{
				filterSelection = bundle.getInt("filterSelection");
			}
		}
	}
}
