/*
 * Attaches MoveConfirmListener to the dialog's positive button once the dialog is shown, replacing
 * the default handler so the dialog no longer closes by itself when that button is pressed.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;

public class MoveShowListener implements DialogInterface.OnShowListener {
    public final MoveDialog moveDialog;
    public final AlertDialog dialog;

    public MoveShowListener(MoveDialog dialog, AlertDialog parent) {
        this.moveDialog = dialog;
        this.dialog = parent;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new MoveConfirmListener(this, button));
    }
}
