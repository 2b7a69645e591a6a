/*
 * Builds the status-bar notification for a fired alert. It reads the entry type and entry id from
 * the incoming intent and sets the icon, title and type-specific text. It then builds an intent to
 * the main activity carrying the type, notification id and entry id, and wraps it in a
 * PendingIntent keyed by that id. Last, it applies sound, vibration and lights from
 * AlertPreferences.
 */
package com.braneren.scaless.alerts.notifcations;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.braneren.scaless.R;
import com.braneren.scaless.alerts.AlertPreferences;
import com.braneren.scaless.main.MainActivityCore;
import com.braneren.scaless.main.entries.EntryTypeAdapter;
import com.braneren.toolkit.Toolkit;

public abstract class AlertNotificationBuilder {
	
	/**
	 * These extra keys are shared with AlertScheduler, which writes TAG_ID and TAG_TYPE into its
	 * alarm intents. Changing a value breaks the hand-off between the alarm, the notification and
	 * the activity it opens.
	 */
	public static final String TAG_ID = "id";
	public static final String TAG_TYPE = "activitytype";
	public static final String TAG_ENTRY_ID = "entryId";
	
	public static Notification createNotification(Context context, Intent intent, int notificationId) {
		
		// Build Notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		// Read passed values
		String entryId = intent.getStringExtra(TAG_ENTRY_ID); 
		// Falls back to -1 when the extra is absent, and that value is passed unchanged to the
		// text lookup and to the activity intent.
		int activityType = intent.getIntExtra(TAG_TYPE, -1);
		
		// Set parameters
		setText(context, builder, activityType);
		
		// Init Intent
		Context applicationContext = AlertScheduler.getApplicationContext(context);
		Intent alertNotificationIntent = new Intent (applicationContext, MainActivityCore.getTargetClass());
		alertNotificationIntent.putExtra(TAG_TYPE, activityType);
		alertNotificationIntent.putExtra(TAG_ID, notificationId);
		alertNotificationIntent.putExtra(TAG_ENTRY_ID, entryId);
		setParameters(context, builder, alertNotificationIntent);
		setDefaults(context, builder);
		
		// Build notification
		return builder.getNotification();
	}
	
	private static void setText(Context context, final NotificationCompat.Builder builder, final int activityType) {
		builder.setSmallIcon(R.drawable.notification_icon)
			   .setContentTitle(context.getString(R.string.alert_notif_title))
			   .setContentText(getNotificationText(context, activityType));
	}
	
	private static String getNotificationText(Context context, final int activityType) {
		return EntryTypeAdapter.getResourceForId(activityType, context);
	}
	
	private static void setParameters(Context context, NotificationCompat.Builder builder, Intent alertNotificationIntent) {
		
		// Set intent to notification
		PendingIntent contentIntent = getAlertIntent(context, alertNotificationIntent);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		// Stamps the notification with the time it was built, not the scheduled alarm time.
		builder.setWhen(System.currentTimeMillis());
	}
	
	private static PendingIntent getAlertIntent(Context context, Intent alertNotificationIntent) {
		alertNotificationIntent.putExtra("fromNotification", true);
		alertNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					 					 Intent.FLAG_ACTIVITY_SINGLE_TOP |
					 					 Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
					 					 Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// One PendingIntent per notification id, updated so each notification opens its own entry type.
		return PendingIntent.getActivity(context, alertNotificationIntent.getIntExtra(TAG_ID, 1), alertNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private static void setDefaults(Context context, NotificationCompat.Builder builder) {
		AlertPreferences alertPreferences = AlertPreferences.getInstance(context);
		int defaults = 0;
		// Check sound
		if (alertPreferences.ringtoneEnabled) {
			// A custom ringtone URI is used only when a path is stored. With sound enabled but no
			// path, the default sound bit is set instead.
			boolean ringtonePresent = !Toolkit.valueIsEmpty(alertPreferences.ringtonePath);
			if (ringtonePresent) {
				Uri soundUri = Uri.parse(alertPreferences.ringtonePath);
				builder.setSound(soundUri);
			} else {
				defaults |= Notification.DEFAULT_SOUND;
			}
		}
		// Check vibrate
		if (alertPreferences.vibrationEnabled) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Check lights
		if (alertPreferences.lightsEnabled) {
			builder.setLights(Color.GREEN,  150, 500);
		}
		// This runs last and carries only the sound and vibrate bits, so a custom sound set above
		// is kept. For example, ringtone on with an empty path plus vibration on gives
		// DEFAULT_SOUND | DEFAULT_VIBRATE, while a stored path leaves the sound bit clear.
		// DEFAULT_LIGHTS is not set here, so the green 150 ms on / 500 ms off lights remain.
		builder.setDefaults(defaults);
	}
}
