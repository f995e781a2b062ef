/*
 * Forwards a click to the dashboard's showAddPanel. The clicked view is not used, so any view can
 * share this listener.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class ShowAddPanelClickListener implements View.OnClickListener {

  public final DashboardActivity activity;

  @Override
  public final void onClick(View view) {
                activity.showAddPanel();
        }

  public ShowAddPanelClickListener(DashboardActivity activity) {
    this.activity = activity;
  }
}
