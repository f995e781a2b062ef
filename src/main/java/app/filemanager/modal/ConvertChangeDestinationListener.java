/*
 * Click handler for the convert dialog's change-destination button. It first clears any error
 * message left in presenter's dialog view, then builds a SelectDestinationDialog around
 * targetPresenter and shows it. presenter only supplies the view whose error text is cleared, so
 * both fields may hold the same ConvertDialog.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.TextView;

import com.mivinex.topaz.R;

import app.filemanager.dialog.FileModalBase;
import app.filemanager.dialog.SelectDestinationDialog;

public final class ConvertChangeDestinationListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        FileModalBase presenter = this.presenter;
        ConvertDialog targetPresenter = this.targetPresenter;
        TextView errorText = presenter.dialogView.findViewById(R.id.errorMessage);
        errorText.setText("");
        (new SelectDestinationDialog(targetPresenter)).showSelectDestinationDialog();
    }

    public ConvertChangeDestinationListener(ConvertDialog presenter, ConvertDialog targetPresenter) {
        this.presenter = presenter;
        this.targetPresenter = targetPresenter;
    }

    public final ConvertDialog presenter;
    public final ConvertDialog targetPresenter;
}
