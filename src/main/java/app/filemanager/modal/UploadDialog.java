/*
 * Builds and shows the upload dialog for the given list of URIs, extending FileModalBase for its
 * shared view and destination fields. showUploadDialog inflates the layout and, depending on the
 * activity, shows a destination section seeded with the current folder. It also fills a list with
 * the URIs and attaches the button listeners. The constructor only stores the URIs, so
 * showUploadDialog must be called before anything appears.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

import app.filemanager.adapter.UploadQueueAdapter;
import app.filemanager.dialog.FileModalBase;

public class UploadDialog extends FileModalBase {
    /**
     * These are the URIs listed in the dialog; the same list object is handed to
     * UploadQueueAdapter.
     */
    public final ArrayList<Uri> selectedUris;
    public String sourcePath;
    public String sourceFolderId;
    public String sourceName;
    public String sourceProvider;

    public void showUploadDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        dialogBuilder.setTitle(R.string.upload_files);
        dialogView = inflater.inflate(R.layout.modal_upload, activity.modalContainer, false);
        dialogBuilder.setView(dialogView);
        // The destination section appears only when the activity's isSourceDrive flag is set; the
        // current folder then becomes the preselected destination and its path is shown.
        if (activity.isSourceDrive) {
            dialogView.findViewById(R.id.destinationDetailsView).setVisibility(View.VISIBLE);
            selectedItem = activity.getCurrentFolder();
            setSelectedPath(selectedItem.path);
            final TextView checkDest = dialogView.findViewById(R.id.selectedAccount);
            checkDest.setText(defaultAccount);
            currentAccount = defaultView;
            currentView = defaultAccount;
            View changeButton = dialogView.findViewById(R.id.changeDestinationButton);
            // The same dialog acts as both the view owner and the target of the destination
            // change.
            changeButton.setOnClickListener(new UploadChangeDestinationListener(this, this));
        } else {
            dialogView.findViewById(R.id.destinationDetailsView).setVisibility(View.GONE);
        }
        UploadQueueAdapter listAdapter = new UploadQueueAdapter(activity, selectedUris);
        ListView uploadList = dialogView.findViewById(R.id.uploadList);
        uploadList.setAdapter(listAdapter);
        // The positive button gets the shared IgnoreDialogListener, and its further behaviour is
        // left to PositiveButtonShowListener, which runs once the dialog is shown and its buttons
        // exist.
        dialogBuilder.setPositiveButton(R.string.upload, IgnoreDialogListener.instance);
        // Cancel closes the dialog through AlertDialog's default button handling, and also cancels
        // requests in the activity's queue that are tagged with this anonymous listener.
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.requestQueue.cancelAll(this);
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new PositiveButtonShowListener(this, dialog));
        dialog.show();
    }

    public UploadDialog(FileManagerActivity activity, ArrayList<Uri> selectedUris) {
        super(activity);
        this.selectedUris = selectedUris;
    }
}
