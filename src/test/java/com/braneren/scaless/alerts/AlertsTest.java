/*
 * Drives the reminders feature end to end under Robolectric. It covers the alerts list screen
 * reached from the main menu, the alarms the scheduler leaves in the shadow AlarmManager, the
 * notification a fired alarm posts with the entry dialog it opens, and rescheduling on boot. Each
 * step compares two projections against what it expects. rows() reads the alerts table directly,
 * and alarms() turns every scheduled alarm into a sorted "action@trigger type" string. expected()
 * recomputes, from the real clock, the alarms a given alert should have. Because expected() reads
 * the current time, the set of alarms checked depends on the weekday and hour the test runs.
 */
package com.braneren.scaless.alerts;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.alerts.elements.Alert;
import com.braneren.scaless.alerts.notifcations.AlertNotificationBuilder;
import com.braneren.scaless.alerts.notifcations.AlertScheduler;
import com.braneren.scaless.database.Database;
import com.braneren.scaless.database.sub.DatabaseAlert;
import com.braneren.scaless.main.MainActivity;
import com.braneren.toolkit.DateToolkit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertsTest extends AppTestBase {

    /**
     * The Robolectric application, used to reach the alarm and notification services and the
     * database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts from one stored alert with id 1 and type 1, set daily at 08:00. New alerts get the
     * next ids, so the one added here is id 2.
     */
    @Test
    public void alertsScreenAddsEditsTogglesAndDeletesReminders() throws Exception {
        storeUserParameters();
        MainActivity main = launch(MainActivity.class);
        // Menu item 4 leads to the Alerts activity, which follow() returns.
        shadowOf(main).clickMenuItem(4);
        Alerts alerts = (Alerts) follow(main);
        ListView list = alerts.getListView();
        assertEquals(1, list.getCount());
        assertEquals(expected("1", 1, 8, 0, "1111111"), alarms());

        // Add: 07:30 on Monday and Friday, blood pressure; it is listed first.
        ViewGroup screen = (ViewGroup) list.getParent();
        // The last child of the list's parent acts as the add button. Its dialog hides the delete
        // button because there is no stored alert to remove yet.
        click(screen.getChildAt(screen.getChildCount() - 1));
        View dialog = dialogView(alerts, "alertDialog");
        assertEquals(View.GONE, dialog.findViewById(R.id.button_delete).getVisibility());
        setTime(dialog, 7, 30);
        // Unticking Tuesday, Wednesday, Thursday, Saturday and Sunday leaves Monday and Friday,
        // stored as "1000100".
        uncheck(dialog, 1, 2, 3, 5, 6);
        // Spinner position 2 is stored as type 4 and shown as blood pressure. Position 3 below is
        // type 5, cholesterol.
        selectType(dialog, 2);
        click(dialog.findViewById(R.id.button_save));
        // The 07:30 alert sorts ahead of the 08:00 one in both the table cursor and the list.
        assertEquals("[07:30 1 1000100 4, 08:00 1 1111111 1]", rows().toString());
        assertEquals(string(R.string.entry_pressure), rowType(list, 0));
        assertEquals(string(R.string.entry_weight), rowType(list, 1));
        assertEquals(sorted(expected("2", 4, 7, 30, "1000100"), expected("1", 1, 8, 0, "1111111")), alarms());

        // A type changed and cancelled is not kept.
        click(list.getChildAt(1));
        // The dialog is looked up again for the cancel button because cancelling must discard the
        // spinner change. Reopening the row still shows weight.
        selectType(dialogView(alerts, "alertDialog"), 3);
        click(dialogView(alerts, "alertDialog").findViewById(R.id.button_cancel));
        click(list.getChildAt(1));
        dialog = dialogView(alerts, "alertDialog");
        assertEquals(string(R.string.entry_weight), ((Spinner) dialog.findViewById(R.id.alert_activity_type)).getSelectedItem());

        // Edit the daily one to 21:15 on Sunday, cholesterol: the alarms carry the new type.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_delete).getVisibility());
        // An existing alert opens with its stored hour and a visible delete button.
        assertEquals(8, (int) ((TimePicker) dialog.findViewById(R.id.dialog_time)).getCurrentHour());
        setTime(dialog, 21, 15);
        // Unticking Monday through Saturday leaves only Sunday, "0000001".
        uncheck(dialog, 0, 1, 2, 3, 4, 5);
        selectType(dialog, 3);
        click(dialog.findViewById(R.id.button_save));
        assertEquals("[07:30 1 1000100 4, 21:15 1 0000001 5]", rows().toString());
        // Alert 1 keeps its "1_" action prefix, but its alarms are rescheduled at 21:15 with the
        // new type 5 in their extras.
        assertEquals(sorted(expected("2", 4, 7, 30, "1000100"), expected("1", 5, 21, 15, "0000001")), alarms());

        // The checkbox disables the first.
        click(list.getChildAt(0).findViewById(R.id.alert_enabled));
        assertEquals("[07:30 0 1000100 4, 21:15 1 0000001 5]", rows().toString());
        assertEquals(expected("1", 5, 21, 15, "0000001"), alarms());

        // A long press removes the second once confirmed.
        list.getChildAt(1).performLongClick();
        idle();
        // Confirming in the TAG_REMOVE_ALERT dialog deletes alert 1. No alarms are left, because
        // the remaining alert is disabled.
        click(dialogView(alerts, Alerts.TAG_REMOVE_ALERT).findViewById(R.id.button_yes));
        assertEquals("[07:30 0 1000100 4]", rows().toString());
        assertEquals(1, list.getCount());
        assertTrue(alarms().isEmpty());
    }

    /**
     * A second alert, id 2 at 12:00 with type 4, is inserted before the main screen is set up.
     * fire() can then find an alarm for each alert.
     */
    @Test
    public void aFiredReminderPostsItsNotificationWhichOpensANewEntryForToday() throws Exception {
        storeUserParameters();
        Database.initializeDatabase(context);
        Alert pressure = new Alert();
        pressure.time = "12:00";
        pressure.activityType = 4;
        DatabaseAlert.insertAlert(pressure.getInsertCV());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        // "1_" fires the stored weight alert, and "2_" fires the new blood pressure one.
        Notification weight = fire("1_");
        Notification bloodPressure = fire("2_");

        assertEquals(string(R.string.alert_notif_title), shadowOf(weight).getContentTitle());
        assertEquals(string(R.string.entry_weight), shadowOf(weight).getContentText());
        assertEquals(string(R.string.entry_pressure), shadowOf(bloodPressure).getContentText());
        // Sound and vibration come from the system defaults, and the auto-cancel flag clears the
        // notification once tapped.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, weight.defaults);
        assertEquals(0xff00ff00, weight.ledARGB);
        assertTrue((weight.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Opened while the main screen runs.
        main.newIntent(shadowOf(bloodPressure.contentIntent).getSavedIntent());
        idle();
        View entry = dialogView(main.get(), "entryDialog");
        assertNotNull(entry.findViewById(R.id.entry_systolic));
        String today = DateToolkit.getFormattedDate(DateToolkit.getCurrentDate(), context);
        assertEquals(today, ((TextView) entry.findViewById(R.id.entry_date)).getText().toString());

        // Opened with no main screen running.
        MainActivity started = launch(MainActivity.class, shadowOf(weight.contentIntent).getSavedIntent());
        entry = dialogView(started, "entryDialog");
        assertNotNull(entry.findViewById(R.id.entry_weight));
        assertNull(entry.findViewById(R.id.entry_systolic));

        // Edited to cholesterol while its notification is shown, the alert's next one opens cholesterol.
        Alert cholesterol = new Alert();
        cholesterol.time = "08:00";
        cholesterol.activityType = 5;
        // Rewrites alert 1 to type 5 in the table, then reschedules. The next "1_" alarm therefore
        // posts cholesterol text and carries 5 under TAG_TYPE in its content intent.
        DatabaseAlert.updateAlert("1", cholesterol.getUpdateCV());
        AlertScheduler.rescheduleAllAlerts(context);
        Notification edited = fire("1_");
        assertEquals(string(R.string.entry_cholesterol), shadowOf(edited).getContentText());
        assertEquals(5, shadowOf(edited.contentIntent).getSavedIntent().getIntExtra(AlertNotificationBuilder.TAG_TYPE, -1));
    }

    @Test
    public void bootReschedulesEveryEnabledReminderUnlessAlertsAreOff() throws Exception {
        // Alert 2 (06:00, type 3) is stored and then disabled. Alert 3 is set to 10:45 on Saturday
        // and Sunday, with the Monday-first array giving "0000011".
        Database.initializeDatabase(context);
        Alert off = new Alert();
        off.time = "06:00";
        off.activityType = 3;
        DatabaseAlert.insertAlert(off.getInsertCV());
        DatabaseAlert.updateAlertState("2", false);
        Alert weekend = new Alert();
        weekend.time = "10:45";
        weekend.weekdays = new boolean[] {false, false, false, false, false, true, true};
        weekend.activityType = 2;
        DatabaseAlert.insertAlert(weekend.getInsertCV());
        Database.finalizeDatabase();

        // The boot broadcast schedules alarms for the enabled alerts 1 and 3 only.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(sorted(expected("1", 1, 8, 0, "1111111"), expected("3", 2, 10, 45, "0000011")), alarms());

        // With alertsEnabled saved as false, the next boot leaves no alarms. The alarms from the
        // first boot are therefore gone as well.
        AlertPreferences preferences = AlertPreferences.getInstance(context);
        preferences.alertsEnabled = false;
        preferences.saveValues(context);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(alarms().isEmpty());
    }

    /**
     * Takes the first scheduled alarm whose action starts with the prefix and fires it. It then
     * runs the looper so the receiver can post the notification, and returns that notification.
     * The trailing underscore keeps "1_" from matching an alert id such as 11. Throws
     * AssertionError when no alarm matches.
     */
    private Notification fire(String actionPrefix) {
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getAction().startsWith(actionPrefix)) {
                alarmManager().fireAlarm(alarm);
                idle();
                // The notification id is 1021 plus the alert id held in the alarm intent's "id"
                // extra. For example, alert 2 is read at 1023.
                int id = 1021 + Integer.parseInt(intent.getStringExtra("id"));
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                return shadowOf(manager).getNotification(id);
            }
        }
        throw new AssertionError("no alarm " + actionPrefix);
    }

    private static void setTime(View dialog, int hour, int minute) {
        TimePicker time = (TimePicker) dialog.findViewById(R.id.dialog_time);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
    }

    /** Unticks the weekdays, 0 = Monday. */
    private static void uncheck(View dialog, int... days) {
        // The ids are in Monday-first order. Each click toggles a box, so naming a day that is
        // already unticked would tick it again.
        int[] ids = {R.id.weekday_mon, R.id.weekday_tue, R.id.weekday_wed, R.id.weekday_thu, R.id.weekday_fri,
                R.id.weekday_sat, R.id.weekday_sun};
        for (int day : days) {
            click(dialog.findViewById(ids[day]));
        }
    }

    private static void selectType(View dialog, int position) {
        ((Spinner) dialog.findViewById(R.id.alert_activity_type)).setSelection(position);
        // Idling lets the spinner's selection listener run before the dialog is read or saved.
        idle();
    }

    private static String rowType(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.alert_type)).getText().toString();
    }

    /** Stored alerts as "time enabled weekdays type", in the list's order. */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Columns 1 to 4 are read as time, enabled, weekdays and type. The cursor is closed after
        // the loop.
        Cursor cursor = DatabaseAlert.getAlertsCursor();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(1) + " " + cursor.getInt(2) + " " + cursor.getString(3) + " " + cursor.getInt(4));
        }
        cursor.close();
        return rows;
    }

    /**
     * The alarms an alert should have as "id_slot@time type": one for each ticked weekday (Monday
     * first) of the next 7 days, slot i being day i from today, whose time is still ahead.
     */
    private static List<String> expected(String id, int type, int hour, int minute, String weekdays) {
        List<String> result = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (int i = 0; i < 7; i++) {
            LocalDateTime at = LocalDate.now().plusDays(i).atTime(hour, minute);
            // Monday maps to index 0 of the weekdays string. Today (i = 0) counts only while the
            // time is still ahead. Run on a Wednesday at 09:00, "1000100" at 07:30 gives slots 2
            // (Friday) and 5 (Monday).
            if (weekdays.charAt(at.getDayOfWeek().getValue() - 1) == '1' && at.isAfter(now)) {
                // The local time is converted through the system zone to epoch milliseconds, so it
                // can match triggerAtTime.
                result.add(id + "_" + i + "@" + at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + " " + type);
            }
        }
        return result;
    }

    /**
     * Appends the second list to the first and sorts the result in place. This merges two alerts'
     * expectations into the same order alarms() uses.
     */
    private static List<String> sorted(List<String> first, List<String> second) {
        first.addAll(second);
        Collections.sort(first);
        return first;
    }

    /**
     * Every alarm must target AlertBroadcastReceiver. A missing "activitytype" extra shows as -1.
     * Sorting makes the comparison independent of the order in which alarms were scheduled.
     */
    private List<String> alarms() {
        List<String> result = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlertBroadcastReceiver.class.getName(), intent.getComponent().getClassName());
            result.add(intent.getAction() + "@" + alarm.triggerAtTime + " " + intent.getIntExtra("activitytype", -1));
        }
        Collections.sort(result);
        return result;
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
