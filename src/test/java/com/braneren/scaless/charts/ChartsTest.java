/*
 * Covers the main screen's chart fragment, the Charts screen and the Statistics screen. All three
 * read entries inserted straight into the database or saved through the main screen's entry
 * dialogs. What the chart engine will draw is read by reflection on XYChart's private mDataset and
 * mRenderer. Series are turned into "date=value" strings, and ranges into day offsets from today.
 * Every date is built relative to today with daysAgo, so the expected strings move with the clock.
 * pickDate drives the date dialogs and reports whether the screen accepted a date or moved the
 * picker to a limit.
 */
package com.braneren.scaless.charts;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.Scaless;
import com.braneren.scaless.badges.Badges;
import com.braneren.scaless.database.Database;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.MainActivity;
import com.braneren.scaless.main.dialogs.EntryDialog;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.statistics.Statistics;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.wizards.plan.PlanWizard;
import com.braneren.toolkit.DateToolkit;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChartsTest extends AppTestBase {

    /**
     * Stores weights from 45, 10 and 0 days ago, plus a plan from 82 kg twenty days ago to 75 kg
     * ten days ahead.
     */
    @Test
    public void mainChartShowsTheWeightsTheGoalAndTheSummary() throws Exception {
        storeUserParameters();
        Database.openDatabase(RuntimeEnvironment.getApplication());
        weight(83, daysAgo(45));
        weight(81, daysAgo(10));
        weight(80, daysAgo(0));
        UserPlan plan = new UserPlan();
        plan.startDate = daysAgo(20);
        plan.startWeight = 82;
        plan.finishDate = daysAgo(-10);
        plan.finishWeight = 75;
        UserManager.saveUserPlan(RuntimeEnvironment.getApplication(), plan);

        // The Scaless launcher forwards to MainActivity, whose chart fragment is found by its tag.
        MainActivity main = (MainActivity) follow(launch(Scaless.class));
        View chart = main.getSupportFragmentManager().findFragmentByTag("ChartFragment").getView();

        // The last 30 days: weight, the plan's goal line and the goal weight line; the range pads
        // the weights by a fifth of the period.
        assertEquals(Arrays.asList(daysAgo(10) + "=81.00 " + daysAgo(0) + "=80.00",
                daysAgo(20) + "=82.00 " + daysAgo(-10) + "=75.00", "1970-01-01=75.00 " + daysAgo(0) + "=75.00"), drawn(chart, 0));
        // Offsets are in days from today's 08:00 weighing, with a 0.05 tolerance of a little over
        // an hour.
        assertArrayEquals(new double[] {-16, 6}, days(chart), 0.05);
        assertEquals(View.GONE, chart.findViewById(R.id.graph_filler).getVisibility());
        // Today's weight is 80 kg, 5 kg above the 75 kg goal, with 10 days left in the plan. The
        // short change is 81 to 80 over 10 days (-1 kg), and the long change is 83 to 80 over 45
        // days (-3 kg).
        assertEquals(Arrays.asList("27,68", "80 kg", "-5 kg", "75 kg", "10 days", "-10", "-1 kg", "-45", "-3 kg"), texts(chart,
                R.id.graph_summary_bmi, R.id.graph_summary_weight, R.id.graph_summary_weight_remaining, R.id.graph_summary_goal_weight,
                R.id.graph_summary_goal_days, R.id.graph_summary_short_days, R.id.graph_summary_short, R.id.graph_summary_long_days,
                R.id.graph_summary_long));

        Spinner period = chart.findViewById(R.id.graph_filter_selection);
        // Period 0 keeps only today's weighing in the weight series.
        select(period, 0);
        assertEquals(daysAgo(0) + "=80.00", drawn(chart, 0).get(0));

        // "By date" asks for the first day, and asks again each time it is picked.
        select(period, 4);
        // Sixty days ago is accepted, so the weighing from 45 days ago is drawn again and the
        // range widens.
        assertNull(pickDate(main, null, "filterDate", 60));
        assertEquals(daysAgo(45) + "=83.00 " + daysAgo(10) + "=81.00 " + daysAgo(0) + "=80.00", drawn(chart, 0).get(0));
        assertArrayEquals(new double[] {-48, 12}, days(chart), 0.05);
        select(period, 4);
        assertNotNull(dialogView(main, "filterDate"));

        // With a plan stored, the goal summary opens Badges and finishes the main screen.
        click(chart.findViewById(R.id.graph_summary_goal));
        assertEquals(Badges.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainChartWithoutDataShowsTheFillerAndTheGoalOpensThePlanWizard() throws Exception {
        // With no entries and no plan saved, the filler replaces the graph and the summary shows
        // dashes.
        storeUserParameters();
        MainActivity main = (MainActivity) follow(launch(Scaless.class));
        View chart = main.getSupportFragmentManager().findFragmentByTag("ChartFragment").getView();

        assertEquals(View.VISIBLE, chart.findViewById(R.id.graph_filler).getVisibility());
        assertEquals(View.GONE, chart.findViewById(R.id.graph_root).getVisibility());
        assertEquals(Arrays.asList("-", "-", "-"), texts(chart, R.id.graph_summary_bmi, R.id.graph_summary_weight, R.id.graph_summary_goal_weight));

        click(chart.findViewById(R.id.graph_summary_goal));
        assertEquals(PlanWizard.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chartsScreenDrawsEachChartTypeFromTheStoredEntries() throws Exception {
        storeUserParameters();
        MainActivity main = (MainActivity) follow(launch(Scaless.class));
        // Last year is used so the monthly bars cover whole past months, away from the recent
        // entries.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        weight(80, year + "-03-01");
        weight(78, year + "-03-20");
        weight(78, year + "-04-02");
        weight(79, year + "-04-25");
        weight(80, year + "-05-10");
        weight(79, year + "-05-10");
        weight(80, daysAgo(5));
        weight(79, daysAgo(1));
        pressure(main, daysAgo(2), "120", "80", "70", 0, 0, false);
        pressure(main, daysAgo(1), "140", "90", "90", 1, 1, true);
        // Button 1 opens an entry dated three days ago. The tags 7, 2 and 3 are set to 100, 30 and
        // 31 through the measurement input dialog.
        View form = entry(main, 1, daysAgo(3));
        for (int[] value : new int[][] {{7, 100}, {2, 30}, {3, 31}}) {
            click(form.findViewWithTag(value[0]));
            View input = dialogView(main, "measurementInputDialog");
            ((NumberPicker) input.findViewById(R.id.measurement_value_integer)).setValue(value[1]);
            click(input.findViewById(R.id.button_save));
        }
        click(form.findViewById(R.id.button_save));

        assertTrue(shadowOf(main).clickMenuItem(1));
        Charts charts = (Charts) follow(main);
        View screen = charts.getWindow().getDecorView();

        // Weight change by month of the chosen year: March lost 2, April gained 1, May lost 1
        // between two weights of the same minute.
        Spinner years = charts.findViewById(R.id.year_selection);
        // Finds last year's position among the year spinner's strings.
        select(years, ((ArrayAdapter<String>) years.getAdapter()).getPosition(String.valueOf(year)));
        XYSeries[] bars = series(screen, 1);
        // Series 0 holds the gains, with April going from 0 up to 1. Series 1 holds the losses:
        // March from -2 to 0 and May from -1 to 0.
        assertArrayEquals(new double[] {0, 0, 0, 1, 0, 0}, bars(bars[0], 3, 4, 5), 0.001);
        assertArrayEquals(new double[] {-2, 0, 0, 0, -1, 0}, bars(bars[1], 3, 4, 5), 0.001);
        assertArrayEquals(new double[] {0.5, 6, -2.6, 1.6}, range(screen, 1), 0.001);

        Spinner type = charts.findViewById(R.id.graph_selection);
        select(type, 1);
        // Type 1 charts tag 7's value in the first series and leaves the second series empty.
        assertEquals(Arrays.asList(daysAgo(3) + "=100.00", ""), drawn(screen, 0));
        select((Spinner) charts.findViewById(R.id.graph_subselection), 2);
        // Subselection 2 pairs tags 2 and 3, listed as left and right upper arm.
        assertEquals(Arrays.asList(daysAgo(3) + "=30.00", daysAgo(3) + "=31.00"), drawn(screen, 0));
        ListView values = charts.findViewById(R.id.graph_list);
        assertEquals(Arrays.asList("30", "31"), texts(values.getAdapter().getView(0, null, values), R.id.chart_list_left, R.id.chart_list_right));
        assertEquals(Arrays.asList("Left upper arm", "Right upper arm"), texts(screen, R.id.graph_legend_left_label, R.id.graph_legend_right_label));

        select(type, 2);
        // Type 2 charts systolic and diastolic readings as two series.
        assertEquals(Arrays.asList(daysAgo(2) + "=120.00 " + daysAgo(1) + "=140.00", daysAgo(2) + "=80.00 " + daysAgo(1) + "=90.00"), drawn(screen, 0));
        select(type, 3);
        // Type 3 charts pulse. Its second series holds only the reading saved with arrhythmia
        // ticked.
        assertEquals(Arrays.asList(daysAgo(2) + "=70.00 " + daysAgo(1) + "=90.00", daysAgo(1) + "=90.00"), drawn(screen, 0));
        // Weight and BMI keep to the dates of the filter (the last month).
        select(type, 4);
        assertEquals(Arrays.asList(daysAgo(5) + "=80.00 " + daysAgo(1) + "=79.00"), drawn(screen, 0));
        select(type, 5);
        // BMI follows the same two weighings, 80 and 79 kg.
        assertEquals(Arrays.asList(daysAgo(5) + "=27.68 " + daysAgo(1) + "=27.34"), drawn(screen, 0));
        assertEquals(View.GONE, charts.findViewById(R.id.graph_empty).getVisibility());
    }

    @Test
    public void chartsFiltersRefuseWrongDatesAndEmptySelections() throws Exception {
        storeUserParameters();
        MainActivity main = (MainActivity) follow(launch(Scaless.class));
        pressure(main, daysAgo(12), "120", "80", "70", 0, 0, false);
        pressure(main, daysAgo(3), "140", "90", "90", 1, 1, true);
        shadowOf(main).clickMenuItem(1);
        Charts charts = (Charts) follow(main);
        View screen = charts.getWindow().getDecorView();
        select((Spinner) charts.findViewById(R.id.graph_selection), 2);
        // The toggle reveals the pressure filters once type 2 (pressure) is chosen.
        click(charts, R.id.filter_toggle);
        assertEquals(View.VISIBLE, charts.findViewById(R.id.chart_pressure_filters).getVisibility());

        // Locations: none checked is refused; without the right arm only the left arm reading stays.
        View filter = filter(charts, R.id.chart_location, false, false, false, false);
        assertEquals(string(R.string.empty_filter_error), latestToast());
        assertNotNull(dialogView(charts, "filterDialog"));
        // The reading 3 days ago was stored at location 1, so leaving that box unticked drops it.
        // Only the reading from 12 days ago remains.
        filter(filter, true, false, true, true);
        assertEquals(Arrays.asList(daysAgo(12) + "=120.00", daysAgo(12) + "=80.00"), drawn(screen, 0));
        assertEquals("Left arm, Left wrist, Right wrist", texts(screen, R.id.chart_location).get(0));

        // Dates: to before from, a future date and from after to are refused; the picker moves to the limit.
        assertEquals(DateToolkit.getPastDatetime(0, 1).substring(0, 10), pickDate(charts, R.id.date_selection_to, "dateTo", 40));
        assertEquals(string(R.string.date_error), latestToast());
        // Tomorrow is refused, and the picker falls back to today.
        assertEquals(daysAgo(0), pickDate(charts, R.id.date_selection_to, "dateTo", -1));
        assertEquals(string(R.string.date_error), latestToast());
        assertNull(pickDate(charts, R.id.date_selection_to, "dateTo", 5));
        // A start 3 days ago falls after the new end of 5 days ago, so the picker moves to the end
        // date.
        assertEquals(daysAgo(5), pickDate(charts, R.id.date_selection_from, "dateFrom", 3));
        assertEquals(string(R.string.date_error), latestToast());

        // Positions: without sitting nothing is left, and the empty view shows.
        filter(charts, R.id.chart_position, false, true, true);
        assertEquals(View.VISIBLE, charts.findViewById(R.id.graph_empty).getVisibility());
        assertEquals(View.GONE, graph(screen, 0).getVisibility());

        // Recreated (a rotation), the labels still name the chosen filters.
        ActivityController<Charts> rotated = Robolectric.buildActivity(Charts.class).setup();
        filter(rotated.get(), R.id.chart_location, true, false, true, true);
        rotated.recreate();
        assertEquals("Left arm, Left wrist, Right wrist", texts(rotated.get().getWindow().getDecorView(), R.id.chart_location).get(0));
    }

    @Test
    public void statisticsShowTheFiguresOfTheRangeAndSwitchCholesterolUnits() throws Exception {
        storeUserParameters();
        MainActivity main = (MainActivity) follow(launch(Scaless.class));
        // The 90 kg weighing from 13 months ago falls outside the default 12-month range until the
        // range is widened.
        weight(90, DateToolkit.getPastDatetime(0, 13).substring(0, 10));
        weight(82, daysAgo(100));
        weight(80, daysAgo(10));
        weight(79, daysAgo(1));
        pressure(main, daysAgo(2), "120", "80", "70", 0, 0, false);
        pressure(main, daysAgo(1), "140", "90", "90", 0, 0, false);
        cholesterol(main, daysAgo(3), true, "200", "200");
        cholesterol(main, daysAgo(2), false, "5", "1");
        // Calories come from the latest weight, 79 kg: running 30 minutes, cycling 60.
        exercise(main, daysAgo(2), 1, "30");
        exercise(main, daysAgo(1), 2, "60");

        assertTrue(shadowOf(main).clickMenuItem(2));
        Statistics stats = (Statistics) follow(main);
        View screen = stats.getWindow().getDecorView();

        // The last 12 months. The last cholesterol entry had TC and TRI in mmol/L, so those rows
        // start in that unit.
        assertEquals(Arrays.asList("Weight (kg) 79 82 80,33 3", "Systolic  120 140 130 2", "Diastolic  80 90 85 2",
                "Pulse  70 90 80 2", "Total cholesterol (mmol/L) 5 5,17 5,09 2", "LDL (mg/dL) - - - 0", "HDL (mg/dL) - - - 0",
                "Triglycerides (mmol/L) 1 2,26 1,63 2"), rows(stats));
        assertEquals(Arrays.asList(daysAgo(1), "79", daysAgo(100), "82", "979,6", "2"), texts(screen,
                R.id.statistics_weight_min_date, R.id.statistics_weight_min, R.id.statistics_weight_max_date,
                R.id.statistics_weight_max, R.id.statistics_calories_sum, R.id.statistics_calories_count));

        TableLayout table = stats.findViewById(R.id.stats_table);
        // Table children 5 and 8 are the total cholesterol and triglycerides rows, because child 0
        // is the header. Clicking a unit switches that row to mg/dL. For example, 5 mmol/L becomes
        // 193.35, averaged with 200 to give 196.67.
        click(table.getChildAt(5).findViewById(R.id.stats_row_unit));
        click(table.getChildAt(8).findViewById(R.id.stats_row_unit));
        assertEquals(Arrays.asList("Total cholesterol (mg/dL) 193,35 200 196,67 2", "LDL (mg/dL) - - - 0"), rows(stats).subList(4, 6));
        assertEquals("Triglycerides (mg/dL) 88,57 200 144,29 2", rows(stats).get(7));

        // The same date checks as the charts; a new range recomputes every row.
        assertEquals(DateToolkit.getPastDatetime(0, 12).substring(0, 10), pickDate(stats, R.id.date_selection_to, "dateTo", 400));
        assertEquals(string(R.string.date_error), latestToast());
        // Ending 5 days ago leaves the weights from 100 and 10 days ago (82 and 80, averaging 81),
        // and no pressure or exercise.
        assertNull(pickDate(stats, R.id.date_selection_to, "dateTo", 5));
        assertEquals(Arrays.asList("Weight (kg) 80 82 81 2", "Systolic  - - - 0"), rows(stats).subList(0, 2));
        assertEquals(Arrays.asList("0", "0"), texts(screen, R.id.statistics_calories_sum, R.id.statistics_calories_count));

        // Recreated (a rotation), the screen keeps the picked range and units.
        ActivityController<Statistics> rotated = Robolectric.buildActivity(Statistics.class).setup();
        // Starting 400 days back takes in all four weights: 90, 82, 80 and 79, averaging 82.75.
        // The total cholesterol row is switched to mg/dL, and both choices outlast the recreate.
        assertNull(pickDate(rotated.get(), R.id.date_selection_from, "dateFrom", 400));
        click(((TableLayout) rotated.get().findViewById(R.id.stats_table)).getChildAt(5).findViewById(R.id.stats_row_unit));
        rotated.recreate();
        assertEquals(Arrays.asList("Weight (kg) 79 90 82,75 4", "Systolic  120 140 130 2", "Diastolic  80 90 85 2",
                "Pulse  70 90 80 2", "Total cholesterol (mg/dL) 193,35 200 196,67 2"), rows(rotated.get()).subList(0, 5));
    }

    private static String daysAgo(int days) {
        // Keeps the ten-character date part of the datetime string.
        return DateToolkit.getPastDatetime(days, 0).substring(0, 10);
    }

    /**
     * Inserts straight into the database at 08:00, without the dialog. Two weights stored on the
     * same date therefore share the same minute.
     */
    private static void weight(float kg, String date) throws Exception {
        EntryWeight entry = new EntryWeight(kg, true);
        entry.date = date;
        entry.time = "08:00";
        DatabaseEntries.insertEntry(entry.getEntryCV(RuntimeEnvironment.getApplication()));
    }

    /** Opens the entry dialog from the main screen's bar, dated as through its date row. */
    private static View entry(MainActivity main, int button, String date) {
        click(((ViewGroup) main.findViewById(R.id.new_entries)).getChildAt(button));
        EntryDialog dialog = (EntryDialog) main.getSupportFragmentManager().findFragmentByTag("entryDialog");
        // Sets the date and a fixed 08:00 time, just as picking them in the date row would.
        dialog.updateDateTime(date, "08:00");
        return dialog.getView();
    }

    /** Fills the fields (id, then text, check state or spinner position) and saves. */
    private static void save(View form, Object... fields) {
        // Fields come in id/value pairs. An odd count would index past the end of the array.
        for (int i = 0; i < fields.length; i += 2) {
            View field = form.findViewById((Integer) fields[i]);
            if (fields[i + 1] instanceof String) {
                ((TextView) field).setText((String) fields[i + 1]);
            } else if (fields[i + 1] instanceof Boolean) {
                ((CompoundButton) field).setChecked((Boolean) fields[i + 1]);
            } else {
                ((Spinner) field).setSelection((Integer) fields[i + 1], false);
            }
        }
        click(form.findViewById(R.id.button_save));
    }

    /**
     * Button 3 opens the pressure form. Location and position are given as spinner positions.
     */
    private static void pressure(MainActivity main, String date, String sys, String dia, String pulse, int location,
            int position, boolean arrhythmia) {
        save(entry(main, 3, date), R.id.entry_systolic, sys, R.id.entry_diastolic, dia, R.id.entry_pulse, pulse,
                R.id.entry_location, location, R.id.entry_position, position, R.id.entry_arrhythmia, arrhythmia);
    }

    /**
     * Passing true ticks both unit boxes, which the statistics treat as mg/dL. Passing false
     * leaves them in mmol/L.
     */
    private static void cholesterol(MainActivity main, String date, boolean mg, String tc, String tri) {
        save(entry(main, 4, date), R.id.entry_cholesterol_tc, tc, R.id.entry_cholesterol_tri, tri,
                R.id.entry_cholesterol_tc_unit, mg, R.id.entry_cholesterol_tri_unit, mg);
    }

    /**
     * Button 2 opens the exercise form, which takes the exercise type's spinner position and its
     * minutes.
     */
    private static void exercise(MainActivity main, String date, int type, String minutes) {
        save(entry(main, 2, date), R.id.entry_type, type, R.id.entry_duration, minutes);
    }

    /** Opens a pressure filter from its row, sets the boxes and saves; returns the dialog. */
    private static View filter(Charts charts, int label, boolean... checked) {
        // A click on the label's parent row opens the filter dialog.
        click((View) charts.findViewById(label).getParent());
        return filter(dialogView(charts, "filterDialog"), checked);
    }

    private static View filter(View dialog, boolean... checked) {
        ViewGroup rows = dialog.findViewById(R.id.dialog_content);
        // Row i of the dialog is set from checked[i]. Rows beyond the array keep their state.
        for (int i = 0; i < checked.length; i++) {
            ((CheckBox) rows.getChildAt(i).findViewById(R.id.activity_type_checkbox)).setChecked(checked[i]);
        }
        click(dialog.findViewById(R.id.button_save));
        return dialog;
    }

    /** Picks a spinner item as its drop-down does (the view reports it once laid out). */
    private static void select(Spinner spinner, int position) {
        // Selecting without animation and then idling lets the listener react as it would after a
        // pick from the drop-down.
        spinner.setSelection(position, false);
        idle();
    }

    /**
     * Picks a date in the dialog the button opens (or the open one): null if taken, else the date
     * the refusing dialog's picker moved to.
     */
    private static String pickDate(FragmentActivity screen, Integer button, String tag, int daysAgo) {
        // Clears earlier toasts so that latestToast() shows only this pick's outcome.
        ShadowToast.reset();
        if (button != null) {
            click(screen, button);
        }
        View dialog = dialogView(screen, tag);
        DatePicker picker = dialog.findViewById(R.id.dialog_date);
        Calendar day = Calendar.getInstance();
        // A negative daysAgo gives a future date.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(dialog.findViewById(R.id.button_yes));
        // If the dialog is still there, the date was refused. It is dismissed with the no button
        // after its picker position is read. DatePicker months are zero-based, hence the +1.
        if (dialogView(screen, tag) == null) {
            return null;
        }
        click(dialog.findViewById(R.id.button_no));
        return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    private static List<String> texts(View parent, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) parent.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The statistics rows, each as name, unit, minimum, maximum, average and count. */
    private static List<String> rows(Statistics stats) {
        TableLayout table = stats.findViewById(R.id.stats_table);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header row. Rows with an empty unit show two spaces after the
        // name, as in "Systolic  120".
        for (int i = 1; i < table.getChildCount(); i++) {
            rows.add(String.join(" ", texts(table.getChildAt(i), R.id.stats_row_name, R.id.stats_row_unit,
                    R.id.stats_row_0, R.id.stats_row_1, R.id.stats_row_2, R.id.stats_row_3)));
        }
        return rows;
    }

    private static GraphicalView graph(View screen, int child) {
        return (GraphicalView) ((ViewGroup) screen.findViewById(R.id.graph_root)).getChildAt(child);
    }

    /** The series the chart view draws. */
    private static XYSeries[] series(View screen, int child) throws Exception {
        return ((XYMultipleSeriesDataset) chart(screen, child, "mDataset")).getSeries();
    }

    /** The range the chart view draws, {min x, max x, min y, max y}. */
    private static double[] range(View screen, int child) throws Exception {
        return ((XYMultipleSeriesRenderer) chart(screen, child, "mRenderer")).getRange();
    }

    private static Object chart(View screen, int child, String name) throws Exception {
        // mDataset and mRenderer are private fields declared on XYChart, read from the chart
        // behind the GraphicalView.
        Field field = XYChart.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(graph(screen, child).getChart());
    }

    /** The time chart's series, each as "date=value" points. */
    private static List<String> drawn(View screen, int child) throws Exception {
        List<String> drawn = new ArrayList<>();
        for (XYSeries series : series(screen, child)) {
            List<String> points = new ArrayList<>();
            for (int i = 0; i < series.getItemCount(); i++) {
                // X values are epoch milliseconds, turned back into date strings.
                String date = DateToolkit.getDateStringFromDate(new Date((long) series.getX(i)));
                points.add(String.format(Locale.US, "%s=%.2f", date, series.getY(i)));
            }
            drawn.add(String.join(" ", points));
        }
        return drawn;
    }

    /** The bottom and top of the range bars of the given months. */
    private static double[] bars(XYSeries series, int... months) {
        double[] bars = new double[months.length * 2];
        for (int i = 0; i < bars.length; i++) {
            // Each month takes two y values, bottom then top, at indexes 2m-2 and 2m-1. For
            // example, March (3) reads indexes 4 and 5.
            bars[i] = series.getY(2 * months[i / 2] - 2 + i % 2);
        }
        return bars;
    }

    /** The shown x range, in days from today's weighing at 08:00. */
    private static double[] days(View chart) throws Exception {
        double[] range = range(chart, 0);
        double today = DateToolkit.getDatetimeFromString(daysAgo(0) + " 08:00").getTime();
        // Divides by 864e5, the milliseconds in a day, to give offsets from today's 08:00.
        return new double[] {(range[0] - today) / 864e5, (range[1] - today) / 864e5};
    }
}
