package com.mivinex.topaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.filemanager.adapter.FileEntry;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file manager's browsing jobs (issue 10) against the backend stand-in, on folders made in the accounts. */
public class FileBrowseTest extends AppTest {

    // ------------------------------------------------------------------ helpers

    private static File file(File dir, String name, String date) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // A name with a dot becomes a file whose content is its own name. Any other name becomes a
        // folder. "Docs/Empty" makes both Docs and Empty as folders.
        if (name.contains(".")) {
            Files.write(f.toPath(), name.getBytes());
        } else {
            f.mkdirs();
        }
        // The date is parsed in the default time zone to the minute. For example, "2024-03-15
        // 10:00" is expected back as "03-15-2024" in the row's date column.
        f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime());
        return f;
    }

    private static ActivityController<FileManagerActivityArrangify> open(String user, String account, String provider) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivityArrangify.class)
                .putExtra("username", user).putExtra("role", "basic").putExtra("accountName", account).putExtra("provider", provider);
        ActivityController<FileManagerActivityArrangify> controller = Robolectric.buildActivity(FileManagerActivityArrangify.class, intent).setup();
        settle();
        return controller;
    }

    /** Lets layout passes run (they wait for a frame on the paused main looper). */
    private static void settle() {
        // Advances the paused main looper's clock by 100 ms and runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> names(FileManagerActivityArrangify fm) {
        List<String> names = new ArrayList<>();
        Adapter adapter = ((ListView) fm.findViewById(R.id.fileList)).getAdapter();
        // A null adapter yields an empty list, so waitForNames with no names relies on
        // listingsAnswered and the progress bar to rule out a screen that has not listed yet.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((FileEntry) adapter.getItem(i)).displayName);
        }
        return names;
    }

    private static void waitForNames(FileManagerActivityArrangify fm, String... expected) {
        // All three must hold. The names alone can match an earlier listing while another request
        // or the progress overlay is still pending.
        waitFor(() -> listingsAnswered(fm) && names(fm).equals(Arrays.asList(expected)) && fm.findViewById(R.id.progressBarHolder).getVisibility() == View.GONE);
        settle();
    }

    /**
     * True once the account spinner is filled (its selection lists the root again, after the first listing onCreate sends)
     * and every request on the screen's queue is answered, so that no late root listing replaces what a test looks at.
     */
    private static boolean listingsAnswered(FileManagerActivityArrangify fm) {
        // The spinner's adapter is set only after the menu exists and the accounts have arrived.
        // Its selection then sends a second root listing. Until then an empty queue proves
        // nothing, because that listing has not been sent yet.
        if (((AppCompatSpinner) fm.optionsMenu.findItem(R.id.accountsDropdown).getActionView()).getAdapter() == null) {
            return false;
        }
        // Responses are delivered on the paused main looper. Idling first lets finished requests
        // leave the queue before it is checked.
        settle();
        try {
            // mCurrentRequests is Volley's private set of requests not yet finished. Reading it is
            // the only way to know that no listing is still in flight. If the field is renamed,
            // the test fails with IllegalStateException instead of passing on a half-loaded
            // screen.
            java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            java.util.Set<?> requests = (java.util.Set<?>) current.get(fm.requestQueue);
            // Volley locks this same set when it adds or removes requests, so it is read under
            // that lock.
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> crumbs(FileManagerActivityArrangify fm) {
        settle();
        return visibleTexts(fm.findViewById(R.id.breadcrumbNav));
    }

    private static View row(FileManagerActivityArrangify fm, int position) {
        settle();
        ListView list = fm.findViewById(R.id.fileList);
        // getChildAt counts only the rows laid out on screen, so the adapter position is shifted
        // by the first visible one. A row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(FileManagerActivityArrangify fm, int position) {
        ListView list = fm.findViewById(R.id.fileList);
        // The row id passed is its position.
        list.performItemClick(row(fm, position), position, position);
    }

    /** What a touch held on a row runs (AbsListView's own long-press handler, not public). */
    private static void longPress(FileManagerActivityArrangify fm, int position) throws Exception {
        // performLongPress is private to AbsListView and looked up by its exact signature (View,
        // int, long). A platform change to that signature makes getDeclaredMethod throw.
        java.lang.reflect.Method press = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
        press.setAccessible(true);
        press.invoke(fm.findViewById(R.id.fileList), row(fm, position), position, (long) position);
        settle();
    }

    private static List<String> visibleItems(FileManagerActivityArrangify fm, Menu menu) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(fm.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
            }
        }
        // Sorted so the comparison ignores the order of items in the menu.
        items.sort(null);
        return items;
    }

    private static List<String> actions(int listId, String... extra) {
        // The string resource holds menu item entry names separated by commas. It is split with no
        // trimming, so a space after a comma would break the comparison with getResourceEntryName.
        List<String> list = new ArrayList<>(Arrays.asList(RuntimeEnvironment.getApplication().getString(listId).split(",")));
        list.addAll(Arrays.asList(extra));
        list.sort(null);
        return list;
    }

    private static int icon(View view) {
        // getCreatedFromResId gives the resource the drawable was loaded from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    // ------------------------------------------------------------------ jobs

    /** Job 1: the dashboard's Open button lists the account's root; folders open, crumbs and Back walk up, Up leaves. */
    @Test
    public void opensAnAccountFromTheDashboardAndBrowsesItsFolders() throws Exception {
        signUp("fbOpen", "password1");
        String account = backend.linkAccount("fbOpen", "gdrive");
        File root = backend.accountFolder("fbOpen", account);
        file(root, "report.pdf", "2024-03-15 10:00");
        file(root, "Docs/Empty", "2024-01-01 09:00");
        file(root, "Docs/notes.txt", "2024-01-02 09:00");

        Intent dashIntent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivityArrangify.class)
                .putExtra("username", "fbOpen").putExtra("role", "basic");
        DashboardActivityArrangify dash = Robolectric.buildActivity(DashboardActivityArrangify.class, dashIntent).setup().get();
        ListView accounts = dash.findViewById(R.id.accountsListView);
        waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);
        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.openAccount).performClick();
        // getNextStartedActivity removes the intent it returns. Robolectric does not launch it, so
        // the file manager is built from it by hand.
        Intent opened = shadowOf(dash).getNextStartedActivity();
        FileManagerActivityArrangify fm = Robolectric.buildActivity(FileManagerActivityArrangify.class, opened).setup().get();
        settle();

        waitForNames(fm, "Docs", "report.pdf");
        assertEquals(Arrays.asList("Home"), crumbs(fm));
        View pdfRow = row(fm, 1);
        assertEquals("03-15-2024", ((TextView) pdfRow.findViewById(R.id.fileDate)).getText().toString());
        assertEquals(R.drawable.ic_pdf, icon(pdfRow.findViewById(R.id.fileType)));
        assertEquals(R.drawable.ic_folder, icon(row(fm, 0).findViewById(R.id.fileType)));

        tap(fm, 0);
        waitForNames(fm, "Empty", "notes.txt");
        tap(fm, 0);
        waitForNames(fm);
        assertEquals(View.VISIBLE, fm.findViewById(R.id.emptyFolderMessage).getVisibility());
        assertEquals(Arrays.asList("Home", "Docs", "Empty"), crumbs(fm));

        fm.onBackPressed();
        waitForNames(fm, "Empty", "notes.txt");
        assertEquals(View.GONE, fm.findViewById(R.id.emptyFolderMessage).getVisibility());
        ((RecyclerView) fm.findViewById(R.id.breadcrumbNav)).getChildAt(0).performClick();
        waitForNames(fm, "Docs", "report.pdf");
        assertEquals(Arrays.asList("Home"), crumbs(fm));

        fm.onBackPressed();
        // Back from the root goes to the dashboard, keeping the username.
        Intent home = shadowOf(fm).getNextStartedActivity();
        assertEquals(DashboardActivityArrangify.class.getName(), home.getComponent().getClassName());
        assertEquals("fbOpen", home.getStringExtra("username"));
        shadowOf(fm).clickMenuItem(android.R.id.home);
        // This reads the intent started by Up, since Back's was already taken.
        assertEquals(DashboardActivityArrangify.class.getName(), shadowOf(fm).getNextStartedActivity().getComponent().getClassName());
        // Browsing shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Job 2 (and sort by drive): a group view lists every account of the group with its drive; a folder opens in its own account. */
    @Test
    public void groupViewListsTheGroupsAccountsAndOpensFoldersInTheirOwnAccount() throws Exception {
        signUp("fbGroup", "password1");
        String g1 = backend.linkAccount("fbGroup", "gdrive");
        String g2 = backend.linkAccount("fbGroup", "gdrive");
        String d1 = backend.linkAccount("fbGroup", "dropbox");
        file(backend.accountFolder("fbGroup", g1), "zed.txt", "2024-01-01 09:00");
        file(backend.accountFolder("fbGroup", g2), "Alpha/inner.txt", "2024-01-01 09:00");
        file(backend.accountFolder("fbGroup", d1), "dropped.txt", "2024-01-01 09:00");

        FileManagerActivityArrangify fm = open("fbGroup", "", "allGdrive").get();
        waitForNames(fm, "zed.txt", "Alpha");
        assertEquals(View.VISIBLE, fm.findViewById(R.id.sourceDriveHeaderContainer).getVisibility());
        assertEquals(View.GONE, fm.findViewById(R.id.dateHeaderContainer).getVisibility());
        TextView drive = row(fm, 1).findViewById(R.id.sourceDrive);
        assertEquals(View.VISIBLE, drive.getVisibility());
        assertEquals(g2, drive.getText().toString());

        fm.findViewById(R.id.sourceDrive).performClick();
        // The first click sorts ascending by drive. That already matches the listing, since
        // zed.txt is in g1 and Alpha in g2. The second click reverses it and the third restores
        // it.
        waitForNames(fm, "zed.txt", "Alpha");
        fm.findViewById(R.id.sourceDrive).performClick();
        waitForNames(fm, "Alpha", "zed.txt");
        fm.findViewById(R.id.sourceDrive).performClick();
        waitForNames(fm, "zed.txt", "Alpha");

        tap(fm, 1);
        waitForNames(fm, "inner.txt");
        assertEquals(g2, fm.accountName);
        assertEquals(g2, ((FileEntry) ((ListView) fm.findViewById(R.id.fileList)).getAdapter().getItem(0)).sourceDrive);
    }

    /** Job 3: the action bar spinner offers the live accounts and the group views; choosing one lists its root. */
    @Test
    public void accountSpinnerSwitchesAccountsAndViews() throws Exception {
        signUp("fbSwitch", "password1");
        String g1 = backend.linkAccount("fbSwitch", "gdrive");
        String g2 = backend.linkAccount("fbSwitch", "gdrive");
        String box = backend.linkAccount("fbSwitch", "box");
        String old = backend.linkAccount("fbSwitch", "onedrive");
        backend.setExpired("fbSwitch", old, true);
        file(backend.accountFolder("fbSwitch", g1), "one.txt", "2024-01-01 09:00");
        file(backend.accountFolder("fbSwitch", g2), "two.txt", "2024-01-01 09:00");
        file(backend.accountFolder("fbSwitch", box), "boxed.txt", "2024-01-01 09:00");

        FileManagerActivityArrangify fm = open("fbSwitch", g1, "gdrive").get();
        waitForNames(fm, "one.txt");
        AppCompatSpinner spinner = (AppCompatSpinner) fm.optionsMenu.findItem(R.id.accountsDropdown).getActionView();
        waitFor(() -> spinner.getAdapter() != null);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            labels.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString());
        }
        // The expired onedrive account is left out. Live accounts come in link order, then the two
        // group views.
        assertEquals(Arrays.asList(g1, g2, box, "All GDrive", "All Drives"), labels);
        // The screen was opened on g1, so the spinner starts on it.
        assertEquals(0, spinner.getSelectedItemPosition());

        spinner.setSelection(2);
        waitForNames(fm, "boxed.txt");
        assertEquals("box", fm.provider);
        // Position 3 is "All GDrive" in the labels above.
        spinner.setSelection(3);
        waitForNames(fm, "one.txt", "two.txt");
        assertEquals(View.VISIBLE, fm.findViewById(R.id.sourceDriveHeaderContainer).getVisibility());
        assertEquals(Arrays.asList("Home"), crumbs(fm));
    }

    /** Job 4: icon view and back; name and date headers sort ascending, then descending. */
    @Test
    public void switchesToIconsAndSortsByNameAndDate() throws Exception {
        signUp("fbSort", "password1");
        String account = backend.linkAccount("fbSort", "dropbox");
        File root = backend.accountFolder("fbSort", account);
        file(root, "A.pdf", "2023-12-30 10:00");
        file(root, "b.txt", "2024-02-01 10:00");
        file(root, "c.doc", "2024-01-15 10:00");
        file(root, "Zeta", "2022-05-05 10:00");

        FileManagerActivityArrangify fm = open("fbSort", account, "dropbox").get();
        // The first listing puts the folder before the files.
        waitForNames(fm, "Zeta", "A.pdf", "b.txt", "c.doc");

        shadowOf(fm).clickMenuItem(R.id.iconView);
        GridView grid = fm.findViewById(R.id.filemanagerIconsView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, fm.findViewById(R.id.filemanagerListView).getVisibility());
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(fm.optionsMenu.findItem(R.id.listView).isVisible());
        shadowOf(fm).clickMenuItem(R.id.listView);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, fm.findViewById(R.id.filemanagerListView).getVisibility());

        fm.findViewById(R.id.fileName).performClick();
        // The name sort ignores case and does not keep folders first. A.pdf, b.txt, c.doc then
        // Zeta, where plain character order would put A and Zeta before b.
        waitForNames(fm, "A.pdf", "b.txt", "c.doc", "Zeta");
        assertEquals(View.VISIBLE, fm.findViewById(R.id.sortNameDesc).getVisibility());
        fm.findViewById(R.id.fileName).performClick();
        waitForNames(fm, "Zeta", "c.doc", "b.txt", "A.pdf");
        fm.findViewById(R.id.fileDate).performClick();
        // Ascending by date: Zeta (2022-05-05), A.pdf (2023-12-30), c.doc (2024-01-15), b.txt
        // (2024-02-01).
        waitForNames(fm, "Zeta", "A.pdf", "c.doc", "b.txt");
        fm.findViewById(R.id.fileDate).performClick();
        waitForNames(fm, "b.txt", "c.doc", "A.pdf", "Zeta");
    }

    /** Job 5: a query submitted in the action bar's search box lists the matches of every account. */
    @Test
    public void searchSubmitListsTheMatches() throws Exception {
        signUp("fbSearch", "password1");
        String g = backend.linkAccount("fbSearch", "gdrive");
        String d = backend.linkAccount("fbSearch", "dropbox");
        file(backend.accountFolder("fbSearch", g), "Docs/report-2024.txt", "2024-01-01 09:00");
        file(backend.accountFolder("fbSearch", g), "other.txt", "2024-01-01 09:00");
        file(backend.accountFolder("fbSearch", g), "Reports/q1.txt", "2024-01-01 09:00");
        file(backend.accountFolder("fbSearch", d), "old-Report.doc", "2024-01-01 09:00");

        FileManagerActivityArrangify fm = open("fbSearch", g, "gdrive").get();
        waitForNames(fm, "Docs", "Reports", "other.txt");
        SearchView search = (SearchView) fm.optionsMenu.findItem(R.id.searchBar).getActionView();
        fm.optionsMenu.findItem(R.id.searchBar).expandActionView();
        search.setQuery("report", true);
        // Matches ignore case, come from both accounts and from inside folders. other.txt does not
        // match "report".
        waitForNames(fm, "report-2024.txt", "Reports", "old-Report.doc");
        assertEquals(Arrays.asList("Search Results"), crumbs(fm));
        assertEquals(View.GONE, fm.findViewById(R.id.noSearchResultsMessage).getVisibility());

        // Position 1 is the Reports folder from the results. Opening it keeps "Search Results" as
        // the first crumb.
        tap(fm, 1);
        waitForNames(fm, "q1.txt");
        assertEquals(Arrays.asList("Search Results", "Reports"), crumbs(fm));
        ((RecyclerView) fm.findViewById(R.id.breadcrumbNav)).getChildAt(0).performClick();
        // The first crumb returns to the results themselves, not to the account root.
        waitForNames(fm, "report-2024.txt", "Reports", "old-Report.doc");
        assertEquals(Arrays.asList("Search Results"), crumbs(fm));
    }

    /** Job 6: long-press starts multi-select; menus follow the items' kinds; select/deselect all; the row arrow. */
    @Test
    public void longPressSelectsAndMenusFollowTheItemsKind() throws Exception {
        signUp("fbSelect", "password1");
        String account = backend.linkAccount("fbSelect", "gdrive");
        File root = backend.accountFolder("fbSelect", account);
        file(root, "Photos", "2024-01-01 09:00");
        file(root, "notes.txt", "2024-01-01 09:00");
        file(root, "song.mp3", "2024-01-01 09:00");

        FileManagerActivityArrangify fm = open("fbSelect", account, "gdrive").get();
        waitForNames(fm, "Photos", "notes.txt", "song.mp3");
        longPress(fm, 0);
        assertEquals("1 selected", fm.actionMode.getTitle().toString());
        assertEquals(actions(R.string.general_folder_operations, "selectAll", "deselectAll"), visibleItems(fm, fm.actionMode.getMenu()));
        ((ListView) fm.findViewById(R.id.fileList)).performItemClick(row(fm, 2), 2, 2);
        assertEquals("2 selected", fm.actionMode.getTitle().toString());
        assertEquals(actions(R.string.folders_multiselect, "selectAll", "deselectAll"), visibleItems(fm, fm.actionMode.getMenu()));
        fm.actionMode.getMenu().performIdentifierAction(R.id.selectAll, 0);
        assertEquals("3 selected", fm.actionMode.getTitle().toString());
        assertEquals(3, fm.selectedFiles.size());
        fm.actionMode.getMenu().performIdentifierAction(R.id.deselectAll, 0);
        // Deselecting everything ends the action mode as well as clearing the selection.
        assertNull(fm.actionMode);
        assertTrue(fm.selectedFiles.isEmpty());

        // The row arrow selects that single item and shows its own popup menu, separate from
        // multi-select.
        row(fm, 1).findViewById(R.id.showMenuArrow).performClick();
        assertEquals("notes.txt", fm.selectedItem.displayName);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            shown.add(fm.getResources().getResourceEntryName(((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId()));
        }
        shown.sort(null);
        assertEquals(actions(R.string.editable_file_operations_pro_shard), shown);
    }

    /** Job 7: the bell lists the notifications; one is deleted, then all are cleared, on the backend too. */
    @Test
    public void notificationsAreListedDeletedAndCleared() throws Exception {
        signUp("fbBell", "password1");
        String account = backend.linkAccount("fbBell", "gdrive");
        backend.addNotification("fbBell", "move", "2 items could not be moved");
        backend.addNotification("fbBell", "copy", "The copy failed");

        FileManagerActivityArrangify fm = open("fbBell", account, "gdrive").get();
        ListView list = fm.findViewById(R.id.notificationListView);
        shadowOf(fm).clickMenuItem(R.id.notifications);
        assertEquals(View.VISIBLE, fm.findViewById(R.id.notificationsView).getVisibility());
        assertEquals(View.GONE, fm.findViewById(R.id.filemanagerBody).getVisibility());
        // The bell's icon changes once the notifications have loaded, so it is the signal to wait
        // on.
        waitFor(() -> shadowOf(fm.notificationsMenuItem.getIcon()).getCreatedFromResId() == R.drawable.ic_notifications_active_24dp);
        assertEquals(2, list.getAdapter().getCount());
        settle();
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("The copy failed"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteNotification).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Closing and reopening the panel reloads the list from the backend. This shows the
        // deletion was stored there, not only removed from the adapter.
        shadowOf(fm).clickMenuItem(R.id.notifications);
        shadowOf(fm).clickMenuItem(R.id.notifications);
        waitFor(() -> fm.findViewById(R.id.progressBarHolder).getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("copy (0)", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notificationTitle)).getText().toString());

        fm.findViewById(R.id.clearAllNotifications).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, fm.findViewById(R.id.noNotifications).getVisibility());
        assertEquals(R.drawable.ic_notifications_24dp, shadowOf(fm.notificationsMenuItem.getIcon()).getCreatedFromResId());
        // Same reload, showing the clear reached the backend.
        shadowOf(fm).clickMenuItem(R.id.notifications);
        shadowOf(fm).clickMenuItem(R.id.notifications);
        waitFor(() -> fm.findViewById(R.id.progressBarHolder).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Job 8: the language dialog's radio saves languageCode and the screen comes back in that locale. */
    @Test
    public void languageChoiceIsSavedAndTheScreenComesBack() throws Exception {
        signUp("fbLang", "password1");
        String account = backend.linkAccount("fbLang", "gdrive");
        file(backend.accountFolder("fbLang", account), "a.txt", "2024-01-01 09:00");
        ActivityController<FileManagerActivityArrangify> controller = open("fbLang", account, "gdrive");
        FileManagerActivityArrangify fm = controller.get();
        waitForNames(fm, "a.txt");

        shadowOf(fm).clickMenuItem(R.id.changeLang);
        RadioButton english = ShadowDialog.getLatestDialog().findViewById(R.id.en);
        assertTrue(english.isChecked());
        english.performClick();
        settle();
        assertEquals("en", fm.getSharedPreferences(fm.getString(R.string.lang_pref_name), Context.MODE_PRIVATE).getString("languageCode", null));
        // Changing the language recreates the activity, and the controller then holds the new
        // instance. The identity check proves that recreation happened.
        FileManagerActivityArrangify again = controller.get();
        assertTrue(again != fm);
        assertEquals("en", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        waitForNames(again, "a.txt");
    }

    /** Job 9: an expired session logs in again with the saved credentials and returns to the dashboard. */
    @Test
    public void expiredSessionLogsInAgainWithTheSavedCredentials() throws Exception {
        signUp("fbExpired", "password1");
        String account = backend.linkAccount("fbExpired", "gdrive");
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.login_pref_name), 0)
                .edit().putString("username", "fbExpired").putString("password", "password1").apply();
        // A fresh cookie store holds no session cookie, so the screen's first request finds no
        // session and the saved credentials are used.
        CookieHandler.setDefault(new CookieManager());

        FileManagerActivityArrangify fm = open("fbExpired", account, "gdrive").get();
        Intent[] next = new Intent[1];
        // Stored through an array because a lambda may only capture effectively final locals.
        waitFor(() -> (next[0] = shadowOf(fm).getNextStartedActivity()) != null);
        assertEquals(DashboardActivityArrangify.class.getName(), next[0].getComponent().getClassName());
        assertEquals("fbExpired", next[0].getStringExtra("username"));
        assertEquals("basic", next[0].getStringExtra("role"));
        // Logging in again leaves exactly one cookie in the store.
        assertEquals(1, ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().size());

        // Wrong saved credentials: the login screen instead.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.login_pref_name), 0)
                .edit().putString("password", "wrong-one").apply();
        // Cleared again so the second screen also starts with no session.
        CookieHandler.setDefault(new CookieManager());
        FileManagerActivityArrangify refused = open("fbExpired", account, "gdrive").get();
        // The login layout is shown in the same activity, so no other activity is started.
        waitFor(() -> refused.findViewById(R.id.horizontalViewPager) != null);
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ rules

    /** An empty folder shows its message; a search without a match shows its own instead. */
    @Test
    public void emptyFolderAndNoMatchMessages() throws Exception {
        signUp("fbEmpty", "password1");
        String account = backend.linkAccount("fbEmpty", "onedrive");
        FileManagerActivityArrangify fm = open("fbEmpty", account, "onedrive").get();
        waitForNames(fm);
        assertEquals(View.VISIBLE, fm.findViewById(R.id.emptyFolderMessage).getVisibility());
        assertEquals(View.GONE, fm.findViewById(R.id.noSearchResultsMessage).getVisibility());

        fm.optionsMenu.findItem(R.id.searchBar).expandActionView();
        ((SearchView) fm.optionsMenu.findItem(R.id.searchBar).getActionView()).setQuery("nothing-like-this", true);
        // A search with no match shows its own message in place of the empty-folder one.
        waitFor(() -> fm.findViewById(R.id.noSearchResultsMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fm.findViewById(R.id.emptyFolderMessage).getVisibility());
        assertEquals(Arrays.asList("Search Results"), crumbs(fm));
    }
}
