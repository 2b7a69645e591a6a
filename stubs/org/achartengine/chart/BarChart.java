/*
 * Stand-in for AChartEngine's BarChart (org.achartengine.chart), written for this project's build. It
 * is not the library itself: it keeps only what the app and RangeBarChart use.
 */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Base of the bar charts.
 */
public abstract class BarChart extends XYChart {

    private static final long serialVersionUID = 1L;

    /**
     * How the bars of several series share an x value. STACKED draws them at the same place.
     */
    public enum Type {
        STACKED
    }

    private final Type mType;

    protected BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        mType = type;
    }
}
