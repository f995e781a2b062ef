package app.filemanager.modal;

import android.widget.TextView;

import com.mivinex.topaz.R;

/**
 * Network error handler for the convert request. It shows an offline or generic message and
 * re-enables the convert button.
 */
public class ChecksumErrorListener implements c.a.c.q.a_2 {
    public final ConvertDialog convertDialog;
    public final b.b.c.g dialog;

    public ChecksumErrorListener(ConvertDialog convertDialog, b.b.c.g alertDialog) {
        this.convertDialog = convertDialog;
        this.dialog = alertDialog;
    }

    @Override
    public void b(c.a.c.u volleyError) {
        this.convertDialog.hideProgress();
        if (!this.convertDialog.activity.isNetworkAvailable()) {
            ((TextView) this.convertDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView) this.convertDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        this.dialog.c(-1).setEnabled(true);
        // Passes the listener itself to the queue, not the request.
        this.convertDialog.activity.requestQueue.b(this);
    }
}
