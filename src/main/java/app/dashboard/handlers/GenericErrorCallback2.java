package app.dashboard.handlers;

import android.util.Log;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import com.android.volley.VolleyError;
import com.android.volley.Response;

/**
 * Error callback that shows a generic long toast, clears cookies, then hides progress.
 */
public final class GenericErrorCallback2 implements Response.ErrorListener {

  public final DashboardActivity activity;

  public GenericErrorCallback2(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
      DashboardActivity act = activity;
        Log.v("DashboardActivity", "Error occurred");
        Toast.makeText(act.activity,
                       act.getString(R.string.generic_error), 1).show();
        act.clearCookies();
        act.hideProgress();
    }
}
