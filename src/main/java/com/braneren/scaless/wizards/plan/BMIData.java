/*
 * Holds the results of BMICalculator and formats them for display: the BMI value, a range index
 * that picks a label and a colour from two resource arrays, the normal-weight bounds and a target
 * weight. suggestedWeight is either null, when no height was known, or a minimum and maximum pair;
 * the average and minimum helpers return -1 when it is null.
 */
package com.braneren.scaless.wizards.plan;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.braneren.scaless.R;
import com.braneren.toolkit.Toolkit;

public class BMIData {

  public float bmi;
  public int bmiRange;
  public float[] suggestedWeight;
  public float targetWeight;

  public String getFormattedBMI() {
    return Toolkit.getShortFormattedFloat(bmi);
  }

  public String getBMIDescription(Context context) {

    Resources resources = context.getResources();
    String[] rangeLabels = resources.getStringArray(R.array.bmi_ranges);
    // bmiRange counts how many of BMICalculator's seven thresholds the BMI reaches, so it runs 0
    // to 7 and this array needs an entry for each; e.g. BMI 22 reaches 15, 16 and 18.5 but not 25,
    // giving index 3.
    return rangeLabels[bmiRange];
  }

  public int getBMIDescriptionColor(Context context) {

    Resources resources = context.getResources();
    int[] colors = loadColors(resources);
    return colors[bmiRange];
  }

  private static int[] loadColors(Resources resources) {

    // A TypedArray resolves colour references; 0 is used for an entry that holds no colour, and
    // recycle releases the array once the values are copied.
    TypedArray rawColors = resources.obtainTypedArray(R.array.bmi_ranges_colors);
    int count = rawColors.length();
    int[] colors = new int[count];

    for (int i = 0; i < count; i++) {
      colors[i] = rawColors.getColor(i, 0);
    }

    rawColors.recycle();

    return colors;
  }

  public String getSuggestedWeightText() {

    String result;

    if (suggestedWeight != null) {
      String minimumText = Toolkit.getFormattedWeight(suggestedWeight[0]);
      String maximumText = Toolkit.getFormattedWeightWithUnit(suggestedWeight[1]);
      result = String.format("%s - %s", minimumText, maximumText);
    }
    else {
      result = "-";
    }

    return result;
  }

  public float getSuggestedWeightAverage() {
    // This is the midpoint of the normal range; e.g. bounds of 56.7 and 76.6 give 66.65.
    return (suggestedWeight != null) ? (suggestedWeight[0] + suggestedWeight[1]) / 2 : -1;
  }

  public float getMinimumSuggestedWeight() {
    return (suggestedWeight != null) ? suggestedWeight[0] : -1;
  }
}
