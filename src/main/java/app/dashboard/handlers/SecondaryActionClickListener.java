package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Opens the upgrade dialog; it behaves the same as ThirdActionClickListener.
 */
public final class SecondaryActionClickListener implements android.view.View.OnClickListener {
    public final DashboardActivity activity;

    public SecondaryActionClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showUpgradeDialog();
    }
}
