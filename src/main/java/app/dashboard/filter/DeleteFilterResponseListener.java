/*
 * Handles the server's reply to a delete-filter request. When result.success is true, it reloads
 * the filter list. On a "Session Expired" error, it logs in again with saved credentials. Any
 * other error is ignored, and the progress indicator is hidden in every case.
 */
package app.dashboard.filter;

import android.util.Log;
import android.widget.Toast;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFilterResponseListener implements Response.Listener<JSONObject> {

    public final DashboardActivityArrangify activity;
    public final int filterId;
    public final String username;

    public DeleteFilterResponseListener(DashboardActivityArrangify activity, int filterId, String username) {
        this.activity = activity;
        this.filterId = filterId;
        this.username = username;
    }

    @Override public void onResponse(JSONObject response) {
        try {
            JSONObject json = (JSONObject) response.get("result");
            // getBoolean accepts a JSON boolean or the strings true/false; anything else, or a
            // missing key, throws JSONException.
            if (json.getBoolean("success")) {
                Log.v("FilterListAdapter", "Removing filter " + filterId + " for user " + username);
                activity.loadFilters();
            } else if (json.getString("error").equals("Session Expired")) {
                activity.loginWithSavedCredentials();
            }
        } catch (JSONException jse) {
            Log.v("FilterListAdapter", "Received json object from backend service");
        } catch (Throwable t) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG)
                    .show();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            activity.reportCrash("removeFilter", sw.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
