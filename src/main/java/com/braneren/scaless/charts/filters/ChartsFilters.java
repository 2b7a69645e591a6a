/*
 * Activity base class for chart screens that keeps the filters for the selected chart type and
 * turns them into SQL conditions. selectedType decides which filter counts: a year spinner for
 * CHART_WEIGHT_CHANGE, a date range for the other types, and for CHART_PRESSURE also location and
 * position choices. initializeUI finds the views, sets a default range ending today and fills the
 * years, then builds dateCondition and pressureCondition. Dialog callbacks store their results,
 * rebuild the conditions, call the abstract updateAfterFilterChange and refresh the labels.
 * getFilterCondition gives subclasses the string that fits the current type, and the filter state
 * is saved and restored when the activity is recreated.
 */
package com.braneren.scaless.charts.filters;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseCharts;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.dialogs.dates.DateDialogInterface;
import com.braneren.scaless.dialogs.dates.LimitedDateDialog;
import com.braneren.scaless.main.dialogs.FilterDialog;
import com.braneren.scaless.main.dialogs.FilterDialogInterface;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public abstract class ChartsFilters extends MenuActivity implements FilterDialogInterface, DateDialogInterface
{
	/**
	 * Passed in this order to DateToolkit.getPastDatetime to produce the default start date.
	 */
	private static final int DEFAULT_DAYS_BACK = 0;
	private static final int DEFAULT_MONTHS_BACK = 1;
	
	/**
	 * CHART_WEIGHT and CHART_BMI also serve as the chart type passed to series constructors.
	 */
	public static final int CHART_WEIGHT_CHANGE = 0;
	public static final int CHART_MEASUREMENTS = 1;
	public static final int CHART_PRESSURE = 2;
	public static final int CHART_PULSE = 3;
	public static final int CHART_WEIGHT = 4;
	public static final int CHART_BMI = 5;
	
	protected int selectedType = CHART_WEIGHT;
	
	// layouts
	private View yearSelectionWrapper;
	private View dateSelectionWrapper;
	private View pressureFiltersWrapper;
	
	// weight-change elements
	private Spinner yearsSelection;
	private String[] years;
	/**
	 * -1 means no year has been recorded, and getSelectedYear then returns an empty string.
	 */
	private int selectedYearPosition = -1;
	
	// aggregated chart filters
	protected String dateFrom;
	protected String dateTo;
	
	private Button dateFromButton;
	private Button dateToButton;
	
	// pressure related stuff
	private TextView locationFilter;
	private TextView positionFilter;
	
	/**
	 * These stay null until a filter dialog reports a state or one is restored, and null is
	 * labelled as all.
	 */
	private boolean[] locationFilterState;
	private boolean[] positionFilterState;
	
	// sql conditions
	protected String pressureCondition = "";
	protected String dateCondition = "";
	
	@Override
	protected void initializeUI()
	{
		super.initializeUI();
		// Views have to be found before initFilters writes button texts, and the dates have to be
		// set before the conditions are built from them.
		setupFilters();
		initFilters();
		updateFilterCondition();
	}
	
	private void setupFilters()
	{
		yearSelectionWrapper = findViewById(R.id.chart_year);
		dateSelectionWrapper = findViewById(R.id.date_selection_wrapper);
		pressureFiltersWrapper = findViewById(R.id.chart_pressure_filters);
		
		yearsSelection = findViewById(R.id.year_selection);
		
		dateFromButton = findViewById(R.id.date_selection_from);
		dateToButton = findViewById(R.id.date_selection_to);
		
		locationFilter = findViewById(R.id.chart_location);
		positionFilter = findViewById(R.id.chart_position);
	}
	
	private void initFilters()
	{
		initDates();
		initYears();
		updateFilterLabels();
	}
	
	private void initDates()
	{
		dateTo = DateToolkit.getCurrentDate();
		dateFrom = DateToolkit.getPastDatetime(DEFAULT_DAYS_BACK, DEFAULT_MONTHS_BACK);
		
		updateDateButtons();
	}
	
	private void updateDateButtons()
	{
		String from = DateToolkit.getFormattedDate(dateFrom, this, false);
		dateFromButton.setText(from);
		
		String to = DateToolkit.getFormattedDate(dateTo, this, false);
		dateToButton.setText(to);
	}
	
	private void initYears()
	{
		// fetch years
		years = DatabaseCharts.getWeightChangeYears();
		
		// With no years in the database a single "-" placeholder is shown, the spinner is disabled
		// and no listener is attached.
		boolean dataIsEmpty = years.length < 1;
		
		if (dataIsEmpty)
		{
			years = new String[] { "-" };
		}
		
		// create adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_element, years);
		adapter.setDropDownViewResource(R.layout.spinner_choice);
		yearsSelection.setAdapter(adapter);
		yearsSelection.setEnabled(!dataIsEmpty);
		
		// initialize listeners
		if (!dataIsEmpty)
		{
			// A position kept from earlier is applied again, otherwise the spinner's current
			// position is recorded so a year is available before the user picks one.
			if (selectedYearPosition != -1)
			{
				yearsSelection.setSelection(selectedYearPosition);
			}
			else
			{
				selectedYearPosition = yearsSelection.getSelectedItemPosition();
			}
			
			yearsSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id)
				{
					selectedYearPosition = position;
					updateAfterFilterChange();
				}
				
				@Override public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
	}
	
	public void displayLocationFilterSelection(@SuppressWarnings("unused") View view)
	{
		FilterDialog.showNewInstance(this, FilterDialog.MODE_PRESSURE_LOCATION, locationFilterState);
	}
	
	public void displayPositionFilterSelection(@SuppressWarnings("unused") View view)
	{
		FilterDialog.showNewInstance(this, FilterDialog.MODE_PRESSURE_POSITION, positionFilterState);
	}
	
	@Override
	public void updateFilterState(int filterMode, boolean[] filterSelectionState)
	{
		// Any other mode stores nothing, but the conditions and labels are still rebuilt.
		if (filterMode == FilterDialog.MODE_PRESSURE_LOCATION)
		{
			locationFilterState = filterSelectionState;
		}
		else if (filterMode == FilterDialog.MODE_PRESSURE_POSITION)
		{
			positionFilterState = filterSelectionState;
		}
		
		updateFilterState();
	}
	
	public void displayDateSelection(View view)
	{
		// The clicked button's tag tells the dialog which end of the range it edits.
		String tag = (String) view.getTag();
		LimitedDateDialog.showNewInstance(tag, dateFrom, dateTo, this);
	}
	
	@Override
	public void updateInput(String tag, String value)
	{
		super.updateInput(tag, value);
		
		// Any tag other than TAG_DATE_FROM is treated as the end date.
		if (LimitedDateDialog.TAG_DATE_FROM.equalsIgnoreCase(tag))
		{
			dateFrom = value;
		}
		else
		{
			dateTo = value;
		}
		
		updateDateButtons();
		updateFilterState();
	}
	
	private void updateFilterState()
	{
		updateFilterCondition();
		updateAfterFilterChange();
		updateFilterLabels();
	}
	
	private void updateFilterCondition()
	{
		StringBuilder sb = new StringBuilder();
		// With dateFrom A and dateTo B this reads "date(date) >= date('A') AND date(date) <=
		// date('B')", and both ends are inclusive.
		sb.append("date(date) >= date('").append(dateFrom).
			append("') AND date(date) <= date('").append(dateTo).append("')");
		// dateCondition is taken before the modifier clauses are added, so only pressureCondition
		// carries them.
		dateCondition = sb.toString();
		
		appendModifierCondition(sb, true);
		appendModifierCondition(sb, false);
		
		pressureCondition = sb.toString();
	}
	
	private void appendModifierCondition(StringBuilder sb, boolean locationCondition)
	{
		String columnName = locationCondition ? "modifier1" : "modifier2";
		boolean[] filterSelectionState = locationCondition ? locationFilterState : positionFilterState;
		
		Resources r = getResources();
		// Entry i of this id array matches flag i of the selection state and label i of the
		// matching string array.
		int[] filterValues = r.getIntArray(
			locationCondition ? R.array.measure_location_ids : R.array.measure_position_ids);
		
		String condition =
			DatabaseEntries.getFilterCondition(columnName, filterValues, filterSelectionState);
		
		// When the helper returns an empty condition nothing is appended, so the column is not
		// restricted.
		if (Toolkit.valueNotEmpty(condition))
		{
			sb.append(" AND ").append(condition);
		}
	}
	
	private void updateFilterLabels()
	{
		String location = getFilterChoiceLabels(true);
		locationFilter.setText(location);
		
		String position = getFilterChoiceLabels(false);
		positionFilter.setText(position);
	}
	
	private String getFilterChoiceLabels(boolean locationLabels)
	{
		boolean[] filterSelection = locationLabels ? locationFilterState : positionFilterState;
		
		// No state, or every option checked, means no restriction, so the "all" label is shown.
		if (filterSelection == null || !filterEnabled(filterSelection))
		{
			return getString(R.string.chart_filter_all);
		}
		
		String[] filterLabels = getFilterLabels(locationLabels);
		int totalCount = filterLabels.length;
		Vector<String> filterOptionLabels = new Vector<>(totalCount);
		
		for (int i = 0; i < totalCount; i++)
		{
			if (filterSelection[i])
			{
				filterOptionLabels.add(filterLabels[i]);
			}
		}
		
		// For example, flags true, false, true over three labels join the first and third labels
		// with ", ".
		return TextUtils.join(", ", filterOptionLabels);
	}
	
	private String[] getFilterLabels(boolean labelsForLocations)
	{
		Resources r = getResources();
		return r.getStringArray(
			labelsForLocations ? R.array.measure_location : R.array.measure_position);
	}
	
	/**
	 * Returns true when at least one flag is cleared. An array with every flag set, or an empty
	 * one, returns false.
	 */
	private boolean filterEnabled(boolean[] flags)
	{
		for (boolean flag : flags)
		{
			if (!flag)
			{
				return true;
			}
		}
		
		return false;
	}
	
	protected abstract void updateGraphDisplay();
	
	protected void updateFilterVisibility()
	{
		// Only the weight-change chart uses the year spinner, and every other type shows the date
		// range instead.
		boolean showDateFilter = selectedType != CHART_WEIGHT_CHANGE;
		
		UIToolkit.setNotGone(dateSelectionWrapper, showDateFilter);
		UIToolkit.setNotGone(yearSelectionWrapper, !showDateFilter);
		
		boolean showPressureFilters = selectedType == CHART_PRESSURE;
		UIToolkit.setNotGone(pressureFiltersWrapper, showPressureFilters);
	}
	
	protected String getFilterCondition()
	{
		String filterCondition;
		
		switch (selectedType)
		{
			case CHART_WEIGHT_CHANGE:
			{
				// For weight change the result is the bare year string rather than an SQL
				// fragment.
				filterCondition = getSelectedYear();
				break;
			}
			case CHART_PRESSURE:
			{
				filterCondition = pressureCondition;
				break;
			}
			default:
			{
				filterCondition = dateCondition;
				break;
			}
		}
		
		return filterCondition;
	}
	
	protected String getSelectedYear()
	{
		String year = "";
		
		if (selectedYearPosition != -1)
		{
			year = years[selectedYearPosition];
		}
		
		return year;
	}
	
	public abstract void updateAfterFilterChange();
	
	public void toggleFilterDrawer(View v)
	{
		final View drawer = findViewById(R.id.filter_drawer);
		// The drawer's current visibility decides the direction, so each call flips it.
		boolean displayFilter = drawer.getVisibility() != View.VISIBLE;
		
		if (displayFilter)
		{
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					// The drawer is made visible when the slide-in starts so the motion can be
					// seen, and on slide-out it is hidden only after the animation ends.
					UIToolkit.setNotGone(drawer, true);
				}
				
				@Override public void onAnimationRepeat(Animation animation) {}
				
				@Override public void onAnimationEnd(Animation animation) {}
			});
			drawer.startAnimation(anim);
		}
		else
		{
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override public void onAnimationStart(Animation animation) {}
				
				@Override public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					UIToolkit.setNotGone(drawer, false);
				}
			});
			drawer.startAnimation(anim);
		}
		
		ImageView drawerButton = findViewById(R.id.filter_toggle);
		drawerButton
			.setImageResource(displayFilter ? R.drawable.top_bar_filter_on :
				R.drawable.top_bar_filter_off);
		
		// The graph is updated right away, while the animation is still running.
		updateGraphDisplay();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// These keys have to match the ones read in onRestoreInstanceState.
		outState.putString("dateFrom", dateFrom);
		outState.putString("dateTo", dateTo);
		outState.putInt("selectedYearPosition", selectedYearPosition);
		outState.putBooleanArray("locationFilterState", locationFilterState);
		outState.putBooleanArray("positionFilterState", positionFilterState);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		dateFrom = savedInstanceState.getString("dateFrom");
		dateTo = savedInstanceState.getString("dateTo");
		selectedYearPosition = savedInstanceState.getInt("selectedYearPosition");
		locationFilterState = savedInstanceState.getBooleanArray("locationFilterState");
		positionFilterState = savedInstanceState.getBooleanArray("positionFilterState");
		
		// The restored values replace the ones set during setup, so the buttons, both
		// conditions and the filter labels are rebuilt from them.
		updateDateButtons();
		updateFilterCondition();
		updateFilterLabels();
	}
}
