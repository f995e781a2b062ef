package app.filemanager.modal;

import android.content.DialogInterface;

/**
 * Click listener that does nothing; the shared instance lets the dialog close by its default
 * behaviour.
 */
public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public static final CloseDialogListener instance = new CloseDialogListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
