/*
 * Builds the upload dialog for a list of chosen file URIs. In source-drive mode it shows a
 * destination section that starts at the current folder and can be changed through
 * SelectDestinationDialog; otherwise that section is hidden. UploadDialogShowListener wires the
 * upload button to UploadClickListener, which fills the destination fields and starts the upload.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

import app.filemanager.adapter.UploadQueueAdapter;
import androidx.appcompat.app.AlertDialog;

public class UploadModal extends FileModalBase{
	/**
	 * These four destination fields are written by UploadClickListener on each click and passed
	 * into UploadTask.
	 */
	public String destinationPath;
	public String destinationId;
	public String destinationAccount;
	public String destinationProvider;
	/**
	 * The URIs are listed in the dialog and later handed unchanged to UploadTask.
	 */
	public final ArrayList<Uri> selectedUris;

	public UploadModal(FileManagerActivity activity, ArrayList<Uri> selectedUris) {
		super(activity);
		this.selectedUris = selectedUris;
	}

	public void showUploadDialog(){
		LayoutInflater inflater = activity.getLayoutInflater();

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
		final UploadModal modal = this;

		alertDialogBuilder.setTitle(R.string.upload_files);
		final View dialogView = inflater.inflate(R.layout.modal_upload, activity.modalContainer, false);
		// The view is also stored in the inherited field so UploadClickListener and
		// SelectDestinationDialog can reach its error field.
		this.dialogView = dialogView;
		alertDialogBuilder.setView(dialogView);

		// Only source-drive mode lets the user choose a destination. Other modes upload into the
		// current folder.
		if(activity.isSourceDrive) {
			dialogView.findViewById(R.id.destinationDetailsView).setVisibility(View.VISIBLE);
			selectedItem = activity.getCurrentFolder();
			setSelectedPath(selectedItem.path);

			((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);
			// currentAccount and currentView become the destination provider and account when the
			// upload is clicked.
			currentAccount = defaultView;
			currentView = defaultAccount;

			dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView) modal.dialogView.findViewById(R.id.errorMessage)).setText("");
					new SelectDestinationDialog(modal).showSelectDestinationDialog();
				}
			});
		}else{
			dialogView.findViewById(R.id.destinationDetailsView).setVisibility(View.GONE);
		}

		// The adapter shows each selected URI in the dialog's list.
		UploadQueueAdapter adapter = new UploadQueueAdapter(activity, selectedUris);
		ListView uploadList = dialogView.findViewById(R.id.uploadList);
		uploadList.setAdapter(adapter);

		// The handler is empty because the click is handled by UploadClickListener. Declaring the
		// button is still needed so that it exists.
		alertDialogBuilder.setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				activity.requestQueue.cancelAll(this);
			}
		});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		// The show listener must be set before show() so the upload button can be wired once it
		// exists.
		alertDialog.setOnShowListener(new UploadDialogShowListener(this, alertDialog));
		alertDialog.show();
	}


}
