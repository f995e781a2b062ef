/*
 * Keeps the dashboard it was built with and passes each click straight to that dashboard's
 * sortByNameAsc method, ignoring which view was clicked.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * A click sorts the dashboard by name, ascending.
 */
public final class SortNameAscListener implements android.view.View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public SortNameAscListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sortByNameAsc();
    }
}
