/*
 * Builds cursors for charts from the entries table, each row pairing a combined date and time
 * string with one or more parameter columns. Entry kinds are told apart by the type column (1, 2
 * and 4 here). Each condition-building method narrows that base condition with an optional caller
 * filter, joined by AND, before querying. The weight-change methods instead read single values per
 * month with raw SQL. Callers must close the cursors they get back.
 */
package com.braneren.scaless.database.sub;

import android.database.Cursor;

import com.braneren.scaless.database.Database;
import com.braneren.scaless.database.DbCol;
import com.braneren.toolkit.Toolkit;

public class DatabaseCharts extends Database {
	
	/* Definitions */	
	
	private static final String BASE_WEIGHT_CONDITION 	   = "`type` = 1";
	private static final String BASE_MEASUREMENTS_CONDITION = "`type` = 2";	
	private static final String BASE_PRESSURE_CONDITION	    = "`type` = 4";
	
	/**
	 * Column lists for the query projections; the first expression joins date and time with a
	 * space, giving one label column.
	 */
	private static final String[] WEIGHT_CHART	  = new String[] { "date||' '||time", "parameter1", "parameter2" };
	private static final String[] PRESSURE_CHART  = new String[] { "date||' '||time", "parameter1", "parameter2", "parameter3" };
	private static final String[] RANGE_CHART	  = new String[] { "parameter2", "parameter1" }; // reverse order
	
	/* Retrieval */
		
	public static Cursor getSeriesDataCursor (int type, String filterCondition) {
		// A null or empty filter leaves only the type condition; otherwise the filter is appended
		// with AND, so it must be a valid SQL expression.
		String condition = "`type` = " + type;
		if (Toolkit.valueNotEmpty(filterCondition))
			condition += " AND "+filterCondition;
		
		String table = "entries";
		// The second element carries two column names, which the query joins into its column list,
		// so the cursor has three columns.
		String[] columns = new String[] { "date||' '||time", "parameter1,parameter2" };
		String selection = condition;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		// time(time) sorts by SQLite's normalized time value rather than by the raw stored text.
		String orderBy = "date, time(time)";	
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}	

	/**
	 * Same query as getSeriesDataCursor over the measurement entries; parameter is the offset of
	 * the measurement's parameter column.
	 */
	public static Cursor getMeasurementsSeriesDataCursor (int parameter, String filterCondition) {
		String condition = BASE_MEASUREMENTS_CONDITION;
		if (Toolkit.valueNotEmpty(filterCondition))
			condition += " AND "+filterCondition;
		
		String table = "entries";
		String[] columns = new String[] { "date||' '||time", DbCol.getParameterColumn(parameter) };
		String selection = condition;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "date, time(time)";	
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * Subtracts the earliest weight of the month from the latest one, so a drop gives a negative
	 * number. For example, first 80.0 and last 78.5 give -1.5. A month with no weight entries gives
	 * 0, and a month with one entry also gives 0.
	 */
	public static float getWeightChange (String year, int month) {
		float endWeight = getWeightChangeValue(year, month, false);
		// Zero means the month has no weight entries, so the start value is only subtracted when
		// an end value exists.
		if (endWeight > 0) 
			endWeight -= getWeightChangeValue(year, month, true);
		
		return endWeight;
	}
	
	private static float getWeightChangeValue (String year, int month, boolean startValue) {
		// The month is zero-padded to match strftime('%m'): 3 becomes '03' and 11 stays '11'; the
		// year is compared as text.
		String condition = BASE_WEIGHT_CONDITION + " AND strftime('%Y', date) == '" + year + "' AND strftime('%m', date) == '" + (month<10? "0" : "") + month + "'";
		// With startValue true, the oldest entry of the month comes first; with false, the newest
		// does. Only the first row is read.
		String sql = "SELECT parameter1 FROM entries WHERE " + condition + " ORDER BY " + (startValue? "date, time(time), _id" : "date DESC, time(time) DESC, _id DESC");

		float weight = 0;
		Cursor cursor = getDatabase().rawQuery(sql, null);
		if (cursor.moveToNext())
			weight = cursor.getFloat(0);
		cursor.close();
		
		return weight;
	}
	
	public static String[] getWeightChangeYears () {		
		String condition = BASE_WEIGHT_CONDITION;
		String order = "date DESC";
		// Yields each distinct year that holds a weight entry, newest year first, as
		// strftime('%Y') text.
		String sql = "SELECT DISTINCT strftime('%Y', date) FROM entries WHERE " + condition + " ORDER BY " + order;
		
		Cursor cursor = getDatabase().rawQuery(sql, null);
		String[] years = new String[cursor.getCount()];
		
		for (int i=0; i < years.length; i++) {
			cursor.moveToPosition(i);
			years[i] = cursor.getString(0);
		}
		
		cursor.close();
		
		return years;
	}	
		
	public static Cursor getPressureDataCursor () {
		return getPressureDataCursor(null);
	}
	
	public static Cursor getPressureDataCursor (String filter) {
		return getJoinedDataCursor(PRESSURE_CHART, BASE_PRESSURE_CONDITION, filter);
	}
	
	public static Cursor getPressureArrhythmiaDataCursor (String filter) {
		// Keeps only pressure rows whose modifier3 is 1, with any caller filter placed in front.
		String arrhythmiaCondition = Toolkit.valueNotEmpty(filter) ? 
					(filter + " AND (`modifier3` = 1)") : "(`modifier3` = 1)";
				 
        return getJoinedDataCursor(PRESSURE_CHART, BASE_PRESSURE_CONDITION, arrhythmiaCondition);
	}
	
	public static Cursor getRangeDataCursor (String filter) {
		// Sorted by the two values rather than by date, in the same reversed column order as
		// RANGE_CHART.
		return getJoinedDataCursor(RANGE_CHART, BASE_PRESSURE_CONDITION, filter, "parameter2, parameter1");
	}
	
	public static Cursor getWeightDataCursor (String filter) {
		return getJoinedDataCursor(WEIGHT_CHART, BASE_WEIGHT_CONDITION, filter);
	}
	
	public static Cursor getMeasurementsDataCursor (int parameter, String filter) {
		String[] columns = new String[] { "date||' '||time", DbCol.getParameterColumn(parameter), "_id" };
		return getJoinedDataCursor(columns, BASE_MEASUREMENTS_CONDITION, filter);
	}
	
	public static Cursor getMeasurementsDataCursor (int parameter, int subparameter, String filter) {
		Cursor cursor;
		
		// A subparameter of -1 means a single value column; otherwise both columns come back,
		// followed by _id.
		if (subparameter != -1) {
			String[] columns = new String[] { "date||' '||time", DbCol.getParameterColumn(parameter), DbCol.getParameterColumn(subparameter), "_id" };
			cursor = getJoinedDataCursor(columns, BASE_MEASUREMENTS_CONDITION, filter);
		} else {
			cursor = getMeasurementsDataCursor(parameter, filter);
		}
		
		return cursor;
	}

	public static Cursor getJoinedDataCursor (String[] sqlFields, String baseCondition, String customCondition) {
		// The default order is chronological, by date then time.
		return getJoinedDataCursor(sqlFields, baseCondition, customCondition, "date, time");
	}
	
	public static Cursor getJoinedDataCursor (String[] sqlFields, String baseCondition, String customCondition, String order) {
		// The base condition always applies; the custom condition is added with AND only when it
		// is not empty.
		String query = baseCondition;
		if (Toolkit.valueNotEmpty(customCondition))
			query += " AND ".concat(customCondition);
		
		return getSeriesDataCursor(sqlFields, query, order);
	}
	
	private static Cursor getSeriesDataCursor (String[] sqlFields, String baseCondition, String order) {		
		String table = "entries";
		String[] columns = sqlFields;
		String selection = baseCondition;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = order;	
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

}
