/*
 * Handles a failed shard request. It hides the modal's progress indicator and shows a no-internet
 * or a generic message, chosen by whether the network is reachable when the error arrives. It then
 * re-enables the positive button that the submit click disabled, so the user can retry.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

public class ShardErrorListener implements com.android.volley.Response.ErrorListener {
    public final ShardModal modal;

    public ShardErrorListener(ShardModal modal) {
        this.modal = modal;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        modal.hideProgress();
        if (!modal.activity.isNetworkAvailable()) {
            ((TextView) modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView) modal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        modal.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Volley cancels any queued requests whose tag equals this listener object.
        modal.activity.requestQueue.cancelAll(this);
    }
}
