package com.mivinex.topaz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.SelectDestinationDialog;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

/** The file manager's file actions (issue 11), each from its menu, against the backend stand-in. */
public class FileActionsTest extends AppTest {

    /** Opens the file manager as a dashboard account row (or an "allX" filter) does, once its listing is shown. */
    private static FileManagerActivityArrangify open(String user, String accountName, String provider) {
        Application app = RuntimeEnvironment.getApplication();
        // the preferences the dashboard stores before it opens the file manager
        app.getSharedPreferences(app.getString(R.string.user_pref_name), Context.MODE_PRIVATE).edit()
                .putString("date_format", "MM-dd-yyyy hh:mm:ss").putString("compress_extension", ".zip")
                .putString("encrypt_extension", ".enc").commit();
        Intent intent = new Intent(app, FileManagerActivityArrangify.class).putExtra("username", user)
                .putExtra("role", "titanium").putExtra("accountName", accountName).putExtra("provider", provider);
        FileManagerActivityArrangify activity = Robolectric.buildActivity(FileManagerActivityArrangify.class, intent).setup().get();
        // All three must hold at once. A zero in-flight count alone is also true before the first
        // listing request is queued.
        waitFor(() -> activity.fileAdapter != null && !activity.accounts.isEmpty() && inFlight(activity) == 0);
        waitFor(() -> inFlight(activity) == 0); // the account spinner's own listing, if any
        return activity;
    }

    /** Requests of the activity's queue not yet answered (the filter counts them and cancels none). */
    private static int inFlight(FileManagerActivityArrangify activity) {
        int[] count = {0};
        // The predicate runs once per queued request and its comparison is false for any positive
        // count, so it only counts and cancels nothing. The count sits in a one-element array
        // because the lambda cannot assign a captured local.
        activity.requestQueue.cancelAll(request -> ++count[0] < 0);
        return count[0];
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps an item of a list as a person does. */
    private static void tapItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.fileList);
    }

    private static int row(Activity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileEntry) list.getAdapter().getItem(i)).displayName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the listing to show (true) or no longer show (false) a name. */
    private static void waitListed(Activity activity, String name, boolean listed) {
        waitFor(() -> (row(activity, name) >= 0) == listed);
    }

    /** Taps a row's menu arrow and the given item of its popup menu. */
    private static void rowMenu(Activity activity, String name, int itemId) {
        ListView list = list(activity);
        // getChildAt indexes only the rows on screen, so the row's adapter position is shifted by
        // the first visible one. The named row must be listed and scrolled into view.
        list.getChildAt(row(activity, name) - list.getFirstVisiblePosition()).findViewById(R.id.showMenuArrow).performClick();
        idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content view is either the item list itself or a container whose first child
        // is that list.
        ListView items = popup instanceof ListView ? (ListView) popup : (ListView) ((android.view.ViewGroup) popup).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                tapItem(items, i);
                return;
            }
        }
        // The error names the missing item by its resource entry name, not by its numeric id.
        throw new AssertionError("not in the row menu: " + activity.getResources().getResourceEntryName(itemId));
    }

    /** Checks the rows, as a long-press and taps do, and taps an item of the selection's action menu. */
    private static void selectionMenu(FileManagerActivityArrangify activity, int itemId, String... names) {
        for (String name : names) {
            // Checking rows here stands in for the long-press. activity.actionMode is read only
            // after all rows are checked, so it must exist by then.
            list(activity).setItemChecked(row(activity, name), true);
        }
        Menu menu = activity.actionMode.getMenu();
        // This makes the test fail when the selection's menu hides the item, rather than running
        // the action anyway.
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    private static AlertDialog dialog() {
        // This is the latest dialog of any kind, so call it straight after the tap that opens the
        // wanted one. The cast fails for a dialog that is not the appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static String error(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.errorMessage)).getText().toString();
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** In the destination picker the owner dialog opened: chooses an account (or keeps it), descends into a folder (or none), selects it. */
    private static void pickDestination(AlertDialog owner, String account, String folder) {
        owner.findViewById(R.id.changeDestinationButton).performClick();
        idle();
        AlertDialog picker = dialog();
        View progress = picker.findViewById(R.id.progressBarHolder);
        ListView folders = picker.findViewById(R.id.modalFileList);
        // The adapter check keeps the test from reading the progress bar before the picker has
        // started its first listing.
        waitFor(() -> folders.getAdapter() != null && progress.getVisibility() != View.VISIBLE); // the first listing
        if (account != null) {
            Spinner accounts = picker.findViewById(R.id.destinationAccountSpinner);
            for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
                // There is no break, so the last matching entry wins. With no match the selection
                // stays put and the wait below times out.
                if (account.equals(accounts.getAdapter().getItem(i))) {
                    accounts.setSelection(i);
                }
            }
            // The chosen account is read from the owner dialog, so this also checks that the
            // picker hands its choice back to the owner.
            waitFor(() -> account.equals(((TextView) owner.findViewById(R.id.selectedAccount)).getText().toString())
                    && progress.getVisibility() != View.VISIBLE);
        }
        if (folder != null) {
            for (int i = 0; i < folders.getAdapter().getCount(); i++) {
                if (((FileEntry) folders.getAdapter().getItem(i)).displayName.equals(folder)) {
                    tapItem(folders, i);
                }
            }
            waitFor(() -> progress.getVisibility() != View.VISIBLE);
        }
        // With no account and no folder given, this selects the folder the picker opened in.
        picker.findViewById(R.id.selectThisFolder).performClick();
        idle();
    }

    @Test
    public void createFolderInAGroupViewNeedsANameAndADestination() {
        signUp("fa_create", "password1");
        backend.linkAccount("fa_create", "gdrive");
        String dropbox = backend.linkAccount("fa_create", "dropbox");
        FileManagerActivityArrangify activity = open("fa_create", "", "allDrives");

        shadowOf(activity).clickMenuItem(R.id.createFolderMenuItem);
        idle();
        AlertDialog dialog = dialog();
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.error_invalid_filename), error(dialog));
        ((EditText) dialog.findViewById(R.id.newFolderName)).setText("Reports");
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.no_dest_selected), error(dialog));

        pickDestination(dialog, dropbox, null);
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        waitListed(activity, "Reports", true);
        assertFalse(dialog.isShowing());
        assertTrue(new File(backend.accountFolder("fa_create", dropbox), "Reports").isDirectory());
    }

    @Test
    public void aTeamFolderAtTheDropboxBusinessRootWaitsForItsGroupsGrant() throws Exception {
        signUp("fa_team", "password1");
        String team = backend.linkAccount("fa_team", "dropboxbusiness");
        FileManagerActivityArrangify activity = open("fa_team", team, "dropboxbusiness");

        shadowOf(activity).clickMenuItem(R.id.createFolderMenuItem);
        idle();
        AlertDialog dialog = dialog();
        ListView groups = dialog.findViewById(R.id.dropboxGroupsListView);
        // The linked Dropbox Business account is expected to offer exactly two groups.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        ((EditText) dialog.findViewById(R.id.newFolderName)).setText("Team docs");
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.no_groups_selected), error(dialog));
        ((CheckBox) groups.getAdapter().getView(0, null, groups).findViewById(R.id.groupOption)).setChecked(true);
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // once the folder's reply is handled the grant is sent; until its reply the button stays off and the spinner on
        String grantUrl = text(R.string.dashboard_service_url);
        boolean[] granting = {false};
        // This polls for up to 15 seconds in 10 ms steps. It idles the main looper each round so
        // the folder reply's handling can post the grant request.
        for (long end = System.currentTimeMillis() + 15000; !granting[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            activity.requestQueue.cancelAll(request -> {
                // This matches the grant by exact URL. A request to any other service URL leaves
                // the flag false.
                granting[0] |= request.getUrl().equals(grantUrl);
                return false; // cancels none
            });
        }
        assertTrue(granting[0]);
        // These are checked while the grant is still queued. They must not wait for its reply, or
        // the dialog would already be closed.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBarHolder).getVisibility());
        waitFor(() -> !dialog.isShowing());
        assertTrue(new File(backend.accountFolder("fa_team", team), "Team docs").isDirectory());
    }

    @Test
    public void renameRefusesAnEmptyNameAndCanBeRetriedAfterAServerError() throws Exception {
        signUp("fa_rename", "password1");
        String gdrive = backend.linkAccount("fa_rename", "gdrive");
        File folder = backend.accountFolder("fa_rename", gdrive);
        write(new File(folder, "old.txt"), "old");
        write(new File(folder, "other.txt"), "other");
        FileManagerActivityArrangify activity = open("fa_rename", gdrive, "gdrive");

        rowMenu(activity, "old.txt", R.id.rename);
        AlertDialog dialog = dialog();
        EditText name = dialog.findViewById(R.id.newName);
        // A name of spaces only is refused like an empty one, so it is trimmed before the check.
        name.setText("  ");
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.error_invalid_filename), error(dialog));
        // Google Drive names may repeat, so the clash is left to the server, which refuses it
        name.setText("other.txt");
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // The server's refusal is shown in the dialog, and the dialog stays open for another try.
        waitFor(() -> error(dialog).contains("already exists"));
        name.setText("new.txt");
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        waitListed(activity, "new.txt", true);
        assertFalse(dialog.isShowing());
        assertEquals("old", read(new File(folder, "new.txt")));
        assertFalse(new File(folder, "old.txt").exists());
    }

    @Test
    public void aSlowRenameRunsInTheBackgroundAndEndsInAToast() throws Exception {
        signUp("fa_slow", "password1");
        String dropbox = backend.linkAccount("fa_slow", "dropbox");
        File folder = backend.accountFolder("fa_slow", dropbox);
        write(new File(folder, "slow.txt"), "slow");
        FileManagerActivityArrangify activity = open("fa_slow", dropbox, "dropbox");

        // The reply comes 1000 later than the run-in-background timeout, so the rename dialog's
        // wait always runs out first and the offer appears.
        backend.setReplyDelay(Long.parseLong(text(R.string.TIMEOUT_FOR_RUN_IN_BACKGROUND)) + 1000);
        try {
            rowMenu(activity, "slow.txt", R.id.rename);
            AlertDialog dialog = dialog();
            ((EditText) dialog.findViewById(R.id.newName)).setText("renamed.txt");
            tap(dialog, DialogInterface.BUTTON_POSITIVE);
            // The offer is a second dialog. The latest dialog must be a different, showing one.
            waitFor(() -> dialog() != dialog && dialog().isShowing());
            AlertDialog offer = dialog();
            assertEquals(text(R.string.run_in_background_confirmation),
                    ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
            tap(offer, DialogInterface.BUTTON_POSITIVE);
            // Accepting the offer closes the rename dialog too. The rename goes on with no dialog
            // up.
            assertFalse(dialog.isShowing() || offer.isShowing());
            waitFor(() -> text(R.string.rename_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // This is reset even on failure so a failed assertion does not slow every later reply.
            backend.setReplyDelay(0);
        }
        assertEquals("slow", read(new File(folder, "renamed.txt")));
        assertFalse(new File(folder, "slow.txt").exists());
    }

    @Test
    public void deleteSeveralAfterConfirmation() throws Exception {
        signUp("fa_delete", "password1");
        String dropbox = backend.linkAccount("fa_delete", "dropbox");
        File folder = backend.accountFolder("fa_delete", dropbox);
        write(new File(folder, "a.txt"), "a");
        write(new File(folder, "b.txt"), "b");
        write(new File(folder, "keep.txt"), "keep");
        FileManagerActivityArrangify activity = open("fa_delete", dropbox, "dropbox");

        selectionMenu(activity, R.id.delete, "a.txt", "b.txt");
        AlertDialog dialog = dialog();
        // The confirmation text is formatted with the number of selected files, 2 here.
        assertEquals(String.format(text(R.string.delete_files_confirmation), 2),
                ((TextView) dialog.findViewById(R.id.removeModalText)).getText().toString());
        dialog.findViewById(R.id.showDetailsButton).performClick();
        List<String> shown = visibleTexts(dialog.findViewById(R.id.selectedItemsList));
        assertTrue(shown.contains("a.txt") && shown.contains("b.txt"));
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        waitListed(activity, "a.txt", false);
        waitListed(activity, "b.txt", false);
        assertFalse(new File(folder, "a.txt").exists() || new File(folder, "b.txt").exists());
        assertTrue(new File(folder, "keep.txt").exists());

        // one file gone from the server meanwhile: the error shows, and Remove can be tapped again
        rowMenu(activity, "keep.txt", R.id.delete);
        AlertDialog single = dialog();
        // The file is removed after the dialog opens but before Remove is tapped, so the server
        // fails this one request.
        new File(folder, "keep.txt").delete();
        tap(single, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> error(single).equals("File not found."));
        // The file is put back so that a second tap in the same dialog succeeds.
        write(new File(folder, "keep.txt"), "back");
        tap(single, DialogInterface.BUTTON_POSITIVE);
        waitListed(activity, "keep.txt", false);
        assertFalse(new File(folder, "keep.txt").exists());
    }

    @Test
    public void moveToAFolderChosenInThePickerButNotToTheSameFolder() throws Exception {
        signUp("fa_move", "password1");
        String gdrive = backend.linkAccount("fa_move", "gdrive");
        String onedrive = backend.linkAccount("fa_move", "onedrive");
        File folder = backend.accountFolder("fa_move", gdrive);
        write(new File(folder, "report.txt"), "report");
        new File(folder, "archive").mkdirs();
        FileManagerActivityArrangify activity = open("fa_move", gdrive, "gdrive");

        rowMenu(activity, "report.txt", R.id.move);
        AlertDialog dialog = dialog();
        // The destination starts as the file's own folder, so confirming at once is refused.
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.error_cannot_move_same_path), error(dialog));

        dialog.findViewById(R.id.changeDestinationButton).performClick();
        idle();
        AlertDialog picker = dialog();
        View progress = picker.findViewById(R.id.progressBarHolder);
        ListView folders = picker.findViewById(R.id.modalFileList);
        waitFor(() -> folders.getAdapter() != null && progress.getVisibility() != View.VISIBLE);
        // a folder whose listing fails (here it times out) shows none of its parent's folders under its crumb
        SelectDestinationDialog.requestTimeout = 100;
        backend.setReplyDelay(1000);
        try {
            // The first row is the only folder here, "archive".
            tapItem(folders, 0);
            waitFor(() -> progress.getVisibility() != View.VISIBLE);
        } finally {
            backend.setReplyDelay(0);
        }
        // After the failed listing the list is empty, not left holding the parent's folders.
        assertEquals(0, folders.getAdapter().getCount());
        // another account chosen, then Close: the destination is this folder of this account again
        Spinner accounts = picker.findViewById(R.id.destinationAccountSpinner);
        accounts.setSelection(((android.widget.ArrayAdapter<String>) accounts.getAdapter()).getPosition(onedrive));
        waitFor(() -> onedrive.equals(((TextView) dialog.findViewById(R.id.selectedAccount)).getText().toString())
                && progress.getVisibility() != View.VISIBLE);
        // Close discards both the account change and the descent, so the next confirm meets the
        // same-folder refusal again.
        tap(picker, DialogInterface.BUTTON_NEGATIVE);
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.error_cannot_move_same_path), error(dialog));

        pickDestination(dialog, null, "archive");
        // The path is shown relative to the account root with a leading slash.
        assertEquals("/archive", ((TextView) dialog.findViewById(R.id.selectedPath)).getText().toString());
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        waitListed(activity, "report.txt", false);
        assertEquals("report", read(new File(folder, "archive/report.txt")));
        assertFalse(new File(folder, "report.txt").exists());
    }

    @Test
    public void copySeveralToAnotherAccount() throws Exception {
        signUp("fa_copy", "password1");
        String gdrive = backend.linkAccount("fa_copy", "gdrive");
        String onedrive = backend.linkAccount("fa_copy", "onedrive");
        File from = backend.accountFolder("fa_copy", gdrive);
        write(new File(from, "a.txt"), "a");
        write(new File(from, "b.txt"), "b");
        FileManagerActivityArrangify activity = open("fa_copy", gdrive, "gdrive");

        selectionMenu(activity, R.id.copy, "a.txt", "b.txt");
        AlertDialog dialog = dialog();
        pickDestination(dialog, onedrive, null);
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !dialog.isShowing());
        File to = backend.accountFolder("fa_copy", onedrive);
        assertEquals("a", read(new File(to, "a.txt")));
        assertEquals("b", read(new File(to, "b.txt")));
        // A copy leaves both sources in place.
        assertTrue(new File(from, "a.txt").exists() && new File(from, "b.txt").exists());
    }

    /** Fetches a download request's URL from the backend with the request's headers only (as DownloadManager does). */
    private static byte[] fetch(DownloadManager.Request request) throws Exception {
        CookieHandler cookies = CookieHandler.getDefault();
        // The default cookie handler is cleared so the fetch authenticates only with the request's
        // own headers. A session cookie that works in the app but is missing from the request then
        // fails here with a non-200. The handler is restored in finally.
        CookieHandler.setDefault(null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
            for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            // The status is checked before reading, since an error body would otherwise be
            // compared as content.
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            CookieHandler.setDefault(cookies);
        }
    }

    @Test
    public void downloadOneFileAndSeveralAsAZip() throws Exception {
        signUp("fa_download", "password1");
        String onedrive = backend.linkAccount("fa_download", "onedrive");
        File folder = backend.accountFolder("fa_download", onedrive);
        write(new File(folder, "one.txt"), "first file");
        write(new File(folder, "two.csv"), "second,file");
        FileManagerActivityArrangify activity = open("fa_download", onedrive, "onedrive");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        rowMenu(activity, "one.txt", R.id.download);
        // The newest download request is the last one, at index count minus one.
        DownloadManager.Request request = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
        assertEquals("one.txt", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getUri().toString().startsWith(text(R.string.filemanager_url) + "?action=download"));
        // The session has to travel as the request's first header, a Cookie holding sid.
        assertEquals("Cookie", shadowOf(request).getRequestHeaders().get(0).first);
        assertTrue(shadowOf(request).getRequestHeaders().get(0).second.startsWith("sid="));
        assertEquals("first file", new String(fetch(request), StandardCharsets.UTF_8));

        selectionMenu(activity, R.id.downloadAsZip, "one.txt", "two.csv");
        DownloadManager.Request zipRequest = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
        // Only the name's suffix is fixed, so only the suffix is checked.
        assertTrue(shadowOf(zipRequest).getTitle().toString().endsWith("-mivinex-files.zip"));
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(fetch(zipRequest)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(Map.of("one.txt", "first file", "two.csv", "second,file"), entries);
    }

    /** Downloads after the storage prompt come from the opened one of two accounts, and names with space, hash and ampersand download whole. */
    @Test
    public void downloadAfterThePromptAndOfNamesWithSpacesHashesAndAmpersands() throws Exception {
        signUp("fa_download2", "password1");
        anotherSitesCookieFirst();
        // A first OneDrive account holds a file of the same name with other content. A download
        // from the wrong account reads "other account".
        write(new File(backend.accountFolder("fa_download2", backend.linkAccount("fa_download2", "onedrive")), "same.txt"), "other account");
        String onedrive = backend.linkAccount("fa_download2", "onedrive");
        File folder = backend.accountFolder("fa_download2", onedrive);
        write(new File(folder, "same.txt"), "this account");
        write(new File(folder, "Q1 & Q2 #1.txt"), "quarters");
        FileManagerActivityArrangify activity = open("fa_download2", onedrive, "onedrive");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        rowMenu(activity, "same.txt", R.id.download);
        // While the storage permission is missing, nothing is queued until the result arrives.
        assertEquals(0, shadowOf(downloads).getRequestCount()); // the storage prompt is up
        shadowOf(activity.getApplication()).grantPermissions(write);
        // Request code 1 is the single-file download's permission request. Its result must start
        // the pending download.
        activity.onRequestPermissionsResult(1, write, granted);
        assertEquals("this account", new String(fetch(shadowOf(downloads).getRequest(0)), StandardCharsets.UTF_8));

        rowMenu(activity, "Q1 & Q2 #1.txt", R.id.download);
        // The space, "&" and "#" must be encoded in the download URL. A raw "#" would cut the
        // query at a fragment and a raw "&" would split it into another parameter.
        assertEquals("quarters", new String(fetch(shadowOf(downloads).getRequest(1)), StandardCharsets.UTF_8));

        shadowOf(activity.getApplication()).denyPermissions(write);
        selectionMenu(activity, R.id.downloadAsZip, "same.txt", "Q1 & Q2 #1.txt");
        // With the permission denied, the zip request is held back, so the count stays at the two
        // earlier downloads.
        assertEquals(2, shadowOf(downloads).getRequestCount());
        shadowOf(activity.getApplication()).grantPermissions(write);
        // Request code 2 is the zip download's permission request. Its result queues the held
        // download as the third request, at index 2.
        activity.onRequestPermissionsResult(2, write, granted);
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(fetch(shadowOf(downloads).getRequest(2))))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(Map.of("same.txt", "this account", "Q1 & Q2 #1.txt", "quarters"), entries);
    }

    /** Picks files in the upload menu's content picker, as the user does after granting storage access. */
    private static void pickForUpload(FileManagerActivityArrangify activity, Uri... uris) {
        shadowOf(activity).clickMenuItem(R.id.uploadFileMenuItem);
        // Request code 3 is the upload's read-storage request. The picker opens only after it is
        // granted.
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent result = new Intent();
        // The clip starts from the first uri and the others are added as items, the form a
        // multi-select picker returns.
        result.setClipData(ClipData.newRawUri("", uris[0]));
        for (int i = 1; i < uris.length; i++) {
            result.getClipData().addItem(new ClipData.Item(uris[i]));
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        idle();
    }

    private static Uri shared(String name, byte[] bytes) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "picked/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // The authority must match the FileProvider declared for the app, or no uri is given.
        Uri uri = FileProvider.getUriForFile(context, "com.mivinex.topaz.provider", file);
        // the app's FileProvider answers the query (name, size); the bytes come through Robolectric's resolver, as
        // its file-descriptor streams cannot be closed on this JVM without opening java.io to Robolectric
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(bytes));
        return uri;
    }

    /** Live threads of the JVM's default thread factory (named "pool-"), as the upload's per-batch pools make. */
    private static java.util.Set<Thread> poolThreads() {
        java.util.Set<Thread> threads = new java.util.HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The JVM's default thread factory names its threads "pool-N-thread-M", so this prefix
            // matches only threads from such pools.
            if (thread.getName().startsWith("pool-") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void uploadPickedFilesSkipAnUnreadableOneShowAFailureAndNotToTheS3Root() throws Exception {
        signUp("fa_upload", "password1");
        String onedrive = backend.linkAccount("fa_upload", "onedrive");
        String s3 = backend.linkAccount("fa_upload", "s3drive");
        byte[] big = new byte[200000];
        // Seeded random bytes stay the same from run to run, and any reordered or dropped chunk
        // changes them.
        new java.util.Random(7).nextBytes(big);
        FileManagerActivityArrangify activity = open("fa_upload", onedrive, "onedrive");
        java.util.Set<Thread> poolsBefore = poolThreads();

        pickForUpload(activity, shared("notes.txt", "some notes".getBytes(StandardCharsets.UTF_8)), shared("photo.bin", big));
        AlertDialog dialog = dialog();
        assertEquals(2, ((ListView) dialog.findViewById(R.id.uploadList)).getAdapter().getCount());
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Upload done.".equals(ShadowToast.getTextOfLatestToast()));
        // the parallel upload's label, and one end (one toast, one reload)
        assertTrue(((TextView) dialog.findViewById(R.id.uploadingFileName)).getText().toString().startsWith("100% Uploaded - "));
        // Exactly one toast shows that both parallel files end the batch once, not once per file.
        assertEquals(1, ShadowToast.shownToastCount());
        waitListed(activity, "photo.bin", true);
        File folder = backend.accountFolder("fa_upload", onedrive);
        assertEquals("some notes", read(new File(folder, "notes.txt")));
        assertArrayEquals(big, Files.readAllBytes(new File(folder, "photo.bin").toPath()));
        // the batch's threads end with it
        waitFor(() -> poolsBefore.containsAll(poolThreads()));

        // the first picked file is gone before the upload starts: the second still goes up, and the batch ends
        Uri gone = shared("gone.txt", new byte[0]);
        // A null stream makes the first file unreadable. Deleting it below also makes the
        // provider's name and size query fail.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(gone, () -> null);
        new File(activity.getFilesDir(), "picked/gone.txt").delete();
        pickForUpload(activity, gone, shared("kept.txt", "kept".getBytes(StandardCharsets.UTF_8)));
        // This reset must come after the last "Upload done." toast, or the wait below would pass
        // on the earlier batch's toast.
        ShadowToast.reset();
        tap(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Upload done.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("kept", read(new File(folder, "kept.txt")));
        assertFalse(new File(folder, "gone.txt").exists());

        // a read error during the upload is shown in the dialog, which stays open to try again
        Uri broken = shared("broken.bin", new byte[0]);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(broken, () -> new InputStream() {
            @Override
            public int read() throws java.io.IOException {
                throw new java.io.IOException("The file could not be read.");
            }
        });
        pickForUpload(activity, broken);
        ShadowToast.reset();
        AlertDialog failing = dialog();
        tap(failing, DialogInterface.BUTTON_POSITIVE);
        java.util.concurrent.atomic.AtomicBoolean ended = new java.util.concurrent.atomic.AtomicBoolean();
        // Stream read errors must reach the dialog's error field, not end in a toast.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> ended.set(true)); // runs once the upload task has ended
        waitFor(ended::get);
        assertEquals(text(R.string.generic_error), error(failing));
        assertTrue(failing.isShowing());
        assertTrue(failing.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertFalse(ShadowToast.showedToast("Upload done."));

        // A second activity is opened on the S3 account at its root listing.
        FileManagerActivityArrangify s3View = open("fa_upload", s3, "s3drive");
        pickForUpload(s3View, shared("notes.txt", "x".getBytes(StandardCharsets.UTF_8)));
        AlertDialog refused = dialog();
        tap(refused, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.upload_s3drive_root_error_message), error(refused));
        assertTrue(refused.isShowing());
        // The root refusal happens before anything is sent, so the S3 folder stays empty.
        assertEquals(0, backend.accountFolder("fa_upload", s3).list().length);
    }
}
