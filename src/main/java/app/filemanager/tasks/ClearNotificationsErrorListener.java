package app.filemanager.tasks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error side of the clear and clear-all notification requests; stops the spinner whatever the
 * failure was.
 */
public class ClearNotificationsErrorListener implements Response.ErrorListener {
    public final NotificationsController controller;

    public ClearNotificationsErrorListener(NotificationsController controller) {
        this.controller = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        controller.activity.requestQueue.cancelAll(this);
        controller.adapter.hideProgress();
    }
}
