package com.braneren.scaless.charts.elements;

import android.content.res.Resources;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.filters.ChartsFilters;
import com.braneren.templates.DefaultActivity;

import org.achartengine.renderer.XYSeriesRenderer;

public class ChartWeightSeries extends ChartSeries
{
	private static final long	serialVersionUID	= 1204799730536136783L;
	
	public ChartWeightSeries()
	{
		super(ChartsFilters.CHART_WEIGHT);
	}
	
	/**
	 * CHART_BMI for the BMI chart, CHART_WEIGHT otherwise; the chartType check below uses this value.
	 */
	public ChartWeightSeries(boolean isForBmiChart)
	{
		super(isForBmiChart ? ChartsFilters.CHART_BMI : ChartsFilters.CHART_WEIGHT);
	}
	
	public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent)
	{
		XYSeriesRenderer r = super.getSeriesRenderer(parent);
		int color = parent.getResColor(R.color.chart_weight_blue);
		r.setColor(color);
		r.setDrawLines(false);
		r.setPointSize(5f);
		
		return r;
	}
	
	public XYSeriesRenderer getPrimarySeriesRenderer(DefaultActivity parent, boolean addFillColor)
	{
		Resources r = parent.getResources();
		
		XYSeriesRenderer seriesRenderer = super.getSeriesRenderer(parent);
		seriesRenderer.setDisplayChartValues(false);
		
		// Black only for the BMI chart; every other chart type gets the regular line colour.
		int resColor =
			chartType == ChartsFilters.CHART_BMI ? R.color.black : R.color.chart_line;
		int chartColor = parent.getResColor(resColor);
		seriesRenderer.setColor(chartColor);
		seriesRenderer.setDrawLines(true);
		
		// The thinner chart_line_width applies only when seriesSize is SIZE_LARGE; any other size
		// uses the goal width.
		int lineSize = r.getDimensionPixelSize(
			seriesSize == SIZE_LARGE ? R.dimen.chart_line_width :
				R.dimen.chart_line_width_goal);
		seriesRenderer.setLineWidth(lineSize);
		
		int primaryPointSize = r.getDimensionPixelSize(
			seriesSize == SIZE_LARGE ? R.dimen.chart_point_size_small :
				R.dimen.chart_point_size_center);
		seriesRenderer.setPrimaryPointOverride(parent, R.color.chart_point_orange,
											   primaryPointSize);
		
		// Secondary points shrink only when seriesSize is SIZE_SMALL, while primary points shrink
		// only when it is SIZE_LARGE.
		int secondaryPointSize = r.getDimensionPixelSize(
			seriesSize == SIZE_SMALL ? R.dimen.chart_point_size_small :
				R.dimen.chart_point_size);
		seriesRenderer.setSecondaryPointOverride(parent, R.color.chart_point_yellow,
												 secondaryPointSize);
		
		if (addFillColor)
		{
			seriesRenderer.setFillColorOverride(parent, R.color.chart_fill);
		}
		
		return seriesRenderer;
	}
}
