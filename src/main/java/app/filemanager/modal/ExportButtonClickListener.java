/*
 * Collects the export form and sends it as a single JSON POST once the dialog's positive button is
 * pressed. It reads the new name and chosen format, and checks the name. It then builds parallel
 * arrays with one entry per selected FileEntry and queues the request on the activity's Volley
 * queue. The request's outcome goes to ExportResponseListener or ExportErrorListener, and those
 * listeners re-enable the button that this click disabled. This handler only exists once
 * ExportShowListener has attached it after the dialog is shown.
 */
package app.filemanager.modal;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.topaz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;

public class ExportButtonClickListener implements View.OnClickListener {
    public final ExportShowListener showListener;
    public final Button button;

    @Override
    public void onClick(View v) {
        // Disabling first keeps repeated taps from queueing duplicate exports while a request is
        // in flight; every path below or in the listeners turns it back on.
        this.button.setEnabled(false);
        EditText newName = (EditText) showListener.modal.dialogView.findViewById(R.id.newName);
        String newName2 = newName.getText().toString().trim(); //changed content name
        String mediaFormat = ((Spinner) showListener.modal.dialogView.findViewById(R.id.mediaFormat)).getSelectedItem().toString(); // media format type
        // Rejects an empty name in single mode, or a name that already exists when the destination
        // is the current folder and the default view is not "gdrive"; for example, a single item
        // with its name cleared to "" shows the error and re-enables the button.
        if ((!ExportButtonClickListener.this.showListener.modal.activity.multiSelectMode && newName2.equals("")) ||
                (!ExportButtonClickListener.this.showListener.modal.defaultView.equals("gdrive") && ExportButtonClickListener.this.showListener.modal.activity.containsFileName(newName2) && ExportButtonClickListener.this.showListener.modal.isCurrentFolderSelected())) {
            ((TextView) ExportButtonClickListener.this.showListener.modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
            this.button.setEnabled(true);
        }
        else {
            showListener.modal.activity.hideKeyboard(newName);
            ExportShowListener listener = this.showListener;
            ExportModal modal = listener.modal;
            AlertDialog dialog = listener.dialog;
            modal.showProgress();
            JSONObject exportParams = new JSONObject();
            try {
                JSONArray fileIds = new JSONArray();
                JSONArray itemPaths = new JSONArray();
                JSONArray itemSizes = new JSONArray();
                JSONArray isDirectory = new JSONArray();
                JSONArray accounts = new JSONArray();
                JSONArray providers = new JSONArray();
                // Each array gets one entry per item in the same order, so index i across fileIds,
                // items, isDirectory, accounts and providers describes the same file.
                if (modal.activity.multiSelectMode) {
                    for (FileEntry item : modal.items) {
                        fileIds.put(item.id);
                        itemPaths.put(item.path);
                        itemSizes.put(item.parentId);
                        // Stored as a boolean: true only when the type string is exactly "dir".
                        isDirectory.put(item.type.equals("dir"));
                        accounts.put(item.sourceDrive);
                        providers.put(item.description);
                    }
                } else {
                    // Outside multi-select only the first item is sent, even if more are held.
                    FileEntry item = modal.items.get(0);
                    fileIds.put(item.id);
                    itemPaths.put(item.path);
                    itemSizes.put(item.parentId);
                    isDirectory.put(item.type.equals("dir"));
                    accounts.put(item.sourceDrive);
                    providers.put(item.description);
                }
                exportParams.put("action", "export");
                exportParams.put("format", mediaFormat);
                exportParams.put("fileIds", fileIds);
                exportParams.put("items", itemPaths);
                exportParams.put("itemSizes", itemSizes);
                exportParams.put("isDirectory", isDirectory);
                // The destination comes from modal.selectedItem, which starts as the current
                // folder and may be changed through the destination dialog.
                exportParams.put("newPath", modal.selectedItem.path);
                exportParams.put("singleFilename", newName2 == null ? modal.items.get(0).displayName : newName2);
                exportParams.put("destinationFolderId", modal.selectedItem.id);
                // currentAccount holds the value ExportModal set from defaultView, and currentView
                // the one from defaultAccount, so these two keys carry the provider and the
                // account.
                exportParams.put("destinationProvider", modal.currentAccount);
                exportParams.put("destinationAccount", modal.currentView);
                exportParams.put("accounts", accounts);
                exportParams.put("providers", providers);
            } catch (JSONException e) {
                Log.v("Export", e.getMessage());
                ((TextView) modal.dialogView.findViewById(R.id.errorMessage)).setText(modal.activity.getString(R.string.generic_error));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            String url = modal.activity.getString(R.string.filemanager_url);
            Request<JSONObject> exportRequest = new JsonObjectRequest(Request.Method.POST, url, exportParams, new ExportResponseListener(modal, dialog), new ExportErrorListener(modal, dialog));
            // Uses the configured timeout in milliseconds, one retry, and a backoff multiplier of
            // 1.0, so the retry waits just as long as the first try.
            exportRequest.setRetryPolicy(new DefaultRetryPolicy(ExportModal.exportTimeout, 1, 1.0F));
            modal.activity.requestQueue.add(exportRequest);
        }
    }

    public ExportButtonClickListener(ExportShowListener showListener, Button button) {
        this.showListener = showListener;
        this.button = button;
    }
}
