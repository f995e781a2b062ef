/*
 * Validates the encrypt dialog's inputs when its positive button is clicked. If both are filled
 * in, it hides the keyboard and hands the new name and key to EncryptModal.encrypt.
 */
package app.filemanager.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.topaz.R;

public class EncryptClickListener implements View.OnClickListener {
	public final EncryptDialogShowListener dialogListener;
	public final Button encryptButton;

	public EncryptClickListener(EncryptDialogShowListener dialogShowListener, Button encryptButton) {
		dialogListener = dialogShowListener;
		this.encryptButton = encryptButton;
	}

	@Override
	public void onClick(View v) {
		// The button is disabled first to block double submissions. Each validation failure below
		// re-enables it before returning.
		encryptButton.setEnabled(false);

		TextView newNameText = dialogListener.modal.dialogView.findViewById(R.id.newName);
		TextView encryptKeyText = dialogListener.modal.dialogView.findViewById(R.id.encryptKey);
		// Both values are trimmed, so input made only of spaces counts as empty and is rejected.
		String newName = newNameText.getText().toString().trim();
		String encryptKey = encryptKeyText.getText().toString().trim();
		if (newName.equals("")) {
			((TextView) dialogListener.modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
			encryptButton.setEnabled(true);
			return;
		}
		if (encryptKey.trim().equals("")) {
			((TextView) dialogListener.modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.encrypt_key_cannot_be_blank);
			encryptButton.setEnabled(true);
			return;
		}

		// The keyboard is hidden from whichever field has focus. If the name field is not focused,
		// the key field is used.
		View focusedInput = newNameText.isFocused() ? newNameText: encryptKeyText;
		dialogListener.modal.activity.hideKeyboard(focusedInput);

		// The button stays disabled here. EncryptResponseHandler or EncryptErrorHandler re-enables
		// it when the request finishes.
		dialogListener.modal.encrypt(dialogListener.alertDialog, newName, encryptKey);
	}
}
