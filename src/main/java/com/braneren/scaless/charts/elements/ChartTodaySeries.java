/*
 * Builds a weight-type series marking today: update(double) puts the given weight at the current
 * date twice, and getSeriesRenderer turns the inherited renderer into a green 2-pixel line with no
 * points or value labels.
 */
package com.braneren.scaless.charts.elements;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.filters.ChartsFilters;
import com.braneren.templates.DefaultActivity;

import java.util.Date;

import org.achartengine.renderer.XYSeriesRenderer;

public class ChartTodaySeries extends ChartSeries
{
	private static final long	serialVersionUID	= -3585244577489034094L;
	
	public ChartTodaySeries()
	{
		super(ChartsFilters.CHART_WEIGHT);
		update();
	}
	
	public void update(double currentWeight)
	{
		// Clearing first means each update leaves only the two points added below.
		clear();
		Date today = new Date();
		add(today, currentWeight);
		add(today, currentWeight);
	}
	
	public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent)
	{
		XYSeriesRenderer r = super.getSeriesRenderer(parent);
		r.setDisplayChartValues(false);
		int color = parent.getResColor(R.color.chart_green);
		r.setColor(color);
		r.mPointSize = 0f;
		r.setLineWidth(2f);
		r.setInfinity(3);
		
		return r;
	}
}
