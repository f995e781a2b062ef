package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles a transport-level failure and tells the user whether the device is offline or the
 * request failed for another reason.
 */
public class ExtractErrorListener implements Response.ErrorListener {

    public final ExtractDialog owner;

    public ExtractErrorListener(ExtractDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        owner.hideProgress();

        if (!owner.activity.isNetworkAvailable()) {
            ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }

        owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Cancels queued requests tagged with this listener.
        owner.activity.requestQueue.cancelAll(this);
    }
}
