/*
 * Opens the destination picker after clearing the error text in uploadDialog's layout, so a stale
 * message does not remain beside a new choice.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.TextView;

import com.mivinex.topaz.R;

import app.filemanager.dialog.SelectDestinationDialog;

public final class UploadChangeDestinationListener implements View.OnClickListener {
    public final UploadDialog uploadDialog;
    public final UploadDialog destinationOwner;

    public UploadChangeDestinationListener(UploadDialog uploadDialog, UploadDialog destinationOwner) {
        this.uploadDialog = uploadDialog;
        this.destinationOwner = destinationOwner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ((TextView) this.uploadDialog.dialogView.findViewById(R.id.errorMessage)).setText("");
        // The picker is built for destinationOwner, which may be a different dialog from the one
        // whose error text was cleared.
        new SelectDestinationDialog(this.destinationOwner).showSelectDestinationDialog();
    }
}
