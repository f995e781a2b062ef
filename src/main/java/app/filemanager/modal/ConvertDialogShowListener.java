/*
 * Wires the convert dialog's confirm button once the dialog is shown, because AlertDialog buttons
 * exist only after that point. Putting a click listener straight on the button replaces the
 * default handler that would dismiss the dialog, so ConvertClickListener can keep the dialog open
 * on validation errors.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public final class ConvertDialogShowListener implements DialogInterface.OnShowListener {
    public final ConvertDialog presenter;
    public final AlertDialog dialog;

    @Override
    public final void onShow(DialogInterface dialog) {
        ConvertDialog presenter = this.presenter;
        AlertDialog dialogBuilder = this.dialog;
        Button positiveButton = dialogBuilder.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new ConvertClickListener(presenter, positiveButton, dialogBuilder));
    }

    public ConvertDialogShowListener(ConvertDialog presenter, AlertDialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }
}
