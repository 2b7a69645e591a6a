package com.braneren.scaless.wizards.plan;

import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserParameters;

/**
 * Computes BMI and a proposed plan weight in whichever unit the user logs with (kilograms with
 * metres, or pounds with inches).
 */
public class BMICalculator {

	//Weight

	private static final float BMI_LB_CONST = 703;

	//Height

	private static final float METER_TO_CM_CONST = 100;

	private static final float BMI_UNDERWEIGHT = 16f;
	private static final float BMI_NORMAL_MIN = 18.5f;
	private static final float BMI_NORMAL_MAX = 25f;

	/**
	 * Must stay ascending: getBMIRange counts thresholds from the start and stops at the first one
	 * above the BMI.
	 */
	private static final float[] BMI_RANGES = new float[]{15, BMI_UNDERWEIGHT, BMI_NORMAL_MIN, BMI_NORMAL_MAX, 30, 35, 40};

	//Goal calcualtor

	private static final float WEEKLY_WEIGHT_CHANGE = 1.0f;
	/**
	 * Half a unit per week, so 2 kg or 2 lb over the default 4-week plan.
	 */
	private static final float SECONDARY_WEEKLY_WEIGHT_CHANGE = WEEKLY_WEIGHT_CHANGE / 2;

	/**
	 * Calculate user&#39;s Body Mass Index (BMI) based on the height value from the user
	 * parameters and the given weight.
	 * @param userParameters Profile entry from the database
	 * @param weight Weight in the unit used by the weight logger
	 * @return Class containing the BMI value, its range, the suggested weight and the target weight.
	 * The returned values are based on the user settings - if kilograms are used in the
	 * weight logger, the same unit will be used in the results. Otherwise, the weight is expected
	 * to be provided in pounds, and imperial values will be returned.
	 */
	public static BMIData calculateBMI(UserParameters userParameters, float weight) {
		// Read once so height, BMI and weights all use the same unit system.
		return calculateBMI(userParameters, weight, UserManager.unitIsKg());
	}

	/**
	 * As above, with the weight in kilograms (and the height in metres) or in pounds (and inches).
	 */
	public static BMIData calculateBMI(UserParameters userParameters, float weight, boolean unitIsKg) {

		BMIData result = new BMIData();

		//HEIGHT

		float height = getAdjustedHeight(userParameters, unitIsKg);

		//BMI

		result.bmi = getBMI(weight, height, unitIsKg);
		result.bmiRange = getBMIRange(result.bmi);

		//WEIGHT GOAL

		if (height>0) {
			result.suggestedWeight = getSuggestedWeight(height, unitIsKg);
			// Must run after bmi and suggestedWeight are set on result, because getTargetWeight
			// reads both from it.
			result.targetWeight = getTargetWeight(result, userParameters.genderIsFemale, weight);
		}
		else {
			// Without a height there is no normal band, so the text shows "-" and the target stays
			// at the current weight.
			result.suggestedWeight = null;
			result.targetWeight = weight;
		}

		return result;
	}

	private static float getAdjustedHeight(UserParameters userParameters, boolean unitIsKg) {
		// Example: 170 cm gives 1.7 m; 5 ft 10 in gives 70 in.
		return (unitIsKg) ? userParameters.heightCm /METER_TO_CM_CONST : userParameters.heightInch +userParameters.heightFt *12;
	}

	private static float getBMI(float weight, float height, boolean unitIsKg) {

		float result = -1;

		if (weight>0 && height>0) {
			// Example: 72.25 kg at 1.7 m gives 72.25 / 2.89 = 25.0. Imperial: 150 lb at 70 in
			// gives 150 / 4900 × 703 ≈ 21.5.
			result = weight /(height *height);
			if (!unitIsKg) result *= BMI_LB_CONST;
		}

		return result;
	}

	/**
	 * Returns how many thresholds the BMI reaches, 0 to 7. Example: BMI 22 gives 3, and the -1 "no
	 * BMI" value gives 0.
	 */
	private static int getBMIRange(float bmi) {
		int result = 0;

		for (float threshold : BMI_RANGES) {
			if (bmi>=threshold) {
				result++;
			}
			else {
				break;
			}
		}

		return result;
	}

	private static float[] getSuggestedWeight(float height, boolean unitIsKg) {
		float[] result = new float[]{-1, -1};

		result[0] = calculateWeightFromBMI(BMI_NORMAL_MIN, height, unitIsKg);
		result[1] = calculateWeightFromBMI(BMI_NORMAL_MAX, height, unitIsKg);

		return result;
	}

	private static float calculateWeightFromBMI(float bmi, float height, boolean unitIsKg) {
		// Example: at 1.7 m, BMI 18.5 gives 53.5 kg and BMI 25 gives 72.25 kg.
		float result = bmi*height*height;
		if (!unitIsKg) result /= BMI_LB_CONST;
		return result;
	}

	/**
	 * Based on the body mass index calculate the target weight, which the user is expected to reach
	 * in the next 4 weeks. The value is calculated based on a normal range of BMI between 18.5 and 25.
	 * When BMI is outside the normal range, it aims to reach a weight where the BMI will fall back
	 * into the normal range, as long as it does not exceed a range of weekly changes
	 * @param bmiData Calculated BMI dataset
	 * @param currentWeight Current user weight
	 * @return Weight in kilograms or pounds, based on the used weight unit.
	 */
	private static float getTargetWeight(BMIData bmiData, boolean female, float currentWeight) {

		float result = currentWeight;
		float averageWeight = bmiData.getSuggestedWeightAverage();

		//Obese
		
		if (bmiData.bmi>BMI_NORMAL_MAX) {

			float minimumWeight = averageWeight;
			float prognosedWeight = currentWeight -(WEEKLY_WEIGHT_CHANGE * PlanWizardCore.DEFAULT_PLAN_LENGTH);
			// Lose up to 4 units over the plan, but stop at the middle of the normal band.
			// Example: 90 kg at 1.7 m gives max(62.9, 86) = 86.
			result = Math.max(minimumWeight, prognosedWeight);
		}

		//Underweight or Normal / Target already reached

		else {

			//Female

			if (female) {

				float minimumWeight = bmiData.getMinimumSuggestedWeight();

				//Normal

				if (bmiData.bmi>BMI_NORMAL_MIN) {
					float prognosedWeight = currentWeight -(SECONDARY_WEEKLY_WEIGHT_CHANGE * PlanWizardCore.DEFAULT_PLAN_LENGTH);
					// Lose up to 2 units, but never below the lower edge of the normal band.
					result = Math.max(minimumWeight, prognosedWeight);
				}

				//Underweight

				else if (bmiData.bmi<BMI_UNDERWEIGHT) {
					float prognosedWeight = currentWeight +(SECONDARY_WEEKLY_WEIGHT_CHANGE * PlanWizardCore.DEFAULT_PLAN_LENGTH);
					// Gain up to 2 units, capped at the lower edge of the normal band. Any BMI
					// from 16 to 18.5 keeps the current weight.
					result = Math.min(minimumWeight, prognosedWeight);
				}
			}

			//Male

			else {

				//Underweight

				if (bmiData.bmi<BMI_UNDERWEIGHT) {
					// Gain up to 2 units, capped at the middle of the normal band. Any other BMI
					// keeps the current weight.
					float prognosedWeight = currentWeight +(SECONDARY_WEEKLY_WEIGHT_CHANGE * PlanWizardCore.DEFAULT_PLAN_LENGTH);
					result = Math.min(averageWeight, prognosedWeight);
				}
			}
		}

		return result;
	}
}
