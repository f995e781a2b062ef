/*
 * Click listener that passes every click straight to the activity's sortByTypeDesc. The clicked
 * view is ignored.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class SortTypeDescListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;


    @Override
    public final void onClick(View view) {
        activity.sortByTypeDesc();
    }

    public SortTypeDescListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }
}
