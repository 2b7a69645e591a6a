/*
 * Stand-in for AChartEngine's TimeChart (org.achartengine.chart), written for this project's build.
 * It is not the library itself: it draws simple lines and points, with no date labels.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A line chart over time (x values are times in milliseconds).
 */
public class TimeChart extends XYChart {

    private static final long serialVersionUID = 1L;

    /** XYSeriesRenderer.setInfinity value: a horizontal line out to both plot edges. */
    private static final int INFINITY_HORIZONTAL = 2;
    /** XYSeriesRenderer.setInfinity value: a vertical line through each point. */
    private static final int INFINITY_VERTICAL = 3;

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points,
            XYSeriesRenderer renderer, RectF area, double[] range) {
        int count = points.length / 2;
        if (count == 0) {
            return;
        }
        int infinity = renderer.getInfinity();
        float lastX = points[points.length - 2];
        float lastY = points[points.length - 1];

        // Area below the line.
        int fillColor = renderer.getFillColor();
        if (fillColor != 0 && count > 1 && infinity != INFINITY_HORIZONTAL && infinity != INFINITY_VERTICAL) {
            Path fill = new Path();
            fill.moveTo(points[0], area.bottom);
            for (int i = 0; i < points.length; i += 2) {
                fill.lineTo(points[i], points[i + 1]);
            }
            fill.lineTo(lastX, area.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(fill, paint);
        }

        // Lines.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(renderer.getColor());
        paint.setStrokeWidth(renderer.getLineWidth());
        BasicStroke stroke = renderer.getStroke();
        if (stroke != null) {
            // The stub builds the dash from the stroke's intervals only, with phase 0 and no cap
            // or join, unlike AChartEngine, which also applies the BasicStroke's phase, cap, join
            // and miter.
            paint.setPathEffect(new DashPathEffect(stroke.getIntervals(), 0));
        }
        if (infinity == INFINITY_HORIZONTAL) {
            Path line = new Path();
            line.moveTo(Math.min(area.left, points[0]), points[1]);
            for (int i = 0; i < points.length; i += 2) {
                line.lineTo(points[i], points[i + 1]);
            }
            line.lineTo(Math.max(area.right, lastX), lastY);
            canvas.drawPath(line, paint);
        } else if (infinity == INFINITY_VERTICAL) {
            for (int i = 0; i < points.length; i += 2) {
                canvas.drawLine(points[i], area.top, points[i], area.bottom, paint);
            }
        } else if (renderer.isDrawLines() && count > 1) {
            Path line = new Path();
            line.moveTo(points[0], points[1]);
            for (int i = 2; i < points.length; i += 2) {
                line.lineTo(points[i], points[i + 1]);
            }
            canvas.drawPath(line, paint);
        }
        paint.setPathEffect(null);

        // Points.
        if (renderer.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < count; i++) {
                float radius = renderer.getPointSize(i, count);
                if (radius > 0) {
                    paint.setColor(renderer.getPointColor(i, count));
                    canvas.drawCircle(points[2 * i], points[2 * i + 1], radius, paint);
                }
            }
        }
    }
}
