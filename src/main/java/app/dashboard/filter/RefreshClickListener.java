package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Refresh works by saving preferences, which drives the reload.
 */
public final class RefreshClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public RefreshClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.savePreferences();
    }
}
