/*
 * Handles the reply to a clear or clear-all notifications request. Only a result.success string
 * that parses as true empties the shared notification list, swaps the clear-all button for the
 * empty message and refreshes the toolbar icon; any other reply leaves the list as it was. The
 * adapter's spinner is hidden in finally on every reply, while ClearNotificationsErrorListener
 * covers transport errors.
 */
package app.filemanager.tasks;

import android.view.View;

import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

public class ClearNotificationsListener implements Response.Listener {
    public final NotificationsController controller;

    public ClearNotificationsListener(NotificationsController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject jsonResp = (JSONObject)response;
        try {
            JSONObject result = jsonResp.getJSONObject("result");
            if (Boolean.parseBoolean(result.getString("success"))) {
                controller.notifications.clear();
                controller.adapter.notifyDataSetChanged();
                controller.activity.findViewById(R.id.clearAllNotifications).setVisibility(View.GONE);
                controller.activity.findViewById(R.id.noNotifications).setVisibility(View.VISIBLE);
                controller.activity.updateNotificationIcon();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            controller.adapter.hideProgress();
        }
    }
}
