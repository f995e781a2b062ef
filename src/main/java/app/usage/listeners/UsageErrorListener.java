/*
 * Handles a failed usage request by logging the message, cancelling requests tagged with this
 * listener and hiding the dashboard progress indicator.
 */
package app.usage.listeners;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.topaz.ui.usage.UsageDashboardActivity;

public class UsageErrorListener implements Response.ErrorListener {

    public final UsageDashboardActivity activity;

    public UsageErrorListener(UsageDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null message is logged as the text null.
        Log.v("UsageDashboardActivity", error.getMessage() == null ? "null" : error.getMessage());
        activity.requestQueue.cancelAll(this);
        activity.hideProgress();
    }
}
