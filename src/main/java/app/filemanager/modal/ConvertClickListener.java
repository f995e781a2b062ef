/*
 * Submits a convert job when the convert dialog's confirm button is pressed. It checks the typed
 * name against the current folder, then packs the chosen files into parallel JSON arrays along
 * with the target format and destination. The result is posted to the file manager URL through the
 * activity's Volley queue. Replies go to ConvertResponseListener and failures go to
 * ConvertErrorListener, both built with the same presenter and dialog. Here the confirm button is
 * re-enabled only when validation fails or building the payload throws.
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

public final class ConvertClickListener implements View.OnClickListener {
    public final ConvertDialog presenter;
    public final AlertDialog dialog;
    public final Button confirmButton;

    @Override
    public final void onClick(View view) {
        ConvertDialog presenter = this.presenter;
        Button confirmButton = this.confirmButton;
        AlertDialog dialog = this.dialog;

        // The button is disabled first so repeated taps cannot post the same job twice while this
        // click is handled.
        confirmButton.setEnabled(false);

        EditText newName = (EditText) presenter.dialogView.findViewById(R.id.newName);
        // The text is trimmed, so a name made only of spaces counts as empty.
        String newNameStr = newName.getText().toString().trim();
        Spinner formatList = (Spinner) presenter.dialogView.findViewById(R.id.mediaFormat);
        String format =  formatList.getSelectedItem().toString();

        // The job proceeds when several files are selected or a name was typed, and also one of
        // these holds: the default view is "gdrive", containsFileName reports false, or
        // isCurrentFolderSelected reports false. Example: one file is selected, the name
        // "clip.mp4" is reported as taken, the current folder is the destination, and the view is
        // not "gdrive". In that case the check fails and the invalid-filename error is shown.
        if ((presenter.activity.multiSelectMode || !newNameStr.equals("")) &&
                (presenter.defaultView.equals("gdrive") || !presenter.activity.containsFileName(newNameStr) ||
                        !presenter.isCurrentFolderSelected())) {
            presenter.activity.hideKeyboard(newName);
            presenter.showProgress();

            JSONObject json = new JSONObject();

            try {
                // The six arrays are parallel: index i in each array describes the same source
                // file.
                JSONArray fileIds = new JSONArray();
                JSONArray items = new JSONArray();
                JSONArray itemSizes = new JSONArray();
                JSONArray isDirectory = new JSONArray();
                JSONArray accounts = new JSONArray();
                JSONArray providers = new JSONArray();

                // In multi-select mode every entry of presenter.items is sent; otherwise only the
                // first, so items must not be empty here.
                if (presenter.activity.multiSelectMode) {
                    Iterator iterator = presenter.items.iterator();

                    while(iterator.hasNext()) {
                        FileEntry file = (FileEntry)iterator.next();
                        fileIds.put(file.id);
                        items.put(file.path);
                        itemSizes.put(file.parentId);
                        // isDirectory is true only for entries whose type is exactly "dir".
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
                json.put("action", "convert");
                json.put("format", format);
                json.put("fileIds", fileIds);
                json.put("items", items);
                json.put("itemSizes", itemSizes);
                json.put("isDirectory", isDirectory);
                // The destination fields come from the folder selected on the presenter, which
                // must be set before confirm is pressed.
                json.put("newPath", presenter.selectedItem.path);
                json.put("singleFilename", newNameStr == null ? presenter.items.get(0).displayName : newNameStr);
                json.put("destinationFolderId", presenter.selectedItem.id);
                json.put("destinationProvider", presenter.currentAccount);
                json.put("destinationAccount", presenter.currentView);
                json.put("accounts", accounts);
                json.put("providers", providers);
            } catch (JSONException e) {
                Log.v("Convert", e.getMessage());

                TextView errorView = presenter.dialogView.findViewById(R.id.errorMessage);
                errorView.setText(presenter.activity.getString(R.string.generic_error));

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setEnabled(true);
            }

            String FILE_MANAGER_URL = presenter.activity.getString(R.string.filemanager_url);
            Request<JSONObject> createRequest = new JsonObjectRequest(Request.Method.POST, FILE_MANAGER_URL, json,
                    new ConvertResponseListener(presenter, dialog),
                    new ConvertErrorListener(presenter, dialog));

            // The timeout is ConvertDialog.playTimeout milliseconds, with at most one retry and a
            // backoff multiplier of 1.
            createRequest.setRetryPolicy(new DefaultRetryPolicy(ConvertDialog.playTimeout, 1, 1.0F));
            presenter.activity.requestQueue.add(createRequest);

        } else {
            // When validation fails, the invalid-filename error is shown and the button is
            // re-enabled so the user can edit and retry.
            TextView errorText = presenter.dialogView.findViewById(R.id.errorMessage);
            errorText.setText(R.string.error_invalid_filename);
            confirmButton.setEnabled(true);
        }
    }

    public ConvertClickListener(ConvertDialog presenter, Button confirmButton, AlertDialog dialog) {
        this.presenter = presenter;
        this.confirmButton = confirmButton;
        this.dialog = dialog;

    }
}
