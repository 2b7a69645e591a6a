/*
 * Rewrites stored values when the user switches units, by building and running raw UPDATE
 * statements. recalculateUnits compares the stored unit flags with the requested ones and converts
 * only what changed. A weight change scales the first parameter of weight entries and the three
 * badge weights. A length change scales every parameter column of measurement entries. Each
 * statement multiplies the columns by a factor from UnitToolkit, sets the row's unit id to the
 * target and matches only rows whose unit id differs. Rows already in the target unit are
 * therefore untouched, and running the same conversion twice does not scale them again.
 */
package com.braneren.scaless.database;

import android.database.sqlite.SQLiteDatabase;

import com.braneren.scaless.main.entries.EntryToolkit;
import com.braneren.scaless.user.objects.UserUnits;
import com.braneren.toolkit.UnitToolkit;

public class DatabaseUnitConversion extends Database
{
    private static final String[] BADGES_WEIGHT_COLUMNS = new String[] {"startweight",
                                                                        "endweight",
                                                                        "finishweight"};

    public static void recalculateUnits(UserUnits values, boolean useKilograms, boolean useCentimeters)
    {
        if (values.unitIsKg != useKilograms)
            recalculateWeight(useKilograms);
        if (values.unitIsCm != useCentimeters)
            recalculateLength(useCentimeters);
    }

    private static void recalculateWeight(boolean useKilograms)
    {
        String weightUnitColumn = DbCol.COLUMN_NAMES[DbCol.E_WEIGHT_UNIT];
        // The target unit id goes straight into the SQL as a number string. It both becomes the
        // new unit and excludes rows that already have it.
        String updateId = Integer.toString(useKilograms ? UserUnits.UNIT_KG : UserUnits.UNIT_POUND);
        String updateMultiplier = UnitToolkit.getWeightMultiplier(useKilograms);

        recalculateEntriesForType(weightUnitColumn, updateId, updateMultiplier, EntryToolkit.ID_WEIGHT);
        recalculateBadges(weightUnitColumn, updateId, updateMultiplier);
    }

    private static void recalculateLength(boolean useCentimeters)
    {
        String lengthUnitColumn = DbCol.COLUMN_NAMES[DbCol.E_LENGTH_UNIT];
        String updateId = Integer.toString(useCentimeters ? UserUnits.UNIT_CM : UserUnits.UNIT_INCH);
        String updateMultiplier = UnitToolkit.getLengthMultiplier(useCentimeters);

        recalculateEntriesForType(lengthUnitColumn, updateId, updateMultiplier, EntryToolkit.ID_MEASUREMENTS);
    }

    private static void recalculateEntriesForType(String unitColumn, String updateId, String updateMultiplier, int entryType)
    {
        StringBuffer querySB = getBufferForUpdate("entries");

        int parameterCount = getParameterCountPerType(entryType);

        for (int i = 0; i < parameterCount; i++)
        {
            String parameterColumn = DbCol.getParameterColumn(i);
            addModifier(querySB, parameterColumn, updateMultiplier);
        }

        // For weight the built statement reads UPDATE entries SET `parameter1` = `parameter1` * m,
        // `weightunit` = id WHERE `weightunit` <> id AND `type` = t, where m, id and t are the
        // multiplier, the target id and the entry type. The trailing comma left by addModifier is
        // closed by the unit assignment that addCondition writes first.
        addCondition(querySB, unitColumn, updateId, entryType);
        executeUnitUpdate(querySB);
    }

    /**
     * Types other than weight and measurements get 0 columns, which leaves a statement that only
     * rewrites the unit id.
     */
    private static int getParameterCountPerType(int entryType)
    {
        int count = 0;

        switch (entryType)
        {
            case EntryToolkit.ID_WEIGHT:
                count = 1;
                break;

            case EntryToolkit.ID_MEASUREMENTS:
                count = DbCol.PARAMETER_COLUMNS.length;
                break;
        }

        return count;
    }

    private static StringBuffer getBufferForUpdate(String table)
    {
        StringBuffer querySB = new StringBuffer();
        querySB.append("UPDATE ")
               .append(table)
               .append(" SET ");
        return querySB;
    }

    private static void addModifier(StringBuffer querySB, String column, String updateMultiplier)
    {
        querySB.append("`").append(column).append("`")
               .append(" = ")
               .append("`").append(column).append("`")
               .append(" * ")
               .append(updateMultiplier)
               .append(", ");
    }

    // entryType -1 adds no condition on the entry type
    private static void addCondition(StringBuffer querySB,
                                     String unitColumn,
                                     String updateId,
                                     int entryType)
    {
        querySB.append("`").append(unitColumn).append("`")
               .append(" = ")
               .append(updateId)
               .append(" WHERE ")
               .append("`").append(unitColumn).append("`")
               .append(" <> ")
               .append(updateId);

        // -1 is passed for badges, whose table has no type column.
        if (entryType != -1)
        {
            querySB.append(" AND ")
                   .append("`").append(DbCol.COLUMN_NAMES[DbCol.E_TYPE]).append("`")
                   .append(" = ")
                   .append(entryType);
        }
    }

    private static void executeUnitUpdate(StringBuffer querySB)
    {
        String query = querySB.toString();
        // getDatabase needs the shared helper to exist, so Database must have been opened before
        // any conversion runs.
        SQLiteDatabase db = getDatabase();
        db.execSQL(query);
    }

    /**
     * Badges are matched only by unit, never by type, and all three of their weight columns are
     * scaled by the same factor.
     */
    private static void recalculateBadges(String unitColumn, String updateId, String updateMultiplier)
    {
        StringBuffer querySB = getBufferForUpdate("badges");

        for (String column: BADGES_WEIGHT_COLUMNS)
            addModifier(querySB, column, updateMultiplier);

        addCondition(querySB, unitColumn, updateId, -1);
        executeUnitUpdate(querySB);
    }

}
