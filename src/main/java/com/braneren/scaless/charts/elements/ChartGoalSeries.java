package com.braneren.scaless.charts.elements;

import android.content.res.Resources;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.filters.ChartsFilters;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;

import java.util.Date;

import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Goal line for the weight chart. It either joins the plan's start and finish points or
 * draws a flat line at the finish weight.
 */
public class ChartGoalSeries extends ChartSeries {
	
	private static final long serialVersionUID = -3585244577489034094L;
	private boolean goalTargetLine = false;

	public ChartGoalSeries(boolean goalTargetLine) {
		// The super constructor already calls the overridden update() while goalTargetLine is
		// still false, so start and goal points are loaded in both modes. Target-line mode then
		// clears them and reloads.
		super(ChartsFilters.CHART_WEIGHT);
        this.goalTargetLine = goalTargetLine;
        if (goalTargetLine) {
            update();
        }
	}
	
	@Override
	public void update() {
		clear();
        if (!goalTargetLine) {
            updateStartAndGoal();
		} else {
            updateFromRange();
		}
	}

	private void updateStartAndGoal() {
		if (UserManager.userPlanPresent()) {
			UserPlan userPlan = UserManager.getUserPlan();
			
			// Add start.
			Date start = DateToolkit.getDatetimeFromString(userPlan.startDate + " 00:00");
			add(start, userPlan.startWeight);
			
			// Add goal.
			Date goal = DateToolkit.getDatetimeFromString(userPlan.finishDate + " 00:00");
			add(goal, userPlan.finishWeight);
		}
	}

	private void updateFromRange() {
		if (UserManager.userPlanPresent()) {
			// Spans from 1 ms after the epoch to now at the finish weight, so the flat line covers
			// any plotted date range.
			Date startDate = new Date(1);
			Date goalDate = new Date(System.currentTimeMillis());
			UserPlan userPlan = UserManager.getUserPlan();
			add(startDate, userPlan.finishWeight);
			add(goalDate, userPlan.finishWeight);
		}
		
	}
	
	@Override
	public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent) {
		Resources resources = parent.getResources();
		XYSeriesRenderer seriesRenderer = super.getSeriesRenderer(parent);
		
		// Disable the value display & use proper color.
		seriesRenderer.setDisplayChartValues(false);
		int color = parent.getResColor(R.color.chart_goal); 
		seriesRenderer.setColor(color);
		
		// Change line width.
		int lineWidth = resources.getDimensionPixelSize(R.dimen.chart_line_width_goal);
		if (goalTargetLine) {
            // The flat target line is drawn without point markers.
            seriesRenderer.mPointSize = 0.0f;
            seriesRenderer.setInfinity(2);
		} else {
			// Only SIZE_SMALL (0) keeps the plain goal line width and the small secondary points.
			// Every other size uses the dashed line width.
			boolean reducedSize = seriesSize == SIZE_SMALL;
			if (!reducedSize) {
				lineWidth = resources.getDimensionPixelSize(R.dimen.chart_goal_dash_line_width);
			}
	        int primaryPointSize = resources.getDimensionPixelSize(R.dimen.chart_point_size_center);
			seriesRenderer.setPrimaryPointOverride(parent, R.color.chart_point_yellow, primaryPointSize);
	        int secondaryPointSize = resources.getDimensionPixelSize(reducedSize ? R.dimen.chart_point_size_small : R.dimen.chart_point_size);
			seriesRenderer.setSecondaryPointOverride(parent, R.color.chart_point_orange, secondaryPointSize);
			seriesRenderer.setStroke(BasicStroke.DASHED);
		}
        seriesRenderer.setLineWidth(lineWidth);
		return seriesRenderer;
	}

}
