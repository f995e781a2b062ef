package com.mivinex.topaz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.ApplyClickListener;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

/** Compress, extract, encrypt, decrypt, details, permissions and sharing, edit (issue 12), from the file manager against the stand-in. */
public class FileActionsMoreTest extends AppTest {

    /** Opens one account's file manager as its dashboard row does, with the preferences the dashboard stores, once listed. */
    private static FileManagerActivityArrangify open(String user, String account) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activity built below reads these values. The date
        // format is checked by the details test, and ".enc" gives the default encrypted name.
        app.getSharedPreferences(app.getString(R.string.user_pref_name), Context.MODE_PRIVATE).edit()
                .putString("date_format", "MM-dd-yyyy hh:mm:ss").putString("compress_extension", ".zip")
                .putString("encrypt_extension", ".enc").commit();
        Intent intent = new Intent(app, FileManagerActivityArrangify.class).putExtra("username", user)
                .putExtra("role", "titanium").putExtra("accountName", account).putExtra("provider", "gdrive");
        FileManagerActivityArrangify activity = Robolectric.buildActivity(FileManagerActivityArrangify.class, intent).setup().get();
        // the root is listed on create and again each time the shown menu's account dropdown answers and selects the
        // account; a late listing answer clears the selection, so wait until the dropdown has answered, its selection
        // has run (layout frames), and every listing sent has been answered
        View progress = activity.findViewById(R.id.progressBarHolder);
        // Polls in 100 ms steps of main-looper time. Matching the counts of the two log tags
        // assumes each listing request logs once under each tag.
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return ((Spinner) activity.optionsMenu.findItem(R.id.accountsDropdown).getActionView()).getAdapter() != null
                    && ShadowLog.getLogsForTag("Desired Request").size() == ShadowLog.getLogsForTag("Desired Response").size()
                    && progress.getVisibility() != View.VISIBLE && activity.fileAdapter.getCount() > 0;
        });
        return activity;
    }

    private static int row(FileManagerActivityArrangify activity, String name) {
        for (int i = 0; i < activity.fileAdapter.getCount(); i++) {
            if (((FileEntry) activity.fileAdapter.getItem(i)).displayName.equals(name)) {
                return i;
            }
        }
        // Returns -1 when the name is not listed, so the waitFor conditions test for >= 0.
        return -1;
    }

    /** Long-presses the rows (selection mode) and taps an item of the selection's menu; returns the dialog it opens. */
    private static AlertDialog select(FileManagerActivityArrangify activity, int itemId, String... names) {
        // Finishing the action mode clears its checked rows, so only the names given here end up
        // selected.
        if (activity.actionMode != null) {
            activity.actionMode.finish(); // the previous selection ends, as its done mark does
        }
        ListView list = activity.findViewById(R.id.fileList);
        for (String name : names) {
            // In modal multiple-choice mode, checking the first row starts the action mode that is
            // read below.
            list.setItemChecked(row(activity, name), true);
        }
        Menu menu = activity.actionMode.getMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        // The dialog is created on the main looper, so it has to run before the latest dialog is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(AlertDialog dialog) {
        // The dialog stays open when its input is refused, so the same dialog can be tapped again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String shown(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static File write(File folder, String name, byte[] data) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void compressedZipHoldsTheSelectionAndExtractsOnlyWithItsPassword() throws Exception {
        signUp("fam_zip", "password1");
        String account = backend.linkAccount("fam_zip", "gdrive");
        File folder = backend.accountFolder("fam_zip", account);
        write(folder, "a.txt", "alpha".getBytes(StandardCharsets.UTF_8));
        write(folder, "b.txt", "beta".getBytes(StandardCharsets.UTF_8));
        FileManagerActivityArrangify activity = open("fam_zip", account);

        AlertDialog compress = select(activity, R.id.compress, "a.txt", "b.txt");
        assertEquals(String.format(text(R.string.enter_name_for_compression_multi), 2), shown(compress, R.id.compressModalText));
        tap(compress);
        // Tapping with no name keeps the dialog open and shows the error.
        assertEquals(text(R.string.error_invalid_filename), shown(compress, R.id.errorMessage));
        type(compress, R.id.newName, "pair.zip");
        type(compress, R.id.zipPassword, "pw");
        tap(compress);
        waitFor(() -> row(activity, "pair.zip") >= 0);
        assertFalse(compress.isShowing());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(folder, "pair.zip").toPath()))) {
            // Only entry names are read here, and they come without the password.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        // Entries are listed in selection order, a.txt then b.txt.
        assertEquals(List.of("a.txt", "b.txt"), entries);

        AlertDialog extract = select(activity, R.id.extract, "pair.zip");
        // The suggested folder is the archive name without ".zip".
        assertEquals("pair", shown(extract, R.id.newName));
        type(extract, R.id.zipPassword, "wrong");
        tap(extract);
        // This message is a literal, not a resource, and must match exactly.
        waitFor(() -> shown(extract, R.id.errorMessage).equals("Incorrect password."));
        assertTrue(extract.isShowing());
        type(extract, R.id.zipPassword, "pw");
        tap(extract);
        waitFor(() -> row(activity, "pair") >= 0);
        assertFalse(extract.isShowing());
        assertEquals("alpha", new String(Files.readAllBytes(new File(folder, "pair/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("beta", new String(Files.readAllBytes(new File(folder, "pair/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void encryptedFileDecryptsWithItsKeyToTheOriginalBytes() throws Exception {
        signUp("fam_crypt", "password1");
        String account = backend.linkAccount("fam_crypt", "gdrive");
        File folder = backend.accountFolder("fam_crypt", account);
        byte[] original = new byte[3000];
        // A fixed seed makes the 3000 bytes the same on every run.
        new java.util.Random(7).nextBytes(original);
        write(folder, "secret.bin", original);
        FileManagerActivityArrangify activity = open("fam_crypt", account);

        AlertDialog encrypt = select(activity, R.id.encrypt, "secret.bin");
        assertEquals("secret.bin.enc", shown(encrypt, R.id.newName));
        tap(encrypt);
        assertEquals(text(R.string.encrypt_key_cannot_be_blank), shown(encrypt, R.id.errorMessage));
        type(encrypt, R.id.encryptKey, "k3y");
        tap(encrypt);
        waitFor(() -> row(activity, "secret.bin.enc") >= 0);
        assertFalse(encrypt.isShowing());
        byte[] sealed = Files.readAllBytes(new File(folder, "secret.bin.enc").toPath());
        assertFalse(java.util.Arrays.equals(original, sealed));

        AlertDialog decrypt = select(activity, R.id.decrypt, "secret.bin.enc");
        assertEquals("secret.bin.enc", shown(decrypt, R.id.newName));
        // The chosen name keeps the ".enc" suffix, and the result appears as "opened.bin", so
        // decrypting drops that suffix.
        type(decrypt, R.id.newName, "opened.bin.enc");
        type(decrypt, R.id.decryptKey, "k3y");
        tap(decrypt);
        waitFor(() -> row(activity, "opened.bin") >= 0);
        assertFalse(decrypt.isShowing());
        assertArrayEquals(original, Files.readAllBytes(new File(folder, "opened.bin").toPath()));
    }

    @Test
    public void detailsShowTheSelectedItemAndHideAFoldersSize() throws Exception {
        signUp("fam_details", "password1");
        String account = backend.linkAccount("fam_details", "gdrive");
        File folder = backend.accountFolder("fam_details", account);
        File report = write(folder, "report.csv", new byte[1234]);
        new File(folder, "Photos").mkdirs();
        FileManagerActivityArrangify activity = open("fam_details", account);

        AlertDialog file = select(activity, R.id.details, "report.csv");
        assertEquals("report.csv", shown(file, R.id.fileName));
        // The same pattern was stored as date_format when the file manager was opened.
        assertEquals(new SimpleDateFormat("MM-dd-yyyy hh:mm:ss").format(new Date(report.lastModified())), shown(file, R.id.fileDate));
        assertEquals("gdrive", shown(file, R.id.fileProvider));
        assertEquals("", shown(file, R.id.fileSharedDriveName));
        assertEquals(account, shown(file, R.id.fileAccount));
        assertEquals("/report.csv", shown(file, R.id.filePath));
        // 1234 bytes show as "1.2 kB": 1234 / 1000 rounded to one decimal.
        assertEquals("1.2 kB", shown(file, R.id.fileSize));
        assertEquals(View.VISIBLE, file.findViewById(R.id.sizeContainer).getVisibility());
        file.dismiss();

        AlertDialog dir = select(activity, R.id.details, "Photos");
        assertEquals("Photos", shown(dir, R.id.fileName));
        assertEquals(View.GONE, dir.findViewById(R.id.sizeContainer).getVisibility());
    }

    /** Opens the permissions dialog on a file and waits for its grants to be listed. */
    private static AlertDialog permissions(FileManagerActivityArrangify activity, String name) throws Exception {
        // The delay makes the dialog appear before its grants arrive. The finally block resets it
        // to 0 so later tests get prompt replies.
        backend.setReplyDelay(300); // the dialog is up before its grants arrive
        try {
            AlertDialog dialog = select(activity, R.id.permissions, name);
            ListView sharedWith = dialog.findViewById(R.id.sharedWithListView);
            // This is the dialog's live grant list, which must stay empty until the list view gets
            // its adapter.
            List<?> granted = ((ApplyClickListener) shadowOf(dialog.getButton(DialogInterface.BUTTON_POSITIVE)).getOnClickListener())
                    .listener.permissionsDialog.currentPermissions;
            // the grants are filled on the main thread, together with the list that shows them: one main-thread task at
            // a time, with time between them for the fetch's own thread
            long end = System.currentTimeMillis() + 15000;
            // Runs one main-thread task at a time, sleeping 10 ms between them, and gives up after
            // 15 s.
            while (sharedWith.getAdapter() == null) {
                assertTrue(granted.isEmpty());
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
                Thread.sleep(10);
            }
            // Once the adapter is set, the remaining queued tasks run before the dialog is
            // returned.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return dialog;
        } finally {
            backend.setReplyDelay(0);
        }
    }

    private static void addUserId(AlertDialog permissions, String userId) {
        permissions.findViewById(R.id.addUserButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        type(prompt, R.id.id, userId);
        tap(prompt);
    }

    @Test
    public void permissionsAreAddedChangedAndSharedByLink() throws Exception {
        signUp("fam_perms", "password1");
        String account = backend.linkAccount("fam_perms", "gdrive");
        File folder = backend.accountFolder("fam_perms", account);
        write(folder, "plan.txt", "the plan".getBytes(StandardCharsets.UTF_8));
        FileManagerActivityArrangify activity = open("fam_perms", account);

        AlertDialog dialog = permissions(activity, "plan.txt");
        assertEquals(0, ((ListView) dialog.findViewById(R.id.sharedWithListView)).getAdapter().getCount());
        tap(dialog);
        assertEquals(text(R.string.error_no_ids_added), shown(dialog, R.id.errorMessage));
        addUserId(dialog, " bob@example.com ");
        addUserId(dialog, "eve@example.com");
        ListView chips = dialog.findViewById(R.id.addUserListView);
        assertEquals(2, chips.getAdapter().getCount());
        chips.getAdapter().getView(1, null, chips).performClick();
        assertEquals(1, chips.getAdapter().getCount());
        tap(dialog);
        assertEquals(text(R.string.error_no_permission_selected), shown(dialog, R.id.errorMessage));
        ((CheckBox) dialog.findViewById(R.id.addUserRead)).setChecked(true);
        // With only read checked, the grant has read without edit.
        tap(dialog);
        waitFor(() -> !dialog.isShowing());

        AlertDialog change = permissions(activity, "plan.txt");
        ListAdapter granted = ((ListView) change.findViewById(R.id.sharedWithListView)).getAdapter();
        assertEquals(1, granted.getCount());
        View bob = granted.getView(0, null, null);
        assertEquals("bob@example.com", ((TextView) bob.findViewById(R.id.sharedUserName)).getText().toString());
        assertTrue(((CheckBox) bob.findViewById(R.id.sharedUserRead)).isChecked());
        assertFalse(((CheckBox) bob.findViewById(R.id.sharedUserEdit)).isChecked());
        // Tapping edit adds that permission, and the next dialog shows it checked.
        bob.findViewById(R.id.sharedUserEdit).performClick();
        tap(change);
        waitFor(() -> !change.isShowing());

        AlertDialog link = permissions(activity, "plan.txt");
        View bobNow = ((ListView) link.findViewById(R.id.sharedWithListView)).getAdapter().getView(0, null, null);
        assertTrue(((CheckBox) bobNow.findViewById(R.id.sharedUserEdit)).isChecked());
        ((Spinner) link.findViewById(R.id.sharingLinkAccess)).setSelection(1);
        link.findViewById(R.id.getSharingLink).performClick();
        waitFor(() -> shown(link, R.id.sharingLink).startsWith("http"));
        // The link is fetched with no session and must return the file's bytes.
        try (InputStream in = new URL(shown(link, R.id.sharingLink)).openStream()) {
            assertEquals("the plan", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void editedTextIsSaved() throws Exception {
        signUp("fam_edit", "password1");
        String account = backend.linkAccount("fam_edit", "gdrive");
        File folder = backend.accountFolder("fam_edit", account);
        File notes = write(folder, "notes.md", "first draft".getBytes(StandardCharsets.UTF_8));
        FileManagerActivityArrangify activity = open("fam_edit", account);

        AlertDialog edit = select(activity, R.id.edit, "notes.md");
        assertEquals("/notes.md", shown(edit, R.id.filePath));
        EditText content = edit.findViewById(R.id.content);
        // The content arrives asynchronously; setting text before it loads could be overwritten.
        waitFor(() -> content.getText().toString().equals("first draft"));
        content.setText("final text\nsecond line");
        tap(edit);
        waitFor(() -> !edit.isShowing());
        assertEquals("final text\nsecond line", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));

        // removed elsewhere while still listed: its content can't be had, and the empty field can't be saved over it
        assertTrue(notes.delete());
        AlertDialog gone = select(activity, R.id.edit, "notes.md");
        waitFor(() -> !shown(gone, R.id.errorMessage).isEmpty());
        assertEquals(text(R.string.generic_error), shown(gone, R.id.errorMessage));
        // With the content unavailable, the save button stays disabled.
        assertFalse(gone.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
