package app.filemanager.modal;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import app.filemanager.adapter.FileEntry;
import app.filemanager.dialog.FileModalBase;

import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Dialog that previews the items one at a time, downloading each one by index.
 */
public class PreviewModal extends FileModalBase {
    public final FileManagerActivity activity2;
    public final c.a.c.p requestQueue;
    public int index;
    public b.b.c.g previewDialog;
    public View previewView;

    public PreviewModal(FileManagerActivity filemanagerActivity) {
        super(filemanagerActivity);
        this.activity2 = filemanagerActivity;
        requestQueue = b.v.g.c(filemanagerActivity);
    }

    /**
     * Load the preview of the current item.
     */
    public void loadPreview() {
        // index must lie in 0..items.size()-1; the caller keeps it in that range.
        FileEntry file = items.get(index);
        // Non-images still get downloaded; only the message differs, and it is cleared for images.
        if (!activity2.isImageFile(file)) {
            // Display error to user
            TextView errorMessage = previewView.findViewById(R.id.errorMessage);
            errorMessage.setText(R.string.not_an_image);
        } else {
            TextView errorMessage = previewView.findViewById(R.id.errorMessage);
            errorMessage.setText("");
        }
        // show loading
        showProgress();
        // Request the file from the server
        String url = activity2.getString(R.string.filemanager_url) +
                "?action=download" +
                "&fileId=" + file.id +
                "&parentId=" + file.parentId +
                "&path=" + file.path +
                "&size="+ file.size +
                "&accountName=" + file.accountName +
                "&view=" + file.view;
        JSONObject params = new JSONObject();
        ByteArrayRequest binaryRequest = new ByteArrayRequest(0, url,
                new PreviewListener(this), LogErrorListener.INSTANCE, null);
        // 60 s timeout, one retry, no backoff growth.
        c.a.c.f_2 policy = new c.a.c.f_2(60000, 1, 1.0f);
        binaryRequest.m = policy;
        requestQueue.a(binaryRequest);
    }

    public void showPreviewModal() {
        // Display the dialog
        try {
            LayoutInflater factory = activity2.getLayoutInflater();
            b.b.c.g.a_2 builder = new b.b.c.g.a_2(activity2, R.style.CustomAlertDialogLight);
            builder.e(R.string.preview);
            // Inflate the layout
            previewView = factory.inflate(R.layout.modal_preview, activity2.rootLayout, false);
            builder.f(previewView);
            builder.c(R.string.cancel,  NegativeClickListener.INSTANCE);
            builder.d(R.string.next,  PositiveClickListener.INSTANCE);
            // The dialog must exist before loadPreview, which uses previewView for the progress
            // bar.
            previewDialog = builder.a();
            previewDialog.setOnShowListener(new PreviewShowListener(this));
            previewDialog.show();
            // Load the first preview
            loadPreview();
        }
        catch(Throwable th) {
            FileManagerActivity activity = activity2;
            StringWriter trace = c.a.b.a.a_2.l(activity, R.string.app_crash_error, activity, 1);
            c.a.b.a.a_2.p(trace, th);
            c.a.b.a.a_2.o(trace, c.a.b.a.a_2.i("showPreviewModal\t"),
                    activity2);
        }
    }

    @Override
    public void showProgress() {
        // Null-checked because the layout may not contain the progress holder.
        if(previewView.findViewById(R.id.progressBarHolder) != null)
            previewView.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        if(previewView.findViewById(R.id.progressBarHolder) != null)
            previewView.findViewById(R.id.progressBarHolder).setVisibility(View.INVISIBLE);
    }
}
