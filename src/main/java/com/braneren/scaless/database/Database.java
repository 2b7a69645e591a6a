/*
 * Holds one shared DatabaseCore helper in a static field, built on the application context.
 * initializeDatabase closes and replaces the helper. openDatabase creates it only when it is
 * absent and reports whether it already existed. finalizeDatabase closes and clears it, while
 * closeDatabase closes it but keeps the instance. getDatabase needs initializeDatabase or
 * openDatabase to have run first.
 */
package com.braneren.scaless.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braneren.toolkit.Toolkit;

public class Database
{
    private static DatabaseCore CORE;

    public static String INIT_DATE = "1970-01-01";

    public static void initializeDatabase(Context context)
    {
        finalizeDatabase();
        // The application context is used so the static field does not keep a shorter-lived
        // context alive.
        Context appContext = context.getApplicationContext();
        CORE = new DatabaseCore(appContext);
    }

    public static boolean openDatabase(Context context)
    {
        boolean wasOpen = true;

        if (CORE == null)
        {
            wasOpen = false;

            Context appContext = context.getApplicationContext();
            CORE = new DatabaseCore(appContext);
        }

        return wasOpen;
    }

    public static SQLiteDatabase getDatabase()
    {
        return CORE.getWritableDatabase();
    }

    public static void closeDatabase()
    {
        if (CORE != null)
        {
            CORE.close();
        }
    }

    public static void finalizeDatabase()
    {
        if (CORE != null)
        {
            CORE.close();
            CORE = null;
        }
    }

    protected static void adjustTimeString(ContentValues cv)
    {
        if (cv.containsKey(DbCol.COLUMN_NAMES[DbCol.E_TIME]))
        {
            String theTime = cv.getAsString(DbCol.COLUMN_NAMES[DbCol.E_TIME]);
            // Pads a one-digit hour: "8:05" has its colon at index 1 and becomes "08:05", while
            // "12:30" is left as it is.
            if (Toolkit.valueNotEmpty(theTime) && theTime.indexOf(":") == 1)
                theTime = "0" + theTime;

            cv.put(DbCol.COLUMN_NAMES[DbCol.E_TIME], theTime);
        }
    }

}
