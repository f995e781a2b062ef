/*
 * Wires the export button once the dialog is visible, because the dialog's buttons only exist
 * after show.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class ExportShowListener implements DialogInterface.OnShowListener {
    public final ExportModal modal;
    public final AlertDialog dialog;

    public ExportShowListener(ExportModal modal, AlertDialog dialog) {
        this.modal = modal;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Replacing the click handler here overrides AlertDialog's auto-dismiss, so validation
        // failures leave the dialog open.
        Button btn = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(new ExportButtonClickListener(this, btn));
    }
}
