/*
 * Fallback for failed dashboard requests: it ignores the error's details, shows the generic error
 * toast, clears the activity's cookies and hides the progress indicator.
 */
package app.dashboard.handlers;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

public final class GenericErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    public GenericErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Only fixed text is logged; the VolleyError itself is not recorded.
        Log.v("DashboardActivity", "Error occurred");
        Toast.makeText(activity.activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        activity.clearCookies();
        activity.hideProgress();
    }
}
