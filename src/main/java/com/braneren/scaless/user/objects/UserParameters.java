/*
 * Holds a user's birth year, height in both metric and imperial form, and gender as a serializable
 * record. The two setHeight overloads write one unit system and then call recalculateHeight, which
 * keeps the other system in step. getFormattedHeight renders whichever system the caller asks for.
 * deserialize and deserializeParameters cast the object parsed by the SerializableData base class
 * back to this type.
 */
package com.braneren.scaless.user.objects;

import android.content.Context;

import com.braneren.toolkit.SerializableData;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UnitToolkit;

public class UserParameters extends SerializableData implements Cloneable
{
	private static final int DEFAULT_BIRTHDATE = 1983;
	public static final int DEFAULT_HEIGHT_FT = 5;
	public static final float DEFAULT_HEIGHT_CM = 170.0f;
	public static final float DEFAULT_HEIGHT_INCH = 7.0f;
	
	private static final long serialVersionUID = 1372837887969052496L;
	
	/**
	 * The -1 initializers run first and are then replaced by the defaults in the constructor.
	 */
	public int birthdate		= -1;
	public int heightFt			= -1;
	public float heightCm		= -1;
	public float heightInch 	= -1;
	public boolean genderIsFemale = true;
	

	public static Object deserialize(String input) throws Exception
	{
		return deserializeParameters(input);
	}
	

	public UserParameters()
	{
		this.birthdate		= DEFAULT_BIRTHDATE;
		this.heightFt		= DEFAULT_HEIGHT_FT;
		this.heightCm		= DEFAULT_HEIGHT_CM;
		this.heightInch		= DEFAULT_HEIGHT_INCH;
		this.genderIsFemale	= true;
	}

	
	/**
	 * All fields are primitives, so the copy from clone shares no state with this object. If clone
	 * throws, the caller gets null and must check for it.
	 */
	public UserParameters getClone()
	{
		UserParameters params = null;
		
		try
		{
			params = (UserParameters) this.clone();
		}
		catch(Exception e) { params = null; }
		
		return params;
	}
	
	
	public static UserParameters deserializeParameters(String input) throws Exception
	{	
		return (UserParameters) SerializableData.deserialize( input );
	}
	
	
	public void setHeight(float cm)
	{
		this.heightCm = cm;
		// true marks centimetres as the source, so feet and inches are derived from heightCm.
		recalculateHeight(true);
	}
	
	
	public void setHeight(int feet, float inch)
	{
		this.heightFt = feet;
		this.heightInch = inch;
		recalculateHeight(false);
	}
	
	
	public void recalculateHeight(boolean inputWasCm)
	{
		if (inputWasCm)
		{
			float inches 	= UnitToolkit.cmToInch(this.heightCm);
			// The cast binds to inches before the division, so whole inches are split into feet.
			// For example, 66.9 inches gives (int) 66.9 = 66 and 66 / 12 = 5 feet, leaving 66.9 -
			// 60 = 6.9 inches.
			this.heightFt 	= (int) inches / 12;
			this.heightInch = inches - (this.heightFt * 12);
		}
		else
			this.heightCm = UnitToolkit.inchToCm( (this.heightFt * 12) + this.heightInch );
	}
	
	
	public String getFormattedHeight(Context context, boolean isCm)
	{
		String heightStr = ""; 
		
		if (isCm)
			heightStr = Toolkit.getFormattedLengthWithUnit(this.heightCm);
		else
		{	
			// A part that is zero or less is left out, so zero feet and zero inches give an empty
			// string.
			if (this.heightFt > 0)
				heightStr += Integer.toString(this.heightFt) + "'";
			
			if (this.heightInch > 0)
				heightStr += Toolkit.getShortFormattedFloat(this.heightInch) + "\"";
		}
		
		return heightStr;
	}
}
