/*
 * Generic Volley error listener for dashboard requests. It hides the progress indicator before and
 * after the cancel step, and logs the error message or "null".
 */
package app.dashboard.handlers;

import android.util.Log;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Logs a failed request, then cancels the request queue's requests tagged with the activity.
 */
public final class DashboardErrorCallback implements com.android.volley.Response.ErrorListener {
    public final DashboardActivity activity;

    public DashboardErrorCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        DashboardActivity activity = this.activity;
        activity.hideProgress();
        String message = (volleyError.getMessage() == null) ? "null" : volleyError.getMessage();
        Log.v("DashboardActivity", message);
        // cancelAll with a tag object cancels every queued request whose tag is activity.activity,
        // so sibling dashboard requests do not deliver their results after this failure.
        activity.requestQueue.cancelAll(activity.activity);
        activity.hideProgress();
    }
}
