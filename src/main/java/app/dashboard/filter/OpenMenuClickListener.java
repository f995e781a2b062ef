package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Despite the class name, a click sorts the dashboard by name, ascending; no menu is opened.
 */
public final class OpenMenuClickListener implements android.view.View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public OpenMenuClickListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sortByNameAsc();
    }
}
