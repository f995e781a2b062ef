package com.mivinex.topaz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mivinex.topaz.ui.filemanager.FileManagerActivityArrangify;

import app.filemanager.modal.PlayerSwitchListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The file manager's actions for images, media and large files: preview, play, checksum, convert, shrink, export, shard, unshard. */
public class FileMediaTest extends AppTest {

    /** A real PNG of the given size. */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes real PNG bytes, so the app's decoder must report exactly these width and
        // height values.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A real WAV file: one second of 8 kHz 16-bit mono silence. */
    private static byte[] wav() {
        // 44 header bytes plus 16000 zero data bytes, which is silence. 16000 = 8000 samples/s × 2
        // bytes × 1 channel × 1 s, so the clip lasts 1000 ms.
        ByteBuffer b = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (44 + 16000 − 8 = 36 + 16000). The byte rate is
        // 16000 and the block align is 2 (1 channel × 2 bytes).
        b.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        return b.array();
    }

    /** Opens the file manager on one account as the dashboard's Open button does, and waits for the listing. */
    private static FileManagerActivityArrangify open(String user, String account, String provider, int rows) {
        Context app = RuntimeEnvironment.getApplication();
        // The dashboard stores these preferences before it opens the file manager.
        app.getSharedPreferences(app.getString(R.string.user_pref_name), 0).edit()
                .putString("date_format", "MM-dd-yyyy hh:mm:ss").putString("compress_extension", ".zip").apply();
        Intent intent = new Intent(app, FileManagerActivityArrangify.class).putExtra("username", user).putExtra("role", "titanium")
                .putExtra("accountName", account).putExtra("provider", provider);
        FileManagerActivityArrangify activity = Robolectric.buildActivity(FileManagerActivityArrangify.class, intent).setup().get();
        // The drive list's reply picks the account in the spinner, which lists the folder again; each listing reply clears
        // the selection, so wait until the spinner is filled and laid out and no request of the activity is pending.
        Spinner accounts = (Spinner) activity.optionsMenu.findItem(R.id.accountsDropdown).getActionView();
        waitFor(() -> accounts.getAdapter() != null && !accounts.isLayoutRequested() && pendingRequests(activity) == 0);
        // This wait only passes once no request is pending, so a late listing reply cannot clear a
        // selection made afterwards.
        waitForRows(activity, rows);
        return activity;
    }

    /** The activity's Volley requests not yet answered (a filter that cancels none only counts them). */
    private static int pendingRequests(FileManagerActivityArrangify activity) {
        int[] count = new int[1];
        // The count stays non-negative, so the filter returns false for every request. cancelAll
        // then visits each request and cancels none.
        activity.requestQueue.cancelAll(request -> ++count[0] < 0);
        return count[0];
    }

    private static void waitForRows(FileManagerActivityArrangify activity, int rows) {
        ListView list = activity.findViewById(R.id.fileList);
        // row() takes its index from activity.files and uses it as a list position, so the adapter
        // and files must agree on the count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && activity.files.size() == rows);
    }

    private static int row(FileManagerActivityArrangify activity, String name) {
        for (int i = 0; i < activity.files.size(); i++) {
            if (activity.files.get(i).displayName.equals(name)) return i;
        }
        // Fails with the missing name rather than an index error further on.
        throw new AssertionError("no row " + name);
    }

    /** Long-presses the first row and taps the others, then picks the action from the selection's menu. */
    private static void selectAndPick(FileManagerActivityArrangify activity, int action, String... names) {
        ListView list = activity.findViewById(R.id.fileList);
        // Checking the first row must start the selection's action mode, because the next line
        // reads activity.actionMode.
        for (String name : names) list.setItemChecked(row(activity, name), true);
        // The action must be offered for this selection. Invoking it by id alone would not show
        // that.
        assertTrue(activity.actionMode.getMenu().findItem(action).isVisible());
        activity.actionMode.getMenu().performIdentifierAction(action, 0);
    }

    /** Taps the row's menu arrow and the action in the popup menu. */
    private static void arrowAndPick(FileManagerActivityArrangify activity, int action, String name) {
        ListView list = activity.findViewById(R.id.fileList);
        // Without a layout the list has no child views. Child indexes count from the first visible
        // position, not from zero.
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(row(activity, name) - list.getFirstVisiblePosition()).findViewById(R.id.showMenuArrow).performClick();
        // Lets the popup's window attach before the window manager's views are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The popup menu is a window of its own, so every window's view tree is searched.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ListView menu = findMenuList(window);
            for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
                if (item.getItemId() == action) {
                    menu.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("the row's menu has no such action");
    }

    private static ListView findMenuList(View view) {
        // The popup's list is told apart from other lists, such as the file list, by its items
        // being MenuItems.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0
                && ((ListView) view).getAdapter().getItem(0) instanceof MenuItem) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findMenuList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The latest dialog once it shows the given view. */
    private static AlertDialog dialogWith(int viewId) {
        // Waits for the view because the latest dialog may still be an earlier one that has not
        // yet been replaced.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void setText(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void submit(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the caller's next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void previewShowsEachImageAndRefusesANonImage() throws Exception {
        signUp("media-preview", "password1");
        // Snapshot taken before the steps, so only reports added by this test make the last
        // assertion fail.
        java.util.List<String> crashes = backend.crashReports();
        String account = backend.linkAccount("media-preview", "gdrive");
        File folder = backend.accountFolder("media-preview", account);
        // The name's space, '&' and '#' reach the backend as part of the path, not as query syntax.
        Files.write(new File(folder, "sea & sun #2.png").toPath(), png(7, 5));
        Files.write(new File(folder, "notes.txt").toPath(), "plain".getBytes());
        FileManagerActivityArrangify activity = open("media-preview", account, "gdrive", 2);

        selectAndPick(activity, R.id.preview, "sea & sun #2.png", "notes.txt");
        AlertDialog dialog = dialogWith(R.id.preview);
        ImageView preview = dialog.findViewById(R.id.preview);
        waitFor(() -> preview.getDrawable() != null);
        assertEquals(7, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(5, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());

        submit(dialog); // Next
        // The same dialog moves on to the second selected file and refuses it because it is text.
        assertEquals(activity.getString(R.string.not_an_image), text(dialog, R.id.errorMessage));
        assertEquals(crashes, backend.crashReports());
    }

    @Test
    public void playStreamsTheFileWithTheSessionCookie() throws Exception {
        signUp("media-play", "password1");
        // Another site's cookie was stored before the session cookie was last set, so the session cookie is not first.
        HttpCookie session = anotherSitesCookieFirst();
        String account = backend.linkAccount("media-play", "gdrive");
        Files.write(new File(backend.accountFolder("media-play", account), "clip & co #1.wav").toPath(), wav());
        FileManagerActivityArrangify activity = open("media-play", account, "gdrive", 1);

        arrowAndPick(activity, R.id.play, "clip & co #1.wav");
        AlertDialog dialog = dialogWith(R.id.playerView);
        submit(dialog); // Play
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) dialog.findViewById(R.id.playerView)).getPlayer();
        // Space, '&', '#' and '/' are percent-encoded (%20, %26, %23, %2F), so the name does not
        // split the query. size=16044 is the WAV length (44 + 16000).
        assertEquals("http://127.0.0.1:8765/api/filemanager?action=download&fileId=clip%20%26%20co%20%231.wav&parentId="
                + "&path=%2Fclip%20%26%20co%20%231.wav&size=16044&accountName=" + account + "&view=gdrive",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        PlayerSwitchListener play = (PlayerSwitchListener) shadowOf(dialog.getButton(DialogInterface.BUTTON_POSITIVE)).getOnClickListener();
        // The data source factory is private, so reflection reads the Cookie header that the
        // player's requests carry.
        Field factory = ProgressiveMediaSource.class.getDeclaredField("dataSourceFactory");
        factory.setAccessible(true);
        // Only the session cookie is expected, not the other site's cookie that was stored first.
        assertEquals(session.toString(),
                ((HttpDataSource.BaseFactory) factory.get(play.mediaSource)).getDefaultRequestProperties().getSnapshot().get("Cookie"));
        // The player reads the WAV header from the bytes the stand-in streams.
        waitFor(() -> player.getDuration() != C.TIME_UNSET || player.getPlayerError() != null);
        assertNull(player.getPlayerError());
        // 16000 data bytes at 16000 bytes/s gives 1000 ms.
        assertEquals(1000, player.getDuration());

        View fullscreen = dialog.findViewById(R.id.exo_fullscreen_button);
        fullscreen.performClick();
        // The fullscreen button toggles orientation: the first press turns landscape, the second
        // returns to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Cancel
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancel must stop the player, not only dismiss the dialog.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void checksumShowsTheServersDigestOfTheBytes() throws Exception {
        signUp("media-checksum", "password1");
        String account = backend.linkAccount("media-checksum", "dropbox");
        byte[] data = "the bytes to hash".getBytes();
        Files.write(new File(backend.accountFolder("media-checksum", account), "data.bin").toPath(), data);
        FileManagerActivityArrangify activity = open("media-checksum", account, "dropbox", 1);

        arrowAndPick(activity, R.id.checksum, "data.bin");
        AlertDialog dialog = dialogWith(R.id.checksumModalText);
        StringBuilder expected = new StringBuilder();
        // Two lower-case hex digits per byte: a 32-byte SHA-256 digest becomes 64 characters.
        for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) expected.append(String.format("%02x", x));
        waitFor(() -> text(dialog, R.id.checksumModalText).equals(expected.toString()));
    }

    @Test
    public void convertShrinkAndExportWriteTheRequestedFiles() throws Exception {
        signUp("media-convert", "password1");
        java.util.List<String> crashes = backend.crashReports();
        String account = backend.linkAccount("media-convert", "gdrive");
        File folder = backend.accountFolder("media-convert", account);
        byte[] photo = png(4, 3);
        Files.write(new File(folder, "photo.png").toPath(), photo);
        Files.write(new File(folder, "other.png").toPath(), png(2, 2));
        FileManagerActivityArrangify activity = open("media-convert", account, "gdrive", 2);

        arrowAndPick(activity, R.id.convert, "photo.png");
        AlertDialog convert = dialogWith(R.id.mediaFormat);
        // A name of only a space is rejected, and the dialog stays open showing the error.
        setText(convert, R.id.newName, " ");
        submit(convert);
        assertEquals(activity.getString(R.string.error_invalid_filename), text(convert, R.id.errorMessage));
        setText(convert, R.id.newName, "photo-small.png");
        submit(convert);
        waitFor(() -> !convert.isShowing());
        // Converting PNG to PNG under a new name keeps the bytes identical.
        assertArrayEquals(photo, Files.readAllBytes(new File(folder, "photo-small.png").toPath()));
        // The relisted folder now has 2 + 1 = 3 rows.
        waitForRows(activity, 3);

        // Several images at once: the format comes from the spinner, the names from the originals.
        selectAndPick(activity, R.id.shrink, "photo.png", "other.png");
        AlertDialog shrink = dialogWith(R.id.mediaFormat);
        // "Large" is the format preselected when shrinking.
        assertEquals("Large", ((Spinner) shrink.findViewById(R.id.mediaFormat)).getSelectedItem());
        submit(shrink);
        waitFor(() -> !shrink.isShowing());
        // Each output name is the original's base, "-", the chosen format, then the original
        // extension.
        assertTrue(new File(folder, "photo-Large.png").isFile() && new File(folder, "other-Large.png").isFile());
        // 3 rows + 2 shrunk images = 5.
        waitForRows(activity, 5);

        arrowAndPick(activity, R.id.export, "photo.png");
        AlertDialog export = dialogWith(R.id.mediaFormat);
        ((Spinner) export.findViewById(R.id.mediaFormat)).setSelection(1);
        // The extension is given in the name; the assertion below only checks that the file
        // exists.
        setText(export, R.id.newName, "photo-export.jpg");
        submit(export);
        waitFor(() -> !export.isShowing());
        assertTrue(new File(folder, "photo-export.jpg").isFile());
        assertEquals(crashes, backend.crashReports());
    }

    @Test
    public void shardSpreadsAFileOverTheAccountsAndUnshardJoinsIt() throws Exception {
        signUp("media-shard", "password1");
        String first = backend.linkAccount("media-shard", "gdrive");
        String second = backend.linkAccount("media-shard", "dropbox");
        // An odd length of 10001 cannot split evenly over two accounts. Seed 1 makes the bytes the
        // same on every run.
        byte[] data = new byte[10001];
        new java.util.Random(1).nextBytes(data);
        File folder = backend.accountFolder("media-shard", first);
        Files.write(new File(folder, "big.bin").toPath(), data);
        FileManagerActivityArrangify activity = open("media-shard", first, "gdrive", 1);
        // The shard dialog names every account, so the test waits until the activity knows both.
        waitFor(() -> activity.accounts.size() >= 2);

        arrowAndPick(activity, R.id.shard, "big.bin");
        AlertDialog shard = dialogWith(R.id.drivesModalText);
        assertTrue(text(shard, R.id.drivesModalText).contains(first) && text(shard, R.id.drivesModalText).contains(second));
        // An empty name is refused, just like a blank one.
        setText(shard, R.id.newName, "");
        submit(shard);
        assertEquals(activity.getString(R.string.error_invalid_filename), text(shard, R.id.errorMessage));
        setText(shard, R.id.newName, "big.bin");
        submit(shard);
        waitFor(() -> !shard.isShowing());
        File part1 = new File(folder, "big.bin.shard1of2");
        File part2 = new File(backend.accountFolder("media-shard", second), "big.bin.shard2of2");
        // Part 1 stays in the first account and part 2 goes to the second. Together they hold
        // every byte.
        assertEquals(data.length, part1.length() + part2.length());
        // big.bin is kept, so the first account lists it plus big.bin.shard1of2.
        waitForRows(activity, 2);

        arrowAndPick(activity, R.id.unshard, "big.bin.shard1of2");
        AlertDialog unshard = dialogWith(R.id.unshardModalText);
        assertEquals(activity.getString(R.string.unshard), text(unshard, androidx.appcompat.R.id.alertTitle));
        setText(unshard, R.id.newName, "joined.bin");
        submit(unshard);
        waitFor(() -> !unshard.isShowing());
        // Unsharding from part 1 must fetch part 2 from the other account to rebuild the original
        // bytes.
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "joined.bin").toPath()));
    }
}
