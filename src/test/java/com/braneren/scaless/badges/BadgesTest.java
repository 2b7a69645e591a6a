/*
 * Exercises the badges screen opened from the main menu, after openBadges stores a 60-day plan
 * from 80 to 70 kg, today's 78 kg weighing and a badge. The first test reads the plan's target
 * text and checks marker positions after a real draw of the chart. It also opens the badge dialog
 * by tap and by context menu, then removes the badge. The second test follows the share buttons to
 * their intents and the PNG they attach. It then makes sharing fail twice, once with no activity
 * to receive it and once with a file-size limit of zero on the test process.
 */
package com.braneren.scaless.badges;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braneren.scaless.AppTestBase;
import com.braneren.scaless.R;
import com.braneren.scaless.database.sub.DatabaseBadges;
import com.braneren.scaless.database.sub.DatabaseEntries;
import com.braneren.scaless.main.MainActivity;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserPlan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets the chart actually draw into a bitmap, which the marker positions depend
 * on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgesTest extends AppTestBase {

    @Test
    public void badgesShowThePlanProgressAndTheEarnedBadges() throws Exception {
        Badges badges = openBadges();
        View screen = badges.getWindow().getDecorView();
        // A 10 kg loss from 80 to 70 over 60 days, from 30 days ago to 30 days ahead.
        assertEquals(string(R.string.badge_current_target) + " -10 kg/60 " + string(R.string.weight_weekly_change_total_rate),
                text(screen, R.id.badge_current_target));
        assertEquals("78 kg", text(screen, R.id.badge_marker_today_value));

        // Drawn, the chart reports its points and the markers move there: today is halfway.
        View chart = ((ViewGroup) badges.findViewById(R.id.badge_chart_wrapper)).getChildAt(0);
        // Draws the chart into a bitmap of its own size. Idling then lets the markers move to the
        // points the chart reports.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        float start = center(badges, R.id.badge_marker_start);
        float finish = center(badges, R.id.badge_marker_finish);
        // Today is day 30 of the plan's 60, so today's marker centre should sit half way between
        // the start and finish centres, within 0.03.
        assertEquals(0.5f, (center(badges, R.id.badge_marker_today) - start) / (finish - start), 0.03f);

        ListView list = badges.getListView();
        assertEquals(1, list.getCount());
        View dialog = tap(badges);
        // The badge matches the plan start at 80 kg and today's 78 kg: -2 kg over the 30 days
        // since the plan began.
        assertEquals("-2 kg", text(dialog, R.id.badge_weight));
        assertEquals("30 days", text(dialog, R.id.badge_length));
        click(dialog.findViewById(R.id.button_close));

        // Context menu item 0 opens the same badge dialog, and item 1 asks to remove the badge.
        contextMenu(list, 0);
        assertEquals("-2 kg", text(dialogView(badges, BadgeDialog.TAG), R.id.badge_weight));
        click(dialogView(badges, BadgeDialog.TAG).findViewById(R.id.button_close));

        contextMenu(list, 1);
        View confirmation = dialogView(badges, "removeBadge");
        assertEquals(string(R.string.badge_remove_title), text(confirmation, R.id.dialog_title));
        click(confirmation.findViewById(R.id.button_yes));
        // The list reloads from the database.
        assertEquals(0, list.getCount());
        // With the list empty, its empty wrapper is shown with the empty text.
        assertEquals(View.VISIBLE, badges.findViewById(R.id.list_view_empty_wrapper).getVisibility());
        assertEquals(string(R.string.badge_list_empty), text(screen, android.R.id.empty));
    }

    @Test
    public void aBadgeIsSharedAsAPicture() throws Exception {
        Badges badges = openBadges();
        View dialog = tap(badges);

        click(dialog.findViewById(R.id.social_share));
        // getNextStartedActivity pops the intent, so each call sees only the latest share.
        Intent shared = shadowOf(badges).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("image/png", shared.getType());
        assertEquals(string(R.string.badge_social_text), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is written as a file URI into a "scaless" folder under external storage.
        // Decoding its bytes shows it is a real PNG.
        assertEquals("file", picture.getScheme());
        File file = new File(picture.getPath());
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "scaless"), file.getParentFile());
        byte[] png = Files.readAllBytes(file.toPath());
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);
        // The Facebook button targets that app's package and attaches the same file URI.
        click(dialog.findViewById(R.id.social_facebook));
        shared = shadowOf(badges).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals(picture, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // No app installed to share with.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(dialog.findViewById(R.id.social_share));
        assertEquals(string(R.string.export_email_error), latestToast());
        click(dialog.findViewById(R.id.social_gplus));
        assertEquals(string(R.string.badge_share_application_error), latestToast());

        // A disk that takes no more bytes: a new picture file is made but not written.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // Deleting the picture makes the next share create a new file.
        assertTrue(file.delete());
        try {
            fileSizeLimit("0");
            click(dialog.findViewById(R.id.social_share));
        } finally {
            // The limit is restored in finally so later writes by this JVM are not cut off.
            fileSizeLimit("unlimited");
        }
        assertEquals(string(R.string.badge_share_file_error), latestToast());
        assertNull(shadowOf(badges).getNextStartedActivity());
    }

    /**
     * With a plan from 30 days ago to 30 days ahead (80 to 70 kg), 78 kg today and one badge,
     * opens the badges from the main screen's menu.
     */
    private static Badges openBadges() throws Exception {
        storeUserParameters();
        UserPlan plan = new UserPlan();
        plan.startDate = day(-30);
        plan.finishDate = day(30);
        plan.startWeight = 80;
        plan.finishWeight = 70;
        UserManager.saveUserPlan(RuntimeEnvironment.getApplication(), plan);
        MainActivity main = launch(MainActivity.class);
        // The 78 kg weighing is stored with the current time, so it is today's value on the
        // screen.
        DatabaseEntries.insertEntry(new EntryWeight(78f, true).getEntryCV(main));
        DatabaseBadges.saveUserPlan(DatabaseEntries.getMostRecentWeightEntry(), plan);

        // Menu item 6 must be handled, and it starts the Badges activity.
        assertTrue(shadowOf(main).clickMenuItem(6));
        return (Badges) follow(main);
    }

    private static View tap(Badges badges) {
        ListView list = badges.getListView();
        // Clicks the first row through the list, as a user tap would. The badge dialog is then
        // found by its tag.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        return dialogView(badges, BadgeDialog.TAG);
    }

    /** Long-presses the first row and picks the context menu item. */
    private static void contextMenu(ListView list, int item) {
        assertTrue(list.getChildAt(0).performLongClick());
        idle();
        // The context menu appears as an AlertDialog. The row view for the wanted item is built
        // from its adapter so the click can be performed on it.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        idle();
    }

    private static void fileSizeLimit(String limit) throws Exception {
        String pid = Long.toString(ProcessHandle.current().pid());
        // Runs the prlimit tool on this JVM's own process id to set its file-size limit. The test
        // fails unless the command exits with 0.
        Process process = new ProcessBuilder("prlimit", "--pid", pid, "--fsize=" + limit + ":").inheritIO().start();
        assertEquals(0, process.waitFor());
    }

    private static float center(Badges badges, int id) {
        View marker = badges.findViewById(id);
        // The horizontal centre in the parent's coordinates, so different markers can be compared.
        return marker.getLeft() + marker.getWidth() / 2f;
    }

}
