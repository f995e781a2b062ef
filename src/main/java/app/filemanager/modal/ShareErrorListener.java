/*
 * Shows the generic error in the play modal when the sharing-link request fails.
 */
package app.filemanager.modal;

import android.widget.TextView;

import com.mivinex.topaz.R;

public class ShareErrorListener implements com.android.volley.Response.ErrorListener {
    public final CastPlayModal playModal;

    public ShareErrorListener(CastPlayModal playModal) {
        this.playModal = playModal;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // Display error to user
        TextView errorMessage = playModal.dialogView.findViewById(R.id.errorMessage);
        errorMessage.setText(R.string.generic_error);
        // Cancels requests in the activity's queue whose tag is this listener.
        playModal.activity.requestQueue.cancelAll(this);
    }
}
