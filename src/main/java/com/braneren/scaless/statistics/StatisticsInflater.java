/*
 * Builds the statistics table from one row layout, appended in order: one weight row, three
 * pressure rows and four cholesterol rows. After load, Statistics reads the public collections.
 * Weight and pressure views go into flat vectors with four views per row, in row order.
 * Cholesterol views go into a 4x4 array plus one unit view per row, so each cholesterol row can be
 * refreshed on its own.
 */
package com.braneren.scaless.statistics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.user.UserManager;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public class StatisticsInflater {

    private static final int[] PRESSURE_ROW_NAMES = {R.string.stats_pressure_systolic, R.string.stats_pressure_diastolic, R.string.stats_pressure_pulse};
    private static final int[] CHOLESTEROL_ROW_NAMES = {R.string.stats_cholesterol_tc, R.string.stats_cholesterol_ldl, R.string.stats_cholesterol_hdl, R.string.stats_cholesterol_tri};
    /**
     * Each row's value views are collected in this column order, which matches the groups of four
     * values that Statistics writes.
     */
    private static final int[] ROW_COLUMNS = {R.id.stats_row_0, R.id.stats_row_1, R.id.stats_row_2, R.id.stats_row_3};

    public Vector<TextView> weightFields = new Vector<>();
    public Vector<TextView> pressureFields = new Vector<>();
    /**
     * The 4x4 size matches the four names in CHOLESTEROL_ROW_NAMES and the four ROW_COLUMNS.
     */
    public TextView[][] cholesterolFields = new TextView[4][4];
    public TextView[] cholesterolUnitFields = new TextView[4];

    private TableLayout table;
    private LayoutInflater layoutInflater;

    public StatisticsInflater(Activity parent) {
        table = (TableLayout) parent.findViewById(R.id.stats_table);
        layoutInflater = parent.getLayoutInflater();
    }

    public void load() {
        // The call order sets the order of the rows in the table.
        loadWeightRows();
        loadPressureRows();
        loadCholesterolRows();
    }

    private void loadWeightRows() {
        TableRow row = addStatsRow(weightFields);
        UIToolkit.setTextRes(row, R.id.stats_row_name, R.string.stats_weight);
        // Only the weight row gets unit text, in parentheses. The pressure rows leave their unit
        // view as the layout has it.
        String weightUnit = String.format("(%s)", UserManager.getWeightUnitLabel());
        UIToolkit.setText(row, R.id.stats_row_unit, weightUnit);
    }

    private void loadPressureRows() {
        for(int nameRes : PRESSURE_ROW_NAMES) {
            TableRow row = addStatsRow(pressureFields);
            UIToolkit.setTextRes(row, R.id.stats_row_name, nameRes);
        }
    }

    private TableRow addStatsRow(Vector<TextView> container) {
        // The row is inflated against the table with attachToRoot false, so it gets the table's
        // layout parameters, and is then added explicitly.
        TableRow row = (TableRow) layoutInflater.inflate(R.layout.statistics_row, table, false);
        table.addView(row);
        for(int column : ROW_COLUMNS) {
            TextView textView = (TextView) row.findViewById(column);
            container.add(textView);
        }
        return row;
    }

    private void loadCholesterolRows() {
        int rowPosition = 0;
        for(int nameRes : CHOLESTEROL_ROW_NAMES) {
            TableRow row = addCholesterolRow(rowPosition);
            UIToolkit.setTextRes(row, R.id.stats_row_name, nameRes);
            rowPosition++;
        }
    }

    /**
     * rowPosition must be 0 to 3 to fit the arrays. loadCholesterolRows passes 0 to 3 in order.
     */
    private TableRow addCholesterolRow(int rowPosition) {
        TableRow row = (TableRow) layoutInflater.inflate(R.layout.statistics_row, table, false);
        table.addView(row);
        int columnPosition = 0;
        for(int column : ROW_COLUMNS) {
            TextView textView = (TextView) row.findViewById(column);
            cholesterolFields[rowPosition][columnPosition++] = textView;
        }
        cholesterolUnitFields[rowPosition] = (TextView) row.findViewById(R.id.stats_row_unit);
        return row;
    }

}
