/*
 * Forwards a click to the dashboard's sortByTypeAsc. The clicked view is not used, so any view can
 * share this listener.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class SortTypeAscListener implements View.OnClickListener {

  public final DashboardActivity activity;

  public SortTypeAscListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
   activity.sortByTypeAsc();
 }
}
