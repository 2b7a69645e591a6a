/*
 * Drives the charts screen. A spinner picks a chart type, and switchTo either hands the weight
 * change chart its filter or rebuilds the shared time-chart dataset from cached ChartSeries
 * objects, then refreshes ranges, visibility and the legend. initializeUI must run first, because
 * it creates the renderer, the range calculator and the graph views that every later call uses.
 * Filter changes come back through updateAfterFilterChange, which reloads the current series
 * without rebuilding them. On the first resume the spinner dropdown is opened once after a short
 * delay, and that flag and the selected type are kept in instance state.
 */
package com.braneren.scaless.charts;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.charts.elements.ChartSeries;
import com.braneren.scaless.charts.elements.ChartWeightSeries;
import com.braneren.scaless.charts.filters.ChartsFilters;
import com.braneren.scaless.charts.subview.WeightChangeChart;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class ChartsCore extends ChartsFilters {

    /**
     * Spinner entries appear in this order. The spinner position is passed to switchTo as the
     * chart type and also indexes entryTypeSeries, so this order must follow the chart type
     * constants, and its length bounds the valid types.
     */
    private final static int[] CHART_LABELS = {R.string.chart_weight_change, R.string.entry_measurements, R.string.entry_pressure, R.string.chart_pulse, R.string.entry_weight, R.string.chart_bmi};
    /**
     * Left and right legend colors for pressure. They equal the colors ChartSeries picks for a
     * non-pulse primary and secondary line, so the legend matches the drawn lines.
     */
    private final static int[] DEFAULT_LEGEND_COLORS = {ChartSeries.COLORS[0], ChartSeries.COLORS[1]};
    /**
     * The same pairing for pulse, a green primary and a red arrhythmia line, as in
     * ChartSeries.getChartColor.
     */
    private final static int[] PULSE_LEGEND_COLORS = {R.color.chart_green, R.color.red};
    private final static int[] WEIGHT_LEGEND_COLORS = {R.color.chart_line, R.color.chart_goal};
    private final static int[] PRESSURE_LEGEND_LABELS = {R.string.chart_legend_pressure_sys, R.string.chart_legend_pressure_dia};
    private final static int[] PULSE_LEGEND_LABELS = {R.string.chart_legend_pulse, R.string.chart_legend_arrhythmia};
    private final static int[] WEIGHT_LEGEND_LABELS = {R.string.chart_legend_weight, R.string.chart_legend_goal};

    private ChartRenderer chartRenderer;
    private View emptyView;
    private View graphMeasurements;
    private ChartRangeCalculator rangeCalculator;
	
	// Unique elements.
	private WeightChangeChart weightChangeChart = new WeightChangeChart();
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	/**
	 * Per-type cache indexed by chart type and filled lazily by getSeries, so each type's series
	 * is built once and reused on later switches.
	 */
	private ChartSeries[] entryTypeSeries = new ChartSeries[CHART_LABELS.length];
	private GraphicalView graph = null;
	
	// Other variables.
	private boolean chartSelectionHasBeenDisplayed = false;

    /**
     * Series currently in the time chart; secondarySeries is null for types without a second line.
     * Switching to the weight change chart leaves both at their previous values.
     */
    protected ChartSeries primarySeries = null, secondarySeries = null;
    /**
     * Cached second lines for pulse and pressure, built on first use by getSecondarySeries.
     */
    private ChartSeries secondaryPressureSeries;
    private ChartSeries secondaryPulseSeries;

    @Override
    public int getContentViewId() {
        return R.layout.charts;
    }

    @Override
    protected void initializeUI() {
        // Renderers must exist before createGraphs, which gives chartRenderer to the time chart
        // view and needs weightChangeChart initialised. The first switch then needs the graphs and
        // legend views in place.
        super.initializeUI();
        createRenderers();
        createGraphs();
        prepareSelection();
        switchTo(CHART_WEIGHT_CHANGE);
    }

    protected void prepareSelection() {
        final Spinner selectionSpinner = (Spinner) findViewById(R.id.graph_selection);
        ArrayAdapter<String> selectionAdapter = getSelectionAdapter();
        selectionSpinner.setAdapter(selectionAdapter);
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int selection, long id) {
                // The selected position is used directly as the chart type.
                switchTo(selection);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the chart picker only once per activity. The flag is restored from instance state,
		// so a recreated screen does not open it again.
		if (!chartSelectionHasBeenDisplayed) {
			displayDelayedChartSelection();
		}
	}
	
	private void displayDelayedChartSelection() {
		final Handler handler = new Handler();
		Runnable displayChartsRunnable = new Runnable(){
			@Override
			public void run() {
				Spinner selectionSpinner = (Spinner) findViewById(R.id.graph_selection);
				selectionSpinner.performClick();
				// The flag is set only when the runnable runs, after the dropdown was opened, not
				// when it is posted.
				ChartsCore.this.chartSelectionHasBeenDisplayed = true;
			}				
		};
		// The Handler is created on the main thread here, so the click runs there 500 ms later;
		// performClick opens the spinner's dropdown as a tap would.
		handler.postDelayed(displayChartsRunnable, 500);
	}

    private ArrayAdapter<String> getSelectionAdapter() {
        // The collapsed spinner uses the simple spinner item and the open list uses
        // simple_list_item_1; labels are added in CHART_LABELS order.
        ArrayAdapter<String> selectionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        selectionAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        for (int labelRes : CHART_LABELS) {
            String label = getString(labelRes);
            selectionAdapter.add(label);
        }
        return selectionAdapter;
    }

    private void createRenderers() {
        chartRenderer = new ChartRenderer();
        chartRenderer.prepare(this);
        rangeCalculator = new ChartRangeCalculator(chartRenderer);
        weightChangeChart.init(this);
    }

    private void createGraphs() {
        LinearLayout root = (LinearLayout) findViewById(R.id.graph_root);

        // Setup general chart.
        graph = ChartFactory.getTimeChartView(this, dataset, chartRenderer, DateToolkit.CHART_FORMAT);
        // The time chart and the weight change chart share graph_root; updateGraphDisplay decides
        // which of them is visible.
        root.addView(graph);

        // Setup change chart.
        String selectedYear = getSelectedYear();
        // The weight change chart starts with the year chosen in the filters.
        weightChangeChart.createGraph(this, root, selectedYear);

        // Keep references of other elements.
        emptyView = findViewById(R.id.graph_empty);
        graphMeasurements = findViewById(R.id.graph_measurements);
    }

    protected void switchTo(int type) {
        // Set new selected type.
        selectedType = type;


        String filterCondition = getFilterCondition();

        // Clear series, load them with the active filter and update ranges.
        if (selectedType == CHART_WEIGHT_CHANGE) {
            // Weight change skips the dataset. The previous type's series stay in it, but
            // updateGraphDisplay hides the time chart.
            weightChangeChart.updateGraph(this, filterCondition);
        } else {
            // Series and renderers are removed together and then re-added in pairs, because the
            // chart matches each series to the renderer at the same index.
            clearSeries();
            addSeriesForType(type);
            // Reloads with the active filter. A ChartSeries built just now already loaded data in
            // its constructor with a null condition, so this second load is what applies the
            // filter.
            updateSeries(filterCondition);
            // Ranges are computed after loading so they cover the filtered points.
            updateChartRanges();
        }

        // Update related UI elements.
        updateGraphDisplay();
        updateFilterVisibility();
        updateLegend();
    }

    private void clearSeries() {
        XYSeries[] series = dataset.getSeries();
        for(XYSeries serie : series) {
	    	dataset.removeSeries(serie);
    	}
    	chartRenderer.removeAllRenderers();
    }

    private void addSeriesForType(int type) {
        switchSeries(type);
        addSeries(primarySeries);
        // Only pulse and pressure have a second line. The primary is always added first, so it
        // takes renderer index 0.
        if (secondarySeries != null) {
            addSeries(secondarySeries);
        }
    }

    private void updateChartRanges() {
        // Weight uses the priority variant with the primary series alone; every other type passes
        // both series, the second possibly null.
        if (selectedType == CHART_WEIGHT) {
            rangeCalculator.updatePriorityChartRanges(primarySeries);
        } else {
            rangeCalculator.updateChartRanges(primarySeries, secondarySeries);
        }
    }
    
    protected void switchSeries(int type) {
    	// Switch primary series.
        primarySeries = getSeries(type);
        
        // Switch secondary series.
        secondarySeries = getSecondarySeries(type);
    }

    /**
     * type must be below CHART_LABELS.length, the size of the cache; a larger value throws
     * ArrayIndexOutOfBoundsException.
     */
    private ChartSeries getSeries(int type) {
        // Prepare new series if necessary.
    	if (entryTypeSeries[type] == null) {
    		// Weight and BMI use ChartWeightSeries at SIZE_LARGE. BMI passes true to its
    		// constructor.
    		if (type == CHART_WEIGHT) {
    			entryTypeSeries[type] = new ChartWeightSeries(); 
    			entryTypeSeries[type].setSeriesSize(ChartSeries.SIZE_LARGE); 
    		} else if (type == CHART_BMI) {
    			entryTypeSeries[type] = new ChartWeightSeries(true); 
    			entryTypeSeries[type].setSeriesSize(ChartSeries.SIZE_LARGE); 
    		} else {
                // Other types use a plain ChartSeries, which loads its data on construction.
                entryTypeSeries[type] = new ChartSeries(type);
            }
    	}

        // Return selected entry type series.
		return entryTypeSeries[type];
	}

	protected ChartSeries getSecondarySeries(int type) {
        ChartSeries series;
        // Second lines are built with the secondary flag set. This makes ChartSeries read the
        // arrhythmia cursor for pulse and column 2 for pressure.
        if (type == CHART_PULSE) {
            if (secondaryPulseSeries == null) {
                secondaryPulseSeries = new ChartSeries(CHART_PULSE, true);
            }
            series = secondaryPulseSeries;
        } else if (type == CHART_PRESSURE) {
            if (secondaryPressureSeries == null) {
                secondaryPressureSeries = new ChartSeries(CHART_PRESSURE, true);
            }
            series = secondaryPressureSeries;
        } else {
            series = null;
        }
		return series;
	}

	private void addSeries(ChartSeries series) {
		// Add to data set.
    	dataset.addSeries(series);        
    	
    	// Add to renderer.
        XYSeriesRenderer seriesRenderer;
    	// Weight and BMI series use the primary renderer from ChartWeightSeries, called with
    	// false; other series build their own renderer.
    	if (series instanceof ChartWeightSeries) {
            seriesRenderer = ((ChartWeightSeries) series).getPrimarySeriesRenderer(this, false);
        } else {
            seriesRenderer = series.getSeriesRenderer(this);
    	}
    	chartRenderer.addSeriesRenderer(seriesRenderer);
	}

    @Override
    public void updateAfterFilterChange() {
        refreshCharts();
    }

	protected void refreshCharts() {
		String filterCondition = getFilterCondition();

        // Unlike switchTo, this keeps the series already in the dataset and only reloads their
        // points, so a filter change does not rebuild renderers.
        if (selectedType == CHART_WEIGHT_CHANGE) {
            weightChangeChart.updateGraph(this, filterCondition);
        } else {
            updateSeries(filterCondition);
        }

		// Runs on both paths, using whatever primarySeries and secondarySeries currently hold.
		updateChartRanges();
		updateGraphDisplay();
	}

    private void updateSeries(String filterCondition) {
        primarySeries.update(filterCondition);
        if (secondarySeries != null) {
            secondarySeries.update(filterCondition);
        }
    }
	
	@Override
    protected void updateGraphDisplay() {
    	boolean weightChangeChartMode = (selectedType == CHART_WEIGHT_CHANGE);
    	boolean datasetIsEmpty;
    	if (selectedType == CHART_WEIGHT_CHANGE) {
    		weightChangeChart.repaint();
    		datasetIsEmpty = weightChangeChart.isEmpty(); 
    	} else {
    		graph.repaint();
            // Empty only when neither line has points. For example, 0 primary and 3 secondary
            // points still shows the chart.
            datasetIsEmpty = (primarySeries.getItemCount() == 0) && ((secondarySeries == null) || (secondarySeries.getItemCount() == 0));
    	}
    	// The empty view shows in either chart mode whenever there is nothing to plot.
    	UIToolkit.setNotGone(emptyView, datasetIsEmpty);
    	UIToolkit.setNotGone(graph, !(weightChangeChartMode) && !(datasetIsEmpty));
    	// The measurements panel appears only on the measurements chart, and only when it has
    	// data.
    	UIToolkit.setNotGone(graphMeasurements, (selectedType == CHART_MEASUREMENTS) && !(weightChangeChartMode) && !(datasetIsEmpty));
    	weightChangeChart.setVisible(weightChangeChartMode && !datasetIsEmpty);
	}

	protected void updateLegend() {
        boolean legendIsVisible = legendIsVisible();
        UIToolkit.setNotGone(this, R.id.graph_legend, legendIsVisible);
        if (legendIsVisible) {
            // Both arrays hold exactly two entries, for the left and right legend slots.
            int[] legendColors = getLegendColors();
            String[] legendLabels = getLegendLabels();
            setLegendData(legendColors[0], legendLabels[0], R.id.graph_legend_left_color, R.id.graph_legend_left_label);
            setLegendData(legendColors[1], legendLabels[1], R.id.graph_legend_right_color, R.id.graph_legend_right_label);
        }
    }

    protected boolean legendIsVisible() {
        // These are the two types for which getSecondarySeries returns a second line.
        return (selectedType == CHART_PRESSURE) || (selectedType == CHART_PULSE);
    }

    private int[] getLegendColors() {
		int[] colors;
		switch (selectedType) {
			// Pressure falls through to the default pair.
			case CHART_PULSE: colors = PULSE_LEGEND_COLORS; break;
			case CHART_WEIGHT: colors = WEIGHT_LEGEND_COLORS; break;
			default: colors = DEFAULT_LEGEND_COLORS; break;
		}
		return colors;
	}
	
	protected String[] getLegendLabels() {
		int[] legendLabelIds = getLegendLabelIds();
		String[] labels;
		if (legendLabelIds == null) {
			// Types without labels get two empty strings, so updateLegend can still read entries 0
			// and 1.
			labels = new String[]{ "", "" };
		} else {
			labels = new String[]{ getString(legendLabelIds[0]), getString(legendLabelIds[1]) };
		}
		return labels;
	}

	protected int[] getLegendLabelIds() {
		int[] labelIds; 
		switch (selectedType) {
			case CHART_PRESSURE: labelIds = PRESSURE_LEGEND_LABELS; break;
			case CHART_PULSE: labelIds = PULSE_LEGEND_LABELS; break;
			case CHART_WEIGHT: labelIds = WEIGHT_LEGEND_LABELS; break;
			default: labelIds = null; break;
		}
		return labelIds;
	}

	private void setLegendData(int colorRes, String label, int iconFieldId, int labelFieldId) {
		// colorRes is a color resource id. The resolved color paints both the swatch background
		// and the label text.
		int color = getResColor(colorRes);
		ImageView colorView = (ImageView) findViewById(iconFieldId);
		colorView.setBackgroundColor(color);
		TextView labelView = (TextView) findViewById(labelFieldId);
		labelView.setText(label);
		labelView.setTextColor(color);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The same two keys are read back in onRestoreInstanceState.
    	outState.putBoolean("chartSelectionHasBeenDisplayed", chartSelectionHasBeenDisplayed);
    	outState.putInt("selectedType", selectedType);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        chartSelectionHasBeenDisplayed = savedInstanceState.getBoolean("chartSelectionHasBeenDisplayed");
        // Falls back to the weight change chart when no type was saved.
        int previouslySelectedType = savedInstanceState.getInt("selectedType", CHART_WEIGHT_CHANGE);
        Spinner selectionSpinner = (Spinner) findViewById(R.id.graph_selection);
        // Spinner positions match chart types one to one.
        selectionSpinner.setSelection(previouslySelectedType);
    }
}
