/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset (org.achartengine.model), written for this project's
 * build. It is not the library itself: it keeps only what the app and the stand-in charts
 * use.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart, in the order they were added. Series i is drawn with the renderer's
 * series renderer i.
 */
public class XYMultipleSeriesDataset implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    /**
     * Removes the first entry that is this very series object (not merely an equal one).
     */
    public void removeSeries(XYSeries series) {
        for (int i = 0; i < mSeries.size(); i++) {
            if (mSeries.get(i) == series) {
                mSeries.remove(i);
                return;
            }
        }
    }

    /**
     * Returns a new array of the current series, so callers may remove series while looping over
     * it.
     */
    public XYSeries[] getSeries() {
        return mSeries.toArray(new XYSeries[mSeries.size()]);
    }
}
