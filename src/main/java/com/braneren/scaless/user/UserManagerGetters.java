/*
 * A process-wide static cache of user units, plan and unit labels, which UserManager fills and
 * replaces. The getters read it without a Context. The label getters turn unit choices into
 * indices of UNIT_LABELS using the UserUnits constants, so labels must be loaded before any of
 * them is called.
 */
package com.braneren.scaless.user;

import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.user.objects.UserUnits;

public class UserManagerGetters {

    /**
     * Default units until UserManager.loadValues or saveUserValues replaces them.
     */
    protected static UserUnits USER_UNITS = new UserUnits();
    /**
     * Null means no plan. userPlanPresent, getUserPlanStartDate and getClonedUserPlan all test for
     * it.
     */
    protected static UserPlan USER_PLAN = null;
    /**
     * Null until UserManager.loadUnitLabels runs. The label getters index it directly and throw
     * if it is still null.
     */
    protected static String[] UNIT_LABELS;

    public static void clearLanguageData() {
        // Nulling the labels makes the next UserManager.verifyUserValues reload labels, units and
        // plan.
        UNIT_LABELS = null;
    }


	/* === GETTERS === */

    public static UserUnits getUserValues() {
        return USER_UNITS;
    }

    public static boolean unitIsKg() {
        return USER_UNITS.unitIsKg;
    }

    public static boolean unitIsCm() {
        return USER_UNITS.unitIsCm;
    }

    public static int getWeightUnitID() {
        return USER_UNITS.getWeightUnitID();
    }

    public static int getLengthUnitID() {
        return USER_UNITS.getLengthUnitID();
    }

    public static String getWeightUnitLabel() {
        int unitId = getWeightUnitID();
        return UNIT_LABELS[unitId];
    }

    public static String getWeightUnitLabel(boolean forKg) {
        int i = forKg ? UserUnits.UNIT_KG : UserUnits.UNIT_POUND;
        return UNIT_LABELS[i];
    }

    public static String getLengthUnitLabel() {
        int unitId = getLengthUnitID();
        return UNIT_LABELS[unitId];
    }

    public static String getLengthUnitLabel(boolean forCm) {
        int i = forCm ? UserUnits.UNIT_CM : UserUnits.UNIT_INCH;
        return UNIT_LABELS[i];
    }

    public static UserUnits getClonedUserValues() {
        // A clone lets callers edit the units without changing the cache until they save them.
        return USER_UNITS.getClone();
    }

    /**
     * The two flags pick one of four indices. For example mg false with forTri true gives
     * UNIT_MMOL_TRI, and mg true with forTri false gives UNIT_MG.
     */
    public static String getCholesterolUnitLabel(boolean mg, boolean forTri) {
        int i;
        if(!forTri) i = mg ? UserUnits.UNIT_MG : UserUnits.UNIT_MMOL;
        else i = mg ? UserUnits.UNIT_MG_TRI : UserUnits.UNIT_MMOL_TRI;
        return UNIT_LABELS[i];
    }

    public static boolean userPlanPresent() {
        return USER_PLAN != null;
    }

    public static UserPlan getUserPlan() {
        return USER_PLAN;
    }

    public static String getUserPlanStartDate() {
        // Returns an empty string instead of null when there is no plan.
        return USER_PLAN!= null ? USER_PLAN.startDate : "";
    }

    public static UserPlan getClonedUserPlan() {
        return USER_PLAN!= null ? USER_PLAN.getClone() : null;
    }

}
