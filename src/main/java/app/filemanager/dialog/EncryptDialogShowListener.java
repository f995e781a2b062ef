package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Attaches the encrypt click handler after show, when the positive button exists.
 */
public class EncryptDialogShowListener implements DialogInterface.OnShowListener {
	public final EncryptModal modal;
	public final b.b.c.g alertDialog;

	public EncryptDialogShowListener(EncryptModal encryptModal, b.b.c.g alertDialog) {
		
		modal = encryptModal;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Button encryptButton = alertDialog.c(DialogInterface.BUTTON_POSITIVE);
		// Overrides the default click so the dialog does not dismiss before the server replies.
		encryptButton.setOnClickListener(new EncryptClickListener(this, encryptButton));
	}
}
