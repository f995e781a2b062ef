/*
 * Click handler for the combined OneDrive button that only opens the activity's upgrade dialog;
 * the accounts-list listener installs it when more than one OneDrive account is active.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class AllOnedriveClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public AllOnedriveClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        this.activity.showUpgradeDialog();
    }
}
