/*
 * When its dialog button is clicked, posts a deleteFilter action for one user and row id to the
 * update-filters URL. DeleteFilterResponseListener and DeleteFilterErrorListener handle the reply.
 */
package app.dashboard.filter;

import android.content.DialogInterface;
import android.util.Log;

import com.mivinex.topaz.R;
import com.mivinex.topaz.ui.dashboard.DashboardActivityArrangify;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFilterClickListener implements DialogInterface.OnClickListener {
    public final DashboardActivityArrangify activity;
    public final String username;
    public final int rowId;

    public DeleteFilterClickListener(DashboardActivityArrangify activity, String username, int rowId) {
        this.activity = activity;
        this.username = username;
        this.rowId = rowId;
    }

    @Override public void onClick(DialogInterface dialog, int id) {
        String finalURL = activity.getString(R.string.update_filters_url);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("action","deleteFilter");
            jsonBody.put("username",username);
            jsonBody.put("row_id",rowId);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }
        // This showProgress is balanced by hideProgress in DeleteFilterResponseListener's finally
        // block or in DeleteFilterErrorListener.
        activity.showProgress();
        JsonObjectRequest removeFilterJSONRequest = new JsonObjectRequest(Request.Method.POST, finalURL, jsonBody,
                new DeleteFilterResponseListener(activity, rowId, username), new DeleteFilterErrorListener(activity));
        // Timeout is 60000 ms with one retry and a backoff multiplier of 1.0, so a slow delete may
        // be sent to the server twice.
        removeFilterJSONRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1, 1.0f));
        activity.requestQueue.add(removeFilterJSONRequest);
    }
}
