/*
 * Forwards a click to the dashboard's sortByNameAsc. The clicked view is not used, so any view can
 * share this listener.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class SortNameAscListener implements View.OnClickListener {

  public final DashboardActivity activity;

  public SortNameAscListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
                activity.sortByNameAsc();
        }
}
