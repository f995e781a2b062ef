/*
 * Runs when the positive button of the move or copy dialog is pressed. It refuses a move into the
 * item's own folder; otherwise it posts the dialog's action, the selected items and the chosen
 * destination to the file-manager URL. Item details are sent as parallel JSON arrays with one
 * entry per item in the same order, so index i in each array describes the same file. The
 * MoveDialog and AlertDialog reached through MoveShowListener are handed to MoveResponseListener
 * and FileModalErrorListener for the reply.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.topaz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.FileEntry;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public class MoveConfirmListener implements View.OnClickListener {
    public final MoveShowListener showListener;
    public final Button confirmButton;

    public MoveConfirmListener(MoveShowListener show, Button button) {
        this.showListener = show;
        this.confirmButton = button;
    }

    @Override
    public void onClick(View view) {
        // Disabled first so repeated taps cannot post the same request twice; it is re-enabled
        // here only on the same-path error.
        this.confirmButton.setEnabled(false);

        // MoveDialog returns false in multi-select mode, so several selected items are never
        // blocked by this check.
        if (showListener.moveDialog.isCurrentFolderSelected()) {
            ((TextView) showListener.moveDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_cannot_move_same_path);
            confirmButton.setEnabled(true);
        } else {
            MoveShowListener listener = showListener;
            MoveDialog txtNewName = listener.moveDialog;
            AlertDialog dialog = listener.dialog;
            txtNewName.showProgress();
            JSONObject params = new JSONObject();

            try {
                JSONArray fileIds = new JSONArray();
                JSONArray path = new JSONArray();
                JSONArray fileSize = new JSONArray();
                JSONArray isDirectory = new JSONArray();
                JSONArray accounts = new JSONArray();
                JSONArray providers = new JSONArray();

                // In multi-select mode every item is sent; otherwise only the first entry of items
                // is sent, so items must hold at least one entry.
                if (txtNewName.activity.multiSelectMode) {
                    for (FileEntry item : txtNewName.items) {
                        fileIds.put(item.id);
                        path.put(item.path);
                        fileSize.put(item.parentId);
                        isDirectory.put(item.type.equals("dir"));
                        accounts.put(item.sourceDrive);
                        providers.put(item.description);
                    }
                } else {
                    FileEntry item = txtNewName.items.get(0);
                    fileIds.put(item.id);
                    path.put(item.path);
                    fileSize.put(item.parentId);
                    isDirectory.put(item.type.equals("dir"));
                    accounts.put(item.sourceDrive);
                    providers.put(item.description);
                }

                // Taken from the first item alone even when several are sent, and left empty when
                // the activity's isSourceDrive is set.
                String parentId = txtNewName.activity.isSourceDrive ? "" : txtNewName.items.get(0).owner;
                // Moving and copying use the same request shape; this value is the only field that
                // tells the server which one to perform.
                params.put("action", txtNewName.action);
                params.put("fileIds", fileIds);
                params.put("items", path);
                params.put("itemSizes", fileSize);
                params.put("isDirectory", isDirectory);
                params.put("parentId", parentId);
                params.put("newPath", txtNewName.selectedItem.path);
                params.put("destinationFolderId", txtNewName.selectedItem.id);
                params.put("destinationProvider", txtNewName.currentAccount);
                params.put("destinationAccount", txtNewName.currentView);
                params.put("accounts", accounts);
                params.put("providers", providers);
            } catch (JSONException e) {
                Log.v("Move", e.getMessage());
                TextView errorView = (TextView) txtNewName.dialogView.findViewById(R.id.errorMessage);
                errorView.setText(txtNewName.activity.getString(R.string.generic_error));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }

            String url = txtNewName.activity.getString(R.string.filemanager_url);
            Request jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, params, new MoveResponseListener(txtNewName, dialog), new FileModalErrorListener(txtNewName, dialog));
            // retry policy
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
            // The retry policy above allows zero retries, so Volley sends the request once and
            // never resends it.
            txtNewName.activity.requestQueue.add(jsObjRequest);
        }
    }
}
