/*
 * Shows a dialog that downloads and previews items one at a time, keeping the current position in
 * index. showPreviewModal inflates the layout, shows the dialog and then calls loadPreview.
 * loadPreview marks non-image items with a message, shows the progress holder and sends a GET for
 * the item's bytes on the modal's own request queue, passing the result to PreviewListener.
 * previewView must exist before loadPreview or the progress overrides run, so showPreviewModal has
 * to be called first. NextClickListener advances index and calls loadPreview again.
 */
package app.filemanager.modal;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.FileModalBase;

import java.io.StringWriter;

import org.json.JSONObject;

public class PreviewModal extends FileModalBase {
    public final FileManagerActivity activity2;
    public final com.android.volley.RequestQueue requestQueue;
    /**
     * Position in items of the entry being previewed; it must stay within 0 to size minus 1.
     */
    public int index;
    public androidx.appcompat.app.AlertDialog previewDialog;
    public View previewView;

    public PreviewModal(FileManagerActivity filemanagerActivity) {
        super(filemanagerActivity);
        this.activity2 = filemanagerActivity;
        // A queue owned by this modal, so preview downloads do not share the activity's queue.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(filemanagerActivity);
    }

    /**
     * Load the preview of the current item.
     */
    public void loadPreview() {
        // An index outside items throws IndexOutOfBoundsException here, before any view is
        // touched.
        FileEntry file = items.get(index);
        if (!activity2.isImageFile(file)) {
            // Display error to user
            TextView errorMessage = previewView.findViewById(R.id.errorMessage);
            errorMessage.setText(R.string.not_an_image);
        } else {
            TextView errorMessage = previewView.findViewById(R.id.errorMessage);
            // The error text is cleared for images, so a message left by an earlier non-image item
            // disappears.
            errorMessage.setText("");
        }
        // show loading
        showProgress();
        // Request the file from the server; each query value is URL-encoded
        String url = activity2.getString(R.string.filemanager_url) +
                "?action=download" +
                "&fileId=" + Uri.encode(file.id) +
                "&parentId=" + Uri.encode(file.owner) +
                "&path=" + Uri.encode(file.path) +
                "&size="+ Uri.encode(file.parentId) +
                "&accountName=" + Uri.encode(file.sourceDrive) +
                "&view=" + Uri.encode(file.description);
        JSONObject params = new JSONObject();
        // Method 0 is Volley's GET. A non-image item is still downloaded; only the message above
        // differs.
        ByteArrayRequest binaryRequest = new ByteArrayRequest(0, url,
                new PreviewListener(this), LogErrorListener.INSTANCE, null);
        // One retry with multiplier 1.0: the first attempt waits 60000 ms and the retry 120000 ms.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f);
        binaryRequest.setRetryPolicy(policy);
        requestQueue.add(binaryRequest);
    }

    public void showPreviewModal() {
        // Display the dialog
        try {
            LayoutInflater factory = activity2.getLayoutInflater();
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity2, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.preview);
            // Inflate the layout
            previewView = factory.inflate(R.layout.modal_preview, activity2.modalContainer, false);
            builder.setView(previewView);
            builder.setNegativeButton(R.string.cancel,  NegativeClickListener.INSTANCE);
            builder.setPositiveButton(R.string.next,  PositiveClickListener.INSTANCE);
            previewDialog = builder.create();
            previewDialog.setOnShowListener(new PreviewShowListener(this));
            // The dialog is shown before loadPreview runs, and previewView was assigned above, so
            // showProgress finds the holder.
            previewDialog.show();
            // Load the first preview
            loadPreview();
        }
        catch(Throwable th) {
            FileManagerActivity activity = activity2;
            StringWriter trace = app.util.CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, 1);
            app.util.CrashReporter.writeException(trace, th);
            app.util.CrashReporter.sendReport(trace, app.util.CrashReporter.reportPrefix("showPreviewModal\t"),
                    activity2);
        }
    }

    @Override
    public void showProgress() {
        // Layouts without a progress holder are skipped instead of failing on a null view.
        if(previewView.findViewById(R.id.progressBarHolder) != null)
            previewView.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        if(previewView.findViewById(R.id.progressBarHolder) != null)
            previewView.findViewById(R.id.progressBarHolder).setVisibility(View.INVISIBLE);
    }
}
