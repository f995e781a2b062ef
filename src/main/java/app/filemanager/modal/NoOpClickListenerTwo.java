package app.filemanager.modal;

import android.content.DialogInterface;

/**
 * Shared click handler that does nothing.
 */
public final class NoOpClickListenerTwo implements DialogInterface.OnClickListener {
    public static final NoOpClickListenerTwo INSTANCE = new NoOpClickListenerTwo();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
