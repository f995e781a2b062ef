package app.filemanager.dialog;

import android.widget.TextView;

import com.mivinex.topaz.R;

/**
 * Error listener for CreateFolderDialog requests: shows a network or generic message inline and
 * lets the user retry.
 */
public class ModalErrorListener implements c.a.c.q.a_2 {
    public final CreateFolderDialog holder;

    public ModalErrorListener(CreateFolderDialog holder) {
        this.holder = holder;
    }

    @Override
    public void b(c.a.c.u error) {
        if (!this.holder.activity.isNetworkAvailable()) {
            ((TextView)this.holder.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView)this.holder.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }

        this.holder.dialog.c(-1).setEnabled(true);
        // Cancels queued requests tagged with this listener.
        this.holder.activity.requestQueue.b(this);
    }
}
