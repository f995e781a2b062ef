package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Sorts the dashboard accounts by type, descending.
 */
public final class SortTypeDescListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public SortTypeDescListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is ignored; every click asks for the same descending sort by type.
        activity.sortByTypeDesc();
    }
}
