/*
 * Sorts the list by name in the direction the UI currently shows: descending when the sortNameDesc
 * view is visible, and ascending otherwise.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

public final class SortNameToggleListener implements View.OnClickListener {

  public final DashboardActivity activity;

  public SortNameToggleListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
        DashboardActivity act = activity;
                // Only visibility is checked, so both INVISIBLE and GONE lead to the ascending
                // sort.
                boolean isDesc = act.findViewById(R.id.sortNameDesc)
                        .getVisibility() == View.VISIBLE;
                if(isDesc)
                    act.sortByNameDesc();
                else {
                    act.sortByNameAsc();
                }
        }
}
