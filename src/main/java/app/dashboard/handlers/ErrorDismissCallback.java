package app.dashboard.handlers;

import android.util.Log;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import c.a.c.u;
import c.a.c.q.a_2;

/**
 * Error callback that clears cookies and hides progress without telling the user.
 */
public final class ErrorDismissCallback implements a_2 {

  public final DashboardActivity activity;

  public ErrorDismissCallback(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void b(u error) {
    DashboardActivity act = activity;
    Log.v("DashboardActivity", "Error occurred");
    //release cookies
    act.clearCookies();
    act.hideProgress();
  }
}
