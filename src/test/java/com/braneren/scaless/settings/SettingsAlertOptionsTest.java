/*
 * Robolectric test of the alert options on the settings screen, which it reaches through the main
 * activity's menu. A ContentProvider registered as the media store answers every title query with
 * one sound, so a picked ringtone URI shows a readable title, and the player shadow is told about
 * that sound so a reminder can play it. The test flips the vibration, lights and ringtone switches
 * one at a time. After each step it fires the first scheduled alarm and reads the notification
 * that alarm posts. It ends by checking that the master switch clears the alarms and stores all
 * four flags as off.
 */
package com.braneren.scaless.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.main.MainActivity;
import com.braneren.scaless.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAlertOptionsTest extends AppTestBase {

    /**
     * Its last path segment, 7, is the _id of the single row that MediaStore returns.
     */
    private static final Uri CHIME = Uri.parse("content://media/internal/audio/media/7");

    private final Context context = RuntimeEnvironment.getApplication();

    /** The device's media store, holding one notification sound. */
    public static class MediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order and always returns the same one-row cursor, so any
         * media URI the settings screen looks up gets the title "Chime".
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title"});
            cursor.addRow(new Object[] {7, "Chime"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void alertOptionsShapeTheNotificationAndTheMasterSwitchCancelsAllAlarms() throws Exception {
        // Registered under the authority "media", which is the authority of CHIME, so the ringtone
        // title lookup lands in MediaStore.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // MediaInfo(1000, 0) gives the sound a 1000 ms duration and no preparation delay, so the
        // shadow player can prepare and play CHIME when the reminder fires.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, CHIME), new ShadowMediaPlayer.MediaInfo(1000, 0));
        storeUserParameters();
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(5);
        Settings settings = (Settings) follow(main);
        Button ringtone = (Button) settings.findViewById(R.id.settings_alerts_ringtone_path);
        assertEquals(string(R.string.settings_alerts_ringtone_default), ringtone.getText().toString());

        // Pick a ringtone; the picker's Silent or a cancel keep it.
        click(ringtone);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // Three results in this order: OK with CHIME stores it, then OK with a null URI (the
        // picker's Silent) and a cancel that carries another URI must both leave CHIME in place.
        pick(settings, picker, Activity.RESULT_OK, CHIME);
        pick(settings, picker, Activity.RESULT_OK, null);
        pick(settings, picker, Activity.RESULT_CANCELED, Uri.parse("content://media/internal/audio/media/8"));
        assertEquals("Chime", ringtone.getText().toString());
        assertEquals(CHIME.toString(), UserManager.getPreferences(context).getString("ringtonePath", null));

        // Vibration and lights off: the reminder plays the chosen sound only.
        toggleRow(settings, R.id.settings_alerts_vibration_toggle);
        toggleRow(settings, R.id.settings_alerts_lights_toggle);
        Notification notification = fire();
        assertEquals(CHIME, notification.sound);
        // A defaults value of 0 means no system default sound, vibration or lights are added on
        // top of the explicit sound.
        assertEquals(0, notification.defaults);
        assertEquals(0, notification.flags & Notification.FLAG_SHOW_LIGHTS);

        // Ringtone off: silent.
        toggleRow(settings, R.id.settings_alerts_ringtone_toggle);
        notification = fire();
        assertNull(notification.sound);
        assertEquals(0, notification.defaults);

        // Master switch off: no alarm is left.
        toggleRow(settings, R.id.settings_alerts_toggle);
        // Switching alerts off cancels the alarm that fire() relied on, so the shadow's alarm list
        // ends empty.
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        // Each read falls back to true, so assertFalse proves the key was stored as false rather
        // than merely missing.
        assertFalse(UserManager.getPreferences(context).getBoolean("alertsEnabled", true));
        assertFalse(UserManager.getPreferences(context).getBoolean("ringtoneEnabled", true));
        assertFalse(UserManager.getPreferences(context).getBoolean("vibrationEnabled", true));
        assertFalse(UserManager.getPreferences(context).getBoolean("lightsEnabled", true));
    }

    private static void pick(Activity settings, ShadowActivity.IntentForResult picker, int result, Uri uri) {
        shadowOf(settings).receiveResult(picker.intent, result, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
        idle();
    }

    /** Taps the row of the switch, as the user does. */
    private static void toggleRow(Activity settings, int checkBox) {
        CheckBox box = (CheckBox) settings.findViewById(checkBox);
        boolean before = box.isChecked();
        // The click goes to the row, which is the checkbox's parent, so the assertion also checks
        // that the row passes its click on to the box.
        click((View) box.getParent());
        assertEquals(!before, box.isChecked());
    }

    private Notification fire() {
        // get(0) needs at least one alarm, which the launch with stored parameters must have
        // scheduled; firing it and idling runs the code that builds the reminder.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().getScheduledAlarms().get(0);
        alarmManager().fireAlarm(alarm);
        idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back what was posted under id 1022; the shadow returns null if nothing was posted
        // there.
        return shadowOf(manager).getNotification(1022);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
