package app.filemanager.modal;

import android.view.View;
import android.widget.Button;

/**
 * Moves the preview modal to the next item, or disables the next button
 * when the last item is shown.
 */
public final class NextClickListener implements View.OnClickListener {

    public final PreviewModal modal;
    public final Button nextButton;

    public NextClickListener(PreviewModal modal, final Button nextButton) {
        this.modal = modal;
        this.nextButton = nextButton;
    }

    /**
     * Called when the user clicks the next button.
     * @param v the clicked view
     */
    @Override
    public final void onClick(View v) {
        // If they can go forward, do that
        if(modal.index < modal.items.size() - 1) {
            modal.index++;
            modal.loadPreview();
        }
        else {
            nextButton.setEnabled(false);
        }
    }
}
