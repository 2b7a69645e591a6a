/*
 * Stand-in for AChartEngine's ChartFactory (org.achartengine), written for this project's build. It
 * is not the library itself: it keeps only the two chart views the app creates.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.RangeBarChart;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Creates chart views. The views keep the given dataset and renderer (neither is copied), so
 * series and renderers added later are drawn too.
 */
public class ChartFactory {

    private ChartFactory() {
    }

    /**
     * @param format the date format of the x labels; the stand-in draws no labels
     */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, new TimeChart(dataset, renderer));
    }

    /**
     * @return a view whose getChart() is a {@link RangeBarChart}
     */
    public static GraphicalView getRangeBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, new RangeBarChart(dataset, renderer, type));
    }
}
