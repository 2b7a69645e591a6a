package com.braneren.scaless.main.entries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.braneren.scaless.database.DbCol;
import com.braneren.scaless.exceptions.EntryException;
import com.braneren.scaless.main.dialogs.EntryDialog;
import com.braneren.scaless.main.entries.templates.EntryCholesterol;
import com.braneren.scaless.main.entries.templates.EntryExercise;
import com.braneren.scaless.main.entries.templates.EntryMeasurements;
import com.braneren.scaless.main.entries.templates.EntryPressure;
import com.braneren.scaless.main.entries.templates.EntryWeight;

/**
 * Holds the entry type ids and the factories that map a type id to its concrete Entry class.
 */
public abstract class EntryToolkit
{    
	//Entry types
    public static final int UNDEFINED = -1;
    /**
     * These values are written to the "type" column and read back from cursor column 3.
     * Renumbering one changes which class a saved row loads as.
     */
    public static final int ID_WEIGHT = 1;
    public static final int ID_MEASUREMENTS = 2;
    public static final int ID_EXERCISE = 3;
    public static final int ID_PRESSURE = 4;
    public static final int ID_CHOLESTEROL = 5;

    public static Entry getEntry(int v_type)
	{
		Entry entry;
		
		switch(v_type)
		{
			case ID_MEASUREMENTS:
				entry = new EntryMeasurements();
				break;
			case ID_EXERCISE:
				entry = new EntryExercise();
				break;
			case ID_PRESSURE:
				entry = new EntryPressure();
				break;
			case ID_CHOLESTEROL:
				entry = new EntryCholesterol();
				break;
			// Unknown type ids fall back to a weight template.
			case ID_WEIGHT:
			default:
				entry = new EntryWeight();
		}
    	
    	return entry;
	}
	
    public static Entry getEntry(Cursor v_cursor)
	{
		Entry entry;
		// The same type column that Entry.loadValuesFromCursor reads.
		int type = v_cursor.getInt(DbCol.E_TYPE);
		
		switch(type)
		{
			case ID_MEASUREMENTS:
				entry = new EntryMeasurements(v_cursor);
				break;
			case ID_EXERCISE:
				entry = new EntryExercise(v_cursor);
				break;
			case ID_PRESSURE:
				entry = new EntryPressure(v_cursor);
				break;
			case ID_CHOLESTEROL:
				entry = new EntryCholesterol(v_cursor);
				break;
			// An unknown stored type loads as EntryWeight, while its type field keeps the stored
			// number.
			case ID_WEIGHT:
			default:
				entry = new EntryWeight(v_cursor);
		}
    	
    	return entry;
	}

	/**
	 * This method is responsible for specifying the numeric layout ID for use with the concrete Entry class
	 * @return
	 */
	public abstract int getDialogLayoutResource();

	public void addOnClickListeners(View v_parent, EntryDialog v_parentDialog)
    {
        //No special listeners by default
    }

	/**
	 * This method is responsible for obtaining the matching string resource for the concrete Entry type
	 * @return
	 */
	public abstract int getEntryNameRes(boolean template);

    /**
     * This method is responsible for adjusting conditional views of the entry dialog.
     * @param v_parent
     */
    public abstract void adjustDialogViews(View v_parent);

	/**
	 * Method responsible for returning the type that applies to the concrete Entry class
	 * @return
	 */
    public abstract int getEntryType();

    /**
     * This method is responsible for adding the entry-specific parameters to the provided content values object.
     * @param v_context
     * @param v_cv
     * @throws EntryException
     */
    protected abstract void appendEntryCV(Context v_context, ContentValues v_cv) throws EntryException;
    
    /**
     * This method returns the cursor value for the desired column as a floating point number
     * @param v_cursor
     * @param v_column
     * @return
     */
    protected float getCursorFloat(Cursor v_cursor, int v_column)
    {
    	// UNDEFINED (-1) stands for SQL NULL. A stored -1 reads back the same as NULL, and
    	// putFloat writes it back as NULL.
    	float value = UNDEFINED;
    	
    	if(!v_cursor.isNull(v_column))
    		value = v_cursor.getFloat(v_column);
    	
		return value;
    }
    
    /**
     * This method returns the cursor value for the desired column as an integer
     * @param v_cursor
     * @param v_column
     * @return
     */
    protected int getCursorInt(Cursor v_cursor, int v_column)
    {
    	int value = UNDEFINED;
    	
    	if(!v_cursor.isNull(v_column))
    		value = v_cursor.getInt(v_column);
    	
		return value;
    }
    
    /**
     * This method returns the cursor value for the desired column as a boolean (for conditional columns)
     * @param v_cursor
     * @param v_column
     * @return
     */
    protected boolean getCursorBoolean(Cursor v_cursor, int v_column)
    {
    	int value = getCursorInt(v_cursor, v_column);
    	
		// Only 1 is true. NULL reads as -1, so it is false, like 0.
		return value == 1;
    }
    
    /**
     * This method is responsible for adding the specified float value to the provided content values object.
     * If a value of UNDEFINED is provided, the method will save the column as being null.
     * @param v_cv
     * @param v_column
     * @param v_value
     */
    protected void putFloat(ContentValues v_cv, String v_column, float v_value)
    {
    	// The int UNDEFINED is promoted to -1.0f for this comparison, so only exactly -1.0 becomes
    	// NULL.
    	if(v_value == UNDEFINED)
    		v_cv.putNull(v_column);
    	else
    		v_cv.put(v_column, v_value);
    }
    
    public abstract void updateEntryValues(View v_parent);
    
    public void putParameters(ContentValues cv, float... nums)
    {
    	// The i-th argument goes to parameter column i, so argument order is the column order. For
    	// example, putParameters(cv, 70.5f, UNDEFINED) puts 70.5 in column 0 and NULL in column 1.
    	int i = 0;
    	
    	for(float n : nums)
    	{
    		String f = DbCol.getParameterColumn(i++);
    		putFloat(cv, f, n);
    	}
    }
    
    public void putModifiers(ContentValues cv, int... nums)
    {
    	int i = 0;
    	
    	// Each int is widened to float. A modifier of -1 is stored as NULL, and ints above
    	// 16777216 may lose precision (16777217 becomes 16777216.0).
    	for(float n : nums)
    	{
    		String f = DbCol.getModifierColumn(i++);
    		putFloat(cv, f, n);
    	}
    }
    
    public void putModifiers(ContentValues cv, boolean... flags)
    {
    	int i = 0;
    	
    	for(boolean b : flags)
    	{
    		// Flags are stored as 1 or 0, never NULL, which matches getCursorBoolean.
    		int n = b ? 1 : 0;
    		
    		String f = DbCol.getModifierColumn(i++);
    		putFloat(cv, f, n);
    	}
    }
}
