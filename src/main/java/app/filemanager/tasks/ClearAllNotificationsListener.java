/*
 * Handles a click that asks the server to clear every notification. It builds a controller for the
 * host activity and shows the adapter's progress indicator. It then queues a POST with action
 * "clearAll". The reply goes to a ClearNotificationsListener and the errors go to a
 * ClearNotificationsErrorListener, both built around that same controller.
 */
package app.filemanager.tasks;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public final class ClearAllNotificationsListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    public ClearAllNotificationsListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NotificationsController controller = new NotificationsController((FileManagerActivity) activity.hostActivity);
        JSONObject params = new JSONObject();

        try {
            params.put("action", "clearAll");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        controller.adapter.showProgress();

        String url = controller.activity.getString(R.string.notifications_url);
        final Request request = new JsonObjectRequest(Request.Method.POST, url, params, new ClearNotificationsListener(controller), new ClearNotificationsErrorListener(controller));
        // One retry is allowed. With a backoff multiplier of 1.0, Volley adds the current timeout
        // to itself, so a 5000 ms first attempt is retried with 10000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(NotificationsController.timeout, 1, 1.0F);
        request.setRetryPolicy(policy);
        controller.activity.requestQueue.add(request);
    }
}
