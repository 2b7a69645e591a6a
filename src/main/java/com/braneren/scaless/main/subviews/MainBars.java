/*
 * Adds the top bar to the main screen: a filter button over entry activity types, date navigation,
 * and a toggle between the entry list and a chart fragment. initializeUI loads the bar views,
 * builds the filter state, puts a fresh chart fragment in place, runs the parent setup, then hides
 * the list so the charts show first. The filter keeps one boolean per activity type.
 * updateFilterSelection turns these flags into the inherited filterCondition, reloads entries and
 * updates the icon. The flags are saved in the instance-state bundle and re-applied on restore.
 * The date buttons move selectedDate relative to currentDate.
 */
package com.braneren.scaless.main.subviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.ChartFragment;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.dialogs.dates.DateDialog;
import com.braneren.scaless.dialogs.dates.DateDialogInterface;
import com.braneren.scaless.main.dialogs.FilterDialog;
import com.braneren.scaless.main.dialogs.FilterDialogInterface;
import com.braneren.scaless.main.entries.EntryTypeAdapter;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Arrays;

abstract public class MainBars extends MainEntries implements FilterDialogInterface, DateDialogInterface
{
    private ImageView  filterButton;
    private ImageView  dayReturnButton;
    private ImageView  daySelectionButton;
    private View       mainListWrapper;
    private ImageView   listToggleButton;

    /**
     * One flag per activity type, in the order of EntryTypeAdapter.getActivtyTypes; true means
     * that type is shown.
     */
    private boolean[]             filterState;

    /**
     * Created anew by addChartFragment; refreshCharts and "filterDate" input are passed on to it.
     */
    protected ChartFragment chartsFragment;

    @Override
    public void initializeUI()
    {
        loadBarViews();
        initFilter();
        // Must run before the list is switched away, because the chart fragment fills the space
        // the list gives up.
        addChartFragment();

        super.initializeUI();

        // display charts
        switchToCharts(null, true);
    }

    private void loadBarViews()
    {
        dayReturnButton       = (ImageView) findViewById(R.id.date_return_button);
        daySelectionButton    = (ImageView) findViewById(R.id.date_selection_button);
        listToggleButton      = (ImageView) findViewById(R.id.main_list_toggle);
        mainListWrapper       = findViewById(R.id.main_list);
    }

    private void initFilter()
    {
        initFilterState();

        filterButton  = (ImageView) findViewById(R.id.filter_button);

        updateFilterImage();
    }

    private void initFilterState()
    {
        // An array that is already set is kept; otherwise every activity type starts enabled.
        if(filterState == null)
        {
            int activityCount       = EntryTypeAdapter.getActivtyTypeCount();
            filterState             = new boolean[activityCount];
            Arrays.fill(filterState, true);
        }
    }

    private void updateFilterImage()
    {
        // The icon shows the "on" state whenever filterCondition is non-empty.
        boolean     filterIsUsed        = Toolkit.valueNotEmpty(filterCondition);
        int         filterImageRes      = filterIsUsed?R.drawable.button_filter_on:R.drawable.button_filter_off;

        filterButton.setImageResource(filterImageRes);
    }

    public void displayFilterSelection(View view)
    {
        // The button works as a toggle: with no condition it opens the dialog with the current
        // flags; with a condition it re-enables every type and rebuilds the condition.
        if(Toolkit.valueIsEmpty(filterCondition))
        {
            FilterDialog.showNewInstance(this, FilterDialog.MODE_ACTIVITY_TYPES, filterState);
        }
        else
        {
            resetFilterState();
        }

    }

    @Override
    public void updateFilterState(int mode, boolean[] filterState)
    {
        // Only MODE_ACTIVITY_TYPES, the mode the filter dialog is opened with, is handled; other
        // modes are ignored.
        switch (mode)
        {
            case FilterDialog.MODE_ACTIVITY_TYPES:

                this.filterState  = filterState;

                updateFilterSelection();

                break;
        }
    }

    private void updateFilterSelection()
    {
        int[]       activityTypes   = EntryTypeAdapter.getActivtyTypes();

        // Builds a condition on column "type" from the activity types paired with their flags;
        // reloadEntires then queries with it.
        this.filterCondition          = DatabaseEntries.getFilterCondition("type", activityTypes, filterState);

        reloadEntires();
        updateFilterImage();
    }

    private void resetFilterState()
    {
        Arrays.fill(filterState, true);

        updateFilterSelection();
    }

    private void addChartFragment()
    {
        FragmentManager fragmentManager     = getSupportFragmentManager();
        // A fragment still registered under the tag is removed in the same transaction that adds
        // the new one, so the container holds only the fresh fragment.
        Fragment        chartFragment       = fragmentManager.findFragmentByTag(ChartFragment.TAG);

        chartsFragment = new ChartFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if(chartFragment != null)
        {
            fragmentTransaction.remove(chartFragment);
        }

        fragmentTransaction.add(R.id.main_fragment_subcontainer, chartsFragment, ChartFragment.TAG);
        fragmentTransaction.commit();
    }

    public void displayDaySelection(View view)
    {
        DateDialog.showNewInstance(selectedDate, this);
    }

    public void navigateBackToPresentDate(View view)
    {
        changeDisplayedDateTo(currentDate);
    }

    protected void changeDisplayedDateTo(String newDate)
    {
        // Picking the date already shown does nothing; comparison ignores case.
        if(!selectedDate.equalsIgnoreCase(newDate))
        {
            // The return button shows only away from today, and the calendar button only on today,
            // so exactly one of the two is visible.
            boolean currentDaySelected    = currentDate.equalsIgnoreCase(newDate);
            dayReturnButton.setVisibility(currentDaySelected ? View.GONE : View.VISIBLE);
            daySelectionButton.setVisibility(currentDaySelected ? View.VISIBLE : View.GONE);

            selectedDate    = newDate;
            reloadDailyData();
        }
    }

    @Override
    protected void prepareListView()
    {
        super.prepareListView();
        updateDayDisplay();
    }

    protected void updateDayDisplay()
    {
        String formattedDate        = DateToolkit.getFormattedDate(selectedDate, this);
        String convertedDateString  = formattedDate.toUpperCase(Toolkit.getLocale());
    }

    @Override
    public void updateInput(String tag, String input)
    {
        // The tag tells the day dialog's result from the chart's filter-date result; any other tag
        // is ignored.
        if("dateDialog".equalsIgnoreCase(tag))
        {
            changeDisplayedDateTo(input);
        }
        else if("filterDate".equalsIgnoreCase(tag))
        {
            chartsFragment.updateFilterDate(input);
        }
    }

    // list and chart selection

    public void toggleListAndChart(View view)
    {
        // List visibility decides the direction: a hidden list slides in, a visible one slides
        // out.
        if(mainListWrapper.getVisibility() != View.VISIBLE )
        {
            switchToList(view);
        }
        else
        {
            switchToCharts(view, false);
        }
    }

    public void switchToList(View view)
    {
        if(mainListWrapper.getVisibility() != View.VISIBLE )
        {
            Animation slideIn    = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);

            slideIn.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // The list is made visible when the animation starts, so the slide-in can be
                    // seen.
                    UIToolkit.setNotGone(mainListWrapper, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation){}

                @Override
                public void onAnimationEnd(Animation animation){}
            });

            mainListWrapper.startAnimation(slideIn);

            // The toggle icon shows the chart symbol while the list is up, pointing to the other
            // view.
            listToggleButton.setImageResource(R.drawable.button_chart_off);
        }
    }

    public void switchToCharts(View view, boolean instant)
    {
        if(mainListWrapper.getVisibility() == View.VISIBLE )
        {
            Animation slideOut   = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);

            // For the first display the slide-out lasts one millisecond, so the list disappears at
            // once but still passes through the listener that hides it.
            if(instant)
                slideOut.setDuration(1);

            slideOut.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list is hidden only after the slide-out ends; hiding it earlier would
                    // cut off the animation.
                    UIToolkit.setNotGone(mainListWrapper, false);
                }
            });

            mainListWrapper.startAnimation(slideOut);

            listToggleButton.setImageResource(R.drawable.button_chart_on);
        }
    }

    @Override
    protected void refreshCharts()
    {
        chartsFragment.refreshCharts();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the flags rather than the condition; the condition is rebuilt from them on
        // restore.
        outState.putBooleanArray("filterState", filterState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        this.filterState    = savedInstanceState.getBooleanArray("filterState");

        // Re-applying through updateFilterState rebuilds the condition, reloads entries and
        // updates the filter icon to match the restored flags.
        updateFilterState(FilterDialog.MODE_ACTIVITY_TYPES, this.filterState);
    }
}
