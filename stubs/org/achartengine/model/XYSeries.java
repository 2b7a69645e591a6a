/*
 * Stand-in for AChartEngine's XYSeries (org.achartengine.model), written for this project's build.
 * It is not the library itself: it keeps only what the app and the stand-in charts use.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A series of x,y points, kept in x order. A repeated x is kept as a point of its own, after the
 * points that already share that x. An empty series reports Double.MAX_VALUE as its minimum and
 * -Double.MAX_VALUE as its maximum, so it never narrows a range it is merged into.
 */
public class XYSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mTitle;

    private final List<Double> mX = new ArrayList<Double>();
    private final List<Double> mY = new ArrayList<Double>();

    private double mMinX;
    private double mMaxX;
    private double mMinY;
    private double mMaxY;

    public XYSeries(String title) {
        mTitle = title;
        resetRange();
    }

    /**
     * Adds a point after every point whose x is lower than or equal to the given x.
     */
    void add(double x, double y) {
        int low = 0;
        int high = mX.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (mX.get(middle) <= x) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        mX.add(low, x);
        mY.add(low, y);

        mMinX = Math.min(mMinX, x);
        mMaxX = Math.max(mMaxX, x);
        mMinY = Math.min(mMinY, y);
        mMaxY = Math.max(mMaxY, y);
    }

    /**
     * Removes every point and resets the minimum and maximum values to their empty-series values.
     */
    public void clear() {
        mX.clear();
        mY.clear();
        resetRange();
    }

    private void resetRange() {
        mMinX = Double.MAX_VALUE;
        mMaxX = -Double.MAX_VALUE;
        mMinY = Double.MAX_VALUE;
        mMaxY = -Double.MAX_VALUE;
    }

    public int getItemCount() {
        return mX.size();
    }

    /**
     * @param index the point index, in x order
     */
    public double getX(int index) {
        return mX.get(index);
    }

    /**
     * @param index the point index, in x order
     */
    public double getY(int index) {
        return mY.get(index);
    }

    public double getMinX() {
        return mMinX;
    }

    public double getMaxX() {
        return mMaxX;
    }

    public double getMinY() {
        return mMinY;
    }

    public double getMaxY() {
        return mMaxY;
    }

    /**
     * Hook for the text of a chart value label. The stand-in charts draw no value labels, so
     * nothing calls it here; null means "no custom label".
     */
    public String getValueCustomLabel(double value) {
        return null;
    }
}
