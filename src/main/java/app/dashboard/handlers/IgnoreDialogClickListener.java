/*
 * Dialog button listener that does nothing, used where a button should simply let the dialog
 * close.
 */
package app.dashboard.handlers;

import android.content.DialogInterface;

public final class IgnoreDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * A single shared instance is enough because the listener holds no state.
     */
    public static final IgnoreDialogClickListener INSTANCE = new IgnoreDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        //NOOP
    }
}
