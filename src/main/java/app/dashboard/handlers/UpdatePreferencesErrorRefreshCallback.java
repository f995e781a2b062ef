package app.dashboard.handlers;

import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import com.android.volley.VolleyError;
import com.android.volley.Response;

/**
 * Same behaviour as UpdatePreferencesErrorCallback2: a long toast, then hiding progress.
 */
public final class UpdatePreferencesErrorRefreshCallback  implements Response.ErrorListener {

  public final DashboardActivity activity;

  public UpdatePreferencesErrorRefreshCallback(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
    DashboardActivity act = activity;
    Toast.makeText(act.activity,
                   act.getString(R.string.update_preferences_error_message),
                   1).show();
    act.hideProgress();
  }

}
