/*
 * Handles a failed encrypt request. It hides the progress indicator, shows a no-internet or
 * generic error in the dialog, and re-enables the encrypt button.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;
import androidx.appcompat.app.AlertDialog;

public class EncryptErrorHandler implements Response.ErrorListener {
	public final EncryptModal encryptModal;
	public final AlertDialog dialog;

	public EncryptErrorHandler(EncryptModal encryptModal, AlertDialog alertDialog) {
		this.encryptModal = encryptModal;
		this.dialog = alertDialog;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The progress shown by EncryptModal.encrypt is hidden here on failure.
		// EncryptResponseHandler hides it on every other outcome.
		encryptModal.hideProgress();
		if (!encryptModal.activity.isNetworkAvailable()) {
			((TextView) encryptModal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
		} else {
			((TextView) encryptModal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
		}
		// The dialog was passed in at construction because the modal does not keep a reference to
		// it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		// Volley drops any queued requests tagged with this handler object.
		encryptModal.activity.requestQueue.cancelAll(this);
	}
}
