package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Opens the upgrade dialog; it behaves the same as AllDropboxClickListener.
 */
public final class AllGdriveClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public AllGdriveClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The click never opens Google Drive content; it only shows the upgrade dialog.
        activity.showUpgradeDialog();
    }
}
