/*
 * Handles a click on the shard dialog's positive button. It disables the button and validates the
 * trimmed new name. It then builds a JSON payload describing the file, the new name, the source
 * account and the named destination drives, and posts it with Volley to the file manager URL.
 * Replies go to ShardResponseListener and failures to ShardErrorListener; both re-enable the
 * button and hide progress, so the button stays disabled while a request is in flight.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.topaz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.NamedEntry;

public final class ShardSubmitListener implements View.OnClickListener {
    public final Button button;
    public final ShardModal modal;

    public ShardSubmitListener(ShardModal modal, Button button) {
        this.modal = modal;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        ShardModal $this = this.modal;
        Button button = this.button;

        // Disabled first so a second tap cannot queue another request before this one finishes.
        button.setEnabled(false);

        TextView newName = ($this.dialogView.findViewById(R.id.newName));
        // Trimmed, so a name made only of spaces is rejected as empty and the button is enabled
        // again.
        String newNameValue = newName.getText().toString().trim();

        if (newNameValue.equals("")) {
            ((TextView) $this.dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
            button.setEnabled(true);
        } else {
            $this.activity.hideKeyboard(newName);
            $this.showProgress();

            JSONObject payload = new JSONObject();
            $this.activity.getCurrentFolder();

            try {
                payload.put("action", "shard");
                payload.put("fileId", $this.file.id);
                payload.put("fileSize", $this.file.parentId);
                payload.put("item", $this.file.path);
                payload.put("parentId", $this.file.owner);
                payload.put("newPath", $this.selectedItem.path);
                payload.put("singleFilename", newNameValue);
                // isDirectory is true only when the type is exactly "dir".
                payload.put("isDirectory", $this.file.type.equals("dir"));
                payload.put("accountName", $this.defaultAccount);
                payload.put("provider", $this.defaultView);

                // The two arrays are filled in step, so index i of each describes the same drive;
                // e.g. entries A (group g1), "" (g2) and B (g3) give accounts [A, B] and providers
                // [g1, g3].
                JSONArray destinationAccounts = new JSONArray();
                JSONArray destinationProviders = new JSONArray();
                for (NamedEntry entry : $this.destinations) {
                    if (!entry.name.equals("")) {
                        destinationAccounts.put(entry.name);
                        destinationProviders.put(entry.group);
                    }
                }
                payload.put("destinationProviders", destinationProviders);
                payload.put("destinationAccounts", destinationAccounts);

            } catch (JSONException e) {
                Log.v("Shard", e.getMessage());
                ((TextView) $this.dialogView.findViewById(R.id.errorMessage))
                        .setText($this.activity.getString(R.string.generic_error));
                $this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }

            String requestUrl = $this.activity.getString(R.string.filemanager_url);
            // Method 1 is Volley's POST, and the payload object is sent as the JSON request body.
            com.android.volley.Request request = new com.android.volley.toolbox.JsonObjectRequest(
                    1,
                    requestUrl,
                    payload,
                    new ShardResponseListener($this),
                    new ShardErrorListener($this));

            // Zero retries, so the request is sent once and any timeout or network error goes
            // straight to ShardErrorListener.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 0, 1.0f));

            // Queuing starts the request asynchronously; by default Volley delivers the reply or
            // error to the listeners on the main thread.
            $this.activity.requestQueue.add(request);
        }
    }
}
