package com.mivinex.topaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;
import com.mivinex.topaz.ui.support.SupportActivity;
import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 14: the usage dashboard and the support chat, each opened from the dashboard's menu. */
public class UsageSupportJobsTest extends AppTest {
    /**
     * Every screen opened through open(), so endScreens can end each one after the test.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Ends this test's screens, so that a later change of the night mode does not re-create them. */
    @After
    public void endScreens() {
        for (ActivityController<? extends Activity> controller : started) {
            // Screens the test already ended are skipped, so each is destroyed at most once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        started.add(controller);
        T activity = controller.setup().get();
        // The condition always holds; the call is made for the wait itself, not as a check.
        waitFor(() -> true);
        return activity;
    }

    private static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        // A one-element array lets the lambda keep the Intent it read, since a lambda captures
        // only effectively final locals.
        Intent[] next = new Intent[1];
        // Each call takes the next started activity off the queue, so Intents for other screens
        // are read and dropped until one for this screen comes.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** The Intent the dashboard's menu item sends, the dashboard opened as the log-in opens it. */
    private Intent fromDashboardMenu(String username, int item, Class<? extends Activity> screen) {
        Intent toDashboard = new Intent(app(), DashboardActivityArrangify.class)
                .putExtra("username", username).putExtra("role", "titanium");
        DashboardActivityArrangify dashboard = open(DashboardActivityArrangify.class, toDashboard);
        shadowOf(dashboard).clickMenuItem(item);
        Intent intent = nextStarted(dashboard, screen);
        // The menu item passes the logged-in username on to the screen it opens.
        assertEquals(username, intent.getStringExtra("username"));
        return intent;
    }

    private static void fill(File folder, int bytes) throws Exception {
        // A file of that many zero bytes, so the account folder holds exactly that size.
        Files.write(new File(folder, "file.bin").toPath(), new byte[bytes]);
    }

    private static List<String> labels(AppCompatSpinner spinner) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // A null convertView builds a new row for each entry, so no row is shared between
            // labels.
            labels.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString());
        }
        return labels;
    }

    /** Chooses a spinner entry and returns the usage row shown for it. */
    private static View choose(UsageDashboardActivity usage, int position, String driveName) {
        ((AppCompatSpinner) usage.findViewById(R.id.activeAccountsSpinner)).setSelection(position);
        ListView rows = usage.findViewById(R.id.usageChartListView);
        // Right after setSelection the old row can still be shown, so the wait is for the row of
        // this drive.
        waitFor(() -> rows.getAdapter().getCount() == 1
                && text(rows.getAdapter().getView(0, null, rows), R.id.driveName).equals(driveName));
        return rows.getAdapter().getView(0, null, rows);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void usageShowsTheBytesInEachAccountFolderAndTheirSum() throws Exception {
        signUp("use-sum", "password1");
        String gdrive1 = backend.linkAccount("use-sum", "gdrive");
        String gdrive2 = backend.linkAccount("use-sum", "gdrive");
        String box = backend.linkAccount("use-sum", "box");
        // box2 is linked but left empty.
        String box2 = backend.linkAccount("use-sum", "box");
        fill(backend.accountFolder("use-sum", gdrive1), 1500);
        fill(backend.accountFolder("use-sum", gdrive2), 2500);
        fill(backend.accountFolder("use-sum", box), 700);

        UsageDashboardActivity usage = open(UsageDashboardActivity.class,
                fromDashboardMenu("use-sum", R.id.usageSummary, UsageDashboardActivity.class));
        AppCompatSpinner spinner = usage.findViewById(R.id.activeAccountsSpinner);
        waitFor(() -> spinner.getAdapter() != null);
        // The accounts come first in the order they were linked, then the aggregate views.
        assertEquals(Arrays.asList(gdrive1, gdrive2, box, box2, "All GDrive", "All Box", "All Drives"), labels(spinner));

        View row = choose(usage, 0, gdrive1);
        // 1500 bytes shows as 1.5 kB. The limit of 16106127360 bytes per account, DEFAULT_MAX in
        // the backend, shows as 16.1 GB, so sizes are in units of 1000.
        assertEquals("1.5 kB/16.1 GB used", text(row, R.id.usageText));
        row = choose(usage, 2, box);
        // Under 1000 bytes the size stays in bytes.
        assertEquals("700 B/16.1 GB used", text(row, R.id.usageText));
        assertEquals(R.drawable.box, shadowOf(row.findViewById(R.id.driveLogo).getBackground()).getCreatedFromResId());
        row = choose(usage, 4, "allGdrive");
        // allGdrive adds both gdrive folders, 1500 + 2500 = 4000 bytes (4.0 kB), and two limits, 2
        // × 16106127360 = 32212254720 bytes (32.2 GB). The Box accounts are not counted.
        assertEquals("4.0 kB/32.2 GB used", text(row, R.id.usageText));
    }

    @Test
    public void usageToastsARefusedAnswerAndLogsInAgainWhenTheSessionHasExpired() {
        signUp("use-exp", "password1");
        String gdrive = backend.linkAccount("use-exp", "gdrive");
        backend.linkAccount("use-exp", "dropbox");
        Intent intent = fromDashboardMenu("use-exp", R.id.usageSummary, UsageDashboardActivity.class);
        UsageDashboardActivity usage = open(UsageDashboardActivity.class, intent);
        AppCompatSpinner spinner = usage.findViewById(R.id.activeAccountsSpinner);
        waitFor(() -> spinner.getAdapter() != null);
        choose(usage, 0, gdrive);

        // the session ends: the next usage answer is a refusal
        CookieHandler.setDefault(new CookieManager());
        // Choosing another drive makes the screen send a new usage request.
        spinner.setSelection(1);
        waitFor(() -> app().getString(R.string.drive_usage_error).equals(ShadowToast.getTextOfLatestToast()));

        // opened again without a session and nothing remembered: the account pages take its place
        UsageDashboardActivity loggedOut = open(UsageDashboardActivity.class, intent);
        waitFor(() -> loggedOut.findViewById(R.id.horizontalViewPager) != null);

        // and with the remembered credentials: it logs in again and opens the dashboard
        app().getSharedPreferences(app().getString(R.string.login_pref_name), Context.MODE_PRIVATE).edit()
                .putString("username", "use-exp").putString("password", "password1").apply();
        // The same Intent as before; this time the stored login lets the screen log in again.
        Intent dashboard = nextStarted(open(UsageDashboardActivity.class, intent), DashboardActivityArrangify.class);
        assertEquals("use-exp", dashboard.getStringExtra("username"));
        // The role comes from the new login, so it is the signed-up "basic" and not the "titanium"
        // the first dashboard Intent carried.
        assertEquals("basic", dashboard.getStringExtra("role"));
    }

    @Test
    public void supportChatShowsTheConversationAndSendsAMessage() {
        signUp("sup-chat", "password1");
        // The answer is added before the chat opens, so the first load shows exactly one row.
        backend.supportReply("sup-chat", "How can we help?");
        SupportActivity chat = open(SupportActivity.class, fromDashboardMenu("sup-chat", R.id.support, SupportActivity.class));
        ListView list = chat.findViewById(R.id.supportListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        EditText input = chat.findViewById(R.id.chatText);
        input.setText("My files are gone");
        chat.findViewById(R.id.sendChat).performClick();
        // Both the new row and the emptied input show that the message was sent.
        waitFor(() -> list.getAdapter().getCount() == 2 && input.getText().length() == 0);

        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // The row is the entry time, in the form yyyy-MM-dd HH:mm:ss, then a newline, then the
        // text.
        assertTrue(row.getText().toString(), row.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nHow can we help\\?"));
        // The mask drops the vertical bits and keeps only start or end.
        assertEquals(Gravity.END, row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // the user's own message, in a row the list recycles from the support answer's
        row = (TextView) list.getAdapter().getView(1, row, list);
        assertTrue(row.getText().toString(), row.getText().toString().endsWith("\nMy files are gone"));
        assertEquals(Gravity.START, row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // The row is recycled from the support answer's, so no background from that row may stay.
        assertNull(row.getBackground());
    }
}
