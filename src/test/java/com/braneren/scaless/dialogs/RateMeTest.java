/*
 * Walks the rate-me prompt through its life by restarting the app and rewriting the stored
 * reminder date between starts. The first launcher start only records today as the reminder. A
 * reminder three days old brings the prompt on the next launcher start. "Later" resets the
 * reminder to today, while "now" and "never" both store "-1", after which no start shows the
 * prompt. The private helpers share one SharedPreferences object from UserManager and find the
 * prompt through its dialog tag.
 */
package com.braneren.scaless.dialogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.Scaless;
import com.braneren.scaless.main.MainActivity;
import com.braneren.scaless.user.UserManager;
import com.braneren.toolkit.DateToolkit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RateMeTest extends AppTestBase {

    @Test
    public void thePromptComesThreeDaysAfterTheFirstStart() throws Exception {
        storeUserParameters();
        // The first start sets the reminder to today without showing the prompt.
        assertNull(prompt(start()));
        assertEquals(DateToolkit.getCurrentDate(), reminder());
        // Two days is not enough, so the next start is still silent.
        remindedDaysAgo(2);
        assertNull(prompt(start()));
        remindedDaysAgo(3);
        // Only a start from the launcher asks.
        assertNull(prompt(launch(MainActivity.class)));

        MainActivity main = start();
        // "Later" closes the prompt, starts no activity and moves the reminder to today, so the
        // next start is silent again.
        click(prompt(main).findViewById(R.id.rateme_later));
        assertNull(prompt(main));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(DateToolkit.getCurrentDate(), reminder());
        assertNull(prompt(start()));

        remindedDaysAgo(3);
        main = start();
        click(prompt(main).findViewById(R.id.rateme_now));
        // "Now" opens the store page for the app as an ACTION_VIEW intent with a market: link.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.braneren.scaless", market.getDataString());
        // "-1" in the reminder stops every later prompt, as the next start shows.
        assertEquals("-1", reminder());
        assertNull(prompt(start()));

        remindedDaysAgo(3);
        // "Never" ends the prompt the same way as "now", also storing "-1".
        click(prompt(start()).findViewById(R.id.rateme_never));
        assertEquals("-1", reminder());
        assertNull(prompt(start()));
    }

    /** Starts the app from the launcher. */
    private static MainActivity start() throws Exception {
        // The launcher activity hands over to the next activity, which the cast expects to be
        // MainActivity.
        return (MainActivity) follow(launch(Scaless.class));
    }

    private static View prompt(MainActivity main) {
        // Null when no dialog with the rate-me tag is showing, which the assertNull checks rely
        // on.
        return dialogView(main, RateMeDialog.TAG);
    }

    private static String reminder() {
        // Null when the key has never been written; the test reads it only after a start has set
        // it.
        return preferences().getString("rateme_reminder", null);
    }

    private static void remindedDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // The date is written in the DateToolkit string form the app compares against, and
        // commit() writes it before the next start reads it.
        preferences().edit().putString("rateme_reminder", DateToolkit.getDateStringFromCalendar(calendar)).commit();
    }

    private static SharedPreferences preferences() {
        return UserManager.getPreferences(RuntimeEnvironment.getApplication());
    }
}
