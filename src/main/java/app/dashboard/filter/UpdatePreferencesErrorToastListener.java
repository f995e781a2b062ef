/*
 * Volley error listener that reports a failed preferences update with a long toast using the
 * update-preferences error string, then hides progress. This matches the behaviour of
 * UpdatePreferencesErrorNotifier; the error object is not examined.
 */
package app.dashboard.filter;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public final class UpdatePreferencesErrorToastListener implements Response.ErrorListener {
    public final DashboardActivityArrangify activity;


    @Override
    public final void onErrorResponse(VolleyError error) {
        Toast.makeText(activity.activity, activity.getString(R.string.update_preferences_error_message), Toast.LENGTH_LONG).show();
        activity.hideProgress();
    }

    public UpdatePreferencesErrorToastListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }
}
