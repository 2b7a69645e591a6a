package com.braneren.scaless;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.braneren.scaless.alerts.AlertPreferences;
import com.braneren.scaless.database.Database;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.UserManagerGetters;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.user.objects.UserUnits;
import com.braneren.toolkit.DateToolkit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a fresh install for each test: the app's static caches
 * (database helper, user values, alert preferences) start empty, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshProcess() throws Exception {
        Database.finalizeDatabase();
        setStatic(UserManagerGetters.class, "USER_UNITS", new UserUnits());
        setStatic(UserManagerGetters.class, "USER_PLAN", null);
        UserManagerGetters.clearLanguageData();
        setStatic(AlertPreferences.class, "SELF", null);
    }

    @After
    public void closeDatabase() {
        Database.finalizeDatabase();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Stores user parameters as the parameters wizard does, so that the app starts past its first
     * launch.
     */
    protected static void storeUserParameters() {
        UserManager.saveUserParameters(RuntimeEnvironment.getApplication(), new UserParameters());
    }

    /**
     * Creates an activity as Android does: one that finishes while it is created goes no further.
     */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Starts the activity that the given one started last, with its intent.
     */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(type, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * The view of the dialog fragment shown under the tag.
     */
    protected static View dialogView(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Turns the date picker of a date dialog to the date ("yyyy-MM-dd").
     */
    protected static void pickDate(View dialog, String date) {
        Calendar day = DateToolkit.getDateCalendarFromString(date);
        ((DatePicker) dialog.findViewById(R.id.dialog_date))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The date the given number of days from today, as the app stores it.
     */
    protected static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return DateToolkit.getDateStringFromCalendar(calendar);
    }
}
