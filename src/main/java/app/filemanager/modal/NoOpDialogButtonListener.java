/*
 * Dialog button listener that does nothing, exposed as one shared instance built in the static
 * initializer; it holds no state, so one instance serves every caller.
 */
package app.filemanager.modal;

import android.content.DialogInterface;

public final class NoOpDialogButtonListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }

    public static final NoOpDialogButtonListener instance;

    static {
        final NoOpDialogButtonListener listener = new NoOpDialogButtonListener();
        instance = listener;
    }
}
