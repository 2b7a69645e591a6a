/*
 * Reads, writes and deletes rows of the alerts table through the shared database from the Database
 * base class. Both read methods return open cursors ordered by time, and the caller must close
 * them. Deletion first loads the row as an Alert, so its scheduled notification can be cancelled
 * through AlertScheduler before the row is removed.
 */
package com.braneren.scaless.database.sub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.braneren.scaless.alerts.elements.Alert;
import com.braneren.scaless.alerts.notifcations.AlertScheduler;
import com.braneren.scaless.database.Database;

public class DatabaseAlert extends Database {
	
	/* Retrieval */
	
	public static Cursor getAlertsCursor () {
		String table = "alerts";
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "time";		
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
		
	/**
	 * Same as getAlertsCursor, but only rows whose enabled column is 1, which is what
	 * updateAlertState stores for true.
	 */
	public static Cursor getEnabledAlertsCursor () {
		String table = "alerts";
		String[] columns = null;
		String selection = "enabled = 1";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "time";		
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/* Insert, Update, Delete */
	
	public static void insertAlert (ContentValues alert) throws SQLException {
		// Every insert and update in this class passes its values through the inherited
		// adjustTimeString first.
		adjustTimeString(alert);
		getDatabase().insertOrThrow("alerts", null, alert);
	}
	
	public static void deleteAlert (Context context, String id) {
		// The row must be read before it is deleted, because the cancel call needs the Alert; an
		// unknown id does nothing at all.
		Alert alert = getAlertForId(id);
		if (alert != null) {
			AlertScheduler.cancelAlert(context, null, alert);
			getDatabase().delete("alerts", "_id = ?", new String[] { id });
		}
	}
	
	private static Alert getAlertForId (String id) {
		Alert alarm = null;
		// Returns null when no row has the id; the cursor is closed on both paths.
		Cursor cursor = getDatabase().query("alerts", null, "_id = ?", new String[] { id }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			alarm = new Alert(cursor);
		}
		cursor.close();
		
		return alarm;
	}
	
	public static void updateAlert (String id, ContentValues newAlert) {
		adjustTimeString(newAlert);
		getDatabase().update("alerts", newAlert, "_id = ?", new String[] { id });
	}
	
	public static void updateAlertState (String id, boolean enabled) {
		ContentValues newAlert = new ContentValues();
		// Only the enabled column changes; the other columns of the row are left as they are.
		newAlert.put("enabled", enabled);
		adjustTimeString(newAlert);
		getDatabase().update("alerts", newAlert, "_id = ?", new String[] { id });
	}

}
