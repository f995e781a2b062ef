/*
 * Handles a failed delete-filter request by logging and clearing the progress indicator shown when
 * the request was sent; the filter list is not reloaded.
 */
package app.dashboard.filter;

import android.util.Log;

import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DeleteFilterErrorListener implements Response.ErrorListener {

    public final DashboardActivityArrangify activity;

    public DeleteFilterErrorListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override public void onErrorResponse(VolleyError error) {
        Log.v("FilterListAdapter", "Nothing to do");
        activity.hideProgress();
    }
}
