/*
 * Builds the per-entry and multi-selection action menus of a file browser and routes each chosen
 * action to its dialog, task or download call. getMenuActions picks one comma-separated string
 * resource from an entry's description, type, name and path depth. getMultiSelectActions either
 * reuses that result for a single entry or combines results across the selection.
 * handleContextAction then runs the picked action. It also loads the account list for the source
 * dropdown over HTTP and turns file-picker results into an upload dialog. onCreate applies the
 * saved dark-theme preference before the base class sets up the screen.
 */
package com.mivinex.topaz.ui.filemanager;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.cast.framework.CastContext;

import app.filemanager.adapter.FileEntry;
import app.filemanager.adapter.FileIconAdapter;
import app.filemanager.adapter.FileListAdapter;
import app.filemanager.tasks.ContentFetchTask;
import app.filemanager.tasks.PermissionsFetchTask;
import app.filemanager.dialog.CompressDialog;
import app.filemanager.dialog.CopyDialog;
import app.filemanager.dialog.PermissionsDialog;
import app.filemanager.dialog.RemoveDialog;
import app.filemanager.dialog.RenameDialog;
import app.filemanager.dialog.DecryptDialog;
import app.filemanager.dialog.FileDetailsDialog;
import app.filemanager.dialog.EditFileDialog;
import app.filemanager.dialog.EncryptModal;
import app.filemanager.dialog.ExtractDialog;
import app.filemanager.dialog.MoveDialog;
import app.filemanager.ui.FileTypeIconAdapter;
import app.filemanager.ui.FileTypeListAdapter;
import app.filemanager.tasks.ArrangifyDriveListResponseListener;
import app.filemanager.modal.ShardModal;
import app.filemanager.modal.ShrinkModal;
import app.filemanager.modal.ChecksumShowListener;
import app.filemanager.modal.UnshardModal;
import app.filemanager.modal.UploadDialog;
import app.filemanager.modal.ChecksumRequest;
import app.filemanager.modal.ConvertDialog;
import app.filemanager.modal.ExportModal;
import app.filemanager.modal.CastPlayModal;
import app.filemanager.modal.PreviewModal;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerActivityArrangify extends FileManagerActivity {

    /**
     * Assigned in onCreate only after super.onCreate returns, so it is null during the base
     * class's own creation work.
     */
    public CastContext castContext;

    /**
     * Raises the inherited hasPendingRefresh flag when the object is built, before any lifecycle
     * callback runs.
     */
    public FileManagerActivityArrangify() {
        super();
        hasPendingRefresh = true;
    }

    /**
     * The branches are tested in order and the first match wins. The entry's description, type,
     * displayName and path must be non-null. A path with no "/" after its first character counts
     * as top level: "/notes.txt" qualifies, while "/a/notes.txt" has a slash at index 2 and does
     * not. Top-level files get the "_shard" variants of each list.
     */
    @Override
    public String[] getMenuActions(FileEntry selectedItem) {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE);
        // The archive test uses this saved suffix, falling back to ".zip" when none is stored.
        // endsWith is case-sensitive, so "BACKUP.ZIP" does not match the default.
        String compress_extension = preferences.getString("compress_extension", ".zip");
        String options;
        // A top-level entry from the "s3drive" source is treated as a bucket. Because this test
        // comes first, a bucket gets bucket operations even if its name or type would match a
        // later branch.
        if (selectedItem.description.equals("s3drive") && selectedItem.path.indexOf("/", 1) == -1) {
            options = getString(R.string.s3_bucket_operations);
        } else if(selectedItem.displayName.endsWith(compress_extension) && selectedItem.type.equals("file")) {
            if (selectedItem.path.indexOf("/", 1) == -1) {
                options = getString(R.string.zip_file_operations_pro_shard);
            } else {
                options = getString(R.string.zip_file_operations_pro);
            }
        } else if(selectedItem.type.equals("file") && isEditableFile(selectedItem)) {
            if (selectedItem.path.indexOf("/", 1) == -1) {
                options = getString(R.string.editable_file_operations_pro_shard);
            } else {
                options = getString(R.string.editable_file_operations_pro);
            }
        } else if(selectedItem.type.equals("file") && isImageFile(selectedItem)) {
            if (selectedItem.path.indexOf("/", 1) == -1) {
                options = getString(R.string.image_file_operations_pro_image_shard);
            } else {
                options = getString(R.string.image_file_operations_pro_image);
            }
        } else if(selectedItem.type.equals("file")) {
            // Matches ".shard" anywhere in the name, for example "movie.mp4.shard2". Such files
            // get the unshard list at any path depth.
            if (selectedItem.displayName.contains(".shard")) {
                options = getString(R.string.general_file_operations_pro_unshard);
            } else {
                String fileName = selectedItem.displayName;

                if (selectedItem.path.indexOf("/", 1) == -1) {
                    if (fileName.contains(".")) {
                        // The extension runs from the last dot and keeps the dot: "clip.tar.mp4"
                        // gives ".mp4". It is compared as-is, so the image and media sets must
                        // hold dotted, same-case entries.
                        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        if (imageExtensions.contains(fileExtension) || mediaExtensions.contains(fileExtension)) {
                            options = getString(R.string.general_file_operations_pro_shard_play);
                        } else {
                            options = getString(R.string.general_file_operations_pro_shard);
                        }
                    } else {
                        options = getString(R.string.general_file_operations_pro_shard);
                    }
                } else {
                    if (fileName.contains(".")) {
                        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        if (imageExtensions.contains(fileExtension) || mediaExtensions.contains(fileExtension)) {
                            options = getString(R.string.general_file_operations_pro_play);
                        } else {
                            options = getString(R.string.general_file_operations_pro);
                        }
                    } else {
                        options = getString(R.string.general_file_operations_pro);
                    }
                }
            }
        } else {
            // Reached by any entry whose type is not "file", not just folders.
            options = getString(R.string.general_folder_operations);
        }

        // Each resource must hold action names separated by commas. Spaces around a comma stay in
        // the names.
        return options.split(",");
    }

    @Override
    public String[] getMultiSelectActions(ArrayList<FileEntry> selectedItems) {
        // This is the seed for the source-drive branch. When the selection is empty, it is
        // returned unchanged.
        List<String> intersection = Arrays.asList(getString(R.string.folders_multiselect).split(","));

        if (!isSourceDrive) {

            FileEntry selectedItem = null;

            Iterator i = selectedItems.iterator();
            if (i.hasNext()) {
                selectedItem = (FileEntry) i.next();
            }

            if (selectedItems.size() == 1) {
                return getMenuActions(selectedItem);
            } else if (selectedItem.description.equals("s3drive") && selectedItem.path.indexOf("/", 1) == -1) { // s3bucket is selected
                return getString(R.string.s3_buckets_multiselect).split(",");
            } else if (containsFolder(selectedItems)) { // at least of on folder is selected
                return getString(R.string.folders_multiselect).split(",");
            } else {
                return getString(R.string.only_files_pro_multiselect).split(",");
            }

        } else {

            // Each entry's own actions are intersected with the running result, which starts from
            // the folder list. A lone non-"dir" entry replaces the seed with its own list, so a
            // single file is not cut down to folder actions. A lone folder is still intersected
            // with the folder list.
            for (FileEntry selectedItem : selectedItems) {
                List<String> itemContextActions = Arrays.asList(getMenuActions(selectedItem));
                if (selectedItems.size() == 1 && !"dir".equals(selectedItem.type)) {
                    intersection = itemContextActions;
                } else {
                    intersection = intersect(intersection, itemContextActions);
                }
            }

            // Copies the list into a plain array, since that is what the method returns.
            String[] contextActions = new String[intersection.size()];
            for (int i = 0; i < intersection.size(); i++) {
                contextActions[i] = intersection.get(i);
            }

            return contextActions;
        }
    }

    @Override
    public Class getHomeActivityClass() {
        return DashboardActivityArrangify.class;
    }

    /**
     * The list and grid views each get a FileType adapter over the same entry list the caller
     * passes in.
     */
    @Override
    public FileListAdapter createFileAdapter(Activity context, ArrayList<FileEntry> list) {
        return new FileTypeListAdapter(context, list);
    }

    @Override
    public FileIconAdapter createIconAdapter(Activity context, ArrayList<FileEntry> list) {
        return new FileTypeIconAdapter(context, list);
    }

    /**
     * Dispatches on the menu id. Most branches build a handler with this activity and open it. An
     * id that matches no branch is ignored.
     */
    @Override
    public void handleContextAction(MenuItem item) {
        if (item.getItemId() == R.id.selectAll) {
            // Both selection records are emptied before any row is checked again.
            checkedFilesByPosition.clear();
            selectedFiles.clear();

            ListView listView = (ListView) findViewById(R.id.fileList);
            GridView gridView = (GridView) findViewById(R.id.filemanagerIconsView);

            // Visibility is read from the list container, not the ListView itself. If neither the
            // container nor the grid is visible, nothing is re-checked, yet the records above are
            // already cleared.
            if (findViewById(R.id.filemanagerListView).getVisibility() == View.VISIBLE) {
                for (int i = 0; i < fileAdapter.getCount(); i++) {
                    listView.setItemChecked(i, true);
                }
            } else if (gridView.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < fileAdapter.getCount(); i++) {
                    gridView.setItemChecked(i, true);
                }
            }
        } else if (item.getItemId() == R.id.deselectAll) {
            // The adapter refresh makes the rows redraw without their old checked state.
            clearSelection();
            fileAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.details) {
            new FileDetailsDialog(this).showDetailsModal();
        } else if (item.getItemId() == R.id.rename) {
            new RenameDialog(this).showRenameDialog();
        } else if (item.getItemId() == R.id.copy) {
            new CopyDialog(this).showCopyModal();
        } else if (item.getItemId() == R.id.move) {
            new MoveDialog(this).showMoveModal();
        } else if (item.getItemId() == R.id.delete) {
            new RemoveDialog(this).showRemoveModal();
        } else if (item.getItemId() == R.id.edit) {
            EditFileDialog editFileDialog = new EditFileDialog(this);
            // The dialog is shown first, and then the fetch task starts holding a reference to
            // that same dialog.
            editFileDialog.showEditDialog();
            new ContentFetchTask(editFileDialog).execute();
        } else if (item.getItemId() == R.id.encrypt) {
            new EncryptModal(this).showEncryptDialog();
        } else if (item.getItemId() == R.id.decrypt) {
            new DecryptDialog(this).showDecryptDialog();
        } else if (item.getItemId() == R.id.download) {
            // selectedItem here is the inherited file entry, not the menu item passed in.
            downloadFile(selectedItem);
        } else if (item.getItemId() == R.id.permissions) {
            PermissionsDialog permissionsDialog = new PermissionsDialog(this);
            permissionsDialog.showPermissionsModal();
            // Follows the same order as edit: the dialog is shown before its fetch task starts.
            new PermissionsFetchTask(permissionsDialog).execute();
        } else if (item.getItemId() == R.id.compress) {
            new CompressDialog(this).showCompressModal();
        } else if (item.getItemId() == R.id.extract) {
            new ExtractDialog(this).showExtractModal();
        } else if (item.getItemId() == R.id.shard) {
            new ShardModal(this).showShardDialog();
        } else if (item.getItemId() == R.id.unshard) {
            new UnshardModal(this).showUnshardDialog();
        } else if (item.getItemId() == R.id.play) {
            new CastPlayModal(this);
        } else if (item.getItemId() == R.id.checksum) {
            ChecksumRequest checksumRequest = new ChecksumRequest(this);
            // Builds the checksum dialog here and fills in the request object's rootView and
            // dialog fields before the request is sent. Any Throwable is caught, shown as a toast
            // and reported with the "showChecksumModal" tag, followed by the stack trace.
            try {
                LayoutInflater inflater = getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(checksumRequest.activity, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.checksum);
                // Inflated against modalContainer for its layout parameters but not attached to
                // it. The AlertDialog takes the view through setView.
                checksumRequest.rootView = inflater.inflate(R.layout.modal_checksum, checksumRequest.activity.modalContainer, false);
                ((TextView) checksumRequest.rootView.findViewById(R.id.checksumModalText))
                        .setText(R.string.calculating_checksum);
                builder.setView(checksumRequest.rootView);
                // Empty handlers still make both buttons appear. By AlertDialog's default, a click
                // on either one dismisses the dialog.
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });
                builder.setPositiveButton(R.string.checksum, (dialog, which) -> { });
                checksumRequest.dialog = builder.create();
                // The show listener is attached before show() so it fires for this first display.
                // The request is sent only after the dialog is on screen.
                checksumRequest.dialog.setOnShowListener(new ChecksumShowListener(checksumRequest));
                checksumRequest.dialog.show();
                checksumRequest.sendChecksumRequest();
            } catch (Throwable throwable) {
                FileManagerActivity activity = checksumRequest.activity;
                Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter writer = new StringWriter();
                throwable.printStackTrace(new PrintWriter(writer));
                checksumRequest.activity.reportCrash("showChecksumModal\t" + writer.toString());
            }
        } else if (item.getItemId() == R.id.preview) {
            new PreviewModal(this).showPreviewModal();
        } else if (item.getItemId() == R.id.convert) {
            new ConvertDialog(this).showConvertDialog();
        } else if (item.getItemId() == R.id.shrink) {
            new ShrinkModal(this).showShrinkDialog();
        } else if (item.getItemId() == R.id.export) {
            new ExportModal(this).showExportModal();
        } else if (item.getItemId() == R.id.downloadAsZip) {
            downloadSelectedAsZip();
        }
    }

    /**
     * Builds a fresh Volley queue on each call rather than using the activity's requestQueue.
     * Progress is shown before sending, and the error path below hides it.
     */
    @Override
    public void loadAccountDropdown(final AppCompatSpinner sourceDropdown) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = getString(R.string.dashboard_service_url);
        JSONObject request = new JSONObject();
        // When building the JSON fails, the error is only logged. The request is still sent with
        // whatever fields were added before the failure.
        try {
            request.put("action", "getActiveAccountsByProvider");
            request.put("provider", "all");
            request.put("username", username);
        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        }

        showProgress();
        Response.Listener<JSONObject> listener = new ArrangifyDriveListResponseListener(this, sourceDropdown);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("FileManager", "Error: " + (error == null ? "null" : error.getMessage()));
                final FileManagerActivity activity = FileManagerActivityArrangify.this;
                // Cancels the requests tagged with this listener on the activity's queue, as the
                // base class's error listener does.
                activity.requestQueue.cancelAll(this);
                // A NoConnectionError while the device reports a network leads to a fresh login
                // with saved credentials. With no network, the user sees a toast instead. Any
                // other error gets the drive-list toast. Progress is hidden in every case.
                if (error instanceof com.android.volley.NoConnectionError) {
                    if (isNetworkAvailable()) {
                        FileManagerActivityArrangify.this.loginWithSavedCredentials();
                    } else {
                        Toast.makeText(activity.hostActivity, getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(activity.hostActivity, getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }
                activity.hideProgress();
            }
        };
        Request<JSONObject> accountsRequest = new JsonObjectRequest(Request.Method.POST, url, request, listener, errorListener);
        // Volley's policy grows the timeout by timeout times multiplier on each retry. So the
        // first attempt waits 60000 ms and the single retry waits 120000 ms.
        accountsRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        requestQueue.add(accountsRequest);
    }

    /**
     * uploadEnabled is cleared before the base class handles the result. Only request code 1 with
     * RESULT_OK is handled here. Any Throwable becomes a toast plus a crash report of the bare
     * stack trace.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            uploadEnabled = false;

            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
                // A null Intent means no picker data, so no dialog opens.
                if(data == null) {
                    return;
                }

                // This local list shadows the inherited selectedFiles collection, which this
                // method leaves untouched.
                ArrayList<Uri> selectedFiles = new ArrayList<Uri>();

                // A multi-item pick arrives as ClipData with one Uri per item. A single pick may
                // come only through getData. If both are null, the upload dialog still opens with
                // an empty list.
                if(data.getClipData() != null) {
                    ClipData clipData = data.getClipData();

                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        selectedFiles.add(clipData.getItemAt(i).getUri());
                    }
                } else if(data.getData() != null) {
                    selectedFiles.add(data.getData());
                }

                new UploadDialog(this, selectedFiles).showUploadDialog();
            }
        } catch(Throwable throwable) {
            Toast.makeText(hostActivity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            reportCrash(writer.toString());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Only the stored string "true" selects night mode. A missing value or anything else
        // selects day mode. setDefaultNightMode applies app-wide and is called before
        // super.onCreate, so this activity is created in the chosen mode.
        String theme = getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE).getString("dark_theme", null);
        if("true".equals(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(bundle);
        // Fetched after super.onCreate, once the base class has finished setting up the activity.
        this.castContext = CastContext.getSharedInstance(this);
    }
}
