/*
 * Installs ShrinkClickListener on the shrink dialog's positive button when the dialog appears,
 * since getButton has no button to return before that. A listener set directly on the button takes
 * the place of the default one that closes the dialog, so errors can be shown without losing the
 * dialog.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public final class ShrinkDialogShowListener implements DialogInterface.OnShowListener {
    public final ShrinkModal presenter;
    public final AlertDialog dialog;

    @Override
    public final void onShow(DialogInterface dialog) {
        ShrinkModal presenter = this.presenter;
        AlertDialog dialogBuilder = this.dialog;
        Button positiveButton = dialogBuilder.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new ShrinkClickListener(presenter, positiveButton, dialogBuilder));
    }

    public ShrinkDialogShowListener(ShrinkModal presenter, AlertDialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }
}
