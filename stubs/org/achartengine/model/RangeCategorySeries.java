/*
 * Stand-in for AChartEngine's RangeCategorySeries (org.achartengine.model), written for this project's
 * build. It is not the library itself: it keeps only what the app uses.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of (minimum, maximum) pairs, one per category, drawn as range bars.
 */
public class RangeCategorySeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mTitle;

    private final List<Double> mMinimumValues = new ArrayList<Double>();
    private final List<Double> mMaximumValues = new ArrayList<Double>();

    public RangeCategorySeries(String title) {
        mTitle = title;
    }

    public void add(double minValue, double maxValue) {
        mMinimumValues.add(minValue);
        mMaximumValues.add(maxValue);
    }

    public void clear() {
        mMinimumValues.clear();
        mMaximumValues.clear();
    }

    public int getItemCount() {
        return mMinimumValues.size();
    }

    public double getMinimumValue(int index) {
        return mMinimumValues.get(index);
    }

    public double getMaximumValue(int index) {
        return mMaximumValues.get(index);
    }

    /**
     * Returns a new series holding two points per category k (0-based), both at x = k + 1: first
     * (k + 1, minimum), then (k + 1, maximum). Later changes to this series do not reach the copy.
     */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(mTitle);
        int count = getItemCount();
        for (int k = 0; k < count; k++) {
            series.add(k + 1, mMinimumValues.get(k));
            series.add(k + 1, mMaximumValues.get(k));
        }
        return series;
    }
}
