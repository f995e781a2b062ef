/*
 * Receives the raw image bytes for a preview, decodes them into a bitmap and shows them in the
 * preview dialog's image view. The progress view is hidden on every path.
 */
package app.filemanager.modal;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class PreviewListener implements Response.Listener {
    public final PreviewModal modal;

    @Override
    public final void onResponse(Object obj) {
        PreviewModal previewModal = this.modal;
        // The listener is declared raw, so the payload is cast to the byte array that
        // ByteArrayRequest delivers.
        byte[] bArr = (byte[]) obj;
        try {
            // An empty response leaves the image unchanged but still hides progress.
            if (bArr != null) {
                try {
                    ((ImageView) previewModal.previewView.findViewById(R.id.preview)).setImageBitmap(BitmapFactory.decodeByteArray(bArr, 0, bArr.length));
                } catch (Throwable th) {
                    Activity activity;
                    activity = previewModal.activity2;
                    Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter stringWriter = new StringWriter();
                    th.printStackTrace(new PrintWriter(stringWriter));
                    previewModal.activity2.reportCrash("showPreviewModal\t" + stringWriter.toString());
                }
            }
        } finally {
            // Runs even when the response is null or decoding fails, so the spinner never stays
            // up.
            previewModal.hideProgress();
        }
    }

    public PreviewListener(PreviewModal modal) {
        this.modal = modal;
    }
}
