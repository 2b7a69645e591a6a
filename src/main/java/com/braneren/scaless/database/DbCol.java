/*
 * Maps the column indices of the entries table to their names. Each E_ constant is an index into
 * COLUMN_NAMES, whose order matches the create statement in DatabaseCore. PARAMETER_IDS and
 * MODIFIER_IDS list the indices of the fifteen parameter and four modifier columns in logical
 * order, and the static blocks turn those lists into name arrays. The offset accessors index these
 * arrays with zero-based offsets, while getColumn takes a column index directly.
 */
package com.braneren.scaless.database;

public class DbCol
{
    public static final int E_ID = 0;
    public static final int E_DATE = 1;
    public static final int E_TIME = 2;
    public static final int E_TYPE = 3;
    public static final int E_PARAM01 = 4;
    public static final int E_PARAM02 = 5;
    public static final int E_PARAM03 = 6;
    public static final int E_PARAM04 = 7;
    public static final int E_MOD1 = 8;
    public static final int E_MOD2 = 9;
    public static final int E_MOD3 = 10;
    public static final int E_MOD4 = 11;
    public static final int E_NOTE = 12;
    public static final int E_WEIGHT_UNIT = 13;
    public static final int E_LENGTH_UNIT = 14;
    /**
     * The index jumps from 7 to 15 because parameter5 and the later parameters sit after the
     * modifier, note and unit columns.
     */
    public static final int E_PARAM05 = 15;
    public static final int E_PARAM06 = 16;
    public static final int E_PARAM07 = 17;
    public static final int E_PARAM08 = 18;
    public static final int E_PARAM09 = 19;
    public static final int E_PARAM10 = 20;
    public static final int E_PARAM11 = 21;
    public static final int E_PARAM12 = 22;
    public static final int E_PARAM13 = 23;
    public static final int E_PARAM14 = 24;
    public static final int E_PARAM15 = 25;

    public static final String[] COLUMN_NAMES = {"_id",
                                                    "date",
                                                    "time",
                                                    "type",
                                                    "parameter1",
                                                    "parameter2",
                                                    "parameter3",
                                                    "parameter4",
                                                    "modifier1",
                                                    "modifier2",
                                                    "modifier3",
                                                    "modifier4",
                                                    "note",
                                                    "weightunit",
                                                    "lengthunit",
                                                    "parameter5",
                                                    "parameter6",
                                                    "parameter7",
                                                    "parameter8",
                                                    "parameter9",
                                                    "parameter10",
                                                    "parameter11",
                                                    "parameter12",
                                                    "parameter13",
                                                    "parameter14",
                                                    "parameter15"};

    /**
     * Parameters are listed in logical order: offset 4 gives E_PARAM05, index 15, which maps to
     * "parameter5".
     */
    public static final int[] PARAMETER_IDS = {E_PARAM01, E_PARAM02, E_PARAM03, E_PARAM04,
                                               E_PARAM05, E_PARAM06, E_PARAM07, E_PARAM08,
                                               E_PARAM09, E_PARAM10, E_PARAM11, E_PARAM12,
                                               E_PARAM13, E_PARAM14, E_PARAM15};

    public static final String[] PARAMETER_COLUMNS = new String[PARAMETER_IDS.length];

    /**
     * Static initializers run in text order, so COLUMN_NAMES and PARAMETER_IDS are already set
     * when this block runs. Moving the block above them would make it read null arrays.
     */
    static
    {
        int i = 0;

        for (int columnId: PARAMETER_IDS)
            PARAMETER_COLUMNS[i++] = COLUMN_NAMES[columnId];
    }

    public static final int[] MODIFIER_IDS = new int[] {E_MOD1, E_MOD2, E_MOD3, E_MOD4};
    public static String[] MODIFIER_COLUMNS = new String[MODIFIER_IDS.length];

    /**
     * Runs after MODIFIER_IDS is assigned and fills offsets 0 to 3 with modifier1 to modifier4.
     */
    static
    {
        int i = 0;

        for (int columnId: MODIFIER_IDS)
            MODIFIER_COLUMNS[i++] = COLUMN_NAMES[columnId];
    }

    /**
     * Valid ids are 0 to 25, the E_ constants, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getColumn(int columnId)
    {
        return COLUMN_NAMES[columnId];
    }

    /**
     * Offsets run from 0 to 14, and offset 0 is parameter1 at column index 4.
     */
    public static int getParameterId(int parameterOffset)
    {
        return PARAMETER_IDS[parameterOffset];
    }

    public static String getParameterColumn(int parameterOffset)
    {
        return PARAMETER_COLUMNS[parameterOffset];
    }

    /**
     * Offsets run from 0 to 3, giving column indices 8 to 11.
     */
    public static int getModifierId(int modifierOffset)
    {
        return MODIFIER_IDS[modifierOffset];
    }

    public static String getModifierColumn(int modifierOffset)
    {
        return MODIFIER_COLUMNS[modifierOffset];
    }
}
