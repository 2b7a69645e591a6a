/*
 * Shows the user's current plan as a compact time chart, with today, start and finish marker views
 * placed above and below it. When a plan exists, initializeUI fills the marker labels, builds an
 * axis-less, non-zooming chart and adds the weight, goal and today series; without a plan the
 * sections are hidden and graph stays null, so onResume changes nothing. Marker placement follows
 * the renderer: handlers attached to the goal and today series renderers receive position lists
 * and use them as left margins for the marker views. onResume reloads labels and series data,
 * recomputes ranges and repaints.
 */
package com.braneren.scaless.badges;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.ChartRangeCalculator;
import com.braneren.scaless.charts.ChartRenderer;
import com.braneren.scaless.charts.elements.ChartGoalSeries;
import com.braneren.scaless.charts.elements.ChartSeries;
import com.braneren.scaless.charts.elements.ChartTodaySeries;
import com.braneren.scaless.charts.elements.ChartWeightSeries;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.templates.MenuListActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class BadgesChart extends MenuListActivity {

    /**
     * Share of the plan length shown before the start date when an earlier weigh-in exists; see
     * getFilterCondition.
     */
    private static final float START_DATE_MODIFIER = 0.2f;

    private XYMultipleSeriesDataset chartDataset = new XYMultipleSeriesDataset();

    private ChartGoalSeries goalSeries = new ChartGoalSeries(false);
    private ChartTodaySeries todaySeries = new ChartTodaySeries();
    private ChartWeightSeries weightSeries = new ChartWeightSeries();

    private ChartRenderer chartRenderer;
    /**
     * Stays null until createGraphs runs; refreshCharts uses that to tell whether the chart was
     * built.
     */
    private GraphicalView graph = null;

    private ChartRangeCalculator rangeCalculator;

    @Override
    protected void initializeUI() {
        super.initializeUI();
        initBadgesChart();
    }

    /**
     * All four sections are shown or hidden together by plan presence, and marker views are looked
     * up and the chart built only when a plan exists.
     */
    private void initBadgesChart() {
        boolean userPlanIsPresent = UserManager.userPlanPresent();

        UIToolkit.setNotGone(this, R.id.badge_current_target, userPlanIsPresent);
        UIToolkit.setNotGone(this, R.id.badge_chart_wrapper, userPlanIsPresent);

        UIToolkit.setNotGone(this, R.id.badge_top_wrapper, userPlanIsPresent);
        UIToolkit.setNotGone(this, R.id.badge_bottom_wrapper, userPlanIsPresent);

        if (userPlanIsPresent) {
            loadMarkerViews();
            displayBadgesChart();
        }
    }

    private void loadMarkerViews() {
        markerWrapperTop = (RelativeLayout) findViewById(R.id.badge_top_wrapper);
        markerWrapperBottom = (RelativeLayout) findViewById(R.id.badge_bottom_wrapper);

        markerToday = findViewById(R.id.badge_marker_today);
        markerStart = findViewById(R.id.badge_marker_start);
        markerFinish = findViewById(R.id.badge_marker_finish);

        // Marker views are stored before displayBadgesChart attaches the handlers that move them.
        updateMarkerViews();
    }

    private void updateMarkerViews() {
        EntryWeight weightEntry = DatabaseEntries.getMostRecentWeightEntry();
        setFormattedMarkerValue(R.id.badge_marker_today_value, weightEntry.weight);

        UserPlan userPlan = UserManager.getUserPlan();

        setFormattedMarkerValue(R.id.badge_marker_start_value, userPlan.startWeight);
        setFormattedMarkerValue(R.id.badge_marker_finish_value, userPlan.finishWeight);

        // Example: a plan from 90 to 84 over 42 days gives a change of -6 and the label "<current
        // target text> <formatted -6>/42 <total rate text>"; a planned gain gets a leading "+".
        float plannedWeightChange = userPlan.finishWeight - userPlan.startWeight;

        String weightChangeText = Toolkit.getFormattedWeightWithUnit(plannedWeightChange);

        if (plannedWeightChange > 0) {
            weightChangeText = "+" + weightChangeText;
        }

        long planDaysCount = DateToolkit.getDaysBetweenDates(userPlan.startDate, userPlan.finishDate);

        String goalDaysText = Long.toString(planDaysCount) + " " + getString(R.string.weight_weekly_change_total_rate);

        String currentTargetLabel = getString(R.string.badge_current_target) + " " + weightChangeText + "/"
                + goalDaysText;

        UIToolkit.setText(this, R.id.badge_current_target, currentTargetLabel);
    }

    private void setFormattedMarkerValue(int viewId, float value) {
        String formattedValue = Toolkit.getFormattedWeightWithUnit(value);
        UIToolkit.setText(this, viewId, formattedValue);
    }

    /**
     * The renderer must exist first because createGraphs hands it to the chart view.
     */
    private void displayBadgesChart() {
        createRenderer();
        createGraphs();

        weightSeries.setSeriesSize(ChartSeries.SIZE_SMALL);
        goalSeries.setSeriesSize(ChartSeries.SIZE_SMALL);

        String filterCondition = getFilterCondition();
        // todaySeries gets its data only in refreshCharts, not here.
        weightSeries.update(filterCondition);

        addWeightSeries(weightSeries);
        addSeries(goalSeries, goalSeriesHander);
        addSeries(todaySeries, todaySeriesHander);

        updateChartRanges();
    }

    /**
     * Builds an SQLite filter on the date column. With no entry before the plan start the offset
     * is 0, so the chart begins at the start date. Otherwise the offset is the largest of 20% of
     * the plan length, the days back to the entry found before the start plus one, and 1. Example:
     * a 100-day plan whose earlier entry is 5 days before the start gives max(20, 6, 1) = 20, so
     * "date(date) >= date('<start>','-20 day')".
     */
    private String getFilterCondition() {
        UserPlan userPlan = UserManager.getUserPlan();

        String planStart = userPlan.startDate;

        EntryWeight firstEntryBefore = DatabaseEntries.getFirstDateEntryBefore(planStart);

        long modifierDays = 0;

        if (firstEntryBefore != null) {
            long planLength = DateToolkit.getDaysBetweenDates(planStart, userPlan.finishDate);

            // The cast truncates: a 13-day plan gives 2.6, so 2 days.
            modifierDays = (int) (planLength * START_DATE_MODIFIER);

            long minimalDaysForPriorEntry = DateToolkit
                    .getDaysBetweenDates(firstEntryBefore.date, planStart) + 1;

            // The extra day in minimalDaysForPriorEntry keeps that earlier entry inside the range,
            // and the outer max keeps the offset at least one day.
            modifierDays = Math.max(Math.max(modifierDays, minimalDaysForPriorEntry), 1);
        }

        return "date(date) >= date('" + planStart + "','-" + modifierDays + " day')";
    }

    private void createRenderer() {
        // Creating a renderer for the chart
        chartRenderer = new ChartRenderer();
        chartRenderer.prepare(this);

        // The Y range is set by rangeCalculator instead of autoscaling.
        chartRenderer.setYAxisAutoscaling(false);

        chartRenderer.setShowGrid(false);

        chartRenderer.setShowAxes(false);
        chartRenderer.setShowLabels(false);

        // Four zero margins, so the plot uses the whole view.
        chartRenderer.setMargins(new int[4]);

        chartRenderer.setZoomEnabled(false);
        // Turns zoom off both as a whole and on each axis.
        chartRenderer.setZoomEnabled(false, false);

        // The calculator keeps the renderer so updateChartRanges can set its ranges.
        rangeCalculator = new ChartRangeCalculator(chartRenderer);
    }

    private void createGraphs() {
        LinearLayout root = (LinearLayout) findViewById(R.id.badge_chart_wrapper);

        // Creating the chart view
        graph = ChartFactory.getTimeChartView(
                this, chartDataset, chartRenderer, DateToolkit.CHART_FORMAT);

        root.addView(graph);
    }

    // Positions the today marker above the chart point reported by the renderer
    private Handler todaySeriesHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages whose what equals 4242 are handled; returning false for others lets
            // the Handler's own handleMessage see them.
            boolean processed = (msg.what == 4242);

            if (processed) {
                @SuppressWarnings("unchecked")
                List<Float> points = (List<Float>) msg.obj;

                // The first list entry is used as the horizontal centre of the today marker.
                float position = points.get(0);
                moveView(markerWrapperTop, markerToday, position);
            }

            return processed;
        }
    });

    // Positions the start and finish markers below the goal series points
    private Handler goalSeriesHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean processed = (msg.what == 4242);

            if (processed) {
                @SuppressWarnings("unchecked")
                List<Float> points = (List<Float>) msg.obj;

                // Indexes 0 and 2 give the start and finish centres, so the list must hold at
                // least three entries.
                float startPosition = points.get(0);
                moveView(markerWrapperBottom, markerStart, startPosition);

                float endPosition = points.get(2);
                moveView(markerWrapperBottom, markerFinish, endPosition);
            }

            return processed;
        }
    });

    /**
     * Each series and its renderer are appended together, because achartengine pairs them by
     * index; the handler is optional, and both goal and today series pass one here.
     */
    private void addSeries(ChartSeries series, Handler pointsHandler) {
        chartDataset.addSeries(series);
        XYSeriesRenderer seriesRenderer = series.getSeriesRenderer(this);

        if (pointsHandler != null) {
            seriesRenderer.setPointsHandler(pointsHandler);
        }

        chartRenderer.addSeriesRenderer(seriesRenderer);
    }

    /**
     * Sets a left margin that centres targetView on center. Example: center 120 and width 40 give
     * a margin of 100. Before the view is measured its width is 0, so its left edge sits at
     * center. The cast needs targetView to carry RelativeLayout parameters.
     */
    private void moveView(RelativeLayout parentView, View targetView, float center) {
        int offset = (int) (center - targetView.getWidth() / 2);

        // After removal and re-adding with the new margins, targetView is the last child of
        // parentView.
        parentView.removeView(targetView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        params.setMargins(offset, 0, 0, 0);

        targetView.setLayoutParams(params);

        parentView.addView(targetView);
    }

    private void addWeightSeries(ChartWeightSeries series) {
        chartDataset.addSeries(series);
        // The weight series gets its primary renderer and no points handler.
        XYSeriesRenderer seriesRenderer = series.getPrimarySeriesRenderer(this, true);

        chartRenderer.addSeriesRenderer(seriesRenderer);
    }

    private void updateChartRanges() {
        rangeCalculator.updateBadgesChartRanges(weightSeries, goalSeries);
    }

    /**
     * Set in loadMarkerViews and left null without a plan; the handlers that read them are
     * attached only after they are set.
     */
    private RelativeLayout markerWrapperTop;
    private RelativeLayout markerWrapperBottom;

    private View markerToday;
    private View markerStart;
    private View markerFinish;

    @Override
    public void onResume() {
        super.onResume();
        refreshCharts();
    }

    /**
     * The goal series is updated before its lowest Y is read for the today series, and ranges are
     * computed only after all three series hold new data, then the chart repaints.
     */
    private void refreshCharts() {
        if (graph != null) {
            updateMarkerViews();

            goalSeries.update();

            String filterCondition = getFilterCondition();
            weightSeries.update(filterCondition);

            double safeValue = goalSeries.getMinY();
            todaySeries.update(safeValue);

            updateChartRanges();

            graph.repaint();
        }
    }
}
