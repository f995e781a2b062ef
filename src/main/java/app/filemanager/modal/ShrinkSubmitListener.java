/*
 * Click handler for the shrink dialog's positive button. It disables the button it was built with
 * and hides the modal's progress indicator; nothing in this listener enables the button again.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.Button;

public final class ShrinkSubmitListener implements View.OnClickListener {
    public final Button button;
    public final ShrinkModal modal;

    public ShrinkSubmitListener(ShrinkModal modal, Button button) {
        this.modal = modal;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        final ShrinkModal $this = this.modal;
        Button button = this.button;

        button.setEnabled(false);

        $this.hideProgress();
    }
}
