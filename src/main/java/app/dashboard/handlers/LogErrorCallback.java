/*
 * Volley error listener that logs the error message, or "null" when Volley gives none, under the
 * DashboardActivity tag. It then hides the progress indicator, with no user-visible message.
 */
package app.dashboard.handlers;

import android.util.Log;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class LogErrorCallback implements com.android.volley.Response.ErrorListener {
    public final DashboardActivity activity;

    public LogErrorCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        DashboardActivity activity = this.activity;
        // getMessage is checked for null first because Log.v rejects a null message.
        Log.v("DashboardActivity", (volleyError.getMessage() == null) ? "null" : volleyError.getMessage());
        activity.hideProgress();
    }
}
