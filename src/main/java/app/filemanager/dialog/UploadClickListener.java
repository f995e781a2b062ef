/*
 * Runs when the upload dialog's positive button is clicked. It resolves the upload destination and
 * checks it, then starts an UploadTask with the selected URIs and the destination.
 */
package app.filemanager.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import app.filemanager.adapter.FileEntry;
import app.filemanager.tasks.UploadTask;

public class UploadClickListener implements View.OnClickListener {
	public final UploadDialogShowListener dialogListener;
	public final Button uploadButton;

	public UploadClickListener(UploadDialogShowListener dialogShowListener, Button uploadButton) {
		dialogListener = dialogShowListener;
		this.uploadButton = uploadButton;
	}

	@Override
	public void onClick(View v) {
		final UploadModal modal = dialogListener.modal;
		FileManagerActivity activity = modal.activity;

		// In source-drive mode the destination is the one shown or picked in the dialog. Otherwise
		// it is the current folder's own id, path, provider and account.
		if(activity.isSourceDrive){
			modal.destinationId = modal.selectedItem.id;
			modal.destinationPath = modal.selectedItem.path;
			modal.destinationProvider = modal.currentAccount;
			modal.destinationAccount = modal.currentView;
		}else{
			FileEntry currentFolder = activity.getCurrentFolder();
			modal.destinationId = currentFolder.id;
			modal.destinationPath = currentFolder.path;
			modal.destinationProvider = currentFolder.description;
			modal.destinationAccount = currentFolder.sourceDrive;
		}

		// The button is disabled before validation. Each rejected case re-enables it before
		// returning.
		uploadButton.setEnabled(false);

		//S3 Drive requires a destination folder below the account root.
		//Uploading to the root directly is rejected.
		if(activity.getString(R.string.s3drive).equals(modal.destinationProvider)){
			// A null or empty destination id is treated as the account root.
			if(modal.destinationId == null || modal.destinationId.equals("")){
				((TextView) modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.upload_s3drive_root_error_message);
				uploadButton.setEnabled(true);
				return;
			}
		}

		// This check applies only in source-drive mode, where the provider and account come from
		// the dialog's selection.
		if((activity.isSourceDrive)
				&& (modal.destinationProvider.equals("") || modal.destinationAccount.equals(""))) {
			((TextView) modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_dest_selected);
			uploadButton.setEnabled(true);
			return;
		}

		// The button stays disabled here. The task receives the dialog and its view along with the
		// destination.
		UploadTask uploadTask = new UploadTask(activity,
				modal.selectedUris,
				modal.dialogView,
				dialogListener.alertDialog,
				modal.destinationId,
				modal.destinationPath,
				modal.destinationAccount,
				modal.destinationProvider);
		uploadTask.execute();
	}
}
