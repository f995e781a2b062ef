/*
 * Stateless dialog button listener whose click does nothing; the one shared INSTANCE serves every
 * dialog that only needs a placeholder button handler.
 */
package app.filemanager.modal;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
