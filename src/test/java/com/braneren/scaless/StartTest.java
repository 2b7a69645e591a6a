/*
 * Checks start-up routing and menu navigation by launching real activities under Robolectric, each
 * test starting from the fresh state AppTestBase sets up. The first two tests cover the splash
 * route with and without stored user parameters. The third walks the menu from the main screen,
 * then saves a plan to show how Badges and the plan wizard change with it.
 */
package com.braneren.scaless;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braneren.scaless.alerts.Alerts;
import com.braneren.scaless.badges.Badges;
import com.braneren.scaless.charts.Charts;
import com.braneren.scaless.database.sub.DatabaseBadges;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.main.MainActivity;
import com.braneren.scaless.settings.Settings;
import com.braneren.scaless.statistics.Statistics;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;
import com.braneren.scaless.wizards.parameters.ParametersWizard;
import com.braneren.scaless.wizards.plan.PlanWizard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchOpensTheParametersWizardWithTheUnitsDialog() throws Exception {
        // With no parameters stored, the splash finishes during create after starting the wizard.
        Activity splash = launch(Scaless.class);
        assertTrue(splash.isFinishing());

        Activity wizard = follow(splash);

        assertTrue(wizard instanceof ParametersWizard);
        // The default of -1 tells a missing extra apart from display mode 0.
        assertEquals(0, wizard.getIntent().getIntExtra("displayMode", -1));
        assertFalse(wizard.isFinishing());
        // dialogView returns null when no dialog carries the tag, and the next line then fails
        // with a NullPointerException.
        View unitsDialog = dialogView((ParametersWizard) wizard, "unitsDialog");
        assertEquals(View.VISIBLE, unitsDialog.findViewById(R.id.wizard_unit_weight_kg).getVisibility());
    }

    @Test
    public void laterLaunchOpensTheMainScreen() throws Exception {
        storeUserParameters();

        Activity main = follow(launch(Scaless.class));

        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.new_entries));
    }

    @Test
    public void theMenuReachesEachScreen() throws Exception {
        storeUserParameters();
        MainActivity main = launch(MainActivity.class);
        // A weight entry of 80 lets the badge saved below take it as the most recent weight.
        DatabaseEntries.insertEntry(new EntryWeight(80f, true).getEntryCV(main));

        // The menu item ids match MenuActivity's order: 1 charts, 2 statistics, 3 goal, 4 alerts,
        // 5 settings, 6 badges.
        assertEquals(Charts.class, open(main, 1).getClass());
        assertEquals(Statistics.class, open(main, 2).getClass());
        assertEquals(PlanWizard.class, open(main, 3).getClass());
        assertEquals(Alerts.class, open(main, 4).getClass());
        assertEquals(Settings.class, open(main, 5).getClass());
        // A reached goal leaves its badge and no plan: Badges shows the earned list alone.
        UserPlan plan = new UserPlan();
        plan.startDate = "2026-12-01";
        plan.finishDate = "2027-01-01";
        plan.startWeight = 80;
        plan.finishWeight = 75;
        // The plan goes only to the badge table, not to UserManager, so Badges finds no current
        // plan and hides its chart.
        DatabaseBadges.saveUserPlan(DatabaseEntries.getMostRecentWeightEntry(), plan);
        Activity badges = open(main, 6);
        assertEquals(Badges.class, badges.getClass());
        assertEquals(1, ((Badges) badges).getListView().getCount());
        assertFalse(badges.findViewById(R.id.badge_chart_wrapper).isShown());
        // The main screen stays open below the others; picking it again changes nothing.
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(0);
        // Each earlier follow consumed its started intent, so null here shows that the click on
        // the current screen started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the plan is the user's current plan, Badges shows its chart wrapper.
        UserManager.saveUserPlan(RuntimeEnvironment.getApplication(), plan);
        Activity charts = open(main, 1);
        // Opening from charts, not main, shows that a non-main screen finishes when the menu
        // leaves it.
        badges = open(charts, 6);
        assertTrue(badges.findViewById(R.id.badge_chart_wrapper).isShown());
        // Other screens close when the menu leaves them.
        assertTrue(charts.isFinishing());
        // The main screen comes back to the front.
        shadowOf(badges).clickMenuItem(0);
        Intent back = shadowOf(badges).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The reorder flag brings the existing main screen forward instead of creating a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // With a plan, Goal opens the plan wizard on the saved plan, which it edits or removes.
        Activity wizard = open(main, 3);
        assertEquals(PlanWizard.class, wizard.getClass());
        // The saved finish weight of 75 appears as "75", with no decimal part.
        assertEquals("75", text(wizard.getWindow().getDecorView(), R.id.plan_wizard_finish_weight));
    }

    /**
     * clickMenuItem returns true only when onOptionsItemSelected handled the item; follow then
     * launches the activity it started.
     */
    private static Activity open(Activity from, int menuItem) throws Exception {
        assertTrue(shadowOf(from).clickMenuItem(menuItem));
        return follow(from);
    }
}
