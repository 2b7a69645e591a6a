/*
 * Stand-in for AChartEngine's AbstractChart (org.achartengine.chart), written for this project's
 * build. It is not the library itself: it keeps only what the app and the stand-in view use.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * A chart that draws itself into a rectangle of a canvas.
 */
public abstract class AbstractChart implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Draws the chart into the rectangle (x, y, x + width, y + height).
     *
     * @param paint a paint the chart may change freely
     */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
