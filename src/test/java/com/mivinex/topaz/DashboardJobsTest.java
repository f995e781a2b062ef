package com.mivinex.topaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.main.MainWebview;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;
import com.mivinex.topaz.ui.main.MainActivityArrangify;
import com.mivinex.topaz.ui.support.SupportActivity;
import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard's jobs (issue 7): accounts, opening them, rename, remove, sort, menu, back, logout, session, crashes. */
@Config(qualifiers = "h1200dp")
public class DashboardJobsTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The Intent the start screen sends for a titanium user (MainActivityArrangify.openDashboard). */
    static Intent fromStart(String user) {
        return new Intent(app(), DashboardActivityArrangify.class).putExtra("username", user).putExtra("role", "titanium");
    }

    /** Starts the dashboard and waits until every request it sent has been answered. */
    static DashboardActivityArrangify open(Intent intent) {
        DashboardActivityArrangify dashboard = Robolectric.buildActivity(DashboardActivityArrangify.class, intent).setup().get();
        settle(dashboard);
        return dashboard;
    }

    /** Waits until the dashboard's request queue has delivered every answer. */
    static void settle(DashboardActivityArrangify dashboard) {
        // Volley keeps a request in this set until it finishes, so an empty set means every answer
        // has been delivered.
        waitFor(() -> pending(dashboard.requestQueue).isEmpty());
    }

    private static Set<?> pending(RequestQueue queue) {
        try {
            // Reads a private Volley field by name. If it is absent, the test fails with
            // IllegalStateException.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            return (Set<?>) current.get(queue);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void login(String user, String password) {
        // These stored credentials are what the start screen and an expired dashboard log in with
        // again.
        app().getSharedPreferences(app().getString(R.string.login_pref_name), 0).edit()
                .putString("username", user).putString("password", password).apply();
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Always true on the first check, so this only idles the main looper once.
        waitFor(() -> true); // the dialog hands the click on through its handler
    }

    /** The account names the list shows, top to bottom. */
    private static List<String> shownNames(DashboardActivityArrangify dashboard) {
        // Idles first, so a re-sort has been laid out before the rows are read.
        waitFor(() -> true);
        ListView list = dashboard.findViewById(R.id.accountsListView);
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are counted. The h1200dp screen is tall enough for every
        // account to get one.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.accountName)).getText().toString());
        }
        return names;
    }

    private static View row(DashboardActivityArrangify dashboard, String name) {
        ListView list = dashboard.findViewById(R.id.accountsListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.accountName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + shownNames(dashboard));
    }

    private static void assertOpens(Intent intent, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Extras come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    @Test
    public void launcherLogsInAndShowsWelcomeMessageAndAccounts() {
        signUp("dj-open", "password1");
        backend.setRole("dj-open", "titanium");
        String first = backend.linkAccount("dj-open", "gdrive");
        String second = backend.linkAccount("dj-open", "gsuite");
        // Linked last and then expired; the list keeps link order with the expired account at the
        // end.
        String expired = backend.linkAccount("dj-open", "onedrive");
        backend.setExpired("dj-open", expired, true);
        login("dj-open", "password1");

        MainActivityArrangify start = Robolectric.buildActivity(MainActivityArrangify.class).setup().get();
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the Intent. The start screen logs in with the stored
        // credentials and starts the dashboard.
        waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        DashboardActivityArrangify dashboard = open(next[0]);

        assertEquals("Welcome, dj-open", text(dashboard, R.id.textViewWelcome));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboardMessage).getVisibility());
        assertTrue(text(dashboard, R.id.dashboardMessage).startsWith("More storage and features"));
        assertEquals(Arrays.asList(first, second, expired), shownNames(dashboard));
        assertEquals(View.VISIBLE, row(dashboard, first).findViewById(R.id.openAccount).getVisibility());
        // An expired account offers re-authentication in place of opening it.
        assertEquals(View.GONE, row(dashboard, expired).findViewById(R.id.openAccount).getVisibility());
        assertEquals(View.VISIBLE, row(dashboard, expired).findViewById(R.id.reauthenticateAccount).getVisibility());
        // a live Google Drive and G Suite enable their group; one expired OneDrive leaves its group dimmed
        assertEquals(1.0f, dashboard.findViewById(R.id.allGdrive).getAlpha(), 0);
        assertEquals(0.5f, dashboard.findViewById(R.id.allOnedrive).getAlpha(), 0);
        // A group whose only account is expired is dimmed and does not react to clicks.
        assertFalse(dashboard.findViewById(R.id.allOnedrive).hasOnClickListeners());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openButtonsStartTheFileManager() {
        signUp("dj-files", "password1");
        for (String provider : new String[] {"gdrive", "onedrive", "dropbox", "box", "s3drive"}) {
            backend.linkAccount("dj-files", provider);
            // Linking twice per provider gives names such as "dropbox-1" and "dropbox-2".
            backend.linkAccount("dj-files", provider);
        }
        DashboardActivityArrangify dashboard = open(fromStart("dj-files"));

        row(dashboard, "dropbox-2").findViewById(R.id.openAccount).performClick();
        assertOpens(shadowOf(dashboard).getNextStartedActivity(), FileManagerActivityArrangify.class,
                "username", "dj-files", "role", "titanium", "accountName", "dropbox-2", "provider", "dropbox");
        int[] groups = {R.id.allGdrive, R.id.allOnedrive, R.id.allDropbox, R.id.allBox, R.id.allS3drive, R.id.allDrives};
        String[] providers = {"allGdrive", "allOnedrive", "allDropbox", "allBox", "allS3drive", "allDrives"};
        for (int i = 0; i < groups.length; i++) {
            dashboard.findViewById(groups[i]).performClick();
            assertOpens(shadowOf(dashboard).getNextStartedActivity(), FileManagerActivityArrangify.class,
                    "username", "dj-files", "role", "titanium", "accountName", "", "provider", providers[i]);
        }
    }

    @Test
    public void renameInPlaceThenSortByNameAndType() {
        signUp("dj-rename", "password1");
        String drive = backend.linkAccount("dj-rename", "gdrive");
        backend.linkAccount("dj-rename", "onedrive");
        backend.linkAccount("dj-rename", "dropbox");
        DashboardActivityArrangify dashboard = open(fromStart("dj-rename"));

        View row = row(dashboard, drive);
        TextView name = row.findViewById(R.id.accountName);
        row.findViewById(R.id.editDisplayName).performClick();
        // Edit mode makes the name editable; outside it the input type is TYPE_NULL.
        assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType());
        name.setText("Work drive");
        row.findViewById(R.id.editConfirm).performClick();
        // The rename is sent to the backend, which renames the account's folder.
        settle(dashboard);
        assertNotNull(backend.accountFolder("dj-rename", "Work drive"));
        assertNull(backend.accountFolder("dj-rename", drive));
        row = row(dashboard, "Work drive");
        assertEquals(InputType.TYPE_NULL, ((TextView) row.findViewById(R.id.accountName)).getInputType());
        assertEquals(View.VISIBLE, row.findViewById(R.id.editDisplayName).getVisibility());
        // after one rename another row can still enter edit mode
        TextView other = row(dashboard, "dropbox-1").findViewById(R.id.accountName);
        row(dashboard, "dropbox-1").findViewById(R.id.editDisplayName).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, other.getInputType());
        row(dashboard, "dropbox-1").findViewById(R.id.editCancel).performClick();

        dashboard.findViewById(R.id.sortTypeDesc).performClick();
        // Provider type descending: onedrive, gdrive, dropbox.
        assertEquals(Arrays.asList("onedrive-1", "Work drive", "dropbox-1"), shownNames(dashboard));
        dashboard.findViewById(R.id.sortTypeAsc).performClick();
        assertEquals(Arrays.asList("dropbox-1", "Work drive", "onedrive-1"), shownNames(dashboard));
        dashboard.findViewById(R.id.accountName).performClick();
        // The first click sorts names descending, ignoring case: "Work drive", "onedrive-1",
        // "dropbox-1". The second click reverses the order.
        assertEquals(Arrays.asList("Work drive", "onedrive-1", "dropbox-1"), shownNames(dashboard));
        dashboard.findViewById(R.id.accountName).performClick();
        assertEquals(Arrays.asList("dropbox-1", "onedrive-1", "Work drive"), shownNames(dashboard));
    }

    @Test
    public void renameRefusesAnEmptyOrTakenNameAndCancelRestores() {
        signUp("dj-refuse", "password1");
        String drive = backend.linkAccount("dj-refuse", "gdrive");
        String taken = backend.linkAccount("dj-refuse", "box");
        DashboardActivityArrangify dashboard = open(fromStart("dj-refuse"));

        View row = row(dashboard, drive);
        TextView name = row.findViewById(R.id.accountName);
        TextInputLayout layout = row.findViewById(R.id.accountNameLayout);
        row.findViewById(R.id.editDisplayName).performClick();
        name.setText("");
        row.findViewById(R.id.editConfirm).performClick();
        settle(dashboard);
        // A blank name is refused before anything is renamed at the backend.
        assertEquals("The name cannot be blank.", String.valueOf(layout.getError()));
        name.setText(taken);
        row.findViewById(R.id.editConfirm).performClick();
        settle(dashboard);
        assertEquals("Name already used.", String.valueOf(layout.getError()));
        row.findViewById(R.id.editCancel).performClick();
        // Cancel restores the name shown before editing and leaves edit mode. The backend folder
        // keeps that name.
        assertEquals(drive, name.getText().toString());
        assertEquals(InputType.TYPE_NULL, name.getInputType());
        assertNotNull(backend.accountFolder("dj-refuse", drive));
    }

    @Test
    public void removeAccountAfterConfirmation() {
        signUp("dj-remove", "password1");
        String kept = backend.linkAccount("dj-remove", "gdrive");
        String removed = backend.linkAccount("dj-remove", "dropbox");
        DashboardActivityArrangify dashboard = open(fromStart("dj-remove"));

        row(dashboard, removed).findViewById(R.id.removeAccount).performClick();
        // The negative button keeps the account, at the backend as well.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        settle(dashboard);
        assertNotNull(backend.accountFolder("dj-remove", removed));
        row(dashboard, removed).findViewById(R.id.removeAccount).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle(dashboard);
        assertNull(backend.accountFolder("dj-remove", removed));
        assertEquals(Arrays.asList(kept), shownNames(dashboard));
    }

    @Test
    public void menuLinksBackAndLogout() {
        signUp("dj-menu", "password1");
        login("dj-menu", "password1");
        DashboardActivityArrangify dashboard = open(fromStart("dj-menu"));

        shadowOf(dashboard).clickMenuItem(R.id.feedback);
        assertOpens(shadowOf(dashboard).getNextStartedActivity(), MainWebview.class, "url", app().getString(R.string.feedback));
        shadowOf(dashboard).clickMenuItem(R.id.openWebsite);
        Intent website = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://website.example", website.getDataString());
        shadowOf(dashboard).clickMenuItem(R.id.support);
        assertOpens(shadowOf(dashboard).getNextStartedActivity(), SupportActivity.class, "username", "dj-menu", "role", "titanium");
        shadowOf(dashboard).clickMenuItem(R.id.usageSummary);
        assertOpens(shadowOf(dashboard).getNextStartedActivity(), UsageDashboardActivity.class, "username", "dj-menu", "role", "titanium");

        shadowOf(dashboard).clickMenuItem(R.id.updateSettingsMenuItem);
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from the settings panel returns to the account summary and also shows the exit
        // hint.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.accountSummary).getVisibility());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.updateSettings).getVisibility());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press leaves for the home screen.
        assertTrue(shadowOf(dashboard).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        shadowOf(dashboard).clickMenuItem(R.id.logout);
        for (int prefs : new int[] {R.string.login_pref_name, R.string.lang_pref_name, R.string.user_pref_name}) {
            // Logout empties all three preference files.
            assertTrue(app().getSharedPreferences(app().getString(prefs), 0).getAll().isEmpty());
        }
        Intent startScreen = shadowOf(dashboard).getNextStartedActivity();
        assertOpens(startScreen, MainActivityArrangify.class);
        MainActivityArrangify main = Robolectric.buildActivity(MainActivityArrangify.class, startScreen).setup().get();
        // After logout the start screen opens on page 1, the log-in page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.horizontalViewPager)).getCurrentItem());
    }

    @Test
    public void expiredSessionLogsInAgainOrShowsTheLoginPager() {
        signUp("dj-expired", "password1");
        backend.setRole("dj-expired", "titanium");
        String drive = backend.linkAccount("dj-expired", "gdrive");
        login("dj-expired", "password1");
        // With no session cookie the dashboard's first request fails. It logs in again with the
        // stored credentials and starts itself once more.
        CookieHandler.setDefault(new CookieManager()); // the session cookie is gone
        DashboardActivityArrangify dashboard = open(fromStart("dj-expired"));

        Intent again = shadowOf(dashboard).getNextStartedActivity();
        assertOpens(again, DashboardActivityArrangify.class, "username", "dj-expired", "role", "titanium");
        assertEquals(Arrays.asList(drive), shownNames(open(again)));

        // Without stored credentials it cannot log in again and shows the log-in pager instead of
        // the account list.
        app().getSharedPreferences(app().getString(R.string.login_pref_name), 0).edit().clear().apply();
        CookieHandler.setDefault(new CookieManager());
        dashboard = open(fromStart("dj-expired"));
        assertNotNull(dashboard.findViewById(R.id.horizontalViewPager));
        assertNull(dashboard.findViewById(R.id.accountsListView));
    }

    @Test
    public void crashReportsReachTheBackend() {
        signUp("dj-crash", "password1");
        // a version name the dashboard message cannot compare makes its listener fail
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "beta";
        // Reports accumulate on the shared backend, so only ones added after this count.
        int before = backend.crashReports().size();
        open(fromStart("dj-crash"));

        assertEquals(app().getString(R.string.app_crash_error), ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.crashReports().size() > before);
        String report = backend.crashReports().get(backend.crashReports().size() - 1);
        // The report is the failure message, shown if a part is missing.
        assertTrue(report, report.contains("populateDashboardMessage") && report.contains("NumberFormatException")
                && report.contains("beta"));
    }

    @Test
    public void versionNamesAreComparedPartByPart() {
        signUp("dj-version", "password1");
        // the backend announces version "0", older than an installed "1.2.3": the upgrade message shows
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.2.3";
        DashboardActivityArrangify dashboard = open(fromStart("dj-version"));

        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboardMessage).getVisibility());
        assertTrue(text(dashboard, R.id.dashboardMessage).startsWith("More storage and features"));
        // No toast means the comparison did not fail.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
