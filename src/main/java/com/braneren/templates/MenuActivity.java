package com.braneren.templates;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.braneren.scaless.R;
import com.braneren.scaless.alerts.Alerts;
import com.braneren.scaless.badges.Badges;
import com.braneren.scaless.charts.Charts;
import com.braneren.scaless.main.MainActivityCore;
import com.braneren.scaless.settings.SettingsCore;
import com.braneren.scaless.statistics.Statistics;
import com.braneren.scaless.wizards.plan.PlanWizard;

/**
 * Screen with the app's navigation menu: main screen, charts, statistics, goal, alerts,
 * settings and badges. A screen other than the main one closes when another is opened from the
 * menu.
 */
public abstract class MenuActivity extends DefaultActivity {

    private static final int MENU_MAIN = 0;
    private static final int MENU_CHARTS = 1;
    private static final int MENU_STATISTICS = 2;
    private static final int MENU_GOAL = 3;
    private static final int MENU_ALERTS = 4;
    private static final int MENU_SETTINGS = 5;
    private static final int MENU_BADGES = 6;

    /**
     * Labels in the order of the item ids above.
     */
    private static final int[] MENU_LABELS = {R.string.menu_main, R.string.menu_charts, R.string.menu_statistics,
            R.string.menu_goal, R.string.menu_alerts, R.string.menu_settings, R.string.menu_badges};

    public static Intent getPlanWizardIntent(Context context) {
        return new Intent(context, PlanWizard.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        for (int i = 0; i < MENU_LABELS.length; i++) {
            menu.add(0, i, i, MENU_LABELS[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = getMenuIntent(item.getItemId());

        if (intent == null) {
            return super.onOptionsItemSelected(item);
        }

        navigateTo(intent);
        return true;
    }

    private Intent getMenuIntent(int itemId) {

        switch (itemId) {
            case MENU_MAIN: return new Intent(this, MainActivityCore.getTargetClass());
            case MENU_CHARTS: return new Intent(this, Charts.class);
            case MENU_STATISTICS: return new Intent(this, Statistics.class);
            case MENU_GOAL: return getPlanWizardIntent(this);
            case MENU_ALERTS: return new Intent(this, Alerts.class);
            case MENU_SETTINGS: return new Intent(this, SettingsCore.getTargetClass());
            case MENU_BADGES: return new Intent(this, Badges.class);
            default: return null;
        }
    }

    private void navigateTo(Intent intent) {

        // Picking the current screen leaves it as it is.
        String targetClass = intent.getComponent().getClassName();
        if (targetClass.equals(getClass().getName())) {
            return;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // The main screen stays below the others, which back and logout bring forward again.
        if (getClass() != MainActivityCore.getTargetClass()) {
            finish();
        }
    }
}
