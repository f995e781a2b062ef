/*
 * Attaches EncryptClickListener to the encrypt dialog's positive button once the dialog is shown.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;

public class EncryptDialogShowListener implements DialogInterface.OnShowListener {
	public final EncryptModal modal;
	public final AlertDialog alertDialog;

	public EncryptDialogShowListener(EncryptModal encryptModal, AlertDialog alertDialog) {
		
		modal = encryptModal;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The listener is set on the button view itself. This replaces the dialog's default click
		// handling, so the dialog stays open when validation fails.
		Button encryptButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		encryptButton.setOnClickListener(new EncryptClickListener(this, encryptButton));
	}
}
