/*
 * Volley error listener for any failed request. It logs, shows the generic error toast, clears the
 * activity's cookies and hides the progress indicator. The VolleyError is never inspected.
 */
package app.dashboard.filter;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public class GenericErrorResetListener implements Response.ErrorListener {
    public final DashboardActivityArrangify activity;

    public GenericErrorResetListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("DashboardActivityBiz", "Error occurred");
        Toast.makeText(activity.activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        // Cookie clearing is the only step that the toast-only generic error listener lacks.
        activity.clearCookies();
        activity.hideProgress();
    }

}
