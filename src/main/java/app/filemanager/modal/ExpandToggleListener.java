/*
 * Click handler that opens a details section: it makes the details layout visible, hides the
 * clicked view and shows the paired toggle button, the reverse of how the collapse handlers here
 * treat the layout.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public final class ExpandToggleListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        LinearLayout details = this.details;
        ImageButton toggleButton = this.toggleButton;

        details.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        toggleButton.setVisibility(View.VISIBLE);
    }

    public ExpandToggleListener(LinearLayout details, ImageButton toggleButton) {
        this.details = details;
        this.toggleButton = toggleButton;
    }

    public final LinearLayout details;
    public final ImageButton toggleButton;
}
