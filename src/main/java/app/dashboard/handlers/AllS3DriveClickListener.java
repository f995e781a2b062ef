/*
 * Click handler for the combined S3 button that only opens the activity's upgrade dialog; the
 * accounts-list listener installs it when more than one S3 account is active.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class AllS3DriveClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public AllS3DriveClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showUpgradeDialog();
    }
}
