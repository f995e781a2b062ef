/*
 * Volley error callback for the UnshardModal. It hides the progress indicator and shows a
 * no-internet message when the activity reports no network, or a generic error otherwise. It then
 * re-enables the dialog's positive button so the action can be retried. Finally it cancels any
 * queued requests tagged with this listener object.
 */
package app.filemanager.modal;

import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;

public class NetworkErrorListener implements Response.ErrorListener {
    public final UnshardModal presenter;

    @Override
    public void onErrorResponse(VolleyError error) {
        presenter.hideProgress();
        TextView errorView;

        if (!presenter.activity.isNetworkAvailable()) {
            errorView = presenter.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.no_internet_available);
        } else {
            errorView = presenter.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.generic_error);
        }

        Button positiveButton = presenter.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(true);
        presenter.activity.requestQueue.cancelAll(this);
    }

    public NetworkErrorListener(UnshardModal presenter) {
        this.presenter = presenter;
    }
}
