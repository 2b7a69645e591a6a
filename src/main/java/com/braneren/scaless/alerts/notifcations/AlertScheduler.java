package com.braneren.scaless.alerts.notifcations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.braneren.scaless.alerts.AlertBroadcastReceiver;
import com.braneren.scaless.alerts.AlertPreferences;
import com.braneren.scaless.alerts.elements.Alert;
import com.braneren.scaless.database.sub.DatabaseAlert;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Calendar;
import java.util.Vector;

/**
 * Each alert owns seven one-shot alarm slots, numbered 0 to 6. A slot number is an offset from the
 * alert's start day, not a fixed weekday.
 */
public class AlertScheduler {
	
	public static void rescheduleAllAlerts(Context context) {
		updateAllAlerts(context, false);
	}
	
	public static void cancelAllAlerts(Context context) {
		updateAllAlerts(context, true);
	}
	
	/**
	 * Every alert is cancelled before anything is scheduled, so disabled or edited alerts leave no
	 * stale alarms. forceCancel only cancels and schedules nothing.
	 */
	private static void updateAllAlerts(Context context, boolean forceCancel) {
		// Init Alarm Manager
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Read vector of Alarms
		Vector<Alert> alertVector = getAlertsVector(); 
		// Iterate through alert vectors to cancel obsolete alarms and create new ones
		final boolean alertsEnabled = !forceCancel && getAlertsEnabled(context);
		for (Alert alert : alertVector) {
			// Cancel This and previous Alarms
			cancelAlert(context, alarmManager, alert);
			// Set alarm if alerts and this alert is enabled
			if (alertsEnabled && alert.enabled) {
				scheduleAlerts(context, alarmManager, alert);
			}
		}
	}
	
	private static boolean getAlertsEnabled(Context context) {
		// Read alerts settings
		AlertPreferences alertPreferences = AlertPreferences.getInstance(context);
		return alertPreferences.alertsEnabled;
	}
	
	private static Vector<Alert> getAlertsVector() {
		// Vector to be fulfilled
		Vector<Alert> alertVector = new Vector<Alert>();
		// Read alerts
		Cursor cursor = DatabaseAlert.getAlertsCursor();
		while (cursor.moveToNext()) {
			// Construct sub alert
			Alert alert = new Alert(cursor);
			// Add to vector
			alertVector.add(alert);
		}
		// Close cursor
		cursor.close();
		return alertVector;
	}
	
	/**
	 * alarmManager may be null; the service is then looked up here. All seven slots are cancelled
	 * because the slot number is part of each alarm's identity.
	 */
	public static void cancelAlert(Context context, AlarmManager alarmManager, Alert alert) {
		// Init Alarm Manager
		if (alarmManager == null) {
			// Init for given tag
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		// Iterate through all seven day slots
		for (int i = 0; i < 7; i++) {
			// Get Current Intent for a given day
			PendingIntent pendingIntent = getAlarmIntent(context, alert, i);
			// Cancel past Alarms
			alarmManager.cancel(pendingIntent);
		}
	}
	
	/**
	 * Only times still in the future within the next seven days are set. The first day's time may
	 * already have passed and is then skipped. The alarms are one-shot set() calls, and nothing
	 * here repeats them.
	 */
	private static void scheduleAlerts(Context context, AlarmManager alarmManager, Alert alert) {
		// Calendar for this Alert
		Calendar calendar = DateToolkit.getTimeCalendarFromString(alert.time);
		// Starting day of the week for given alert (calendar.get(Calendar.DAY_OF_WEEK) returns value between 1 (Sunday) and 7 (Saturday))
		final int currentDayOfTheWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Array of days of the week set for this alert
		final boolean[] weekdays = alert.weekdays;
		// Iterate through days of the week starting from today
		for(int i = 0; i < 7; i++) {
			// day indexes weekdays[]; i is the slot. Starting on Wednesday (2), i = 3 gives day 5
			// (Saturday) in slot 3.
			final int day = (currentDayOfTheWeek + i) % 7;
			// Check if current day is set for this Alert
			if (weekdays[day]) {
				// Updated time
				final long alarmTime = calendar.getTimeInMillis();
				
				// Check if a new Alarm should be set
				if (alarmTime > System.currentTimeMillis()) {
					// Get Current Intent for this Alert
					PendingIntent pendingIntent = getAlarmIntent(context, alert, i);
					// Set the alarm
					alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
				}
			}
			
			// Move calendar to the next day
			calendar.add(Calendar.DATE, 1);
		}
	}
	
	private static PendingIntent getAlarmIntent(Context context, Alert alert, int slot) {
		Context applicationContext = AlertScheduler.getApplicationContext(context);
		// Create receiver intent
		Intent alertNotificationIntent = new Intent (applicationContext, AlertBroadcastReceiver.class);
		// Create unique action for this intent
		String uniqueAction = String.format(Toolkit.getLocaleUS(), "%s_%d", alert.id, slot);
		// The action "<alertId>_<slot>" keeps every slot's PendingIntent distinct, because extras
		// do not count when intents are matched. Cancel and set build identical intents, so cancel
		// finds what set created.
		alertNotificationIntent.setAction(uniqueAction);
		// Build notification info
		alertNotificationIntent.putExtra(AlertNotificationBuilder.TAG_ID, alert.id);
		alertNotificationIntent.putExtra(AlertNotificationBuilder.TAG_TYPE, alert.activityType);
		// Get Pending Intent; an edited alert's slot carries its new type.
		return PendingIntent.getBroadcast(context, 0, alertNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Falls back to the given context when no application context is available.
	 */
	public static Context getApplicationContext(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (applicationContext == null) {
			applicationContext = context;
		}
		return applicationContext;
	}
}
