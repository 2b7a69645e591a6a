/*
 * Stand-in for AChartEngine's BasicStroke (org.achartengine.renderer), written for this project's
 * build. It is not the library itself: it keeps only what the app and the stand-in charts use.
 */
package org.achartengine.renderer;

import java.io.Serializable;

/**
 * A line pattern for series lines.
 */
public class BasicStroke implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Dashes of 10 px with 10 px gaps. */
    public static final BasicStroke DASHED = new BasicStroke(new float[] { 10, 10 });

    private final float[] mIntervals;

    private BasicStroke(float[] intervals) {
        mIntervals = intervals;
    }

    /**
     * @return a copy of the on/off lengths in pixels, as DashPathEffect takes them
     */
    public float[] getIntervals() {
        return mIntervals.clone();
    }
}
