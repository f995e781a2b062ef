/*
 * On a dialog confirmation, posts a removeAccount request naming the user and account to the
 * dashboard service URL, shows progress and queues it. The reply goes to RemoveAccountCallback and
 * errors go to RemoveAccountErrorCallback.
 */
package app.dashboard.handlers;

import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoveAccountDialogListener implements DialogInterface.OnClickListener {
    public final DashboardActivity activity;
    public final String username;
    public final String accountName;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = activity.getString(R.string.dashboard_service_url);
        JSONObject body = new JSONObject();
        try {
            body.put("action", "removeAccount");
            body.put("username", username);
            body.put("accountName", accountName);
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage());
        }

        activity.showProgress();
        Request<JSONObject> request =
                new JsonObjectRequest(Request.Method.POST, url, body, new RemoveAccountCallback(activity, accountName, username), new RemoveAccountErrorCallback(activity));
        // A 60 s timeout with one retry; backoff multiplier 1.0 adds the full current timeout, so
        // the retry waits up to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        activity.requestQueue.add(request);
    }

    public RemoveAccountDialogListener(DashboardActivity activity, String username, String accountName) {
        this.activity = activity;
        this.username = username;
        this.accountName = accountName;
    }
}
