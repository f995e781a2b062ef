/*
 * Dialog button handler that does nothing; one shared instance can serve any dialog because it
 * holds no state.
 */
package app.dashboard.handlers;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener instance = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // closes the dialog without any further action
    }
}
