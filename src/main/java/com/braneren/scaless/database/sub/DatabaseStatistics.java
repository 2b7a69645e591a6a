/*
 * Computes summary numbers from the entries table with raw SQL aggregates: overall totals, totals
 * over a recent span, and per-kind min, max, average and count between two dates. Each statistics
 * method joins a type-and-date condition from getCondition with a field list. getResults then
 * turns the single result row into a float array in column order, mapping NULL to 0. Cholesterol
 * values are converted to one unit inside the query, and the weight detail finds the dates on
 * which the extreme weights fell.
 */
package com.braneren.scaless.database.sub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braneren.scaless.database.Database;
import com.braneren.scaless.main.entries.EntryToolkit;
import com.braneren.scaless.main.entries.templates.EntryCholesterol;
import com.braneren.toolkit.Toolkit;

public class DatabaseStatistics extends Database {
	
	/* Definitions */
	
	private static String[] PARAMETER_COLUMNS = new String[] { "parameter1",
															   "parameter2",
															   "parameter3",
															   "parameter4" };

	private static String[] MODIFIER_COLUMNS = new String[] {  "modifier1",
															   "modifier2",
															   "modifier3",
															   "modifier4" };
	
	/* Table Data */
	
	public static float[] getRangeTotal (String range) {
		// range is placed after a minus sign as a SQLite date modifier, for example "7 days"; the
		// second value is the time from that date's midnight to now, so a little over 7.
		return getResults("SELECT sum(capacity), (julianday('now') - julianday(date('now','-"+range+"'))) FROM entries WHERE date(date) > date('now','-"+range+"')", 2);
	}
	
	public static float[] getTotals () {
		// Returns the entry count, the days from the earliest entry date to now, and the summed
		// capacity over all entries.
		return getResults("SELECT count(*), (julianday('now') - julianday(min(date(date)))), sum(capacity) FROM entries", 3);
	}
	
	private static float[] getResults (String query, int length) {
		float[] values = new float[length];
		Cursor cursor = getDatabase().rawQuery(query, null);
		// Aggregate queries without GROUP BY always produce one row, so the first row exists even
		// when no entries match; NULL sums then read as 0.
		cursor.moveToFirst();
		
		for (int i=0; i < length; i++)
			values[i] = (cursor.isNull(i)? 0 : cursor.getFloat(i));
		
		cursor.close();
		return values;
	}
	
	/* ===  Statistics  === */
	
	public static float[] getWeightStats (String dateString1, String dateString2) {
		// Yields min, max, avg and count of parameter1 for EntryToolkit.ID_WEIGHT entries in the
		// date range.
		String condition = getCondition(EntryToolkit.ID_WEIGHT, dateString1, dateString2);
		String field = getFields("parameter1");
		String query = String.format("SELECT %s FROM entries WHERE %s", field, condition);
		return getResults(query);
	}
	
	public static float[] getWHRStats (String dateString1, String dateString2) {
		String condition = getCondition(EntryToolkit.ID_MEASUREMENTS, dateString1, dateString2);
		// Eight values: the four aggregates for parameter1, then the same four for parameter2.
		String fields = getFields("parameter1", "parameter2");
		String query = String.format("SELECT %s FROM entries WHERE %s", fields, condition);
		return getResults(query);		
	}

	public static float[] getPressureStats (String dateString1, String dateString2) {
		String condition = getCondition(EntryToolkit.ID_PRESSURE, dateString1, dateString2);
		String fields = getFields("parameter1", "parameter2", "parameter3");
		String query = String.format("SELECT %s FROM entries WHERE %s", fields, condition);
		return getResults(query);
	}	
		
	public static float[] getCholesterolStats (String dateString1, String dateString2, int valueType, boolean isMgdl) {
		String condition = getCondition(EntryToolkit.ID_CHOLESTEROL, dateString1, dateString2);
		String fields = getCholesterolFields(valueType, isMgdl);
		String query = String.format("SELECT %s FROM entries WHERE %s", fields, condition);
		return getResults(query);
	}
	
	public static float[] getCaloriesStats (String dateString1, String dateString2) {
		String condition = getCondition(EntryToolkit.ID_EXERCISE, dateString1, dateString2);
		// Sum and count of parameter2 over EntryToolkit.ID_EXERCISE entries.
		String fields = "sum(parameter2), count(parameter2)";
		String query = String.format("SELECT %s FROM entries WHERE %s", fields, condition);
		return getResults(query);
	}
	
	/* --- Format field and conditions for queries --- */
	
	private static String getCondition (int type, String dateString1, String dateString2) {
		StringBuilder builder = new StringBuilder();
		// Both dates are inclusive bounds compared through date(): dateString1 is the earliest and
		// dateString2 the latest.
		builder.append("type = ").append(type)
			   .append(" AND date(date) >= date('").append(dateString1).append("')")
			   .append(" AND date(date) <= date('").append(dateString2).append("')");

		return builder.toString();
	}
	
	private static String getFields (String...fields) {
		StringBuilder fieldString = new StringBuilder();
		for (String field : fields) {
			if (fieldString.length() > 0)
				fieldString.append(", ");
			// Each field adds four aggregates; for example, getFields("parameter1") gives
			// "min(parameter1), max(parameter1), avg(parameter1), count(parameter1)", and each
			// further field is appended after a comma.
			fieldString.append("min(").append(field).append("), ")
					   .append("max(").append(field).append("), ")
					   .append("avg(").append(field).append("), ")
					   .append("count(").append(field).append(")");
		}
		
		return fieldString.toString();
	}

	private static String getCholesterolFields (int valueType, boolean isMgdl) {
		// valueType indexes both arrays, so it must be 0 to 3; it picks the value column and the
		// modifier column that marks the row's unit.
		final String field = PARAMETER_COLUMNS[valueType];
        final String modifier = MODIFIER_COLUMNS[valueType];
        final boolean isTriglycerides = valueType == EntryCholesterol.TRIGLYCERIDE_POSITION;
        
        StringBuilder strMgdl = new StringBuilder(field);
        StringBuilder strMmoll = new StringBuilder(field);
         
        // Only the branch of the CASE for the other unit gets a conversion factor
        if (isTriglycerides) {
            if (isMgdl) {
                strMmoll.append(" * 88.57396");
            } else {
                strMgdl.append(" * 0.01129");
            }
        } else {
            if (isMgdl) {
                strMmoll.append(" * 38.66976");
            } else {
                strMgdl.append(" * 0.02586");
            }
        }
         
        // Rows whose modifier is 1 take the first branch, all others the second. For example, with
        // isMgdl true, a non-triglyceride row with modifier 0 holding 5.0 gives 5.0 * 38.66976 =
        // 193.35, while rows with modifier 1 pass through unchanged.
        String query = "CASE " + modifier + " WHEN 1 THEN (" + strMgdl + ") ELSE (" + strMmoll + ") END";
         
        StringBuilder value = new StringBuilder();
        // The count uses the raw column, since conversion does not change how many rows are
        // non-null.
        value.append("min(").append(query).append("), ")
        	 .append("max(").append(query).append("), ")
        	 .append("avg(").append(query).append("), ")
        	 .append("count(").append(field).append(")");

		return value.toString();
	}
	
	private static float[] getResults (String query) {
		Cursor cursor = getDatabase().rawQuery(query, null);
		cursor.moveToFirst();
		// The array length follows the query's column count, so pressure stats give twelve values:
		// four per parameter, in the order getFields writes them.
		int length = cursor.getColumnCount();
		
		float[] values = new float[length];
		
		for (int i=0; i < length; i++)
			values[i] = (cursor.isNull(i)? 0 : cursor.getFloat(i));		
		
		cursor.close();
		return values;
	}
	
	/* Weight Detail */ 
	
	public static String[] getWeightMinMaxData (String dateString1, String dateString2) {
		// The order is date of minimum, minimum weight, date of maximum, maximum weight; "-" stays
		// wherever no entry matched.
		String[] values = new String[] { "-", "-",
										 "-", "-" };
		String condition = getCondition(EntryToolkit.ID_WEIGHT, dateString1, dateString2);
		
		SQLiteDatabase db = getDatabase();
		
		// Minimum
		String query1 = getMinMaxQuery(condition, true);
		Cursor cursor = db.rawQuery(query1, null);
		if (cursor.moveToNext()) {
			values[0] = cursor.getString(0);
			values[1] = Toolkit.getFormattedWeight(cursor.getFloat(1));
		}	
		cursor.close();
		
		// Maximum
		String query2 = getMinMaxQuery(condition, false);		
		cursor = db.rawQuery(query2, null);
		if (cursor.moveToNext()) {
			values[2] = cursor.getString(0);
			values[3] = Toolkit.getFormattedWeight(cursor.getFloat(1));
		}	
		cursor.close();
		
		return values;
	}
	
	private static String getMinMaxQuery (String condition, boolean forMin) {
		StringBuilder q = new StringBuilder();
		// The subquery finds the extreme value within the condition. The outer query repeats the
		// condition so that an equal value outside the range or of another type is not picked, and
		// LIMIT 1 keeps a single row when several entries tie.
		q.append("SELECT date, parameter1 FROM entries ")
		 .append("WHERE parameter1 = (SELECT ")
		 .append((forMin ? "min" : "max")).append("(parameter1) FROM entries WHERE ").append(condition).append(") ")
		 .append("AND ").append(condition).append(" ")
		 .append("LIMIT 1");
		
		return q.toString();
	} 
	
}
