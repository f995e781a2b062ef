/*
 * Handles a failed edit request from Volley. It shows the no-internet message when the activity
 * reports no network and a generic error otherwise, then re-enables the dialog's positive button.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;

public class EditErrorHandler implements Response.ErrorListener {

    public final EditFileDialog owner;

    public EditErrorHandler(EditFileDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!owner.activity.isNetworkAvailable()) {
            owner.dialogView.<TextView>findViewById(R.id.errorMessage).setText(R.string.no_internet_available);
        } else {
            owner.dialogView.<TextView>findViewById(R.id.errorMessage).setText(R.string.generic_error);
        }
        // The button is re-enabled so the user can submit again after reading the error.
        owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Volley drops any queued requests whose tag is this handler object.
        owner.activity.requestQueue.cancelAll(this);
    }
}
