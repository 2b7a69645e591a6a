package com.braneren.scaless.alerts;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braneren.scaless.alerts.elements.Alert;
import com.braneren.scaless.alerts.notifcations.AlertNotificationBuilder;
import com.braneren.scaless.alerts.notifcations.AlertScheduler;
import com.braneren.scaless.database.Database;
import com.braneren.toolkit.Toolkit;

/**
 * Primary broadcast receiver for handling alert intents resulting from alarm
 * managers. The broadcast receiver instantiates and displays setup
 * notifications. We also listen for the os to signal completed start-ups so we
 * can reschedule the alerts.
 */
public class AlertBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every notification id is this offset plus the alert id. For example, alert id "5" gives
     * 1026.
     */
    private final static int NOTIF_ID = 1021; // preset offset to avoid conflict
                                              // with other notifications

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every exception is swallowed, including a null action that fails in equalsIgnoreCase. A
        // failing alert therefore shows nothing and never crashes the receiver.
        try {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                reinitializeAllActiveAlarms(context);
            } else {
                displayNotification(context, intent);
            }

        } catch (Exception e) {
            // failures are ignored
        }
    }

    /**
     * On completed startup we reinitialize all alarms that were activated
     * before shutdown.
     * 
     * @param context
     *            the context in which the alarms are to be rescheduled
     */
    private void reinitializeAllActiveAlarms(Context context) {
        // The database is closed afterwards only when this call reports it was not already open. A
        // connection the app is using stays open.
        boolean databaseWasOpen = Database.openDatabase(context);
        AlertScheduler.rescheduleAllAlerts(context);
        if (!databaseWasOpen) {
            Database.closeDatabase();
        }
    }

    /**
     * Create the notification and display it. Note that different notifications
     * must have different IDs...
     * 
     * @param context
     *            the context from which we display the notification
     * @param intent
     *            the intent that was received
     */
    private void displayNotification(Context context, Intent intent) {
        int notifyID = getNotificaitonId(intent);
        Notification notification = AlertNotificationBuilder
                .createNotification(context, intent, notifyID);
        NotificationManager manager = (NotificationManager) //
        context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyID, notification);
    }

    /**
     * Distill a notification id from the intent's extra values in addition to
     * the preset offset.
     * 
     * @param intent
     *            the intent whose extra value is read for a notification id
     * @return the notification id
     */
    private int getNotificaitonId(Intent intent) {
        String idString = intent.getStringExtra(Alert.TAG_ID);
        // A missing or unparsable id becomes 0, so all such alerts share id 1021 and replace one
        // another's notification.
        int id = Toolkit.safeIntParse(idString, 0);
        return NOTIF_ID + id;
    }

}
