package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Opens the upgrade dialog; it behaves the same as SecondaryActionClickListener.
 */
public final class ThirdActionClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public ThirdActionClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showUpgradeDialog();
    }
}
