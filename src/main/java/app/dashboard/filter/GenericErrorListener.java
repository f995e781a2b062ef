package app.dashboard.filter;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

/**
 * Shared Volley error handler: shows a generic toast and hides progress, but does not log error
 * details.
 */
public class GenericErrorListener implements Response.ErrorListener {
    public final DashboardActivityArrangify activity;

    public GenericErrorListener(DashboardActivityArrangify dashboardActivityArrangify) {
        this.activity = dashboardActivityArrangify;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("DashboardActivityBiz", "Error occurred");
        Toast.makeText(activity.activity, activity.getString(R.string.generic_error), 1).show();
        activity.hideProgress();
    }
}
