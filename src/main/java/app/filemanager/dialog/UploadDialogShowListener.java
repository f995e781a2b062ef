/*
 * Attaches UploadClickListener to the upload dialog's positive button once the dialog is shown.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;

public class UploadDialogShowListener implements DialogInterface.OnShowListener {
	public final UploadModal modal;
	public final AlertDialog alertDialog;

	public UploadDialogShowListener(UploadModal modal, AlertDialog alertDialog) {

		this.modal = modal;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Setting the listener on the button view replaces the dialog's default click handling, so
		// the dialog stays open when validation fails.
		Button uploadButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		uploadButton.setOnClickListener(new UploadClickListener(this, uploadButton));
	}
}
