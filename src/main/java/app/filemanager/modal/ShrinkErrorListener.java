package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.topaz.R;

/**
 * Error handler for shrink requests; it holds the dialog directly because ShrinkModal does not
 * keep one in a field.
 */
public class ShrinkErrorListener implements c.a.c.q.a_2 {

    public final ShrinkModal shrinkModal;
    public final b.b.c.g dialog;

    public ShrinkErrorListener(ShrinkModal shrinkModal, b.b.c.g dialog) {
        super();
        this.shrinkModal = shrinkModal;
        this.dialog = dialog;
    }

    @Override
    public void b(c.a.c.u error) {
        // Hides progress before the error text is shown.
        shrinkModal.hideProgress();
        if (!shrinkModal.activity.isNetworkAvailable()) {
            ((TextView) shrinkModal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
        } else {
            ((TextView) shrinkModal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
        }
        // Re-enables the submit button so the user can retry.
        dialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        shrinkModal.activity.requestQueue.b(this);
    }
}
