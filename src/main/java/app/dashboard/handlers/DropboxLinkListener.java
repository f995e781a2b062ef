/*
 * Handles a click by hiding the dashboard's add-account container and then asking the dashboard to
 * connect a drive identified by the "dropbox" key; the clicked view is not used.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class DropboxLinkListener implements View.OnClickListener {

  public final DashboardActivity activity;

  public DropboxLinkListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
        DashboardActivity act = activity;
        act.hideAddAccountContainer();
        act.connectDrive("dropbox");
  }
}
