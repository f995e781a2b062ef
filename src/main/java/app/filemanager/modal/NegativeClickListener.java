/*
 * Shared no-op handler for the dialog's cancel button; AlertDialog's own dismissal does the
 * closing.
 */
package app.filemanager.modal;

import android.content.DialogInterface;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public static final NegativeClickListener INSTANCE = new NegativeClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
