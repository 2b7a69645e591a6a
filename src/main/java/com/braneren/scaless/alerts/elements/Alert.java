package com.braneren.scaless.alerts.elements;

import android.content.ContentValues;
import android.database.Cursor;

import com.braneren.scaless.R;

import java.io.Serializable;

/**
 * Serializable so AlertDialog can store an alert being edited in its saved instance state.
 */
public class Alert implements Serializable {

    /**
     * Changing this value makes previously saved dialog state fail to deserialize.
     */
    private static final long serialVersionUID = 7082894696996674397L;

    public static final String TAG_ID = "id";
    public static final String TAG_TYPE = "activitytype";

    /**
     * Monday first. Index i matches weekdays[i] and AlertDialog.WEEKDAY_FIELDS[i].
     */
    public static final int[] WEEKDAY_NAMES_SHORT = new int[] {
            //
            R.string.weekday_short_mon, //
            R.string.weekday_short_tue, //
            R.string.weekday_short_wed, //
            R.string.weekday_short_thu, //
            R.string.weekday_short_fri, //
            R.string.weekday_short_sat, //
            R.string.weekday_short_sun };

    public String id;
    public String time;
    public boolean enabled;
    public boolean[] weekdays = new boolean[7];
    public int activityType;
    public String extra;

    /**
     * Creates an empty alert.
     */
    public Alert() {
        this.id = null;
        this.time = null;
        this.enabled = true;
        this.weekdays = new boolean[] { true, true, true, true, true, true,
                true };
        // No activity type is set until one is picked in the dialog.
        this.activityType = -1;
        this.extra = null;
    }

    /**
     * Creates an alert with attributes from a cursor.
     * 
     * @param cursor
     *            the cursor from which the values are assigned
     */
    public Alert(Cursor cursor) {
        // Column order is fixed: id, time, enabled, weekdays, type, extra. Queries feeding this
        // constructor must return them in that order.
        this.id = cursor.getString(0);
        this.time = cursor.getString(1);
        // Only the stored value 1 counts as enabled.
        this.enabled = cursor.getInt(2) == 1;
        String weekdaysString = cursor.getString(3);
        this.activityType = cursor.getInt(4);
        this.extra = cursor.getString(5);
        deserializeWeekdays(weekdaysString);
    }

    private void deserializeWeekdays(String serializedWeekdays) {
        this.weekdays = new boolean[7];
        // A null string leaves every day false. A string shorter than 7 characters throws. For
        // example "1111100" means Monday to Friday.
        if (serializedWeekdays != null) {
            for (int i = 0; i < 7; i++) {
                weekdays[i] = serializedWeekdays.charAt(i) == '1';
            }
        }
    }

    private String serializeWeekdays() {
        StringBuilder binaryString = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Writes one character per day, Monday first, e.g. weekdays only gives "1111100".
            char bit = this.weekdays[i] ? '1' : '0';
            binaryString.append(bit);
        }
        return binaryString.toString();
    }

    /**
     * Here we obtain a content value set from the several alert entry fields.
     * This is meant to be used for updating an existing alert.
     * 
     * @return the content values
     */
    public ContentValues getUpdateCV() {
        ContentValues updateCV = new ContentValues();
        updateCV.put("time", this.time);
        String weekdays = serializeWeekdays();
        updateCV.put("weekdays", weekdays);
        // Enabled state and extra are left out, so saving an edit never changes whether the alert
        // is on.
        updateCV.put("type", this.activityType);
        return updateCV;
    }

    /**
     * Here we obtain a content value set from the several alert entry fields.
     * This is meant to be used for inserting a new alert.
     * 
     * @return the content values
     */
    public ContentValues getInsertCV() {
        ContentValues insertCV = getUpdateCV();
        // New alerts always start enabled.
        insertCV.put("enabled", true);
        return insertCV;
    }

}
