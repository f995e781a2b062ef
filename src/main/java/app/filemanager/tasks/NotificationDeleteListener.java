/*
 * Handles the server's reply to deleting one notification. On success it drops that item from the
 * controller's list and refreshes the adapter. When the list becomes empty, it also hides the
 * clear-all control, shows the no-notifications message and updates the notification icon. The
 * adapter's progress indicator is hidden in every case, including after a JSON error.
 */
package app.filemanager.tasks;

import android.view.View;

import com.mivinex.topaz.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.filemanager.adapter.NotificationItem;
import com.android.volley.Response;

public class NotificationDeleteListener implements Response.Listener {
    public final NotificationItem notification;
    public final NotificationsController controller;

    public NotificationDeleteListener(final NotificationsController controller, final NotificationItem notification) {
        this.controller = controller;
        this.notification = notification;
    }

    @Override
    public void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
        try {
            JSONObject result = response.getJSONObject("result");
            boolean success = Boolean.parseBoolean(result.getString("success"));

            if (success) {
                // ArrayList.remove(Object) removes the first element equal to this notification,
                // or nothing if none matches.
                controller.notifications.remove(notification);
                controller.adapter.notifyDataSetChanged();
                if (controller.notifications.size() == 0) {
                    controller.activity.findViewById(R.id.clearAllNotifications).setVisibility(View.GONE);
                    controller.activity.findViewById(R.id.noNotifications).setVisibility(View.VISIBLE);
                    controller.activity.updateNotificationIcon();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            controller.adapter.hideProgress();
        }
    }
}
