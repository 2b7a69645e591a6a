/*
 * Drives the parameters wizard, the plan wizard and the units dialog through their views with
 * Robolectric. It then checks the results in UserManager and in the SQLite tables, which it reads
 * with raw queries. AsyncTasks run inline before every test, so a conversion or save is complete
 * when the click that starts it returns. Fields are filled by setting EditText text, and buttons
 * are found by their label through a depth-first search of the window. Refused saves are checked
 * through the toast, the corrected field text and the field's focus. Date-dependent expectations
 * are built from today's date with inDays.
 */
package com.braneren.scaless.wizards;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.Scaless;
import com.braneren.scaless.database.Database;
import com.braneren.scaless.database.sub.DatabaseBadges;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.settings.Settings;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.user.objects.UserUnits;
import com.braneren.scaless.wizards.parameters.ParametersWizard;
import com.braneren.scaless.wizards.plan.PlanWizard;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.DateToolkit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First launch, personal data, the plan wizard and units, each run from its start.
 */
public class WizardsTest extends AppTestBase {

    @Before
    public void convertAtOnce() {
        // Runs each AsyncTask on the calling thread, so unit conversions and saves are finished by
        // the time click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void firstLaunchStoresTheParametersAndTheFirstWeightThenOpensThePlanWizard() throws Exception {
        ParametersWizard wizard = (ParametersWizard) follow(launch(Scaless.class));
        View units = dialogView(wizard, "unitsDialog");
        // Clicking both unit views switches from the defaults to pounds and feet/inches, which
        // shows the ft field.
        click(units.findViewById(R.id.wizard_unit_weight));
        click(units.findViewById(R.id.wizard_unit_length));
        click(units.findViewById(R.id.button_yes));
        assertNull(dialogView(wizard, "unitsDialog"));
        assertEquals("lb", text(wizard, R.id.wizard_weight_unit));
        assertTrue(wizard.findViewById(R.id.wizard_height_ft).isShown());

        click(wizard, R.id.wizard_gender_male);
        ((Spinner) wizard.findViewById(R.id.wizard_birthdate)).setSelection(30);
        type(wizard, R.id.wizard_height_ft, "5");
        type(wizard, R.id.wizard_height_inch, "10");
        type(wizard, R.id.wizard_weight, "176");
        clickText(wizard, R.string.button_save);

        UserParameters stored = UserManager.getUserParameters(wizard);
        assertFalse(stored.genderIsFemale);
        // Spinner position 30 is stored as the year 30 years before the current one.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, stored.birthdate);
        assertEquals(5, stored.heightFt);
        assertEquals(10f, stored.heightInch, 0.001f);
        assertFalse(UserManager.unitIsKg());
        assertFalse(UserManager.unitIsCm());
        // Type 1 rows are weights: parameter1 holds the value, weightunit its unit, date the day
        // and parameter2 the BMI. 5 ft 10 in is 70 in, and 703 × 176 / 70² ≈ 25.25.
        Cursor row = query("select parameter1, weightunit, date, parameter2 from entries where type = 1");
        assertEquals(1, row.getCount());
        assertEquals(176f, row.getFloat(0), 0.001f);
        assertEquals(UserUnits.UNIT_POUND, row.getInt(1));
        assertEquals(DateToolkit.getCurrentDate(), row.getString(2));
        // Its BMI takes the height and units of the same save: 176 lb at 70 in.
        assertEquals(25.25f, row.getFloat(3), 0.01f);
        row.close();

        assertTrue(wizard.isFinishing());
        Activity plan = follow(wizard);
        assertTrue(plan instanceof PlanWizard);
        // With the firstLaunch extra, the plan wizard shows the start weight field and opens its
        // warning dialog at once, as the asserts below require.
        assertTrue(plan.getIntent().getBooleanExtra("firstLaunch", false));
        assertEquals("176 lb", text(plan, R.id.plan_wizard_weight));
        assertTrue(plan.findViewById(R.id.plan_wizard_start_weight).isShown());
        assertTrue(dialogView((PlanWizard) plan, "planWarningDialog").isShown());
    }

    @Test
    public void firstLaunchSaveRefusesMissingOrOutOfRangeValuesAndCancelAsksBeforeLeaving() throws Exception {
        ParametersWizard wizard = (ParametersWizard) follow(launch(Scaless.class));
        click(dialogView(wizard, "unitsDialog").findViewById(R.id.button_yes));

        // The weight limits are 3 and 300. An empty value only reports that it is missing, while
        // an out-of-range value is replaced by the nearest limit and its field takes focus.
        assertSaveRefused(wizard, R.id.wizard_weight, "", R.string.preferences_wizard_missing_weight, "");
        assertSaveRefused(wizard, R.id.wizard_weight, "2", R.string.preferences_wizard_weight_too_low, "3");
        assertSaveRefused(wizard, R.id.wizard_weight, "301", R.string.preferences_wizard_weight_too_high, "300");
        type(wizard, R.id.wizard_weight, "80");
        // A valid weight is typed first so that the height checks are the ones that fail.
        assertSaveRefused(wizard, R.id.wizard_height_cm, "2", R.string.preferences_wizard_height_too_low, "3");
        assertSaveRefused(wizard, R.id.wizard_height_cm, "301", R.string.preferences_wizard_height_too_high, "300");
        // A refused save stores nothing, not even the weight.
        assertTrue(DatabaseEntries.weightUndefined());
        assertTrue(UserManager.userParametersAreUndefined(UserManager.getPreferences(wizard)));

        EditText inch = (EditText) wizard.findViewById(R.id.wizard_height_inch);
        inch.setText("1");
        // Appending "2" to "1" would make 12 inches and is refused, which leaves "1"; appending
        // "1.5" gives 11.5, which is accepted.
        inch.append("2");
        assertEquals("1", inch.getText().toString());
        inch.append("1.5");
        assertEquals("11.5", inch.getText().toString());

        // Cancel on the first-launch wizard asks before leaving, and the wizard finishes only
        // after Yes.
        clickText(wizard, R.string.button_cancel);
        View exit = dialogView(wizard, "exit");
        assertEquals(string(R.string.exit_dialog_message), text(exit, R.id.dialog_text));
        assertFalse(wizard.isFinishing());
        click(exit.findViewById(R.id.button_yes));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void settingsProfileRowEditsThePersonalData() throws Exception {
        storeUserParameters();
        Settings settings = launch(Settings.class);
        DatabaseEntries.insertEntry(new EntryWeight(80f, true).getEntryCV(settings));
        clickText(settings, R.string.label_personal_data);
        ParametersWizard wizard = (ParametersWizard) follow(settings);
        // Opened from settings, the wizard runs in MODE_EDIT, with no units dialog and no weight
        // field.
        assertEquals(ParametersWizard.MODE_EDIT, wizard.getIntent().getIntExtra("displayMode", -1));
        assertNull(dialogView(wizard, "unitsDialog"));
        assertFalse(wizard.findViewById(R.id.wizard_weight).isShown());

        click(wizard, R.id.wizard_gender_male);
        type(wizard, R.id.wizard_height_cm, "182");
        clickText(wizard, R.string.button_save);

        assertTrue(wizard.isFinishing());
        // An edit save returns to settings: it starts no plan wizard and settings stays open.
        assertNull(shadowOf(wizard).getNextStartedActivity());
        assertFalse(settings.isFinishing());
        UserParameters stored = UserManager.getUserParameters(settings);
        assertFalse(stored.genderIsFemale);
        assertEquals(182f, stored.heightCm, 0.001f);
        Cursor weights = query("select _id from entries where type = 1");
        // Only the weight inserted above remains, so an edit save adds no weight entry.
        assertEquals(1, weights.getCount());
        weights.close();
    }

    @Test
    public void planWizardProposesAPlanThatTheUserAdjustsAndSaves() throws Exception {
        storeUserParameters();
        Database.initializeDatabase(RuntimeEnvironment.getApplication());
        // Of two weights saved within the same minute, the later one counts.
        EntryWeight earlier = new EntryWeight(91f, true);
        EntryWeight latest = new EntryWeight(90f, true);
        // Copying the date and time makes the two entries tie on both, which leaves insertion
        // order to decide which one is latest.
        earlier.time = latest.time;
        earlier.date = latest.date;
        DatabaseEntries.insertEntry(earlier.getEntryCV(RuntimeEnvironment.getApplication()));
        DatabaseEntries.insertEntry(latest.getEntryCV(RuntimeEnvironment.getApplication()));
        PlanWizard plan = launch(PlanWizard.class, MenuActivity.getPlanWizardIntent(RuntimeEnvironment.getApplication()));

        assertEquals("90 kg", text(plan, R.id.plan_wizard_weight));
        // The asserted figures fit a height of 170 cm: 90 / 1.7² ≈ 31.14, and 18.5 × 2.89 ≈ 53.47
        // up to 25 × 2.89 = 72.25 kg. Decimals are shown with a comma.
        assertEquals("31,14", text(plan, R.id.plan_wizard_bmi));
        TextView band = (TextView) plan.findViewById(R.id.plan_wizard_bmi_description);
        assertEquals("Obese class I", band.getText().toString());
        assertEquals(0xFFD84315, band.getCurrentTextColor());
        assertEquals("53,47 - 72,25 kg", text(plan, R.id.plan_wizard_recommended_weight));
        // Without a plan, the goal section stays hidden and no warning dialog opens.
        assertFalse(plan.findViewById(R.id.plan_wizard_goal).isShown());
        assertNull(dialogView(plan, "planWarningDialog"));

        clickText(plan, R.string.label_add_goal);
        String today = DateToolkit.getCurrentDate();
        assertEquals(DateToolkit.getFormattedDate(today, plan, false), text(plan, R.id.plan_wizard_start_date));
        assertEquals(DateToolkit.getFormattedDate(inDays(28), plan, false), text(plan, R.id.plan_wizard_finish_date));
        assertEquals("90", text(plan, R.id.plan_wizard_start_weight));
        assertEquals("86", text(plan, R.id.plan_wizard_finish_weight));
        // The proposed goal is 90 to 86 kg over 28 days, 4 kg in four weeks, so -1 kg/week in the
        // default colour; at 82 the rate doubles to -2 kg/week and turns red.
        assertRate(plan, "-1 kg/week", R.color.default_text, "-4 kg/28 days");
        type(plan, R.id.plan_wizard_finish_weight, "82");
        assertRate(plan, "-2 kg/week", R.color.red, "-8 kg/28 days");

        click(plan, R.id.plan_wizard_finish_date);
        View dates = dialogView(plan, "planWizardDateDialog");
        // The finish date must lie at least a week after the start.
        pickDate(dates, today);
        click(dates.findViewById(R.id.button_yes));
        // A refused date keeps the dialog open and shows a toast; only the 56-day date closes it.
        assertEquals(string(R.string.date_error), latestToast());
        pickDate(dates, inDays(56));
        click(dates.findViewById(R.id.button_yes));
        assertNull(dialogView(plan, "planWizardDateDialog"));
        // 8 kg over 56 days brings the rate back to -1 kg/week in the default colour.
        assertRate(plan, "-1 kg/week", R.color.default_text, "-8 kg/56 days");

        // The warning opens from its icon too.
        click(find(plan.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners()));
        // The icon clicked before this line is the first ImageView with a click listener in
        // depth-first order, and Yes closes the warning it opened.
        click(dialogView(plan, "planWarningDialog").findViewById(R.id.button_yes));
        assertNull(dialogView(plan, "planWarningDialog"));

        clickText(plan, R.string.button_save);
        UserPlan saved = UserManager.getUserPlan();
        assertEquals(90f, saved.startWeight, 0f);
        assertEquals(82f, saved.finishWeight, 0f);
        assertEquals(today, saved.startDate);
        // The saved dates are the raw date strings, not the formatted labels shown in the wizard.
        assertEquals(inDays(56), saved.finishDate);
        assertTrue(plan.isFinishing());
    }

    @Test
    public void planWizardAsksForAWeightFirstThenChecksThePlanWeightsAndRemovesAHiddenPlan() throws Exception {
        storeUserParameters();
        PlanWizard first = launch(PlanWizard.class);
        // With no weight stored, the plan wizard finishes at once and starts an ACTION_EDIT
        // intent; peek leaves that intent in place for follow to launch.
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).peekNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, next.getAction());
        ParametersWizard wizard = (ParametersWizard) follow(first);
        click(wizard, R.id.wizard_gender_male);
        // The weight field is shown here because no weight exists yet; the 45 kg saved here
        // becomes the plan's current weight.
        type(wizard, R.id.wizard_weight, "45");
        clickText(wizard, R.string.button_save);
        PlanWizard plan = (PlanWizard) follow(wizard);
        assertEquals("45 kg", text(plan, R.id.plan_wizard_weight));

        clickText(plan, R.string.label_add_goal);
        // A man below the underweight limit is offered a gain.
        assertEquals("47", text(plan, R.id.plan_wizard_finish_weight));
        // An empty start weight cannot give a rate, so the rate line shows the error text and the
        // total is hidden.
        type(plan, R.id.plan_wizard_start_weight, "");
        assertEquals(string(R.string.plan_wizard_weight_change_rate_error), text(plan, R.id.plan_wizard_weight_change_rate));
        assertFalse(plan.findViewById(R.id.plan_wizard_weight_change_total).isShown());
        assertSaveRefused(plan, R.id.plan_wizard_start_weight, "2", R.string.preferences_wizard_weight_too_low, "3");
        type(plan, R.id.plan_wizard_start_weight, "90");
        assertSaveRefused(plan, R.id.plan_wizard_finish_weight, "301", R.string.preferences_wizard_weight_too_high, "300");
        // Neither refused save stored a plan.
        assertFalse(UserManager.userPlanPresent());

        type(plan, R.id.plan_wizard_finish_weight, "85");
        // Across the spring clock change the plan still counts whole days.
        TimeZone zone = TimeZone.getDefault();
        // Europe/Warsaw moves its clocks forward in late March, so March 1 to April 1 is one hour
        // short of 31 whole days; the expected "31 days" shows the count is not cut to 30.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        try {
            int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
            int[] fields = {R.id.plan_wizard_finish_date, R.id.plan_wizard_start_date};
            // The finish date is picked first: with the start still today, an April finish keeps
            // the week gap, whereas a next-year March start picked first would fall after the
            // current finish.
            String[] picked = {year + "-04-01", year + "-03-01"};
            for (int i = 0; i < fields.length; i++) {
                click(plan, fields[i]);
                View dates = dialogView(plan, "planWizardDateDialog");
                pickDate(dates, picked[i]);
                click(dates.findViewById(R.id.button_yes));
            }
            // 85 - 90 = -5 kg over the 31 days from March 1 to April 1.
            assertEquals("-5 kg/31 days", text(plan, R.id.plan_wizard_weight_change_total));
        } finally {
            // The default zone is restored even if an assertion fails, so other tests keep their
            // zone.
            TimeZone.setDefault(zone);
        }
        clickText(plan, R.string.button_save);
        assertTrue(UserManager.userPlanPresent());
        // A second launch, with the plan stored, shows the saved finish weight.
        plan = launch(PlanWizard.class);
        assertEquals("85", text(plan, R.id.plan_wizard_finish_weight));
        // Remove hides the goal section, and saving then deletes the stored plan.
        clickText(plan, R.string.label_remove_goal);
        assertFalse(plan.findViewById(R.id.plan_wizard_goal).isShown());
        clickText(plan, R.string.button_save);
        assertFalse(UserManager.userPlanPresent());
        assertTrue(plan.isFinishing());
    }

    @Test
    public void settingsUnitsRowConvertsEveryStoredWeightAndLength() throws Exception {
        storeUserParameters();
        Settings settings = launch(Settings.class);
        EntryWeight weight = new EntryWeight(100f, true);
        DatabaseEntries.insertEntry(weight.getEntryCV(settings));
        ContentValues measurement = new ContentValues();
        measurement.put("type", 2);
        measurement.put("date", DateToolkit.getCurrentDate());
        measurement.put("time", "08:00");
        measurement.put("lengthunit", UserUnits.UNIT_CM);
        // A type 2 row is a measurement; parameter15 holds a length of 254 cm, which the
        // conversion should turn into 100 in.
        measurement.put("parameter15", 254f);
        DatabaseEntries.insertEntry(measurement);
        UserPlan goal = new UserPlan();
        goal.startDate = DateToolkit.getCurrentDate();
        goal.finishDate = inDays(28);
        goal.startWeight = 100;
        goal.finishWeight = 90;
        // The plan is kept as a badge row and in UserManager, and the weight is cached as the
        // entry dialog's template, so each copy can be checked after the conversion.
        DatabaseBadges.saveUserPlan(weight, goal);
        UserManager.saveUserPlan(settings, goal);
        weight.storeCachedTemplate(settings);

        // Unchanged units just close the dialog.
        clickText(settings, R.string.label_units);
        // Confirming without changes converts nothing, so the weight stays at 100.
        click(dialogView(settings, "unitsDialog").findViewById(R.id.button_yes));
        assertNull(dialogView(settings, "unitsDialog"));
        assertEquals(100f, query("select parameter1 from entries where type = 1").getFloat(0), 0f);

        clickText(settings, R.string.label_units);
        View units = dialogView(settings, "unitsDialog");
        // Opened from settings, the units dialog also has a No button.
        assertTrue(units.findViewById(R.id.button_no).isShown());
        click(units.findViewById(R.id.wizard_unit_weight));
        click(units.findViewById(R.id.wizard_unit_length));
        click(units.findViewById(R.id.button_yes));
        assertNull(dialogView(settings, "unitsDialog"));

        assertFalse(UserManager.unitIsKg());
        assertFalse(UserManager.unitIsCm());
        Cursor row = query("select parameter1, weightunit from entries where type = 1");
        // 100 kg × 2.20462 = 220.462 lb, and the unit column switches to pounds as well.
        assertEquals(220.462f, row.getFloat(0), 0.001f);
        assertEquals(UserUnits.UNIT_POUND, row.getInt(1));
        row = query("select parameter15, lengthunit from entries where type = 2");
        assertEquals(100f, row.getFloat(0), 0.001f);
        assertEquals(UserUnits.UNIT_INCH, row.getInt(1));
        row = query("select startweight, endweight, finishweight, weightunit from badges");
        assertEquals(220.462f, row.getFloat(0), 0.001f);
        // The finish weight is 90 kg × 2.20462 = 198.416 lb; the start weight of 100 kg became
        // 220.462.
        assertEquals(198.416f, row.getFloat(2), 0.001f);
        assertEquals(UserUnits.UNIT_POUND, row.getInt(3));
        assertEquals(198.416f, UserManager.getUserPlan().finishWeight, 0.001f);
        // The next weight dialog offers the latest weight in lb, not the cached 100.
        EntryWeight offered = new EntryWeight();
        // The cached template held 100 before the change, and restoring it now gives the converted
        // value.
        offered.restoreCachedTemplate(settings);
        assertEquals(220.462f, offered.weight, 0.001f);

        PlanWizard plan = launch(PlanWizard.class);
        // Shown with two decimals and a comma: 220.462 rounds to 220,46 and 198.416 to 198,42.
        assertEquals("220,46 lb", text(plan, R.id.plan_wizard_weight));
        assertEquals("198,42", text(plan, R.id.plan_wizard_finish_weight));
    }

    /**
     * Types a value, tries to save and checks the refusal: the error toast, the text left in the
     * field, focus on that field, and the activity still open.
     */
    private static void assertSaveRefused(Activity activity, int field, String typed, int error, String shown) {
        type(activity, field, typed);
        clickText(activity, R.string.button_save);
        assertEquals(string(error), latestToast());
        assertEquals(shown, text(activity, field));
        assertTrue(activity.findViewById(field).isFocused());
        assertFalse(activity.isFinishing());
    }

    private static void assertRate(Activity plan, String rate, int colour, String total) {
        TextView rateView = (TextView) plan.findViewById(R.id.plan_wizard_weight_change_rate);
        assertEquals(rate, rateView.getText().toString());
        // Compares with the resolved colour resource, because getCurrentTextColor returns an ARGB
        // int.
        assertEquals(plan.getResources().getColor(colour), rateView.getCurrentTextColor());
        assertEquals(total, text(plan, R.id.plan_wizard_weight_change_total));
    }

    private static String inDays(int days) {
        // Calendar.add rolls over month and year ends, so inDays(56) works from any starting date.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        return DateToolkit.getDateStringFromCalendar(date);
    }

    private static Cursor query(String sql) {
        Cursor cursor = Database.getDatabase().rawQuery(sql, null);
        // The cursor is positioned on its first row, so callers can read columns at once.
        cursor.moveToFirst();
        return cursor;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Starts the id lookup at the activity window's decor view and delegates to the view-based
        // helper.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Clicks the shown view with the text, or the row holding it.
     */
    private static void clickText(Activity activity, int text) {
        String label = activity.getString(text);
        // Matches the label exactly, and only on shown TextViews, so a hidden view with the same
        // text is skipped and the first hit in depth-first order wins. The loop then climbs to the
        // nearest ancestor with a click listener, so a label inside a clickable row works.
        View view = find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown());
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        click(view);
    }

    /**
     * Depth-first and pre-order: a matching parent is returned before its children, and null means
     * no view in the subtree matched.
     */
    private static View find(View view, java.util.function.Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }
}
