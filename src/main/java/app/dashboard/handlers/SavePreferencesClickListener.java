/*
 * Forwards a click to the dashboard's savePreferences. The clicked view is not used, so one
 * instance can serve any button.
 */
package app.dashboard.handlers;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class SavePreferencesClickListener implements View.OnClickListener {

  public final DashboardActivity activity;

  public SavePreferencesClickListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.savePreferences();
  }
}
