package app.filemanager.modal;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing on click.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    // Shared instance
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) { }

}
