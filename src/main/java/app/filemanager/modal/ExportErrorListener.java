/*
 * Handles a failed export request by hiding the progress view, showing an error message in the
 * dialog and re-enabling the export button so the user can try again.
 */
package app.filemanager.modal;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;

public class ExportErrorListener implements Response.ErrorListener {
    public final ExportModal modal;
    public final AlertDialog dialog;

    @Override
    public void onErrorResponse(VolleyError error) {
        this.modal.hideProgress();
        // Checks connectivity at failure time to choose between the no-internet message and the
        // generic one.
        if (!this.modal.activity.isNetworkAvailable()) {
            ((TextView) this.modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        }
        else {
            ((TextView) this.modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        this.modal.activity.requestQueue.cancelAll(this);
    }

    public ExportErrorListener(ExportModal exportModal, AlertDialog dialog) {
        this.modal = exportModal;
        this.dialog = dialog;
    }
}
