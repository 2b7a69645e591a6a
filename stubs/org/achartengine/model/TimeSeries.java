/*
 * Stand-in for AChartEngine's TimeSeries (org.achartengine.model), written for this project's build.
 * It is not the library itself: it keeps only what the app uses.
 */
package org.achartengine.model;

import java.util.Date;

/**
 * An {@link XYSeries} whose x values are dates, stored as their time in milliseconds.
 */
public class TimeSeries extends XYSeries {

    private static final long serialVersionUID = 1L;

    public TimeSeries(String title) {
        super(title);
    }

    /**
     * Adds a point at x = date.getTime().
     */
    public void add(Date date, double value) {
        add(date.getTime(), value);
    }
}
