package app.filemanager.modal;

import android.content.DialogInterface;

/**
 * Shared click handler that does nothing.
 */
public final class NoOpClickListenerThree implements DialogInterface.OnClickListener {
    public static final NoOpClickListenerThree INSTANCE = new NoOpClickListenerThree();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
