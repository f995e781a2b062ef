package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Despite its name, a click on this listener sorts the dashboard by name in descending order.
 */
public final class DashboardAddClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public DashboardAddClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.sortByNameDesc();
    }
}
