package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Despite the class name, a click sorts the dashboard by type, ascending; nothing is closed.
 */
public final class CloseClickListener implements android.view.View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public CloseClickListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sortByTypeAsc();
    }
}
