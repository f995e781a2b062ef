package app.filemanager.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

/**
 * Error side of the move request: it shows an offline or generic message and lets the user retry
 * via the positive button.
 */
public class MoveErrorListener implements c.a.c.q.a_2 {
    public final MoveTask host;
    public final b.b.c.g dialog;

    public MoveErrorListener(MoveTask host, b.b.c.g dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void b(c.a.c.u error) {
        host.hideProgress();
        if(!host.activity.isNetworkAvailable()) {
            ((TextView)host.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        }
        else {
            ((TextView)host.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        dialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Passes this listener as the tag to the queue's b method, after the UI has been reset.
        host.activity.requestQueue.b(this);
    }
}
