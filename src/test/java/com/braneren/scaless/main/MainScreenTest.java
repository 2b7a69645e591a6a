/*
 * Drives MainActivity under Robolectric the way a user would, then checks both the screen and the
 * database behind it. Before each test, stored user parameters and an open database are prepared,
 * and rows are seeded directly with insert. Each test launches the activity into the shared field
 * main, opens entry dialogs through the template bar, and finds sub-dialogs by their fragment
 * tags. Results are read through row, which flattens a query's first row into a "|"-joined string,
 * and through listRows, which collects the visible list lines. Most steps are followed by settle
 * or idle so that posted UI work runs before the next check.
 */
package com.braneren.scaless.main;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.database.Database;
import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.toolkit.DateToolkit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's entries: add, edit, remove, goal check, browse and filter. */
public class MainScreenTest extends AppTestBase {

    /**
     * Set by each test at launch and read by the instance helpers below, so those helpers work
     * only after a test has assigned it.
     */
    private MainActivity main;

    @Before
    public void installed() {
        storeUserParameters();
        // Opened before each test so that insert and row can reach the database before any
        // activity starts.
        Database.openDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void weightEntryWithNoteAndDateTime() {
        main = launch(MainActivity.class);
        // Template 0 is the weight entry; templates 1 to 4 map to entry types 2 to 5, as the
        // stored rows show.
        View dialog = openTemplate(0);
        text(dialog, R.id.entry_weight, "80");
        // Two increases and one decrease step 80 up to 80.1, so each button press moves the value
        // by 0.1.
        click(dialog.findViewById(R.id.entry_weight_increase));
        click(dialog.findViewById(R.id.entry_weight_increase));
        click(dialog.findViewById(R.id.entry_weight_decrease));

        click(dialog.findViewById(R.id.entry_note_button));
        View note = dialogView(main, "noteDialog");
        text(note, R.id.entry_note, "after run");
        click(note.findViewById(R.id.button_save));

        click(dialog.findViewById(R.id.entry_datetime_wrapper));
        View datetime = dialogView(main, "datetimeDialog");
        pickDate(datetime, day(-1));
        // "Now" resets the picked date to today before yesterday is picked again.
        click(datetime.findViewById(R.id.button_now));
        assertEquals(day(0), dateOf(datetime));
        pickDate(datetime, day(-1));
        TimePicker time = datetime.findViewById(R.id.dialog_time);
        time.setHour(7);
        time.setMinute(30);
        click(datetime.findViewById(R.id.button_yes));
        assertEquals(DateToolkit.getFormattedDate(day(-1), main), textOf(dialog, R.id.entry_date));

        click(dialog.findViewById(R.id.button_save));

        // The row holds type 1, yesterday's date, 07:30, the note, 80.1 and weight unit code 1.
        assertEquals("1|" + day(-1) + "|07:30|after run|80.1|1", row("type, date, time, note, parameter1, weightunit"));
        // The summary shows the weight with a comma as the decimal separator.
        assertEquals("80,1 kg", textOf(main.findViewById(R.id.graph_summary_weight)));
        showList();
        assertEquals(List.of("80,1 kg"), listRows());
    }

    @Test
    public void measurementsThroughThePickers() {
        // Two stored measurements of 41 and 38.3 give the new dialog a latest, lowest and highest
        // value for its first field.
        insert(2, -2, 41f);
        insert(2, -1, 38.3f);
        main = launch(MainActivity.class);
        View dialog = openTemplate(1);
        // An empty field shows the latest value; its picker starts there.
        assertEquals("38,3", textOf(dialog.findViewWithTag(0)));
        click(dialog.findViewWithTag(0));
        View picker = dialogView(main, "measurementInputDialog");
        // Previous, minimum and maximum come from the stored rows: 38.3 is both the latest and the
        // smallest value, and 41 is the largest.
        assertEquals("38,3 38,3 41", textOf(picker, R.id.measurement_prev) + " " + textOf(picker, R.id.measurement_min)
                + " " + textOf(picker, R.id.measurement_max));
        // The picker splits 38.3 into an integer wheel of 38 and a fraction wheel of 3.
        assertEquals(38, ((NumberPicker) picker.findViewById(R.id.measurement_value_integer)).getValue());
        assertEquals(3, ((NumberPicker) picker.findViewById(R.id.measurement_value_fraction)).getValue());
        pick(picker, 40, 5);
        // "Next" stores 40.5 and opens the picker for the following field, whose 101.0 is saved
        // below as parameter2.
        click(picker.findViewById(R.id.button_next));
        picker = dialogView(main, "measurementInputDialog");
        pick(picker, 101, 0);
        click(picker.findViewById(R.id.button_save));
        // Field tag 14 is stored as parameter15; cancelling its picker leaves that field empty.
        click(dialog.findViewWithTag(14));
        picker = dialogView(main, "measurementInputDialog");
        pick(picker, 17, 0);
        click(picker.findViewById(R.id.button_cancel));
        assertEquals("", textOf(dialog.findViewWithTag(14)));

        click(dialog.findViewById(R.id.button_save));

        // parameter15 is null, so it shows as an empty slot between "|" signs.
        assertEquals("2|40.5|101.0||3",
                row("type, parameter1, parameter2, parameter15, lengthunit from entries where date = '" + day(0) + "'"));
        // Saving a measurement opens the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_list).getVisibility());
    }

    @Test
    public void exerciseCaloriesFromTheLatestWeight() {
        // The 80 stored yesterday is the body weight that the calorie count uses.
        insert(1, -1, 80f);
        main = launch(MainActivity.class);
        View dialog = openTemplate(2);
        ((Spinner) dialog.findViewById(R.id.entry_type)).setSelection(1);   // id 2, MET 9.8
        idle();
        text(dialog, R.id.entry_duration, "30");
        // 9.8 × 80 × 30 / 60 = 392 calories for 30 minutes.
        assertEquals("392", textOf(dialog, R.id.entry_calories));

        click(dialog.findViewById(R.id.button_save));

        // modifier1 stores the selected exercise id, 2.
        assertEquals("30.0|392.0|2", row("parameter1, parameter2, modifier1 from entries where type = 3"));
    }

    @Test
    public void pressureEntry() {
        main = launch(MainActivity.class);
        View dialog = openTemplate(3);
        text(dialog, R.id.entry_systolic, "130");
        text(dialog, R.id.entry_diastolic, "85");
        text(dialog, R.id.entry_pulse, "70");
        ((Spinner) dialog.findViewById(R.id.entry_location)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.entry_position)).setSelection(2);
        click(dialog.findViewById(R.id.entry_arrhythmia));

        click(dialog.findViewById(R.id.button_save));

        assertEquals("4|130.0|85.0|70.0|2|3|1", row("type, parameter1, parameter2, parameter3, modifier1, modifier2, modifier3"));
        // The list line joins systolic, diastolic and pulse.
        assertEquals(List.of("130/85 P 70"), listRows());
    }

    @Test
    public void cholesterolEntry() {
        main = launch(MainActivity.class);
        View dialog = openTemplate(4);
        text(dialog, R.id.entry_cholesterol_tc, "190");
        text(dialog, R.id.entry_cholesterol_hdl, "1.4");
        click(dialog.findViewById(R.id.entry_cholesterol_hdl_unit));   // mg/dL to mmol/L

        click(dialog.findViewById(R.id.button_save));

        // Total cholesterol goes to parameter1 and HDL to parameter3, with parameter2 and
        // parameter4 left null.
        assertEquals("5|190.0||1.4||1|0", row("type, parameter1, parameter2, parameter3, parameter4, modifier1, modifier3"));
        // The list line shows only the total.
        assertEquals(List.of("Total 190 mg/dL"), listRows());
    }

    @Test
    public void entryChecksKeepTheDialogOpen() {
        main = launch(MainActivity.class);
        View dialog = openTemplate(0);
        // An empty field and a weight of 0 fail with the same message and keep the dialog open.
        saveFails(dialog, R.string.input_empty_error);
        text(dialog, R.id.entry_weight, "0");
        saveFails(dialog, R.string.input_empty_error);
        click(dialog.findViewById(R.id.entry_datetime_wrapper));
        View datetime = dialogView(main, "datetimeDialog");
        // A date after today raises the date error toast, and the picker falls back to today.
        pickDate(datetime, day(1));
        click(datetime.findViewById(R.id.button_yes));
        assertEquals(string(R.string.date_error), latestToast());
        assertEquals(day(0), dateOf(dialogView(main, "datetimeDialog")));
        click(datetime.findViewById(R.id.button_no));
        click(dialog.findViewById(R.id.button_cancel));

        dialog = openTemplate(1);
        // A measurement entry with no field filled also fails.
        saveFails(dialog, R.string.input_empty_error);
        click(dialog.findViewById(R.id.button_cancel));

        dialog = openTemplate(3);
        text(dialog, R.id.entry_systolic, "120");
        // Systolic alone is reported as an incomplete pressure, and a diastolic of 130 above a
        // systolic of 120 as an incorrect one.
        saveFails(dialog, R.string.entry_error_pressure_empty);
        text(dialog, R.id.entry_diastolic, "130");
        saveFails(dialog, R.string.entry_error_pressure_incorrect);
        // None of the failed saves stored a row.
        assertEquals(0, count("entries"));
    }

    @Test
    public void editAnEntryByTapAndByContextMenu() {
        insert(1, 0, 80f);
        main = launch(MainActivity.class);
        showList();
        tapFirstRow();
        View dialog = dialogView(main, "entryDialog");
        // The delete button is visible only when an existing entry is edited.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_delete).getVisibility());
        // A change left with Cancel is not kept.
        click(dialog.findViewById(R.id.entry_weight_increase));
        click(dialog.findViewById(R.id.button_cancel));
        tapFirstRow();
        dialog = dialogView(main, "entryDialog");
        // The weight is still 80 after the cancelled increase.
        assertEquals("80", textOf(dialog, R.id.entry_weight));
        text(dialog, R.id.entry_weight, "81");
        click(dialog.findViewById(R.id.button_save));
        assertEquals(List.of("81 kg"), listRows());

        // Context menu item 0 opens the same edit dialog.
        contextMenu(0);
        dialog = dialogView(main, "entryDialog");
        text(dialog, R.id.entry_weight, "82");
        click(dialog.findViewById(R.id.button_save));

        // One row with 82 shows that both edits updated the row in place instead of adding new
        // ones.
        assertEquals("1|82.0", row("count(*), parameter1"));
        assertEquals(List.of("82 kg"), listRows());
    }

    @Test
    public void removeAnEntryByContextMenuAndByDelete() {
        insert(1, 0, 80f);
        insert(1, 0, 81f);
        main = launch(MainActivity.class);
        showList();
        // Context menu item 1 removes the entry once the removeEntry dialog is confirmed.
        contextMenu(1);
        confirm("removeEntry");
        assertEquals(1, count("entries"));
        assertEquals(1, listRows().size());

        tapFirstRow();
        click(dialogView(main, "entryDialog").findViewById(R.id.button_delete));
        confirm("removeEntry");

        assertEquals(0, count("entries"));
        assertEquals(List.of(), listRows());
        // With no rows left, the list's empty view is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_list_view_empty).getVisibility());
    }

    @Test
    public void reachedGoalShowsTheBadgeAndEndsThePlan() {
        // The plan ran from 14 days ago to 14 days ahead, going from 80 to 75.
        savePlan(-14, 14);
        main = launch(MainActivity.class);
        // 74.5 is at or below the 75 goal, so saving it ends the plan.
        saveWeight("74.5");

        assertNotNull(dialogView(main, "badgeDialog"));
        // The badge row records the plan start, today as its end, the start weight, the reached
        // 74.5 and the 75 goal.
        assertEquals(day(-14) + "|" + day(0) + "|80.0|74.5|75.0",
                row("startdate, enddate, startweight, endweight, finishweight from badges"));
        assertNull(UserManager.getUserPlan());
        assertFalse(UserManager.getPreferences(main).contains("userplan"));
    }

    @Test
    public void expiredPlanCanBeRemoved() {
        // The plan ended yesterday, and 78 does not reach the 75 goal, so the postpone dialog
        // appears instead of a badge.
        savePlan(-30, -1);
        main = launch(MainActivity.class);
        saveWeight("78");
        click(dialogView(main, "badgePostponeDialog").findViewById(R.id.dialog_badge_remove));
        confirm("badgePostponeDialog");

        assertFalse(UserManager.getPreferences(main).contains("userplan"));
        // Removing the plan stores no badge.
        assertEquals(0, count("badges"));
    }

    @Test
    public void expiredPlanCanBePostponed() {
        // A plan that started three days ago makes day 4 the earliest allowed new finish date:
        // start (day -3) plus seven days.
        savePlan(-3, -1);
        main = launch(MainActivity.class);
        saveWeight("78");
        click(dialogView(main, "badgePostponeDialog").findViewById(R.id.dialog_badge_postpone));
        View date = dialogView(main, "planWizardDateDialog");
        // Not before today, and at least a week after the plan start.
        for (int offset : new int[] {-1, 2}) {
            pickDate(date, day(offset));
            click(date.findViewById(R.id.button_yes));
            assertEquals(string(R.string.date_error), latestToast());
            assertEquals(day(4), dateOf(date));
        }
        pickDate(date, day(10));
        click(date.findViewById(R.id.button_yes));

        assertNull(dialogView(main, "badgePostponeDialog"));
        UserManager.loadValues(main);
        // The new finish date is read back from storage after reloading the values.
        assertEquals(day(10), UserManager.getUserPlan().finishDate);
    }

    @Test
    public void browseDaysListAndPressureLegend() {
        // Ten pressure rows, one a day from today back to nine days ago, with parameter1 from 100
        // to 109 and parameter2 80.
        for (int offset = 0; offset > -10; offset--) {
            insert(4, offset, 100f - offset, 80f);
        }
        main = launch(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.main_list).getVisibility());
        click(main, R.id.main_list_toggle);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_list).getVisibility());
        // Only seven day groups load at first; scrolling to the last row loads the remaining
        // three.
        assertEquals(7, list().getExpandableListAdapter().getGroupCount());
        list().setSelection(list().getCount() - 1);
        settle();
        assertEquals(10, list().getExpandableListAdapter().getGroupCount());

        click(main, R.id.date_selection_button);
        View picker = dialogView(main, "dateDialog");
        pickDate(picker, day(1));
        click(picker.findViewById(R.id.button_yes));
        assertEquals(string(R.string.date_error), latestToast());
        // Browsing from eight days ago shows the two days left, day -8 and day -9.
        pickDate(picker, day(-8));
        click(picker.findViewById(R.id.button_yes));
        assertNull(dialogView(main, "dateDialog"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.date_return_button).getVisibility());
        assertEquals(2, list().getExpandableListAdapter().getGroupCount());

        click(main, R.id.date_return_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.date_selection_button).getVisibility());
        // Returning shows today's entry first again.
        assertEquals(day(0), ((Entry) list().getExpandableListAdapter().getChild(0, 0)).date);
        // The row icon of a pressure entry opens a legend that has at least one row.
        click(firstRow().findViewById(R.id.entry_row_2_icon));
        View legend = dialogView(main, "pressureInfoDialog");
        assertTrue(((ViewGroup) legend.findViewById(R.id.pressure_info_rows)).getChildCount() > 0);

        click(main, R.id.main_list_toggle);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.main_list).getVisibility());
    }

    @Test
    public void filterTheListByEntryType() {
        insert(1, 0, 80f);
        insert(4, 0, 120f, 80f);
        main = launch(MainActivity.class);
        showList();
        click(main, R.id.filter_button);
        View filter = dialogView(main, "filterDialog");
        ViewGroup rows = filter.findViewById(R.id.dialog_content);
        // Unchecking every type leaves an empty filter, which fails with a toast and keeps the
        // dialog open.
        for (int i = 0; i < rows.getChildCount(); i++) {
            click(rows.getChildAt(i).findViewById(R.id.activity_type_checkbox));
        }
        click(filter.findViewById(R.id.button_save));
        assertEquals(string(R.string.empty_filter_error), latestToast());
        assertNotNull(dialogView(main, "filterDialog"));

        // The first checkbox row is the weight type, so only the weight line remains.
        click(rows.getChildAt(0).findViewById(R.id.activity_type_checkbox));   // weight
        click(filter.findViewById(R.id.button_save));
        assertNull(dialogView(main, "filterDialog"));
        assertEquals(List.of("80 kg"), listRows());
        assertEquals(R.drawable.button_filter_on, filterIcon());

        // While a filter is active, the filter button clears it without opening the dialog, and
        // both rows come back.
        click(main, R.id.filter_button);
        assertNull(dialogView(main, "filterDialog"));
        assertEquals(2, listRows().size());
        assertEquals(R.drawable.button_filter_off, filterIcon());
    }

    private int filterIcon() {
        // Reads which drawable resource the filter button image was built from.
        return shadowOf(((ImageView) main.findViewById(R.id.filter_button)).getDrawable()).getCreatedFromResId();
    }

    private View openTemplate(int position) {
        // The template bar children are ordered by entry type, as the template indexes used in the
        // tests show.
        click(((ViewGroup) main.findViewById(R.id.new_entries)).getChildAt(position));
        return dialogView(main, "entryDialog");
    }

    private void saveWeight(String weight) {
        View dialog = openTemplate(0);
        text(dialog, R.id.entry_weight, weight);
        click(dialog.findViewById(R.id.button_save));
    }

    private void saveFails(View dialog, int message) {
        // The toast record is reset so that latestToast can only come from this save.
        ShadowToast.reset();
        click(dialog.findViewById(R.id.button_save));
        assertEquals(string(message), latestToast());
        assertNotNull(dialogView(main, "entryDialog"));
    }

    /** A row of the type on the day at the offset from today, with parameter1, parameter2... */
    private static void insert(int type, int offset, float... parameters) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", day(offset));
        values.put("time", "09:00");
        // Index 0 maps to parameter1, so the first value becomes parameter1, as the checks on
        // parameter1 show.
        for (int i = 0; i < parameters.length; i++) values.put(DbCol.getParameterColumn(i), parameters[i]);
        DatabaseEntries.insertEntry(values);
    }

    private static void savePlan(int start, int finish) {
        UserPlan plan = new UserPlan();
        plan.startDate = day(start);
        plan.finishDate = day(finish);
        plan.startWeight = 80;
        plan.finishWeight = 75;
        UserManager.saveUserPlan(RuntimeEnvironment.getApplication(), plan);
    }

    private void showList() {
        // The toggle flips the list, so it is clicked only when the list is hidden; clicking a
        // shown list would hide it.
        if (main.findViewById(R.id.main_list).getVisibility() != View.VISIBLE) click(main, R.id.main_list_toggle);
        settle();
    }

    private ExpandableListView list() {
        return main.findViewById(android.R.id.list);
    }

    private List<String> listRows() {
        settle();
        List<String> rows = new ArrayList<>();
        // Only children that have an entry_row_1 view are kept, which skips the day headers. Only
        // rows currently laid out as children are seen.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView row = list().getChildAt(i).findViewById(R.id.entry_row_1);
            if (row != null) rows.add(row.getText().toString());
        }
        return rows;
    }

    private View firstRow() {
        settle();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Null when no entry row is laid out.
            if (list().getChildAt(i).findViewById(R.id.entry_row_1) != null) return list().getChildAt(i);
        }
        return null;
    }

    private void tapFirstRow() {
        View row = firstRow();
        int position = list().getPositionForView(row);
        // The click needs the list position and id of the row; idle then lets the edit dialog
        // appear.
        list().performItemClick(row, position, list().getItemIdAtPosition(position));
        idle();
    }

    private void contextMenu(int item) {
        // The context menu shows as an alert dialog, and its items are clicked by index.
        assertTrue(list().showContextMenuForChild(firstRow()));
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private void confirm(String tag) {
        click(dialogView(main, tag).findViewById(R.id.button_yes));
    }

    private static String dateOf(View dialog) {
        DatePicker picker = dialog.findViewById(R.id.dialog_date);
        // DatePicker months count from 0, hence the + 1. This gives the zero-padded year-month-day
        // form that day() values are compared against.
        return String.format("%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    private static void pick(View dialog, int integer, int fraction) {
        ((NumberPicker) dialog.findViewById(R.id.measurement_value_integer)).setValue(integer);
        ((NumberPicker) dialog.findViewById(R.id.measurement_value_fraction)).setValue(fraction);
    }

    private static void text(View parent, int id, String value) {
        ((TextView) parent.findViewById(id)).setText(value);
    }

    private static String textOf(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String textOf(View parent, int id) {
        return textOf(parent.findViewById(id));
    }

    private static void settle() {
        // Runs main-looper work posted up to one second ahead, so delayed list loading and layout
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The first row's columns joined by "|" (empty for null), from entries unless a table is named. */
    private static String row(String select) {
        // A select that names its own table with " from " is used as it is; any other select reads
        // from entries, so row("count(*) from badges") queries badges.
        Cursor cursor = Database.getDatabase().rawQuery("select " + select + (select.contains(" from ") ? "" : " from entries"), null);
        assertTrue(cursor.moveToFirst());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (i > 0) out.append('|');
            // Float columns print through getFloat, giving "80.1" and "190.0". Other non-null
            // columns print as strings, such as type "1". Null leaves an empty slot.
            if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) out.append(cursor.getFloat(i));
            else if (!cursor.isNull(i)) out.append(cursor.getString(i));
        }
        cursor.close();
        return out.toString();
    }

    private static int count(String table) {
        // count(*) comes back as an integer column, so row returns plain digits that parse
        // directly.
        return Integer.parseInt(row("count(*) from " + table));
    }
}
