/*
 * Stand-in for AChartEngine's PointStyle (org.achartengine.chart), written for this project's build.
 * It is not the library itself: it keeps only what the app uses.
 */
package org.achartengine.chart;

/**
 * The shape of the point markers of a series.
 */
public enum PointStyle {
    CIRCLE
}
