/*
 * Runs once the shard dialog is shown. It replaces the positive button's click handling with a
 * ShardSubmitListener, which keeps the dialog open on click and can disable and re-enable that
 * same button.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

public final class ShardShowListener implements DialogInterface.OnShowListener {
    public final ShardModal modal;

    public ShardShowListener(ShardModal modal) {
        this.modal = modal;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        final ShardModal $this = this.modal;
        Button submitButton = $this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        submitButton.setOnClickListener(new ShardSubmitListener($this, submitButton));
    }
}
