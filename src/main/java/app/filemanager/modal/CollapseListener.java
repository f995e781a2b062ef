/*
 * Click handler that collapses a details section: it hides the details layout and the clicked
 * view, then shows the other toggle button so the section can be opened again.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public final class CollapseListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        LinearLayout details = this.details;
        ImageButton toggleButton = this.toggleButton;

        details.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        toggleButton.setVisibility(View.VISIBLE);
    }

    public CollapseListener(LinearLayout details, ImageButton toggleButton) {
        this.details = details;
        this.toggleButton = toggleButton;
    }

    public final LinearLayout details;
    public final ImageButton toggleButton;
}
