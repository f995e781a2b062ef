/*
 * Once the upload dialog is shown, replaces its positive button's click handling with a
 * TransferStartClickListener. That listener receives the button and the dialog so it can disable
 * the button, re-enable it and pass the dialog on.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

public final class PositiveButtonShowListener implements DialogInterface.OnShowListener {
    public final UploadDialog uploadDialog;
    public final androidx.appcompat.app.AlertDialog dialog;

    public PositiveButtonShowListener(UploadDialog uploadDialog, androidx.appcompat.app.AlertDialog alertDialog) {
        this.uploadDialog = uploadDialog;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        UploadDialog uploadDialog = this.uploadDialog;
        androidx.appcompat.app.AlertDialog alertDialog = this.dialog;
        // getButton needs a shown dialog, which is why this work happens in the show callback.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new TransferStartClickListener(uploadDialog, positiveButton, alertDialog));
    }
}
