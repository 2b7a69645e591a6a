/*
 * Stand-in for AChartEngine's XYChart (org.achartengine.chart), written for this project's build. It
 * is not the library itself: it draws simple points, lines and bars, with no labels, zoom or pan.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws the dataset's series i with the renderer's series renderer i, inside the plot area (the
 * chart rectangle less the renderer's margins).
 * <p>
 * Each of min x, max x, min y and max y comes from the renderer's range if set there, else from its
 * initial range if set there, else from the data (the lowest minimum and highest maximum of all
 * series of the dataset). Equal bounds are widened by 1 on each side. When a bound is still unset,
 * or is not finite, or a minimum lies above its maximum, nothing is drawn and nothing is reported.
 * <p>
 * After drawing a series that has points and a points handler, one message (what 4242, obj a List
 * of Float x0, y0, x1, y1, ...) is sent to that handler with the view pixels of all its points,
 * including those outside the plot area.
 */
public abstract class XYChart extends AbstractChart {

    private static final long serialVersionUID = 1L;

    private static final int POINTS_MESSAGE = 4242;

    protected final XYMultipleSeriesDataset mDataset;
    protected final XYMultipleSeriesRenderer mRenderer;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        if (mRenderer.isApplyBackgroundColor()) {
            paint.reset();
            paint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }

        int[] margins = mRenderer.getMargins();
        RectF area = new RectF(x + margins[1], y + margins[0], x + width - margins[3], y + height - margins[2]);

        XYSeries[] series = mDataset.getSeries();
        double[] range = getDrawnRange(series);

        if (area.width() <= 0 || area.height() <= 0 || range == null) {
            return;
        }

        if (mRenderer.isShowAxes()) {
            drawAxes(canvas, paint, area);
        }

        // Series without a renderer at the same index (or with a non-XY one) are not drawn.
        int count = Math.min(series.length, mRenderer.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
            if (seriesRenderer instanceof XYSeriesRenderer) {
                XYSeriesRenderer renderer = (XYSeriesRenderer) seriesRenderer;
                float[] points = toPixels(series[i], range, area);

                canvas.save();
                canvas.clipRect(area);
                paint.reset();
                paint.setAntiAlias(true);
                drawSeries(canvas, paint, points, renderer, area, range);
                canvas.restore();

                reportPoints(renderer.getPointsHandler(), points);
            }
        }
    }

    /**
     * Draws one series.
     *
     * @param points the series' points as pixels, x0, y0, x1, y1, ... in x order
     * @param area the plot area; the canvas is clipped to it
     * @param range the drawn range, {min x, max x, min y, max y}
     */
    protected abstract void drawSeries(Canvas canvas, Paint paint, float[] points,
            XYSeriesRenderer renderer, RectF area, double[] range);

    private double[] getDrawnRange(XYSeries[] series) {
        double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (XYSeries serie : series) {
            data[0] = Math.min(data[0], serie.getMinX());
            data[1] = Math.max(data[1], serie.getMaxX());
            data[2] = Math.min(data[2], serie.getMinY());
            data[3] = Math.max(data[3], serie.getMaxY());
        }

        double[] range = mRenderer.getRange();
        double[] initialRange = mRenderer.getInitialRange();
        for (int i = 0; i < 4; i++) {
            if (isUnset(range, i)) {
                range[i] = isUnset(initialRange, i) ? data[i] : initialRange[i];
            }
        }

        for (int min = 0; min < 4; min += 2) {
            int max = min + 1;
            boolean usable = !isUnset(range, min) && !isUnset(range, max)
                    && !Double.isInfinite(range[min]) && !Double.isInfinite(range[max])
                    && range[min] <= range[max];
            if (!usable) {
                return null;
            }
            if (range[min] == range[max]) {
                range[min] -= 1;
                range[max] += 1;
            }
        }
        return range;
    }

    /**
     * Even indexes are minimums, unset at Double.MAX_VALUE; odd ones are maximums, unset at
     * -Double.MAX_VALUE.
     */
    private static boolean isUnset(double[] range, int index) {
        double unset = (index % 2 == 0) ? Double.MAX_VALUE : -Double.MAX_VALUE;
        return range[index] == unset;
    }

    private static float[] toPixels(XYSeries series, double[] range, RectF area) {
        double xScale = area.width() / (range[1] - range[0]);
        double yScale = area.height() / (range[3] - range[2]);

        int count = series.getItemCount();
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[2 * i] = (float) (area.left + (series.getX(i) - range[0]) * xScale);
            points[2 * i + 1] = (float) (area.bottom - (series.getY(i) - range[2]) * yScale);
        }
        return points;
    }

    private void drawAxes(Canvas canvas, Paint paint, RectF area) {
        float axisWidth = mRenderer.getAxisWidthOverride();

        paint.reset();
        paint.setColor(mRenderer.getAxesColor());
        paint.setStrokeWidth(axisWidth > 0 ? axisWidth : 1f);
        canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
    }

    private static void reportPoints(Handler handler, float[] points) {
        if (handler != null && points.length > 0) {
            List<Float> pointList = new ArrayList<Float>(points.length);
            for (float point : points) {
                pointList.add(point);
            }
            handler.sendMessage(Message.obtain(handler, POINTS_MESSAGE, pointList));
        }
    }
}
