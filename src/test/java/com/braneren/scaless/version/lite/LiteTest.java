/*
 * Robolectric tests of the lite build's limits. Pro-only rows on the settings screen open the
 * get-pro dialog. Its buy button opens the pro package's market page only when an activity can
 * take the link. Ad loading is checked by swapping the AsyncTask executor. Queued tasks let the
 * test read the JSON request sent to the ad server and count one request per resume, while inline
 * tasks let the interstitial timing test run synchronously. The executor is restored after each
 * test.
 */
package com.braneren.scaless.version.lite;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.Scaless;
import com.braneren.scaless.main.MainActivity;
import com.braneren.scaless.settings.Settings;
import com.braneren.scaless.user.UserManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiteTest extends AppTestBase {

    /**
     * One hour in milliseconds, used to move the stored last-interstitial time back.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @After
    public void backgroundTasksAsBefore() {
        // A null override puts back the default executor, so queued or inline execution does not
        // carry over into other tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void proFeaturesOfferTheProVersion() throws Exception {
        storeUserParameters();
        MainActivity main = launch(MainActivity.class);
        assertTrue(shadowOf(main).clickMenuItem(5));
        Settings settings = (Settings) follow(main);
        // From here the shadow application checks that a started intent resolves to an activity,
        // so the market link has no handler until this is turned off again.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        click(settings, R.id.settings_export);
        View dialog = dialogView(settings, GetProDialog.TAG);
        assertEquals(string(R.string.get_pro_title), text(dialog, R.id.dialog_title));
        assertEquals(string(R.string.button_cancel), text(dialog, R.id.button_no));
        click(dialog.findViewById(R.id.button_no));
        assertNull(dialogView(settings, GetProDialog.TAG));
        // Each of the three backup rows is also pro-only and opens the same dialog, which its
        // cancel button dismisses.
        for (int row : new int[] {R.id.settings_backup_store, R.id.settings_backup_restore, R.id.settings_backup_transfer}) {
            click(settings, row);
            click(dialogView(settings, GetProDialog.TAG).findViewById(R.id.button_no));
        }

        // No market app: Get Pro closes the dialog and nothing opens.
        click(settings, R.id.settings_export);
        click(dialogView(settings, GetProDialog.TAG).findViewById(R.id.button_yes));
        assertNull(dialogView(settings, GetProDialog.TAG));
        assertNull(shadowOf(settings).getNextStartedActivity());
        // An app that takes any link gets the pro version's page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(settings, R.id.settings_export);
        click(dialogView(settings, GetProDialog.TAG).findViewById(R.id.button_yes));
        // The link is the market details page of the pro package, not of this app's own package as
        // in the rate row.
        assertEquals("market://details?id=com.braneren.scalesspro", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void eachResumeAsksTheAdServerThenHidesTheAds() throws Exception {
        final List<Runnable> tasks = new ArrayList<>();
        // Each AsyncTask handed to the executor is queued instead of run, so the test controls
        // when the ad request goes out.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        storeUserParameters();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();

        // Launching and idling yields exactly one queued ad task.
        assertEquals(1, tasks.size());
        // The request is a JSON string holding the screen density bucket (ldpi, from the config
        // qualifier), the locale, the market and the versionCode.
        JSONObject request = (JSONObject) JSONValue.parse(adRequest(tasks.get(0)));
        assertEquals("ldpi", request.get("dpi"));
        assertEquals(Locale.getDefault().toString(), request.get("language"));
        assertEquals("google", request.get("market"));
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode, request.get("version"));
        // No server answers; the default order asks AdMob, and the small screen makes room for its banner.
        tasks.get(0).run();
        // Runs only the first main-looper task that the finished request posted, which catches the
        // moment the summary is hidden for the banner; the later idle runs the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.GONE, main.findViewById(R.id.graph_summary).getVisibility());
        // AdMob has no ad and nothing is left to try: no ad shows and the summary comes back.
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.graph_summary).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adCustomView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ad_container).getVisibility());

        controller.pause().resume();
        // Each resume sends a new request, which gives a second queued task.
        assertEquals(2, tasks.size());
    }

    @Test
    public void anInterstitialComesOnlyWhenItsTimeHasCome() throws Exception {
        // Background tasks run inline on the caller, so the ad logic completes within each click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The first launch delays interstitials by 72 hours.
        shadowOf(launch(Scaless.class)).getNextStartedActivity();
        // Scaless was launched above only for its first-launch effect; the stored parameters then
        // let MainActivity open directly.
        storeUserParameters();
        MainActivity main = launch(MainActivity.class);

        addWeight(main);
        assertNull(interstitial(main));

        lastInterstitial(System.currentTimeMillis() - 11 * HOUR);
        addWeight(main);
        assertNull(interstitial(main));

        // The threshold lies between 11 hours and 12 hours plus a minute: only this third save
        // creates an interstitial.
        lastInterstitial(System.currentTimeMillis() - 12 * HOUR - 60000);
        addWeight(main);
        assertNotNull(interstitial(main));
    }

    /** The request the app handed to its ad download task. */
    private static String adRequest(Runnable task) {
        // The queued Runnable is an inner-class object of the AsyncTask, and this$0 is its
        // reference to that outer AsyncTask. The task's worker keeps the arguments given to
        // execute, and the first argument is the request.
        Object asyncTask = ReflectionHelpers.getField(task, "this$0");
        Object[] params = ReflectionHelpers.getField(ReflectionHelpers.getField(asyncTask, "mWorker"), "mParams");
        return (String) params[0];
    }

    private static void addWeight(MainActivity main) {
        // The first child of the new-entries row opens the weight entry dialog; the test checks
        // for an interstitial after saving 80.
        click(((ViewGroup) main.findViewById(R.id.new_entries)).getChildAt(0));
        View dialog = dialogView(main, "entryDialog");
        ((EditText) dialog.findViewById(R.id.entry_weight)).setText("80");
        click(dialog.findViewById(R.id.button_save));
    }

    private static Object interstitial(MainActivity main) {
        // Read by reflection; it is null while no interstitial has been created.
        return ReflectionHelpers.getField(main, "interstitialAd");
    }

    private static void lastInterstitial(long time) {
        // Stores a time in milliseconds under "interstitial_interval", and the tests treat that
        // value as the moment of the last interstitial.
        UserManager.getPreferences(RuntimeEnvironment.getApplication()).edit().putLong("interstitial_interval", time).commit();
    }

}
