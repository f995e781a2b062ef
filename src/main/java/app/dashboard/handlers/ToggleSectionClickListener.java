/*
 * Click handler that shows or hides the activity's add panel, choosing by the addPanelVisible
 * flag, which this class reads but never changes.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class ToggleSectionClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public ToggleSectionClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.addPanelVisible) {
            activity.hideAddPanel();
        } else {
            activity.showAddPanel();
        }
    }
}
