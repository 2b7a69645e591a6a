/*
 * Sets up the base renderer for a month bar chart. After the shared preparation, zoom is off and
 * panning is horizontal only. Bars are 30 wide with no spacing, and the x axis has no numeric
 * labels, only twelve empty text labels at x 1 to 12.
 */
package com.braneren.scaless.charts.subview;

import com.braneren.scaless.charts.ChartRenderer;
import com.braneren.templates.DefaultActivity;

public class WeightChartRenderer extends ChartRenderer
{
    private static final long serialVersionUID = 5639977770147155581L;

    @Override
    public void prepare(DefaultActivity controller)
    {
        super.prepare(controller);
        adjustBarChart(controller);
    }

    private void adjustBarChart(DefaultActivity controller)
    {
        setZoomEnabled(false);
        setZoomEnabled(false, false);

        setPanEnabled(true);
        setPanEnabled(true, false);

        setXLabels(0);
        setBarWidth(30);
        setBarSpacing(0d);

        setMonthXTickMarks();
    }

    private void setMonthXTickMarks()
    {
        for (int month = 1; month < 13; month++)
            addXTextLabel(month, "");
    }

}
