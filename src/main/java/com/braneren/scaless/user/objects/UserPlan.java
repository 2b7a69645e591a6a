/*
 * Stores a weight plan's start and finish dates as strings, along with its start and finish
 * weights, and classifies the plan as maintain, loss or gain. The weights are kept in the user's
 * current unit. recalculateUnits converts both weights when the weight unit flips. The maintain
 * threshold is chosen from the current unit through UserManager.unitIsKg.
 */
package com.braneren.scaless.user.objects;

import com.braneren.scaless.user.UserManager;
import com.braneren.toolkit.SerializableData;
import com.braneren.toolkit.UnitToolkit;

public class UserPlan extends SerializableData
{
	//Plan Constants
	public static final int TYPE_WEIGHT_MAINTAIN = 0;
	public static final int TYPE_WEIGHT_LOSS	 = 1;
	public static final int TYPE_WEIGHT_GAIN	 = 2;
	
	/**
	 * The two limits are roughly the same mass: 0.5 kg is about 1.1 lb.
	 */
	private static final float MAINTAIN_WEIGHT_LIMIT_POUND	= 1.1f;
	private static final float MAINTAIN_WEIGHT_LIMIT_KG		= 0.5f;
	
	private static final long serialVersionUID = -7921896315078246200L;
	
	public String startDate		= "";
	public String finishDate	= "";
	
	public float startWeight	= -1;
	public float finishWeight	= -1;

	
	public static Object deserialize(String input) throws Exception
	{
		return deserializePlan(input);
	}
	
	
	public UserPlan()
	{
	}
	
	
	/**
	 * This must run with the settings that are still current, before they are replaced. Both
	 * weights are converted only when the kg flag actually changes, so repeating the call with the
	 * same new setting does nothing.
	 */
	public void recalculateUnits(UserUnits oldSettings, boolean newKg)
	{		
		if (oldSettings.unitIsKg != newKg)
		{
			if (newKg)
			{
				this.startWeight 	= UnitToolkit.poundToKg(this.startWeight);
				this.finishWeight 	= UnitToolkit.poundToKg(this.finishWeight);
			}
			else
			{
				this.startWeight 	= UnitToolkit.kgToPound(this.startWeight);
				this.finishWeight 	= UnitToolkit.kgToPound(this.finishWeight);
			}
		}
	}
	

	/**
	 * Returns null when clone throws.
	 */
	public UserPlan getClone()
	{
		UserPlan plan = null;
		
		try
		{
			plan = (UserPlan) this.clone();
		}
		catch(Exception e) { plan = null; }
		
		return plan;
	}
	

	public static UserPlan deserializePlan(String input) throws Exception
	{	
		return (UserPlan) SerializableData.deserialize(input);
	}
	
	
	public int getPlanType()
	{
		return getPlanType(this.startWeight, this.finishWeight);
	}

	
	/**
	 * A positive change means the finish weight is lower. For example, in kg, 80 → 75 gives 5 >
	 * 0.5, so loss. 80 → 80.4 gives |−0.4| ≤ 0.5, so maintain, because the limit is inclusive.
	 */
	public static int getPlanType(float startWeight, float finishWeight)	
	{
		int planType = 0;
		float wChange = startWeight - finishWeight;
		float wLimit = getWeightMaintainLimit();

		if (Math.abs(wChange) <= wLimit)
			planType = TYPE_WEIGHT_MAINTAIN;
		else
			planType = (wChange > 0) ? TYPE_WEIGHT_LOSS : TYPE_WEIGHT_GAIN;
		
		return planType;		
	}
	
	
	public static float getWeightMaintainLimit()
	{
		return UserManager.unitIsKg() ? MAINTAIN_WEIGHT_LIMIT_KG : MAINTAIN_WEIGHT_LIMIT_POUND;
	}
}
