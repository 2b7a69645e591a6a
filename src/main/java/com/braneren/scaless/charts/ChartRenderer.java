package com.braneren.scaless.charts;

import android.content.res.Resources;
import android.graphics.Paint;

import com.braneren.scaless.R;
import com.braneren.templates.DefaultActivity;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Extension for the regular {@link XYMultipleSeriesRenderer} prepared with the resources of a 
 * {@link DefaultActivity}.
 * 
 */
public class ChartRenderer extends XYMultipleSeriesRenderer {
	
	/**
	 * Keeps the serialized form of this renderer stable.
	 */
	private static final long serialVersionUID = 5639977770147155581L;

	/**
	 * Sets the chart title.
	 *
	 * @param title the new chart title
	 */
	@Override
	public void setChartTitle(String title){
		super.setChartTitle(title);
	}
	
	/**
	 * Prepares the renderer apperance and interaction properties.
	 *
	 * @param parent the parent
	 */
	public void prepare(DefaultActivity parent) {
		setChartColors(parent);
		setChartSizes(parent);
		setChartLegend(parent);
		setChartInteraction();
		// Marks the chart as placed inside a scrolling parent.
		setInScroll(true);
	}
	
	/**
	 * Sets the colors.
	 *
	 * @param parent the parent
	 */
	protected void setChartColors(DefaultActivity parent) {
		int labelColor = parent.getResColor(R.color.chart_axis);
		setAxesColor(labelColor);
		setLabelsColor(labelColor);
		setXLabelsColor(labelColor);
		// Only y scale 0 receives the label color.
		setYLabelsColor(0, labelColor);
		setYAxisColor(labelColor);
		setXAxisColor(labelColor);
		int gridColor = parent.getResColor(R.color.chart_grid);
		setGridColor(gridColor);
		int backgroundColor = parent.getResColor(R.color.background);
		setBackgroundColor(backgroundColor);
		setMarginsColor(backgroundColor);
		// The background color is set but not painted; only the margins use it.
		setApplyBackgroundColor(false);
	}
	
	/**
	 * Sets the sizes.
	 *
	 * @param parent the parent
	 */
	protected void setChartSizes(DefaultActivity parent) {
		Resources resources = parent.getResources();
		int chartLabelsSize = resources.getDimensionPixelSize(R.dimen.chart_axis_label_size);
		setLabelsTextSize(chartLabelsSize);
		int chartTitleSize = resources.getDimensionPixelSize(R.dimen.chart_label_size);
		setAxisTitleTextSize(chartTitleSize);
		setChartTitleTextSize(chartTitleSize);
		setLegendTextSize(chartTitleSize);
		setXLabels(10);
		setYLabels(10);
		setYLabelsAlign(Paint.Align.RIGHT);
		// Integer division. For example, a 30 px title gives -10 px.
		setYLabelsVerticalPadding(-chartTitleSize / 3);
		setYLabelsHorizontalPadding(5);
		int chartFragmentPadding = resources.getDimensionPixelSize(R.dimen.chart_fragment_padding);
		// Margins are top, left, bottom, right. The left margin leaves room for right-aligned y
		// labels. For example, a 20 px title with 8 px padding gives 43 px.
		int[] margins = getMargins();
		margins[0] = chartFragmentPadding;
		margins[1] = (int) (chartTitleSize * 1.75) + chartFragmentPadding;
		margins[2] = 0;
		margins[3] = chartFragmentPadding;
		setMargins(margins);
		setXLabelsPadding(0);
	}
	
	/**
	 * Sets the chart legend.
	 *
	 * @param parent the parent
	 */
	protected void setChartLegend(DefaultActivity parent) {
		setShowLabels(true);
		setShowLegend(false);
		setShowGrid(true);
	}

	/**
	 * Sets the chart interaction.
	 */
	protected void setChartInteraction() {
		setZoomEnabled(true);
		// The second call restricts zoom to the x axis; panning below is restricted the same way.
		setZoomEnabled(true, false);
		setPanEnabled(true);
		setPanEnabled(true, false);
	}
	
}
