/*
 * Builds and refreshes a stacked range-bar chart from a high and a low change series for a given
 * year. init must run first, because createGraph hands the renderer to ChartFactory and every
 * update adds renderers to it. createGraph builds the view, styles the month labels, adds the view
 * to the container and fills it with data. Each updateGraph clears the dataset and renderers,
 * reloads both series for the year and adds them back in high-then-low order. Each series is added
 * together with its own renderer, so series and renderers stay paired by index. Finally it
 * recomputes the pan limits and the visible range.
 */
package com.braneren.scaless.charts.subview;

import android.content.res.Resources;
import android.widget.LinearLayout;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.ChartRangeCalculator;
import com.braneren.scaless.charts.ChartsCore;
import com.braneren.scaless.charts.elements.ChartChangeSeries;
import com.braneren.toolkit.UIToolkit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.RangeBarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class WeightChangeChart
{
    private WeightChartRenderer chartRenderer;
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private ChartChangeSeries highSeries = new ChartChangeSeries(true);
    private ChartChangeSeries lowSeries = new ChartChangeSeries(false);
    /**
     * Null until createGraph runs. repaint and setVisible dereference it, so they need createGraph
     * first.
     */
    private GraphicalView graph = null;


    public void init(ChartsCore controller)
    {
        chartRenderer = new WeightChartRenderer();
        chartRenderer.prepare(controller);
        // Axis autoscaling is off because updateRanges sets the pan limits and the visible range
        // explicitly after each data change.
        chartRenderer.setYAxisAutoscaling(false);
        chartRenderer.setSinglePointFixEnabled(false);
    }

    public void createGraph(ChartsCore controller, LinearLayout container, String year)
    {
        // The view keeps the same dataset and renderer objects, so later updateGraph calls change
        // what it draws without building a new view.
        graph = ChartFactory.getRangeBarChartView(controller, dataset, chartRenderer, BarChart.Type.STACKED);

        RangeBarChart barChart = (RangeBarChart) graph.getChart();
        Resources r = controller.getResources();
        int monthLabelColor = r.getColor(R.color.default_text);
        float monthLabelSize = r.getDimensionPixelSize(R.dimen.chart_month_label_size);
        barChart.setMonthLabelStyle(monthLabelColor, monthLabelSize);

        container.addView(graph);
        updateGraph(controller, year);
    }

    public void updateGraph(ChartsCore controller, String year)
    {
        // Both the series and their renderers are cleared, so repeated updates neither stack old
        // series nor leave extra renderers out of step with the series.
        clearSeries();

        highSeries.update(year);
        lowSeries.update(year);

        addChartSeries(controller, highSeries);
        addChartSeries(controller, lowSeries);
        updateRanges();
    }

    private void addChartSeries(ChartsCore controller, ChartChangeSeries theSeries)
    {
        dataset.addSeries(theSeries.toXYSeries());

        XYSeriesRenderer seriesRenderer = theSeries.getSeriesRenderer(controller);
        chartRenderer.addSeriesRenderer(seriesRenderer);
    }

    private void clearSeries()
    {
        XYSeries[] seriesList = dataset.getSeries();
        for (XYSeries series: seriesList)
            dataset.removeSeries(series);

        chartRenderer.removeAllRenderers();
    }

    private void updateRanges()
    {
        // Pan limits come from both series together, and the initial display window is derived
        // from those limits.
        double[] panLimits = ChartRangeCalculator.getWeightChangeRanges(highSeries, lowSeries);
        double[] displayLimits = ChartRangeCalculator.getWeightChangeDisplayRanges(panLimits);

        chartRenderer.setPanLimits(panLimits);
        chartRenderer.setRange(displayLimits);
    }

    public void repaint()
    {
        graph.repaint();
    }

    public void setVisible(boolean isVisible)
    {
        UIToolkit.setNotGone(graph, isVisible);
    }

    public boolean isEmpty()
    {
        return highSeries.isEmpty() && lowSeries.isEmpty();
    }

}
