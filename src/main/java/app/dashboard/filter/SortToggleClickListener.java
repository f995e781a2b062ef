/*
 * Applies a sort by type on click, choosing the direction from the current visibility of the
 * sortTypeDesc view.
 */
package app.dashboard.filter;

import android.view.View;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class SortToggleClickListener implements View.OnClickListener {
    public final DashboardActivityArrangify activity;

    public SortToggleClickListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DashboardActivityArrangify activity = this.activity;
        View sortTypeDescView = activity.findViewById(R.id.sortTypeDesc);
        // A visible sortTypeDesc view gives a descending sort; invisible or gone gives ascending.
        // This listener does not change that visibility itself.
        if (sortTypeDescView.getVisibility() == View.VISIBLE) {
            activity.sortByTypeDesc();
        } else {
            activity.sortByTypeAsc();
        }
    }
}
