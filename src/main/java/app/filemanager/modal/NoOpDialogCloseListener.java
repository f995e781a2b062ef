/*
 * Dialog click listener whose handler is empty, offered as a single static instance created at
 * class load; since it keeps no state, every dialog can reuse it.
 */
package app.filemanager.modal;

import android.content.DialogInterface;

public final class NoOpDialogCloseListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }

    public static final NoOpDialogCloseListener instance;

    static {
        final NoOpDialogCloseListener listener = new NoOpDialogCloseListener();
        instance = listener;
    }
}
