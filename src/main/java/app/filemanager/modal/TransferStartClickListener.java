/*
 * Handles the upload dialog's start button. It works out the folder, path, name and provider the
 * files go to, checks them, and starts a ParallelUploadTask for the selected URIs. The values are
 * written onto the UploadDialog fields and then read back from there. The button is disabled
 * before the checks and re-enabled only when a check fails.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import app.filemanager.adapter.FileEntry;
import app.filemanager.upload.ParallelUploadTask;

public final class TransferStartClickListener implements View.OnClickListener {
    public final UploadDialog uploadDialog;
    public final Button button;
    public final androidx.appcompat.app.AlertDialog dialog;

    public TransferStartClickListener(UploadDialog uploadDialog, Button button, androidx.appcompat.app.AlertDialog alertDialog) {
        this.uploadDialog = uploadDialog;
        this.button = button;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String provider;
        UploadDialog uploadDialog = this.uploadDialog;
        Button button = this.button;
        androidx.appcompat.app.AlertDialog alertDialog = this.dialog;
        FileManagerActivity activity = uploadDialog.activity;
        // With isSourceDrive, the target is the one picked in the dialog: currentAccount is the
        // name and currentView the provider. Otherwise the target is the folder being browsed,
        // named by its description and with its sourceDrive as the provider.
        if (activity.isSourceDrive) {
            FileEntry fileEntry = uploadDialog.selectedItem;
            uploadDialog.sourceFolderId = fileEntry.id;
            uploadDialog.sourcePath = fileEntry.path;
            uploadDialog.sourceName = uploadDialog.currentAccount;
            provider = uploadDialog.currentView;
        } else {
            FileEntry currentFolder = activity.getCurrentFolder();
            uploadDialog.sourceFolderId = currentFolder.id;
            uploadDialog.sourcePath = currentFolder.path;
            uploadDialog.sourceName = currentFolder.description;
            provider = currentFolder.sourceDrive;
        }
        uploadDialog.sourceProvider = provider;
        button.setEnabled(false);
        // The s3drive root is refused. A name equal to the s3drive string with a null or empty
        // folder id fails here, while the same name with id abc passes on.
        if (!uploadDialog.activity.getString(R.string.s3drive).equals(uploadDialog.sourceName) || !(uploadDialog.sourceFolderId == null || uploadDialog.sourceFolderId.equals(""))) {
            String name = uploadDialog.sourceName;
            // An empty name or provider blocks only an isSourceDrive upload; the browsed folder's
            // values are not checked.
            if (!uploadDialog.activity.isSourceDrive || !name.equals("") && !uploadDialog.sourceProvider.equals("")) {
                new ParallelUploadTask(uploadDialog.activity, uploadDialog.selectedUris, uploadDialog.dialogView, alertDialog, uploadDialog.sourceFolderId, uploadDialog.sourcePath, uploadDialog.sourceProvider, uploadDialog.sourceName).execute(new String[0]);
                return;
            }
            ((TextView) uploadDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_dest_selected);
            button.setEnabled(true);
            return;
        }
        ((TextView) uploadDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.upload_s3drive_root_error_message);
        button.setEnabled(true);
    }
}
