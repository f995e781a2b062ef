package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Reloads the account list when the refresh control is clicked.
 */
public final class RefreshClickListener implements android.view.View.OnClickListener {
    public final DashboardActivity activity;

    public RefreshClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.refreshAccounts();
    }
}
