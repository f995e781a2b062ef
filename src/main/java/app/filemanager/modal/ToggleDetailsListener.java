package app.filemanager.modal;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Expands the item list, hides the clicked show button and reveals the hide button.
 */
public final class ToggleDetailsListener implements View.OnClickListener {
    public final LinearLayout itemsList;
    public final ImageButton hideButton;

    public ToggleDetailsListener(LinearLayout itemsList, ImageButton button) {
        this.itemsList = itemsList;
        this.hideButton = button;
    }

    @Override
    public final void onClick(View v) {
        LinearLayout itemsList = this.itemsList;
        ImageButton hideButton = this.hideButton;

        itemsList.setVisibility(View.VISIBLE);
        // The clicked view is hidden and the hide button takes its place.
        v.setVisibility(View.GONE);
        hideButton.setVisibility(View.VISIBLE);
    }
}
