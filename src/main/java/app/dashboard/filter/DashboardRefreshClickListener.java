package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Click handler that asks the activity to refresh the dashboard.
 */
public final class DashboardRefreshClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;


    @Override
    public final void onClick(View view) {
        activity.refresh();
    }

    public DashboardRefreshClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }
}
