/*
 * Handles a failed create-folder request for the holder dialog. It writes an offline or generic
 * message into the dialog's error text, re-enables the positive button so the user can retry,
 * hides the progress indicator and cancels queued requests tagged with this listener.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CreateFolderErrorHandler implements Response.ErrorListener {
    public final CreateFolderDialog holder;

    public CreateFolderErrorHandler(CreateFolderDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Connectivity is checked when the error arrives, so a timeout while offline reports no
        // internet rather than the generic error.
        if (!this.holder.activity.isNetworkAvailable()) {
            ((TextView)this.holder.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView)this.holder.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }

        this.holder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        this.holder.hideProgress();
        this.holder.activity.requestQueue.cancelAll(this);
    }
}
