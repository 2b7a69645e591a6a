/*
 * Reads and writes user units, plan and parameters as serialized strings under fixed keys in
 * shared preferences. Units and plan are also cached in the static fields inherited from
 * UserManagerGetters. loadValues fills the label cache, units and plan, and each save writes the
 * preference and then the cache. Parameters are never cached and are deserialized on every call. A
 * missing or empty entry gives default units or parameters, but a missing plan leaves the cached
 * plan unchanged.
 */
package com.braneren.scaless.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.scaless.R;
import com.braneren.scaless.database.Database;
import com.braneren.scaless.database.DatabaseCore;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.user.objects.UserUnits;
import com.braneren.scaless.user.ranges.PressureRanges;
import com.braneren.scaless.version.SharedContextManagerCore;
import com.braneren.toolkit.SerializableData;
import com.braneren.toolkit.Toolkit;

import java.io.File;

public class UserManager extends UserManagerGetters {

    private static final String USER_PARAMETERS_KEY = "userparameters" , USER_UNITS_KEY = "uservalues";
    private static final String USER_PLAN_KEY = "userplan";
    public static final String USER_PREFERENCE_FILE = "preferenceslite";

    /**
     * UNIT_LABELS[i] is the string of UNITS_IDS[i], so this order must match the index constants
     * used by the label getters.
     */
    private static final int[] UNITS_IDS = {R.string.unit_filler, R.string.unit_weight_kg, R.string.unit_weight_pound, R.string.unit_length_cm, R.string.unit_length_inch,
            R.string.unit_cholesterol_mg, R.string.unit_cholesterol_mmol, R.string.unit_cholesterol_mg_tri, R.string.unit_cholesterol_mmol_tri};


	/* === LOADING === */

    public static void verifyUserValues(Context context) {
        // The reload runs only while the labels are null, so after clearLanguageData the next call
        // reloads labels, units and plan.
        if(UserManager.UNIT_LABELS == null) loadValues(context);
    }

    public static void loadValues(Context context) {
        loadUnitLabels(context);
        SharedPreferences preferences = getPreferences(context);
        try {
            USER_UNITS = getDeserializedUserUnits(preferences);
        }
        catch (Exception e){
            USER_UNITS = new UserUnits();
        }
        try{
            USER_PLAN = getDeserializedUserPlan(preferences);
        } catch(Exception ignored) {}
        PressureRanges.loadResources(context);
    }

    public static UserParameters getUserParameters(Context context) {
        SharedPreferences preferences = getPreferences(context);
        UserParameters userParameters;
        try{
            userParameters = getDeserializedUserParameters(preferences);
        } catch(Exception e) {
            userParameters = new UserParameters();
        }
        return userParameters;
    }

    private static UserParameters getDeserializedUserParameters(SharedPreferences preferences) throws Exception {
        String serializedUserValues = getSerializedUserParameter(preferences, USER_PARAMETERS_KEY);
        // An empty stored string is treated like a missing key.
        if(!Toolkit.valueNotEmpty(serializedUserValues)) throw new NullPointerException();
        return UserParameters.deserializeParameters(serializedUserValues);
    }

    private static UserUnits getDeserializedUserUnits(SharedPreferences preferences) throws Exception {
        String serializedUserUnits = getSerializedUserParameter(preferences, USER_UNITS_KEY);
        if(!Toolkit.valueNotEmpty(serializedUserUnits)) throw new NullPointerException();
        return UserUnits.deserializeUnits(serializedUserUnits);
    }

    private static UserPlan getDeserializedUserPlan(SharedPreferences preferences) throws Exception {
        String serializedUserValues = getSerializedUserParameter(preferences, USER_PLAN_KEY);
        // Unlike units and parameters, an empty plan string gives null instead of throwing.
        return Toolkit.valueNotEmpty(serializedUserValues) ? UserPlan.deserializePlan(serializedUserValues) : null;
    }

    private static String getSerializedUserParameter(SharedPreferences preferences, String key) {
        // Absence is signalled by NullPointerException, so the "" default below is only used if
        // the key disappears between the two calls.
        if(!preferences.contains(key)) throw new NullPointerException();
        return preferences.getString(key, "");
    }
	
	private static void loadUnitLabels(Context context) {
        // Labels are read from the context's string resources once and stay cached until
        // clearLanguageData nulls them.
        if(UNIT_LABELS == null) {
            int count = UNITS_IDS.length;
            UNIT_LABELS = new String[count];
            for(int i=0; i<count; i++) {
                UNIT_LABELS[i] = context.getString(UNITS_IDS[i]);
            }
        }
	}

	
	/* === SETTERS === */

    public static void saveUserValues(Context context, UserUnits userValues) {
        // The preference is committed before the cache is updated. commit's result is ignored.
        storeSerializedPreference(context, userValues, USER_UNITS_KEY);
        USER_UNITS = userValues;
    }

    public static void saveUserPlan(Context context, UserPlan userPlan) {
        storeSerializedPreference(context, userPlan, USER_PLAN_KEY);
        USER_PLAN = userPlan;
    }

    public static void removeUserPlan(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // With the key removed, a later loadValues throws on it and keeps whatever USER_PLAN
        // holds, which is null from here.
        editor.remove(USER_PLAN_KEY);
        editor.commit();
        USER_PLAN = null;
    }

    public static void saveUserParameters(Context context, UserParameters userParameters) {
        storeSerializedPreference(context, userParameters, USER_PARAMETERS_KEY);
    }

    private static void storeSerializedPreference(Context context, SerializableData data, String key) {
        SharedPreferences preferences = getPreferences(context);
        String serializedUserValues = data.serialize();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, serializedUserValues);
        editor.commit();
    }

    /**
     * Returns true when the parameters key is missing or unreadable, or holds an empty string.
     */
    public static boolean userParametersAreUndefined(SharedPreferences preferences) {
        boolean result = true;
        try{
            String serializedUserValues = getSerializedUserParameter(preferences, USER_PARAMETERS_KEY);
            result =  Toolkit.valueIsEmpty(serializedUserValues);
        } catch(Exception ignored) {}
        return result;
    }

    public static SharedPreferences getPreferences(Context context) {
        // The file and the context come from SharedContextManagerCore, not from
        // USER_PREFERENCE_FILE. MODE_MULTI_PROCESS makes Android re-check the file for changes
        // made by other processes.
        Context sharedContext = SharedContextManagerCore.getMainContext(context);
        String preferencesFile = SharedContextManagerCore.getPreferencesFile();
        return sharedContext.getSharedPreferences(preferencesFile, Context.MODE_MULTI_PROCESS);
    }

    public static void removeAllData(Context context) {
        // The database is finalized before its file is deleted. Any exception ends the removal
        // silently, and the cached static values are not reset.
        Database.finalizeDatabase();
        try{
            File databaseFile = SharedContextManagerCore.getMainContext(context).getDatabasePath(DatabaseCore.FILENAME);
            databaseFile.delete();
            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }catch(Exception ignored) {}
    }

    public static void recalculateUserPlan(Context context, UserUnits userValues, boolean toKg) {
        // This does nothing without a cached plan. The plan is converted in place and then saved,
        // which also updates the cache.
        if(userPlanPresent()) {
            UserPlan userPlan = getUserPlan();
            userPlan.recalculateUnits(userValues, toKg);
            saveUserPlan(context, userPlan);
        }
    }

}
