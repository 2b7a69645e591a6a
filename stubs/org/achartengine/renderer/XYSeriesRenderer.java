/*
 * Stand-in for the modified AChartEngine XYSeriesRenderer (org.achartengine.renderer) the app was
 * written against, for this project's build. It is not the library itself: it keeps only what the app
 * and the stand-in charts use.
 */
package org.achartengine.renderer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import org.achartengine.chart.PointStyle;

/**
 * Settings for drawing one x,y series: line, points, point overrides and the handler that hears
 * where the points were drawn.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Point radius in pixels. setPointSize writes it and the charts read it; 0 draws no points
     * (unless a point override gives a size).
     */
    public float mPointSize = 3f;

    private boolean mFillPoints;
    private PointStyle mPointStyle;
    private float mLineWidth = 1f;
    private boolean mDrawLines = true;
    private int mInfinity;

    private boolean mPrimaryPointOverride;
    private int mPrimaryPointColor;
    private float mPrimaryPointSize;

    private boolean mSecondaryPointOverride;
    private int mSecondaryPointColor;
    private float mSecondaryPointSize;

    private int mFillColor = Color.TRANSPARENT;

    private transient Handler mPointsHandler;

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    /**
     * @return the point style, or null when no point markers are drawn
     */
    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public boolean isDrawLines() {
        return mDrawLines;
    }

    /**
     * @param drawLines false draws the points only
     */
    public void setDrawLines(boolean drawLines) {
        mDrawLines = drawLines;
    }

    /**
     * Sets the point radius in pixels; the same value as {@link #mPointSize}.
     */
    public void setPointSize(float size) {
        mPointSize = size;
    }

    public int getInfinity() {
        return mInfinity;
    }

    /**
     * Sets how far the series' lines reach: 0 between its points only, 2 a horizontal line running
     * through the points out to the left and right edges of the plot, 3 a vertical line through each
     * point from the top to the bottom of the plot.
     */
    public void setInfinity(int infinity) {
        mInfinity = infinity;
    }

    /**
     * Sizes given to this renderer are already in pixels, so nothing is scaled here.
     */
    public void updateRendererForDPI(Context context) {
    }

    /**
     * Draws the series' last point with this colour resource and radius in pixels.
     */
    public void setPrimaryPointOverride(Context context, int colorRes, int size) {
        mPrimaryPointOverride = true;
        mPrimaryPointColor = getResColor(context, colorRes);
        mPrimaryPointSize = size;
    }

    /**
     * Draws every point but the last with this colour resource and radius in pixels.
     */
    public void setSecondaryPointOverride(Context context, int colorRes, int size) {
        mSecondaryPointOverride = true;
        mSecondaryPointColor = getResColor(context, colorRes);
        mSecondaryPointSize = size;
    }

    /**
     * Fills the area between the series line and the bottom of the plot with this colour resource.
     */
    public void setFillColorOverride(Context context, int colorRes) {
        mFillColor = getResColor(context, colorRes);
    }

    /**
     * @return the fill colour below the line; transparent when none was set
     */
    public int getFillColor() {
        return mFillColor;
    }

    /**
     * @return the colour of point index of count points, after the point overrides
     */
    public int getPointColor(int index, int count) {
        int color = getColor();
        if (index == count - 1) {
            if (mPrimaryPointOverride) {
                color = mPrimaryPointColor;
            }
        } else if (mSecondaryPointOverride) {
            color = mSecondaryPointColor;
        }
        return color;
    }

    /**
     * @return the radius of point index of count points, after the point overrides
     */
    public float getPointSize(int index, int count) {
        float size = mPointSize;
        if (index == count - 1) {
            if (mPrimaryPointOverride) {
                size = mPrimaryPointSize;
            }
        } else if (mSecondaryPointOverride) {
            size = mSecondaryPointSize;
        }
        return size;
    }

    public Handler getPointsHandler() {
        return mPointsHandler;
    }

    /**
     * After each draw, the handler receives one message with what 4242 and obj a List of Float
     * holding the series' points as view pixels: x0, y0, x1, y1, ... (every point, drawn or not).
     */
    public void setPointsHandler(Handler handler) {
        mPointsHandler = handler;
    }

    @SuppressWarnings("deprecation")
    private static int getResColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }
}
