package com.braneren.toolkit;

/**
 * Conversions between metric and imperial weights and lengths.
 */
public class UnitToolkit {

    /* 1 lb = 0.45359237 kg, 1 in = 2.54 cm */
    private static final float KG_PER_POUND = 0.45359237f;
    private static final float CM_PER_INCH = 2.54f;

    /**
     * Factors pasted into SQL updates, so they are locale-free literals.
     */
    private static final String TO_KG_MULTIPLIER = "0.45359237";
    private static final String TO_POUND_MULTIPLIER = "2.2046226218";
    private static final String TO_CM_MULTIPLIER = "2.54";
    private static final String TO_INCH_MULTIPLIER = "0.3937007874";

    public static float kgToPound(float kg) {
        return kg / KG_PER_POUND;
    }

    public static float poundToKg(float pound) {
        return pound * KG_PER_POUND;
    }

    public static float cmToInch(float cm) {
        return cm / CM_PER_INCH;
    }

    public static float inchToCm(float inch) {
        return inch * CM_PER_INCH;
    }

    /**
     * Returns the factor that turns a stored weight into the target unit.
     */
    public static String getWeightMultiplier(boolean toKg) {
        return toKg ? TO_KG_MULTIPLIER : TO_POUND_MULTIPLIER;
    }

    /**
     * Returns the factor that turns a stored length into the target unit.
     */
    public static String getLengthMultiplier(boolean toCm) {
        return toCm ? TO_CM_MULTIPLIER : TO_INCH_MULTIPLIER;
    }

}
