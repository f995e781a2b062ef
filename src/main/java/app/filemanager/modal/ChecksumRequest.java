/*
 * Builds a checksum request for the activity's selected file and posts it as JSON to the file
 * manager URL through the activity's Volley queue. The constructor captures the item and works out
 * the account and provider. The caller must then set rootView and dialog before calling
 * sendChecksumRequest. That method shows the progress holder, sends the request and leaves a
 * success response to ChecksumResponseHandler. Failures are handled inline: the progress is
 * hidden, an offline or generic message is shown, and the dialog's positive button is enabled
 * again so the user can retry.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import app.filemanager.adapter.FileEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecksumRequest {
    public final FileManagerActivity activity;
    public final FileEntry selectedItem;
    public final String accountName;
    public final String provider;
    /**
     * Layout holding the progress holder and the error text. It must be assigned before
     * sendChecksumRequest or hideProgress runs.
     */
    public View rootView;
    /**
     * Its positive button is re-enabled on failure, so this field must be set before any failure
     * path runs.
     */
    public androidx.appcompat.app.AlertDialog dialog;


    public ChecksumRequest(FileManagerActivity activity) {
        this.activity = activity;

        this.selectedItem = activity.selectedItem;
        // The item's own values win over the activity's. For example, an item whose sourceDrive is
        // null falls back to activity.accountName, and a null description likewise falls back to
        // activity.provider.
        this.accountName = selectedItem.sourceDrive != null ? selectedItem.sourceDrive: activity.accountName;
        this.provider = selectedItem.description != null ? selectedItem.description: activity.provider;

        int volleyTimeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
        int backgroundedTimeout = Integer.parseInt(activity.getString(R.string.TIMEOUT_FOR_RUN_IN_BACKGROUND));
    }

    public final void sendChecksumRequest() {

        // The holder may be absent from the layout, so its visibility is changed only when it is
        // found.
        if (rootView.findViewById(R.id.progressBarHolder) != null) {
            rootView.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);
        }


        JSONObject checksumReq = new JSONObject();
        try {
            checksumReq.put("action", "checksum");
            checksumReq.put("fileId", selectedItem.id);
            checksumReq.put("item", selectedItem.path);
            checksumReq.put("parentId", selectedItem.owner);
            checksumReq.put("singleFilename", selectedItem.displayName);
            checksumReq.put("fileSize", selectedItem.parentId);
            checksumReq.put("accountName", accountName);
            checksumReq.put("provider", provider);
        } catch (JSONException e) {
            // A failed put leaves the remaining keys unset and puts the generic error in the
            // dialog's error text.
            Log.v("Checksum", e.getMessage());
            ((TextView) rootView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }

        String url = activity.getString(R.string.filemanager_url);
        com.android.volley.Request request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.POST, url, checksumReq,
                new ChecksumResponseHandler(this), new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                hideProgress();
                // Network state is checked at failure time to choose between the offline message
                // and the generic one.
                if (!activity.isNetworkAvailable()) {
                    ((TextView) (rootView.findViewById(R.id.errorMessage))).setText(R.string.no_internet_available);
                } else {
                    ((TextView) (rootView.findViewById(R.id.errorMessage))).setText(R.string.generic_error);
                }
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                // Cancels any queued request whose tag is this listener object.
                activity.requestQueue.cancelAll(this);
            }
        });

        // Zero retries, so a single failure goes straight to the error listener above.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                0,
                0,
                1.0F
        ));

        activity.requestQueue.add(request);
    }

    public void hideProgress()
    {
        // Invisible rather than gone, so the holder keeps its space in the layout.
        if (rootView.findViewById(R.id.progressBarHolder) != null)
            rootView.findViewById(R.id.progressBarHolder).setVisibility(View.INVISIBLE);
    }
}
