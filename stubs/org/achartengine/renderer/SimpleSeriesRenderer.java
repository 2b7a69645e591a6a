/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer (org.achartengine.renderer), written for this project's
 * build. It is not the library itself: it keeps only what the app and the stand-in charts
 * use.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * Settings for drawing one series.
 */
public class SimpleSeriesRenderer implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mColor = Color.BLUE;
    private BasicStroke mStroke;

    // Value label settings; kept, but the stand-in charts draw no value labels.
    private boolean mDisplayChartValues;
    private float mChartValuesTextSize = 10;
    private Paint.Align mChartValuesTextAlign = Paint.Align.CENTER;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * @return the line pattern, or null for a solid line
     */
    public BasicStroke getStroke() {
        return mStroke;
    }

    public void setStroke(BasicStroke stroke) {
        mStroke = stroke;
    }

    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public void setChartValuesTextSize(float textSize) {
        mChartValuesTextSize = textSize;
    }

    public void setChartValuesTextAlign(Paint.Align align) {
        mChartValuesTextAlign = align;
    }
}
