/*
 * Builds one range per month of a year from DatabaseCharts weight changes, keeping only gains when
 * high is true and only losses otherwise. update fills the points, and isEmpty reports whether any
 * month matched.
 */
package com.braneren.scaless.charts.elements;

import android.content.res.Resources;
import android.graphics.Paint;

import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseCharts;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.Toolkit;

import java.util.Calendar;

import org.achartengine.model.RangeCategorySeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartChangeSeries extends RangeCategorySeries {
	
	private static final long serialVersionUID = 1204799730536136783L;
	/**
	 * True keeps gains and false keeps losses; the value is fixed at construction.
	 */
	private boolean high = false;
	private int validPointsCount = 0;

	public ChartChangeSeries(boolean high) {
		super("Pomiary");
		this.high = high;
		// Loads the current year straight away.
		update();
	}

	public void update() {
		update("");
	}
	public void update(String year) {
		clear();
		validPointsCount = 0;
		Calendar calendar = Calendar.getInstance();
		String currentYear = Integer.toString(calendar.get(Calendar.YEAR));
		boolean isCurrentYear;
		if (Toolkit.valueIsEmpty(year)) {
			year = currentYear;
			isCurrentYear = true;
		} else {
			isCurrentYear = currentYear.equalsIgnoreCase(year);
		}
		int maxMonth;
		if (isCurrentYear) {
			// Calendar.MONTH counts from 0. In April (3) maxMonth is 4, so months 1 to 4 are
			// queried and later months of the current year are left out.
			maxMonth = calendar.get(Calendar.MONTH) + 1;
		} else {
			maxMonth = 12;
		}

		for (int i = 0; i < maxMonth; i++) {
        	float weightChange = DatabaseCharts.getWeightChange(year, i + 1);
        	if (high && (weightChange > 0)) {
        		add(0, weightChange);
        		validPointsCount++;
        	} else if (!high && (weightChange < 0)) {
        		add(weightChange, 0);
        		validPointsCount++;
        	} else {
        		// Months that don't match still get a zero range, so each point stays at its
        		// month's position.
        		add(0, 0);
        	}
        }
		
	}

	public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent) {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setDisplayChartValues(true);
		seriesRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
        Resources resources = parent.getResources();
        int fontSize = resources.getDimensionPixelSize(R.dimen.chart_point_label_size);
		seriesRenderer.setChartValuesTextSize(fontSize);
		int color = parent.getResColor(high ? R.color.chart_weight_high : R.color.chart_weight_low); 
		seriesRenderer.setColor(color);
		return seriesRenderer;
	}

	public boolean isEmpty() {
		// Counts only matching months, so a year made up entirely of zero ranges is empty.
		return validPointsCount < 1;
	}
	
	public String getValueCustomLabel(double point) {
		return Toolkit.getShortFormattedFloat((float) point);
	}

}
