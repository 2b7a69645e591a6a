/*
 * Classifies a blood-pressure reading into one of seven category IDs, 0 to 6, by testing systolic
 * and diastolic values against per-category upper limits. It also builds matching filter text over
 * parameter1 (systolic) and parameter2 (diastolic) for each category. Display data for the same
 * IDs comes from the PressureRangesResources base class.
 */
package com.braneren.scaless.user.ranges;

import com.braneren.toolkit.Toolkit;

public class PressureRanges extends PressureRangesResources
{
	//Options
	public static final String PREFERENCE_RANGES_SYSTOLIC 	= "rangessystolic";
	public static final String PREFERENCE_RANGES_DIASTOLIC 	= "rangesdiastolic";

	//Ranges
	private static final int TOO_LOW 			= 0;
	private static final int LOW_NORMAL 		= 1;
	private static final int NORMAL 			= 2;
	private static final int PREHYPERTENSION	= 3;
	private static final int HYPERTENSION_STAGE_1	= 4;
	private static final int HYPERTENSION_STAGE_2	= 5;
	private static final int HYPERTENSION_STAGE_3	= 6;
	/**
	 * HYPERTENSION_STAGE_3 has no entry in RANGES, SYSTOLIC or DIASTOLIC. It is reached only when
	 * a reading exceeds the stage 2 limits.
	 */
	private static final int MAX_RANGE = HYPERTENSION_STAGE_3;
	
	//Range Limits
	private static final int LOWER_INCLUSION_LIMIT = NORMAL;
	
	//Class Data
	private static final int[] RANGES 
		= new int[] { TOO_LOW, LOW_NORMAL, NORMAL, PREHYPERTENSION, HYPERTENSION_STAGE_1, HYPERTENSION_STAGE_2 };
	
	private static float[] SYSTOLIC 
		= new float[] { 90, 110, 130, 140, 160, 180 }; //Systolic Range Limits
	
	private static float[] DIASTOLIC 
		= new float[] { 60, 75, 85, 90, 100, 110 };	 //Diastolic Range Limits

	
	/**
	 * Both values must fit a category's limits, and the first match wins, so the worse of the two
	 * values decides. For 135/80, TOO_LOW, LOW_NORMAL and NORMAL fail on systolic, and 135 ≤ 140
	 * with 80 ≤ 90 gives PREHYPERTENSION (3). For 120/95, diastolic pushes the reading to
	 * HYPERTENSION_STAGE_1 (4).
	 */
	public static int getRange(float systolic, float diastolic)
	{
		boolean isInRange;
		
		for (int range : RANGES)
		{
			if (range < LOWER_INCLUSION_LIMIT)
				isInRange = systolic < SYSTOLIC[range] && diastolic < DIASTOLIC[range];
			else
				isInRange = systolic <= SYSTOLIC[range] && diastolic <= DIASTOLIC[range];
			
			if (isInRange)
				return range;
		}
		
		return MAX_RANGE;
	}

	
	/**
	 * Returns MAX_RANGE (6), the highest category ID.
	 */
	public static int getRangeCount()
	{
		return MAX_RANGE;
	}

	
	/**
	 * Valid only for IDs 0 to 5. Passing MAX_RANGE goes past the end of the limit arrays and
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static float getSystolicForRange(int range)
	{
		return SYSTOLIC[range];
	}
	
	
	public static float getDiastolicForRange(int range)
	{
		return DIASTOLIC[range];
	}
	
	
	/**
	 * Each middle category selects what lies inside its own limits but not inside the previous
	 * category's limits. The operators mirror getRange. For range 3 the result is "(parameter1 <=
	 * 140.00 AND parameter2 <= 90.00) AND NOT (parameter1 <= 130.00 AND parameter2 <= 85.00)". For
	 * range 1 the result uses < on both sides.
	 */
	public static String getRangeCondition(int range)
	{
		String query;
				
		if (range == TOO_LOW)
			query = getAreaCondition(range, false);
		else if (range == MAX_RANGE)
			query = "NOT " + getAreaCondition(range-1, true);
		else
		{
			boolean inclusive = true;
			
			//Outer
			inclusive = range >= LOWER_INCLUSION_LIMIT;
			String outerQuery = getAreaCondition(range, inclusive);

			//Inner
			inclusive = range <= LOWER_INCLUSION_LIMIT;
			String innerQuery = getAreaCondition(range-1, !inclusive);

			query = String.format("%s AND NOT %s", outerQuery, innerQuery);
		}
		
		return query;		
	}
	

	private static String getAreaCondition(int range, boolean inclusive)
	{
		float systolic 	= SYSTOLIC[range];
		float diastolic = DIASTOLIC[range];
		String condition = inclusive ? "<=" : "<";
		
		// Two decimals with a dot in any locale, e.g. "(parameter1 <= 130.00 AND parameter2 <= 85.00)".
		return String.format(Toolkit.getLocaleUS(), "(parameter1 %s %1.2f AND parameter2 %s %1.2f)", condition, systolic, condition, diastolic);
	}
}
