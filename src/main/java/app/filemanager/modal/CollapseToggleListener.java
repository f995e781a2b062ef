/*
 * Click handler that folds away a details section by hiding the given layout and the view that was
 * clicked, then making the paired toggle button visible so the user can expand it again.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public final class CollapseToggleListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        LinearLayout details = this.details;
        ImageButton toggleButton = this.toggleButton;

        details.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        toggleButton.setVisibility(View.VISIBLE);
    }

    public CollapseToggleListener(LinearLayout details, ImageButton toggleButton) {
        this.details = details;
        this.toggleButton = toggleButton;
    }

    public final LinearLayout details;
    public final ImageButton toggleButton;
}
