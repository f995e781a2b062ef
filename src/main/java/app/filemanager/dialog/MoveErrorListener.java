package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error side of the move request: it shows an offline or generic message and lets the user retry
 * via the positive button.
 */
public class MoveErrorListener implements Response.ErrorListener {
    public final MoveDialog host;
    public final AlertDialog dialog;

    public MoveErrorListener(MoveDialog host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        host.hideProgress();
        if(!host.activity.isNetworkAvailable()) {
            ((TextView)host.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        }
        else {
            ((TextView)host.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Passes this listener as the tag to the queue's cancelAll, after the UI has been reset.
        host.activity.requestQueue.cancelAll(this);
    }
}
