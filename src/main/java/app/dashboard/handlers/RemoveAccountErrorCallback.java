/*
 * Error listener for an account removal request that only hides the progress indicator and logs
 * that nothing further is done.
 */
package app.dashboard.handlers;

import android.util.Log;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class RemoveAccountErrorCallback implements com.android.volley.Response.ErrorListener {
    public final DashboardActivity activity;

    public RemoveAccountErrorCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError volleyError) {
        activity.hideProgress();
        // The log tag here is "AccountsListAdapter", not the "DashboardActivity" tag used by the
        // other handlers.
        Log.v("AccountsListAdapter", "Nothing to do");
    }
}
