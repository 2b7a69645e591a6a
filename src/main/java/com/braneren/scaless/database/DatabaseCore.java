/*
 * Creates the SQLite file "database" at schema version 1 with four tables (entries, alerts,
 * userDefinedParameters and badges) and seeds one alert row. onCreate runs only when the file does
 * not exist yet, and onUpgrade is empty. A change to a table definition here therefore reaches
 * only newly created files, unless the version number rises and onUpgrade applies the change.
 */
package com.braneren.scaless.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseCore extends SQLiteOpenHelper
{
    public static final String FILENAME = "database";
    public static final int MIN_USER_PARAMETER_ID = 1000;


    public DatabaseCore(Context context)
    {
        // Passing null as the cursor factory gives the standard SQLite cursors.
        super(context, FILENAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        initEntries(db);
        initAlerts(db);
        initUserDefinedParameters(db);
        initBadges(db);
    }

    private void initEntries(SQLiteDatabase db)
    {
        // Columns are listed in the same order as DbCol.COLUMN_NAMES. This is why parameter5 to
        // parameter15 come after the modifier, note and unit columns, and the E_ indices in DbCol
        // depend on this order.
        String tableCreation = "create table entries (_id integer PRIMARY KEY AUTOINCREMENT"
                + ", date text"
                + ", time text"
                + ", type integer"
                + ", parameter1 real"
                + ", parameter2 real"
                + ", parameter3 real"
                + ", parameter4 real"
                + ", modifier1 integer"
                + ", modifier2 integer"
                + ", modifier3 integer"
                + ", modifier4 integer"
                + ", note text"
                + ", weightunit integer"    // kg:1 lb:2
                + ", lengthunit integer"    // cm:3 in:4
                + ", parameter5 real"
                + ", parameter6 real"
                + ", parameter7 real"
                + ", parameter8 real"
                + ", parameter9 real"
                + ", parameter10 real"
                + ", parameter11 real"
                + ", parameter12 real"
                + ", parameter13 real"
                + ", parameter14 real"
                + ", parameter15 real"
                + ", UNIQUE (_id) ON CONFLICT REPLACE);";

        db.execSQL(tableCreation);
    }


    private void initAlerts(SQLiteDatabase db)
    {
        String tableCreation = "create table alerts (_id integer PRIMARY KEY AUTOINCREMENT"
                + ", time text"
                + ", enabled integer"
                + ", weekdays text"
                + ", type integer"
                + ", extra text"
                + ", UNIQUE (_id) ON CONFLICT REPLACE);";

        db.execSQL(tableCreation);
        // The default alert is added in the same creation pass, so a new database starts with
        // exactly one alert row.
        insertInitialAlerts(db);
    }

    private void insertInitialAlerts(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();

        // The hour is stored zero-padded, the same form that Database.adjustTimeString gives entry
        // times.
        cv.put("time", "08:00");
        cv.put("enabled", 1);
        cv.put("weekdays", "1111111");
        cv.put("type", 1);

        db.insert("alerts", null, cv);
    }


    private void initUserDefinedParameters(SQLiteDatabase db)
    {
        String tableCreation = "create table userDefinedParameters (_id integer PRIMARY KEY AUTOINCREMENT"
                + ", name text"
                + ", type integer"
                + ", disabled integer"
                + ", UNIQUE (_id) ON CONFLICT REPLACE);";

        db.execSQL(tableCreation);
    }

    private void initBadges(SQLiteDatabase db)
    {
        // Badges have a weightunit column with the same name as the one in entries. This lets
        // DatabaseUnitConversion use the entries unit column name when it builds its badge update.
        String tableCreation = "create table badges (_id integer PRIMARY KEY AUTOINCREMENT"
                + ", startdate text"
                + ", enddate text"
                + ", finishdate text"
                + ", startweight real"
                + ", endweight real"
                + ", finishweight real"
                + ", weightunit integer" // kg:1 lb:2
                + ", timestamp text"
                + ", UNIQUE (_id) ON CONFLICT REPLACE);";

        db.execSQL(tableCreation);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
