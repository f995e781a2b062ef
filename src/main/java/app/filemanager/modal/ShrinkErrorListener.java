/*
 * Handles a failed shrink request. It hides progress, shows a no-internet or a generic message
 * depending on current connectivity, re-enables the dialog's positive button, and cancels queued
 * requests tagged with this listener. The dialog is passed in explicitly because ShrinkModal keeps
 * the dialog it creates only in a local variable.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

public class ShrinkErrorListener implements com.android.volley.Response.ErrorListener {

    public final ShrinkModal shrinkModal;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ShrinkErrorListener(ShrinkModal shrinkModal, androidx.appcompat.app.AlertDialog dialog) {
        super();
        this.shrinkModal = shrinkModal;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        shrinkModal.hideProgress();
        // Connectivity is checked when the error arrives, so the message reflects the network
        // state at that moment, not when the request was sent.
        if (!shrinkModal.activity.isNetworkAvailable()) {
            ((TextView) shrinkModal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView) shrinkModal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        shrinkModal.activity.requestQueue.cancelAll(this);
    }
}
