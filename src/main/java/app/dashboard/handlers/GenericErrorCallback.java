/*
 * Volley error listener that logs a fixed message, shows the generic_error string as a long toast,
 * and hides the progress indicator; the VolleyError itself is not read.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.widget.Toast;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

public final class GenericErrorCallback implements com.android.volley.Response.ErrorListener {
    public final DashboardActivity activity;

    public GenericErrorCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        DashboardActivity activity = this.activity;
        // The error details are discarded; only this constant text reaches the log.
        Log.v("DashboardActivity", "Error occurred");
        Toast.makeText(activity.activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        activity.hideProgress();
    }
}
