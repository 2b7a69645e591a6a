/*
 * Tests how UserManager keeps user parameters, units and the plan in SharedPreferences. One test
 * saves all three and simulates a new process. It then reloads and checks both the values and the
 * derived fields, removes the plan, and checks that the removal also survives a reload. The other
 * test writes unusable strings under the stored keys and checks that loading keeps the defaults.
 */
package com.braneren.scaless.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.user.objects.UserParameters;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.user.objects.UserUnits;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserManagerTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValuesAreReadBackInANewProcess() throws Exception {
        UserParameters parameters = new UserParameters();
        parameters.birthdate = 1990;
        parameters.genderIsFemale = false;
        parameters.setHeight(182f);
        UserManager.saveUserParameters(context, parameters);
        UserUnits units = new UserUnits();
        units.unitIsKg = false;
        UserManager.saveUserValues(context, units);
        UserPlan plan = new UserPlan();
        plan.startWeight = 200;
        plan.finishWeight = 180;
        plan.startDate = "2026-12-01";
        plan.finishDate = "2027-01-01";
        UserManager.saveUserPlan(context, plan);

        // Every read below comes after freshProcess and loadValues, so it checks what was
        // persisted, not the objects just saved.
        freshProcess();
        UserManager.loadValues(context);

        UserParameters read = UserManager.getUserParameters(context);
        assertEquals(1990, read.birthdate);
        assertFalse(read.genderIsFemale);
        assertEquals(182f, read.heightCm, 0.001f);
        // heightFt is derived from the centimetres: 182 cm is about 71.65 in, which gives 5 whole
        // feet.
        assertEquals(5, read.heightFt);
        assertFalse(UserManager.unitIsKg());
        // Only unitIsKg was set to false; the length unit keeps its default, centimetres.
        assertTrue(UserManager.unitIsCm());
        assertEquals(180f, UserManager.getClonedUserPlan().finishWeight, 0f);
        assertEquals("2027-01-01", UserManager.getUserPlan().finishDate);
        assertFalse(UserManager.userParametersAreUndefined(UserManager.getPreferences(context)));

        UserManager.removeUserPlan(context);
        freshProcess();
        UserManager.loadValues(context);
        // The removal is persisted: after another reload there is no plan at all.
        assertNull(UserManager.getUserPlan());
    }

    @Test
    public void unreadableValuesFallBackToDefaults() {
        SharedPreferences.Editor editor = UserManager.getPreferences(context).edit();
        editor.putString("userparameters", "not serialized");
        // Neither stored value is usable; the asserts below show that loadValues then keeps the
        // defaults for both parameters and units.
        editor.putString("uservalues", "bm90IGFuIG9iamVjdA==");
        editor.commit();

        UserManager.loadValues(context);

        // The defaults after a failed read are a 170 cm height, kilograms, centimetres and a "kg"
        // weight label.
        assertEquals(170f, UserManager.getUserParameters(context).heightCm, 0f);
        assertTrue(UserManager.unitIsKg());
        assertTrue(UserManager.unitIsCm());
        assertEquals("kg", UserManager.getWeightUnitLabel());
    }
}
