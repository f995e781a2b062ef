package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Once the dialog is shown, replaces the positive button's click handler so that clicking it does
 * not dismiss the dialog.
 */
public final class ShrinkShowListener implements DialogInterface.OnShowListener {
    public final DialogModal modal;

    public ShrinkShowListener(DialogModal modal) {
        this.modal = modal;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        final DialogModal $this = this.modal;
        Button submitButton = $this.dialog.c(DialogInterface.BUTTON_POSITIVE);

        submitButton.setOnClickListener(new ShrinkSubmitListener($this, submitButton));
    }
}
