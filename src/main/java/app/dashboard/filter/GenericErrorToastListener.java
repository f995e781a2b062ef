/*
 * Volley error listener that logs, shows the generic error toast and hides the progress indicator.
 * The error's kind and details are ignored, so every failure looks the same to the user.
 */
package app.dashboard.filter;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public class GenericErrorToastListener implements Response.ErrorListener {
    public final DashboardActivityArrangify activity;

    public GenericErrorToastListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("DashboardActivityBiz", "Error occurred");
        Toast.makeText(activity.activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        // Hiding progress last leaves the toast already queued even if the activity's indicator is
        // gone.
        activity.hideProgress();
    }
}
