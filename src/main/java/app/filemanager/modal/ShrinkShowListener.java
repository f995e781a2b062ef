/*
 * When a shrink dialog is shown, attaches a ShrinkSubmitListener to its positive button, replacing
 * the placeholder handling so a click does not close the dialog. The shown dialog passed in must
 * be an androidx AlertDialog for the cast to succeed.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

public final class ShrinkShowListener implements DialogInterface.OnShowListener {
    public final ShrinkModal modal;

    public ShrinkShowListener(ShrinkModal modal) {
        this.modal = modal;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        final ShrinkModal $this = this.modal;
        Button submitButton = ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

        submitButton.setOnClickListener(new ShrinkSubmitListener($this, submitButton));
    }
}
