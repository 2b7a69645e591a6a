/*
 * Shows the weight chart, with goal and target-weight series, and a summary of BMI, current
 * weight, weight remaining, goal weight, days left and short and long range changes. The chart is
 * built on the first show(), which onViewCreated calls; each show() or refreshCharts reloads the
 * series using the filter condition inherited from ChartFragmentFilters, recomputes ranges,
 * repaints, toggles an empty-state filler and rewrites the summary. User parameters for the BMI
 * are loaded in onResume, or on the first summary if still missing. Tapping the goal area opens
 * the plan badges screen or the plan wizard.
 */
package com.braneren.scaless.charts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braneren.scaless.R;
import com.braneren.scaless.badges.Badges;
import com.braneren.scaless.charts.elements.ChartGoalSeries;
import com.braneren.scaless.charts.elements.ChartSeries;
import com.braneren.scaless.charts.elements.ChartWeightSeries;
import com.braneren.scaless.charts.filters.ChartFragmentFilters;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.wizards.plan.BMICalculator;
import com.braneren.scaless.wizards.plan.BMIData;
import com.braneren.templates.DefaultActivity;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartFragment extends ChartFragmentFilters {

    public static final String TAG = "ChartFragment";

    /**
     * Each pair is passed as the two arguments of getWeightDataForDateRanges, the first pair for
     * the short summary and the second for the long one.
     */
    private static final int[] WEIGHT_CHANGE_SHORT_RANGE = {7, 14};
    private static final int[] WEIGHT_CHANGE_LONG_RANGE = {30, -1};

    /**
     * Order matters: index 0 holds the weight change text, 1 the days text, and 2 the wrapper
     * shown or hidden together with index 0.
     */
    private static final int[] WEIGHT_CHANGE_SHORT_FIELDS = {R.id.graph_summary_short,
            R.id.graph_summary_short_days, R.id.graph_summary_short_wrapper};

    private static final int[] WEIGHT_CHANGE_LONG_FIELDS = {R.id.graph_summary_long,
            R.id.graph_summary_long_days, R.id.graph_summary_long_wrapper};

    /**
     * Stored in onViewCreated; isDisplayed, hide, show and the summary methods read it, so none
     * may run before then.
     */
    protected View view;

    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    private ChartGoalSeries goalSeries = new ChartGoalSeries(false);
    /**
     * true marks the target weight series and false the goal series.
     */
    private ChartGoalSeries targetWeightSeries = new ChartGoalSeries(true);
    private ChartWeightSeries weightSeries = new ChartWeightSeries();

    private ChartRenderer chartRenderer;

    private GraphicalView graph = null;

    private ChartRangeCalculator rangeCalculator;

    private UserParameters userParameters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        // By now getView() returns the inflated layout, which createGraphs looks up graph_root in.
        show();
    }

    public boolean isDisplayed() {
        return this.view.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        this.view.setVisibility(View.GONE);
    }

    public void show() {
        this.view.setVisibility(View.VISIBLE);

        // Charts are built only while graph is null, so repeated show() calls just refresh.
        if (graph == null) {
            initializeCharts();
        }

        refreshCharts();
    }

    protected void initializeCharts() {
        // Series stay empty after initializeCharts; show() calls refreshCharts right after it to
        // load them.
        setupFilters();

        createRenderer();
        createGraphs();

        addWeightSeries(weightSeries);

        addSeries(goalSeries);
        addSeries(targetWeightSeries);

        updateChartRanges();

        updateGraphSummary();
    }

    private void createRenderer() {
        // Creating a renderer for the chart
        chartRenderer = new ChartRenderer();
        DefaultActivity parent = (DefaultActivity) getActivity();

        chartRenderer.prepare(parent);
        chartRenderer.setYAxisAutoscaling(false);

        // Screens of 160 dpi or lower get an axis width override.
        if (UIToolkit.getDPI(parent) <= 160) {
            chartRenderer.setAxisWidthOverride(0.4f);
        }

        rangeCalculator = new ChartRangeCalculator(chartRenderer);
    }

    private void createGraphs() {
        View view = getView();
        LinearLayout root = (LinearLayout) view.findViewById(R.id.graph_root);

        // Creating the chart view
        FragmentActivity parent = getActivity();
        graph = ChartFactory.getTimeChartView(
                parent, dataset, chartRenderer, DateToolkit.CHART_FORMAT);

        root.addView(graph);
    }

    /**
     * Dataset and renderer grow together so achartengine pairs each series with its renderer by
     * index.
     */
    private void addSeries(ChartSeries series) {
        dataset.addSeries(series);

        DefaultActivity parent = (DefaultActivity) getActivity();
        XYSeriesRenderer seriesRenderer = series.getSeriesRenderer(parent);

        chartRenderer.addSeriesRenderer(seriesRenderer);
    }

    private void addWeightSeries(ChartWeightSeries series) {
        DefaultActivity parent = (DefaultActivity) getActivity();

        dataset.addSeries(series);
        XYSeriesRenderer seriesRenderer = series.getPrimarySeriesRenderer(parent, true);

        chartRenderer.addSeriesRenderer(seriesRenderer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so the BMI uses current parameters.
        updateUserParameters();
    }

    private void updateUserParameters() {
        Activity parent = getActivity();
        userParameters = UserManager.getUserParameters(parent);
    }

    /**
     * Does nothing until the chart is built. Series are updated before ranges are computed, and
     * the filler check runs after the updates so it counts fresh points.
     */
    @Override
    public void refreshCharts() {
        if (graph != null) {
            goalSeries.update();
            weightSeries.update(filterCondition);
            targetWeightSeries.update();

            updateChartRanges();

            graph.repaint();

            updateEmptyChartFiller();

            updateGraphSummary();
        }
    }

    /**
     * Example: zero points across all three series hides graph_root and shows graph_filler; any
     * point reverses that.
     */
    private void updateEmptyChartFiller() {
        int totalPointCount = goalSeries.getItemCount();
        totalPointCount += weightSeries.getItemCount();
        totalPointCount += targetWeightSeries.getItemCount();

        View view = getView();

        UIToolkit.setNotGone(view, R.id.graph_root, totalPointCount != 0);
        UIToolkit.setNotGone(view, R.id.graph_filler, totalPointCount == 0);
    }

    private void updateGraphSummary() {
        updateGraphDates();
        updateGraphPlan();

        setGoalOnClickListener();
    }

    private void setGoalOnClickListener() {
        View goalView = this.view.findViewById(R.id.graph_summary_goal);
        goalView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                navigateToGoalActivity();
            }
        });
    }

    /**
     * A present plan leads to Badges, otherwise to the plan wizard; the host activity is finished
     * after the new one starts.
     */
    private void navigateToGoalActivity() {
        Activity parent = getActivity();

        Intent intent = UserManager.userPlanPresent() ?
                new Intent(parent, Badges.class) : MenuActivity.getPlanWizardIntent(parent);

        parent.startActivity(intent);
        parent.finish();
    }

    private void updateGraphDates() {
        UIToolkit.setSeparatorDate(view.findViewById(R.id.graph_separator_row), null);
    }

    /**
     * Without a weight entry every field keeps "-" and the empty days text hides the goal days
     * view; without a plan only BMI and current weight are filled.
     */
    private void updateGraphPlan() {
        if (userParameters == null) {
            updateUserParameters();
        }

        EntryWeight mostRecentWeightEntry = DatabaseEntries.getMostRecentWeightEntry();

        String bmiText = "-";
        String currentWeightText = "-";
        String remainingWeightText = "-";
        String goalWeightText = "-";
        String goalDaysText = "";

        float currentWeight = -1.0f;

        if (mostRecentWeightEntry != null) {
            currentWeight = mostRecentWeightEntry.weight;
            currentWeightText = Toolkit.getFormattedWeightWithUnit(currentWeight);

            BMIData bmiData = BMICalculator.calculateBMI(userParameters, currentWeight);
            bmiText = bmiData.getFormattedBMI();

            UserPlan userPlan = UserManager.getUserPlan();

            if (userPlan != null) {
                // Example: goal 75 and current 80 give -5; goal 85 gives "+" before the formatted
                // 5.
                float remainingWeight = userPlan.finishWeight - currentWeight;

                remainingWeightText = Toolkit.getFormattedWeightWithUnit(remainingWeight);
                remainingWeightText = (remainingWeight > 0) ? "+" + remainingWeightText : remainingWeightText;

                goalWeightText = Toolkit.getFormattedWeightWithUnit(userPlan.finishWeight);

                long goalDays = DateToolkit.getDaysUntil(userPlan.finishDate);
                goalDaysText = Long.toString(goalDays) + " " + getString(R.string.statistics_unit_day);
            }
        }

        updateSummaryWeightChange(currentWeight, false);
        updateSummaryWeightChange(currentWeight, true);

        UIToolkit.setText(view, R.id.graph_summary_bmi, bmiText);
        UIToolkit.setText(view, R.id.graph_summary_weight, currentWeightText);

        UIToolkit.setText(view, R.id.graph_summary_weight_remaining, remainingWeightText);
        UIToolkit.setText(view, R.id.graph_summary_goal_weight, goalWeightText);

        UIToolkit.setNotGone(view, R.id.graph_summary_goal_days, Toolkit.valueNotEmpty(goalDaysText));
        UIToolkit.setText(view, R.id.graph_summary_goal_days, goalDaysText);
    }

    private void updateSummaryWeightChange(float currentWeight, boolean forShortRange) {
        int[] fieldIds = forShortRange ? WEIGHT_CHANGE_SHORT_FIELDS : WEIGHT_CHANGE_LONG_FIELDS;
        int[] ranges = forShortRange ? WEIGHT_CHANGE_SHORT_RANGE : WEIGHT_CHANGE_LONG_RANGE;

        float[] data = null;

        // -1.0f marks a missing current weight, so the database is not queried and both range
        // fields stay hidden.
        if (currentWeight != -1.0f) {
            data = DatabaseEntries.getWeightDataForDateRanges(ranges[0], ranges[1]);
        }

        // -1.0f in either element means no data for that range.
        boolean hasData = (data != null) && (data[0] != -1.0f) && (data[1] != -1.0f);

        if (hasData) {
            String daysText = "-" + Toolkit.getShortFormattedFloat(data[0]);
            UIToolkit.setText(view, fieldIds[1], daysText);

            // Example: current 80 and 82 at the range start give -2, shown without "+".
            float weightChange = currentWeight - data[1];
            String weightChangeText = Toolkit.getFormattedWeightWithUnit(weightChange);
            weightChangeText = (weightChange > 0) ? "+" + weightChangeText : weightChangeText;

            UIToolkit.setText(view, fieldIds[0], weightChangeText);
        }

        UIToolkit.setNotGone(view, fieldIds[0], hasData);
        UIToolkit.setNotGone(view, fieldIds[2], hasData);
    }

    private void updateChartRanges() {
        // The day count comes from the active filter and is passed with both series to set the
        // chart ranges.
        int daysCount = getFilterDaysCount();
        rangeCalculator.updateWeightChartRanges(weightSeries, goalSeries, daysCount);
    }
}
