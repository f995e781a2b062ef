/*
 * Error handler that sends the user back to the login pager for any request error, whatever its
 * type or status.
 */
package app.dashboard.handlers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class ShowLoginOnErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    public ShowLoginOnErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.activity.showLoginPager();
    }
}
