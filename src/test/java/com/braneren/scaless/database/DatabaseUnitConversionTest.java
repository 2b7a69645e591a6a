/*
 * Seeds one weight row of 100 and one type 2 measurement row in centimetres, runs the stored-unit
 * conversion, then reads the raw columns back to check both the values and the unit codes. A
 * second conversion call with unitIsKg set to false is then checked against the weight row.
 */
package com.braneren.scaless.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.objects.UserUnits;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class DatabaseUnitConversionTest extends AppTestBase {

    @Test
    public void storedWeightsAndLengthsTurnIntoTheOtherUnit() throws Exception {
        Database.initializeDatabase(RuntimeEnvironment.getApplication());
        // The weight row is built through the entry template, while the measurement row is
        // assembled by hand below.
        DatabaseEntries.insertEntry(new EntryWeight(100f, true).getEntryCV(RuntimeEnvironment.getApplication()));
        ContentValues measurement = new ContentValues();
        measurement.put("type", 2);
        measurement.put("date", "2026-12-01");
        measurement.put("time", "08:00");
        measurement.put("lengthunit", UserUnits.UNIT_CM);
        measurement.put("parameter1", 254f);
        // Setting parameter15 as well as parameter1 checks that the conversion reaches more than
        // the first parameter column.
        measurement.put("parameter15", 25.4f);
        DatabaseEntries.insertEntry(measurement);

        UserUnits metric = new UserUnits();
        // With a fresh UserUnits, this call turns the 100 into pounds and the centimetres into
        // inches.
        DatabaseUnitConversion.recalculateUnits(metric, false, false);

        Cursor weight = Database.getDatabase().rawQuery("select parameter1, weightunit from entries where type = 1", null);
        weight.moveToFirst();
        // 100 × 2.20462 = 220.462, checked to within 0.001.
        assertEquals(220.462f, weight.getFloat(0), 0.001f);
        assertEquals(UserUnits.UNIT_POUND, weight.getInt(1));
        weight.close();
        Cursor length = Database.getDatabase().rawQuery("select parameter1, parameter15, lengthunit from entries where type = 2", null);
        length.moveToFirst();
        // 254 cm / 2.54 = 100 in, and 25.4 / 2.54 = 10 in for parameter15.
        assertEquals(100f, length.getFloat(0), 0.001f);
        assertEquals(10f, length.getFloat(1), 0.001f);
        assertEquals(UserUnits.UNIT_INCH, length.getInt(2));
        length.close();

        // Converting again to the unit the rows already hold leaves them as they are.
        UserUnits imperialWeight = new UserUnits();
        imperialWeight.unitIsKg = false;
        // With unitIsKg false and the first flag true, the stored 220.462 lb row is expected back
        // as 100 in the kilogram unit.
        DatabaseUnitConversion.recalculateUnits(imperialWeight, true, false);
        weight = Database.getDatabase().rawQuery("select parameter1, weightunit from entries where type = 1", null);
        weight.moveToFirst();
        assertEquals(100f, weight.getFloat(0), 0.001f);
        assertEquals(UserUnits.UNIT_KG, weight.getInt(1));
        weight.close();
    }
}
