package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Opens the upgrade dialog; it behaves the same as AllGdriveClickListener.
 */
public final class AllDropboxClickListener implements android.view.View.OnClickListener {
    public final DashboardActivity activity;

    public AllDropboxClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // No Dropbox-specific work happens here; the click only leads to the upgrade dialog.
        activity.showUpgradeDialog();
    }
}
