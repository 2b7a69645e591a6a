package com.braneren.scaless.charts;

import android.text.format.DateUtils;

import com.braneren.scaless.charts.elements.ChartChangeSeries;
import com.braneren.scaless.charts.elements.ChartGoalSeries;
import com.braneren.scaless.charts.elements.ChartSeries;
import com.braneren.scaless.charts.elements.ChartWeightSeries;

import java.util.Calendar;
import java.util.Date;

/**
 * Class that calculates and sets the chart display ranges.
 * 
 */
public class ChartRangeCalculator {
	
	/**
	 * Computed in int arithmetic: 1000 * 60 * 60 * 24 * 5 = 432,000,000 ms (five days). This stays
	 * below the int limit only up to 24 days; 25 days would overflow before widening to long.
	 */
	private static final long X_PAN_PADDING = 1000 * 60 * 60 * 24 * 5;
	private static final long X_DISPLAY_PADDING = 1000 * 60 * 60 * 24 * 5;
	/**
	 * Fraction of the badge chart's x span added on each side. For example, a 30-day span gets 3
	 * days of padding.
	 */
	private static final double X_BADGES_PADDING_MODIFIER = 0.1;
	
	/**
	 * Indices into every limits array, in the renderer's range layout: min x, max x, min y, max y.
	 */
	private static final int X_MIN = 0;
	private static final int X_MAX = 1;
	private static final int Y_MIN = 2;
	private static final int Y_MAX = 3;
	
	/**
	 * Fraction of the y span added above and below. For example, 70..80 becomes 68..82.
	 */
	private static final double Y_PADDING_MODIFIER = 0.2;

	private ChartRenderer chartRenderer;
	
	private double[] displayLimits = null;
	private double[] panLimits = null;
	private double[] seriesLimits = null;
	
	/**
	 * Instantiates a new chart range calculator.
	 *
	 * @param chartRenderer the chart renderer whose ranges will be calculated by this object
	 */
	public ChartRangeCalculator(ChartRenderer chartRenderer) {
		this.chartRenderer = chartRenderer;
	}
	
	/**
	 * Updates this chart range calculator with the minimum and maximum x and y values of 
	 * the provided {@link ChartSeries}. The values are then applied to the renderer included.
	 * The displays ranges will have a padding based on the X and Y padding constants. Panning 
	 * ranges will have their own padding.
	 *
	 * @param series the series whose ranges will be used to set new rendered chart ranges
	 */
	public void updateChartRanges(ChartSeries... series) {
		// Reset so limits from a previous update never widen this one.
		seriesLimits = null;
		for(ChartSeries serie : series) {
			// Null series are skipped. If every entry is null, or none is given, the renderer is
			// left untouched and the previous display and pan limits remain.
			if(serie != null)
				updateChartLimitsWithSeries(serie);
		}
		if(seriesLimits != null) {
			displayLimits = getLimits(X_DISPLAY_PADDING);
			panLimits = getLimits(X_DISPLAY_PADDING);
			updateRenderer(true);
		}
	}

	/**
	 * Updates the current minimum and maximum values of this chart range calculator with the 
	 * x and y values of the provided series.
	 * @param series the series whose ranges will be used to update the current range values
	 */
	private void updateChartLimitsWithSeries(ChartSeries series) {
		double minX = series.getMinX();
		double maxX = series.getMaxX();
		double minY = series.getMinY();
		double maxY = series.getMaxY();
		// The first series seeds the array; later series can only widen it.
		if(seriesLimits == null) {
			seriesLimits = new double[] {minX, maxX, minY, maxY};
		} else {
			if(seriesLimits[X_MIN] > minX)
				seriesLimits[X_MIN] = minX;
			if(seriesLimits[X_MAX] < maxX)
				seriesLimits[X_MAX] = maxX;
			if(seriesLimits[Y_MIN] > minY)
				seriesLimits[Y_MIN] = minY;
			if(seriesLimits[Y_MAX] < maxY)
				seriesLimits[Y_MAX] = maxY;
		}
	}
	
	/**
	 * Returns the ranges of the current values of this chart range calculator with padding on 
	 * both sides according to the specified x padding.
	 * @param xPadding value of the x padding added on each side of the range
	 * @return the padded ranges of this chart range calculator
	 */
	private double[] getLimits(double xPadding) {
		// The renderer's initial range is cloned, so editing the result leaves the renderer's own
		// array unchanged. Requires seriesLimits to be non-null.
		double[] initialRange = chartRenderer.getInitialRange();
		double[] result = initialRange.clone();
		result[X_MIN] = seriesLimits[X_MIN] - xPadding;
		result[X_MAX] = seriesLimits[X_MAX] + xPadding;
		// The y padding is proportional to the y span. A flat series (min == max) therefore gets
		// no y padding.
		double yPadding = (seriesLimits[Y_MAX] - seriesLimits[Y_MIN]) * Y_PADDING_MODIFIER;
		result[Y_MIN] = seriesLimits[Y_MIN] - yPadding;
		result[Y_MAX] = seriesLimits[Y_MAX] + yPadding;
		return result;
	}

	/**
	 * Updates the provided chart renderer with the currently available range values.
	 * @param xOnly if true, only the X range values will be applied to the chart display ranges; 
	 *        if false, both X and Y range values will be applied to the chart display ranges
	 */
	private void updateRenderer(boolean xOnly) {
		// Pan limits are applied before the display range.
		chartRenderer.setPanLimits(panLimits);
		chartRenderer.setRange(displayLimits, xOnly);
	}
	
	/**
	 * Updates the provided chart renderer with the ranges of the series passed as parameters, 
	 * padded on both sides. For the display, the range values are the same as the panning range 
	 * values, unless a second (goal) series is specified, in which case the display x range 
	 * is fitted to that series.
	 *
	 * @param series the series to be set as the renderer priority ranging values
	 */
	public void updatePriorityChartRanges(ChartSeries... series) {
		// Unlike updateChartRanges, entries are not checked for null here.
		seriesLimits = null;
		for (ChartSeries serie : series) {
			updateChartLimitsWithSeries(serie);
		}
		if (seriesLimits != null) {
			displayLimits = getLimits(X_DISPLAY_PADDING);
			panLimits = getLimits(X_DISPLAY_PADDING);
			// The display x range is refitted to the second series, while pan limits keep the span
			// of all series.
			if (series.length > 1) {
				ChartSeries goalSeries = series[1];
				adjustDisplayLimitsWithGoals(goalSeries);
			}
			updateRenderer(true);
		}
	}

	/**
	 * Changes the current display ranges of this chart range calculator so that they fit the display 
	 * periods of the specified goal series.
	 *
	 * @param goalSeries the goal series whose minimum and maximum values will be used to define the 
	 *        new chart display period range values
	 */
	private void adjustDisplayLimitsWithGoals(ChartSeries goalSeries) {
		double xMin = goalSeries.getMinX();
		double xMax = goalSeries.getMaxX();
		// Only x changes; the y limits still cover every series.
		displayLimits[X_MIN] = xMin - X_DISPLAY_PADDING;
		displayLimits[X_MAX] = xMax + X_DISPLAY_PADDING;
	}
	
	/**
	 * Updates the weight chart ranges with the values of the weight series and, if the former has 
	 * less than two values or an equal minimum and maximum y value, with the y values of the goal series. 
	 * The display x range is padded by twenty percent of the days count (at least 1 day) and, if a 
	 * days count is given, limited to that many days before its maximum x value.
	 *
	 * @param weightSeries the weight series whose values will be set as the renderer ranging values
	 * @param goalSeries the goal series whose y values will be added to the ranging values 
	 *        if the weight series does not have enough points to define the ranges
	 * @param daysCount the days count by which to modify the display ranges of the this chart range 
	 *        calculator so its view shows only the defined subset of days
	 */
	public void updateWeightChartRanges(ChartWeightSeries weightSeries, ChartGoalSeries goalSeries, int daysCount) {
		seriesLimits = null;
		updateChartLimitsWithSeries(weightSeries);
		// With fewer than two points, or a flat line, the weight series alone gives no usable y
		// span, so the goal y values widen it.
		if(weightSeries.getItemCount() < 2 || seriesLimits[Y_MIN] == seriesLimits[Y_MAX])
			updateChartLimitsWithGoals(goalSeries);
		if(seriesLimits != null) {
			// Display padding is 20% of daysCount, truncated, never below one day. For example, 30
			// → 6 days, 3 → 1 day, and -1 → 1 day.
			int xDisplayPaddingDays =  (int) Math.max((daysCount * 0.2f) , 1f);
			displayLimits = getLimits(xDisplayPaddingDays * DateUtils.DAY_IN_MILLIS);
			// -1 means no day window; the whole padded series is displayed.
			if (daysCount != -1) {
				adjustDisplayWindow(daysCount);
			}
			// Must run after adjustDisplayWindow, which may lower seriesLimits[X_MIN] so that
			// panning can reach the start of the window.
			panLimits = getLimits(X_DISPLAY_PADDING);
			updateRenderer(false);
		}
	}

	/**
	 * Extends the y range values available in this chart range calculator with the minimum and 
	 * maximum y values of the series passed as a parameter.
	 * @param goalSeries the goal series whose y ranges will update the range values of 
	 *        this range calculator
	 */
	private void updateChartLimitsWithGoals(ChartSeries goalSeries) {
		// Only y is widened; the goal's x span is ignored here.
		double minY = goalSeries.getMinY();
		double maxY = goalSeries.getMaxY();
		if(seriesLimits[Y_MIN] > minY)
			seriesLimits[Y_MIN] = minY;
		if(seriesLimits[Y_MAX] < maxY)
			seriesLimits[Y_MAX] = maxY;
	}

	/**
	 * Modifies the current display ranges of this chart range calculator so the new values represent 
	 * a 'days count' interval ending on the maximum x value of the display range.
	 * @param daysCount the days count by which to modify the display ranges of the this chart range 
	 *        calculator so its view shows only the defined subset of days
	 */
	private void adjustDisplayWindow(int daysCount) {
		// The window ends at the padded maximum, so it includes the display padding.
		long maxTime = (long) displayLimits[X_MAX];
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(maxTime);
		// Calendar subtracts calendar days in the default time zone, so a daylight-saving change
		// does not shift the window start by an hour.
		calendar.add(Calendar.DAY_OF_MONTH, (daysCount * -1));
		long minTime = calendar.getTimeInMillis();
		// Lowered so the pan limits computed afterwards cover the whole window even when data
		// starts later.
		if(seriesLimits[X_MIN] > minTime)
			seriesLimits[X_MIN] = minTime;
		// The display start is only raised. When the data span is shorter than the window, the
		// padded start is kept.
		if(displayLimits[X_MIN] < minTime)
			displayLimits[X_MIN] = minTime;
	}

	/**
	 * Generates a ranges table based on ranges limits values of the weight change series passed as parameter. 
	 * The limits are used to supply the minimum and maximum displayed ranges for both x and y. These elements are
	 * included in the return array as such; from 0 to 3, minimum x, maximum x, minimum y and maximum y.
	 * 
	 * @param highSeries the high values series whose maximum and minimum values will be provided
	 * @param lowSeries the low values series whose maximum and minimum values will be provided
	 * @return a ranges table with the series ranges values and extra padding proportional to the y ranges
	 */
	public static double[] getWeightChangeRanges(ChartChangeSeries highSeries, ChartChangeSeries lowSeries){
		int minimumRange = 1;
		// Bars sit at x = 1..n with half a unit on each side. For example, 3 items give 0.5..3.5,
		// and no items give 0.5..1.5 because of minimumRange.
		double[] panLimits = new double[]{ 0.5, 
				Math.max(Math.max(lowSeries.getItemCount(), highSeries.getItemCount()), minimumRange) + 0.5, 
				getMinimum(highSeries, lowSeries), 
				getMaximum(highSeries, lowSeries)};
		// For example, an empty range of -1..1 becomes -1.4..1.4.
		double yPadding = (panLimits[Y_MAX] - panLimits[Y_MIN]) * Y_PADDING_MODIFIER;
		panLimits[Y_MIN] -= yPadding;
		panLimits[Y_MAX] += yPadding;
		return panLimits;
	}

	private static double getMinimum(ChartChangeSeries...series) {
		// Starts at -1, so the minimum is never above -1.
		double minimum = -1.0;
		for(ChartChangeSeries serie : series) {
			int count = serie.getItemCount();
			for (int i = 0; i < count; i++) {
				minimum = Math.min(minimum, serie.getMinimumValue(i));
			}
		}
		return minimum;
	}

	private static double getMaximum(ChartChangeSeries...series) {
		// Starts at 1, so the maximum is never below 1.
		double maximum = 1.0;
		for(ChartChangeSeries serie : series) {
			int count = serie.getItemCount();
			for (int i = 0; i < count; i++) {
				maximum = Math.max(maximum, serie.getMaximumValue(i));
			}
		}
		return maximum;
	}

	/**
	 * Adjusts the values of the provided pan ranges into display ranges to achieve the appearance of 
	 * spacing in the weight change chart view.
	 * @param panLimits a panning ranges table
	 * @return a ranges table adjusted to render spaced bars in a weight change chart
	 */
	public static double[] getWeightChangeDisplayRanges(double[] panLimits){
		// Cloned so the pan limits passed in stay unchanged.
		double[] displayLimits = panLimits.clone();
		int maxRenderedEntries = 6;
		// Caps the visible window at x = 6. Further bars are reached by panning within panLimits.
		if (displayLimits[X_MAX] > maxRenderedEntries)
			displayLimits[X_MAX] = maxRenderedEntries;
		return displayLimits;
	}

	/**
	 * Updates the available ranges in this chart range calculator with the weight and goal values 
	 * passed as parameters, also updating the renderer that uses this calculator with it.
	 *
	 * @param weightSeries the weight series whose values will be used to change the current ranges values
	 * @param goalSeries the goal series whose values will be used to change the current ranges values
	 */
	public void updateBadgesChartRanges(ChartSeries weightSeries, ChartSeries goalSeries) {
		seriesLimits = null;
		updateChartLimitsWithSeries(weightSeries);
		updateChartLimitsWithSeries(goalSeries);
		if(seriesLimits != null) {
			// X comes from the goal series alone; y still covers both series.
			seriesLimits[X_MIN] = goalSeries.getMinX();
			seriesLimits[X_MAX] = goalSeries.getMaxX();
			double currentTime = new Date().getTime();
			// Extended to the current time so the range reaches today even after the goal period
			// has ended.
			seriesLimits[X_MAX] = Math.max(seriesLimits[X_MAX], currentTime);
			double padding = (seriesLimits[X_MAX] - seriesLimits[X_MIN]) * X_BADGES_PADDING_MODIFIER;
			// The same padding is used for display and panning, so the badge chart opens fully
			// panned out.
			displayLimits = getLimits(padding);
			panLimits = getLimits(padding);
			updateRenderer(true);
		}
	}
	
}
