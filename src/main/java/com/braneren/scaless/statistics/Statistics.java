/*
 * Shows weight, blood pressure, cholesterol and calorie statistics for a chosen date range, by
 * default the twelve months up to today. loadViews has to run before initDates and reloadData,
 * because those write into the buttons and the fields it looks up. The stats rows come from
 * StatisticsInflater. Each change of a date reruns every DatabaseStatistics query. A tap on a
 * cholesterol unit flips that row's unit and reloads only that row. The date range and the
 * cholesterol unit flags are kept across instance-state saves.
 */
package com.braneren.scaless.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseStatistics;
import com.braneren.scaless.dialogs.dates.DateDialogInterface;
import com.braneren.scaless.dialogs.dates.LimitedDateDialog;
import com.braneren.scaless.main.entries.templates.EntryCholesterol;
import com.braneren.scaless.user.UserManager;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public class Statistics extends MenuActivity implements DateDialogInterface {

    protected String dateFrom, dateTo;
    /**
     * The default start date is 0 days and 12 months before now, passed to
     * DateToolkit.getPastDatetime.
     */
    private static final int DEFAULT_DAYS_BACK = 0, DEFAULT_MONTHS_BACK = 12;
    /**
     * The order matters: updateWeightMinMax writes element i of getWeightMinMaxData into the i-th
     * of these views.
     */
    private static final int[] WEIGHT_MIN_MAX_IDS = {R.id.statistics_weight_min_date, R.id.statistics_weight_min, R.id.statistics_weight_max_date, R.id.statistics_weight_max};
    private Vector<TextView> pressureFields = new Vector<>(), weightFields = new Vector<>();
    /**
     * Indexed [cholesterol row][column], filled by StatisticsInflater with four rows of four value
     * views.
     */
    private TextView[][] cholesterolFields;
    private TextView[]  cholesterolUnitFields;
    private Vector<TextView> weightMinMaxFields = new Vector<>();
    private Button dateFromButton, dateToButton;
    /**
     * One flag per cholesterol row, passed as the mg argument of getCholesterolUnitLabel, so true
     * shows the mg label. initCholesterolUnits replaces this array, and restored state replaces it
     * again.
     */
    private boolean[] cholesterolUnits = new boolean[EntryCholesterol.FIELD_COUNT];

    @Override
    public int getContentViewId() {
        return R.layout.statistics;
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        // The views must exist before initializeApplication runs, since initDates and reloadData
        // set their text.
        loadViews();
    }

    @Override
    protected void initializeApplication() {
        super.initializeApplication();
        initDates();
        // Units must be loaded before reloadData, because updateStatistics queries one cholesterol
        // row per flag.
        initCholesterolUnits();
        reloadData();
    }

    private void loadViews() {
        dateFromButton = (Button) findViewById(R.id.date_selection_from);
        dateToButton = (Button) findViewById(R.id.date_selection_to);
        loadStatsRows();
        for(int id : WEIGHT_MIN_MAX_IDS) {
            TextView weightView = (TextView) findViewById(id);
            weightMinMaxFields.add(weightView);
        }
    }

    private void loadStatsRows() {
        // load appends the rows to the table. The activity then takes over the inflater's
        // collections in place of its own empty vectors.
        StatisticsInflater inflater = new StatisticsInflater(this);
        inflater.load();
        pressureFields = inflater.pressureFields;
        weightFields = inflater.weightFields;
        cholesterolFields = inflater.cholesterolFields;
        cholesterolUnitFields = inflater.cholesterolUnitFields;
        initCholesterolFields();
    }

    private void initCholesterolFields() {
        View.OnClickListener unitToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.this.toggleCholesterolUnit(v);
            }
        };
        int greenTextColor = getResColor(R.color.text_green);
        int row = 0;
        // Each unit view's tag is its row index, which toggleCholesterolUnit reads back. Green
        // text marks the unit as tappable.
        for(TextView unitView : cholesterolUnitFields) {
            unitView.setOnClickListener(unitToggleListener);
            unitView.setTag(row++);
            unitView.setClickable(true);
            unitView.setTextColor(greenTextColor);
        }
    }

    /**
     * Only the tapped row is requeried, with the flipped unit. The other rows and the date range
     * stay as they were.
     */
    private void toggleCholesterolUnit(View v) {
        Integer position = (Integer) v.getTag();
        cholesterolUnits[position] = !cholesterolUnits[position];
        updateCholesterolRow(position);
    }

    private void initDates() {
        dateTo = DateToolkit.getCurrentDate();
        dateFrom = DateToolkit.getPastDatetime(DEFAULT_DAYS_BACK, DEFAULT_MONTHS_BACK);
        updateDateButtons();
    }

    private void initCholesterolUnits() {
        cholesterolUnits = EntryCholesterol.getMostRecentCholesterolUnits(this);
    }

    public void displayDateSelection(View view) {
        // The view's tag says which end of the range is being edited. Both current dates go to the
        // dialog along with it.
        String tag = (String) view.getTag();
        LimitedDateDialog.showNewInstance(tag, dateFrom, dateTo, this);
    }

    @Override
    public void updateInput(String tag, String value) {
        super.updateInput(tag, value);
        // Any tag other than TAG_DATE_FROM, compared without case, is treated as the end date.
        if(LimitedDateDialog.TAG_DATE_FROM.equalsIgnoreCase(tag)) dateFrom = value;
        else dateTo = value;
        updateDateButtons();
        reloadData();
    }

    private void updateDateButtons() {
        String formattedDateFrom = DateToolkit.getFormattedDate(dateFrom, this);
        dateFromButton.setText(formattedDateFrom);
        String formattedDateTo = DateToolkit.getFormattedDate(dateTo, this);
        dateToButton.setText(formattedDateTo);
    }

    private void reloadData() {
        updateStatistics();
        updateCalories();
        updateWeightMinMax();
    }

    private void updateStatistics() {
        float[] weightStats = DatabaseStatistics.getWeightStats(dateFrom, dateTo);
        displayData(weightStats, weightFields);
        float[] pressureStats = DatabaseStatistics.getPressureStats(dateFrom, dateTo);
        displayData(pressureStats, pressureFields);
        for(int i = 0; i < cholesterolUnits.length; i++) {
            updateCholesterolRow(i);
        }
    }

    private void updateCalories() {
        float[] caloriesData = DatabaseStatistics.getCaloriesStats(dateFrom, dateTo);
        // Index 0 of the calories result goes to the sum view and index 1 to the count view.
        UIToolkit.setText(this, R.id.statistics_calories_sum, caloriesData[0]);
        UIToolkit.setText(this, R.id.statistics_calories_count, caloriesData[1]);
    }

    private void updateCholesterolRow(int position) {
        float[] cholesterolStats = DatabaseStatistics.getCholesterolStats(dateFrom, dateTo, position, cholesterolUnits[position]);
        displayData(cholesterolStats, cholesterolFields[position]);
        TextView unitView = cholesterolUnitFields[position];
        boolean forTri = position == EntryCholesterol.TRIGLYCERIDE_POSITION;
        String unitLabel = UserManager.getCholesterolUnitLabel(cholesterolUnits[position], forTri);
        unitLabel = "(" + unitLabel + ")";
        unitView.setText(unitLabel);
    }

    /**
     * views is either a Vector<TextView> or a TextView[]. It needs at least data.length entries,
     * because value i is written to view i.
     */
    private void displayData(float[] data, Object views) {
        String[] labels = getLabelsFromData(data);
        int count = data.length;
        for(int i=0; i<count; i++) {
            TextView view;
            if(views instanceof Vector) view = ((Vector<TextView>) views).get(i);
            else view = ((TextView[])views)[i];
            view.setText(labels[i]);
        }
    }

    /**
     * data is read in groups of four, one group per table row. If the fourth value of a group is
     * 0, the first three labels become "-" and the fourth is still formatted. For {0,0,0,0,
     * 70,60,80,12} the first row reads "-","-","-" plus the formatted 0. The second row formats
     * all four values. The length must be a multiple of four, or data[i + 3] runs past the end.
     */
    private String[] getLabelsFromData(float[] data) {
        int count = data.length;
        String[] labels = new String[count];
        boolean rowEmpty = false;
        for(int i=0; i<count; i++) {
            // The empty flag is set at the first value of each group and holds for the rest of
            // that group.
            if (i % 4 == 0) rowEmpty = data[i + 3] == 0;
            if (rowEmpty && i % 4 != 3) labels[i] = "-";
            else {
                float value = data[i];
                labels[i] = Toolkit.getShortFormattedFloat(value);
            }
        }
        return labels;
    }

    private void updateWeightMinMax() {
        String weightUnit = UserManager.getWeightUnitLabel();
        // The column header shows the current weight unit label.
        UIToolkit.setText(this, R.id.statistics_col_unit, weightUnit);
        String[] data = DatabaseStatistics.getWeightMinMaxData(dateFrom, dateTo);
        int count = data.length;
        // Each element of the min/max data becomes the text of the matching view, so the data may
        // not be longer than WEIGHT_MIN_MAX_IDS.
        for(int i=0; i<count; i++) {
            TextView weightView = weightMinMaxFields.elementAt(i);
            weightView.setText(data[i]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putString("dateFrom", dateFrom);
        outState.putString("dateTo", dateTo);
        outState.putBooleanArray("cholesterolUnits", cholesterolUnits);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        dateFrom = savedInstanceState.getString("dateFrom");
        dateTo = savedInstanceState.getString("dateTo");
        cholesterolUnits = savedInstanceState.getBooleanArray("cholesterolUnits");
        // The buttons and the rows are redrawn for the restored range and units.
        updateDateButtons();
        reloadData();
    }

}
