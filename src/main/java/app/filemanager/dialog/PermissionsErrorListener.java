/*
 * Handles a failed PermissionsDialog request: it shows a generic error, re-enables the positive
 * button so the user can retry, cancels requests tagged with this listener and hides the progress
 * indicator.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.topaz.R;

public class PermissionsErrorListener implements Response.ErrorListener {
    public final PermissionsDialog dialog;

    public PermissionsErrorListener(PermissionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ((TextView) dialog.contentView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        dialog.activity.requestQueue.cancelAll(this);
        dialog.hideProgress();
    }
}
