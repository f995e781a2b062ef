/*
 * Once the preview dialog is visible, sets up its positive button as a forward control.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

public final class PreviewShowListener implements DialogInterface.OnShowListener {
    public final PreviewModal modal;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        PreviewModal previewModal = this.modal;
        Button forwardButton = previewModal.previewDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Forward is enabled only when there are at least two items; with one item it stays
        // disabled.
        forwardButton.setEnabled(previewModal.items.size() > 1);
        // Setting the handler after show replaces AlertDialog's default, which would close the
        // dialog on each press.
        forwardButton.setOnClickListener(new NextClickListener(previewModal, forwardButton));
    }

    public PreviewShowListener(PreviewModal modal) {
        this.modal = modal;
    }
}
