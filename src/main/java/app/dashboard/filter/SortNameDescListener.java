package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Forwards a click to the activity's sort by name, descending.
 */
public final class SortNameDescListener implements View.OnClickListener {

    public final DashboardActivityArrangify activity;

    public SortNameDescListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Every click sorts descending; this class fixes the direction and never toggles it.
        activity.sortByNameDesc();
    }
}
