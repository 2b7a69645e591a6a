/*
 * Stand-in for the modified AChartEngine XYMultipleSeriesRenderer (org.achartengine.renderer) the
 * app was written against, for this project's build. It is not the library itself: it keeps only what
 * the app and the stand-in charts use.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of a whole x,y chart, and its series renderers. Series renderer i draws the dataset's
 * series i.
 * <p>
 * Ranges are arrays of {min x, max x, min y, max y}. A minimum of Double.MAX_VALUE or a maximum of
 * -Double.MAX_VALUE means "not set".
 */
public class XYMultipleSeriesRenderer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

    private int[] mMargins = { 20, 30, 10, 20 };

    private final double[] mInitialRange = unsetRange();
    private final double[] mRange = unsetRange();
    private double[] mPanLimits;

    private int mAxesColor = Color.LTGRAY;
    private int mBackgroundColor = Color.BLACK;
    private boolean mApplyBackgroundColor;
    private boolean mShowAxes = true;
    private float mAxisWidthOverride = -1f;
    private float mBarWidth = -1f;

    // Kept as set; the stand-in charts draw no title, labels, legend or grid and do not zoom or pan.
    private String mChartTitle = "";
    private boolean mInScroll;
    private int mLabelsColor = Color.LTGRAY;
    private int mXLabelsColor = Color.LTGRAY;
    private final Map<Integer, Integer> mYLabelsColor = new HashMap<Integer, Integer>();
    private int mXAxisColor = Color.LTGRAY;
    private int mYAxisColor = Color.LTGRAY;
    private int mGridColor = Color.argb(75, 200, 200, 200);
    private int mMarginsColor = Color.TRANSPARENT;
    private float mLabelsTextSize = 10;
    private float mAxisTitleTextSize = 12;
    private float mChartTitleTextSize = 15;
    private float mLegendTextSize = 12;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private float mYLabelsVerticalPadding = 2;
    private float mYLabelsHorizontalPadding;
    private float mXLabelsPadding;
    private final Map<Double, String> mXTextLabels = new HashMap<Double, String>();
    private boolean mShowLabels = true;
    private boolean mShowLegend = true;
    private boolean mShowGrid;
    private boolean mZoomEnabled = true;
    private boolean mZoomXEnabled = true;
    private boolean mZoomYEnabled = true;
    private boolean mPanEnabled = true;
    private boolean mPanXEnabled = true;
    private boolean mPanYEnabled = true;
    private double mBarSpacing;
    private boolean mYAxisAutoscaling = true;
    private boolean mSinglePointFixEnabled = true;

    private static double[] unsetRange() {
        return new double[] { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
    }

    /*
     * Series renderers.
     */

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void removeAllRenderers() {
        mRenderers.clear();
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    /*
     * Margins and ranges.
     */

    /**
     * @return the margins in pixels, {top, left, bottom, right}: the array itself, not a copy
     */
    public int[] getMargins() {
        return mMargins;
    }

    /**
     * @param margins {top, left, bottom, right} in pixels; the array is kept, not copied
     */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    /**
     * @return the initial range: the array itself, not a copy (unset values by default)
     */
    public double[] getInitialRange() {
        return mInitialRange;
    }

    /**
     * Sets the displayed range.
     *
     * @param range {min x, max x, min y, max y}
     */
    public void setRange(double[] range) {
        setRange(range, false);
    }

    /**
     * Sets the displayed range.
     *
     * @param range {min x, max x, min y, max y}
     * @param xOnly if true, only the x values are taken and the y range stays as it was
     */
    public void setRange(double[] range, boolean xOnly) {
        mRange[0] = range[0];
        mRange[1] = range[1];
        if (!xOnly) {
            mRange[2] = range[2];
            mRange[3] = range[3];
        }
    }

    /**
     * @return a copy of the displayed range, {min x, max x, min y, max y}, with unset values where
     *         setRange has not given one
     */
    public double[] getRange() {
        return mRange.clone();
    }

    /**
     * Kept; the stand-in charts do not pan.
     */
    public void setPanLimits(double[] panLimits) {
        mPanLimits = panLimits;
    }

    /*
     * Settings the stand-in charts draw with.
     */

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public boolean isShowAxes() {
        return mShowAxes;
    }

    public void setShowAxes(boolean showAxes) {
        mShowAxes = showAxes;
    }

    /**
     * @return the axis line width in pixels, or a negative value when none was set
     */
    public float getAxisWidthOverride() {
        return mAxisWidthOverride;
    }

    public void setAxisWidthOverride(float width) {
        mAxisWidthOverride = width;
    }

    /**
     * @return the bar width in pixels, or a negative value when none was set
     */
    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    /*
     * Settings that are only kept.
     */

    public void setChartTitle(String title) {
        mChartTitle = title;
    }

    public void setInScroll(boolean inScroll) {
        mInScroll = inScroll;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor.put(scale, color);
    }

    public void setXAxisColor(int color) {
        mXAxisColor = color;
    }

    public void setYAxisColor(int color) {
        mYAxisColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public void setAxisTitleTextSize(float textSize) {
        mAxisTitleTextSize = textSize;
    }

    public void setChartTitleTextSize(float textSize) {
        mChartTitleTextSize = textSize;
    }

    public void setLegendTextSize(float textSize) {
        mLegendTextSize = textSize;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public void setYLabelsVerticalPadding(float padding) {
        mYLabelsVerticalPadding = padding;
    }

    public void setYLabelsHorizontalPadding(float padding) {
        mYLabelsHorizontalPadding = padding;
    }

    public void setXLabelsPadding(float padding) {
        mXLabelsPadding = padding;
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void setShowLabels(boolean showLabels) {
        mShowLabels = showLabels;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setZoomEnabled(boolean xEnabled, boolean yEnabled) {
        mZoomXEnabled = xEnabled;
        mZoomYEnabled = yEnabled;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public void setPanEnabled(boolean xEnabled, boolean yEnabled) {
        mPanXEnabled = xEnabled;
        mPanYEnabled = yEnabled;
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public void setYAxisAutoscaling(boolean autoscaling) {
        mYAxisAutoscaling = autoscaling;
    }

    public void setSinglePointFixEnabled(boolean enabled) {
        mSinglePointFixEnabled = enabled;
    }
}
