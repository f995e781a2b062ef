/*
 * Picks the name-sort direction from what is on screen. When the view with id sortNameDesc is
 * visible, a click sorts by name descending; otherwise it sorts ascending.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class SortOrderClickListener implements android.view.View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public SortOrderClickListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivityArrangify target = this.activity;

        // 0 is View.VISIBLE, so both INVISIBLE and GONE lead to the ascending sort.
        if (target.findViewById(R.id.sortNameDesc).getVisibility() == 0) {
            target.sortByNameDesc();
        } else {
            target.sortByNameAsc();
        }
    }
}
