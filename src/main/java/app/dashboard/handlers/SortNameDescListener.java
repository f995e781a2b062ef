package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * A click on this listener sorts the dashboard by name in descending order.
 */
public final class SortNameDescListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public SortNameDescListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The direction is fixed to descending; clicking again does not switch back to ascending.
        this.activity.sortByNameDesc();
    }
}
