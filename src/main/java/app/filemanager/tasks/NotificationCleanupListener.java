package app.filemanager.tasks;

import c.a.c.q.a_2;
import c.a.c.u;

/**
 * Error listener for notification requests that cancels by this tag and stops the progress
 * indicator.
 */
public class NotificationCleanupListener implements a_2 {
    public final NotificationsController controller;

    public NotificationCleanupListener(final NotificationsController controller) {
        this.controller = controller;
    }

    @Override
    public void b(u error) {
        controller.activity.requestQueue.b(this);
        controller.adapter.hideProgress();
        controller.adapter.hideProgress();
    }
}
