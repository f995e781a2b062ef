/*
 * Volley error handler for a dashboard request. It logs a fixed verbose message, clears the
 * dashboard's cookies and hides the progress indicator. The VolleyError's details are not read.
 */
package app.dashboard.handlers;

import android.util.Log;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public final class ErrorDismissCallback implements Response.ErrorListener {

  public final DashboardActivity activity;

  public ErrorDismissCallback(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
    DashboardActivity act = activity;
    Log.v("DashboardActivity", "Error occurred");
    //release cookies
    act.clearCookies();
    act.hideProgress();
  }
}
