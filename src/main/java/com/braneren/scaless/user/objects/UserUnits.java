/*
 * Records whether the user weighs in kilograms or pounds and measures in centimetres or inches. It
 * maps those two flags to the shared integer unit IDs defined here. Like the other user objects,
 * it is saved and restored through SerializableData.
 */
package com.braneren.scaless.user.objects;

import com.braneren.toolkit.SerializableData;

public class UserUnits extends SerializableData implements Cloneable
{
	//Units Constants
	public static final int UNIT_NONE 	= 0;
	public static final int UNIT_KG 	= 1;
	public static final int UNIT_POUND	= 2;
	public static final int UNIT_CM 	= 3;
	public static final int UNIT_INCH 	= 4;
	public static final int UNIT_MG 	= 5;
	public static final int UNIT_MMOL 	= 6;
	public static final int UNIT_MG_TRI 	= 7;
	public static final int UNIT_MMOL_TRI 	= 8;
	
	private static final long serialVersionUID = 7554560169101901022L;
	
	public boolean unitIsKg	= true;
	public boolean unitIsCm	= true;

	
	public static Object deserialize(String input) throws Exception
	{
		return deserializeUnits(input);
	}
	
	
	public UserUnits()
	{
		
	}
	
	
	public int getWeightUnitID()
	{
		return getWeightUnitID(this.unitIsKg);
	}

	
	/**
	 * The static form lets callers map a kg flag to UNIT_KG or UNIT_POUND without having a
	 * UserUnits instance.
	 */
	public static int getWeightUnitID(boolean kilogram)
	{
		return kilogram ? UNIT_KG : UNIT_POUND;
	}

	
	public int getLengthUnitID()
	{
		return this.unitIsCm ? UNIT_CM : UNIT_INCH;
	}
	
	
	/**
	 * Unlike the other user objects, a failed clone gives a fresh default instance (kg, cm)
	 * instead of null.
	 */
	public UserUnits getClone()
	{
		UserUnits units = null;
		
		try
		{
			units = (UserUnits) this.clone();
		}
		catch(Exception e) { units = new UserUnits(); }
		
		return units;
	}
	
	
	public static UserUnits deserializeUnits(String input) throws Exception
	{	
		return (UserUnits) SerializableData.deserialize(input);
	}
}
