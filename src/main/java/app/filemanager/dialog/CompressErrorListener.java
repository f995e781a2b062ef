package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;

/**
 * Handles a transport-level failure of a compress request and tells the user whether the device
 * is offline or the request failed for another reason.
 */
public class CompressErrorListener implements Response.ErrorListener {
    public final CompressDialog owner;

    public CompressErrorListener(CompressDialog dialog) {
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
        owner.activity.requestQueue.cancelAll(this);
    }
}
