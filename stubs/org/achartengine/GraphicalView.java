/*
 * Stand-in for AChartEngine's GraphicalView (org.achartengine), written for this project's build. It
 * is not the library itself: a plain View that draws its chart, with no touch, zoom or pan.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/**
 * A view showing one chart over its whole size. It takes the size its parent offers.
 */
public class GraphicalView extends View {

    private final AbstractChart mChart;
    private final Paint mPaint = new Paint();

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        mChart = chart;
    }

    public AbstractChart getChart() {
        return mChart;
    }

    /**
     * Draws the chart again with the current data and renderer settings. Safe from any thread.
     */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }
}
