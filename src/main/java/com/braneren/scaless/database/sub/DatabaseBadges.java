/*
 * Stores and lists badges, each recording a plan: its start and target values from UserPlan, the
 * last weight entry as the reached end, the weight unit and a save timestamp. The cursor lists the
 * most recent end date first.
 */
package com.braneren.scaless.database.sub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.braneren.scaless.database.Database;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.toolkit.DateToolkit;

public class DatabaseBadges extends Database {
	
	public static Cursor getBadgesCursor () {
		String table = "badges";
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		// Badges that end on the same date are ordered newest-saved first.
		String orderBy = "enddate DESC, timestamp DESC";
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public static void saveUserPlan (EntryWeight lastWeight, UserPlan userPlan) throws SQLException {
		ContentValues values = new ContentValues();
		values.put("startdate", userPlan.startDate);
		// The end date and end weight come from the last weight entry; the plan's own finish
		// values are stored in separate columns.
		values.put("enddate", lastWeight.date);
		values.put("finishdate", userPlan.finishDate);
		values.put("startweight", userPlan.startWeight);
		values.put("endweight", lastWeight.weight);
		values.put("finishweight", userPlan.finishWeight);
		values.put("weightunit", UserManager.getWeightUnitID());
		values.put("timestamp", DateToolkit.getCurrentDatetime());
		adjustTimeString(values);
		// insertOrThrow raises SQLException on failure, and this method passes it to its caller.
		getDatabase().insertOrThrow("badges", null, values);
	}
	
	public static void deleteBadge (String id) {
		  // The id goes straight into the where clause, so it must be a numeric string.
		  getDatabase().delete("badges", "_id = " + id, null);
	}

}
