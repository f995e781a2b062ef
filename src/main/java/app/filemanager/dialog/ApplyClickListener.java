/*
 * Handles a tap on the permissions dialog's apply button, which can send up to two kinds of
 * change. It compares the edited access of existing users (currentPermissions) with the original
 * list (sharedWith). If they differ, it posts a changePermissions request through the activity's
 * Volley queue. Then, if new user ids were entered, it turns the read and write boxes into one
 * access level and passes it to PermissionsDialog.addPermissions. All dialog state and views are
 * reached through the PermissionsShowListener that created this listener.
 */
package app.filemanager.dialog;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.filemanager.adapter.SharedUser;
import com.mivinex.topaz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public class ApplyClickListener implements View.OnClickListener {

    /**
     * Supplies the checkboxes and message field read below, and, through its permissionsDialog,
     * all the shared dialog state.
     */
    public final PermissionsShowListener listener;
    /**
     * The positive button this listener is attached to; it is disabled on each click and
     * re-enabled here only when validation fails.
     */
    public final Button button;

    public ApplyClickListener(PermissionsShowListener listener, Button button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Disabled first so a second tap cannot queue a duplicate request; the paths below that
        // send a request leave it disabled.
        button.setEnabled(false);

        boolean permissionsChanged = false;
        // Any edited entry not found in the original list marks a change; the scan stops at the
        // first one.
        for (SharedUser user : listener.permissionsDialog.currentPermissions) {
            if (!listener.permissionsDialog.sharedWith.contains(user)) {
                permissionsChanged = true;
                break;
            }
        }

        if (permissionsChanged) {

            JSONObject request = new JSONObject();
            try {
                request.put("action", "changePermissions");
                request.put("path", listener.permissionsDialog.item.path);
                request.put("fileId", listener.permissionsDialog.item.id);
                request.put("isDirectory", listener.permissionsDialog.item.type.equals("dir"));
                if (listener.permissionsDialog.item.extension!=null) {
                    request.put("sharedFolderId", listener.permissionsDialog.item.extension);
                }
                JSONArray userIds = new JSONArray();
                JSONArray permissionIds = new JSONArray();
                JSONArray canonicalIds = new JSONArray();
                JSONArray permissions  = new JSONArray();
                // Walks both lists by the same index, so they must hold the same users in the same
                // order, and sharedWith must be at least as long as currentPermissions. Only users
                // whose read or edit flag differs are sent.
                for (int i = 0; i <listener.permissionsDialog.currentPermissions.size(); i++) {
                    SharedUser user = listener.permissionsDialog.currentPermissions.get(i);
                    SharedUser shared = listener.permissionsDialog.sharedWith.get(i);
                    if (user.canRead != shared.canRead || user.canEdit != shared.canEdit) {
                        userIds.put(user.name);
                        permissionIds.put(user.userId);
                        canonicalIds.put(user.email);
                        // The three branches cover all four flag combinations, so each changed
                        // user adds exactly one entry to every array and index k means the same
                        // user in all four. Example: canRead true and canEdit true give edit;
                        // false and false give none.
                        if (user.canRead && !user.canEdit) {
                            permissions.put("readOnly");
                        } else if (user.canEdit) {
                            permissions.put("edit");
                        } else if (!user.canRead && !user.canEdit){
                            permissions.put("none");
                        }
                    }
                }
                request.put("userIds", userIds);
                request.put("permissions", permissions);
                request.put("permissionIds", permissionIds);
                request.put("canonicalIds", canonicalIds);
                request.put("accountName", listener.permissionsDialog.item.sourceDrive);
                request.put("view", listener.permissionsDialog.item.description);
            } catch (JSONException e) {
                // A failed put logs the message, shows the generic error text and re-enables the
                // dialog's positive button.
                Log.v("Permissions", e.getMessage());
                ((TextView) listener.permissionsDialog.contentView.findViewById(R.id.errorMessage)).setText(listener.permissionsDialog.activity.getString(R.string.generic_error));
                listener.permissionsDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }

            listener.permissionsDialog.showProgress();
            String url = listener.permissionsDialog.activity.getString(R.string.filemanager_url);
            Response.Listener responseListener = new AddPermissionsResponseListener(listener.permissionsDialog);
            Response.ErrorListener errorListener = new PermissionsErrorListener(listener.permissionsDialog);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, request, responseListener, errorListener);
            // One retry; with a backoff multiplier of 1, Volley doubles the timeout for the retry,
            // e.g. 10000 ms and then 20000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(PermissionsDialog.timeoutMillis, 1, 1));
            listener.permissionsDialog.activity.requestQueue.add(jsonObjectRequest);
        }

        // Runs even when the change request was just queued, so one tap can send both a
        // changePermissions and an addPermissions request.
        if (listener.permissionsDialog.newUserIds.size() != 0) {
            // At least one access box must be checked for new users; otherwise nothing is sent for
            // them and the button is released.
            if (!listener.addUserReadBox.isChecked() && !listener.addUserWriteBox.isChecked()) {
                ((TextView) listener.permissionsDialog.contentView.findViewById(R.id.errorMessage)).setText(listener.permissionsDialog.activity.getString(R.string.error_no_permission_selected));
                button.setEnabled(true);
            } else {
                String permissions = null;
                // Write wins over read: write alone or both boxes give edit, and read alone gives
                // readOnly, so permissions is never null when addPermissions is called.
                if (listener.addUserReadBox.isChecked() && !listener.addUserWriteBox.isChecked()) {
                    permissions = "readOnly";
                } else if (listener.addUserWriteBox.isChecked()) {
                    permissions = "edit";
                }

                listener.permissionsDialog.addPermissions(permissions, listener.signInRequiredBox.isChecked(), listener.sendInvitationBox.isChecked(), listener.messageField.getText().toString());
            }
        }

        // There is nothing to send at all, so the message is shown and the user can try again.
        if (!permissionsChanged && listener.permissionsDialog.newUserIds.size() == 0) {
            ((TextView) listener.permissionsDialog.contentView.findViewById(R.id.errorMessage)).setText(listener.permissionsDialog.activity.getString(R.string.error_no_ids_added));
            button.setEnabled(true);
        }
    }
}
