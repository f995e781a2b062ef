/*
 * Volley error listener for a failed filter update. It shows the update-filters error toast and
 * hides the progress indicator, whatever the VolleyError contains.
 */
package app.dashboard.filter;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

public class UpdateFiltersErrorListener implements Response.ErrorListener {
    public final DashboardActivityArrangify activity;

    public UpdateFiltersErrorListener(DashboardActivityArrangify activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity.activity, activity.getString(R.string.update_filters_error_message), Toast.LENGTH_LONG).show();
        // Progress is hidden after the toast call, so the indicator closes on every failure.
        activity.hideProgress();
    }

}
