/*
 * Click handler for the shrink dialog's change-destination button. It clears any error text in
 * presenter's dialog view, then creates a SelectDestinationDialog for targetPresenter and shows
 * it. Only the dialog view is taken from presenter, so the same ShrinkModal can be passed for both
 * fields.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.TextView;

import com.mivinex.topaz.R;

import app.filemanager.dialog.FileModalBase;
import app.filemanager.dialog.SelectDestinationDialog;

public final class ShrinkChangeDestinationListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        FileModalBase presenter = this.presenter;
        ShrinkModal targetPresenter = this.targetPresenter;
        TextView errorText = presenter.dialogView.findViewById(R.id.errorMessage);
        errorText.setText("");
        (new SelectDestinationDialog(targetPresenter)).showSelectDestinationDialog();
    }

    public ShrinkChangeDestinationListener(ShrinkModal presenter, ShrinkModal targetPresenter) {
        this.presenter = presenter;
        this.targetPresenter = targetPresenter;
    }

    public final ShrinkModal presenter;
    public final ShrinkModal targetPresenter;
}
