package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Attaches MoveConfirmListener once the dialog is shown and its positive button exists.
 */
public class MoveShowListener implements DialogInterface.OnShowListener {
    public final MoveDialog moveDialog;
    public final b.b.c.g dialog;

    public MoveShowListener(MoveDialog dialog, b.b.c.g parent) {
        this.moveDialog = dialog;
        this.dialog = parent;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = this.dialog.c(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new MoveConfirmListener(this, button));
    }
}
