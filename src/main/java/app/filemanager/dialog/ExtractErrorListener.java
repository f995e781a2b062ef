package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

/**
 * Handles a transport-level failure and tells the user whether the device is offline or the
 * request failed for another reason.
 */
public class ExtractErrorListener implements c.a.c.q.a_2 {

    public final ExtractDialog owner;

    public ExtractErrorListener(ExtractDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void b(c.a.c.u volleyError) {
        owner.hideProgress();

        if (!owner.activity.isNetworkAvailable()) {
            ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView) owner.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }

        owner.dialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Cancels queued requests tagged with this listener.
        owner.activity.requestQueue.b(this);
    }
}
