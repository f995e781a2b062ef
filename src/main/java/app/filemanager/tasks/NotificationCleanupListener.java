package app.filemanager.tasks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener for notification requests that cancels by this tag and stops the progress
 * indicator.
 */
public class NotificationCleanupListener implements Response.ErrorListener {
    public final NotificationsController controller;

    public NotificationCleanupListener(final NotificationsController controller) {
        this.controller = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        controller.activity.requestQueue.cancelAll(this);
        controller.adapter.hideProgress();
        controller.adapter.hideProgress();
    }
}
