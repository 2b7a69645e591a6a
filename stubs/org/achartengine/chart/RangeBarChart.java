/*
 * Stand-in for the modified AChartEngine RangeBarChart (org.achartengine.chart) the app was written
 * against, for this project's build. It is not the library itself: it draws plain bars, with no labels.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each pair of points (2k, 2k + 1) of a series, as RangeCategorySeries.toXYSeries makes them,
 * as one bar from the first y to the second, centred on the first x. The bar width is the
 * renderer's bar width in pixels, or a quarter of an x unit when none was set.
 */
public class RangeBarChart extends BarChart {

    private static final long serialVersionUID = 1L;

    // Kept; the stand-in draws no month captions.
    private int mMonthLabelColor = Color.LTGRAY;
    private float mMonthLabelSize = 10;

    public RangeBarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer, type);
    }

    /**
     * Sets the colour and text size of the month captions under the bars.
     */
    public void setMonthLabelStyle(int color, float textSize) {
        mMonthLabelColor = color;
        mMonthLabelSize = textSize;
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points,
            XYSeriesRenderer renderer, RectF area, double[] range) {
        float barWidth = mRenderer.getBarWidth();
        if (barWidth <= 0) {
            barWidth = (float) (area.width() / (range[1] - range[0]) / 4);
        }
        float halfWidth = barWidth / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getColor());
        for (int i = 0; i + 3 < points.length; i += 4) {
            float x = points[i];
            float top = Math.min(points[i + 1], points[i + 3]);
            float bottom = Math.max(points[i + 1], points[i + 3]);
            canvas.drawRect(x - halfWidth, top, x + halfWidth, bottom, paint);
        }
    }
}
