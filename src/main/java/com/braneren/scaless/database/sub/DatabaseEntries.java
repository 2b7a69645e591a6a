/*
 * Queries and edits the entries table, where each row is one recorded entry and its kind is held
 * in the type column (1 is used for weight, 2 for measurements). Date lists, per-day entry arrays,
 * export cursors and weight lookups are each built from a condition string plus an optional caller
 * filter, which must be a valid SQL expression. getFilterCondition produces such a filter from
 * per-option flags. Array-returning methods copy the cursor rows and close the cursor themselves,
 * while the export cursor is left for the caller to close.
 */
package com.braneren.scaless.database.sub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.braneren.scaless.database.Database;
import com.braneren.scaless.main.entries.Entry;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.toolkit.Toolkit;

import java.util.Vector;

public class DatabaseEntries extends Database {
	
	/* Export */	
	
	public static Cursor getEntryExportCursor (String filter, boolean dateDescending) {
		// _id breaks ties between entries with the same date and time, which keeps the export
		// order stable.
		String order = dateDescending ? "date DESC, time DESC, _id DESC" : 
										"date, time, _id";
		
		String table = "entries";
		String[] columns = null;
		// A null filter selects every row.
		String selection = filter;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = order;	
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
		
	/* Retrieval */	
	
	public static String[] getDatesCursorStartingFromStrings (String date, String filter, int range) {
		return getDatesCursorStartingFromStrings(date, filter, range, true);
	}
	
	public static String[] getDatesCursorStartingFromStrings (String date, String filter, int range, boolean includeDate) {	
		// With includeDate true, the given date itself is included; with false, only strictly
		// earlier dates are returned.
		String condition = "date(date) " + (includeDate? "<=" : "<") + " date('" + date + "')";
		return getDatesCursorForCondition(condition, filter, range);
	}

	public static String[] getDatesCursorBetweenDates (String leftDate, String rightDate, String filter) {
		String condition = "(date(date) <= date('"+leftDate+"')) AND (date(date) >= date('"+rightDate+"'))"; 
		// leftDate is the later bound and rightDate the earlier one, both inclusive; a range of -1
		// removes the row limit.
		return getDatesCursorForCondition(condition, filter, -1);
	}
	
	private static String[] getDatesCursorForCondition (String condition, String filter, int range) {
		Cursor cursor;
		String[] array;
		String limit = null;
		// A range of 0 or less returns every matching date; for example, 7 returns at most the 7
		// newest dates.
		if (range > 0) {
			limit = Integer.toString(range);
		}
		
		String[] fields = new String[] { "date" };
		if (Toolkit.valueNotEmpty(filter)) {
			condition += " AND ( " + filter + " )";
		}
		
		String table = "entries";
		String[] columns = fields;
		String selection = condition;
		String[] selectionArgs = null;
		String groupBy = "date";
		String having = null;
		String orderBy = "date DESC";	
		// The query is distinct and grouped by date, so each date appears once, newest first.
		cursor = getDatabase().query(true, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		
		array = new String[cursor.getCount()];
		
		for (int i=0; i < array.length; i++) {
			cursor.moveToPosition(i);
			array[i] = cursor.getString(0);
		}
		
		cursor.close();
		
		return array;
	}	
	
	public static Entry[] getEntriesForDate (String dateString, String filter, boolean timeDescending) {
		boolean filterPresent = Toolkit.valueNotEmpty(filter);
		// Matches the stored date text exactly, unlike the date() comparisons elsewhere, so
		// dateString must be in the stored format.
		String condition = String.format("date = '%s'", dateString);
		if (filterPresent)
			condition += " AND ( " + filter + " )";
		
		String order = timeDescending ? "time DESC, _id DESC" : "time, _id";
		
		String table = "entries";
		String[] columns = null;
		String selection = condition;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = order;	
		Cursor cursor = getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		
		int entryCount = cursor.getCount();		
		Entry[] entries = new Entry[entryCount];
	
		for (int i=0; i < entryCount; i++) {
			cursor.moveToPosition(i);
			// Entry.getEntry builds each element from the row the cursor is currently on.
			entries[i] = Entry.getEntry(cursor);
		}
		cursor.close();
		
		return entries;	
	}
	
	/* Insert, Update, Delete */
	
	public static void insertEntry (ContentValues contentValues) throws SQLException {
		adjustTimeString(contentValues);
		getDatabase().insertOrThrow("entries", null, contentValues);
	}
	
	public static void updateEntry (ContentValues contentValues) {
		// The where clause uses the _id held in the values, so they must contain one.
		String condition = "_id = " + contentValues.getAsString("_id");
		adjustTimeString(contentValues);
		getDatabase().update("entries", contentValues, condition, null);
	}
	
	public static void deleteEntry (int id) {
		deleteEntry(Integer.toString(id));
	}
	
	public static void deleteEntry (String id) {
		getDatabase().delete("entries", "_id = " + id, null);
	}
	
	/* Utilities */

	public static String getFilterCondition (String field, int[] options, boolean[] filter) {
		// Returns null when filter is null or every flag is true, since then nothing is excluded.
		// For field "type", options {1, 2, 4} and flags {true, false, true}, the result is "(type
		// = 1 OR type = 4)". filter must be at least as long as options.
		if (filteringEnabled(filter)) {
			Vector<String> conditions = new Vector<String>();
			for (int i=0, length=options.length; i < length; i++) {
				if (filter[i])
					conditions.add(field + " = " + options[i]);
			}
			
			return "(" + TextUtils.join(" OR ", conditions) + ")";
		} else {
			return null;
		}
	}

	private static boolean filteringEnabled (boolean[] filter) {
		if (filter != null) {
			for (boolean condition : filter) {
				if (!condition) {
					return true;
				}
			}
		}

		return false;
	}
	
	public static boolean weightUndefined () {
		String table = "entries";
		String[] columns = new String[] { "_id" };
		String selection = "`type` = 1";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;	
		String limit = "1";
					
		Cursor cursor = getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		// With limit 1, at most one row is fetched, just to learn whether any weight entry exists.
		boolean undefined = cursor.getCount() == 0;
		cursor.close();
		
		return undefined;
	}
	
	public static EntryWeight getMostRecentWeightEntry () {
		return getFirstDateEntryBefore(null);
	}
	
	public static EntryWeight getFirstDateEntryBefore (String date) {
		String condition = "`type` = 1";
		// Without a date this finds the newest weight entry overall; with one, the newest entry
		// strictly before that date, with ties broken by time and then _id.
		if (Toolkit.valueNotEmpty(date))
			condition += " AND (date(date) < date('"+date+"'))";
		
		String table = "entries";
		String[] columns = null;
		String selection = condition;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "date DESC, time DESC, _id DESC";
		String limit = "1";	
		Cursor cursor = getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		
		EntryWeight entry = null;
		
		if(cursor.moveToNext()) {
			entry = new EntryWeight(cursor);
		}
		
		cursor.close();
		
		return entry;
	}
	
	/* Most recent weight within a range of days before today */
	
	public static float[] getWeightDataForDateRanges (int rangeTop, int rangeBottom) {	
		float[] values = null;
		// The first column is how many days before today the entry's date lies.
		String columns[] = new String[] {"(julianday(Date('now')) - julianday(date))", "parameter1"};
		// Weight entries at least rangeTop days old and, when rangeBottom is not -1, at most
		// rangeBottom days old. For example, 7 and 14 give the newest entry from 7 to 14 days
		// back, returned as {days ago, weight}, or null if there is none.
		String condition = "`type` = 1"
								+ " AND date(date) <= date('now','-" + rangeTop + " day')";
		if (rangeBottom > -1)
			condition += " AND date(date) >= date('now','-" + rangeBottom + " day')";

		String table = "entries";
		String[] columnsString = columns;
		String selection = condition;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "date DESC, time DESC, _id DESC";
		String limit = "1";	
		Cursor cursor = getDatabase().query(table, columnsString, selection, selectionArgs, groupBy, having, orderBy, limit);
		
		if(cursor.moveToNext()) {
			values = new float[] {-1.0f, -1.0f};
			values[0] = cursor.getFloat(0);
			values[1] = cursor.getFloat(1);
		}
		cursor.close();
		
		return values;
	}
	
	public static float[] getMeasurementsData (String modifier) {
		// Only rows whose modifier column is above 0 take part.
		String condition = "`type` = 2"
								+ " AND " + modifier + " > 0";
		// Beside min() and max() a bare column takes its value from the min or max row, so the
		// latest value comes from a subquery.
		String[] columns = new String[] { "(SELECT " + modifier + " FROM entries WHERE " + condition
											+ " ORDER BY date DESC, time DESC, _id DESC LIMIT 1)",
										  "min(" + modifier + ")",
										  "max(" + modifier + ")",
										  "count(" + modifier + " > -1)" };
		
		String table = "entries";
		String[] columnsString = columns;
		String selection = condition;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "date DESC, time DESC";
		String limit = "1";	
		Cursor cursor = getDatabase().query(table, columnsString, selection, selectionArgs, groupBy, having, orderBy, limit);
			
		float[] values = new float[] { -1,-1,-1,-1 };
		// An aggregate query without GROUP BY always returns one row, so the count shows whether
		// any entry matched; without a match, all four values stay -1.
		if (cursor.moveToNext() && cursor.getInt(3) > 0) {
			values[0] = cursor.getFloat(0);
			values[1] = cursor.getFloat(1);
			values[2] = cursor.getFloat(2);
			values[3] = cursor.getFloat(3);
			// Rounds the first three values to one decimal: 72.349 becomes round(723.49) = 723,
			// times 0.1, about 72.3; the count is left unrounded.
			for (int i=0; i < 3; i++)
				values[i] = Math.round(values[i] * 10.0f) * 0.1f;
		}		
		cursor.close();
		return values;
	}
	
}
