/*
 * Handles a failed convert request. It hides the convert dialog's progress, shows an offline or
 * generic message in its error text, and re-enables the positive button so the user can try again.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

public class ConvertErrorListener implements com.android.volley.Response.ErrorListener {
    public final ConvertDialog convertDialog;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ConvertErrorListener(ConvertDialog convertDialog, androidx.appcompat.app.AlertDialog alertDialog) {
        this.convertDialog = convertDialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        this.convertDialog.hideProgress();
        // Connectivity is checked when the failure arrives, so a dropped connection shows the
        // offline text.
        if (!this.convertDialog.activity.isNetworkAvailable()) {
            ((TextView) this.convertDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView) this.convertDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Cancels any queued request whose tag is this listener object.
        this.convertDialog.activity.requestQueue.cancelAll(this);
    }
}
