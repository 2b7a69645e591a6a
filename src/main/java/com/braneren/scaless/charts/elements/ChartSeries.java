/*
 * Time series of dated values for one chart type, read from DatabaseCharts. update clears the
 * points, asks getDataCursor for a cursor that fits the type and the secondary flag, adds one
 * point per row with a positive value and closes the cursor. The same two fields, chartType and
 * secondaryParameter, also pick the value column, the line color and whether lines and labels are
 * drawn. This lets a primary and a secondary series of one type show as two distinct lines. The
 * constructor loads data at once, with no condition.
 */
package com.braneren.scaless.charts.elements;

import android.content.res.Resources;
import android.database.Cursor;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.filters.ChartsFilters;
import com.braneren.scaless.database.sub.DatabaseCharts;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartSeries extends TimeSeries {
	
	private static final long serialVersionUID = 1204799730536136783L;
	/**
	 * Index 0 colors primary lines and index 1 secondary ones, for every type but pulse.
	 */
	public static final int[] COLORS = { R.color.chart_blue, R.color.chart_orange, R.color.chart_green };

	/**
	 * Stored by setSeriesSize(int). ChartGoalSeries and ChartWeightSeries read the value.
	 */
	public static final int SIZE_SMALL = 0;
	public static final int SIZE_NORMAL = 1;
	public static final int SIZE_LARGE = 2;
	
    private boolean secondaryParameter = false;
    /**
     * Column selector for measurements; -1 yields no cursor and leaves the series empty. The
     * constructor has already loaded with the default 0, so a new value takes effect only on the
     * next update.
     */
    private int parameterPosition = 0;

    /**
     * seriesSize stays SIZE_NORMAL until setSeriesSize changes it.
     */
    protected int seriesSize = SIZE_NORMAL, chartType = -1;

	public ChartSeries(int chartType) {
        this(chartType, false);
    }
    public ChartSeries(int chartType, boolean secondaryParameter) {
        super("Pomiary");
		this.chartType = chartType;
        this.secondaryParameter = secondaryParameter;
        // Loads immediately. Any subclass override of update therefore runs before the subclass's
        // own fields are assigned.
        update();
	}
    
    public void setParameterPosition(int parameterPosition) {
        this.parameterPosition = parameterPosition;
    }
	
	public void update() {
		update(null);
	}
    public void update(String condition) {
        // Old points are always dropped first. A query that returns no cursor, or throws before
        // any row is read, leaves the series empty.
        clear();
        Cursor dataCursor = null;
        try {
        	dataCursor = getDataCursor(condition);
        	if (dataCursor != null) {
                addDataPointsFromCursor(dataCursor);
            }
        } catch (Exception e) {
        }
        // Exceptions are swallowed. Points added before the failure stay in the series, and the
        // cursor is still closed here.
        if (dataCursor != null) {
        	dataCursor.close();
        }
    }

    protected Cursor getDataCursor(String condition) {
        Cursor cursor = null;
    	// Weight change and unknown types return no cursor. Pulse reads the pressure cursor for its
    	// primary series and the arrhythmia cursor for its secondary series.
    	switch (chartType) {
	    	case ChartsFilters.CHART_MEASUREMENTS:
	    		// -1 skips the query, so cursor stays null.
	    		if (parameterPosition != -1) {
	                cursor = DatabaseCharts.getMeasurementsDataCursor(parameterPosition, condition);
	        	}
                break;
	    	case ChartsFilters.CHART_PRESSURE: cursor = DatabaseCharts.getPressureDataCursor(condition); break;
	    	case ChartsFilters.CHART_PULSE:
                cursor = secondaryParameter ?
                        DatabaseCharts.getPressureArrhythmiaDataCursor(condition) :
                        DatabaseCharts.getPressureDataCursor(condition);
                break;
	    	case ChartsFilters.CHART_WEIGHT:
	    	case ChartsFilters.CHART_BMI: cursor = DatabaseCharts.getWeightDataCursor(condition); break;
    	}
    	return cursor;
    }

    protected void addDataPointsFromCursor(Cursor dataCursor) {
    	int entryCount = dataCursor.getCount();
        // Rows are read by position from 0 to count - 1; an empty cursor adds nothing.
        for (int i = 0; i < entryCount; i++) {
            dataCursor.moveToPosition(i);
    		addDataPoint(dataCursor);
        }
    }

	protected void addDataPoint(Cursor dataCursor) {
		// Column 0 holds the date string, which DateToolkit parses.
		String date = dataCursor.getString(0);
        int valueColumnIndex = getValueColumnIndex();
        double value = dataCursor.getDouble(valueColumnIndex);
        // Zero and negative values are not plotted.
        if (value > 0) {
        	Date dateObject = DateToolkit.getDatetimeFromString(date);
            add(dateObject, value);
    	}
	}
	/**
	 * Value column by type: measurements → 1, BMI → 2, and pulse → 3 for both pulse cursors. Other
	 * types use 1 for the primary series and 2 for the secondary series. Example: pressure primary
	 * reads column 1 and pressure secondary reads column 2.
	 */
	private int getValueColumnIndex() {
    	int position = 2;
    	if (chartType == ChartsFilters.CHART_MEASUREMENTS) {
    		position = 1;
    	} else if (chartType == ChartsFilters.CHART_BMI) {
            position = 2;
        } else if (chartType == ChartsFilters.CHART_PULSE) {
    		position = 3;
    	} else {
            if(!secondaryParameter) {
        		position = 1;
        	}
        }
    	return position;
    }

	public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent) {
        // Create the default renderer.
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setFillPoints(true);

        // Set text size.
        Resources resources = parent.getResources();
        int fontSize = resources.getDimensionPixelSize(R.dimen.chart_point_label_size);
        seriesRenderer.setChartValuesTextSize(fontSize);
        
        // Set line and point size.
        setLineAndPointSize(parent, seriesRenderer);
        
        // Set display and drawing options.
        boolean arrhythmiaSeries = (chartType == ChartsFilters.CHART_PULSE) && secondaryParameter;
        // The arrhythmia series, pulse with the secondary flag, is drawn as bare points with no
        // lines or value labels.
        seriesRenderer.setDrawLines(!arrhythmiaSeries);
        seriesRenderer.setDisplayChartValues(!arrhythmiaSeries);
        seriesRenderer.setPointStyle(PointStyle.CIRCLE);
        
        // Set appropriate series color.
        int colorRes = getChartColor();
        int color = parent.getResColor(colorRes); 
        seriesRenderer.setColor(color);
        
		return seriesRenderer;
	}
	
    private int getChartColor() {
		// Pulse gets a green primary and a red secondary line; other types get COLORS[0] or
		// COLORS[1]. ChartsCore's legend color arrays repeat these pairs.
		return (chartType == ChartsFilters.CHART_PULSE) ? (secondaryParameter ? R.color.red : R.color.chart_green) : COLORS[secondaryParameter ? 1 : 0];
    }
	
	@Override
	public String getValueCustomLabel(double point) {
		String valueLabel;
		switch (chartType) {
			// Measurements and weight get labels formatted with units; every other type gets the
			// short float form.
			case ChartsFilters.CHART_MEASUREMENTS: valueLabel = Toolkit.getFormattedLengthWithUnit((float) point); break;
			case ChartsFilters.CHART_WEIGHT: valueLabel = Toolkit.getFormattedWeightWithUnit((float) point); break;
			default: valueLabel = Toolkit.getShortFormattedFloat((float) point); break;
		}
		return valueLabel;
	}
	
	private void setLineAndPointSize(DefaultActivity parent, XYSeriesRenderer seriesRenderer) {
		Resources resources = parent.getResources();
        int lineWidth = resources.getDimensionPixelSize(R.dimen.chart_line_width);
        seriesRenderer.setLineWidth(lineWidth);
        int pointSize = resources.getDimensionPixelSize(R.dimen.chart_point_size);
        seriesRenderer.setPointSize(pointSize);
		seriesRenderer.updateRendererForDPI(parent);
	}
	public void setSeriesSize(int size) {
		seriesSize = size;
	}
	
}
