/*
 * Volley error listener for a settings update that shows the update_settings_error_message string
 * as a long toast and hides the progress indicator. The VolleyError is neither read nor logged.
 */
package app.dashboard.handlers;

import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

public final class UpdateSettingsErrorCallback implements com.android.volley.Response.ErrorListener {
    public final DashboardActivity activity;

    public UpdateSettingsErrorCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        DashboardActivity activity = this.activity;
        // Unlike the preferences error handler, this one reports the failure only through a toast,
        // with no view change.
        Toast.makeText(activity.activity, activity.getString(R.string.update_settings_error_message), Toast.LENGTH_LONG).show();
        activity.hideProgress();
    }
}
