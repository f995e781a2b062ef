/*
 * Volley error handler for a preferences update. It shows the update-preferences error message as
 * a long toast and then hides the dashboard's progress indicator. The VolleyError itself is
 * neither logged nor shown.
 */
package app.dashboard.handlers;

import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public final class UpdatePreferencesErrorToastCallback implements Response.ErrorListener {

  public final DashboardActivity activity;

  public UpdatePreferencesErrorToastCallback(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
        Toast.makeText(activity.activity,
                       activity.getString(R.string.update_preferences_error_message),
                       Toast.LENGTH_LONG).show();
        activity.hideProgress();
        }
}
