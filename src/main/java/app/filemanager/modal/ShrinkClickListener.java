/*
 * Submits a shrink job when the shrink dialog's confirm button is pressed. It rejects empty or
 * clashing names, then gathers the selected files into parallel JSON arrays with the chosen format
 * and destination. It posts them with action "shrink" to the file manager URL on the activity's
 * Volley queue. ShrinkResponseHandler receives replies and ShrinkErrorListener receives failures.
 * Here the button is turned back on only when validation fails or the JSON cannot be built.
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

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;

public final class ShrinkClickListener implements View.OnClickListener {
    public final ShrinkModal presenter;
    public final AlertDialog dialog;
    public final Button confirmButton;

    @Override
    public final void onClick(View view) {
        ShrinkModal presenter = this.presenter;
        Button confirmButton = this.confirmButton;
        AlertDialog dialog = this.dialog;

        // The button is disabled before any work so a double tap cannot queue two shrink requests.
        confirmButton.setEnabled(false);

        EditText newName = (EditText) presenter.dialogView.findViewById(R.id.newName);
        // Surrounding whitespace is removed, so a name of only spaces is treated as no name.
        String newNameStr = newName.getText().toString().trim();
        Spinner formatList = (Spinner) presenter.dialogView.findViewById(R.id.mediaFormat);
        String format =  formatList.getSelectedItem().toString();

        // The job goes ahead if several files are selected or a name was entered, and the name
        // cannot clash: either the default view is "gdrive", or containsFileName returns false, or
        // isCurrentFolderSelected returns false. Example: a single file, a typed name the activity
        // already lists, and the current folder as destination outside "gdrive" together fail the
        // check.
        if ((presenter.activity.multiSelectMode || !newNameStr.equals("")) &&
                (presenter.defaultView.equals("gdrive") || !presenter.activity.containsFileName(newNameStr) ||
                        !presenter.isCurrentFolderSelected())) {
            presenter.activity.hideKeyboard(newName);
            presenter.showProgress();

            JSONObject json = new JSONObject();

            try {
                // The arrays run in step: the entry at position i of each belongs to the same
                // file.
                JSONArray fileIds = new JSONArray();
                JSONArray items = new JSONArray();
                JSONArray itemSizes = new JSONArray();
                JSONArray isDirectory = new JSONArray();
                JSONArray accounts = new JSONArray();
                JSONArray providers = new JSONArray();

                // Multi-select sends every file in presenter.items; single mode sends just the
                // first, so items needs at least one entry.
                if (presenter.activity.multiSelectMode) {
                    Iterator iterator = presenter.items.iterator();

                    while(iterator.hasNext()) {
                        FileEntry file = (FileEntry)iterator.next();
                        fileIds.put(file.id);
                        items.put(file.path);
                        itemSizes.put(file.parentId);
                        // An entry counts as a directory only when its type equals "dir".
                        isDirectory.put(file.type.equals("dir"));
                        accounts.put(file.sourceDrive);
                        providers.put(file.description);
                    }
                } else {
                    FileEntry file = (FileEntry)presenter.items.get(0);
                    fileIds.put(file.id);
                    items.put(file.path);
                    itemSizes.put(file.parentId);
                    isDirectory.put(file.type.equals("dir"));
                    accounts.put(file.sourceDrive);
                    providers.put(file.description);
                }

                FileEntry firstSourceItem = (FileEntry)presenter.items.get(0);
                json.put("action", "shrink");
                json.put("format", format);
                json.put("fileIds", fileIds);
                json.put("items", items);
                json.put("itemSizes", itemSizes);
                json.put("isDirectory", isDirectory);
                // The path, id and accounts of the target come from the presenter's selected
                // folder and current destination fields, so a folder must be selected first.
                json.put("newPath", presenter.selectedItem.path);
                json.put("singleFilename", newNameStr == null ? presenter.items.get(0).displayName : newNameStr);
                json.put("destinationFolderId", presenter.selectedItem.id);
                json.put("destinationProvider", presenter.currentAccount);
                json.put("destinationAccount", presenter.currentView);
                json.put("accounts", accounts);
                json.put("providers", providers);
            } catch (JSONException e) {
                Log.v("Shrink", e.getMessage());

                TextView errorView = presenter.dialogView.findViewById(R.id.errorMessage);
                errorView.setText(presenter.activity.getString(R.string.generic_error));

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setEnabled(true);
            }

            String FILE_MANAGER_URL = presenter.activity.getString(R.string.filemanager_url);
            Request<JSONObject> createRequest = new JsonObjectRequest(Request.Method.POST, FILE_MANAGER_URL, json,
                    new ShrinkResponseHandler(presenter, dialog),
                    new ShrinkErrorListener(presenter, dialog));

            // The request waits ShrinkModal.playTimeout milliseconds, retries at most once, and
            // uses a backoff multiplier of 1.
            createRequest.setRetryPolicy(new DefaultRetryPolicy(ShrinkModal.playTimeout, 1, 1.0F));
            presenter.activity.requestQueue.add(createRequest);

        } else {
            // When the name is rejected, the invalid-filename message appears and the button works
            // again, so the user can correct the name.
            TextView errorText = presenter.dialogView.findViewById(R.id.errorMessage);
            errorText.setText(R.string.error_invalid_filename);
            confirmButton.setEnabled(true);
        }
    }

    public ShrinkClickListener(ShrinkModal presenter, Button confirmButton, AlertDialog dialog) {
        this.presenter = presenter;
        this.confirmButton = confirmButton;
        this.dialog = dialog;

    }
}
