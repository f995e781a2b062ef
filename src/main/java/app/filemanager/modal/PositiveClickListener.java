/*
 * Shared no-op placeholder for positive buttons; show listeners set the real click handlers after
 * the dialog appears.
 */
package app.filemanager.modal;

import android.content.DialogInterface;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public static final PositiveClickListener INSTANCE = new PositiveClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
